/*
 * Holds Informix-specific connection settings on top of the shared data source base. It exposes
 * them in three ways: as bean getters and setters, as StringRefAddr entries added to a JNDI
 * Reference, and as a semicolon-separated name=value string. It also supplies the Informix XA
 * resource for each connection. The defaults are a dbdate of Y4MD-, an empty code page override,
 * delimited identifiers on, and a fetch buffer of 4096. informixServer has no default and stays
 * null until it is set.
 */
package com.welrovo.jdbcx.informix;

import com.welrovo.jdbc.informix.base.BaseConnection;
import com.welrovo.jdbcx.informix.base.DataSourceBase;
import com.welrovo.jdbcx.informix.base.ImplXAResourceBase;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

public class InformixDataSource extends DataSourceBase {
        private static String footprint = "$Revision$";

    /**
     * Package-private, like the fields below, so the factory in this package can assign it
     * directly when rebuilding a data source from a Reference.
     */
    String dbdate = "Y4MD-";

    /**
     * Null until set; while it is null it is left out of both the Reference and the name=value
     * string.
     */
    String informixServer;

    String codePageOverride = "";

    boolean useDelimitedIdentifier = true;

    int fetchBufferSize = 4096;

    public String getDBDate() {
        return dbdate;
    }

    public void setDBDate(String dbdate) {
        this.dbdate = dbdate;
    }

    public boolean getUseDelimitedIdentifier() {
        return useDelimitedIdentifier;

    }

    public void setUseDelimitedIdentifier(boolean useDelimitedIdentifier) {
        this.useDelimitedIdentifier = useDelimitedIdentifier;
    }

    public String getInformixServer() {
        return informixServer;
    }

    public void setInformixServer(String informixServer) {
        this.informixServer = informixServer;
    }

    public String getCodePageOverride() {
        return codePageOverride;
    }

    /**
     * Null is stored as an empty string, so after this setter the override is still written out,
     * with an empty value.
     */
    public void setCodePageOverride(String codePageOverride) {
        if (codePageOverride == null)
            this.codePageOverride = "";
        else
            this.codePageOverride = codePageOverride;
    }

    public int getFetchBufferSize() {
        return fetchBufferSize;
    }

    /**
     * No range check: zero or negative sizes are stored as given.
     */
    public void setFetchBufferSize(int fetchBufferSize) {
        this.fetchBufferSize = fetchBufferSize;
    }

    @Override
    protected void implAddProperties(Reference ref) {
        // Null properties are omitted from the Reference rather than stored as empty strings.
        if (dbdate != null) {
            ref.add(new StringRefAddr("dbdate", dbdate));
        }
        if (informixServer != null) {
            ref.add(new StringRefAddr("informixServer", informixServer));
        }
        if (codePageOverride != null) {
            ref.add(new StringRefAddr("codePageOverride", codePageOverride));
        }
        // The boolean and the int are stored as text through String.valueOf, for example "true"
        // and "4096".
        ref.add(new StringRefAddr("useDelimitedIdentifier", String.valueOf(useDelimitedIdentifier)));
        ref.add(new StringRefAddr("fetchBufferSize", String.valueOf(fetchBufferSize)));
    }

    @Override
    protected String implGetPropertyNameValuePairs()
            throws SQLException {
        // With informixServer null and the other fields at their defaults, this produces
        // codePageOverride=;dbdate=Y4MD-;useDelimitedIdentifier=true;fetchBufferSize=4096.
        String out = "";

        if (informixServer != null) {
            out += "informixServer=" + informixServer;
        }
        if (codePageOverride != null) {
            if (out.length() > 0) {
                out += ";";
            }
            out += "codePageOverride=" + codePageOverride;
        }
        if (dbdate != null) {
            if (out.length() > 0) {
                out += ";";
            }
            out += "dbdate=" + dbdate;
        }
        if (out.length() > 0)
            out += ";";
        out += "useDelimitedIdentifier=" + String.valueOf(useDelimitedIdentifier);
        if (out.length() > 0)
            out += ";";
        out += "fetchBufferSize=" + String.valueOf(fetchBufferSize);
        return out;
    }

    @Override
    protected ImplXAResourceBase createImplXAResource(BaseConnection c) {
        // Each connection gets its own XA resource, built on that connection's SQLI communication.
        return new InformixImplXAResource(c);
    }

}
