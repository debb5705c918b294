package com.welrovo.jdbc.mongodb.base;

/**
 * Value handler of type id 207 (text); all behaviour comes from StringValue.
 */
public class StringData extends StringValue {
	public StringData() {
		super();
		// This runs after super(), so it overrides any columnType the StringValue constructor set.
		columnType = 207;
	}
}
