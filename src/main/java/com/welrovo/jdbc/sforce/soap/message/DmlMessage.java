/*
 * Writes records as sObjects elements of a partner create, update or upsert call. The three public
 * methods differ only in the operation name and, for upsert, in the external id field. Every
 * result element of the answer comes back as a raw tree, in answer order.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;
import com.welrovo.jdbc.sforce.soap.structs.SObjectStruct;

import java.io.IOException;
import java.util.List;

/** create, update and upsert of records; answers one save result (success, id, errors) per record. */
public class DmlMessage extends SoapMessage {
    public DmlMessage(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    public List<MetadataInfo> insert(List<SObjectStruct> objects) throws IOException {
        return save("create", null, objects);
    }

    public List<MetadataInfo> update(List<SObjectStruct> objects) throws IOException {
        return save("update", null, objects);
    }

    public List<MetadataInfo> upsert(String externalIdField, List<SObjectStruct> objects) throws IOException {
        return save("upsert", externalIdField, objects);
    }

    /**
     * The externalIDFieldName element comes before all sObjects and is written only when a field
     * name is given, so insert and update send records alone. Each record goes through
     * writeSObject, which writes its type, nulled fields, Id and values.
     */
    private List<MetadataInfo> save(String operation, String externalIdField, List<SObjectStruct> objects)
            throws IOException {
        String ns = namespace(SoapEndpoint.PARTNER);
        MetadataInfo r = call(SoapEndpoint.PARTNER, operation, w -> {
            if (externalIdField != null) {
                writeText(w, ns, "externalIDFieldName", externalIdField);
            }
            for (SObjectStruct o : objects) {
                writeSObject(w, ns, "sObjects", o);
            }
        });
        return results(r);
    }
}
