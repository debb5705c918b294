package com.welrovo.jdbc.mongodb.base;

/**
 * Maps handler type ids to java.sql.Types codes (see BaseData.getDataType).
 */
final class TypeMapping {
	private TypeMapping() {
	}

	static int toJdbcType(int handlerType) {
		// This only forwards to BaseData.getDataType; unknown ids are handled there.
		return BaseData.getDataType(handlerType);
	}
}
