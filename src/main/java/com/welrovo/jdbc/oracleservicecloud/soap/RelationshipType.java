/*
 * Relationship kinds; fromValue compares names ignoring case and underscores, so "ForeignRelation"
 * gives FOREIGN_RELATION, and throws IllegalArgumentException when nothing matches.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

public enum RelationshipType {
	PRIMARY, PRIMARY_COMPOSITE, FOREIGN_RELATION, FOREIGN_AGGREGATION, FOREIGN_COMPOSITION;

	public static RelationshipType fromValue(String v) {
		for (RelationshipType t : values()) {
			if (t.name().replace("_", "").equalsIgnoreCase(v.replace("_", ""))) {
				return t;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
