/*
 * Runs a SASL conversation for one database. The client's first payload goes in a saslStart
 * command, and later payloads go in saslContinue commands that carry the server's conversation id,
 * until a reply reports done. Each command is sent as an OP_MSG body or as a legacy query on the
 * database's $cmd namespace, depending on the session. executeAuthStep sends the request, checks
 * the single reply document and extracts the conversation id, the done flag and the payload, which
 * authenticate passes back to the client.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.network.SocketConnection;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.util.BufferException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Authenticates the session. Executes the SASL authenticate commands.
 */

public class SaslAuthenticator extends AuthRequest
{
	private static final String AUTH_FAILED_MESSAGE = "Authentication failed.";
	private static final String PAYLOAD_KEY = "payload";
	private static final String CONVERSATION_ID_KEY  = "conversationId";

	private static final IntegerElement SASL_START_COMMAND =
			new IntegerElement( "saslStart", 1 );

	private static final IntegerElement SASL_CONTINUE_COMMAND =
			new IntegerElement( "saslContinue", 1 );

	private static final BinaryElement EMPTY_PAYLOAD_FIELD =
			new BinaryElement( PAYLOAD_KEY, (byte[])null );

	private StringElement mechanismField;
	private SaslClient saslClient;

	/**
	 * Field names are kept as raw bytes so that reply fields can be matched in the buffer without
	 * building strings.
	 */
	private static final byte[] PAYLOAD_BYTES = new byte[]
	{
			'p', 'a', 'y', 'l', 'o', 'a', 'd'
	};

	private static final WireKey PAYLOAD_TOKEN =
			new WireKey( PAYLOAD_BYTES, 0, PAYLOAD_BYTES.length );

	private static final byte[] CONVERSATION_ID_BYTES = new byte[]
	{
		'c', 'o', 'n', 'v', 'e', 'r', 's', 'a', 't', 'i', 'o', 'n', 'I', 'd'
	};
	
	private static final WireKey CONVERSATION_ID_TOKEN =
			new WireKey( CONVERSATION_ID_BYTES, 0, CONVERSATION_ID_BYTES.length );

	private static final byte[] DONE_BYTES = new byte[]
	{
			'd', 'o', 'n', 'e'
	};

	private static final WireKey DONE_TOKEN =
			new WireKey( DONE_BYTES, 0, DONE_BYTES.length );

	SaslAuthenticator( SaslClient saslClient, MongoDBSession session, SocketConnection connection )
	{
		super(session, connection);

		this.saslClient = saslClient;
		mechanismField = new StringElement("mechanism", saslClient.getName());
	}

	private class ConversationState
	{
		WireMessage request;
		int conversationId;
	};

	/**
	 * These defaults stay in place when the reply lacks a field or holds it with an unexpected
	 * type.
	 */
	private class StepResult
	{
		boolean done = false;
		byte[] payload = null;
		int conversationId = -1;
	};

	@Override
	public void authenticate(String dbName) throws ConversionException
	{
		try
		{
			saslClient.initialize();
		}
		catch (BufferException e)
		{
			throw error.authenticationFailedError( dbName, e.getMessage() );
		}

		BsonDocument bodyDoc;
		boolean firstRequest = true;
		ConversationState cstate = new ConversationState();
		// No id exists before the first reply, and saslStart does not send one.
		cstate.conversationId = -1;

		while ( true )
		{
			bodyDoc = new BsonDocument();
			if ( firstRequest )
			{
				bodyDoc.addElement(SASL_START_COMMAND);
				bodyDoc.addElement(mechanismField);
				firstRequest = false;
			}
			else
			{
				bodyDoc.addElement(SASL_CONTINUE_COMMAND);
				bodyDoc.addElement(new IntegerElement(CONVERSATION_ID_KEY, cstate.conversationId));
			}

			byte[] payload = null;
			try
			{
				payload = saslClient.nextPayload();
			}
			catch (BufferException e)
			{
				throw error.authenticationFailedError(dbName, e.getMessage());
			}

			// A null payload from the client is sent as a shared empty binary field, so every
			// request carries a payload field.
			if ( null != payload )
				bodyDoc.addElement(new BinaryElement(PAYLOAD_KEY, payload,
						saslClient instanceof PlainSaslClient));
			else
				bodyDoc.addElement(EMPTY_PAYLOAD_FIELD);

			if ( session.useOpMsg() )
			{
				// OP_MSG names the target database in the body through $db; the legacy path puts
				// it in the namespace instead and asks for a single reply document.
				bodyDoc.addElement(new StringElement("$db", dbName));
				MsgMessage msg = new MsgMessage(session);
				msg.setBody(bodyDoc);
				cstate.request = msg;
			}
			else
			{
				QueryMessage query = new QueryMessage(session);
				query.setQualifiedName( dbName + ".$cmd" );
				query.setLimit( 1 );
				query.setQuery( bodyDoc );
				cstate.request = query;
			}

			StepResult sresult = executeAuthStep(cstate);
			// done is checked before processPayload, so the payload of the reply that reports done
			// is not passed to the client.
			if ( sresult.done )
				break;
			try
			{
				if ( !saslClient.processPayload(sresult.payload) )
					throw error.authenticationFailedError(dbName, saslClient.getErrorMessage());
			}
			catch (BufferException e)
			{
				throw error.authenticationFailedError(dbName, saslClient.getErrorMessage());
			}
			// Taken from the latest reply; if that reply had no integer conversationId, -1 is sent
			// next.
			cstate.conversationId = sresult.conversationId;
		}
	}

	private StepResult executeAuthStep(ConversationState cstate)
	{
		StepResult result = new StepResult();

		sendRequest( cstate.request );

		processReply( requestCounter - 1 );

		byte[] buffer = null;
		int[] replyFields = null;

		// A reply with no documents falls through to the unexpected-response error at the end.
		if (0 < rowsInBatch)
		{
			MessageVisitor mvisitor = new MessageVisitor();
			readRow(mvisitor);

			if ( 1 == rowsInBatch )
			{
				buffer = mvisitor.getBuffer();

				if ( !isTrueValue (buffer, mvisitor.findValue(okKey)))
				{
					String errmsg = null;
					int[] fieldvalue;

					if ( null != (fieldvalue = mvisitor.findValue(errmsgKey)))
					{
						// A string value is an int32 byte count, the UTF-8 bytes and a zero; for
						// "bad" the value is 8 bytes, so the text starts at offset + 4 and runs 8
						// - 5 = 3 bytes. A null errmsg leaves the message ending in "null".
						if ( BsonTypes.TYPE_NULL != buffer[fieldvalue[0]])
						{
							errmsg = new String
									(
											buffer,
											fieldvalue[1] + 4,
											fieldvalue[2] - 5,
											StandardCharsets.UTF_8
									);
						}
					}
					throw error.authenticationError
							(
									"saslContinue command failed in executeAuthenticate: " + errmsg
							);
				}

				replyFields = mvisitor.findField( CONVERSATION_ID_TOKEN, null );
				if ( null != replyFields &&
						BsonTypes.TYPE_INTEGER == getTypeByte( buffer, replyFields ))
					result.conversationId = MessageVisitor.getInt32( buffer, replyFields[1]);

				replyFields = mvisitor.findField( DONE_TOKEN, null );
				if ( null != replyFields &&
						BsonTypes.TYPE_BOOLEAN == getTypeByte( buffer, replyFields ))
					result.done = MessageVisitor.getBoolean( buffer, replyFields[1]);

				replyFields = mvisitor.findField( PAYLOAD_TOKEN, null );
				// A binary value starts with an int32 length and a subtype byte, so the data
				// begins 5 bytes in and ends at the offset plus the value size; a 12-byte value
				// yields 7 data bytes.
				if ( null != replyFields &&
						BsonTypes.TYPE_BINDATA == getTypeByte( buffer, replyFields ))
					result.payload = Arrays.copyOfRange
							(
								buffer,
								replyFields[1] + 5,
								replyFields[1] + replyFields[2]
							);
			}
			// A reply with more than one document is rejected with error 9542 after the first
			// document has been read.
			if ( rowsInBatch > 1 )
			{
				throw ErrorFactory.error( 9542 );
			}
		
			return result;
		}
		
		throw error.authenticationError( "Unexpected server response during authentication." );
	}
}
