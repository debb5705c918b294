package com.welrovo.jdbc.mongodb.base;

/**
 * Value handler of type id 6 (REAL values, see AbstractProtocolHandler.createHandler); all
 * behaviour comes from FloatBaseData.
 */
public class FloatValue extends FloatBaseData {
	private static String footprint = "$Revision$";

	public FloatValue(BaseConnection connection) {
		// 6 is the type id this handler is created for; FloatBaseData takes it through the
		// constructor.
		super(connection, 6);
	}
}
