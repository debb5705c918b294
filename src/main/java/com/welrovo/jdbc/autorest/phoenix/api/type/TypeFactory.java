package com.welrovo.jdbc.autorest.phoenix.api.type;

import java.util.List;

/**
 * The native types of a driver, by JDBC type number.
 */
public interface TypeFactory {
	/**
	 * The type is looked up by its JDBC type number.
	 */
	NativeType getType(int typeNumber);

	List<? extends NativeType> getTypes();
}
