package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.ellefen.portal.api.OAuthHandlerAPI;

import java.io.IOException;

/**
 * Listener for an OAuth redirect that arrives on a port other than the portal's own.
 */
public class RedirectServer extends OAuthRedirectListener {

    /**
     * Listens on port, which is separate from the portal's own port.
     */
    public RedirectServer(OAuthHandlerAPI oauthHandler, int port) throws IOException {
        super(oauthHandler, port);
    }
}
