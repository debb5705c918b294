package com.welrovo.jdbc.mongodb.base;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import com.welrovo.jdbc.mongodb.util.LongList;
import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;

/**
 * Describes the columns of either a BaseResultSet or a BasePreparedStatement owner. Any owner that
 * is not a BaseResultSet is cast to BasePreparedStatement here and in checkOpen().
 */
public class BaseResultSetMetaData implements ResultSetMetaData
{
  private static String footprint = "$Revision$";

  protected Object owner;
  protected ColumnList columns;
  BaseExceptions exceptions;

  boolean metadataLoaded;


  /**
   * Leaves columns and exceptions unset, so init() must run before any getter is called.
   */
  protected BaseResultSetMetaData()
  {
  }


  protected BaseResultSetMetaData(Object parent, BaseExceptions exceptions)
  {
    init(parent, exceptions);
  }


  protected void init(Object parent, BaseExceptions exceptions)
  {
    this.owner = parent;
    this.exceptions = exceptions;

    resolveColumns();
  }


  private void resolveColumns()
  {
    int version = ((owner instanceof BaseResultSet)? 0: 1);

    switch (version)
    {
      case 0:
        columns = ((BaseResultSet) owner).rowMetaData;
        break;
      case 1:
        columns = ((BasePreparedStatement) owner).columnMeta;
        break;
    }
  }


    /**
     * Fetch the number of columns in the result set that the receiver
     * describes.
     */
  public int getColumnCount() throws SQLException
  {
    checkOpen();

    return columns.getCount(1);
  }


    /**
     * Fetch the native type of the indicated result set column.
     */
  public int getNativeType(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).getDisplaySize();
  }


    /**
     * Fetch the driver type of the indicated result set column.
     */
  public int getDriverType(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).getDecimalDigits();
  }


    /**
     * Fetch whether the indicated result set column is automatically
     * numbered; the answer is looked up once through the protocol handler.
     */
  public boolean isAutoIncrement(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    BaseConnection tConn = null;
    ColumnInfo cInfo = columns.getColumn(column);

    // Here writable marks "not yet looked up". The first call asks the protocol handler and clears
    // it, so later calls return the stored answer without another lookup.
    if (cInfo.writable)
    {
        if (owner instanceof BaseResultSet)
          tConn = ((BaseResultSet) owner).connection;
        else
          tConn = ((BasePreparedStatement) owner).connection;

        cInfo.setAutoIncrement(tConn.protocolHandler.
            isCatalogMatch(cInfo.tableName, cInfo.name));
        cInfo.writable = false;
    }

    return cInfo.isAutoIncrement();
  }


    /**
     * Fetch whether the indicated column in the result set is
     * case sensitive.
     */
  public boolean isCaseSensitive(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).isCaseSensitive();
  }


    /**
     * Fetch whether the indicated result set column can be used
     * in a "where" clause.
     */
  public boolean isSearchable(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return (columns.getColumn(column).getParameterMode() != 1);
  }


    /**
     * Fetch whether the indicated column in the result set is
     * a currency.
     */
  public boolean isCurrency(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).isCurrency();
  }


    /**
     * Fetch whether the indicated result set column may
     * hold null values.
     */
  public int isNullable(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).getNullable();
  }


    /**
     * Fetch whether values in the indicated result set column are
     * signed.
     */
  public boolean isSigned(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).isCached();
  }


    /**
     * Fetch the maximum display length for values of the indicated
     * result set column.
     */
  public int getColumnDisplaySize(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).getRadix();
  }


    /**
     * Fetch the suggested display label for the indicated
     * result set column.
     */
  public String getColumnLabel(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).label;
  }


    /**
     * Fetch the declared name of the indicated result set column.
     */
  public String getColumnName(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).name;
  }


    /**
     * Fetch the schema name of the table the indicated result
     * set column belongs to (if any).
     */
  public String getSchemaName(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    // Schema, table and catalog lookups share metadataLoaded, so table metadata is loaded at most
    // once per instance. A name still empty after that attempt stays empty.
    String value = columns.getColumn(column).remarks;

    if ((value == null || value.length() == 0) && !metadataLoaded)
    {
      loadTableMetadata();
      value = columns.getColumn(column).remarks;
    }

    return value;
  }


    /**
     * Fetch the precision of values for the indicated
     * result set column.
     */
  public int getPrecision(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).getPrecision();
  }


    /**
     * Fetch the scale of values for the indicated
     * result set column.
     */
  public int getScale(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).getScale();
  }


    /**
     * Fetch the table name for the indicated result set column.
     */
  public String getTableName(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    String value = columns.getColumn(column).tableName;

    if ((value == null || value.length() == 0) && !metadataLoaded)
    {
      loadTableMetadata();
      value = columns.getColumn(column).tableName;
    }

    return value;
  }


    /**
     * Fetch the catalog name for the indicated result set column.
     */
  public String getCatalogName(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    String value = columns.getColumn(column).catalog;

    if ((value == null || value.length() == 0) && !metadataLoaded)
    {
      loadTableMetadata();
      value = columns.getColumn(column).catalog;
    }

    return value;
  }


    /**
     * Fetch the type code of the indicated result set column.
     */
  public int getColumnType(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).getType();
  }



    /**
     * Fetch the type name of the indicated result set column.
     */
  public String getColumnTypeName(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).getTypeName();
  }


    /**
     * Fetch the converter for the indicated result set column.
     */
  public com.welrovo.jdbc.mongodb.util.CharsetConverter getColumnDescriptor(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).converter;
  }


    /**
     * Fetch whether the indicated result set column is
     * definitely not writable.
     */
  public boolean isReadOnly(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).isDefinitelyWritable();
  }


    /**
     * Fetch whether the indicated result set column is
     * writable.
     */
  public boolean isWritable(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).isWritable();
  }


    /**
     * Fetch whether the indicated result set column is
     * definitely writable.
     */
  public boolean isDefinitelyWritable(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).isSigned();
  }


    /**
     * Fetch the full class name for the indicated result set column.
     */
  public String getColumnClassName(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return BaseData.classNameOf(columns.getColumn(column).getType());
  }


  protected void checkOpen() throws SQLException
  {
    // Throws 6009 unless the owner still has its cursor (result set) or protocol (statement), its
    // connection has a protocol handler, and that handler's socketTimeout is not 1.
    boolean br = true;

    if (owner instanceof BaseResultSet)
    {
      BaseResultSet parent = (BaseResultSet) owner;

      if (parent.cursor != null
      && parent.connection.protocolHandler != null
      && parent.connection.protocolHandler.socketTimeout != 1)
        br = false;
    }
    else
    {
      BasePreparedStatement parent = (BasePreparedStatement) owner;

      if (parent.protocol != null
      && parent.connection.protocolHandler != null
      && parent.connection.protocolHandler.socketTimeout != 1)
        br = false;
    }

    if (br)
      throw exceptions.createByCode(6009);
  }


  protected void checkColumn(int column) throws SQLException
  {
    // Accepts exactly the column numbers isOutputColumn accepts. Error 6006 carries the number as
    // text.
    if (!columns.isOutputColumn(column))
    {
      Integer i = new Integer(column);
      String[] args = { i.toString() };

      throw exceptions.createArgs(6006, args);
    }
  }


  private void loadTableMetadata() throws SQLException
  {
    BaseStatement parent = null;

    // The flag is set before the result mode check, so a connection in another mode is also
    // treated as loaded and not retried.
    metadataLoaded = true;
    if (owner instanceof BaseResultSet)
      parent = ((BaseResultSet) owner).statement;
    else
      parent = (BaseStatement) owner;

    // Only result modes 1 and 2 fill in names; in any other mode they stay as they are.
    if (parent.connection.resultMode != 1
    && parent.connection.resultMode != 2)
      return;

    fillTableMetadata(parent);
  }


    /* Re-parses the statement text and assigns table, schema and
     * catalog names to the columns each select item produces.
     */
  private void fillTableMetadata(BaseStatement statement) throws SQLException
  {
    SqlStatement parent = statement.protocol.parent,
                 view;
    SelectItem[] sItems;
    LongList conditions;

    if (parent == null)
      return;

    // Parses the SQL text into a separate SqlStatement and works on that copy of the parse.
    view = new SqlStatement(parent.getSql(), parent);
    conditions = view.getConditionPairs();
    sItems = view.getColumnInfos();

    if (conditions == null || sItems == null)
      return;

    SelectItem item;

    // Column positions start at 1 and advance by the number of columns each item produces. An item
    // that is neither a plain name nor a star takes exactly one position.
    int nCondPairs, s, appendIndex = 1;

    nCondPairs = conditions.size();

    for (s = 0 ; s < sItems.length ; ++s)
    {
      item = sItems[s];

      // With a single table a plain name cannot be ambiguous, so its names are set without running
      // a probe query.
      if (item.isPlainName())
        if (nCondPairs == 1)
          setColumnNames((QualifiedName) conditions.elementAt(0), appendIndex++, statement.connection);
        else
          appendIndex = probeColumnNames(statement.connection, conditions, item, true, appendIndex);
      else if (item.isMixedStar())
        appendIndex = probeColumnNames(statement.connection, conditions, item, true, appendIndex);
      else if (item.isStarOnly())
        appendIndex = probeColumnNames(statement.connection, conditions, item, false, appendIndex);
      else
        ++appendIndex;

      // A failed probe stops the walk. Columns assigned before it keep their names, and later ones
      // stay empty.
      if (appendIndex == -1)
        return;
    }
  }


    /* Runs an empty query of the select item against each table
     * and assigns that table's names to the columns it returns.
     * With prependTable the first table that answers ends the probe;
     * otherwise every table is probed in turn.
     * Returns the next column index, or -1 when probing fails.
     */
  @ChangeLog(
    author = "jdoe",
    date = "2021-05-04",
    issue = "89:generated-sql"
  )
  private int probeColumnNames(BaseConnection connection, LongList conditions, SelectItem item, boolean prependTable, int appendIndex)
  {
    QualifiedName guide;
    int nCondPairs, probeLimit, p;

    String qName;

    nCondPairs = conditions.size();

    for (p = 0 ; p < nCondPairs ; ++p)
    {
      guide = (QualifiedName) conditions.elementAt(p);

      // The capacity of 5 is only the initial size; the builder grows as text is appended.
      StringBuilder probe = new StringBuilder(5);

      probe.append("SELECT ");
      probe.append(item.joinTokens());
      probe.append(" FROM ");
      qName = guide.getQualifiedName() + " " + guide.getAlias();

      probe.append(qName);
      // The always-false condition returns no rows, only metadata. For example, "SELECT * FROM
      // db.t a WHERE 0 = 1" on a three-column table moves appendIndex on by 3.
      probe.append(" WHERE 0 = 1");

      Statement statement = null;
      ResultSet view = null;

      try
      {
        statement = connection.createStatement();
        view = statement.executeQuery(probe.toString());
        probeLimit = view.getMetaData().getColumnCount();

        for (int t = 0 ; t < probeLimit ; ++t)
          setColumnNames(guide, appendIndex++, connection);

        // With prependTable the first table that answers claims the item's columns and the
        // remaining tables are not tried.
        if (prependTable)
          break;
      }
      catch (SQLException ignore)
      {
        // With prependTable a failing table just moves on to the next one, and -1 comes only when
        // the last table fails too. Without it any failure returns -1.
        if (p == nCondPairs - 1 || !prependTable)
          return -1;
      }
      finally
      {
        // Errors while closing are dropped so they cannot replace the probe's result.
        try
        {
          if (view != null)
            view.close();

          if (statement != null)
            statement.close();
        }
        catch (SQLException ignore)
        {
        }
      }
    }

    return appendIndex;
  }


    /* Copies the non-empty table, schema and catalog names of the
     * given table onto the indicated column.
     */
  private void setColumnNames(QualifiedName guide, int column, BaseConnection connection)
  {
    ColumnInfo field = columns.getColumn(column);

    // A column number with no ColumnInfo is ignored.
    if (field == null)
      return;

    String source;
    String schema, catalog;

    source = guide.getIdentifier(connection);
    schema = guide.getSchema();

    catalog = guide.getCatalog();

    // Only non-empty names overwrite, so a later table without a schema or catalog does not blank
    // values set earlier. The schema goes into remarks, which getSchemaName reads.
    if (source != null && source.length() > 0)
      field.tableName = source;
    if (schema != null && schema.length() > 0)
      field.remarks = schema;
    if (catalog != null && catalog.length() > 0)
      field.catalog = catalog;
  }


  String getColumnDetail(int column) throws SQLException
  {
    checkOpen();
    checkColumn(column);

    return columns.getColumn(column).getColumnClassName();
  }


  public boolean isWrapperFor(Class<?> iface)
  {
    return WrapperSupport.isInstance(iface, this);
  }


  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    Object found = WrapperSupport.castOrNull(iface, this);
    if (found == null)
    {
      throw new SQLException("Cannot unwrap object to class "
        + iface.getCanonicalName(), "HY000");
    }

    return (T) found;
  }
}
