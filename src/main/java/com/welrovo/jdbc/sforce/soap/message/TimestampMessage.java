/*
 * Asks the service for its current time: execute sends a getServerTimestamp call with an empty
 * body to the partner endpoint. It then hands the answered result element to LoginMessage.copy
 * together with a new FileProperties.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.FileProperties;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;

import java.io.IOException;

/** getServerTimestamp: the service's current time ("timestamp"). */
public class TimestampMessage extends SoapMessage {
    public TimestampMessage(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    public FileProperties execute() throws IOException {
        MetadataInfo r = call(SoapEndpoint.PARTNER, "getServerTimestamp", w -> { });
        // The reply's result entry is cast to MetadataInfo, so any other kind of value there ends
        // in a ClassCastException.
        return LoginMessage.copy((MetadataInfo) r.get("result"), new FileProperties());
    }
}
