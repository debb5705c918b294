/*
 * Describes a fluent builder for trace text. The add methods return the builder, so one record can
 * be assembled in a single chained expression, and the log methods end the chain by writing what
 * was built at their level. The isLoggable checks let callers skip building when nothing would be
 * written. LogHandler.asBuilder hands out such a builder that shares the handler's logger, and the
 * default methods are shorthands that forward to the abstract ones.
 */
package com.welrovo.jdbc.mongodb.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A builder for logging log messages.
 * 
 */
public interface LogBuilder {

	Logger getLogger();

	LogBuilder addLineBreak();

	LogBuilder addAlignment();

	LogBuilder addBlankLine();

	LogBuilder addTitle(String title);

	LogBuilder addFlag(boolean isSet, long mask);

	LogBuilder addLabel(String label);

	LogBuilder addSeparator();

	LogBuilder addThrowable(Throwable e, boolean place);

	void addThrowableDetail(Throwable e, int ref, boolean place);

	LogBuilder addField(String label, Object value);

	LogBuilder addBooleanField(String label, boolean value);

	LogBuilder addStringField(String label, String value);

	LogBuilder addArrayField(String label, String[] values);

	LogBuilder addChar(char c);

	LogBuilder addLong(long value);

	LogBuilder addText(CharSequence text);

	LogBuilder addTexts(CharSequence... strings);

	/**
	 * Checking the level first lets a caller avoid assembling text that would be discarded.
	 */
	boolean isLoggable(Level level);

	boolean isSevereLoggable();

	boolean isWarningLoggable();

	boolean isInfoLoggable();

	boolean isConfigLoggable();

	boolean isFineLoggable();

	boolean isFinerLoggable();

	boolean isFinestLoggable();

	void setLevel(Level level);

	void log(Level level, String message);

	void log(Level level, String message, Throwable e);

	void logSevere();

	void logWarning(String text);

	void logWarningWithThrowable(String text, Throwable e);

	void logInfo();

	void logInfoMessage(String text);

	void logInfoWithThrowable(String text, Throwable e);

	void logConfig();

	void logConfigMessage(String text);

	void logConfigWithThrowable(String text, Throwable e);

	void logFine();

	void logFineMessage(String text);

	void logFineWithThrowable(String text, Throwable e);

	void logFiner();

	void logFinerMessage(String text);

	void logFinerWithThrowable(String text, Throwable e);

	void logFinest();

	void logFinestMessage(String text);

	void logFinestWithThrowable(String text, Throwable e);

	void logAll();

	void logAllMessage(String text);

	void logAllWithThrowable(String text, Throwable e);

	/** Starts a method-entry trace record (text ENTRY, as java.util.logging's entering). */
	default LogBuilder entering() {
		return addTitle("ENTRY");
	}

	/** Starts a method-return trace record (text RETURN, as java.util.logging's exiting). */
	default LogBuilder exiting() {
		return addTitle("RETURN");
	}

	/** Same as addField. */
	default LogBuilder addInt(String label, Integer value) {
		// The Integer is passed on as an Object, so a null value reaches addField unchanged.
		return addField(label, value);
	}

	/** Same as addBooleanField. */
	default LogBuilder addFlag(String label, boolean value) {
		return addBooleanField(label, value);
	}

	/** Same as addStringField. */
	default LogBuilder addText(String label, String value) {
		return addStringField(label, value);
	}

	/** Ends a trace record with the name of the method it is about and logs it at FINER. */
	default void log(String name) {
		// The name is added before logFiner because logFiner writes out the record built so far;
		// this puts the method name at the end of that record.
		addLabel(name);
		logFiner();
	}
}
