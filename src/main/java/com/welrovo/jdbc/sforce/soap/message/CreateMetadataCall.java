/*
 * Sends createMetadata to the metadata endpoint, writing each component as a metadata element that
 * carries its xsi:type, and turns every result element of the answer into a SoapEntity through
 * MetadataCall.entities.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.SoapEntity;
import com.welrovo.jdbc.sforce.soap.structs.MetadataObject;

import java.io.IOException;
import java.util.List;

/** createMetadata(components); answers a save result per component. */
public class CreateMetadataCall extends MetadataCall {
    public CreateMetadataCall(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    /**
     * Components are written in list order; an empty list sends a call with no metadata elements.
     */
    public List<SoapEntity> create(List<? extends MetadataObject> objects) throws IOException {
        return entities("createMetadata", w -> {
            for (MetadataObject o : objects) {
                writeMetadata(w, ns(), "metadata", o);
            }
        });
    }
}
