/*
 * Logs in on the login endpoint, where call adds no session header, and copies the result into a
 * FileProperties. The class also holds copy, which the other calls use to move a parsed tree into
 * a typed result object.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.FileProperties;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;

import java.io.IOException;
import java.util.Map;

/** login(username, password) on the login endpoint; answers the login result. */
public class LoginMessage extends SoapMessage {
    public LoginMessage(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    public FileProperties login(String user, String password) throws IOException {
        String ns = namespace(SoapEndpoint.LOGIN);
        MetadataInfo r = call(SoapEndpoint.LOGIN, "login", w -> {
            writeText(w, ns, "username", user);
            writeText(w, ns, "password", password);
        });
        return copy((MetadataInfo) r.get("result"), new FileProperties());
    }

    /**
     * Puts each child entry of from into to, sharing the same value objects and overwriting any
     * key already in to, then copies the xsi type. A null from leaves to unchanged; to is returned
     * in every case.
     */
    static <T extends MetadataInfo> T copy(MetadataInfo from, T to) {
        if (from != null) {
            for (Map.Entry<String, Object> e : from.getChildren().entrySet()) {
                to.getChildren().put(e.getKey(), e.getValue());
            }
            to.setXsiType(from.getXsiType());
        }
        return to;
    }
}
