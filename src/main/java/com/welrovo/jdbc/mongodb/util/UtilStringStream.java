/*
 * Writes a String out through a given CharsetConverter, letting any Exception propagate.
 */
package com.welrovo.jdbc.mongodb.util;

public abstract interface UtilStringStream {
	public static final String STREAM_REVISION = "$Revision$";

	public abstract void streamTo(String value,
			CharsetConverter converter) throws Exception;
}
