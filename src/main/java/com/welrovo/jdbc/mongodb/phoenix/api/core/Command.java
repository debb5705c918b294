/*
 * Maps HTTP method names to Apache HttpClient request objects. Each constant builds its request
 * either from a URI or from a string URL with an optional body. The static parsers turn a method
 * name, or the first token of a request line, into a constant regardless of case. Only PUT, POST
 * and PATCH attach a body; GET, DELETE and HEAD drop it.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

import java.net.URI;

/**
 * <dl>
 * <dd>Description: 方法
 */
public enum Command {
    GET {
        @Override
        public HttpRequestBase createRequest(URI u) {
            return new HttpGet(u);
        }

        @Override
        public HttpRequestBase createRequestWithEntity(String u, HttpEntity e) {
            // The entity argument is ignored because HttpGet carries no body, so a non-null e
            // passed here is silently dropped; DELETE and HEAD behave the same way.
            return new HttpGet(u);
        }
    },
    PUT {
        @Override
        public HttpRequestBase createRequest(URI u) {
            return new HttpPut(u);
        }

        @Override
        public HttpRequestBase createRequestWithEntity(String u, HttpEntity e) {
            HttpPut r = new HttpPut(u);
            // A null entity leaves the request without a body, which is how createRequestForUrl
            // builds bodiless PUT, POST and PATCH requests.
            if (e != null)
                r.setEntity(e);
            return r;
        }
    },
    POST {
        @Override
        public HttpRequestBase createRequest(URI u) {
            return new HttpPost(u);
        }

        @Override
        public HttpRequestBase createRequestWithEntity(String u, HttpEntity e) {
            HttpPost r = new HttpPost(u);
            if (e != null)
                r.setEntity(e);
            return r;
        }
    },
    PATCH {
        @Override
        public HttpRequestBase createRequest(URI u) {
            return new HttpPatch(u);
        }

        @Override
        public HttpRequestBase createRequestWithEntity(String u, HttpEntity e) {
            HttpPatch r = new HttpPatch(u);
            if (e != null)
                r.setEntity(e);
            return r;
        }
    },
    DELETE {
        @Override
        public HttpRequestBase createRequest(URI u) {
            return new HttpDelete(u);
        }

        @Override
        public HttpRequestBase createRequestWithEntity(String u, HttpEntity e) {
            return new HttpDelete(u);
        }
    },
    HEAD {
        @Override
        public HttpRequestBase createRequest(URI u) {
            return new HttpHead(u);
        }

        @Override
        public HttpRequestBase createRequestWithEntity(String u, HttpEntity e) {
            return new HttpHead(u);
        }
    };

    public abstract HttpRequestBase createRequest(URI u);

    /**
     * Passes a null entity, so every constant returns a bodiless request. The string constructors
     * parse the URL with URI.create and so throw IllegalArgumentException on a malformed URL.
     */
    public HttpRequestBase createRequestForUrl(String u) {
        return createRequestWithEntity(u, null);
    }

    public abstract HttpRequestBase createRequestWithEntity(String u, HttpEntity e);

    /**
     * < METHOD uri HTTP/...>
     *
     * @param value the request line to check
     * @return Command
     */
    public static final Command parseFromRequestLine(String value) {
        if (value == null)
            return null;
        // Only the text before the first space counts as the method; without a space no method can
        // be isolated, so the result is null.
        int space = value.indexOf(' ');
        if (space == -1)
            return null;
        // Example: "post /items HTTP/1.1" yields "POST", which matches POST. A leading space gives
        // an empty method that matches no constant.
        String method = value.substring(0, space).toUpperCase();
        for (Command cmd : Command.values())
            if (cmd.name().equals(method))
                return cmd;

        // "IDENTITY" is the only name outside the enum that is accepted, and it maps to GET; any
        // other unknown method returns null.
        if (method.equals("IDENTITY"))  //$NON-NLS-1$
            return GET;

        return null;
    }

    public static final Command parseMethodOrDefault(String method) {
        // Unlike parseFromRequestLine this never returns null: null, empty or unknown names such
        // as "TRACE" all fall back to GET.
        if (method == null || method.isEmpty())
            return GET;
        method = method.toUpperCase();
        for (Command c : Command.values())
            if (c.name().equals(method))
                return c;
        return GET;
    }

    /** The method a challenge or request line starts with; see parseFromRequestLine. */
    public static final Command parse(String value) {
        return parseFromRequestLine(value);
    }
}
