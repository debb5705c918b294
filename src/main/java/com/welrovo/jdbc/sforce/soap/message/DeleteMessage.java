/*
 * Deletes records through the partner endpoint: each id becomes an ids element of the delete call,
 * and the answer's result elements come back as raw trees in answer order.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;

import java.io.IOException;
import java.util.List;

/** delete(ids); answers one delete result per id. */
public class DeleteMessage extends SoapMessage {
    public DeleteMessage(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    /**
     * A null id still writes an empty ids element, since writeText skips only the text.
     */
    public List<MetadataInfo> delete(String[] ids) throws IOException {
        String ns = namespace(SoapEndpoint.PARTNER);
        return results(call(SoapEndpoint.PARTNER, "delete", w -> {
            for (String id : ids) {
                writeText(w, ns, "ids", id);
            }
        }));
    }
}
