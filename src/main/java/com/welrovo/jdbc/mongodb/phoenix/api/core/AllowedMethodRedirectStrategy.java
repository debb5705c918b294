package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.impl.client.LaxRedirectStrategy;

/**
 * Follows redirects for the HTTP methods named in a comma-separated list (for example
 * "GET,POST"), in addition to the methods HttpClient always redirects. toString gives the list,
 * "[]" when it is empty.
 */
public class AllowedMethodRedirectStrategy extends LaxRedirectStrategy {

    private final Set<String> methods = new TreeSet<String>();

    public AllowedMethodRedirectStrategy(String methodList) {
        if (methodList != null) {
            for (String m : methodList.split(",")) {
                // Names are trimmed and upper-cased, so " get , post" allows GET and POST. Empty
                // entries are dropped.
                String name = m.trim().toUpperCase(Locale.ROOT);
                if (!name.isEmpty())
                    methods.add(name);
            }
        }
    }

    @Override
    protected boolean isRedirectable(String method) {
        // The request method is upper-cased too, so the match ignores case.
        return methods.contains(method.toUpperCase(Locale.ROOT)) || super.isRedirectable(method);
    }

    @Override
    public String toString() {
        return methods.toString();
    }
}
