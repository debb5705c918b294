package com.welrovo.jdbc.ddcloud;

import com.galletro.interfaces.AuthUserLookup;
import com.galletro.interfaces.OpConnectionInfo;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Map of waiting connections for OP push
 */
public class WelroVoWaitingConnections extends Thread
{
	/** map consists of key connectorId, value ConcurrentLinkedQueue of OpConnections */
	static ConcurrentHashMap<String,ConcurrentLinkedQueue<WelroVoWaitingConnection>> waitingConnectionMap =
			new ConcurrentHashMap<String, ConcurrentLinkedQueue<WelroVoWaitingConnection>>();

	/** number of seconds between retries **/
	private static int retryDelaySeconds = 10;

	/**
	 * @return the retryDelaySeconds
	 */
	public static int getRetryDelaySeconds()
	{
		return retryDelaySeconds;
	}

	/** Default max retries **/
	private static int maxRetries = 5;

	/** length of rawDeviceId in connectorId, no user id - we test on this */
	static final int rawDviceIdLen = WelroVoWaitingConnection.LENGTH_RAWDEVICEID;

	Thread cleanupThread;
	boolean running = false;
	private static ExecutorService executorService;

	/** user id lookup for offline user id to internal user id conversion */
	private static AuthUserLookup authUserLookup;

	/** ref to server object as an object: we don't use it except to get the messaging thread local context */
	private Object environment;
	/**
	 * @return the maxRetries
	 */
	public static int getMaxRetries()
	{
		return maxRetries;
	}

	/** Logger */
	private static final Logger logger = Logger.getLogger("datadirect.jdbc.ddhybrid.onpremise.common");

	/**
	 * Create the waiting connections manager
	 * @param executorService executor service to get tasks
	 * @param retryDelaySeconds number of seconds between retries
	 * @param maxRetries maximum number of retries
	 * @param authUserLookup authUserLookup for external to internal translation
	 * @param environment Server environment information
	 */
	WelroVoWaitingConnections(ExecutorService executorService, int retryDelaySeconds, int maxRetries, AuthUserLookup authUserLookup, Object environment)
	{
		WelroVoWaitingConnections.executorService = executorService;
		WelroVoWaitingConnections.retryDelaySeconds = retryDelaySeconds;
		WelroVoWaitingConnections.maxRetries = maxRetries;
		WelroVoWaitingConnections.authUserLookup = authUserLookup;
		this.environment = environment;
	}

	/**
	 * Stop the cleanup thread and cancel all waiting connections
	 */
	public void shutdownServer()
	{
		if (logger.isLoggable(Level.INFO))
		{
			logger.info("WelroVoWaitingConnections shutdownServer called");
		}
		running = false;
		cleanupThread.interrupt();
		for (ConcurrentLinkedQueue<WelroVoWaitingConnection> opcList : WelroVoWaitingConnections.waitingConnectionMap.values())
		{
			cancelWaiters(opcList);
		}
	}

	/**
	 * Add a waiting client to the map
	 * @param waitingConnection WelroVoWaitingConnection object waiting for request
	 */
	static void addWaitingClient(WelroVoWaitingConnection waitingConnection)
	{
		// converted to upper to avoid case-sensitive failure
		final String lookupConnectorId = waitingConnection.getConnectorId().toUpperCase();
		synchronized (waitingConnectionMap)
		{
			// The get and put run under the map lock, so two adders for the same connector cannot
			// each create a separate queue.
			ConcurrentLinkedQueue<WelroVoWaitingConnection> waiters = waitingConnectionMap.get(lookupConnectorId);
			if (null != waiters)
			{
				// add to existing list if one exists for this connector
				waiters.add(waitingConnection);
			}
			else
			{
				// no list exists for this connector so add one
				waiters = new ConcurrentLinkedQueue<WelroVoWaitingConnection>();
				waiters.add(waitingConnection);
				waitingConnectionMap.put(lookupConnectorId, waiters);
			}
		}
	}

	/**
	 * Get the first waiting client for the connectorId
	 * ConcurrentLinkedQueue is thread safe, but by using synchronized we are guarded
	 * from race condition while pulling out the object and checking for an empty collection
	 * @param lookupConnectorId key for waiting connection map
	 * @return WelroVoWaitingConnection object waiting for request
	 */
	static WelroVoWaitingConnection removeWaitingClient(String lookupConnectorId)
	{
		WelroVoWaitingConnection returnConnection = null;

		// get the internal user id if there is a user appended to this connector id
		final String rawDeviceId = lookupConnectorId.substring(rawDviceIdLen,lookupConnectorId.length());
		// The part of the key after the raw device id is treated as an external user id and mapped
		// to the internal one before the lookup.
		final String defaultPackagedAuthId = authUserLookup.externalToInternalAuthUser(rawDeviceId);

		// converted to upper to avoid case-sensitive failure
		final String lookupId = (lookupConnectorId.substring(0,rawDviceIdLen) + defaultPackagedAuthId).toUpperCase();

		// remove entry from map if empty
		synchronized (waitingConnectionMap)
		{
			final ConcurrentLinkedQueue<WelroVoWaitingConnection> waiters = waitingConnectionMap.get(lookupId);
			if (null != waiters)
			{
				returnConnection = waiters.poll();
				// An empty queue is removed under the same lock that addWaitingClient uses, so an
				// adder never puts into a queue that has just been dropped.
				if (waiters.isEmpty())
				{
					waitingConnectionMap.remove(lookupId);
				}
			}
		}

		return returnConnection;
	}

	/**
	 * Get the count of waiting clients for the connectorId
	 * connectorId can contain user id information; if it does, the clients waiting on the
	 * raw device id alone are added to the count
	 * @param lookupId connector id used for lookup
	 * @return count of waiting connections
	 */
	static int getWaitingCount(String lookupId)
	{
		// converted to upper to avoid case-sensitive failure
		lookupId = lookupId.toUpperCase();
		int count = 0;

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("Getting count of waiting clients for host id " + lookupId);
		}

		// get the waiting count for this host id if there is one
		final ConcurrentLinkedQueue<WelroVoWaitingConnection> waitingList = waitingConnectionMap.get(lookupId);

		// only count if there is a list to find size of
		if (null != waitingList)
		{
			count = waitingList.size();
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine("Found " + count + " waiting clients for host id " + lookupId);
			}
		}

			// if there is a user id specified then see if anyone is waiting without a user
			if (lookupId.length() > rawDviceIdLen)
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine("Adding count of waiting clients without user ids specified for host id " + lookupId);
				}

				// find the waiting clients that may not have a user but match the raw deviceid
				final String lookupRawConnectorId = lookupId.substring(0,rawDviceIdLen);
				final ConcurrentLinkedQueue<WelroVoWaitingConnection> waitingConnectorList = waitingConnectionMap.get(lookupRawConnectorId);
				if (null != waitingConnectorList)
				{
					final int raw_count = waitingConnectorList.size();
					if (logger.isLoggable(Level.FINE))
					{
						logger.fine("Found " + raw_count + " waiting clients for raw host id " + lookupRawConnectorId);
					}
					count += raw_count;
				}
			}

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("Found " + count + " total waiting clients for host id " + lookupId);
		}

		return count;
	}

	/**
	 * run a thread to check for timeouts
	 */
	@Override
	public void run()
	{
		// init local context on cleanup thread
		try
		{
			// The environment is called by reflection, so any object that has this method can be
			// used. A failure is logged and the loop still runs.
			environment.getClass().getMethod("getInitializedMessagingThreadLocalContext", String.class).invoke(environment, "[waiting_connections]");
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE,"Error initializing thread local context", ex);
		}

		// cleanupThread is set only once run has started, so shutdownServer called before then
		// throws a NullPointerException.
		cleanupThread = Thread.currentThread();

		running = true;
		while (running)
		{
			try
			{
				// Cleanup runs every 2 seconds. An interrupt from shutdownServer ends the loop
				// because running is already false.
				Thread.sleep(2000);
				if (running)
				{
					this.cleanupWaiters();
				}
				else
				{
					// break out of the loop if we're not running
					break;
				}
			}
			catch (InterruptedException e)
			{
				if (logger.isLoggable(Level.INFO))
				{
					logger.info("Cleanup thread caught an InterruptException");
				}
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning(e.toString());
				}
			}
			catch(Exception e)
			{
				if (logger.isLoggable(Level.INFO))
				{
					logger.info("Cleanup thread caught an Exception");
				}
				if (logger.isLoggable(Level.INFO))
				{
					logger.info(e.toString());
				}
			}
		}

		if (logger.isLoggable(Level.INFO))
		{
			logger.info("WelroVoWaitingConnections cleanup thread has ended");
		}
	}

	/**
	 * Cleanup waiting connections that have timed out
	 */
	void cleanupWaiters()
	{
		for (Iterator<ConcurrentLinkedQueue<WelroVoWaitingConnection>> itMapEntry = waitingConnectionMap.values().iterator(); itMapEntry.hasNext(); )
		{
			final ConcurrentLinkedQueue<WelroVoWaitingConnection> opcList = itMapEntry.next();

			// launch thread to check if we need to try again to connect
			if (!opcList.isEmpty())
			{
				final CleanupWaitingConnections cwc = new CleanupWaitingConnections(opcList, environment);
				// Each non-empty queue is checked by its own task on the executor, so this pass
				// does not block on notifications.
				executorService.execute(cwc);
			}
			else  //if the linked list is empty, then delete it from the map.
			{
				synchronized (waitingConnectionMap)
				{
					// The queue is checked again under the lock, because addWaitingClient may have
					// added a waiter since the unlocked check.
					if (opcList.isEmpty())
					{
						waitingConnectionMap.values().remove(opcList);
					}
				}
			}
		}
	}

	/**
	 * If we quit then cancel all of the waiting connections
	 * @param opcList cleanup waiting clients
	 */
	void cancelWaiters(ConcurrentLinkedQueue<WelroVoWaitingConnection> opcList)
	{
		for (Iterator<WelroVoWaitingConnection> itOpcList = opcList.iterator(); itOpcList.hasNext(); )
		{
			WelroVoWaitingConnection opcWaiter = itOpcList.next();
			opcWaiter.signalCancel();
		}
	}

	/**
	* Thread to clean up connections for a connector id that did not connect in time.
	*/
	static class CleanupWaitingConnections extends Thread
	{
		private final ConcurrentLinkedQueue<WelroVoWaitingConnection> opcList;

		/** ref to server object */
		private Object environment;

		/**
		 *
		 * @param opcList cleanup waiting clients
		 * @param environment server environment
		 */
		CleanupWaitingConnections(ConcurrentLinkedQueue<WelroVoWaitingConnection> opcList, Object environment)
		{
			this.opcList = opcList;
			this.environment = environment;
		}

		/** run cleanup for connections */
		@Override
		public void run()
		{
			// init local context on cleanup thread
			try
			{
				environment.getClass().getMethod("getInitializedMessagingThreadLocalContext", String.class)
				.invoke(environment, "[cleanup_waiting_connections]");
			}
			catch (Exception ex)
			{
				logger.log(Level.SEVERE,"Error initializing thread local context", ex);
			}

			boolean notificationSent = false;
			// check for timeouts in the linked list
			for (Iterator<WelroVoWaitingConnection> opcWaiterIt = opcList.iterator(); opcWaiterIt.hasNext(); )
			{
				final WelroVoWaitingConnection waitingConnection = opcWaiterIt.next();
				final OpConnectionInfo opConnectionInfo = waitingConnection.getOPConnectionInfo();
				final DDCloudLogBuffer logBuffer = new DDCloudLogBuffer((DDCloudImplConnection)opConnectionInfo);

				// compute seconds that we've been waiting
				final int seconds = (int)((new Date().getTime() - waitingConnection.getTimeStamp().getTime())/1000);

				// expected retry count based on seconds waiting
				final int expectedRetries = seconds / WelroVoWaitingConnections.retryDelaySeconds;

				if (waitingConnection.getRetryCount() >= WelroVoWaitingConnections.maxRetries)
				{
					// remove from list
					opcWaiterIt.remove();

					if (logBuffer.isInfoLoggable())
					{
						logBuffer.startLogMessage("Doing cleanup of waiting connection that has been waiting too long for OP host");
						logBuffer.addLogPair("connectorId", waitingConnection.getConnectorId());
						logBuffer.addLogPair("seconds", seconds);
						logBuffer.addLogPair("retryCount", waitingConnection.getRetryCount());
						logBuffer.addLogPair("obj-id", waitingConnection.getObjectIdentifier());
						logBuffer.logConnectionInfo(Level.INFO);
					}

					// wake the waiting thread with a timeout
					waitingConnection.signalTimeout();
				}
				else
				{
					// The count goes up by at most one per pass even if several retry periods have
					// passed.
					if (waitingConnection.getRetryCount() < expectedRetries)
					{
						// increment count; send notification for only one connection per queue
						waitingConnection.incrementRetryCount();

						// One host notification is enough for the whole queue, because it targets
						// the connector and not the individual waiter.
						if (!notificationSent)
						{
							if (logBuffer.isInfoLoggable())
							{
								logBuffer.startLogMessage("Incremented retry count and sending host notification");
								logBuffer.addLogPair("connectorId", waitingConnection.getConnectorId());
								logBuffer.addLogPair("waiting objects", opcList.size());
								logBuffer.addLogPair("seconds", seconds);
								logBuffer.addLogPair("retryCount", waitingConnection.getRetryCount());
								logBuffer.addLogPair("obj-id", waitingConnection.getObjectIdentifier());
								logBuffer.logConnectionInfo(Level.INFO);
							}

							// send the same notification as we did at the beginning
							waitingConnection.sendHostNotification(true);
							// don't do this for all connections in the queue
							notificationSent = true;
						}
						else if (logBuffer.isLoggable(Level.FINEST))
						{
							logBuffer.startLogMessage("Incremented retry count but no host notification sent");
							logBuffer.addLogPair("connectorId", waitingConnection.getConnectorId());
							logBuffer.addLogPair("waiting objects", opcList.size());
							logBuffer.addLogPair("seconds", seconds);
							logBuffer.addLogPair("retryCount", waitingConnection.getRetryCount());
							logBuffer.addLogPair("obj-id", waitingConnection.getObjectIdentifier());
							logBuffer.logConnectionInfo(Level.FINEST);
						}
					}
				}
			}
		}
	}
}
