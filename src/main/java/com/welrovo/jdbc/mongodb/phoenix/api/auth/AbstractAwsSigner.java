/*
 * Keeps the target URI, HTTP method, service and region shared by the two signer subclasses, and
 * builds the parts of an AWS Signature Version 4 canonical request from them. Subclasses pass a
 * header map through canonicalHeaderNames and canonicalHeaders, then give both results, a
 * canonical query string and a payload hash to buildCanonicalRequest, which adds the encoded path
 * from canonicalUri.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import com.welrovo.jdbc.mongodb.util.RdsAuthTokenGenerator;

import java.net.URI;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

abstract public class AbstractAwsSigner {
    public static final String UNSIGNED_PAYLOAD = "UNSIGNED-PAYLOAD";
    protected URI uri;
    protected String method;
    protected String service;
    protected String region;

    public AbstractAwsSigner(URI uri, String method, String service, String region) {
        this.uri = uri;
        this.method = method;
        this.service = service;
        this.region = region;
    }


    /**
     * Produces the SignedHeaders list, so keys Host and x-amz-date give "host;x-amz-date". Keys
     * that differ only in case collapse into one entry, because the set compares them ignoring
     * case.
     */
    protected static String canonicalHeaderNames(Map<String, String> headers)
    {
        // Header names are lowercased, sorted case-insensitively and joined with ';'
        Set<String> sortedHeaders = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        sortedHeaders.addAll(headers.keySet());

        StringBuilder buffer = new StringBuilder();
        for (String header : sortedHeaders)
        {
            if (buffer.length() > 0) buffer.append(';');
            buffer.append(header.toLowerCase());
        }
        return buffer.toString();
    }

    /**
     * A null or empty map gives an empty string; otherwise every entry ends in a newline, so
     * {Host=h, x-amz-date=d} gives "host:h\nx-amz-date:d\n". The sort order is the same as in
     * canonicalHeaderNames, so both lists name the headers in the same order.
     */
    protected static String canonicalHeaders(Map<String, String> headers)
    {
        if (headers == null || headers.isEmpty())
            return "";
        // Headers sorted case-insensitively, names lowercased, runs of whitespace collapsed to one space
        Map<String, String> sortedMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        sortedMap.putAll(headers);

        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedMap.entrySet())
        {
            buffer.append(entry.getKey().toLowerCase().replaceAll("\\s+", " ")).append(':')
                    .append(entry.getValue().replaceAll("\\s+", " ")).append('\n');
        }
        return buffer.toString();
    }

    protected static String buildCanonicalRequest(URI uri, String method,
                                                  String canonicalQueryString, String signedHeaderList,
                                                  String canonicalHeaders, String hashedPayload)
    {
        // The six fields are joined by newlines in the fixed SigV4 order. canonicalHeaders already
        // ends in a newline, which leaves the blank line that comes before the signed header list.
        return String.format("%s\n%s\n%s\n%s\n%s\n%s",
                             method, canonicalUri(uri), canonicalQueryString, canonicalHeaders, signedHeaderList, hashedPayload);
    }

    /** Returns the canonicalized resource path for the service endpoint. */
    protected static String canonicalUri(URI uri)
    {
        if (uri == null) return "/";
        String path = uri.getPath();
        if (path == null || path.isEmpty()) return "/";

        String encodedPath = RdsAuthTokenGenerator.urlEncode(path, false);
        if (encodedPath.startsWith("/"))
            return encodedPath;
        return "/" + encodedPath;
    }
}
