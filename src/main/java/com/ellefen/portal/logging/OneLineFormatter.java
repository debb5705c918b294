/*
 * Formats each record in place for java.util.logging, taking the thread's name from
 * ThreadNameMapper, which other threads fill before the record is written.
 */
package com.ellefen.portal.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes each log record on one line: time, level, thread, source and message, then the stack
 * trace of its exception, if any.
 */
public class OneLineFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		// Falls back to the numeric thread ID when no name was stored for it.
		String thread = ThreadNameMapper.get(record.getThreadID());
		StringBuilder sb = new StringBuilder();
		// A new SimpleDateFormat per record, as that class is not thread-safe and format may run
		// on several threads at once.
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())))
			.append(' ').append(record.getLevel().getName())
			.append(" [").append(thread != null ? thread : String.valueOf(record.getThreadID())).append("] ");
		// Without a source class the whole "class.method: " prefix is left out.
		if (record.getSourceClassName() != null) {
			sb.append(record.getSourceClassName());
			if (record.getSourceMethodName() != null)
				sb.append('.').append(record.getSourceMethodName());
			sb.append(": ");
		}
		// formatMessage fills the record's parameters into its message before the line ends.
		sb.append(formatMessage(record)).append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
