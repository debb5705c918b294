package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds a schema's tables and routines. Routines may be supplied later by a one-time loader.
 */
public class MetaSchema extends MetaElement
{
	static String footprint = "$Revision$";

	final MetaMap database;

	final MetaPackage metaPackage;

	private TableMeta[] columns;

	private HashMap<String, TableMeta> columnMap;
	private Report[] routines;

	private HashMap<String, Report> routineMap;

	boolean defaultFlag;

	boolean loaded;

	private Runnable loader;

	public MetaSchema(MetaMap database, MetaPackage metaPackage, boolean defaultFlag)
	{
		this.database = database;
		this.metaPackage = metaPackage;
		this.defaultFlag = defaultFlag;
	}

	public void setLoaded(boolean loaded)
	{
		this.loaded = loaded;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * The list is copied into an array. For duplicate names, the map keeps the later table.
	 * getColumnCount and getColumns need this method to have been called first.
	 */
	public void setColumns(ArrayList<TableMeta> columns)
	{
		int scount = columns.size();
		columnMap = new HashMap<String, TableMeta>(scount + 30);

		this.columns = new TableMeta[scount];
		columns.toArray(this.columns);

		for( int i = 0; i < scount; i++ )
		{
			TableMeta t_column = this.columns[i];

			columnMap.put(t_column.getName(), t_column);

		}
	}

	public MetaMap getDatabase()
	{
		return database;
	}

	public int getColumnCount()
	{
		return columns.length;
	}

	public TableMeta getColumn(int i)
	{
		return columns[i];
	}

	public TableMeta getColumnByName(String name)
	{
		return columnMap.get(name);
	}

	public TableMeta[] getColumns()
	{
		return columns;
	}

	public void setRoutines(List<Report> routines)
	{
		int scount = routines.size();
		routineMap = new HashMap<String, Report>(scount + 30);

		this.routines = new Report[scount];
		routines.toArray(this.routines);

		for( int i = 0; i < scount; i++ )
		{
			Report t_routine = this.routines[i];

			routineMap.put(t_routine.getName(), t_routine);
		}
	}

	public int getRoutineCount()
	{
		if( routines == null )
		{
			ensureRoutinesLoaded();
		}

		return routines.length;
	}

	public Report getRoutine(int i)
	{
		if( routines == null )
		{
			ensureRoutinesLoaded();
		}
		return routines[i];
	}

	public Report getRoutineByName(String name)
	{
		if( routines == null )
		{
			ensureRoutinesLoaded();
		}
		// The map is filled only by setRoutines, so this lookup needs the loader or a caller to
		// have called it.
		return routineMap.get(name);
	}

	public void setLoader(Runnable loader)
	{
		this.loader = loader;
	}

	/**
	 * The loader is cleared before it runs, so it runs at most once, and a call made from inside
	 * the loader does not start it again. If the loader sets no routines, an empty array and map are used.
	 */
	private void ensureRoutinesLoaded()
	{
		if( loader != null )
		{
			Runnable t_loader = loader;
			loader = null;
			t_loader.run();
		}

		if( routines == null )
		{
			routines = new Report[0];
			routineMap = new HashMap<String, Report>();
		}
	}

	public MetaPackage getMetaPackage()
	{
		return metaPackage;
	}

	public boolean isDefault()
	{
		return defaultFlag;
	}

	public void setDefault(boolean defaultFlag)
	{
		this.defaultFlag = defaultFlag;
	}

	@Override
	public String toString()
	{
		return metaPackage == null ? name : name + " (" + metaPackage.name + ')';
	}

	/*
	 * The same parts under the names the map builder and the drivers use: tables are the
	 * schema's columns, reports its routines.
	 */

	public TableMeta[] getTables()
	{
		return getColumns();
	}

	public void setTables(ArrayList<TableMeta> tables)
	{
		setColumns(tables);
	}

	public void setReports(List<Report> reports)
	{
		setRoutines(reports);
	}

	public void setReportLoader(Runnable loader)
	{
		setLoader(loader);
	}

	public MetaPackage getPackage()
	{
		return metaPackage;
	}

	public MetaPackage getNativeMeta()
	{
		return metaPackage;
	}

	public MetaPackage getOwner()
	{
		return metaPackage;
	}

	/** A schema built from a package of the driver's native metadata. */
	public boolean isNative()
	{
		return metaPackage != null;
	}
}
