package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.PhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.wireprotocol.AuthRequest;
import com.welrovo.jdbc.mongodb.wireprotocol.ServerConnection;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * MongoDBReplicaSet is a management class that handles finding the primary 
 * server in a replica set and then ensuring that it is always in communication 
 * with the current primary.
 * It is not actually part of the wire protocol but is intended for use on top 
 * of it. 
 * The current implementation uses a single session that is reused beyond the
 * business of authentication.
 */
public class MongoDBReplicaSet {
	private MongoDBSession session;

	/**max number of retries attempted against the primary*/
	private int maxPrimaryAttempts; 
	
	/** the 'retryBaseDelay' is time to wait before attempting to contact a server after the first I/O error. */
	private int retryBaseDelay;

	/** the 'maxRetryDelay' is max time to wait in-between server contact attempts. */
	private int maxRetryDelay;
	private boolean exponentialBackoff;

	/** the 'maxSecondaryAttempts' caps the number of attempts made against the secondary set to find the primary. */
	private int maxSecondaryAttempts;

	/** once connected to a secondary, the 'maxSecondaryPrimaryQueries' is the number of times to ask 
	 *  the secondary who the current primary server is.
	 */
	private int maxSecondaryPrimaryQueries; 	//max number of times to try identify the primary 

	/** cached server level information about the replica set. */
	private MongoDBServerInfo serverInfo = null;

	/** the current connection going to the primary server in the replica set. */
	private ServerConnection primaryConnection = null;

	/** the current authenticated request going to the current primary server. */
	private AuthRequest primaryAuthRequest = null;

	/** authenticationDatabase is the database to authenticate against for all operations. */
	private String authenticationDatabase;
	private AsyncLogger logBuilder;

	private ArrayList<String> secondaryNodes;	

	/**
	 * Defaults are five attempts everywhere, a 100 ms base delay with a 10000 ms cap, and "admin"
	 * as the authentication database; serverInfo must already know the secondary nodes.
	 */
	public MongoDBReplicaSet(MongoDBSession session) {
		this.logBuilder = session.getLogBuilder();
		this.maxPrimaryAttempts = 5;
		this.retryBaseDelay = 100;
		this.maxRetryDelay = 10000; 
		this.exponentialBackoff = true;
		this.maxSecondaryAttempts = 5;
		this.maxSecondaryPrimaryQueries = 5;
		this.session = session;
		this.serverInfo = session.getServerInfo();
		this.authenticationDatabase = "admin";
		this.secondaryNodes = serverInfo.getSecondaryNodes();
	}

	/**
	 * setMaxRetries is used to set the number of retry attempts and it also sets the retry counter for
	 * max secondary attempts to find the primary.
	 */
	public void setMaxRetries(int maxRetries) {
		this.maxPrimaryAttempts = maxRetries;
		this.maxSecondaryAttempts = maxRetries;
	}
	
	public void setAuthenticationDatabase(String authenticationDatabase) {
		this.authenticationDatabase = authenticationDatabase;
	}

	/** 
	 * execute the bulk operation parameter on current authenticated primary server connection
	 */
	public void execute(BulkBatch batch) {
		int primaryAttempts = 0;
		// With maxPrimaryAttempts of zero or less the loop body never runs and the batch is
		// dropped without an error.
		while ( primaryAttempts < maxPrimaryAttempts ) {
			try {
				getPrimary().executeBatch(batch);
				return;
			} catch ( Exception ex ) {
				// error cases
				if ( logBuilder.isFineLoggable() ) {
					logBuilder.addText("Write to primary failed.");
					logBuilder.addLogPair("primaryAttempts", primaryAttempts);
					logBuilder.addLogPair("maxPrimaryAttempts", maxPrimaryAttempts);
					logBuilder.addException(ex, true);
					logBuilder.log(Level.FINE, "MongoDBReplicaSet.execute");
				}
				// Only these connection-level messages trigger a wait, a fresh primary lookup and
				// a retry; any other failure is rethrown at once. A null message would throw
				// NullPointerException here, inside the third test.
				if (
						( "No more data available to read.".contentEquals(ex.getMessage()) ) ||
						( "No primary node is available".contentEquals(ex.getMessage()) ) ||
						( ex.getMessage().startsWith("I/O Error not master") ) ||
						( ex.getMessage().startsWith("A problem occurred when attempting to contact the server") ) ||
						( "Error establishing socket to host and port".equals(ex.getMessage()) ) ) {
					//wait before retry attempt
					waitBeforeNextAttempt(primaryAttempts);
					// Re-resolves the primary before the next try, because the failure may mean
					// the primary has moved to another node.
					identifyCurrentPrimary();
					primaryAttempts += 1;
					// The last failure is rethrown instead of leaving the loop, so execute never
					// returns silently without the batch having run.
					if ( primaryAttempts >= maxPrimaryAttempts ) {
						throw ex;
					}
				} else {
					throw ex;
				}
			}
		}
	}


	public AuthRequest getPrimaryAuthRequest() {
		if (primaryAuthRequest == null)
			identifyCurrentPrimary();
		return primaryAuthRequest;
	}


	private void waitBeforeNextAttempt(int attempt) {
		// Doubles the wait per attempt, with the shift capped at 8 so it cannot overflow: with
		// base 100, attempts 0,1,2 wait 100, 200, 400 ms, and from attempt 7 on (12800) the wait
		// is clamped to maxRetryDelay of 10000.
		int baseWaitTime = exponentialBackoff ? ((1 << Math.min(attempt, 8)) * retryBaseDelay) : retryBaseDelay;
		int waitTime = Math.min(baseWaitTime, maxRetryDelay);
		PhoenixDriver.sleepUninterruptibly(waitTime);
	}


	/**
	 * finalizeConnectionToPrimary is a method that is called after connecting to the primary 
	 * server to obtain and set server info and create a new authenticated request to the 
	 * primary.
	 */
	private void finalizeConnectionToPrimary() {
		// Server info is rebuilt from the new primary so the secondary list matches the current
		// topology before authenticating.
		serverInfo = new MongoDBServerInfo();
		serverInfo.determineReplicaSetInfo(primaryConnection);
		serverInfo.determineDatabaseVersion(primaryConnection);
		secondaryNodes = serverInfo.getSecondaryNodes();

		//create the new authenticated request to the primary
		primaryAuthRequest = AuthRequest.create(session, primaryConnection.connection);

		//now authenticate the session. If that fails jump out to retry.
		session.authenticate(authenticationDatabase, primaryAuthRequest);
	}

	private ServerConnection getPrimary() {

		if (primaryConnection == null)
			identifyCurrentPrimary();

		// The lookup can finish without a connection, for example when every attempt runs out, so
		// null is turned into an error here.
		if (primaryConnection == null) {
			throw ErrorFactory2.newException(null, null, 10219);
		}
		return primaryConnection;
	}

	/** identifyCurrentPrimary is used to determine the current primary from a set of candidate
	 *  secondary servers.
	 */
	private void identifyCurrentPrimary() {

		int primaryAttempts = 0;
		boolean retryToFindAndConnectToSecondary = true;
		ServerConnection secondary = null;
		String currentPrimary = null;

		// jump directly to primary if possible
		if (primaryConnection == null) {
			if ( logBuilder.isFineLoggable() ) {
				logBuilder.addText("Connecting to primary for the first time.");
				logBuilder.log(Level.FINE, "MongoDBReplicaSet.identifyCurrentPrimary");
			}
			currentPrimary = serverInfo.getPrimary();
			if ( currentPrimary != null ) {
				primaryConnection = session.simpleOpen(currentPrimary);
				finalizeConnectionToPrimary();
				return;
			}
		}

		if ( logBuilder.isFineLoggable() ) {

			logBuilder.addText("Primary appears to have changed. Looking for new primary now.");
			logBuilder.log(Level.FINE, "MongoDBReplicaSet.identifyCurrentPrimary");
		}
		for ( ; primaryAttempts < maxPrimaryAttempts; primaryAttempts += 1 ) {
			// 1) connect to a secondary
			for (int secondaryAttempts = 0; retryToFindAndConnectToSecondary && (secondaryAttempts < maxSecondaryAttempts); secondaryAttempts += 1) {
				try {
					// Rotates round the known secondaries by attempt number; an empty list makes
					// the modulo throw ArithmeticException.
					String secondaryServerNode = secondaryNodes.get(secondaryAttempts % secondaryNodes.size());
					if ( logBuilder.isFineLoggable() ) {
						logBuilder.addText("Attempting to open connection to secondary node.");
						logBuilder.addLogPair("secondaryServerNode", secondaryServerNode);
						logBuilder.addLogPair("secondaryAttempts", secondaryAttempts);
						logBuilder.addLogPair("maxSecondaryAttempts", maxSecondaryAttempts);
						logBuilder.log(Level.FINEST, "MongoDBReplicaSet.identifyCurrentPrimary");
					}
					secondary = session.simpleOpen(secondaryServerNode);
					retryToFindAndConnectToSecondary = false;
				} catch ( Exception ex ) {
					if ( logBuilder.isFineLoggable() ) {
						logBuilder.addException(ex, false);
						logBuilder.log(Level.FINEST, "MongoDBReplicaSet.identifyCurrentPrimary");
					}
					// Only a socket failure moves on to the next secondary; any other error aborts
					// the whole lookup.
					if ( "Error establishing socket to host and port".equals(ex.getMessage()) ) {
						waitBeforeNextAttempt(secondaryAttempts); 						
						//retryToFindAndConnectToSecondary remains true
					} else {
						throw ex;
					}
				}
			}

			//2) now try to find out the primary node from the secondary
			MongoDBServerInfo secondaryServerInfo = new MongoDBServerInfo();

			try {
				// Keeps asking while the secondary reports no primary, as during an election,
				// waiting longer each time.
				for (int askSecondaryAttempts = 0; askSecondaryAttempts < maxSecondaryPrimaryQueries; askSecondaryAttempts += 1) {
					secondaryServerInfo.determineReplicaSetInfo(secondary);
					currentPrimary = secondaryServerInfo.getPrimary();
					if ( logBuilder.isFineLoggable() ) {
						logBuilder.addText("Asking secondary who the primary is.");
						logBuilder.addLogPair("numTimesAskedSecondaryForPrimary", askSecondaryAttempts);
						logBuilder.addLogPair("maxTimesToAskSecondaryForPrimary", maxSecondaryPrimaryQueries);
						logBuilder.addLogPair("currentPrimary", currentPrimary);							
						logBuilder.log(Level.FINEST, "MongoDBReplicaSet.identifyCurrentPrimary");
					}
					if (currentPrimary != null) {
						break;
					} else {
						waitBeforeNextAttempt(askSecondaryAttempts);
					}
				}
				if ( logBuilder.isFineLoggable() ) {
					logBuilder.addText("New primary identified.");
					logBuilder.addLogPair("currentPrimary", currentPrimary);
					logBuilder.log(Level.FINEST, "MongoDBReplicaSet.identifyCurrentPrimary");
				}
				// currentPrimary may still be null here when every query came back empty; the open
				// then fails and the outer loop retries.
				primaryConnection = session.simpleOpen(currentPrimary);
				finalizeConnectionToPrimary();

				// close out the secondary connection well
				secondary.connection.close();
				return;

			} catch (Exception e) {
				if ( logBuilder.isFineLoggable() ) {
					logBuilder.addText("Couldn't connect to primary.");
					logBuilder.addLogPair("currentPrimary", currentPrimary);
					logBuilder.addException(e, true);
					logBuilder.log(Level.FINEST, "MongoDBReplicaSet.identifyCurrentPrimary");
				}
				// An unknown primary, or a socket failure to a known one, starts another round
				// through the secondaries.
				if ( ( currentPrimary != null ) && ( !"Error establishing socket to host and port".equals(e.getMessage() ) ) ) {
					throw e;  //a known primary that fails for reasons other than the socket is not retried
				} else {
					waitBeforeNextAttempt(primaryAttempts);
					//reset for another round of trying to attach to a secondary first
					retryToFindAndConnectToSecondary = true;
				}
			}
		}
	}

}
