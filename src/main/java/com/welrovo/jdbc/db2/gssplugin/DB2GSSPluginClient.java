/*
 * Base for GSS-API clients that produce a DB2 ticket. A subclass implements getTicket, while the
 * GSS context, the credential and the server principal name sit in protected fields that setters
 * or the subclass fill in. cleanup releases the GSS resources once the exchange is over.
 */
package com.welrovo.jdbc.db2.gssplugin;

import java.sql.SQLException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

public abstract class DB2GSSPluginClient {
    protected GSSContext gssContext;
    protected String serverPrincipalName;
    protected GSSCredential gssCredential;

    /**
     * Subclasses supply the token logic and report any failure as SQLException.
     */
    public abstract byte[] getTicket(String userName, String password, byte[] inputToken) throws SQLException;

    /**
     * The credential is disposed before the context, and each one is skipped while it is null. If
     * disposing the credential throws GSSException, the context is not disposed.
     */
    public void cleanup() throws GSSException {
        if (this.gssCredential != null)
            this.gssCredential.dispose();
        if (this.gssContext != null)
            this.gssContext.dispose();
    }

    public GSSContext getGssContext() {
        return this.gssContext;
    }

    public void setGssContext(GSSContext gssContext) {
        this.gssContext = gssContext;
    }

    public String getServerPrincipalName() {
        return this.serverPrincipalName;
    }

    public void setServerPrincipalName(String serverPrincipalName) {
        this.serverPrincipalName = serverPrincipalName;
    }

    public GSSCredential getGssCredential() {
        return this.gssCredential;
    }

    public void setGssCredential(GSSCredential gssCredential) {
        this.gssCredential = gssCredential;
    }
}
