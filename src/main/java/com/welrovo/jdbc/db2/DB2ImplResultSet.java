/*
 * Wraps a pooled DrdaResultSet core and drives the reply stream for one query. advance fetches
 * rows through the core, while getObjectTracked records clobs and blobs whose data is not yet
 * loaded in linked lists headed by clobHead and blobHead. close drains the primary and secondary
 * readers, loads those lobs, closes the cursor or commits, and returns the secondary reader and
 * the core. reset and rebind clear the state so the object can be reused from the pool with a new
 * core, and reopenWith replays a result from a saved buffer. Column metadata is built once on
 * request and cached.
 */
package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.BaseBlob;
import com.welrovo.jdbc.db2.base.BaseClob;
import com.welrovo.jdbc.db2.base.BaseJdbcResultSet;
import com.welrovo.jdbc.db2.base.BaseResultSet;
import com.welrovo.jdbc.db2.base.BaseStatement;
import com.welrovo.jdbc.db2.base.ColumnList;
import com.welrovo.jdbc.db2.base.QueryOptions;
import com.welrovo.jdbc.db2.base.TrackedValue;
import com.welrovo.jdbc.db2.drda.ColumnTypeMapper;
import com.welrovo.jdbc.db2.drda.DrdaColumnDesc;
import com.welrovo.jdbc.db2.drda.DrdaConnection;
import com.welrovo.jdbc.db2.drda.DrdaRequest;
import com.welrovo.jdbc.db2.drda.DrdaResultSet;
import com.welrovo.jdbc.db2.drda.DrdaSource;
import com.welrovo.jdbc.db2.drda.DrdaStreamReader;
import com.welrovo.jdbc.db2.drda.ResultDescriptor;
import com.welrovo.jdbc.db2.util.LobAccessException;
import com.welrovo.jdbc.db2.util.LobBuffer;
import com.welrovo.jdbc.db2.util.ResultSetEvent;
import com.welrovo.jdbc.db2.util.ResultSetLifecycle;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class DB2ImplResultSet extends BaseResultSet implements ResultSetLifecycle
{
  private static String footprint = "$Revision$";
  public DrdaResultSet core;
  /**
   * Set by close and markClosed; while true, advance returns false and close skips all server
   * work.
   */
  boolean closed;
  DrdaConnection drdaConnection;
  boolean repositioned;
  ColumnList columnInfo;
  String cursorName = null;
  int rowIndex = 0;
  int scrollIndex = 0;

  /**
   * Head of the chain of clobs handed out before their data was loaded; close walks it and reset
   * clears it.
   */
  DB2SimpleForwardOnlyListNode<DB2ImplClob> clobHead;

  DB2SimpleForwardOnlyListNode<DB2ImplBlob> blobHead;

  /**
   * Start at -1 and are set back to -1 by reset.
   */
  int cachedRow = -1;

  int cachedIndex = -1;

  public DB2ImplResultSet (DrdaResultSet core,DrdaConnection drdaConnection)
    throws SQLException
  {
    this.core = core;
    this.closed = false;
    this.repositioned = false;
    this.drdaConnection = drdaConnection;
    this.columnInfo = null;
  }

  public DB2ImplResultSet(DrdaRequest request,DrdaConnection drdaConnection) throws SQLException
  {
    // The core comes from the connection's pool, keyed by the DrdaResultSet class and the request.
    this.core = drdaConnection.pool.acquire(DrdaResultSet.class, request);
    this.closed = false;
    this.repositioned = false;
    this.drdaConnection = drdaConnection;
  }

  public DB2ImplResultSet() throws SQLException {
    // Starts closed, so advance returns false until reset or rebind clears the flag.
    this.closed = true;
  }

  @Override
  public void close()
    throws SQLException
  {
    this.columnInfo = null;
    DB2ImplClob clob;
    DB2ImplBlob blob;
    // A reader left in state 3 is moved back to state 1 and flagged, even when the set is already
    // closed.
    try { if ((this.core != null) && (this.core.reader != null) && (this.core.reader.readState == 3)) {
        this.core.reader.readState = 1;
        this.core.stateReset = true;
      }
      if (!this.closed)
      {
        // The rest of the primary reply is skipped and processed so its warnings are collected
        // before the cursor is touched.
        this.core.finishRead();

        if (!this.core.reader.isAtEnd()) {
          this.core.skipToEnd();
          this.core.processReply(this.warnings);
        }
        // The secondary reply is drained by swapping its reader into the core temporarily and then
        // restoring the primary reader.
        if ((this.core.secondaryReader != null) && 
          (!this.core.secondaryReader.isAtEnd())) {
          this.core.skipToEnd();
          this.core.reader = this.core.secondaryReader;
          this.core.processReply(this.warnings);
          this.core.reader = this.core.primaryReader;
        }
        if (this.core.cursorOpen)
        {
          // Fetch all pending lob data before the cursor goes away.
          clob = this.clobHead == null ? null : this.clobHead.getValue();
          while (clob != null) {
            clob.ensureLoaded();
            clob = clob.getNext3();
          }
          blob = this.blobHead == null ? null : this.blobHead.getValue();
          while (blob != null) {
            blob.ensureLoaded();
            blob = blob.getNext2();
          }

          // The cursor is closed only when the connection lacks multiple result sets, there is no
          // statement, or the statement has at most one open result set.
          if ((!this.drdaConnection.hasMultipleResultSets()) || (this.statement == null) || (((DB2ImplStatement)this.statement).openResultSets == null) || (((DB2ImplStatement)this.statement).openResultSets.length <= 1))
          {
            this.core.closeCursor(this.warnings, this.closeRequested);
            this.core.send();
            this.core.processReply(this.warnings);
          }
        }
        else if ((this.drdaConnection.implConn.autoCommit) && (this.drdaConnection.implConn.commitOnClose) && (this.drdaConnection.implConn.transactionPending) && ((this.statement == null) || (((DB2ImplStatement)this.statement).openResultSets == null) || (((DB2ImplStatement)this.statement).openResultSets.length <= 1)))
        {
          // With no open cursor, an autocommit connection set to commit on close commits its
          // pending transaction, under the same single-result-set condition.
          this.drdaConnection.implConn.commitNow();
        }

        if (this.core.secondaryReader != null) {
          this.drdaConnection.releaseReader(this.core.secondaryReader);
          this.core.secondaryReader = null;
        }

        if (this.core != null) {
          // The core goes back to the pool and is dropped, so a later call needs attach or rebind
          // to get a new one.
          if ((this.core instanceof DrdaResultSet)) this.drdaConnection.pool.release(this.core);
          this.core = null;
        }

        // Instances of type 0 are returned to the pool themselves.
        if (this.type == 0) this.drdaConnection.pool.release(this);

      }

      this.closed = true;
    }
    catch (LobAccessException e) {
      throw this.drdaConnection.exceptions.wrap(e);
    }
  }

  @Override
  public void markClosed() throws SQLException
  {
    this.closed = true;
  }

  @Override
  public boolean advance(int hint)
    throws SQLException
  {
    if (this.closed) return false;

    // Cleared before each fetch so a failed fetch leaves no row marked available.
    this.core.rowAvailable = false;
    if (this.core.fetchNext(this.warnings)) return true;
    // The set is marked exhausted only if the query is complete and the reader has no bytes
    // left available.
    this.core.setExhausted(this.core.isQueryComplete() && (this.core.reader.available() <= 0));
    if (this.core.reader.readState == 3) {
      this.core.reader.readState = 1;
      this.core.stateReset = true;
    }
    return false;
  }

  @Override
  public TrackedValue getObjectTracked(int index, int type) throws SQLException
  {
    Object value = null;
    TrackedValue tracked = 
      this.core.getColumnValue(index, this.warnings);

    // Remember lobs whose data is not fetched yet, so close() can load them.
    if (type == BaseJdbcResultSet.GET_CLOB)
    {
      value = tracked.getObject();
      if ((value instanceof DB2ImplClob)) {
        DB2ImplClob clob = (DB2ImplClob)value;
        if (!clob.isLoaded()) {
          // The first unloaded clob becomes the head; later ones go to the tail through setKey.
          // getNext returns the node itself, so the check only skips a clob that already is the
          // head.
          if (this.clobHead == null)
            this.clobHead = clob;
          else if (this.clobHead != clob.getNext()) {
            this.clobHead.setKey(clob);
          }
        }
      }
    }
    else if (type == BaseJdbcResultSet.GET_BLOB) {
      value = tracked.getObject();
      if ((value instanceof DB2ImplBlob)) {
        DB2ImplBlob blob = (DB2ImplBlob)value;
        if (!blob.isLoaded()) {
          if (this.blobHead == null)
            this.blobHead = blob;
          else if (this.blobHead != blob.getNext()) {
            this.blobHead.setKey(blob);
          }
        }
      }
    }
    return tracked;
  }

  public void reopenWith(LobBuffer buffer , long length, QueryOptions options , ResultDescriptor descriptor , boolean cursorOpen )
    throws SQLException
  {
    // A new core is built over the buffer, using the stream reader's byte order when there is one
    // and the connection's otherwise; length is cast to int, and the reply is processed at once.
    this.repositioned = true;
    DrdaSource  source;
    if ((this.core.reader instanceof DrdaStreamReader))
    {
      source = 
        this.drdaConnection.createSource(((DrdaStreamReader)this.core.reader).isBigEndian, buffer , (int)length);
    }
    else
    {
      source = 
        this.drdaConnection.createSource(this.core.drdaConnection.isBigEndian, buffer , (int)length);
    }

    this.core = new DrdaResultSet(this.core.implConn, this.core.drdaConnection, source, this.core.writer, descriptor, this.core.sessionContext);
    this.core.setQueryOptions(options );
    this.core.reopened = true;
    this.core.fromBuffer = true;
    this.core.replaying = true;
    this.core.cursorOpen = cursorOpen;
    this.core.cursorState = 0;
    this.core.processReply(this.warnings);
  }

  public ColumnList getColumnInfo()
  {
    // Built on first call and cached until close, reset or rebind clears it; a core without
    // descriptors yields an empty list.
    if (this.columnInfo == null)
    {
      this.columnInfo = new ColumnList();
      int i = 0;
      if (this.core.columnDescriptors != null)
        i = this.core.columnDescriptors.length;
      DB2ImplConnection conn = (DB2ImplConnection)this.statement.connection;
      for (int j = 0; j < i; j++)
      {
        DB2Column column = new DB2Column();
        DrdaColumnDesc desc = this.core.columnDescriptors[j];

        ColumnTypeMapper.apply(column, desc, conn.xmlDescribeType, conn.timestampScaleGT9Behavior);

        column.label = desc.label;
        column.precision = desc.typeInfo
        .precision;
        column.tableName = desc.tableName;
        column.nullable = ((desc.typeInfo.nullable) ? 1 : 0);
        column.scale = desc.typeInfo.scale;

        column.name = desc.name;

        column.schemaName = desc.schemaName;

        column.catalogName = desc.catalogName;

        column.baseColumnName = desc.baseColumnName;

        column.baseTableName = desc.baseTableName;

        column.baseSchemaName = desc.baseSchemaName;

        // Type codes 40 and 31 always report searchable as 1; other types take the value from the
        // descriptor.
        if ((desc.typeInfo.typeCode == 40) || (desc.typeInfo.typeCode == 31))
          column.searchable = 1;
        else {
          column.searchable = desc.typeInfo.searchable;
        }
        // Columns are forced read-only only when the protocol level is below 7 and the connection
        // sets legacyReadOnly.
        if (this.core.reader.protocolLevel < 7) {
          if (this.drdaConnection.legacyReadOnly)
          {
            column.readOnly = true;
          }
        }

        this.columnInfo.add(column);
      }
    }

    return this.columnInfo;
  }

  protected boolean isFetchable()
    throws SQLException
  {
    return true;
  }

  @Override
  public BaseBlob readBlob(RandomAccessFile file)
    throws SQLException, IOException
  {
    // The lob read and write hooks delegate to the lob classes' own file formats, e.g. writeTo and
    // readFrom for clobs.
    return DB2ImplBlob.restore(file, this.drdaConnection.implConn);
  }

  @Override
  public void writeBlob(RandomAccessFile file, BaseBlob blob)
    throws SQLException, IOException
  {
    ((DB2ImplBlob)blob).saveTo(file);
  }

  @Override
  public BaseClob readClob(RandomAccessFile file)
    throws SQLException, IOException
  {
    return DB2ImplClob.readFrom(file, this.drdaConnection.implConn);
  }

  @Override
  public void writeClob(RandomAccessFile file, BaseClob clob)
    throws SQLException, IOException
  {
    ((DB2ImplClob)clob).writeTo(file);
  }

  @Override
  public int getHoldability()
  {
    // A core holdability of -1 means none was reported, so the base class default applies.
    if (this.core.holdability == -1) return super.getHoldability();
    return this.core.holdability;
  }

  @Override
  public int getFetchMode()
  {
    // Returns 1 when the core has long data and longDataCacheSize is -1, and 2 in every other
    // case.
    if ((this.core.hasLongData()) && 
      (this.core.implConn.longDataCacheSize == -1))
    {
      return 1;
    }
    return 2;
  }

  @Override
  public void attach(BaseStatement statement)
  {
    super.attach(statement);
    // Acquires a core from the statement's session pool only when none is attached yet, using the
    // statement's current request.
    if (this.core == null)
    {
      DB2ImplStatement stmt = (DB2ImplStatement)statement;
      this.core = stmt.session.pool.acquire(DrdaResultSet.class, stmt.currentRequest);
    }
  }

  @Override
  public void reset()
  {
    // Detaches from the statement and clears its current and open result sets before clearing
    // local state, so the pooled object holds no stale links.
    if (this.statement != null) {
      DB2ImplStatement stmt = (DB2ImplStatement)this.statement;
      stmt.currentResultSet = null;
      stmt.openResultSets = null;
      this.statement = null;
    }
    super.reset();
    this.blobHead = null;
    this.clobHead = null;

    this.columnInfo = null;

    this.rowIndex = 0;

    this.rowCount = 0;

    this.closeRequested = false;

    this.repositioned = false;

    this.closed = false;

    this.lastRowIndex = -1;

    this.scrollIndex = 0;
    this.core = null;
    this.cachedIndex = -1;
    this.cachedRow = -1;
  }

  @Override
  public void registerWith(ResultSetEvent source)
  {
    ((DB2ImplStatement)this.statement).removeResultSet(this);
  }

  @Override
  public void rebind(ResultSetEvent source)
  {
    // reset runs first, so the core set below replaces a cleared field; a request gets a core from
    // its connection's pool, and any other source is used as the core itself.
    reset();
    DrdaConnection drdaConnection = ((DrdaRequest)source).drdaConnection;
    if ((source instanceof DrdaRequest))
    {
      DrdaRequest request = (DrdaRequest)source;
      // The core is acquired from the pool of the request's connection.
      this.core = drdaConnection.pool.acquire(DrdaResultSet.class, request);
    } else
    {
      this.core = ((DrdaResultSet)source);
    }

    this.closed = false;

    this.repositioned = false;

    this.drdaConnection = drdaConnection;

    this.columnInfo = null;
  }

  @Override
  public void onAbort(ResultSetEvent source)
  {
  }

  @Override
  public void onEnd(ResultSetEvent source)
  {
  }

  @Override
  public boolean isClosedCursor()
  {
    return false;
  }

  @Override
  public void onTransact(boolean commit)
  {
  }
}
