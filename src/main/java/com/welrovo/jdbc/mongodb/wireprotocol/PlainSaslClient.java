/*
 * Supplies the single-step SASL PLAIN exchange used for LDAP logins. The payload carries the user
 * and password, and the server's answer is accepted only when it is empty. errorMessage starts
 * with a generic text, so getErrorMessage has something to report even if processPayload never
 * ran.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.util.BufferException;

import java.nio.charset.StandardCharsets;

public class PlainSaslClient implements SaslClient
{

    MongoDBSession session;
    String errorMessage;

    public PlainSaslClient(MongoDBSession session)
    {
        this.session = session;
        errorMessage = "An unexpected LDAP authentication error has occured.";
    }

    @Override
    public String getName()
    {
        return "PLAIN";
    }

    @Override
    public void initialize() throws BufferException
    {
    }

    @Override
    public byte[] nextPayload()
    {
        // The layout is NUL, user, NUL, password, encoded as UTF-8, and the leading NUL leaves the
        // authorization identity empty. For example, user bob with password pw gives 0 b o b 0 p
        // w.
        StringBuilder payLoad = new StringBuilder();
        payLoad.append((char) 0); // NUL byte
        payLoad.append(session.getSessionOptions().getString("User"));
        payLoad.append((char) 0); // NUL byte
        payLoad.append(session.getSessionOptions().getSecret("Password"));

        return payLoad.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public boolean processPayload(byte[] pay)
    {
        // Any non-empty reply fails, and its size is recorded in errorMessage.
        boolean isAuthenticated = pay.length == 0;
        if (!isAuthenticated)
        {
                        errorMessage = "LDAP Authentication server response was not as expected. " + "Expected an empty payload but payload size was "
                    + pay.length + '.';
        }

        return isAuthenticated;
    }

    @Override
    public void cleanup()
    {
    }

    @Override
    public String getErrorMessage()
    {
        return errorMessage;
    }
}
