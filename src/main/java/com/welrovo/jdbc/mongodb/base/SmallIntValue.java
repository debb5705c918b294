package com.welrovo.jdbc.mongodb.base;

/**
 * Value handler of type id 5 (BIGINT values, see AbstractProtocolHandler.createHandler); all
 * behaviour comes from LongBaseData.
 */
public class SmallIntValue extends LongBaseData {
	private static String footprint = "$Revision$";

	public SmallIntValue(BaseConnection connection) {
		// The id must stay 5 to match the handler choice in AbstractProtocolHandler.createHandler.
		super(connection, 5);
	}
}
