/*
 * Builds a token from value patterns through the context and appends it as a query parameter to
 * outgoing http and https requests. authenticate stores the token, close clears it, and
 * authenticationPending reports true while it is null. Neither a username nor a password is ever
 * required. setHttpHeaders resolves the parameter name on each call and leaves login messages,
 * blank names and non-http schemes untouched.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.NativeMetadataAdapter;
import com.welrovo.jdbc.mongodb.phoenix.api.Row;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaMap;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Implementation for a parameter based Authenticator. Adds the token as a
 * query string parameter to http and https requests.
 *
 * The parameter name is given directly or read from the AuthParam
 * connection property or option.
 */
public class ParameterAuthenticator implements Authenticator {
    private final String name;
    private final String paramName;
    /**
     * Passed as a whole to the context's buildStringFromPattern to produce the token.
     */
    private final String[] valuePatterns;
    private final String[] optionNames;

    public ParameterAuthenticator(String name, String param, String[] valuePatterns, String[] optionNames) {
        this.name = name;
        this.paramName = param;
        this.valuePatterns = valuePatterns;
        this.optionNames = optionNames;
    }

    /** @deprecated - unused onAuth parameter */
    @Deprecated
    public ParameterAuthenticator(String name, String param, String[] valuePatterns, String[] optionNames, String onAuth) {
        // The onAuth argument is dropped; this behaves exactly like the four-argument constructor.
        this(name, param, valuePatterns, optionNames);
    }

    private String token = null;

    @Override
    public AuthType getType() {
        return AuthType.Parameter;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String[] getOptionNames() {
        return optionNames;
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
    public void authenticate(AuthContext context) {
        // Each call rebuilds the token, so reauthenticate picks up any change in the values the
        // patterns refer to.
        token = context.buildStringFromPattern(valuePatterns);
    }

    @Override
    public void reauthenticate(AuthContext context) {
        authenticate(context);
    }

    @Override
    public void close(AuthContext context) {
        token = null;
    }

    @Override
    public boolean authenticationPending() {
        return token == null;
    }

    @Override
    public void setHttpHeaders(AuthContext context, HttpRequestBase httpRequest, MessageType messageType) {
        // The name comes from the constructor first, then from the metadata adapter's AuthParam
        // connection property, then from the AuthParam option; each later source is consulted only
        // while the name is still null.
        String localParamName = this.paramName;
        if(localParamName == null) {
            MetaMap metadata = context.getMetaMap();
            // A missing meta map or adapter skips straight to the options lookup; the adapter is
            // cast to NativeMetadataAdapter.
            NativeMetadataAdapter adapter = metadata == null ? null : (NativeMetadataAdapter)metadata.getAdapter();
            localParamName = adapter == null ? null : (String) adapter.getConnectionProperty("AuthParam");
        }
        if(localParamName == null) localParamName = context.getOptions().getString("AuthParam");
        
        if (messageType != MessageType.LOGIN && token != null) {
            // A blank parameter name leaves the request unchanged even when a token exists.
            if (!StringUtils.isBlank(localParamName)) {
                // ignore if scheme not allowed. ignore non-http endpoints
                String scheme = httpRequest.getURI().getScheme();
                // Only http and https URIs are rewritten; any other scheme is sent as is.
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    // Row rebuilds the request URI with the token parameter set, and the result is
                    // parsed back into a URI.
                    Row helper = new Row(httpRequest.getURI());
                    try {
                        helper.setParameter(localParamName, token);
                        httpRequest.setURI(new URI(helper.toString()));
                    } catch (URISyntaxException e) {
                        // A rebuilt URI that fails to parse is rethrown through ErrorFactory2.
                        throw ErrorFactory2.uriSyntaxException(e);
                    }
                }
            }
        }
    }

    @Override
    public void examineHttpResponse(HttpResponse httpResponse, MessageType messageType) {
        // do nothing
    }
}
