package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

enum FieldRole {
	/**
	 * PRIMARY, INHERITED, ADDED and APPENDED are structural; FIELD and DONT_EVEN_TRY are not.
	 */
	PRIMARY(true), INHERITED(true), 
	
	ADDED(true), APPENDED(true), 
	
	FIELD(false), DONT_EVEN_TRY(false);
	private boolean	structural;
	
	
	FieldRole(boolean structural) {
		this.structural = structural;
	}
	
	boolean isStructural() {
		return structural;
	}

	/** A structural role is known: its fields need not be looked up again. */
	boolean isKnown() {
		return structural;
	}

	/** The role of a primary key field. */
	boolean isPrimaryKey() {
		return this == PRIMARY;
	}

	boolean asBoolean() {
		return structural;
	}
	
}
