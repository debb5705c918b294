/*
 * Picks the authenticator for a session from its AuthenticationMethod option: value 4 wraps a
 * GSSAPI SASL client, 17 a PLAIN one, and 0 a SCRAM one when the server reports SASL support or a
 * max wire version of at least 3; every other case falls back to MongoCrAuthenticator.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.network.SocketConnection;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

public abstract class AuthRequest extends ServerConnection {

	AuthRequest(MongoDBSession session, SocketConnection socketConnection) {
		super(session, socketConnection);
	}

	public static AuthRequest create(MongoDBSession session, SocketConnection socketConnection) {
		switch(session.getSessionOptions().getInteger("AuthenticationMethod")) {
		case 4:
			return new SaslAuthenticator(new GssapiSaslClient(session), session, socketConnection);
		case 17:
			return new SaslAuthenticator(new PlainSaslClient(session), session, socketConnection);
		case 0:
			// For this, we must figure out which mechanisms are available.
			if (session.saslMechanismSupported() || 3 <= session.getServerInfo().getMaxWireVersion()) {
				// The SCRAM database falls back from AuthenticationDatabase to DatabaseName to
				// "admin" whenever a value is null or empty.
				String authDb = session.getSessionOptions().getString("AuthenticationDatabase");
				if (authDb == null || authDb.length() == 0) {
					authDb =  session.getSessionOptions().getString("DatabaseName");
				}
				if (authDb == null || authDb.length() == 0) {
					authDb = "admin";
				}
				return new SaslAuthenticator(new ScramSaslClient(session, authDb),session, socketConnection);
			}
			break;
		default: // Legacy
			break;
		}
		return new MongoCrAuthenticator(session, socketConnection);
	}

	public abstract void authenticate(String serverReply) throws ConversionException;

}
