package com.welrovo.jdbc.postgresql.postcore;

import com.welrovo.jdbc.postgresql.base.BaseColumn;
import com.welrovo.jdbc.postgresql.base.BaseParameters;
import com.welrovo.jdbc.postgresql.base.BasePreparedStatement;
import com.welrovo.jdbc.postgresql.base.BaseResultSet;
import com.welrovo.jdbc.postgresql.base.StatementInfo;
import com.welrovo.jdbc.postgresql.postcore.wp.WireMessage;
import com.welrovo.jdbc.postgresql.postcore.wp.WireProtocol;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A statement run through the PostgreSQL protocol. Plain SQL goes as a simple query; prepared SQL
 * through the extended protocol (Parse, Describe, Bind, Execute, Sync). A prepared statement is
 * kept on the server under its own name, from its first execution or, with a prepare threshold,
 * from the threshold-th; before that it is parsed unnamed each time.
 */
public class PostcoreStatement extends BasePreparedStatement
{
  protected final PostcoreConnection connection;
  protected final WireProtocol wireProtocol;
  /** The SQL the server holds under preparedName. */
  protected String preparedText;
  /** Result columns described when the statement was prepared; null when it returns no rows. */
  protected BaseColumn[] describedColumns;
  private int executions;

  protected PostcoreStatement(PostcoreConnection connection)
  {
    super(connection);
    this.connection = connection;
    this.wireProtocol = connection.wireProtocol;
  }

  /**
   * Translates the JDBC escape clauses (when escape processing is on) and adds RETURNING for
   * generated keys to an INSERT, UPDATE or DELETE.
   */
  @Override
  public String transformSql(String sql)
  {
    String out = super.transformSql(sql);
    if (escapeProcessing)
    {
      try
      {
        out = connection.escapeTranslator().translate(out);
      }
      catch (SQLException e)
      {
        // an unknown escape goes to the server as written, which then reports it
      }
    }
    int type = statementInfo == null ? 0 : statementInfo.getType();
    if (generatedKeyColumns != null && (type == StatementInfo.TYPE_INSERT || type == StatementInfo.TYPE_UPDATE
        || type == StatementInfo.TYPE_DELETE))
    {
      StringBuilder sb = new StringBuilder(out).append(" RETURNING ");
      for (int i = 0; i < generatedKeyColumns.length; i++)
      {
        if (i > 0) sb.append(", ");
        sb.append("*".equals(generatedKeyColumns[i]) ? "*" : PostcoreConnection.quoteIdentifier(generatedKeyColumns[i]));
      }
      out = sb.toString();
    }
    return out;
  }

  /** Called with the rows of one result: they become a result set, or the generated keys. */
  void addRows(BaseColumn[] cols, List<String[]> rows, String tag)
  {
    BaseResultSet rs = new BaseResultSet(this, cols, rows, exceptions);
    int type = statementInfo == null ? 0 : statementInfo.getType();
    // With generated keys, the rows are the keys and the update count is their number.
    if (generatedKeyColumns != null && type >= StatementInfo.TYPE_INSERT)
    {
      generatedKeys = rs;
      addResult(rows.size());
    }
    else
    {
      addResult(rs);
    }
  }

  /** Sends the cancel requests of statements whose query timeout has passed. */
  private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
    // A daemon thread, so the shared timer never keeps the JVM alive.
    Thread t = new Thread(r, "welrovo-query-timeout");
    t.setDaemon(true);
    return t;
  });

  /** Asks the server to cancel the statement once its query timeout has passed; null when it has none. */
  private ScheduledFuture<?> startTimeout()
  {
    // A timeout of 0 or less means none.
    if (queryTimeout <= 0) return null;
    return TIMER.schedule(() -> {
      try
      {
        connection.sendCancel();
      }
      catch (SQLException e)
      {
        // the statement then runs to its end
      }
    }, queryTimeout, TimeUnit.SECONDS);
  }

  @Override
  protected void executeDirect(String sql) throws SQLException
  {
    ScheduledFuture<?> timeout = startTimeout();
    try
    {
      executeDirectNow(sql);
    }
    finally
    {
      // cancel(false) drops a cancel that has not yet fired but does not interrupt one already
      // being sent.
      if (timeout != null) timeout.cancel(false);
    }
  }

  private void executeDirectNow(String sql) throws SQLException
  {
    // Statements share the connection's stream; without this lock, messages from two statements
    // could interleave.
    synchronized (connection)
    {
      connection.beginTransactionIfNeeded();
      wireProtocol.beginMessage('Q').writeString(sql);
      wireProtocol.flush();
      connection.readResults(this, null);
    }
  }

  @Override
  protected void executePrepared(BaseParameters params) throws SQLException
  {
    ScheduledFuture<?> timeout = startTimeout();
    try
    {
      executePreparedNow(params);
    }
    finally
    {
      if (timeout != null) timeout.cancel(false);
    }
  }

  private void executePreparedNow(BaseParameters params) throws SQLException
  {
    synchronized (connection)
    {
      connection.beginTransactionIfNeeded();
      String text = getPreparedSql();
      // Parse again when nothing is held on the server or the SQL text has changed since the
      // server got it.
      boolean parse = !prepared || !text.equals(preparedText);
      boolean named = true;
      WireMessage msg;
      if (parse)
      {
        executions++;
        // With a threshold of 5, executions 1 to 4 are parsed unnamed and the fifth gets a name;
        // once named, the count stops because later runs skip this branch.
        named = !connection.isPrepareThresholdEnabled() || executions >= connection.getPrepareThreshold();
        if (!named)
        {
          // The empty name is the unnamed statement, which the server replaces at the next Parse.
          preparedName = "";
        }
        else if (preparedName == null || preparedName.isEmpty())
        {
          preparedName = "PS" + implConnection.nextStatementId();
        }
        msg = writePrepare(text, params);
      }
      else
      {
        msg = writeBind(preparedName, params, wireProtocol.beginMessage('B'));
      }
      wireProtocol.flush();
      if (parse)
      {
        try
        {
          readPrepareResponse(params);
        }
        catch (SQLException e)
        {
          // Forget the server-side name after a failed Parse so the next run parses from scratch.
          prepared = false;
          preparedName = null;
          throw e;
        }
        // An unnamed statement is not kept as prepared, so the next run parses again.
        prepared = named;
        preparedText = named ? text : null;
      }
      // Describe was sent only at preparation, so a later Bind gets no RowDescription; the saved
      // columns stand in for it.
      connection.readResults(this, describedColumns);
    }
  }

  /**
   * Writes Parse and Describe for the prepared SQL under preparedName, then Bind, Execute and
   * Sync. A statement the server already holds under another text is closed first.
   */
  protected WireMessage writePrepare(String sql, BaseParameters params) throws SQLException
  {
    WireMessage msg;
    // The old name is closed and a fresh name chosen, so this Parse never reuses a name the server
    // still holds; the CloseComplete is skipped in readPrepareResponse.
    if (prepared && preparedText != null && !preparedName.isEmpty())
    {
      msg = wireProtocol.beginMessage('C');
      msg.writeByte((byte) 'S');
      msg.writeString(preparedName);
      preparedName = "PS" + implConnection.nextStatementId();
      msg.nextMessage('P');
    }
    else
    {
      msg = wireProtocol.beginMessage('P');
    }
    msg.writeString(preparedName);
    msg.writeString(getPreparedSql());
    // No parameter types are given, so the server infers them.
    msg.writeInt16(0);
    msg.nextMessage('D');
    msg.writeByte((byte) 'S');
    msg.writeString(preparedName);
    msg.nextMessage('B');
    return writeBind(preparedName, params, msg);
  }

  /**
   * Writes the body of a Bind of the named statement (all values in text form), then Execute,
   * limited to maxRows, and Sync.
   */
  protected WireMessage writeBind(String name, BaseParameters params, WireMessage msg) throws SQLException
  {
    // The empty string names the unnamed portal.
    msg.writeString("");
    msg.writeString(name);
    // Zero parameter format codes means every value is sent as text.
    msg.writeInt16(0);
    int count = statementInfo.getParameterCount();
    msg.writeInt16(count);
    for (int i = 1; i <= count; i++)
    {
      String text;
      try
      {
        text = BaseParameters.toText(params.get(i));
      }
      catch (IOException e)
      {
        throw exceptions.translateException(e);
      }
      if (text == null)
      {
        // A length of -1 is SQL NULL.
        msg.writeInt32(-1);
      }
      else
      {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not characters: "é" is 1 character but 2 bytes.
        msg.writeInt32(b.length);
        msg.writeBytes(b);
      }
    }
    // Zero result format codes means every column comes back as text.
    msg.writeInt16(0);
    msg.nextMessage('E');
    msg.writeString("");
    // A maxRows of 0 asks for all rows.
    msg.writeInt32(maxRows);
    msg.nextMessage('S');
    return msg;
  }

  /**
   * Reads the answers to Parse and Describe: ParseComplete, ParameterDescription, then the
   * RowDescription (or NoData), kept as describedColumns.
   */
  public void readPrepareResponse(BaseParameters params) throws SQLException
  {
    while (true)
    {
      byte t = wireProtocol.readMessageType();
      // Asynchronous messages such as notices may arrive at any point and become warnings.
      if (connection.handleAsync(t, this::addWarning)) continue;
      switch (t)
      {
        // ParseComplete, CloseComplete and ParameterDescription carry nothing needed here.
        case '1': case '3': case 't':
          break;
        case 'T':
          describedColumns = connection.readRowDescription();
          return;
        case 'n':
          describedColumns = null;
          return;
        case 'E':
        {
          SQLException e = connection.readError();
          try
          {
            // Read on to ReadyForQuery so the stream is aligned for the next command.
            connection.readUntilReady(this::addWarning);
          }
          catch (SQLException ignore)
          {
            // the first error is the one reported
          }
          throw e;
        }
        default:
          throw connection.protocolError(t);
      }
    }
  }

  /** SQL that drops a statement prepared under the given name. */
  protected String deallocateSql(String name)
  {
    return "DEALLOCATE " + PostcoreConnection.quoteIdentifier(name);
  }

  @Override
  protected void releaseServerResources() throws SQLException
  {
    // An empty name is the unnamed statement, which has nothing to close.
    if (prepared && preparedName != null && !preparedName.isEmpty())
    {
      synchronized (connection)
      {
        WireMessage msg = wireProtocol.beginMessage('C');
        msg.writeByte((byte) 'S');
        msg.writeString(preparedName);
        msg.nextMessage('S');
        wireProtocol.flush();
        connection.readUntilReady(this::addWarning);
      }
      prepared = false;
    }
  }

  @Override
  protected void cancelExecution() throws SQLException
  {
    connection.sendCancel();
  }
}
