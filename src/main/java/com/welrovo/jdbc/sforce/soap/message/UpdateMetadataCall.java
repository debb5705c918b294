/*
 * Sends an updateMetadata call that writes each given component as a metadata element in list
 * order. It returns the entities that the entities helper reads from the reply.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.SoapEntity;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;

import java.io.IOException;
import java.util.List;

/** updateMetadata(components); answers a save result per component. */
public class UpdateMetadataCall extends MetadataCall {
    public UpdateMetadataCall(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    public List<SoapEntity> update(List<? extends MetadataInfo> objects) throws IOException {
        return entities("updateMetadata", w -> {
            for (MetadataInfo o : objects) {
                // Each component is written under the call's namespace. An empty list still sends
                // the call, only with no metadata elements.
                writeMetadata(w, ns(), "metadata", o);
            }
        });
    }
}
