package com.welrovo.jdbc.mongodb.util.logging;

import com.welrovo.jdbc.mongodb.snoop.TraceChecker;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Defines an alert dump logger implementation using a JIT logging handler
 * 
 */
public class LogHandler extends BaseJitLogger {

	private final CircularJitRecordQueue jitQueue;

	/**
	 * @return the jitQueue
	 */
	public CircularJitRecordQueue getJitQueue() {
		return jitQueue;
	}

	public final static String DUMP_ALERT_MESSAGE = "**DUMP_ALERT**";

	private final AlertFilter alertFilter;

	/**
	 * Only valid on an enabled handler; disabled handlers and builder copies hold no filter.
	 */
	public boolean matchesAlert(SQLException sqle) {
		return (alertFilter.matches(sqle));
	}

	/**
	 * * Create a JIT logger, but only if enabled
	 * 
	 * @param maxElements
	 *            the queue depth
	 * @param maxBytes
	 *            total bytes saved per direction (read or write)
	 * @param alertFilter
	 *            the alert filter
	 * @param filePrefix
	 *            the dump file name prefix
	 * */
	public LogHandler(int maxElements, int maxBytes, AlertFilter alertFilter, String filePrefix) {
		// Only maxElements 0 disables the handler; then getLogger returns null. createJitLogger
		// passes 0 only when tracing is off.
		super(0 != maxElements ? Logger.getLogger(UUID.randomUUID().toString()) : null);
		if (0 != maxElements) {
			this.jitQueue = new CircularJitRecordQueue(maxElements, maxBytes);
			this.alertFilter = alertFilter;
			// Specify a custom handler to write the dump to
			JitLogHandler handler = new JitLogHandler(jitQueue, DUMP_ALERT_MESSAGE, filePrefix);
			getLogger().addHandler(handler);
		} else {
			jitQueue = null;
			this.alertFilter = null;
		}
	}

	/**
	 * Both of these constructors always throw.
	 */
	protected LogHandler(Logger logger) {
		super(null);
		throw new UnsupportedOperationException("Please use the constructor JitLogHandler(int maxElements, "
				+ "int maxStreamBytes) or JitLogBuilder(JitLogBuilder jitLogBuilder)");
	}

	protected LogHandler() {
		super(null);
		throw new UnsupportedOperationException(
				"Please use the constructor JitLogHandler(int maxElements, int maxStreamBytes)");
	}

	/**
	 * Shares the original logger, so records still reach its JitLogHandler queue, but this copy
	 * holds no queue or filter of its own.
	 */
	private LogHandler(LogHandler logHandler) {
		super(logHandler.getLogger());
		this.jitQueue = null;
		this.alertFilter = null;
	}

	public LogBuilder asBuilder() {
		return new LogHandler(this);
	}

	public void logDump(Level level, int direction, byte[] data, int start, int length,
			LinkedList<TraceChecker.SnoopEvent> events) {
		Logger logger = getLogger();
		if (null != logger) {
			// Slot order is a contract with JitRecord.DataRecord and JitLogHandler.publishDump:
			// flags, data, start, length, events.
			Object[] extra = new Object[5];
			extra[0] = Integer.valueOf(direction);
			extra[1] = data;
			extra[2] = Integer.valueOf(start);
			extra[3] = Integer.valueOf(length);
			extra[4] = events;

			DumpRecord record = new DumpRecord(logger, level, extra);
			record.log();
		}
	}

	protected static class DumpRecord extends ParameterizedLogRecord {
		public DumpRecord(Logger logger, Level level, Object[] extra) {
			// Non-null parameters send this record down JitLogHandler's data-dump path instead of
			// the text path.
			super(logger, level, null, "", null);
			logRecord.setParameters(extra);
		}
	}

}
