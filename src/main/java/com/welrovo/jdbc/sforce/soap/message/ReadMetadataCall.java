/*
 * Calls readMetadata on the metadata endpoint with one type element and a fullNames element per
 * name. It then copies the whole result element, whose records children are the components, into a
 * SoapResult.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;
import com.welrovo.jdbc.sforce.soap.SoapResult;

import java.io.IOException;
import java.util.List;

/** readMetadata(type, fullNames); answers the result with the components ("records"). */
public class ReadMetadataCall extends MetadataCall {
    public ReadMetadataCall(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    /**
     * Unlike the other metadata calls, the result is not split into entities; a null result gives
     * an empty SoapResult.
     */
    public SoapResult read(String type, List<String> fullNames) throws IOException {
        MetadataInfo r = call(SoapEndpoint.METADATA, "readMetadata", w -> {
            writeText(w, ns(), "type", type);
            for (String n : fullNames) {
                writeText(w, ns(), "fullNames", n);
            }
        });
        return LoginMessage.copy((MetadataInfo) r.get("result"), new SoapResult());
    }
}
