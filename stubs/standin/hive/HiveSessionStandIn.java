// Stands in for the Hive session (a HiveServer2 connection) that no driver class in the tree supplies: it runs the statements and answers the metadata of a BaseConnection on an in-memory H2 database.
package standin.hive;

import com.welrovo.jdbc.hive.base.BaseImplConnection;
import com.welrovo.jdbc.hive.base.CalendarTimestamp;
import com.welrovo.jdbc.hive.base.ParameterSet;
import com.welrovo.jdbc.hive.base.SearchArgs;
import com.welrovo.jdbc.hive.base.StatementExecutor;
import com.welrovo.jdbc.hive.base.WrappedInputStream;
import com.welrovo.jdbc.hive.base.WrappedReader;
import com.welrovo.jdbc.hive.util.ObjectList;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class HiveSessionStandIn extends BaseImplConnection
{
  private final Connection db;
  /** Every SQL text run, in order. */
  public final List<String> executed = new ArrayList<String>();
  public boolean literalBatch;
  public boolean arrayBatch;
  public int commits;
  public int rollbacks;

  public HiveSessionStandIn(String name) throws SQLException
  {
    db = DriverManager.getConnection("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", "sa", "");
  }

  public Connection database()
  {
    return db;
  }

  @Override
  protected void execute(StatementExecutor executor) throws SQLException
  {
    String sql = executor.getSql();
    executed.add(sql);
    ObjectList batch = executor.getBatchParameters();
    ParameterSet params = executor.getParameters();
    if (params == null && batch == null)
    {
      java.sql.Statement st = db.createStatement();
      take(executor, st, st.execute(sql));
      return;
    }
    PreparedStatement ps = db.prepareStatement(sql);
    if (batch == null)
    {
      bind(ps, params);
      take(executor, ps, ps.execute());
      return;
    }
    for (int i = 0; i < batch.size(); i++)
    {
      bind(ps, (ParameterSet) batch.elementAt(i));
      ps.addBatch();
    }
    int[] counts = ps.executeBatch();
    int total = 0;
    for (int c : counts) total += c;
    executor.setBatchUpdateCounts(counts);
    executor.setUpdateCount(total);
    ps.close();
  }

  private static void take(StatementExecutor executor, java.sql.Statement st, boolean isResultSet) throws SQLException
  {
    if (isResultSet)
    {
      CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
      crs.populate(st.getResultSet());
      executor.setResultSet(crs);
    }
    else
    {
      executor.setUpdateCount(st.getUpdateCount());
    }
    st.close();
  }

  private static void bind(PreparedStatement ps, ParameterSet params) throws SQLException
  {
    for (int i = 1; i <= params.getCount(); i++)
    {
      Object v = params.valueAt(i).getValue();
      if (v instanceof CalendarTimestamp) v = ((CalendarTimestamp) v).timestamp;
      if (v instanceof WrappedReader) v = ((WrappedReader) v).readAll();
      if (v instanceof WrappedInputStream) v = ((WrappedInputStream) v).readAll();
      ps.setObject(i, v);
    }
  }

  /** The answer of the H2 metadata method of that name (or get + name), null when it has none. */
  @Override
  protected Object getMetaDataValue(String name) throws SQLException
  {
    DatabaseMetaData md = db.getMetaData();
    for (String m : new String[] {name, "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)})
    {
      try
      {
        Method method = DatabaseMetaData.class.getMethod(m);
        return method.invoke(md);
      }
      catch (NoSuchMethodException e)
      {
        // try the next form
      }
      catch (ReflectiveOperationException e)
      {
        throw new SQLException(e.getCause());
      }
    }
    return null;
  }

  /** All rows of the H2 catalog call for tables (1), columns (2), types (3), table types (4), catalogs (8), schemas (15). */
  @Override
  protected List<Object[]> getMetaDataRows(int code, SearchArgs args) throws SQLException
  {
    DatabaseMetaData md = db.getMetaData();
    ResultSet rs;
    switch (code)
    {
      case 1: rs = md.getTables(null, null, "%", null); break;
      case 2: rs = md.getColumns(null, null, "%", "%"); break;
      case 3: rs = md.getTypeInfo(); break;
      case 4: rs = md.getTableTypes(); break;
      case 8: rs = md.getCatalogs(); break;
      case 15: rs = md.getSchemas(); break;
      default: return null;
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    int n = rs.getMetaData().getColumnCount();
    while (rs.next())
    {
      Object[] row = new Object[n];
      for (int i = 0; i < n; i++) row[i] = rs.getObject(i + 1);
      rows.add(row);
    }
    rs.close();
    return rows;
  }

  @Override
  protected void setAutoCommit(boolean autoCommit) throws SQLException
  {
    db.setAutoCommit(autoCommit);
  }

  @Override
  protected void commit() throws SQLException
  {
    commits++;
    db.commit();
  }

  @Override
  protected void rollback() throws SQLException
  {
    rollbacks++;
    db.rollback();
  }

  @Override
  protected void close() throws SQLException
  {
    db.close();
  }

  @Override
  public boolean useLiteralBatch()
  {
    return literalBatch;
  }

  @Override
  public boolean supportsArrayBatch()
  {
    return arrayBatch;
  }
}
