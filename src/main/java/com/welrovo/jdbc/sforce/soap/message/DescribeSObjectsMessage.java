/*
 * Asks the partner endpoint to describe several objects in one call, writing one sObjectType
 * element per name, and answers the result trees in the order the answer lists them.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;

import java.io.IOException;
import java.util.List;

/** describeSObjects(names): the description (fields, relationships) of each object. */
public class DescribeSObjectsMessage extends SoapMessage {
    public DescribeSObjectsMessage(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    /**
     * The trees are raw MetadataInfo and are not copied into typed classes, so callers read fields
     * and relationships by child name.
     */
    public List<MetadataInfo> describeSObjects(List<String> names) throws IOException {
        String ns = namespace(SoapEndpoint.PARTNER);
        return results(call(SoapEndpoint.PARTNER, "describeSObjects", w -> {
            for (String n : names) {
                writeText(w, ns, "sObjectType", n);
            }
        }));
    }
}
