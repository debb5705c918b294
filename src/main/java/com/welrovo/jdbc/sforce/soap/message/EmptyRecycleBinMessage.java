/*
 * Sends emptyRecycleBin to the partner endpoint with one ids element per id, and answers the
 * result elements of the answer as raw trees in the order they appear.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;

import java.io.IOException;
import java.util.List;

/** emptyRecycleBin(ids): removes deleted records for good. */
public class EmptyRecycleBinMessage extends SoapMessage {
    public EmptyRecycleBinMessage(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    /**
     * Ids are written in array order, and duplicates are sent as given.
     */
    public List<MetadataInfo> emptyRecycleBin(String[] ids) throws IOException {
        String ns = namespace(SoapEndpoint.PARTNER);
        return results(call(SoapEndpoint.PARTNER, "emptyRecycleBin", w -> {
            for (String id : ids) {
                writeText(w, ns, "ids", id);
            }
        }));
    }
}
