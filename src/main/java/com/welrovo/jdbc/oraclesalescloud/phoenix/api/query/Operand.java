package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.Session;

/** A value of a condition: a literal or a bound parameter (kind 34). */
public class Operand {
	public static final int VALUE = 34;

	private final Object value;

	public Operand(Object value) {
		this.value = value;
	}

	public int getKind() {
		return VALUE;
	}

	/**
	 * Returns the value as stored; the session is not used.
	 */
	public Object evaluate(Session session) {
		return value;
	}
}
