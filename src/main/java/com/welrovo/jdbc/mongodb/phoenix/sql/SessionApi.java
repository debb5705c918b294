/*
 * Declares the calls a connection makes on its session and holds no state or behaviour of its own,
 * so every rule of order or range belongs to the class that implements it. Requests and their
 * answers both travel as QueryResult values, and result rows can be fetched later in blocks
 * through the result's id.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowStore;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.LobRequest;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BlobValue;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.ClobValue;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;

import org.hsqldb.persist.HsqlProperties;

/**
 * What a connection asks of its session, in process or through the server: run requests,
 * transactions and savepoints, session settings, large objects and the session's clocks.
 */
public interface SessionApi {

    long getSessionId();

    void close();

    boolean isClosed();

    void setIsolationLevel(int level);

    int getIsolationLevel();

    void setAutoCommit(boolean autocommit);

    void flush();

    void acquireLocks();

    void commitTx(boolean releaseLocks);

    void rollbackTx(boolean releaseLocks);

    void reset();

    void setSavepoint(String name);

    void releaseSavepoint(String name);

    void rollbackToSavepoint(String name);

    void applyReadOnly(boolean readonly);

    boolean isReadOnlyFlag();

    boolean getAutoCommitFlag();

    int getMaxLobSize();

    String getProductName();

    /**
     * The request and its answer are both QueryResult values, so one call carries any kind of
     * request.
     */
    QueryResult execute(QueryResult displacement);

    /**
     * The id names a result from an earlier execute; the two ints select the block of its rows
     * returned.
     */
    RowStore getRowStore(long resultId, int pos, int extent);

    /**
     * Takes the same id as getRowStore.
     */
    void releaseRowStore(long resultId);

    LongIntPair getDateValue();

    /**
     * Reads a setting by the same int option key that setProperty writes.
     */
    Object getProperty2(int option);

    void setProperty(int option, Object value);

    BlobValue createBlob(long length);

    ClobValue createClob(long length);

    /**
     * The bytes are read from the stream.
     */
    void writeLob(LobRequest displacement, InputStream extent);

    String getUrl();

    void addWarning(ConversionException warning);

    int getTimeOffset();

    int getRawTimeOffset();

    Calendar getCalendar();

    Calendar getUtcCalendar();

    SimpleDateFormat getMonthFormat();

    NativeStatementInput getTypeMap();

    HsqlProperties getProps();

    boolean isValid();
}
