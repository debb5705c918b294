/*
 * Authenticator that signs outgoing HTTP requests to amazonaws.com hosts with AWS Signature
 * Version 4, using the AccessKey and SecretKey secrets from the connection options. setHttpHeaders
 * sends https requests to presignRequest, which rewrites the URI with a week-long presigned query.
 * It sends plain http requests to S3 hosts to signS3Request, which hashes the body and sets the
 * Authorization, x-amz-date and Date headers. Both paths first rewrite the host to carry the
 * configured region. The authenticator reports that no user or password is required, although
 * presignRequest falls back to them.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.HexEncoder;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.util.DigestProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class AwsSigV4Authentication extends BasicAuthenticator {

    public AwsSigV4Authentication(String name, String description, String version, String[] optionNames, String[] compopts) {
        super(name, description, "Authorization", optionNames, compopts);
    }

    @Override
    public boolean requiresUsername() {
        return false;
    }

    @Override
    public boolean requiresPassword() {
        return false;
    }

    @Override
    public void setHttpHeaders(AuthContext context, HttpRequestBase request, MessageType originator) {
        URI uri = request.getURI();
        String host = uri.getHost();
        if (host == null) host = uri.getAuthority();
        // Requests to any other host, or with no host, pass through unsigned.
        if (host == null || !host.endsWith(".amazonaws.com")) return;
        ConfigOptions configOptions = context.getOptions();
        String awsKey = new String(configOptions.getSecret("AccessKey"));
        String awsSecretKey = new String(configOptions.getSecret("SecretKey"));

        String scheme = request.getURI().getScheme();
        // A null scheme becomes an empty string, which matches no case, so the request is left
        // unsigned; http hosts outside .s3.amazonaws.com are also left unsigned.
        switch (scheme == null ? "" : scheme)
        {
            case "https":
                presignRequest(context, request, awsKey, awsSecretKey);
                break;
            case "http":
                if (host.endsWith(".s3.amazonaws.com"))
                    signS3Request(context, request, awsKey, awsSecretKey);
                break;
        }
    }

    void signS3Request(AuthContext context, HttpRequestBase request, String awsKey, String awsSecretKey)
    {
        ConfigOptions configOptions = context.getOptions();

        // S3 joins the region with a dot: bucket.s3.amazonaws.com with region eu-west-1 becomes
        // bucket.s3.eu-west-1.amazonaws.com.
        URI uri = rewriteRegionHost(getRegion(configOptions), request.getURI(), '.');
        URI resourceUri;
        try {
            resourceUri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), uri.getQuery(), null);
        }
        catch (URISyntaxException e) {
            throw ErrorFactory2.uriSyntaxException(e);
        }
        request.setURI(resourceUri);
        // Date is not among the signed headers; the signed time is the x-amz-date value that the
        // signer adds.
        String dateStamp = new SimpleDateFormat("EEE', 'dd' 'MMM' 'yyyy' 'HH:mm:ss' 'Z", Locale.US).format(System.currentTimeMillis());
        if (request.getFirstHeader("Content-Type") == null)
            request.setHeader(new BasicHeader("Content-Type", "application/octet-stream"));
        AwsHeaderSigner signer = new AwsHeaderSigner(resourceUri, request.getMethod(), "s3", getRegion(configOptions));
        String hashedPayload = computePayloadHash(request);
        if (!hashedPayload.isEmpty())
            request.setHeader("x-amz-content-sha256", hashedPayload);

        // Only the x-amz- headers, including the x-amz-content-sha256 just set, go into the signed
        // map. The signer then adds x-amz-date and Host to this map, not to the request.
        Map<String, String> openHeaders = new HashMap<>();
        for (Header header : request.getAllHeaders()) {
            if (header.getName().toLowerCase().startsWith("x-amz-"))
                openHeaders.put(header.getName(), header.getValue());
        }
        String auth = signer.sign(openHeaders, parseQueryParams(resourceUri), hashedPayload, awsKey, awsSecretKey);
        // The timestamp that the signer put in openHeaders is copied onto the request, so the
        // request carries the same value that was signed.
        request.setHeader("x-amz-date", openHeaders.get("x-amz-date"));
        request.setHeader("Date", dateStamp);
        request.setHeader("Authorization", auth);
    }

    void presignRequest(AuthContext context, HttpRequestBase request, String awsKey, String awsSecretKey)
    {
        ConfigOptions configOptions = context.getOptions();
        // The fallback applies only when both keys are empty; if just one is set, it is used as it
        // is.
        if (StringUtils.isEmpty(awsKey) && StringUtils.isEmpty(awsSecretKey))
        {
            // as a fallback, user and password are used as aws key and secret key respectively
            awsKey = configOptions.getString("User");
            awsSecretKey = new String(configOptions.getSecret("Password"));
        }
        final String region = getRegion(configOptions);
        // Presigned hosts join the region with a hyphen: s3.amazonaws.com with eu-west-1 becomes
        // s3-eu-west-1.amazonaws.com.
        URI uri = rewriteRegionHost(region, request.getURI(), '-');

        String service = configOptions.getString("ServiceName");
        if (StringUtils.isEmpty(service)) service = "s3";
        service = service.toLowerCase();

        // 7 * 24 * 3600 = 604800 seconds. It goes into queryParams before presign, because presign
        // copies X-Amz-Expires into its result.
        final int signedUrlTTL = 7 * 24 * 3600; // 7 days in seconds
        Map<String, String> queryParams = parseQueryParams(uri);
        queryParams.put("X-Amz-Expires", signedUrlTTL + "");

        Map<String, String> headers = new HashMap<>();
        // The body is not hashed on this path; the UNSIGNED-PAYLOAD marker is used as the payload
        // hash.
        String hashedPayload = AwsQuerySigner.UNSIGNED_PAYLOAD;
        String copySource = "x-amz-copy-source";
        if (request.containsHeader(copySource))
        {
            Header header = request.getFirstHeader(copySource);
            // the copy source is included as a signed header
            headers.put(header.getName(), header.getValue());
        }

        AwsQuerySigner signer = new AwsQuerySigner(uri, request.getMethod(), service, region);
        final String alreadyEncodedParam = signer.presign(headers, queryParams, hashedPayload, awsKey, awsSecretKey);

        // The existing query follows the signed parameters: a query "a=1" gives "<signed>&a=1",
        // and a missing or empty query leaves only the signed parameters.
        String query = uri.getQuery();
        if (query == null) query = "";
        else if (!query.isEmpty()) query = '&' + query;
        query = alreadyEncodedParam + query;
        try {
            uri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), query, null);
        } catch (URISyntaxException e) {
            throw ErrorFactory2.uriSyntaxException(e);
        }
        request.setURI(uri);
    }

    String getRegion(ConfigOptions configOptions)
    {
        // A missing or empty Region defaults to us-east-1. Lowercasing lets "US-EAST-1" match the
        // check in rewriteRegionHost.
        String region = configOptions.getString("Region");
        if (StringUtils.isEmpty(region))
            region = "us-east-1";
        region = region.toLowerCase();
        return region;
    }

    URI rewriteRegionHost(String region, URI uri, char regionSeparator)
    {
        // rewrite the endpoint host to include the region unless it is us-east-1
        if (!region.equals("us-east-1"))
        {
            String host = uri.getHost();
            String baseEndpint = host.substring(0, host.length() - ".amazonaws.com".length());
            String regionHost = baseEndpint + regionSeparator + region + ".amazonaws.com";
            if (uri.getPort() > 0) regionHost = regionHost + ':' + uri.getPort();
            try {
                uri = new URI(uri.getScheme(), regionHost, uri.getPath(), uri.getQuery(), null);
            } catch (URISyntaxException e) {
                throw ErrorFactory2.uriSyntaxException(e);
            }
        }
        return uri;
    }


    /**
     * Splits the raw query on '&' and then on the first '='. A bare name maps to "", values stay
     * percent-encoded, and a repeated name keeps its last value, so "a=1&b&a=2" gives {a=2, b=""}
     * in sorted order.
     */
    Map<String, String> parseQueryParams(URI query) {
        Map<String, String> parameterMap = new TreeMap<>();
        String rawQuery = query.getQuery();
        if (rawQuery != null)
            for (String param : rawQuery.split("&")) {
                int equal = param.indexOf('=');
                if (equal == -1)
                    parameterMap.put(param, "");
                else
                    parameterMap.put(param.substring(0, equal), param.substring(equal+1));
            }
        return parameterMap;
    }

    String computePayloadHash(HttpRequestBase request)
    {
        // A request with no entity hashes zero bytes, which gives the SHA-256 of empty input.
        byte[] content = new byte[0];
        if (request instanceof HttpEntityEnclosingRequestBase)
        {
            HttpEntity entity = ((HttpEntityEnclosingRequestBase) request).getEntity();
            // calculate the SHA256 hash of the entire payload
            if (entity != null) {
                try {
                    try (InputStream stream = entity.getContent())
                    {
                        content = StringUtils.readBytes(stream, null);
                    }
                } catch (UnsupportedOperationException | IOException e) {
                    throw ErrorFactory2.newException(null, e, 9609, "SHA-256");
                }
                // Reading the content uses up a one-shot stream, so a non-repeatable entity is
                // swapped for an in-memory copy with the same type and encoding. Without this, the
                // request would be sent with an exhausted body.
                if (!entity.isRepeatable()) {
                    // The entity cannot be processed twice, replace it with a repeatable entity.
                    ByteArrayEntity replacement = new ByteArrayEntity(content);
                    if (entity.getContentEncoding() != null)
                        replacement.setContentEncoding(entity.getContentEncoding());
                    if (entity.getContentType() != null)
                        replacement.setContentType(entity.getContentType());
                    ((HttpEntityEnclosingRequestBase)request).setEntity(replacement);
                }
            }
        }
        String hashedPayload;
        try {
            byte[] calculateSha256 = DigestProvider.INSTANCE.getSha256Digest().digest(content);
            hashedPayload = HexEncoder.bytesToHex(calculateSha256).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            throw ErrorFactory2.newException(null, e, 9937);
        }
        return hashedPayload;
    }
}
