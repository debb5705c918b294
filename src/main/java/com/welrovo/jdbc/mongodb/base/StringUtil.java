package com.welrovo.jdbc.mongodb.base;

/**
 * Text helpers of the driver classes.
 */
public final class StringUtil {
	private StringUtil() {
	}

	/** The text without the suffix, when it ends with it; the text as it is otherwise. */
	public static String removeSuffix(String text, String suffix) {
		// With a null text or suffix the text is returned unchanged. An empty suffix also leaves
		// it as it is.
		if (text != null && suffix != null && text.endsWith(suffix)) {
			return text.substring(0, text.length() - suffix.length());
		}
		return text;
	}
}
