/*
 * Posts the configured request options as a URL-encoded form to a login endpoint, pulls a token
 * out of the response body, and attaches that token to later requests as HTTP headers.
 * authenticate fills the token field, setHttpHeaders reads it and close clears it.
 * authenticationPending stays true until a non-null token has been stored. requiresUsername and
 * requiresPassword compute once, and then cache, whether the request options include "User" or
 * "Password". The context passed to authenticate must be an AbstractPhoenixSession, because it is
 * cast to one to build option values and to send the login request.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for using a token based authentication header.
 * The request options are posted as a form to the login endpoint and the
 * returned token is sent in the configured headers.
 */
public class FormAuthenticator implements Authenticator {

    private final String name;
    private final String endpointOption;
    /**
     * Option names, each posted as a form field under its own name with the value the session
     * builds for it.
     */
    private final String[] requestOptions;
    private final String tokenKey;
    /**
     * Headers set on every non-login request once a token exists; one of them may carry the token
     * itself.
     */
    private final String[] headerNames;
    private final boolean useHeaderAuth;
    private final String[] optionNames;

    public FormAuthenticator(String name, String endpointOption, String[] requestOptions, String tokenKey, String[] headerNames, boolean useHeaderAuth, String[] optionNames) {
        this.name = name;
        this.endpointOption = endpointOption;
        this.requestOptions = requestOptions;
        this.headerNames = headerNames;
        this.useHeaderAuth = useHeaderAuth;
        this.tokenKey = tokenKey;
        this.optionNames = optionNames;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public AuthType getType() {
        return AuthType.Basic;
    }

    @Override
    public String[] getOptionNames() {
        return optionNames;
    }

    /**
     * A null cache means the answer has not been computed yet; after the first call the stored
     * value is returned unchanged.
     */
    private Boolean userRequiredCache = null;
    private Boolean passwordRequiredCache = null;

    @Override
    public boolean requiresUsername() {
        if(userRequiredCache == null) {
            userRequiredCache = AuthUtils.containsOption(getRequestOptions(), "User");
        }
        return userRequiredCache;
    }

    @Override
    public boolean requiresPassword() {
        if(passwordRequiredCache == null) {
            passwordRequiredCache = AuthUtils.containsOption(getRequestOptions(), "Password");
        }
        return passwordRequiredCache;
    }

    @Override
    public void authenticate(AuthContext context) {
        // The login URL is the value of the context option found under endpointOption.
        HttpPost post = new HttpPost(AuthUtils.findEndpoint(context.getOptions(), endpointOption).value);

        List<BasicNameValuePair> parameters = new ArrayList<>();
        // Form fields keep the order of requestOptions; for example, an option "User" is posted as
        // User=<value built for User>.
        for (String option : requestOptions) {
            String value = ((AbstractPhoenixSession)context).buildStringFromOption(option);
            parameters.add( new BasicNameValuePair(option, value));
        }

        post.setEntity(new UrlEncodedFormEntity(parameters, StringUtils.ENCODING));
        // The token is whatever extractValue finds under tokenKey in the login response body, with
        // null as the default for an empty result; a null token keeps authenticationPending true
        // and stops setHttpHeaders from adding headers.
        token = StringUtils.defaultIfEmpty(
                StringUtils.extractValue(
                        ((AbstractPhoenixSession)context).doREST(post, MessageType.LOGIN, null, "Post:login").getBody(),
                        tokenKey),
                null);
    }

    @Override
    public void reauthenticate(AuthContext context) {
        // Reauthentication repeats the whole login post and replaces the stored token.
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

    private String token = null;

    @Override
    public void setHttpHeaders(AuthContext context, HttpRequestBase httpRequest, MessageType messageType) {
        // Login messages never get token headers, and nothing is added before a token exists.
        if (messageType != MessageType.LOGIN && token != null) {
            if (useHeaderAuth) {
                for (String headerName : headerNames) {
                    // A header whose name is a suffix of tokenKey receives the token; for example,
                    // with tokenKey "auth.X-Token", header "X-Token" gets the token and any other
                    // header gets the session value of the option with that header's name.
                    if (tokenKey.endsWith(headerName)) {
                        httpRequest.setHeader(headerName, token);
                    } else {
                        httpRequest.setHeader(headerName, ((AbstractPhoenixSession)context).buildStringFromOption(headerName));
                    }
                }
            } else {
                throw new UnsupportedOperationException("NOT IMPLEMENTED - we need to read the entity and turn it back into a key=value map");
            }
        }
    }

    @Override
    public void examineHttpResponse(HttpResponse httpResponse, MessageType messageType) {
        // do nothing
    }

      /**
       * The requires methods read the options through this getter.
       */
      public String[] getRequestOptions() {
          return requestOptions;
      }
}
