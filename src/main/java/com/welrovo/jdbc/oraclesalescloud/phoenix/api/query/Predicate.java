package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.PhoenixException;

/**
 * A predicate of a WHERE clause. Kinds: 21 =, 22 >=, 23 >, 24 <, 25 <=, 26 != (comparisons), 27
 * LIKE, 28 AND, 29 OR, 30 NOT, 31 IN, 32 IS [NOT] NULL, 33 BETWEEN, 35 TRUE/FALSE, 36 EXISTS.
 */
public interface Predicate {
	/**
	 * 34 is taken by Operand.VALUE. StatementParser's TYPES and FLIPPED tables are built from
	 * these constants.
	 */
	int EQ = 21, GE = 22, GT = 23, LT = 24, LE = 25, NE = 26, LIKE = 27, AND = 28, OR = 29, NOT = 30, IN = 31,
			NULL = 32, BETWEEN = 33, CONSTANT = 35, EXISTS = 36;

	int getKind();

	void accept(QueryVisitor visitor) throws PhoenixException;
}
