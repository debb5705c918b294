package com.welrovo.jdbc.mongodb.util.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Defines a just-in-time event handler.
 * 
 */
public class JitLogHandler extends Handler {

	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;

	/** queue of recent records written out on a dump alert */
	private final CircularJitRecordQueue jitQueue;
	// flag set when queue is initialized and log published by caller
	private final boolean hasQueue;

	/** message that triggers writing the JIT dump */
	public final String dumpAlertMessage;

	private final String filePrefix;

	/** the JIT log file sequencer */
	private int fileIndex = 0;

	/**
	 * Reused for every record and cleared before each stack trace is printed.
	 */
	StringWriter stackTraceBuffer = new StringWriter();
	PrintWriter printWriter = new PrintWriter(stackTraceBuffer);

	JitLogHandler(CircularJitRecordQueue jitQueue, String dumpAlertMessage, String filePrefix) {
		super();
		this.jitQueue = jitQueue;
		this.hasQueue = null != this.jitQueue;
		this.dumpAlertMessage = dumpAlertMessage;
		this.filePrefix = filePrefix;
	}

	JitLogHandler() {
		super();
		throw new UnsupportedOperationException("Please use JitLogHandler(CircularJitRecordQueue jitQueue)");
	}

	/**
	 * Insert a copy of the jit log record into the circular queue.
	 * 
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */
	@Override
	public void publish(LogRecord publish) {
		// Records with parameters are data dumps; other records are text, and one whose message
		// equals dumpAlertMessage triggers a file dump.
		if (hasQueue && null != publish) {
			if (null != publish.getParameters()) {
				publishDump(publish);
			} else {
				StringBuilder sb = new StringBuilder(256);
				String message = publish.getMessage();
				if (message.equals(dumpAlertMessage)) {
					// create an alert dump
					FileWriter fw = null;
					try {
						// The queue is reset after the dump, so each file holds only records since
						// the previous alert.
						fw = nextLogFile();
						jitQueue.dump(fw);
						jitQueue.reset();
					} catch (Exception e) {
						sb.setLength(0);
						sb.append("JitLogHandler.publish - Error writing ").append(filePrefix).append(" - ")
								.append(e.toString());
						// log the error in the jit queue
						jitQueue.add(new JitRecord(publish.getMillis(), sb.toString(), publish.getThreadID()));
						throw new RuntimeException(sb.toString());
					} finally {
						// A close failure is ignored so it cannot replace the outcome of the dump.
						if (null != fw)
							try {
								fw.close();
							} catch (IOException ignoreFileError) {
							}
					}
				} else {
					// stuff the current message into queue
					sb.append(publish.getSourceMethodName()).append(" - ").append(message);
					Throwable exc = publish.getThrown();
					if (null != exc) {
						stackTraceBuffer.getBuffer().setLength(0);
						appendStackTrace(exc);
						printWriter.flush();
						sb.append('\n').append(stackTraceBuffer.toString());
					}
					jitQueue.add(new JitRecord(publish.getMillis(), sb.toString(), publish.getThreadID()));
				}

			}
		}
	}

	/**
	 * Recurses through the cause chain; the check stops a Throwable that is its own cause.
	 */
	void appendStackTrace(Throwable e) {
		e.printStackTrace(printWriter);
		Throwable child = e.getCause();
		if (null != child && child != e) {
			appendStackTrace(child);
		}
	}
	// end of publish method

	/** No-op for JIT. */
	@Override
	public void flush() {
		// ignore flush command
	}

	/**
	 * @throws SecurityException
	 * @see java.util.logging.Handler#close()
	 */
	@Override
	public void close() throws SecurityException {
		// ignore close command
	}

	/**
	 * * Find a unique JIT trace file name
	 * 
	 * @return writer for the JIT file
	 * @throws IOException
	 */
	private FileWriter nextLogFile() throws IOException {
		// Names run prefix + index + ".log", e.g. ElleFenJitDump0.log, then ElleFenJitDump1.log.
		// createNewFile skips names that already exist, so earlier dumps are never overwritten.
		// The index keeps rising across dumps.
		while (true) {
			StringBuilder sb = new StringBuilder(filePrefix);
			sb.append(fileIndex++).append(".log");
			File f = new File(sb.toString());
			if (f.createNewFile())
				return new FileWriter(f);
		}
	}
	// end of nextLogFile method

	private void publishDump(LogRecord publish) {
		try {
			// Slot 1 must be a byte[]; DataRecord reads slots 0, 2, 3 and 4.
			jitQueue.addData(new JitRecord.DataRecord(publish), (byte[]) publish.getParameters()[1]);
		} catch (Exception exc) {
			StringBuilder sb = new StringBuilder();
			sb.append("JitLogHandler.publish - Error writing ").append(filePrefix).append(" - ")
					.append(exc.toString());
			// log the error in the jit queue
			jitQueue.add(new JitRecord(publish.getMillis(), sb.toString(), publish.getThreadID()));
			throw new RuntimeException(sb.toString());
		}
	}
}
