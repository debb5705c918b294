/*
 * Holds the engine's half of a connection: the properties, exception factory, password and owning
 * BaseConnection sit in public or protected fields that this class never sets. Subclasses supply
 * open and close, statement creation, the manual-commit and transaction calls, and catalog and
 * isolation access. The defaults here declare no driver properties, give no escape translator,
 * list no aggregate functions and report no extensions.
 */
package com.welrovo.jdbc.informix.base;

import com.welrovo.jdbc.extensions.DDBulkLoad;

import java.sql.SQLException;

/**
 * The engine's side of a connection: opens and closes the link, makes the engine's statements
 * and runs the transaction calls the JDBC connection (connection) passes on.
 */
public abstract class BaseConnection2
{
  public BaseConnectionProperties connectProps;
  public BaseExceptions exceptions;
  /** The password. */
  protected String credentials;
  public BaseConnection connection;

  /**
   * BaseDriver calls this on a fresh instance both to list properties and before each connect, so
   * overrides should only add entries to p.
   */
  protected void addDriverProperties (BaseDriverPropertyInfos p)
  {
  }

  public abstract BaseDatabaseMetaData getImplMetaData () throws SQLException;

  public DDBulkLoad createBulkLoadObject () throws SQLException
  {
    // Reads the connection field, so that field must be set before this is called.
    return new BulkLoader (connection);
  }

  public EscapeTranslator createEscapeTranslator () throws SQLException
  {
    // A null result means this engine offers no escape translator.
    return null;
  }

  public abstract void open () throws SQLException;

  public abstract void close ();

  protected abstract BaseStatement createImplStatement (int resultSetType, int concurrency) throws SQLException;

  protected abstract void beginManualCommit () throws SQLException;

  protected abstract void commitTransaction () throws SQLException;

  protected abstract void rollbackTransaction () throws SQLException;

  protected abstract void endManualCommit () throws SQLException;

  protected abstract String getCatalog () throws SQLException;

  protected abstract void setCatalog (String catalog) throws SQLException;

  protected abstract int getTransactionIsolation () throws SQLException;

  protected abstract void setTransactionIsolation (int level) throws SQLException;

  protected String[] getAggregateFunctions ()
  {
    return new String[0];
  }

  protected boolean supportsExtensions ()
  {
    return false;
  }

  /** A holder for the value an output parameter receives. */
  public ColumnValue createParamValue (int kind, ParamDescriptor descriptor)
  {
    // The descriptor is ignored; the holder starts with the given kind and a null value until the
    // output value arrives.
    ColumnValue v = new ColumnValue ();
    v.setValue (kind, null);
    return v;
  }

  public ColumnValue createValue (int kind, int flags, Object value)
  {
    ColumnValue v = new ColumnValue ();
    v.setValue (kind, value);
    return v;
  }

  public ColumnValue createColumnValue (Object value, ColumnInfo column)
  {
    ColumnValue v = new ColumnValue ();
    // With no column description, the value is tagged TypeConstants.DEFAULT instead of a column
    // type.
    v.setValue (column == null ? TypeConstants.DEFAULT : column.valueType, value);
    return v;
  }
}
