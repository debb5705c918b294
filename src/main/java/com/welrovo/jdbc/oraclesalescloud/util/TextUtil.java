package com.welrovo.jdbc.oraclesalescloud.util;

public final class TextUtil {
	private TextUtil() {
	}

	/** True for "true", "yes", "on" and "1" (any case); false otherwise and for null. */
	public static boolean toBoolean(CharSequence s) {
		if (s == null) {
			return false;
		}
		String v = s.toString().trim().toLowerCase();
		return v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1");
	}
}
