package com.welrovo.jdbc.mongodb.base;

/**
 * All behaviour comes from BufferStore; the 3 passed to it selects the store kind.
 */
public class BinaryTypeData extends BufferStore {
	private static String footprint = "$Revision$";
	public BinaryTypeData(BaseConnection connection) {
        super(connection,3);
    }
}
