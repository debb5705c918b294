package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.ellefen.portal.api.Caller;

/**
 * The driver's entry to the config portal: routes the UI's GET and POST requests
 * (executeGetForUI / executePostForUI) and takes the OAuth mode set for the UI.
 */
public class PortalUiHandler extends RequestRouter {

    public PortalUiHandler(BaseDriver driver, Caller caller) {
        super(driver, caller);
    }

    /**
     * Only forwards the mode to the router.
     */
    public void enableOAuth(int oauthMode) {
        setOauthMode(oauthMode);
    }
}
