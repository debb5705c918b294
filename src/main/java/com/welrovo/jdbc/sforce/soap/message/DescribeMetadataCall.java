/*
 * Calls describeMetadata on the metadata endpoint with a fixed asOfVersion value and copies the
 * answer's result element into a SoapResult.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;
import com.welrovo.jdbc.sforce.soap.SoapResult;

import java.io.IOException;

/** describeMetadata: the organization's metadata settings (organizationNamespace, ...). */
public class DescribeMetadataCall extends MetadataCall {
    public DescribeMetadataCall(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    public SoapResult describe() throws IOException {
        MetadataInfo r = call(SoapEndpoint.METADATA, "describeMetadata", w -> writeText(w, ns(), "asOfVersion", "61.0"));
        // If the result element is null, copy leaves the new SoapResult empty, so callers get an
        // empty object rather than null.
        return LoginMessage.copy((MetadataInfo) r.get("result"), new SoapResult());
    }
}
