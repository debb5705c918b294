/*
 * Holds the entries of the JIT queue. A plain record carries logged text with state LOGGER.
 * DataRecord unpacks the parameter array of a dump LogRecord into flags, start offset, length and
 * a copy of its events, and derives the RecordState that JitDumpWriter compares to decide when a
 * new Send or Receive header starts.
 */
package com.welrovo.jdbc.mongodb.util.logging;

import com.welrovo.jdbc.mongodb.snoop.TraceChecker;
import java.util.LinkedList;
import java.util.logging.LogRecord;

/**
 * a jit log record
 */
public class JitRecord {
	/**
	 * * differentiate where a record came from; Java logging, in
	 * stream dump, out stream dump, or trying to read buffer
	 */
	enum RecordState {
		LOGGER, IN_STREAM, OUT_STREAM, ATTEMPTING_READ,
	};

	long timeMillis;
	String text;
	RecordState state;
	int threadId;

	public JitRecord(long milli, String text, int threadId) {
		this.timeMillis = milli;
		this.text = text;
		this.threadId = threadId;
		state = RecordState.LOGGER;
	}

	public static class DataRecord extends JitRecord {
		public static final int FLAG_0 = 0;
		public static final int FLAG_1 = 1;
		public static final int DIRECTION_RECEIVE = 0;
		public static final int DIRECTION_SEND = 1;
		public static final int READ_FLAG = 1 << 4;

		public final int flags;
		public final int length;
		public int offset;
		public int startOffset;
		protected final LinkedList<TraceChecker.SnoopEvent> dumpEvents;

		public DataRecord(LogRecord publish) {
			super(publish.getMillis(), null, publish.getThreadID());
			Object[] entries = publish.getParameters();
			this.timeMillis = publish.getMillis();
			this.flags = (Integer) entries[0];
			this.startOffset = (Integer) entries[2];
			this.length = (Integer) entries[3];
			@SuppressWarnings("unchecked")
			LinkedList<TraceChecker.SnoopEvent> events = (LinkedList<TraceChecker.SnoopEvent>) entries[4];
			// Cloning keeps this record's list apart from the caller's list. An empty list is
			// stored as null, which the writer's null checks treat as having no events.
			this.dumpEvents = null == events || events.isEmpty() ? null : (LinkedList<TraceChecker.SnoopEvent>) events
					.clone();
			// READ_FLAG (16) is tested before the direction bit: flags 17 gives ATTEMPTING_READ,
			// flags 1 gives OUT_STREAM and flags 0 gives IN_STREAM.
			if (0 != (flags & READ_FLAG)) {
				this.state = RecordState.ATTEMPTING_READ;
			} else {
				this.state = DIRECTION_SEND == (flags & DIRECTION_SEND) ? RecordState.OUT_STREAM : RecordState.IN_STREAM;
			}
		}
		// end of constructor
	}
}
