package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.LongList;

import java.sql.SQLException;

/**
 * Runs <code>BaseConnection.connect()</code> on a separate thread so that the caller 
 * can wait for it with a login timeout.
 */
final class ConnectThread extends Thread {
	private static String footprint = "$Revision$";
	public static final int MODE_DEFAULT=0;
	public static final int MODE_UNLIMITED=0;
	public static final int MODE_RETRY=1;
	public static final int MODE_ABORT=2;
	private BaseConnection connection;
	private volatile boolean finished;
	private boolean succeeded;
	private SQLException failure;
	/**
	 * Connect threads that are still running are kept here until run finishes; access goes through
	 * pendingLock.
	 */
	static LongList pendingThreads = null;
	static Object pendingLock = new Object();

	public static void register(ConnectThread toAdd ) {
		synchronized (pendingLock) {
			if (pendingThreads == null)
				pendingThreads = new LongList();
			pendingThreads.add(toAdd);
		}
	}

	/**
	 * Called from run, which only happens after register, so the list already exists by then.
	 */
	public static void unregister(ConnectThread toDelete ) {
		synchronized (pendingLock) {
			pendingThreads.remove(toDelete);
		}
	}

	/**
	* Starts the connect on this thread and waits for it to complete.
	*
	* @param loginTimeout the time to wait in seconds; 0 waits without limit.
	* @param timeoutMode in MODE_RETRY, an interrupt before the timeout has passed 
	* continues waiting for the rest of the timeout.
	*/
	public void connect( BaseConnection connection, int loginTimeout, int timeoutMode, BaseExceptions exceptions)
		throws SQLException {
			// Waits for the connect thread; a timeout of 0 makes join wait without limit.
			long startTime, now;
			long timeoutMillis;
			long millis;
			int interruptCount = 0;
			this.connection = connection;
			this.finished = false;
			this.succeeded = false;
			this.failure = null;
			register( this );
			exceptions.setConnecting(true);
			start();
			startTime = System.currentTimeMillis();
			// For example, a 15 second timeout gives 15000 milliseconds to wait.
			timeoutMillis = loginTimeout * 1000L;
			millis = timeoutMillis;
			for ( ;;) {
				try {
					join( millis );
					// Set before the result is read so that a connect finishing late closes its
					// own session instead of being used.
					finished = true;
				} catch ( InterruptedException e ) {
					// calculate if we have waited for long enough
					now = System.currentTimeMillis();
					long waitTime = now - startTime;
					
					// If we have not waited long enough, and we want to go around loop again			
					if ( waitTime < timeoutMillis ) {
						interruptCount++;
						if ( timeoutMode == MODE_RETRY ) {
							// go around loop again
							millis = (timeoutMillis - waitTime);
							continue;
						}
					}
				
					if ( interruptCount > 0 ) {
						interrupt();
					}
			
				}
				exceptions.setConnecting(false);
				if ( failure != null )
					throw failure;
				// With no result and no failure, the wait timed out or was interrupted; an
				// interrupt in default mode gives a different message, and both use state HYT00.
				if ( !succeeded ) {
					connection.abort();
					throw exceptions.createExceptionWithState((
						interruptCount > 0 && timeoutMode == MODE_DEFAULT )
						? 6201
						: 6049, "HYT00" );
				} else
					return;
			}
		}
	public void run() {
		try {
			connection.connect();
			if ( finished ) {
				// the caller has stopped waiting, so drop the late connection
				connection.session.close();
			} else succeeded = true;
		} catch (SQLException e) {
			failure = e;
		} catch (Throwable e) {
		} finally {
			unregister( this );
		}
	}
}
