package com.welrovo.jdbc.mongodb.util;

/**
 * Growable list of objects; all behaviour comes from LongList.
 */
public class SimpleVector extends LongList {
	/**
	 * Fixed serial version keeps serialized lists readable across builds.
	 */
	private static final long serialVersionUID = 1L;
}
