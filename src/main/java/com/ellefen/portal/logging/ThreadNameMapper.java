package com.ellefen.portal.logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Keeps the name of the thread behind a log record's thread ID, for records written later on
 * another thread.
 */
public class ThreadNameMapper {

	/**
	 * Concurrent because names are put and read on different threads; a null name throws
	 * NullPointerException.
	 */
	private static final Map<Integer, String> names = new ConcurrentHashMap<>();

	private ThreadNameMapper() {}

	public static void put(int threadId, String name) {
		names.put(threadId, name);
	}

	/** The name stored for the thread ID, else null. */
	public static String get(int threadId) {
		return names.get(threadId);
	}
}
