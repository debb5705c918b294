package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request URL being built: the address up to the query, and the query parameters in the order
 * they were first set. Parameter values are kept decoded and percent-encoded when the URL is
 * written; the address is written as given.
 */
public class Row {

    private final String base;
    private final LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

    /** A URL from text; a query part is split into parameters. */
    public Row(CharSequence url) {
        // A null URL gives an empty base and no parameters.
        String text = url == null ? "" : url.toString();
        // Only the first '?' splits the URL. Any later '?' stays part of the query text.
        int q = text.indexOf('?');
        if (q < 0) {
            this.base = text;
        } else {
            this.base = text.substring(0, q);
            parseQuery(text.substring(q + 1));
        }
    }

    public Row(URI uri) {
        this(uri.toString());
    }

    /** A copy with its own parameters. */
    public Row(Row other) {
        this.base = other.base;
        // The map is copied, so setting a parameter on the copy leaves the original unchanged.
        this.parameters.putAll(other.parameters);
    }

    private void parseQuery(String query) {
        for (String pair : query.split("&")) {
            // Empty pairs, as in "a=1&&b=2" or after a trailing '&', are skipped.
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            // A name without '=' gets the empty value. A repeated name keeps its first position
            // and takes its last value.
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            parameters.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return s;
        }
    }

    /** Sets a parameter, replacing its value in place; a null value removes it. */
    public void setParameter(String name, String value) {
        if (value == null)
            parameters.remove(name);
        else
            parameters.put(name, value);
    }

    /** The decoded value of a parameter, or null. */
    public String getParameter(String name) {
        return parameters.get(name);
    }

    /** The address without the query. */
    public String getBase() {
        return base;
    }

    @Override
    public String toString() {
        // With no parameters, the '?' is left out as well.
        if (parameters.isEmpty())
            return base;
        StringBuilder sb = new StringBuilder(base).append('?');
        boolean first = true;
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            if (!first)
                sb.append('&');
            first = false;
            sb.append(StringUtils.percentEncode(e.getKey())).append('=').append(StringUtils.percentEncode(e.getValue()));
        }
        return sb.toString();
    }
}
