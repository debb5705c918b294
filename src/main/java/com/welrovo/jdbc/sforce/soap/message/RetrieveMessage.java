/*
 * Fetches records by id through the partner retrieve call and turns each result tree into an
 * SObjectStruct inside a fresh SoapResultSet, whose size is set to the record count.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;
import com.welrovo.jdbc.sforce.soap.structs.SoapResultSet;

import java.io.IOException;
import java.util.List;

/** retrieve(fieldList, type, ids): the records with those ids. */
public class RetrieveMessage extends SoapMessage {
    public RetrieveMessage(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    public SoapResultSet retrieve(String fieldList, String type, List<String> ids) throws IOException {
        String ns = namespace(SoapEndpoint.PARTNER);
        MetadataInfo r = call(SoapEndpoint.PARTNER, "retrieve", w -> {
            writeText(w, ns, "fieldList", fieldList);
            writeText(w, ns, "sObjectType", type);
            for (String id : ids) {
                writeText(w, ns, "ids", id);
            }
        });
        SoapResultSet rs = new SoapResultSet();
        // Result entries that are not trees, such as nil ones read as null, are dropped, so an id
        // with no record yields fewer rows than ids rather than a null row.
        for (MetadataInfo rec : results(r)) {
            rs.getRecords().add(toSObject(rec));
        }
        rs.setSize(rs.getRecords().size());
        return rs;
    }
}
