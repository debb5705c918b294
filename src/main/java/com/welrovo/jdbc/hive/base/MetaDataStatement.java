package com.welrovo.jdbc.hive.base;

import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * The statement of a connection, which also answers the DatabaseMetaData calls: their rows come
 * from a CachedResult or else from running the query the session gave, and are then filtered by
 * the search arguments and ordered by the result column indexes, in the column layout of the call.
 */
public class MetaDataStatement extends BaseStatement
{
  private ConnectionInfo info;

  public void setConnectionInfo(ConnectionInfo info)
  {
    this.info = info;
  }

  public ResultSet executeMetaDataQuery(String select, ColumnList list, int code, SearchArgs args,
      ResultColumnIndexes indexes, CachedResult cache) throws SQLException
  {
    // The whole call runs under the statement's lock, including any query it executes.
    synchronized (lock)
    {
      checkOpen();
      List<Object[]> rows;
      if (cache != null)
      {
        rows = cache.getRows();
      }
      else
      {
        rows = new ArrayList<Object[]>();
        ResultSet rs = executeQuery(select);
        try
        {
          // Only columns that both the layout and the query have are copied. With a layout of 5
          // and a query of 3 columns, each row ends in 2 nulls; extra query columns are dropped.
          int n = Math.min(list.size(), rs.getMetaData().getColumnCount());
          while (rs.next())
          {
            Object[] row = new Object[list.size()];
            for (int i = 0; i < n; i++) row[i] = rs.getObject(i + 1);
            rows.add(row);
          }
        }
        finally
        {
          // Closed even when reading the rows fails.
          rs.close();
        }
      }
      // Filtering comes before sorting, so only matching rows are ordered.
      if (args != null) rows = args.filter(rows);
      if (indexes != null) indexes.sort(rows);
      return toResultSet(list, rows);
    }
  }

  /** A scrollable, disconnected result set of the rows in the list's layout. */
  static ResultSet toResultSet(ColumnList list, List<Object[]> rows) throws SQLException
  {
    RowSetMetaDataImpl md = new RowSetMetaDataImpl();
    md.setColumnCount(list.size());
    for (int i = 1; i <= list.size(); i++)
    {
      ColumnDef def = list.getColumn(i);
      md.setColumnName(i, def.name);
      md.setColumnLabel(i, def.label);
      md.setColumnType(i, def.type);
      md.setColumnTypeName(i, def.typeName != null ? def.typeName : typeName(def.type));
      md.setNullable(i, def.nullable);
      md.setSigned(i, def.signed);
      md.setCaseSensitive(i, def.caseSensitive);
      md.setAutoIncrement(i, def.autoIncrement);
      // RowSetMetaDataImpl rejects negative values, so a negative precision or scale is stored as
      // 0.
      md.setPrecision(i, Math.max(def.precision, 0));
      md.setScale(i, Math.max(def.scale, 0));
      md.setSearchable(i, def.searchable);
    }
    CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
    crs.setMetaData(md);
    for (Object[] row : rows)
    {
      // A row is inserted before the cursor's row, so the cursor goes after the last one first.
      crs.afterLast();
      crs.moveToInsertRow();
      for (int i = 1; i <= list.size(); i++)
      {
        // A row shorter than the layout gets null in its missing columns.
        Object v = i <= row.length ? row[i - 1] : null;
        if (v == null) crs.updateNull(i); else crs.updateObject(i, v);
      }
      crs.insertRow();
      crs.moveToCurrentRow();
    }
    // Inserting moved the cursor, so it goes back before the first row, where a fresh result set
    // starts.
    crs.beforeFirst();
    return crs;
  }

  private static String typeName(int type)
  {
    try
    {
      // An unknown type code makes valueOf throw, which gives the name OTHER.
      return JDBCType.valueOf(type).getName();
    }
    catch (IllegalArgumentException e)
    {
      return "OTHER";
    }
  }
}
