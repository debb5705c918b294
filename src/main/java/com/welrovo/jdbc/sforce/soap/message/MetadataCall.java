/*
 * Base of the metadata API calls. It fixes the namespace to the metadata one, sends an operation
 * through SoapMessage.call, and copies each result tree of the answer into a new object from a
 * given factory, SoapEntity for entities.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;
import com.welrovo.jdbc.sforce.soap.SoapEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A call of the metadata API; answers its result elements as entities. */
public abstract class MetadataCall extends SoapMessage {
    protected MetadataCall(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    protected String ns() {
        return namespace(SoapEndpoint.METADATA);
    }

    /**
     * Each result tree gets its own new object from factory, so the list has one entry per result
     * tree, in answer order. The factory must not return null, because copy writes into that
     * object.
     */
    protected <T extends MetadataInfo> List<T> callMetadata(String operation, BodyWriter body,
                                                             java.util.function.Supplier<T> factory) throws IOException {
        List<T> out = new ArrayList<>();
        for (MetadataInfo m : results(call(SoapEndpoint.METADATA, operation, body))) {
            out.add(LoginMessage.copy(m, factory.get()));
        }
        return out;
    }

    protected List<SoapEntity> entities(String operation, BodyWriter body) throws IOException {
        return callMetadata(operation, body, SoapEntity::new);
    }
}
