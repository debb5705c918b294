package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

/** Predicates joined by AND (kind 28) or OR (kind 29). */
public interface CompoundPredicate extends Predicate {
	int getChildCount();

	/**
	 * index runs from 0 to getChildCount() - 1.
	 */
	Predicate getChild(int index);
}
