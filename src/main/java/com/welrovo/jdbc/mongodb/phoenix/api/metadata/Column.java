/*
 * Abstract description of one result column: its SQL type code, length, precision, scale,
 * nullability, default value and description. The fields are protected and have no setters here,
 * so subclasses or same-package code fill them, and each getter returns its field unchanged.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

public abstract class Column extends MetaElement
{
	static String footprint = "$Revision$";

	protected int sqlType;

	protected int length;
	protected int precision;
	protected int scale;

	protected boolean nullable;

	protected String defaultValue;
	protected String description;

	public int getSqlType()
	{
		return sqlType;
	}

	public boolean isNullable()
	{
		return nullable;
	}

	public int getLength()
	{
		return length;
	}

	public int getPrecision()
	{
		return precision;
	}

	public int getScale()
	{
		return scale;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public String getDescription()
	{
		return description;
	}
}
