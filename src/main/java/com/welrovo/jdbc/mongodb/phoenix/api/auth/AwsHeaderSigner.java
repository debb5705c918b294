/*
 * Signs a request with AWS Signature Version 4 and returns the value for its Authorization header.
 * sign stamps the caller's header map with x-amz-date and Host, so the map is changed and the
 * caller can read the timestamp back from it. It then builds the canonical request through the
 * base class, derives the signing key and formats the credential, the signed headers and the hex
 * signature.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.HexEncoder;
import com.welrovo.jdbc.mongodb.util.RdsAuthTokenGenerator;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AwsHeaderSigner extends AbstractAwsSigner {

    public AwsHeaderSigner(URI uri, String method, String service, String region) {
        super(uri, method, service, region);
    }

    public String sign(Map<String, String> headers, Map<String, String> queryParams,
                              String hashedPayload, String awsKey, String awsSecretKey)
    {
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        format.setTimeZone(StringUtils.GMT_ZONE);
        final String dateTimeStamp = format.format(now);
        headers.put("x-amz-date", dateTimeStamp);
        String host = uri.getHost();
        if (host == null) host = uri.getAuthority();
        int port = uri.getPort();
        // Host carries a port only when the URI names one explicitly; getPort returns -1
        // otherwise.
        if (port > 0) host += ":" + port;
        headers.put("Host", host);

        String signedHeaderList = canonicalHeaderNames(headers);
        String canonicalHeaders = canonicalHeaders(headers);
        // The first eight characters of the yyyyMMdd'T'HHmmss'Z' stamp are its yyyyMMdd day, which
        // both the credential scope and the first key step use.
        final String dateStamp = dateTimeStamp.substring(0, 8);
        final String scope = dateStamp + "/" + this.region + "/" + this.service + "/aws4_request";

        byte[] signature;
        try {
            String canonicalQueryString = RdsAuthTokenGenerator.canonicalQueryString(queryParams);
            String canonicalRequest = buildCanonicalRequest(uri, this.method, canonicalQueryString, signedHeaderList,
                                                            canonicalHeaders, hashedPayload);
            String stringToSign = RdsAuthTokenGenerator.buildStringToSign(dateTimeStamp, scope, canonicalRequest);

            // Signing key chain: first an HMAC-SHA256 of the day, keyed by "AWS4" plus the secret,
            // then one each of region, service and the literal aws4_request, each keyed by the
            // previous result. The final HMAC over the string to sign is the signature.
            byte[] signingKey = RdsAuthTokenGenerator.hmacSha256(dateStamp, ("AWS4" + awsSecretKey).getBytes());
            signingKey = RdsAuthTokenGenerator.hmacSha256(this.region, signingKey);
            signingKey = RdsAuthTokenGenerator.hmacSha256(this.service, signingKey);
            signingKey = RdsAuthTokenGenerator.hmacSha256("aws4_request", signingKey);
            signature = RdsAuthTokenGenerator.hmacSha256(stringToSign, signingKey);
        } catch (Exception e) {
            // convert checked exceptions into something else
            throw ErrorFactory2.newException(null, e, 9937);
        }

        // build the Authorization header value
        String credentialsAuthorizationHeader = "Credential=" + awsKey + "/" + scope;
        String signedHeadersAuthorizationHeader = "SignedHeaders=" + signedHeaderList;
        String signatureAuthorizationHeader = "Signature=" + HexEncoder.bytesToHex(signature).toLowerCase();
        // The result has the form "AWS4-HMAC-SHA256
        // Credential=key/day/region/service/aws4_request, SignedHeaders=host;x-amz-date,
        // Signature=<lowercase hex>".
        String authorizationHeader = "AWS4-HMAC-SHA256" + " " + credentialsAuthorizationHeader + ", "
                                     + signedHeadersAuthorizationHeader + ", " + signatureAuthorizationHeader;

        return authorizationHeader;
    }

}
