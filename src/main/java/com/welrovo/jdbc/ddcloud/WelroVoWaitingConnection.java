package com.welrovo.jdbc.ddcloud;

import com.welrovo.jdbc.ddcloud.base.BaseExceptions;
import com.welrovo.jdbc.ddcloud.base.BaseLocalMessages;
import com.welrovo.jdbc.ddcloud.base.BaseMessages;
import com.galletro.interfaces.OpConnectionInfo;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * WelroVoWaitingConnection - waits for the socket connection between the driver and an Op server
 */
public class WelroVoWaitingConnection
{
	/**
	 * The constant fixes the total wait in connectSocket at 120000 / 5000 = 24 sleeps of 5 seconds
	 * each.
	 */
	private static final int MAX_THREAD_SLEEP_MS = 120000;
	private static final String COMMA_CAUSE = ", cause: ";
	/** length of rawDeviceId in connectorId, no user id - we test on this */
	static final int LENGTH_RAWDEVICEID = 36;
	/** sleep interval while waiting for the host to connect */
	static final int SLEEP_INTERVAL_MS = 5000;
	/** maximum number of sleep calls */
	static final int MAX_SLEEP_COUNT = MAX_THREAD_SLEEP_MS / SLEEP_INTERVAL_MS;
	private OpConnectionInfo opConnectionInfo;
	private final String connectorId;
	private final long connectorVersion;
	private Socket socket;
	private SQLException onPremiseException;
	/** callback thread to wake up */
	private final Thread thread;
	/** whether this thread is waiting */
	private boolean waiting = true;
	/** reason for interrupting the waiting thread */
	enum INTERRUPT_REASON { INTERRUPT_CONNECTED, INTERRUPT_CANCELED, INTERRUPT_CONNECT_TIMEOUT, INTERRUPT_ERROR, INTERRUPT_NONE};
	/**
	 * This field is written by the signalling thread and read by the waiting loop. INTERRUPT_NONE
	 * means no signal has arrived yet.
	 */
	private INTERRUPT_REASON interruptReason = INTERRUPT_REASON.INTERRUPT_NONE;
	/** messages for localization */
	private final BaseMessages messages;
	private final BaseLocalMessages localMessages;
	/**
	 * @return The localized messages (used to compose exceptions)
	 */
	public BaseMessages messages() { return messages; }

	/** unique identifier for an object */
	private static final AtomicLong objectCounter = new AtomicLong();
	private final long objectIdentifier;
	private int retryCount = 0;
	private final Date timeStamp;
	private final DDCloudLogBuffer logBuffer;

	/**
	 * @return the identifier of this object
	 */
	public long getObjectIdentifier() { return objectIdentifier; }
	/**
	 * @return the retryCount
	 */
	public int getRetryCount()
	{
		return retryCount;
	}
	/**
	 * Increment the retry count
	 */
	public void incrementRetryCount()
	{
		this.retryCount++;
	}

	/**
	 * @return the timeStamp
	 */
	public Date getTimeStamp()
	{
		return timeStamp;
	}

	/**
	 * @return Returns the opConnectionInfo.
	 */
	public OpConnectionInfo getOPConnectionInfo()
	{
		return opConnectionInfo;
	}

	/**
	 * @return Returns the connectorId.
	 */
	public String getConnectorId()
	{
		return connectorId;
	}

	/**
	 * @return Returns the connectorVersion.
	 */
	public long getConnectorVersion()
	{
		return connectorVersion;
	}

	/**
	 * WelroVoWaitingConnection constructor
	 * @param opConnectionInfo connection information
	 */
	WelroVoWaitingConnection(OpConnectionInfo opConnectionInfo)
	{
		this.opConnectionInfo = opConnectionInfo;
		// The cast requires that every OpConnectionInfo passed in is a DDCloudImplConnection. Any
		// other implementation fails here with a ClassCastException.
		logBuffer = ((DDCloudImplConnection)opConnectionInfo).getLogBuffer();
		// The constructing thread is the one that wakeThread interrupts later, so this object must
		// be created on the thread that then calls connectSocket.
		thread = Thread.currentThread();
		timeStamp = new Date();
		objectIdentifier = objectCounter.getAndIncrement();
		connectorId = opConnectionInfo.getConnectorId();
		// This value is -1 when the version string does not have exactly four numeric parts. That
		// case is logged below rather than rejected.
		connectorVersion = WelroVoWaitingConnection.toLongVersion(opConnectionInfo.getConnectorVersion());
		messages = ((BaseExceptions)opConnectionInfo.getExceptionManager()).getMessages();
		localMessages = messages.getLocalMessages();

		// check for bad connector version
		if (-1 == connectorVersion && logBuffer.isWarningLoggable())
		{
			logBuffer.startLogMessage("INVALID CONNECTOR VERSION");
			logBuffer.addLogPair("version", opConnectionInfo.getConnectorVersion());
			logBuffer.addLogPair("connectorId", connectorId);
			logBuffer.addLogPair("obj-id", getObjectIdentifier());
			logBuffer.logConnectionInfo(Level.WARNING);
		}
	}

	/**
	 * connect with the on-premise host
	 * @return Socket connection to the on premises object service
	 * @throws IOException I/O exception has occurred
	 */
	Socket connectSocket() throws IOException
	{
		// The loop runs at most MAX_SLEEP_COUNT times, so the total wait is bounded at about two
		// minutes even if no signal ever arrives.
		int sleepCount = 0;
		if (logBuffer.isInfoLoggable())
		{
			logBuffer.startLogMessage("OP CONNECTION");
			logBuffer.addLogPair("connectorId", connectorId);
			logBuffer.addLogPair("connectorVersion", opConnectionInfo.getConnectorVersion());
			logBuffer.addLogPair("obj-id", getObjectIdentifier());
			logBuffer.logConnectionInfo(Level.INFO);
		}

		// send notification the first time
		sendHostNotification(false);

		try
		{
			// Sleep until connected or interrupted
			while (MAX_SLEEP_COUNT > sleepCount && INTERRUPT_REASON.INTERRUPT_NONE == interruptReason)
			{
				// A signal normally arrives as an interrupt during this sleep. A reason that is
				// set without an interrupt is picked up when the loop condition is checked again.
				Thread.sleep(SLEEP_INTERVAL_MS);
				sleepCount++;
			}
		}
		catch (InterruptedException e)
		{
			// The reason was set before the interrupt in wakeThread, so it is already valid at
			// this point.
			synchronized (this) { waiting = false; }
			Thread.interrupted();
			return handleInterruptReason();
		}

		// Once this is false, wakeThread stops interrupting, so late signals only change the
		// reason. An interrupt that lands just before this line is left pending and is cleared and
		// logged below.
		waiting = false;

		if (Thread.interrupted() && logBuffer.isInfoLoggable())
		{
			logBuffer.startLogMessage("INTERRUPT MISSED");
			logBuffer.addLogPair("connectorId", connectorId);
			logBuffer.addLogPair("obj-id", getObjectIdentifier());
			logBuffer.addLogPair("interruptReason", interruptReason.toString());
			logBuffer.logConnectionInfo(Level.INFO);
		}

		if (INTERRUPT_REASON.INTERRUPT_NONE == interruptReason)
		{
			// it is time out, so set retry count and reason. Let WelroVoWaitingConnections remove from map
			// otherwise, WelroVoWaitingConnections could remove from map while we're still here
			retryCount = WelroVoWaitingConnections.getMaxRetries() + 1;
			interruptReason = INTERRUPT_REASON.INTERRUPT_CONNECT_TIMEOUT;
		}

		return handleInterruptReason();
	}


	/**
	 * @return the socket to use for the OP request
	 * @throws IOException
	 */
	private Socket handleInterruptReason() throws IOException
	{
		switch (interruptReason)
		{
		case INTERRUPT_CONNECTED:
			if (logBuffer.isInfoLoggable())
			{
				logBuffer.startLogMessage("OPCONNECTION: Connected to On-Premise Host");
				logBuffer.addLogPair("connectorId", connectorId);
				// The socket is non-null here, because signalConnected rejects null before it sets
				// INTERRUPT_CONNECTED.
				logBuffer.addLogPair("address", socket.getRemoteSocketAddress().toString());
				logBuffer.addLogPair("obj-id", getObjectIdentifier());
				logBuffer.logConnectionInfo(Level.INFO);
			}
			return socket;

		case INTERRUPT_CANCELED:
			// canceled, throwing CancellationException instead of SQLException
			opConnectionInfo.setOnpremiseException(null);
			throw new CancellationException();
		case INTERRUPT_ERROR:
			// report the saved error and throw a SocketException
			opConnectionInfo.setOnpremiseException(onPremiseException);
			throw new SocketException();
		// This branch covers INTERRUPT_CONNECT_TIMEOUT, which is set either by the loop timing out
		// or by signalTimeout.
		default:
			// timeout waiting for on-premises to connect
			// throw a SQLException with a timeout socketException as the cause
			opConnectionInfo.setOnpremiseException(getOpTimeoutException());
			throw new SocketTimeoutException();
		}
	}

	/**
	  *
	  * @param interruptReason reason for interrupting and possibly canceling operation
	 */
	private synchronized void wakeThread(INTERRUPT_REASON interruptReason)
	{
		// The reason is stored before the interrupt, so the woken thread always sees why it was
		// woken.
		this.interruptReason = interruptReason;
		if (waiting)
		{
			thread.interrupt();
		}
	}

	/**
	 *
	 * @param socket posted from OP
	 * @param isCallback not used
	 */
	public void signalConnected(Socket socket, @SuppressWarnings("unused") boolean isCallback)
	{
		if (null != socket)
		{
			this.socket = socket;
			wakeThread(INTERRUPT_REASON.INTERRUPT_CONNECTED);
		}
		else
		{
			// A null socket is rejected and the waiter is left waiting.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * signal to cancel current connection
	 */
	public void signalCancel()
	{
		wakeThread(INTERRUPT_REASON.INTERRUPT_CANCELED);
	}

	/**
	 * signal to error while waiting for connection and set onPremiseException
	 * @param originCode origin for SQLException
	 * @param statusCode status code for SQLException
	 * @param messageCode messageCode
	 * @param messageArguments message arguments
	 */
	public void signalError(int originCode, int statusCode, int messageCode, String[] messageArguments)
	{
		// save standard info
		onPremiseException = getAndLogOpException(originCode, statusCode, messageCode, messageArguments);
		wakeThread(INTERRUPT_REASON.INTERRUPT_ERROR);
	}

	/**
	 * signal timeout connecting to host and has set onPremiseException
	 */
	public void signalTimeout()
	{
		onPremiseException = getOpTimeoutException();
		wakeThread(INTERRUPT_REASON.INTERRUPT_CONNECT_TIMEOUT);
	}

	/**
	 * Send host notification that there are waiting connections
	 * @param isRetry whether or not this is a retry
	 */
	public void sendHostNotification(boolean isRetry)
	{
		String exceptionInfo;
		if (null != connectorId)
		{
			exceptionInfo = null;
			// Escaped "\n" sequences in the configured address become real newlines, so the
			// message is built from newline-separated fields.
			final String message = "OPAS\nIP\n" + WelroVoConnectionSocketFactory.opaAddress.replace("\\n", "\n");
			if (logBuffer.isInfoLoggable())
			{
				logBuffer.startLogMessage("SENDING OP NOTIFICATION");
				logBuffer.addLogPair("connectorId", connectorId);
				// The log shows the address on one line by replacing each newline with a colon.
				logBuffer.addLogPair("opaAddress", WelroVoConnectionSocketFactory.opaAddress.replace("\n", ":"));
				logBuffer.addLogPair("isRetry", isRetry);
				logBuffer.addLogPair("obj-id", getObjectIdentifier());
				logBuffer.logConnectionInfo(Level.INFO);
			}
			// post the message to the OP host
			final String rawConnectorId = connectorId.substring(0,LENGTH_RAWDEVICEID);
			try
			{
				// only need to add once to waiting connection list, skip for retries
				if (!isRetry)
				{
					// A retry must not add the object again, or the same waiter would be queued
					// twice.
					WelroVoWaitingConnections.addWaitingClient(this);
				}
				WelroVoConnectionSocketFactory.postMessage(message, rawConnectorId);
			}
			catch (IllegalArgumentException e)
			{
				// Every failure is only logged. The caller keeps waiting and relies on a retry or
				// a timeout.
				exceptionInfo = "IllegalArgumentException" + e.getMessage() + COMMA_CAUSE + getExceptionInfo(e);
			}
			catch (IllegalAccessException e)
			{
				exceptionInfo = "IllegalAccessException" + e.getMessage() + COMMA_CAUSE + getExceptionInfo(e);
			}
			catch (InvocationTargetException e)
			{
				Throwable targetException = e.getTargetException();
				if (e.getCause() instanceof SQLException)
				{
					exceptionInfo = "SQLException" + e.getMessage() + COMMA_CAUSE + getExceptionInfo(targetException);
				}
				else
				{
					exceptionInfo = "InvocationTargetException " + e.getMessage() + COMMA_CAUSE + getExceptionInfo(targetException);
				}
			}
			catch(Exception e)
			{
				exceptionInfo = "Unexpected exception: " + e.getMessage() + COMMA_CAUSE + getExceptionInfo(e);
			}
			finally
			{
				if (null != exceptionInfo && logBuffer.isWarningLoggable())
				{
					logBuffer.startLogMessage("EXCEPTION SENDING OP NOTIFICATION");
					logBuffer.addLogPair("connectorId", connectorId);
					logBuffer.addLogPair("connectorVersion", opConnectionInfo.getConnectorVersion());
					logBuffer.addLogPair("obj-id", getObjectIdentifier());
					logBuffer.addLogPair("exceptionInfo", exceptionInfo);
					logBuffer.logConnectionInfo(Level.WARNING);
				}
			}
		}
	}



	/**
	 * Builds and logs the exception for a timeout connecting to the host.
	 * @return SQLException indicating timeout connecting to host
	 */
	public SQLException getOpTimeoutException()
	{
		// Every call builds the exception again and logs it at INFO.
		return getAndLogOpException(18010, 404, 18013 , new String[]{ connectorId, localMessages.getMessage(18026, null)});
	}

	/**
	 * Logs structured logging and returns the resulting exception. You still need to set setOnpremiseException if needed.
	 * @param originCode origin for SQLException
	 * @param statusCode status code for SQLException
	 * @param messageCode messageCode
	 * @param messageArguments message arguments
	 * @return SQLException based on the message and origin
	 */
	public SQLException getAndLogOpException(int originCode, int statusCode, int messageCode, String[] messageArguments)
	{
		// this sets reason
		String reason = MessageFormat.format(localMessages.getMessage(messageCode, null), (Object[])messageArguments);
		// this gets the origin
		final String origin = localMessages.getMessage(originCode, null);
		// include origin in reason
		if (null != origin)
		{
			reason = reason + " Origin=" + origin + ".";
		}
		if (logBuffer.isInfoLoggable())
		{
			logBuffer.startLogMessage("REQUEST RETURNED");
			logBuffer.addLogPair("obj-id", getObjectIdentifier());
			logBuffer.addLogPair("statusCode", statusCode);
			logBuffer.addLogPair("statusReason", reason);
			logBuffer.addLogPair("origin", origin);
			logBuffer.logConnectionInfo(Level.INFO);
		}
		// set reason in SQLException message info
		return ((BaseExceptions)opConnectionInfo.getExceptionManager()).createException(18002, new String[]{Integer.toString(statusCode), reason}, "08S01", origin);
	}

	/**
	 * convert version number into a long for compare e.g. convert
	 * 1.8.102.1 to 10081020001
	 * @param version full version number
	 * @return long with a number that can be compared
	 */
	public static long toLongVersion(final String version)
	{
		long returnVersion = 0;
		// The regex \x2E matches a literal dot, so the string is split on dots.
		String[] tokens = version.split("\\x2E");
		if (tokens.length != 4)
		{
			// Any count of parts other than four, for example "1.8.102", gives -1.
			return -1;
		}
		long multiplier = 1;

		for (int i=0; i<=3; i++)
		{
			try
			{
				returnVersion = returnVersion + (Long.parseLong(tokens[3-i]) * multiplier);
			}
			catch (NumberFormatException e)
			{
				return -1;
			}
			// The last part gets four digits and the others get three, so a middle part of 1000 or
			// more overlaps the next higher part.
			multiplier = multiplier * ((0 == i) ? 10000 : 1000);
		}

		return returnVersion;
	}

	/**
	 * Get verbose exception info.
	 * @param e The throwable
	 * @return The throwable and stack trace info
	 */
	public static String getExceptionInfo(final Throwable e)
	{
		final StringBuilder builder = new StringBuilder().append(e.toString()).append("\n");
		final StackTraceElement[] arr = e.getStackTrace();
		for (int i = 0; i < arr.length; i++)
		{
			final StackTraceElement ste = arr[i];
			builder.append(ste.toString() + "\n");
		}
		return builder.toString();
	}
} // end class WelroVoWaitingConnection
