package com.welrovo.jdbc.sforce.phoenix.api.auth;

import com.welrovo.jdbc.sforce.phoenix.api.core.ErrorResponseParser;
import com.welrovo.jdbc.sforce.phoenix.api.core.RestMethod;
import com.welrovo.jdbc.sforce.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;
import org.apache.http.client.methods.HttpRequestBase;

/** What an authentication model needs from its connection: the options and a way to call out. */
public interface AuthContext {
    ConnectionOptions getOptions();

    /**
     * Runs one request and returns its answer. The parser reads the message of a failed call;
     * token requests pass null.
     */
    RestResponse doREST(HttpRequestBase request, RestMethod method, ErrorResponseParser parser, String description);
}
