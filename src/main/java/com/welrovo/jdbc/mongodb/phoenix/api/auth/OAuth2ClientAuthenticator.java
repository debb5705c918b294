/*
 * Obtains an access token with the OAuth2 client-credentials grant and adds it to later requests.
 * authenticate posts to the token URL with the client ID and secret and stores access_token from
 * the JSON reply. If the reply has no access_token, token stays null and authenticationPending
 * stays true. setHttpHeaders then sends "Bearer " plus the token on every non-login request, and
 * reauthenticate repeats the whole exchange.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;

public class OAuth2ClientAuthenticator implements Authenticator
{
    private final String name;
    private final String tokenUrl;
    private char[]       token;

    public OAuth2ClientAuthenticator(final String name, final String tokenUrl)
    {
        super();
        this.name = name;
        this.tokenUrl = tokenUrl;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public AuthType getType()
    {
        return AuthType.OAuth2;
    }

    @Override
    public String[] getOptionNames()
    {
        return DEFAULT_OPTION_NAMES;
    }

    @Override
    public boolean requiresUsername()
    {
        return false;
    }

    @Override
    public boolean requiresPassword()
    {
        return false;
    }

    @Override
    public void authenticate(final AuthContext authContext)
    {
        // Cleared first so that a failed or token-less exchange leaves authentication pending
        // instead of reusing the old token.
        token = null;

        final String clientId = OAuth2Authenticator.readOption(authContext, "ClientID", null);
        final String secret = OAuth2Authenticator.readOption(authContext, "ClientSecret", null);
        final HttpPost request = new HttpPost(tokenUrl);

        // The client credentials go in the Authorization header as id:secret before encoding, not
        // in the form body.
        request.setHeader("Authorization", StringUtils.encodeCredentials(clientId + ':' + secret));

        final byte data[] = "grant_type=client_credentials".getBytes(StringUtils.DEFAULT_CHARSET);

        request.setEntity(new ByteArrayEntity(data, StringUtils.FORM_CONTENT_TYPE));

        // The context must be an AbstractPhoenixSession or the cast throws; sending as LOGIN keeps
        // setHttpHeaders from adding a bearer header to this token request.
        final ErrorDetail replyData = ((AbstractPhoenixSession) authContext)
                .doREST(request, MessageType.LOGIN, null, ResponseFormat.JSON, "authenticate");

        if (replyData.getJson() != null && replyData.getJson().has("access_token"))
            token = replyData.getJson().get("access_token").asText().toCharArray();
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
        if (messageType == MessageType.LOGIN || token == null)
            return;

        // The token is kept as a char array and turned into a String for each request.
        request.setHeader("Authorization", "Bearer " + new String(token));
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

}
