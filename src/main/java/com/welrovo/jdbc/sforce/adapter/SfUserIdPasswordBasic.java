/*
 * Credentials type whose two hooks do nothing: authenticate performs no step and setHttpHeaders
 * adds nothing to the request, so any effect comes from the superclass alone.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.sforce.phoenix.api.auth.AuthContext;
import com.welrovo.jdbc.sforce.phoenix.api.auth.UserIdPasswordAuth;
import com.welrovo.jdbc.sforce.phoenix.api.core.RestMethod;

public class SfUserIdPasswordBasic extends UserIdPasswordAuth {

    /**
     * All five arguments go to the superclass unchanged.
     */
    public SfUserIdPasswordBasic(String userId, String passwd, String pxSrvr, String[] pxUser, String[] pxPass) {
        super(userId, passwd, pxSrvr, pxUser, pxPass);
    }

    @Override
    public void authenticate(AuthContext ctx) {
        // intentionally does nothing
    }

    @Override
    public void setHttpHeaders(AuthContext ctx, HttpRequestBase msg, RestMethod method) {
        // intentionally sets no headers
    }
}
