/*
 * Runs the GSSAPI (Kerberos) side of a SASL conversation for a MongoDB session and hands all token
 * work to a KerberosGssAuthenticator. initialize must run first: it resolves the service
 * principal, builds and resets the context, produces the opening client token and sets the
 * authorization id. After that, nextPayload returns whatever token is held in outgoingToken. Each
 * processPayload either replaces that token with the result of negotiate or records errorMessage
 * and returns false.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.ConnectionFactory;
import com.welrovo.jdbc.mongodb.util.KerberosGssAuthenticator;

public class GssapiSaslClient implements SaslClient
{

    private MongoDBSession session;
    private KerberosGssAuthenticator gssContext = null;
    private String servicePrincipal;
    private byte[] outgoingToken = null;
    private String errorMessage;

    public GssapiSaslClient(MongoDBSession session)
    {
        this.session = session;
    }

    @Override
    public String getName()
    {
        return "GSSAPI";
    }

    @Override
    public void initialize() throws BufferException
    {
        // An explicit servicePrincipalName option wins. When it is empty, the principal becomes
        // "mongodb/" plus the servername option, so server db1 gives mongodb/db1.
        servicePrincipal = session.getSessionOptions().getString("servicePrincipalName");

        if (StringUtils.isEmpty(servicePrincipal))
        {
            servicePrincipal = "mongodb/"
                    + session.getSessionOptions().getString("servername");
        }
        gssContext = ConnectionFactory.createLegacyConnection(servicePrincipal,
                session.getSessionOptions().getString("loginConfigName"));

        gssContext.reset();
        // A null input asks the context for the opening token, which nextPayload returns before
        // any server reply has arrived.
        outgoingToken = gssContext.generateClientToken(null);

        String user = session.getSessionOptions().getString("User");
        // An empty user or the literal placeholder USER counts as no configured name, so the
        // Kerberos identity user@realm taken from the context is used instead.
        if (StringUtils.isEmpty(user) || user.equals("USER"))
        {
            user = gssContext.getUsername() + '@' + gssContext.getRealm();
        }
        gssContext.setAuthzId(user);
    }

    @Override
    public byte[] nextPayload()
    {
        return outgoingToken;
    }

    @Override
    public boolean processPayload(byte[] pay)
    {

        // A null server payload counts as a rejection and never reaches negotiate, which reads
        // pay.length.
        if (null == pay)
        {
            errorMessage = "MongoDB server rejected Kerberos Data. Possible invalid Kerberos user name sent to MongoDB";
            return false;
        }

        try
        {
            outgoingToken = gssContext.negotiate(pay, pay.length, 7);
            return true;
        }
        catch (BufferException ex)
        {
            errorMessage = ex.getMessage();
        }
        return false;
    }

    @Override
    public void cleanup()
    {
        if (null != gssContext)
        {
            try
            {
                // Failures while tearing down the context are swallowed, so cleanup itself does
                // not throw.
                gssContext.cleanup();
            }
            catch (BufferException ignore)
            {
                
            }
        }
    }

    @Override
    public String getErrorMessage()
    {
        return errorMessage;
    }
}
