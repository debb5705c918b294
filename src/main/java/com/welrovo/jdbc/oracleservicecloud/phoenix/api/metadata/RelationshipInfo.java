/*
 * Pairs a parent relationship with a child relationship and, optionally, the parent and child
 * tables they connect. The two-argument constructor leaves both tables null.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

/** A relationship as a query uses it: to a parent (a reference) or to children (nested query). */
public class RelationshipInfo {
	private final MetaRelationship relationship;
	private final ChildRelationship childRelationship;

	public RelationshipInfo(MetaMap map, MetaTable parentTable, MetaTable childTable, ChildRelationship childRelationship,
			MetaRelationship relationship) {
		this(relationship, childRelationship);
		this.parentTable = parentTable;
		this.childTable = childTable;
	}

	private MetaTable parentTable;
	private MetaTable childTable;

	public MetaTable getParentTable() {
		return parentTable;
	}

	public MetaTable getChildTable() {
		return childTable;
	}

	/**
	 * There are no null checks, so either argument may be null and the getters return it as given.
	 */
	public RelationshipInfo(MetaRelationship relationship, ChildRelationship childRelationship) {
		this.relationship = relationship;
		this.childRelationship = childRelationship;
	}

	public MetaRelationship getRelationship() {
		return relationship;
	}

	/**
	 * Returns the same object as getRelationship.
	 */
	public MetaRelationship getParentRelationship() {
		return relationship;
	}

	public ChildRelationship getChildRelationship() {
		return childRelationship;
	}
}
