/*
 * Authenticates a session with a two-round nonce exchange. The first command fetches a nonce from
 * the authentication database, and the second sends the authenticate command built from that
 * nonce. Both rounds use the inherited sendRequest, processReply and readRow, with reset called
 * between them. A reply is inspected only when it has exactly one row; more than one row raises
 * error 9542. A reply whose ok field is not true raises a command error that carries the server's
 * message when one is present.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.network.SocketConnection;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.DataException;

class MongoCrAuthenticator extends AuthRequest
{
    MongoCrAuthenticator(MongoDBSession session, SocketConnection connection)
    {
        super(session, connection);
    }

    private static final byte[] nonceKey =
    {
        110, 111, 110, 99, 101
    };

    private static final byte[] errmsgKey =
    {
        101, 114, 114, 109, 115, 103
    };

    @Override
    public void authenticate(String authenticationDbName) throws ConversionException
    {
        byte[] bytes = null;

        sendRequest(new WireCommandFactory(session).createGetNonce(authenticationDbName));

        // requestCounter has already moved past the request just sent, so the reply is matched
        // against requestCounter - 1.
        this.processReply(requestCounter - 1);

        // If the reply has no rows, the nonce stays empty and the authenticate command is still
        // sent with it.
        String nonce = "";
        if (0 < rowsInBatch)
        {
            MessageVisitor visitor = new MessageVisitor();
            int[] keyLocation = null;
            readRow(visitor);
            if (rowsInBatch == 1)
            {
                String nonceResult = null;

                bytes = visitor.getBuffer();

                if (!isTrueValue(bytes, visitor.findValue(okKey)))
                {
                    int[] offsets = null;

                    // BSON type 10 is null
                    if ((null != (offsets = visitor.findValueBytes(errmsgKey))) && (10 != bytes[offsets[0]]))
                    {
                        // offsets[1] marks the start of the string value and offsets[2] its size
                        // in bytes. Adding 4 skips the int32 length prefix, and subtracting 5 also
                        // drops the trailing NUL, so an 8-byte value yields its 3 characters.
                        throw error.commandNotOk("GetNonce command failed in executeAuthenticateDb: "
                                + new String(bytes, offsets[1] + 4, offsets[2] - 5));
                    }
                    throw error.commandNotOk("GetNonce command failed in executeAuthenticateDb.");
                }

                // BSON type 2 is string
                if ((null != (keyLocation = visitor.findValueBytes(nonceKey))) && (2 == bytes[keyLocation[0]]))
                {
                    try
                    {
                        // A decoding failure leaves nonceResult null, so the exchange goes on with
                        // an empty nonce instead of stopping.
                        nonceResult = connection.bufferPool.decode(bytes, keyLocation[1] + 4, keyLocation[2] - 5);
                    }
                    catch (DataException ex)
                    {
                        nonceResult = null;
                    }
                }

                if (null != nonceResult)
                {
                    nonce = nonceResult.toString();
                }
            }

            if (rowsInBatch > 1)
                throw ErrorFactory.error(9542);
        }

        // The second round starts from reset and then repeats the send-and-match sequence used for
        // the nonce.
        reset();
        sendRequest(new WireCommandFactory(session).createAuthenticate(authenticationDbName, nonce));

        this.processReply(requestCounter - 1);

        if (rowsInBatch > 1)
            throw ErrorFactory.error(9542);

        if (0 < rowsInBatch)
        {
            MessageVisitor visitor = new MessageVisitor();
            int[] keyLocation = null;
            int errCode = 0;
            readRow(visitor);

            if (rowsInBatch == 1)
            {
                bytes = visitor.getBuffer();
                // The code is read before ok is checked so that a failure can carry the server's
                // error code; it stays 0 when the field is absent.
                if ((null != (keyLocation = visitor.findValue(codeKey))))
                {
                    errCode = MessageVisitor.getInt32(bytes, keyLocation[1]);
                }
                if (isTrueValue(bytes, visitor.findValue(okKey)))
                {
                    return;
                }

                if (null != (keyLocation = visitor.findValueBytes(errmsgKey)))
                {
                    throw error.bsonError("Authentication FAILED for database name: " + authenticationDbName + ", with error: "
                            + new String(bytes, keyLocation[1] + 4, keyLocation[2] - 5) + '.', errCode);
                }
            }
            // Reached when the single reply row has an ok that is not true and carries no
            // errmsgKey value.
            throw error.commandNotOk("Authentication command failed in executeAuthenticateDb.");
        }
    }

}
