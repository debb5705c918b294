package com.welrovo.jdbc.mongodb.base;

/**
 * Value handler of type id 7 (DOUBLE values, see AbstractProtocolHandler.createHandler); all
 * behaviour comes from DoubleBaseData.
 */
public class RealValue extends DoubleBaseData {
	private static String footprint = "$Revision$";

	public RealValue(BaseConnection connection) {
		// 7 is the type id this handler is created for.
		super(connection, 7);
	}
}
