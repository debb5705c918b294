package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.Session;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.Column;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.DataType;

/** A column compared with a value (kinds 21 to 27). */
public interface ComparisonPredicate extends Predicate {
	/**
	 * The right-hand side of the comparison. getValue gives its value for a session.
	 */
	Operand getOperand();

	Column getColumn();

	/** The value compared with, as the given type needs it; null when it is not known. */
	Object getValue(Session session, DataType type);
}
