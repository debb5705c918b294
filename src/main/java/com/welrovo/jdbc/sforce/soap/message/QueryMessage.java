/*
 * Runs SOQL through the partner endpoint: query and queryAll send the query text, and queryMore
 * sends the queryLocator of an earlier page. All three turn the answer's result element into a
 * SoapResultSet through toResultSet.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;
import com.welrovo.jdbc.sforce.soap.structs.SoapResultSet;

import java.io.IOException;

/** query, queryAll (deleted rows too) and queryMore of SOQL; batchSize 0 leaves the service's page size. */
public class QueryMessage extends SoapMessage {
    public QueryMessage(ApiSession session, WebServiceSessionBase webSession) {
        super(session, webSession);
    }

    public SoapResultSet query(String soql, int batchSize) throws IOException {
        return run("query", "queryString", soql);
    }

    public SoapResultSet queryAll(String soql, int batchSize) throws IOException {
        return run("queryAll", "queryString", soql);
    }

    /**
     * Takes the queryLocator that toResultSet stored on an earlier page, and answers the next page
     * in the same form.
     */
    public SoapResultSet queryMore(String queryLocator, int batchSize) throws IOException {
        return run("queryMore", "queryLocator", queryLocator);
    }

    /**
     * Each operation takes exactly one argument element, so run writes that element alone, in the
     * partner namespace.
     */
    private SoapResultSet run(String operation, String argName, String arg) throws IOException {
        String ns = namespace(SoapEndpoint.PARTNER);
        MetadataInfo r = call(SoapEndpoint.PARTNER, operation, w -> writeText(w, ns, argName, arg));
        return toResultSet((MetadataInfo) r.get("result"));
    }
}
