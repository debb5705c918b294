package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.BaseBlob;
import com.welrovo.jdbc.db2.base.BaseClob;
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

/**
 * Result set over a DRDA reply. It also tracks clobs and blobs whose data is not yet fetched, so
 * they can be loaded before the cursor closes.
 */
public class DB2ImplResultSet extends BaseResultSet implements ResultSetLifecycle
{
  private static String footprint = "$Revision$";
  public DrdaResultSet core;
  boolean closed;
  DrdaConnection drdaConnection;
  boolean repositioned;
  ColumnList columnInfo;
  String cursorName = null;
  int rowIndex = 0;
  int scrollIndex = 0;

  DB2SimpleForwardOnlyListNode<DB2ImplClob> clobHead;

  DB2SimpleForwardOnlyListNode<DB2ImplBlob> blobHead;

  int cachedRow = -1;

  int cachedIndex = -1;

  public DB2ImplResultSet (DrdaResultSet paramDrdaResultSet,DrdaConnection paramDrdaConnection)
    throws SQLException
  {
    this.core = paramDrdaResultSet;
    this.closed = false;
    this.repositioned = false;
    this.drdaConnection = paramDrdaConnection;
    this.columnInfo = null;
  }

  public DB2ImplResultSet(DrdaRequest paramDrdaRequest,DrdaConnection paramDrdaConnection) throws SQLException
  {
    this.core = paramDrdaConnection.pool.acquire(DrdaResultSet.class, paramDrdaRequest);
    this.closed = false;
    this.repositioned = false;
    this.drdaConnection = paramDrdaConnection;
  }

  public DB2ImplResultSet() throws SQLException {
    this.closed = true;
  }

  @Override
  public void close()
    throws SQLException
  {
    this.columnInfo = null;
    DB2ImplClob localDB2ImplClob;
    DB2ImplBlob localDB2ImplBlob;
    // Read state 3 is put back to 1 even when the set is already closed, and stateReset records
    // that this happened.
    try { if ((this.core != null) && (this.core.reader != null) && (this.core.reader.readState == 3)) {
        this.core.reader.readState = 1;
        this.core.stateReset = true;
      }
      if (!this.closed)
      {
        this.core.finishRead();

        // Any reply data left unread is skipped and processed, so the connection is at a clean
        // point before further requests.
        if (!this.core.reader.isAtEnd()) {
          this.core.skipToEnd();
          this.core.processReply(this.warnings);
        }
        if ((this.core.secondaryReader != null) && 
          (!this.core.secondaryReader.isAtEnd())) {
          this.core.skipToEnd();
          // The secondary reader is swapped in only while its reply is processed; the primary
          // reader is restored afterwards.
          this.core.reader = this.core.secondaryReader;
          this.core.processReply(this.warnings);
          this.core.reader = this.core.primaryReader;
        }
        // Pending lobs are loaded while the cursor is still open, because they can no longer be
        // fetched once it is closed.
        if (this.core.cursorOpen)
        {
          // Fetch all pending lob data before the cursor goes away.
          localDB2ImplClob = this.clobHead == null ? null : this.clobHead.getValue();
          while (localDB2ImplClob != null) {
            localDB2ImplClob.ensureLoaded();
            localDB2ImplClob = localDB2ImplClob.getNext3();
          }
          localDB2ImplBlob = this.blobHead == null ? null : this.blobHead.getValue();
          while (localDB2ImplBlob != null) {
            localDB2ImplBlob.ensureLoaded();
            localDB2ImplBlob = localDB2ImplBlob.getNext2();
          }

          // The cursor is closed here only when no other result set of the same statement stays
          // open.
          if ((!this.drdaConnection.hasMultipleResultSets()) || (this.statement == null) || (((DB2ImplStatement)this.statement).openResultSets == null) || (((DB2ImplStatement)this.statement).openResultSets.length <= 1))
          {
            this.core.closeCursor(this.warnings, this.closeRequested);
            this.core.send();
            this.core.processReply(this.warnings);
          }
        }
        else if ((this.drdaConnection.implConn.autoCommit) && (this.drdaConnection.implConn.commitOnClose) && (this.drdaConnection.implConn.transactionPending) && ((this.statement == null) || (((DB2ImplStatement)this.statement).openResultSets == null) || (((DB2ImplStatement)this.statement).openResultSets.length <= 1)))
        {
          // With no open cursor, the pending transaction is committed here instead when
          // auto-commit and commit-on-close are both on. As with the cursor close, this happens
          // only when no sibling result set is still open.
          this.drdaConnection.implConn.commitNow();
        }

        if (this.core.secondaryReader != null) {
          this.drdaConnection.releaseReader(this.core.secondaryReader);
          this.core.secondaryReader = null;
        }

        if (this.core != null) {
          if ((this.core instanceof DrdaResultSet)) this.drdaConnection.pool.release(this.core);
          this.core = null;
        }

        // Type 0 result sets are returned to the connection pool once closed.
        if (this.type == 0) this.drdaConnection.pool.release(this);

      }

      this.closed = true;
    }
    catch (LobAccessException localLobAccessException) {
      throw this.drdaConnection.exceptions.wrap(localLobAccessException);
    }
  }

  @Override
  public void markClosed() throws SQLException
  {
    this.closed = true;
  }

  @Override
  public boolean advance(int paramInt)
    throws SQLException
  {
    if (this.closed) return false;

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
  public TrackedValue getObjectTracked(int paramInt1, int paramInt2) throws SQLException
  {
    Object localObject1 = null;
    TrackedValue localTrackedValue = 
      this.core.getColumnValue(paramInt1, this.warnings);

    // Remember lobs whose data is not fetched yet, so close() can load them.
    if (paramInt2 == 20)
    {
      localObject1 = localTrackedValue.getObject();
      if ((localObject1 instanceof DB2ImplClob)) {
        DB2ImplClob localDB2ImplClob = (DB2ImplClob)localObject1;
        if (!localDB2ImplClob.isLoaded()) {
          // The first unloaded lob becomes the head; later ones are appended unless the head is
          // that same object, which the getNext identity check detects.
          if (this.clobHead == null)
            this.clobHead = localDB2ImplClob;
          else if (this.clobHead != localDB2ImplClob.getNext()) {
            this.clobHead.setKey(localDB2ImplClob);
          }
        }
      }
    }
    else if (paramInt2 == 19) {
      localObject1 = localTrackedValue.getObject();
      if ((localObject1 instanceof DB2ImplBlob)) {
        DB2ImplBlob localDB2ImplBlob = (DB2ImplBlob)localObject1;
        if (!localDB2ImplBlob.isLoaded()) {
          if (this.blobHead == null)
            this.blobHead = localDB2ImplBlob;
          else if (this.blobHead != localDB2ImplBlob.getNext()) {
            this.blobHead.setKey(localDB2ImplBlob);
          }
        }
      }
    }
    return localTrackedValue;
  }

  public void reopenWith(LobBuffer paramLobBuffer , long paramLong, QueryOptions paramQueryOptions , ResultDescriptor paramResultDescriptor , boolean paramBoolean )
    throws SQLException
  {
    this.repositioned = true;
    DrdaSource  localDrdaSource;
    if ((this.core.reader instanceof DrdaStreamReader))
    {
      localDrdaSource = 
        this.drdaConnection.createSource(((DrdaStreamReader)this.core.reader).isBigEndian, paramLobBuffer , (int)paramLong);
    }
    else
    {
      localDrdaSource = 
        this.drdaConnection.createSource(this.core.drdaConnection.isBigEndian, paramLobBuffer , (int)paramLong);
    }

    // A new core replays the reply from the buffer and shares the old core's connection, writer
    // and session context. The cursor state is reset, and the cursor stays open only if the caller
    // asks for it.
    this.core = new DrdaResultSet(this.core.implConn, this.core.drdaConnection, localDrdaSource, this.core.writer, paramResultDescriptor, this.core.sessionContext);
    this.core.setQueryOptions(paramQueryOptions );
    this.core.reopened = true;
    this.core.fromBuffer = true;
    this.core.replaying = true;
    this.core.cursorOpen = paramBoolean;
    this.core.cursorState = 0;
    this.core.processReply(this.warnings);
  }

  public ColumnList getColumnInfo()
  {
    // Column metadata is built once and cached; close, reset and rebind clear it.
    if (this.columnInfo == null)
    {
      this.columnInfo = new ColumnList();
      int i = 0;
      if (this.core.columnDescriptors != null)
        i = this.core.columnDescriptors.length;
      DB2ImplConnection localDB2ImplConnection = (DB2ImplConnection)this.statement.connection;
      for (int j = 0; j < i; j++)
      {
        DB2Column localDB2Column = new DB2Column();
        DrdaColumnDesc localDrdaColumnDesc = this.core.columnDescriptors[j];

        ColumnTypeMapper.apply(localDB2Column, localDrdaColumnDesc, localDB2ImplConnection.xmlDescribeType, localDB2ImplConnection.timestampScaleGT9Behavior);

        localDB2Column.label = localDrdaColumnDesc.label;
        localDB2Column.precision = localDrdaColumnDesc.typeInfo
        .precision;
        localDB2Column.tableName = localDrdaColumnDesc.tableName;
        localDB2Column.nullable = ((localDrdaColumnDesc.typeInfo.nullable) ? 1 : 0);
        localDB2Column.scale = localDrdaColumnDesc.typeInfo.scale;

        localDB2Column.name = localDrdaColumnDesc.name;

        localDB2Column.schemaName = localDrdaColumnDesc.schemaName;

        localDB2Column.catalogName = localDrdaColumnDesc.catalogName;

        localDB2Column.baseColumnName = localDrdaColumnDesc.baseColumnName;

        localDB2Column.baseTableName = localDrdaColumnDesc.baseTableName;

        localDB2Column.baseSchemaName = localDrdaColumnDesc.baseSchemaName;

        // Columns with type codes 40 and 31 are always reported as searchable with value 1,
        // whatever the descriptor says.
        if ((localDrdaColumnDesc.typeInfo.typeCode == 40) || (localDrdaColumnDesc.typeInfo.typeCode == 31))
          localDB2Column.searchable = 1;
        else {
          localDB2Column.searchable = localDrdaColumnDesc.typeInfo.searchable;
        }
        // Below protocol level 7, the connection's legacyReadOnly setting marks every column
        // read-only.
        if (this.core.reader.protocolLevel < 7) {
          if (this.drdaConnection.legacyReadOnly)
          {
            localDB2Column.readOnly = true;
          }
        }

        this.columnInfo.add(localDB2Column);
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
  public BaseBlob readBlob(RandomAccessFile paramRandomAccessFile)
    throws SQLException, IOException
  {
    return DB2ImplBlob.restore(paramRandomAccessFile, this.drdaConnection.implConn);
  }

  @Override
  public void writeBlob(RandomAccessFile paramRandomAccessFile, BaseBlob paramBaseBlob)
    throws SQLException, IOException
  {
    ((DB2ImplBlob)paramBaseBlob).saveTo(paramRandomAccessFile);
  }

  @Override
  public BaseClob readClob(RandomAccessFile paramRandomAccessFile)
    throws SQLException, IOException
  {
    return DB2ImplClob.readFrom(paramRandomAccessFile, this.drdaConnection.implConn);
  }

  @Override
  public void writeClob(RandomAccessFile paramRandomAccessFile, BaseClob paramBaseClob)
    throws SQLException, IOException
  {
    ((DB2ImplClob)paramBaseClob).writeTo(paramRandomAccessFile);
  }

  @Override
  public int getHoldability()
  {
    if (this.core.holdability == -1) return super.getHoldability();
    return this.core.holdability;
  }

  @Override
  public int getFetchMode()
  {
    // Mode 1 is used only when the set has long data and the cache size is -1; otherwise mode 2.
    if ((this.core.hasLongData()) && 
      (this.core.implConn.longDataCacheSize == -1))
    {
      return 1;
    }
    return 2;
  }

  @Override
  public void attach(BaseStatement paramBaseStatement)
  {
    super.attach(paramBaseStatement);
    if (this.core == null)
    {
      DB2ImplStatement localDB2ImplStatement = (DB2ImplStatement)paramBaseStatement;
      this.core = localDB2ImplStatement.session.pool.acquire(DrdaResultSet.class, localDB2ImplStatement.currentRequest);
    }
  }

  @Override
  public void reset()
  {
    // Detaching from the statement also clears its current and open result sets.
    if (this.statement != null) {
      DB2ImplStatement localDB2ImplStatement = (DB2ImplStatement)this.statement;
      localDB2ImplStatement.currentResultSet = null;
      localDB2ImplStatement.openResultSets = null;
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
  public void registerWith(ResultSetEvent paramResultSetEvent)
  {
    ((DB2ImplStatement)this.statement).removeResultSet(this);
  }

  @Override
  public void rebind(ResultSetEvent paramResultSetEvent)
  {
    reset();
    // This cast runs before the instanceof check, so the event must be a DrdaRequest to get as far
    // as the branch below.
    DrdaConnection localDrdaConnection = ((DrdaRequest)paramResultSetEvent).drdaConnection;
    if ((paramResultSetEvent instanceof DrdaRequest))
    {
      DrdaRequest localDrdaRequest = (DrdaRequest)paramResultSetEvent;
      // The core is acquired from the pool of the request's connection.
      this.core = localDrdaConnection.pool.acquire(DrdaResultSet.class, localDrdaRequest);
    } else
    {
      this.core = ((DrdaResultSet)paramResultSetEvent);
    }

    this.closed = false;

    this.repositioned = false;

    this.drdaConnection = localDrdaConnection;

    this.columnInfo = null;
  }

  @Override
  public void onAbort(ResultSetEvent paramResultSetEvent)
  {
  }

  @Override
  public void onEnd(ResultSetEvent paramResultSetEvent)
  {
  }

  @Override
  public boolean isClosedCursor()
  {
    return false;
  }

  @Override
  public void onTransact(boolean paramBoolean)
  {
  }
}
