/*
 * Sends deleteMetadata to the metadata endpoint with one type element followed by a fullNames
 * element per component, and answers each result element as a SoapEntity.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.SoapEntity;

import java.io.IOException;
import java.util.List;

/** deleteMetadata(type, fullNames); answers a delete result per component. */
public class DeleteMetadataCall extends MetadataCall {
    public DeleteMetadataCall(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    /**
     * Every name is sent under the single type element written first, so components of different
     * types need separate calls.
     */
    public List<SoapEntity> delete(String type, List<String> fullNames) throws IOException {
        return entities("deleteMetadata", w -> {
            writeText(w, ns(), "type", type);
            for (String n : fullNames) {
                writeText(w, ns(), "fullNames", n);
            }
        });
    }
}
