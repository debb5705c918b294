package com.welrovo.jdbc.mongodb.base;

/**
 * Value handler of type id 3 (SMALLINT values); all behaviour comes from ShortBaseData.
 */
public class BinaryTypeData extends ShortBaseData {
	private static String footprint = "$Revision$";
	public BinaryTypeData(BaseConnection connection) {
        super(connection,3);
    }
}
