/*
 * Drives a SCRAM exchange over SASL, choosing SHA-256 or SHA-1 when constructed and leaving the
 * cryptography to ScramClient. initialize resets both step counters and builds the ScramClient, so
 * it must come before any payload call. nextPayload and processPayload each advance their own
 * counter. The client sends its first and final messages; the server's first reply is processed
 * and its final reply verified. Calls beyond step two do nothing.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.DataException;
import com.welrovo.jdbc.mongodb.util.ScramClient;
import com.welrovo.jdbc.mongodb.util.StreamUtils;

import java.nio.charset.StandardCharsets;

public class ScramSaslClient implements SaslClient
{

    private MongoDBSession session;
    private ScramClient scramClient;
    private int clientStep = 1;
    private int serverStep = 1;
    private String errorMessage;
    private String mechanismName;
    boolean useSha256 = false;
    String authenticationDatabase = null;

    public ScramSaslClient(MongoDBSession session, String authenticationDatabase)
    {
        this.session = session;
        // When the server advertised its SASL mechanisms, SHA-256 is used only if it is in that
        // list. Otherwise the choice depends on whether the server's max wire version is at least
        // 7.
        this.useSha256 = session.anySaslSupportedMechanisms() ? session.isSaslMechanismSupported("SCRAM-SHA-256")
                : session.getServerInfo().getMaxWireVersion() >= 7;
        if (useSha256)
        {
            mechanismName = "SCRAM-SHA-256";
        }
        else
        {
            mechanismName = "SCRAM-SHA-1";
        }
        this.authenticationDatabase = authenticationDatabase;
    }

    @Override
    public String getName()
    {
        return mechanismName;
    }

    @Override
    public void initialize() throws BufferException
    {
        clientStep = 1;
        serverStep = 1;
        String user = session.getSessionOptions().getString("User");
        String password = new String(session.getSessionOptions().getSecret("Password"));
        String randomGeneratorName = session.getOptions().getString("SecureRandomAlgorithm");

        if (useSha256)
        {
            // The SHA-256 branch gives ScramClient the plain password, unlike the SHA-1 branch
            // below.
            scramClient = new ScramClient(user, password, ScramClient.HashAlgorithm.SHA256, 32, randomGeneratorName);
        }
        else
        {
            // SCRAM-SHA-1 uses the hex MD5 digest of "user:mongo:password" as the password
            byte[] digest = ScramClient.md5((user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8));
            // The 16-byte MD5 digest becomes 32 lowercase hex characters, and that string serves
            // as the SCRAM password.
            String cryptedPass = StreamUtils.toHexString(digest, digest.length).toLowerCase();
            scramClient = new ScramClient(user, cryptedPass, ScramClient.HashAlgorithm.SHA1, 32, randomGeneratorName);
        }
    }

    @Override
    public byte[] nextPayload() throws BufferException
    {
        byte[] ret = null;
        // Because of the post-increment, the first call sends the client-first message, the second
        // sends the client-final message, and later calls return null.
        switch (clientStep++)
        {
        case 1:
            ret = scramClient.clientFirstMessage();
            break;
        case 2:
            ret = scramClient.clientFinalMessage();
            break;
        default:
            break;
        }
        return ret;
    }

    @Override
    public boolean processPayload(byte[] pay) throws BufferException
    {
        int res = 0;
        String payload = null;
        if (pay != null)
        {
            try
            {
                // A null pay skips decoding and passes null on to ScramClient.
                payload = session.getTransliterator().decode(pay, 0, pay.length);
            }
            catch (DataException ex)
            {
                errorMessage = ex.getMessage();
                return false;
            }
        }

        // Step 1 feeds the server-first message to ScramClient before the second nextPayload call
        // builds the client-final message. Step 2 checks the server-final message, and its result
        // decides the return value.
        switch (serverStep++)
        {
        case 1:
            scramClient.processServerFirstMessage(payload);
            break;
        case 2:
            res = scramClient.verifyServerFinal(payload);
            break;
        default:
            break;
        }

        // A failed server-final check throws, so only an undecodable reply returns false.
        if (0 > res)
        {
            return false;
        }

        return true;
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
