package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

public final class NumberFormatter {
	private NumberFormatter() {
	}

	/** The number in that radix, padded with zeros on the left to at least width digits. */
	public static String toPaddedString(int value, int radix, int width) {
		String s = Integer.toString(Math.abs(value), radix);
		StringBuilder sb = new StringBuilder(value < 0 ? "-" : "");
		for (int i = s.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}
}
