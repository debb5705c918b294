package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.RelationshipInfo;

/** The columns a query reads from a parent table through a relationship. */
public class RelationNode extends QueryResult {
	private final RelationshipInfo relation;

	public RelationNode(MetaTable table, RelationshipInfo relation) {
		super(table);
		this.relation = relation;
	}

	public RelationshipInfo getRelationInfo() {
		return relation;
	}

	public RelationshipInfo getNativeNode() {
		return relation;
	}
}
