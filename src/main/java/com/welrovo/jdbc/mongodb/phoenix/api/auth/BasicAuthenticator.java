/*
 * Builds one credential header value and attaches it to each non-login request. authenticate
 * either uses the SecurityToken secret unchanged, which happens only when no pattern was
 * configured, or Base64-encodes the string built from the pattern, then prefixes the result and
 * caches it in token. authenticationPending is true until authenticate runs and again after close
 * clears token. reauthenticate rebuilds the value from the current options.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.type.Base64Codec;

public class BasicAuthenticator implements Authenticator
{
    private final String  name;
    private final String  prefix;
    private final String  headerName;
    private final String  optionNames[];
    private final String  pattern[];
    /**
     * Complete header value including its prefix; null before authenticate and after close.
     */
    private String        token;

    /**
     * The literal argument is ignored; this constructor only delegates.
     */
    @Deprecated
    public BasicAuthenticator(final String name, final String prefix, final String headerName,
                              final String[] pattern, final String[] optionNames,
                              final String literal)
    {
        this(name, prefix, headerName, pattern, optionNames);
    }

    public BasicAuthenticator(final String name, final String prefix, final String headerName,
                              final String[] pattern, final String[] optionNames)
    {
        super();
        this.name = name;
        this.prefix = prefix;
        this.headerName = headerName;
        this.pattern = pattern;
        this.optionNames = optionNames;
    }


    @Override
    public AuthType getType()
    {
        return AuthType.Basic;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String[] getOptionNames()
    {
        return optionNames;
    }

    @Override
    public boolean requiresUsername()
    {
        return true;
    }

    @Override
    public boolean requiresPassword()
    {
        return false;
    }

    @Override
    public void authenticate(final AuthContext authContext)
    {
        char token[] = null;

        if (pattern == null)
            token = authContext.getOptions().getSecret("SecurityToken");

        // Also reached whenever a pattern is configured, since token is still null then; with the
        // default pattern the encoded text is the user, a colon and the password.
        if (StringUtils.isEmptyChars(token))
            token = Base64Codec.encode(authContext.buildStringFromPattern(getPattern()));

        final StringBuilder buff = new StringBuilder();

        // A null prefix falls back to "Basic ", so a token "abc" gives the header value "Basic
        // abc".
        buff.append(prefix != null ? prefix : "Basic ").append(token);

        this.token = buff.toString();
    }

    @Override
    public void reauthenticate(final AuthContext authContext)
    {
        authenticate(authContext);
    }

    @Override
    public boolean authenticationPending()
    {
        return token == null;
    }


    @Override
    public void setHttpHeaders(final AuthContext authContext, final HttpRequestBase request,
                               final MessageType messageType)
    {
        // The header name comes from the constructor, then the AuthHeader option, then
        // Authorization when it is still empty.
        String headerName = this.headerName;
        if (headerName == null)
            headerName = authContext.getOptions().getString("AuthHeader");
        if (StringUtils.isEmpty(headerName))
            headerName = "Authorization";

        // Login messages never carry the cached value, and nothing is sent before authenticate.
        if (messageType == MessageType.LOGIN || token == null)
            return;

        request.setHeader(headerName, token);
    }

    @Override
    public void examineHttpResponse(final HttpResponse response, final MessageType messageType)
    {
        // no op
    }

    @Override
    public void close(final AuthContext authContext)
    {
        token = null;
    }

    public String[] getPattern()
    {
        return pattern == null ? BasicAuthenticator.defaultPattern : pattern;
    }

    /**
     * Used by getPattern when none was given: the User option, a quoted colon literal and the
     * Password option.
     */
    private static final String[] defaultPattern = new String[] {
            "User",
            "':'",
            "Password"
    };

}
