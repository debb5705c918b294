/*
 * A named report with a description, a parameter array and a column array, each with a name map
 * built when the array is set. The arrays are kept as given, not copied. When two entries share a
 * name, the later one wins in the map, but both stay in the array. The owner schema can only be
 * set from within the package.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.HashMap;

public class Report extends MetaElement
{
	static String footprint = "$Revision$";

	protected String description;

	private ReportParameter[] parameters;
	private Column[] columns;

	private HashMap<String, ReportParameter> parameterMap;
	protected HashMap<String, Column> columnMap;

	private MetaSchema owner;

	void setOwner(MetaSchema owner)
	{
		this.owner = owner;
	}

	public MetaSchema getOwner()
	{
		return owner;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean hasParameters()
	{
		// This is the only accessor that checks for null. The counts, index getters and name
		// lookup need the matching setter to have run first.
		return parameters != null && getParameterCount() > 0;
	}

	public int getParameterCount()
	{
		return parameters.length;
	}

	public int getColumnCount()
	{
		return columns.length;
	}

	public ReportParameter getParameter(int index)
	{
		return parameters[index];
	}

	public Column getColumn(int index)
	{
		return columns[index];
	}

	public ReportParameter getParameterByName(String name)
	{
		return parameterMap.get(name);
	}

	public void setParameters(ReportParameter[] params)
	{
		parameters = params;
		parameterMap = new HashMap<String, ReportParameter>();
		// Calls getName on every parameter, so a null entry throws a NullPointerException.
		for( ReportParameter param : params )
		{
			parameterMap.put(param.getName(), param);
		}
	}

	public void setColumns(Column[] cols)
	{
		columns = cols;
		columnMap = new HashMap<String, Column>();
		// Rebuilds the map from scratch, so columns from an earlier call are dropped.
		for( Column col : cols )
		{
			columnMap.put(col.getName(), col);
		}
	}
}
