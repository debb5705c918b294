/*
 * fromValue gives INCOMING only for "Incoming" in any case; anything else, null included, gives
 * OUTGOING.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

public enum RelationshipDirection {
	INCOMING, OUTGOING;

	public static RelationshipDirection fromValue(String v) {
		return v != null && v.equalsIgnoreCase("Incoming") ? INCOMING : OUTGOING;
	}
}
