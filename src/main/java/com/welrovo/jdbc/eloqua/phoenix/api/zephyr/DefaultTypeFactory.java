/*
 * Registers nine native types in a fixed order, and that order sets each type's index for
 * getType(int). Each type has its own JDBC code, so getTypeInfo finds exactly one match for each
 * code.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.zephyr;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaDataInfo;
import com.welrovo.jdbc.eloqua.phoenix.api.type.DataType;
import com.welrovo.jdbc.eloqua.phoenix.api.type.TypeFactory;

import java.sql.Types;

/** The native types of the REST adapters, by the names the column definitions use. */
public class DefaultTypeFactory extends TypeFactory<DataType> {
	public DefaultTypeFactory(MetaDataInfo info) {
		add(new DataType("text", Types.VARCHAR, 4000, 0, 0));
		add(new DataType("largetext", Types.LONGVARCHAR, 32000, 0, 0));
		add(new DataType("long", Types.BIGINT, 19, 0, 0));
		add(new DataType("integer", Types.INTEGER, 10, 0, 0));
		// decimal allows scales 0 through 10 and datetime 0 through 3; every other type here has a
		// fixed scale of 0.
		add(new DataType("decimal", Types.DECIMAL, 38, 0, 10));
		add(new DataType("double", Types.DOUBLE, 15, 0, 0));
		add(new DataType("boolean", Types.BOOLEAN, 1, 0, 0));
		add(new DataType("datetime", Types.TIMESTAMP, 23, 0, 3));
		add(new DataType("date", Types.DATE, 10, 0, 0));
	}
}
