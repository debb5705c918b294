package com.welrovo.jdbc.mongodb.util;

import java.io.PrintStream;
import java.util.HashMap;

/**
 * The Class Diagnostics.
 */
public final class Diagnostics {

	private static String footprint = "$Revision$";

	/**
	 * Enable diagnostics to be turned off in the jvm image.
	 */
	public static boolean disabled = false;

	/**
	 * resumeOutput restores whatever suppressOutput saved, so calls must pair. Before any
	 * suppressOutput this is null, and a second suppressOutput saves the discarding stream.
	 */
	private static PrintStream savedOut = null;

	/**
	 * Redirect diagnostic output.
	 */
	public static PrintStream out = System.out;
	/**
	 * One shared instance is reused by every suppressOutput call.
	 */
	private static PrintStream nullStream = new DiscardingPrintStream();

	/**
	 * Table of integer counters.
	 */
	private static HashMap<String, Integer> counters = new HashMap<String, Integer>();

	/**
	 * Turn on diagnostics by resuming normal writing out.
	 */
	public static void resumeOutput() {
		disabled = false;
		out = savedOut;
	}

	/**
	 * Turn off diagnostics and send output to a stream that discards it.
	 */
	public static void suppressOutput() {
		disabled = true;
		savedOut = out;
		out = nullStream;
	}

	/**
	 * Provide a counter that is referenced by a string. If the counter does not exist or diagnostics are disabled, the
	 * method returns a zero.
	 *
	 * @param key
	 *            the unique key that specifies this counter
	 * @return the current value of the specified counter.
	 */
	public static int getCounter(String key) {
		if (disabled)
			return 0;
		// A missing key reads as 0, so increment creates it at 1 and decrement creates it at -1.
		if (counters.containsKey(key) == false)
			return 0;
		Integer i = counters.get(key);
		return i.intValue();
	}

	/**
	 * Set the indicated key to a specified value. If diagnostics are disabled, the function always returns without
	 * effect.
	 *
	 * @param key
	 *            unique key that specifies this counter
	 * @param value
	 *            the new value of the specified counter.
	 */
	public static void setCounter(String key, int value) {
		// While disabled, sets and increments are dropped rather than deferred, and existing
		// counters keep their values.
		if (disabled)
			return;
		counters.put(key, new Integer(value));
	}

	/**
	 * Increment the counter referenced by this key by one. If the counter does not yet exist, it is created and
	 * initialized to one. If diagnostics are disabled, the function always returns without effect.
	 *
	 * @param key
	 *            unique key that specifies this counter
	 * @see #getCounter
	 */
	public static void incrementCounter(String key) {
		if (disabled)
			return;
		int value = getCounter(key);
		value++;
		setCounter(key, value);
	}

	/**
	 * Decrement the counter referenced by this key by one. If the counter does not yet exist, it is created and
	 * initialized to negative one. If diagnostics are disabled, the function always returns without effect.
	 *
	 * @param key
	 *            unique key that specifies this counter
	 * @see #getCounter
	 */
	public static void decrementCounter(String key) {
		if (disabled)
			return;
		int value = getCounter(key);
		value--;
		setCounter(key, value);
	}

	/**
	 * Write the counters out to the output stream and does not alter counters. If diagnostics are disabled, the
	 * function always returns without effect.
	 *
	 * @see #getCounter
	 */
	public static void dumpCounters() {
		if (disabled)
			return;
		// Keys print in HashMap iteration order, which is unspecified.
		java.util.Iterator<?> i = counters.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			Object val = counters.get(key);
			out.println(key + "=" + val);
		}
	}

	/**
	 * Run the action unless diagnostics are disabled.
	 *
	 * @param action
	 *            the action to execute if enabled.
	 */

	public static final void runIfEnabled(Action action) {
		if (disabled)
			return;
		action.execute();
	}

	/**
	 * Allow the output stream to be redirected by other than suppressing it.
	 *
	 * @param io
	 *            the new out diagnostic stream.
	 */
	public static final void setOut(PrintStream io) {
		Diagnostics.out = io;
	}

	/**
	 * If the condition is false and diagnostics are enabled, print the label and fail with a NullPointerException.
	 */
	public static final void checkAssertion(boolean condition, final String label) {
		// The action is built even when it will not run. Printing the label first means the
		// message precedes the exception.
		Action act = new Action() {
			@Override
			public void execute() {
				out.println(label);
				String s = null;
				// Dereferencing a null String raises the NullPointerException this method
				// documents.
				s.getBytes();
			}
		};
		// When diagnostics are disabled, a false condition does nothing.
		Diagnostics.assertOrRun(condition, act);
	}

	/**
	 * Check the condition with a generic failure label.
	 */
	public static final void assertCondition(boolean condition) {
		checkAssertion(condition, "Assertion failure.");
	}

	/**
	 * Run the action if the condition is false, unless diagnostics are disabled.
	 *
	 * @param action
	 *            the action to execute if enabled.
	 */
	public static final void assertOrRun(boolean condition, Action action) {
		if (disabled)
			return;
		if (!condition)
			action.execute();

	}

	/**
	 * Interface for a thunk.
	 */
	public interface Action {

		/**
		 * Perform the defined action.
		 */
		public void execute();
	}

	/**
	 * Make a PrintStream that throws away all output written to it.
	 */

	public static class DiscardingPrintStream extends PrintStream {

		public DiscardingPrintStream() {
			// PrintStream needs a target stream. The print, println and write overrides below send
			// nothing to it.
			super(System.out);
		}

		@Override
		public boolean checkError() {
			// Always reports no error.
			return false;
		}

		@Override
		public void close() {
		}

		@Override
		public void flush() {
		}

		@Override
		public void print(float t1) {
		}

		@Override
		public void print(long t1) {
		}

		@Override
		public void print(int t1) {
		}

		@Override
		public void print(double t1) {
		}

		@Override
		public void print(Object t1) {
		}

		@Override
		public void print(String t1) {
		}

		@Override
		public void print(char[] t1) {
		}

		@Override
		public void print(boolean t1) {
		}

		@Override
		public void print(char t1) {
		}

		@Override
		public void println(float t1) {
		}

		@Override
		public void println(long t1) {
		}

		@Override
		public void println(int t1) {
		}

		@Override
		public void println(double t1) {
		}

		@Override
		public void println(Object t1) {
		}

		@Override
		public void println(String t1) {
		}

		@Override
		public void println(char[] t1) {
		}

		@Override
		public void println(char t1) {
		}

		@Override
		public void println() {
		}

		@Override
		public void println(boolean t1) {
		}

		public void write(String s, int off, int len) {
		}

		public void write(String b) {
		}

		public void write(char[] buf) {
		}

		@Override
		public void write(int b) {
		}

		public void write(char[] buf, int off, int len) {
		}
	}
}
