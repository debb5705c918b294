/*
 * Abstract description of one report parameter: its SQL type, size, nullability, default value and
 * description, with the same fields and getters as a column. Subclasses also supply a list of
 * values, read by index.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

public abstract class ReportParameter extends MetaElement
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

	/**
	 * Indexes from 0 to getValueCount()-1 are the range that getValueAt serves.
	 */
	public abstract int getValueCount();

	public abstract String getValueAt(int i);
}
