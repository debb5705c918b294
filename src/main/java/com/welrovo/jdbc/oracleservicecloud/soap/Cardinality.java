/*
 * Cardinality of a relationship, parsed ignoring case and underscores, so "ZeroOrMore" gives
 * ZERO_OR_MORE; unknown text throws.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

public enum Cardinality {
	ONE, ZERO_OR_ONE, ZERO_OR_MORE, ONE_OR_MORE;

	public static Cardinality fromValue(String v) {
		for (Cardinality c : values()) {
			if (c.name().replace("_", "").equalsIgnoreCase(v.replace("_", ""))) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
