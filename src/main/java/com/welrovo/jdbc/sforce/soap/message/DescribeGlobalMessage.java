/*
 * Calls describeGlobal on the partner endpoint with an empty body and copies each sobjects entry
 * of the result into a FileProperties, keeping that entry's children and xsi type.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.FileProperties;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;

import java.io.IOException;
import java.util.List;

/** describeGlobal: one entry (name, label, queryable, ...) per object. */
public class DescribeGlobalMessage extends SoapMessage {
    public DescribeGlobalMessage(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    public FileProperties[] describeGlobal() throws IOException {
        MetadataInfo r = call(SoapEndpoint.PARTNER, "describeGlobal", w -> { });
        MetadataInfo result = (MetadataInfo) r.get("result");
        // A null result yields an empty array instead of failing; otherwise each sobjects entry
        // must be a tree, because it is cast to MetadataInfo before the copy.
        List<?> objects = result == null ? java.util.Collections.emptyList() : result.getList("sobjects");
        FileProperties[] out = new FileProperties[objects.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = LoginMessage.copy((MetadataInfo) objects.get(i), new FileProperties());
        }
        return out;
    }
}
