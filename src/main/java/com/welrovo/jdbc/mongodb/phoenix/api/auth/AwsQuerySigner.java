/*
 * Presigns a request with AWS Signature Version 4, carrying the authentication data in the query
 * string instead of a header. presign adds Host to the header map, and adds the X-Amz-Algorithm,
 * Credential, Date and SignedHeaders parameters to the caller's query map before building the
 * canonical query string, so these parameters are signed too. It returns only the six X-Amz-
 * parameters, signature included, for the caller to put in front of the URI's query.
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

public class AwsQuerySigner extends AbstractAwsSigner {
    public AwsQuerySigner(URI uri, String method, String service, String region) {
        super(uri, method, service, region);
    }

    public String presign(Map<String, String> headers, Map<String, String> queryParams, String hashedPayload, String awsKey, String awsSecretKey) {
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        format.setTimeZone(StringUtils.GMT_ZONE);
        final String dateTimeStamp = format.format(now);

        String host = uri.getHost();
        if (host == null) host = uri.getAuthority();
        int port = uri.getPort();
        if (port > 0) host += ":" + Integer.toString(port);
        headers.put("Host", host);

        String signedHeaderList = canonicalHeaderNames(headers);
        String canonicalHeaders = canonicalHeaders(headers);
        final String dateStamp = dateTimeStamp.substring(0, 8);
        final String scope = dateStamp + "/" + this.region + "/" + this.service + "/aws4_request";

        // These puts must come before canonicalQueryString below. The caller must already have put
        // X-Amz-Expires in the map, as presignRequest does, because the returned string reads it
        // back and presign never sets it.
        queryParams.put("X-Amz-Algorithm", "AWS4-HMAC-SHA256");
        queryParams.put("X-Amz-Credential", awsKey + '/' + scope);
        queryParams.put("X-Amz-Date", dateTimeStamp);
        queryParams.put("X-Amz-SignedHeaders", signedHeaderList);

        byte[] signature;
        try {
            String canonicalQueryString = RdsAuthTokenGenerator.canonicalQueryString(queryParams);
            String canonicalRequest = buildCanonicalRequest(uri, this.method, canonicalQueryString, signedHeaderList,
                                                            canonicalHeaders, hashedPayload);
            String stringToSign = RdsAuthTokenGenerator.buildStringToSign(dateTimeStamp, scope, canonicalRequest);

            // Same key derivation as AwsHeaderSigner: the day, then region, service and
            // aws4_request, starting from "AWS4" plus the secret.
            byte[] signingKey = RdsAuthTokenGenerator.hmacSha256(dateStamp, ("AWS4" + awsSecretKey).getBytes());
            signingKey = RdsAuthTokenGenerator.hmacSha256(this.region, signingKey);
            signingKey = RdsAuthTokenGenerator.hmacSha256(this.service, signingKey);
            signingKey = RdsAuthTokenGenerator.hmacSha256("aws4_request", signingKey);
            signature = RdsAuthTokenGenerator.hmacSha256(stringToSign, signingKey);
        } catch (Exception e) {
            // convert checked exceptions into something else
            throw ErrorFactory2.newException(null, e, 9937);
        }

        // build the signed query string
        StringBuilder query = new StringBuilder();
        // Only these six parameters are returned. Any other signed query parameters stay with the
        // caller, who has to keep them on the URI so the canonical query rebuilt from the sent URI
        // matches.
        query.append("X-Amz-Algorithm=" + queryParams.get("X-Amz-Algorithm"));
        query.append("&X-Amz-Credential=" + queryParams.get("X-Amz-Credential"));
        query.append("&X-Amz-Date=" + queryParams.get("X-Amz-Date"));
        query.append("&X-Amz-Expires=" + queryParams.get("X-Amz-Expires"));
        query.append("&X-Amz-SignedHeaders=" + queryParams.get("X-Amz-SignedHeaders"));
        query.append("&X-Amz-Signature=" + HexEncoder.bytesToHex(signature).toLowerCase());
        return query.toString();
    }
}
