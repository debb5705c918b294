/*
 * Calls listMetadata on the metadata endpoint and copies each result element into a
 * FileProperties; the results are answered as an array.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.FileProperties;

import java.io.IOException;
import java.util.List;

/** listMetadata(type): the components of a type. */
public class ListMetadataCall extends MetadataCall {
    public ListMetadataCall(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    public FileProperties[] list(String type) throws IOException {
        // The type is nested in a single queries element; an answer without result trees gives an
        // empty array.
        List<FileProperties> l = callMetadata("listMetadata", w -> {
            w.writeStartElement("urn", "queries", ns());
            writeText(w, ns(), "type", type);
            w.writeEndElement();
        }, FileProperties::new);
        return l.toArray(new FileProperties[0]);
    }
}
