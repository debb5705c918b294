package com.welrovo.jdbc.mongodb.base;

/**
 * Value handler of a type id with no handler of its own: the value is kept and read as its text,
 * as StringValue does.
 */
public class FallbackHandler extends StringValue {
	public FallbackHandler(int typeId) {
		super();
		// Keeps the type id the handler was created for, so an unknown type still reports its own
		// id while its values are handled as text.
		columnType = typeId;
	}
}
