/*
 * Read-only view of the naming options: special-character handling, upper-casing and the keyword
 * conflict suffix.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

public interface NameOptions {
	int getSpecialCharBehavior();

	boolean useUpperCase();

	String getKeywordConflictSuffix();
}
