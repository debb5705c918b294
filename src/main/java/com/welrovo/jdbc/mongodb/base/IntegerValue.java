package com.welrovo.jdbc.mongodb.base;

/**
 * Value handler of type id 4 (INTEGER values, see AbstractProtocolHandler.createHandler); all
 * behaviour comes from IntBaseData.
 */
public class IntegerValue extends IntBaseData {
	private static String footprint = "$Revision$";

	public IntegerValue(BaseConnection connection) {
		// 4 is the type id this handler is created for; IntBaseData takes it through the
		// constructor.
		super(connection, 4);
	}
}
