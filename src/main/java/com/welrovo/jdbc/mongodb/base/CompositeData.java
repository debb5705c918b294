/*
 * Base for structured values read field by field, each field with its own SQL type code.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

public abstract class CompositeData extends BaseData
{
	public abstract int getFieldCount();

	public abstract BaseData getField(int field) throws SQLException;

	public abstract String getSQLTypeName();

	public abstract int getFieldSqlType(int field);
}
