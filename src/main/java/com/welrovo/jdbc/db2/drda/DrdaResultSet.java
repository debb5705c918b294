package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.DB2ImplBlob;
import com.welrovo.jdbc.db2.DB2ImplClob;
import com.welrovo.jdbc.db2.DB2ImplConnection;
import com.welrovo.jdbc.db2.base.BaseImplConnection;
import com.welrovo.jdbc.db2.base.BaseWarnings;
import com.welrovo.jdbc.db2.base.DB2Value;
import com.welrovo.jdbc.db2.base.QueryOptions;
import com.welrovo.jdbc.db2.base.TrackedValue;
import com.welrovo.jdbc.db2.data.BlobState;
import com.welrovo.jdbc.db2.data.ClobData;
import com.welrovo.jdbc.db2.util.CharsetConverter;
import com.welrovo.jdbc.db2.util.LobAccessException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The cursor of a query a DRDA server opened (OPNQRY): the columns the server described (SQLDARD
 * and the FD:OCA descriptor QRYDSC), the rows it sent in QRYDTA (and the LOB values in EXTDTA),
 * more rows asked for with CNTQRY and the cursor closed with CLSQRY. Also reads the replies every
 * statement request gets, and the SQLCA they carry.
 */
public class DrdaResultSet extends DrdaConversation
{
    static final int CNTQRY = 0x2006, CLSQRY = 0x2005;
    static final int PKGNAMCSN = 0x2113, QRYBLKSZ = 0x2114, QRYINSID = 0x215B, QRYPRCTYP = 0x2102,
            SQLCSRHLD = 0x211F;
    static final int OPNQRYRM = 0x2205, ENDQRYRM = 0x220B, QRYNOPRM = 0x2202, OPNQFLRM = 0x2212,
            RDBUPDRM = 0x2218, QRYDSC = 0x241A, QRYDTA = 0x241B, EXTDTA = 0x146C, SQLDARD = 0x2411,
            SQLERRRM = 0x2213, RSLSETRM = 0x2219, SQLRSLRD = 0x240E, SQLCINRD = 0x240B, ENDUOWRM = 0x220C;
    /** The query block size asked for. */
    static final int BLOCK_SIZE = 32767;
    /**
     * The byte SQLCSRHLD carries when the cursor is held over commit; any other value means it
     * closes at commit.
     */
    static final byte TRUE = (byte) 0xF1;

    public DB2ImplConnection implConn;
    public DrdaConnection drdaConnection;
    /** The columns; the three names are one array. */
    public DrdaColumn[] columns;
    public DrdaColumnDesc[] columnDescriptors;
    public DrdaColumnDescriptor[] columnDefs;
    public boolean cursorOpen;
    public int cursorState;
    public boolean fromBuffer;
    public boolean reopened;
    public boolean replaying;
    public boolean rowAvailable;
    public boolean stateReset;
    /** Of the open cursor (ResultSet.HOLD_CURSORS_OVER_COMMIT or CLOSE_CURSORS_AT_COMMIT); -1 unknown. */
    public int holdability = -1;
    public DrdaReader primaryReader;
    public DrdaReader secondaryReader;
    public Object sessionContext;
    public DrdaTypes typeTable = new DrdaTypes();
    /** Nothing more comes for the cursor: the query ended or is closed. */
    public boolean complete = true;
    /** More rows (LOB data) may still be fetched; a commit or rollback that closes the cursor clears them. */
    public boolean moreDataPending = true;
    public boolean lobDataPending = true;

    /** The section the query was opened in, and the instance id OPNQRYRM gave it. */
    protected DrdaPackageSection querySection;
    protected byte[] queryInstanceId;
    /** The server ended the query (ENDQRYRM, or SQLCODE +100 in the data). */
    protected boolean queryComplete;
    protected boolean exhausted;
    protected QueryOptions queryOptions;

    /** QRYDTA not decoded yet, the EXTDTA values of its rows, and the current row. */
    protected byte[] rowData = new byte[0];
    protected int rowPosition;
    protected final Deque<byte[]> externalData = new ArrayDeque<>();
    protected DB2Value[] row;
    private ByteArrayOutputStream descriptor;

    /** The SQLCA of the last SQLCARD (or the SQLCA ending an SQLDARD). */
    protected Sqlca lastSqlca;

    /** For a request: the conversation the request goes through. */
    protected DrdaResultSet(BaseImplConnection implConnection, DrdaConnection session, DrdaReader reader,
            DrdaWriter writer)
    {
        super(implConnection, session, reader, writer);
        this.drdaConnection = session;
        // Without a DB2ImplConnection, LOB values stay plain bytes or text (see lobObject).
        this.implConn = implConnection instanceof DB2ImplConnection ? (DB2ImplConnection) implConnection : null;
        this.primaryReader = reader;
    }

    /** The cursor of the query the request opened: its columns and the rows read so far. */
    public DrdaResultSet(DrdaRequest request)
    {
        this(request.implConnection, request.drdaConnection, request.reader, request.writer);
        takeQuery(request);
    }

    /** A cursor read again from a reply kept in a buffer. */
    public DrdaResultSet(DB2ImplConnection implConn, DrdaConnection drdaConnection, DrdaSource source,
            DrdaWriter writer, ResultDescriptor descriptor, Object sessionContext)
    {
        // The source must be a DrdaReader, or this cast throws ClassCastException.
        this(implConn, drdaConnection, (DrdaReader) source, writer);
        this.sessionContext = sessionContext;
        if (descriptor != null)
            setColumns(descriptor.columns);
    }

    /** Moves the query state (columns, cursor, rows not read) from the source to this cursor. */
    protected void takeQuery(DrdaResultSet source)
    {
        // The source is emptied and marked closed, so its rows are not read twice and only this
        // cursor closes the query.
        setColumns(source.columns);
        querySection = source.querySection;
        queryInstanceId = source.queryInstanceId;
        queryComplete = source.queryComplete;
        cursorOpen = source.cursorOpen;
        holdability = source.holdability;
        rowData = source.rowData;
        rowPosition = source.rowPosition;
        // Appends to any EXTDTA values this cursor already holds rather than replacing them.
        externalData.addAll(source.externalData);
        source.rowData = new byte[0];
        source.rowPosition = 0;
        source.externalData.clear();
        complete = source.complete;
        source.cursorOpen = false;
        source.complete = true;
    }

    protected void setColumns(DrdaColumn[] described)
    {
        // The three fields share one array, so a change through one shows through the others.
        columns = described;
        columnDescriptors = described;
        columnDefs = described;
    }

    public void setQueryOptions(QueryOptions options)
    {
        queryOptions = options;
    }

    // ------------------------------------------------------------------ reading replies

    /** Reads the replies of the request sent, up to the end of the reply chain. */
    public void processReply(BaseWarnings warnings) throws SQLException
    {
        SQLException first = null;
        // QRYDSC objects from an earlier reply must not be merged into this one's descriptor.
        descriptor = null;
        for (DrdaReader.Ddm reply : readReply())
        {
            SQLException error;
            try
            {
                error = handleReply(reply, warnings);
            }
            catch (RuntimeException e)
            {
                // A reply that cannot be parsed becomes an error for that reply alone, so the rest
                // of the chain is still read.
                error = new SQLException("The server's reply " + String.format("%04X", reply.codePoint)
                        + " could not be read: " + e, "HY000", e);
            }
            if (first == null)
                first = error;
            else if (error != null)
                first.setNextException(error);
        }
        // Runs before any error is thrown, so the columns from a QRYDSC are set even when the
        // reply failed.
        finishReply();
        if (first != null)
            throw first;
    }

    /** After a reply is read: the columns from the QRYDSC read with it. */
    protected void finishReply() throws SQLException
    {
        if (descriptor != null)
            readQueryDescriptor(descriptor.toByteArray());
        descriptor = null;
        // The cursor counts as complete once the query ended or is no longer open.
        complete = queryComplete || !cursorOpen;
    }

    /** Handles one reply object; returns the error it stands for, or null. */
    protected SQLException handleReply(DrdaReader.Ddm reply, BaseWarnings warnings) throws SQLException
    {
        switch (reply.codePoint)
        {
            case OPNQRYRM:
            {
                cursorOpen = true;
                // A newly opened query drops any rows and LOB values buffered from the previous
                // one.
                queryComplete = false;
                exhausted = false;
                rowData = new byte[0];
                rowPosition = 0;
                externalData.clear();
                DrdaReader.Ddm p;
                if ((p = reply.find(QRYINSID)) != null)
                    queryInstanceId = p.bytes();
                if ((p = reply.find(SQLCSRHLD)) != null)
                    holdability = (byte) p.byteAt(0) == TRUE ? java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT
                            : java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
                return null;
            }
            case QRYDSC:
                // A descriptor may come in several QRYDSC objects; their bytes are joined and
                // parsed once, in finishReply.
                if (descriptor == null)
                    descriptor = new ByteArrayOutputStream();
                byte[] b = reply.bytes();
                descriptor.write(b, 0, b.length);
                return null;
            case QRYDTA:
            {
                byte[] data = reply.bytes();
                // Keeps only the bytes not yet decoded and appends the new block. For example, 100
                // bytes with rowPosition 60 plus a 50-byte block give 90 bytes, starting with the
                // old 40.
                byte[] joined = new byte[rowData.length - rowPosition + data.length];
                System.arraycopy(rowData, rowPosition, joined, 0, rowData.length - rowPosition);
                System.arraycopy(data, 0, joined, rowData.length - rowPosition, data.length);
                rowData = joined;
                rowPosition = 0;
                return null;
            }
            case EXTDTA:
                externalData.add(reply.bytes());
                return null;
            case ENDQRYRM:
                queryComplete = true;
                cursorOpen = false;
                // An ENDQRYRM at error severity ends the query and is also reported, with SQLSTATE
                // 24000.
                return severity(reply) >= SVRCOD_ERROR ? replyError(reply, "24000") : null;
            case QRYNOPRM:
                // the query is not open (any more): nothing to close or fetch
                cursorOpen = false;
                queryComplete = true;
                return null;
            case SQLDARD:
                return readSqldard(reply, warnings);
            case SQLCARD:
            {
                int[] pos = { 0 };
                lastSqlca = readSqlca(reply.bytes(), pos);
                return check(lastSqlca, warnings);
            }
            case RDBUPDRM:
            case ENDUOWRM:
            case OPNQFLRM:       // the SQLCARD that follows gives the error
            case SQLERRRM:
            case RSLSETRM:
            case SQLRSLRD:
            case SQLCINRD:
                return null;
            default:
                return severity(reply) >= SVRCOD_ERROR ? replyError(reply, "HY000") : null;
        }
    }

    /** An SQLDARD of a cursor: the result columns. Requests read parameter SQLDAs too. */
    protected SQLException readSqldard(DrdaReader.Ddm reply, BaseWarnings warnings)
    {
        return readSqldard(reply, warnings, this::setColumns);
    }

    /** An SQLDARD: its SQLCA checked, then its SQLDA handed to described. */
    protected SQLException readSqldard(DrdaReader.Ddm reply, BaseWarnings warnings,
            java.util.function.Consumer<DrdaColumn[]> described)
    {
        byte[] b = reply.bytes();
        int[] pos = { 0 };
        lastSqlca = readSqlca(b, pos);
        SQLException error = check(lastSqlca, warnings);
        // With an error in the SQLCA the SQLDA is not read and the columns stay as they were.
        if (error != null)
            return error;
        described.accept(readSqlda(b, pos));
        return null;
    }

    /** The SQLDA of an SQLDARD after its SQLCA: SQLDHROW, SQLNUMROW and one SQLDAGRP a column. */
    protected DrdaColumn[] readSqlda(byte[] b, int[] pos)
    {
        // Below level 7 no SQLDHGRP indicator byte is present at all; the && keeps that byte from
        // being read.
        if (reader.protocolLevel >= 7 && b[pos[0]++] == 0)
        {
            pos[0] += 12;                               // SQLDHOLD ... SQLDKEYTYPE
            readVcs(b, pos, charset(true));             // SQLRDBNAME
            readVcmVcs(b, pos);                         // SQLDSCHEMA
        }
        // The column count is always big-endian and unsigned, 0 to 65535, whatever the byte order
        // of the other fields.
        int count = (int) DrdaColumnDescriptor.readInt(b, pos[0], 2, false) & 0xFFFF;
        pos[0] += 2;
        boolean littleEndian = isLittleEndian();
        DrdaColumn[] described = new DrdaColumn[count];
        for (int i = 0; i < count; i++)
        {
            DrdaColumn column = new DrdaColumn();
            // Fixed part of an SQLDAGRP, 16 bytes: precision 2, scale 2, length 8, type 2, CCSID
            // 2. The CCSID is always big-endian.
            int p = pos[0];
            column.precision = (int) DrdaColumnDescriptor.readInt(b, p, 2, littleEndian);
            column.scale = (int) DrdaColumnDescriptor.readInt(b, p + 2, 2, littleEndian);
            column.length = DrdaColumnDescriptor.readInt(b, p + 4, 8, littleEndian);
            column.sqlType = (int) DrdaColumnDescriptor.readInt(b, p + 12, 2, littleEndian) & 0xFFFF;
            column.ccsid = (int) DrdaColumnDescriptor.readInt(b, p + 14, 2, false) & 0xFFFF;
            // An odd SQL type is the nullable form of the type.
            column.nullable = (column.sqlType & 1) == 1;
            pos[0] = p + 16;
            // A 0 byte means the group follows; any other byte means it is absent, and only that
            // byte is consumed.
            if (b[pos[0]++] == 0)                        // SQLDOPTGRP
            {
                pos[0] += 2;                            // SQLUNNAMED
                column.name = readVcmVcs(b, pos);
                column.label = readVcmVcs(b, pos);
                column.comment = readVcmVcs(b, pos);
                if (b[pos[0]++] == 0)                    // SQLUDTGRP
                {
                    pos[0] += 4;                        // SQLUDTXTYPE
                    readVcs(b, pos, charset(true));     // SQLUDTRDB
                    readVcmVcs(b, pos);                 // SQLUDTSCHEMA
                    readVcmVcs(b, pos);                 // SQLUDTNAME
                }
                if (b[pos[0]++] == 0)                    // SQLDXGRP
                {
                    p = pos[0];
                    // The SQLDXGRP fixed part is 8 bytes: the first 2 are skipped, then updatable,
                    // auto-increment (only the value 2 counts) and parameter mode.
                    column.updatable = DrdaColumnDescriptor.readInt(b, p + 2, 2, littleEndian) != 0;
                    column.autoIncrement = DrdaColumnDescriptor.readInt(b, p + 4, 2, littleEndian) == 2;
                    column.parameterMode = (int) DrdaColumnDescriptor.readInt(b, p + 6, 2, littleEndian);
                    pos[0] = p + 8;
                    column.catalogName = emptyToNull(readVcs(b, pos, charset(true)));  // SQLXRDBNAM
                    readVcmVcs(b, pos);                                                 // SQLXCORNAME
                    column.baseTableName = emptyToNull(readVcmVcs(b, pos));             // SQLXBASENAME
                    column.baseSchemaName = emptyToNull(readVcmVcs(b, pos));            // SQLXSCHEMA
                    column.baseColumnName = emptyToNull(readVcmVcs(b, pos));            // SQLXNAME
                    // The table and schema names are the base table's names.
                    column.tableName = column.baseTableName;
                    column.schemaName = column.baseSchemaName;
                }
            }
            // The name defaults to empty and the label to the name, so neither is null afterwards.
            if (column.name == null)
                column.name = "";
            if (column.label == null || column.label.isEmpty())
                column.label = column.name;
            column.describe();
            described[i] = column;
        }
        return described;
    }

    /** The QRYDSC: the DRDA type and length of each column (FD:OCA NGDA triplets). */
    protected void readQueryDescriptor(byte[] b)
    {
        java.util.List<int[]> types = new java.util.ArrayList<>();
        int p = 0;
        // Each triplet starts with its length byte and its type byte.
        while (p + 1 < b.length)
        {
            int length = b[p] & 0xFF;
            int type = b[p + 1] & 0xFF;
            // A length below 2 stops the scan; with a length of 0, p would never advance.
            if (length < 2)
                break;
            // Entries start 3 bytes into a 0x76 triplet and 2 bytes into a 0x7F one; other triplet
            // types add no column. For example, a 9-byte 0x76 triplet holds entries at offsets 3
            // and 6, so two columns.
            int from = type == 0x76 ? p + 3 : type == 0x7F ? p + 2 : p + length;
            for (int q = from; q + 3 <= p + length; q += 3)
                types.add(new int[] { b[q] & 0xFF, (int) DrdaColumnDescriptor.readInt(b, q + 1, 2, false) & 0xFFFF });
            p += length;
        }
        // When the QRYDSC count differs from the SQLDARD's, the columns are rebuilt by position:
        // described ones are kept, extra ones get empty names, surplus ones are dropped.
        if (columns == null || columns.length != types.size())
        {
            DrdaColumn[] described = new DrdaColumn[types.size()];
            for (int i = 0; i < described.length; i++)
            {
                described[i] = columns != null && i < columns.length ? columns[i] : new DrdaColumn();
                if (described[i].name == null)
                    described[i].name = described[i].label = "";
            }
            setColumns(described);
        }
        for (int i = 0; i < columns.length; i++)
        {
            columns[i].drdaType = types.get(i)[0];
            columns[i].drdaLength = types.get(i)[1];
            // A column the SQLDARD did not describe takes its type from the DRDA type.
            if (columns[i].dataType == null)
                columns[i].describeFromDrdaType();
        }
    }

    // ------------------------------------------------------------------ rows

    /** Moves to the next row, asking the server for more rows (CNTQRY) when those read are used. */
    public boolean fetchNext(BaseWarnings warnings) throws SQLException
    {
        while (true)
        {
            if (rowPosition < rowData.length)
            {
                int state;
                try
                {
                    // decodeRow moves rowPosition only after a whole row is decoded, so after more
                    // data arrives the same row is decoded again from its start.
                    state = decodeRow(warnings);
                }
                catch (IndexOutOfBoundsException e)
                {
                    // the row goes on in the next query block: ask for it
                    if (exhausted || queryComplete || !cursorOpen || !moreDataPending)
                        throw new SQLException("The server's query data ends inside a row", "HY000", e);
                    continueQuery();
                    send();
                    processReply(warnings);
                    continue;
                }
                if (state == 1)
                {
                    rowAvailable = true;
                    return true;
                }
                if (state == 0)
                {
                    queryComplete = true;
                    rowData = new byte[0];
                    rowPosition = 0;
                    return false;
                }
                // State 2, a row with no data, loops on to the next one.
                continue;                              // a row the server left empty
            }
            // No CNTQRY is sent once the query can give no more rows.
            if (exhausted || queryComplete || !cursorOpen || !moreDataPending)
                return false;
            continueQuery();
            send();
            // processReply appends the new QRYDTA to the unread bytes, and the loop decodes again.
            processReply(warnings);
        }
    }

    /** Decodes the row at rowPosition: 1 a row, 0 the end of the data, 2 an empty row. */
    protected int decodeRow(BaseWarnings warnings) throws SQLException
    {
        int[] pos = { rowPosition };
        // Each row starts with an SQLCA; a null SQLCA is the normal case.
        Sqlca sqlca = readSqlca(rowData, pos);
        if (sqlca != null)
        {
            SQLException error = check(sqlca, warnings);
            if (error != null)
            {
                // After an error the rest of the buffered data is dropped.
                rowPosition = rowData.length;
                throw error;
            }
        }
        int indicator = rowData[pos[0]++] & 0xFF;
        // A non-zero indicator means no column data follows; SQLCODE +100 with it marks the end of
        // the data.
        if (indicator != 0)
        {
            rowPosition = pos[0];
            return sqlca != null && sqlca.sqlcode == 100 ? 0 : 2;
        }
        Charset sbcs = charset(true), mixed = charset(false), dbcs = Charset.forName("UTF-16BE");
        boolean littleEndian = isLittleEndian();
        DB2Value[] values = new DB2Value[columns.length];
        for (int i = 0; i < columns.length; i++)
        {
            DrdaColumn column = columns[i];
            Object value = column.decode(rowData, pos, littleEndian, sbcs, mixed, dbcs);
            // The inline value of a LOB column is replaced by the next EXTDTA, so EXTDTA values
            // are used in the order the LOB columns appear, row by row.
            if (value != null && column.isExternalized())
                value = lobObject(externalValue(column, mixed));
            values[i] = new DB2Value(column.dataType.sqlType, toJava(column, value));
        }
        rowPosition = pos[0];
        row = values;
        return 1;
    }

    /** The next EXTDTA value: the bytes of a BLOB, the text of a CLOB. */
    private Object externalValue(DrdaColumn column, Charset mixed)
    {
        byte[] data = externalData.poll();
        if (data == null)
            return null;
        // Nullable types (odd DRDA type) begin with a null indicator byte; a negative one means
        // SQL NULL.
        int from = (column.drdaType & 1) == 1 && data.length > 0 ? 1 : 0;
        if (from == 1 && data[0] < 0)
            return null;
        // Clearing the low bit gives the base type, whether nullable or not.
        int type = column.drdaType & ~1;
        if (type == DrdaColumnDescriptor.DRDA_LOBBYTES)
            return java.util.Arrays.copyOfRange(data, from, data.length);
        Charset charset = type == DrdaColumnDescriptor.DRDA_LOBCDBCS ? Charset.forName("UTF-16BE")
                : type == DrdaColumnDescriptor.DRDA_LOBCSBCS ? charset(true) : mixed;
        return new String(data, from, data.length - from, charset);
    }

    /**
     * A LOB value as the driver's Blob and Clob: in memory (storage type 1), the bytes in a
     * BlobState, the characters in a ClobData. Without the driver's connection the bytes or text.
     */
    private Object lobObject(Object value) throws SQLException
    {
        if (value == null || implConn == null)
            return value;
        if (value instanceof byte[])
        {
            BlobState blob = new BlobState(implConn.connection, drdaConnection);
            blob.setBytes((byte[]) value);
            return new DB2ImplBlob(implConn, blob);
        }
        CharsetConverter converter;
        try
        {
            converter = CharsetConverter.forEncoding(charset(false).name(), implConn.conversionOptions);
        }
        catch (LobAccessException e)
        {
            throw new SQLException(e.getMessage(), "HY000", e);
        }
        ClobData clob = new ClobData(implConn.connection, drdaConnection, converter);
        clob.setChars(value.toString().toCharArray());
        return new DB2ImplClob(implConn, clob);
    }

    /** Date, time and timestamp text in the ISO forms DB2 sends, as JDBC values. */
    static Object toJava(DrdaColumnDescriptor column, Object value)
    {
        if (value == null)
            return null;
        switch (column.drdaType & ~1)
        {
            case DrdaColumnDescriptor.DRDA_DATE:
                return java.sql.Date.valueOf(((String) value).trim());
            case DrdaColumnDescriptor.DRDA_TIME:
                // DB2 time text uses '.' between fields; Time.valueOf needs ':'.
                return java.sql.Time.valueOf(((String) value).trim().replace('.', ':'));
            case DrdaColumnDescriptor.DRDA_TIMESTAMP:
            {
                String text = ((String) value).trim();
                if (text.length() >= 19)
                    text = text.substring(0, 10) + ' ' + text.substring(11, 19).replace('.', ':') + text.substring(19);
                return java.sql.Timestamp.valueOf(text);
            }
            case DrdaColumnDescriptor.DRDA_SMALL:
            case DrdaColumnDescriptor.DRDA_1BYTE_INT:
                // SMALLINT and one-byte integers are returned as Integer.
                return ((Number) value).intValue();
            default:
                return value;
        }
    }

    /** The value of a column (1-based) of the current row. */
    public DB2Value getColumn(int index, BaseWarnings warnings) throws SQLException
    {
        if (row == null)
            throw new SQLException("No current row", "24000");
        // Index is 1-based.
        if (index < 1 || index > row.length)
            throw new SQLException("Column index out of range: " + index, "07009");
        return row[index - 1];
    }

    public TrackedValue getColumnValue(int index, BaseWarnings warnings) throws SQLException
    {
        return getColumn(index, warnings);
    }

    public boolean isQueryComplete()
    {
        return queryComplete;
    }

    public void setExhausted(boolean exhausted)
    {
        this.exhausted = exhausted;
    }

    /** True when a column holds LOB data. */
    public boolean hasLongData()
    {
        if (columns != null)
            for (DrdaColumn column : columns)
                if (column.isExternalized())
                    return true;
        return false;
    }

    // ------------------------------------------------------------------ requests of a cursor

    /** Builds a CNTQRY: the next block of rows of the open query. */
    public void continueQuery()
    {
        // Drops any request built before; querySection must be set, or write throws
        // NullPointerException.
        commandBuffer.release();
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(CNTQRY);
        querySection.write(commandBuffer);
        commandBuffer.writeInt(QRYBLKSZ, BLOCK_SIZE);
        if (queryInstanceId != null)
            commandBuffer.writeBytes(QRYINSID, queryInstanceId);
        commandBuffer.endObject();
    }

    /** Builds a CLSQRY when the cursor is open. */
    public void closeCursor(BaseWarnings warnings, boolean closeRequested) throws SQLException
    {
        // The buffer is cleared even when no CLSQRY is built, so a following send() sends nothing.
        commandBuffer.release();
        if (!cursorOpen || querySection == null)
            return;
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(CLSQRY);
        querySection.write(commandBuffer);
        if (queryInstanceId != null)
            commandBuffer.writeBytes(QRYINSID, queryInstanceId);
        commandBuffer.endObject();
        // the server closes it on this request
        cursorOpen = false;
        queryComplete = true;
        complete = true;
    }

    /** Sends the request built (nothing when none is). */
    public void send() throws SQLException
    {
        // Nothing is sent when no request was built.
        if (commandBuffer.size() == 0)
            return;
        flush();
    }

    /**
     * Finishes reading the current row (its LOB data). Replies are read whole as they arrive, so
     * nothing is left to read here.
     */
    public void finishRead() throws LobAccessException
    {
    }

    /** Drops what is left unread of the current reply. */
    public void skipToEnd()
    {
        reader.release();
    }

    /** Drops the rows read and not used. */
    public void clearReply()
    {
        rowData = new byte[0];
        rowPosition = 0;
        externalData.clear();
        row = null;
    }

    // ------------------------------------------------------------------ SQLCA

    /** An SQLCA as DRDA sends it (SQLCAGRP). */
    public static class Sqlca
    {
        public int sqlcode;
        public String sqlState;
        public String message;
        /** SQLERRD1..6; SQLERRD3 is the number of rows the statement changed. */
        public final int[] errd = new int[6];

        public SQLException toException()
        {
            String text = "SQLCODE " + sqlcode + ", SQLSTATE " + sqlState + (message == null || message.isEmpty() ? "" : ": " + message);
            return sqlcode < 0 ? new SQLException(text, sqlState, sqlcode) : new SQLWarning(text, sqlState, sqlcode);
        }
    }

    /** Reads an SQLCAGRP at pos[0]; null for a null SQLCA (success). */
    protected Sqlca readSqlca(byte[] b, int[] pos)
    {
        // A first byte of 0xFF is a null SQLCA.
        if ((b[pos[0]++] & 0xFF) == 0xFF)
            return null;
        boolean littleEndian = isLittleEndian();
        Sqlca sqlca = new Sqlca();
        int p = pos[0];
        sqlca.sqlcode = (int) DrdaColumnDescriptor.readInt(b, p, 4, littleEndian);
        sqlca.sqlState = new String(b, p + 4, 5, charset(true));
        // Skips 17 bytes: SQLCODE 4, SQLSTATE 5, SQLERRPROC 8.
        p += 4 + 5 + 8;                                 // SQLCODE, SQLSTATE, SQLERRPROC
        if (b[p++] == 0)                                // SQLCAXGRP
        {
            for (int i = 0; i < 6; i++)
                sqlca.errd[i] = (int) DrdaColumnDescriptor.readInt(b, p + 4 * i, 4, littleEndian);
            // Skips 35 bytes: SQLERRD 6 × 4 and SQLWARN 11.
            p += 24 + 11;                               // SQLERRD, SQLWARN
            pos[0] = p;
            if (reader.protocolLevel >= 7)
                readVcs(b, pos, charset(true));         // SQLRDBNAME
            String mixed = readVcs(b, pos, charset(false));
            String single = readVcs(b, pos, charset(true));
            // The mixed-byte message is used when it is not empty, otherwise the single-byte one;
            // characters 0x14 become spaces.
            sqlca.message = (mixed.isEmpty() ? single : mixed).replace((char) 0x14, ' ').trim();
            p = pos[0];
        }
        if (reader.protocolLevel >= 7 && p < b.length && b[p++] != (byte) 0xFF)
            p = b.length;                               // SQLDIAGGRP: its details are not read
        pos[0] = p;
        return sqlca;
    }

    /** A negative SQLCODE is the error returned; a positive one other than +100 is a warning. */
    protected SQLException check(Sqlca sqlca, BaseWarnings warnings)
    {
        if (sqlca == null)
            return null;
        if (sqlca.sqlcode < 0)
            return sqlca.toException();
        // SQLCODE +100 (no more data) is not a warning; with no warnings object, warnings are
        // dropped.
        if (sqlca.sqlcode > 0 && sqlca.sqlcode != 100 && warnings != null)
            warnings.add((SQLWarning) sqlca.toException());
        return null;
    }

    private static String readVcs(byte[] b, int[] pos, Charset charset)
    {
        // A 2-byte big-endian length, then that many bytes; for example, length 3 moves pos by 5.
        int length = (int) DrdaColumnDescriptor.readInt(b, pos[0], 2, false) & 0xFFFF;
        String text = new String(b, pos[0] + 2, length, charset);
        pos[0] += 2 + length;
        return text;
    }

    /** A mixed (VCM) and a single-byte (VCS) string of which at most one is given. */
    private String readVcmVcs(byte[] b, int[] pos)
    {
        String mixed = readVcs(b, pos, charset(false));
        String single = readVcs(b, pos, charset(true));
        // The mixed-byte form wins when it is not empty.
        return mixed.isEmpty() ? single : mixed;
    }

    private static String emptyToNull(String text)
    {
        return text == null || text.isEmpty() ? null : text;
    }

    protected Charset charset(boolean singleByte)
    {
        // The charset comes from the session's single-byte or mixed-byte CCSID.
        return Charset.forName(DrdaConnection.encodingOf(singleByte ? session.ccsidSbc : session.ccsidMbc));
    }

    protected boolean isLittleEndian()
    {
        // Numbers are little-endian only for this type definition name, and big-endian for every
        // other.
        return "QTDSQLX86".equals(session.typeDefinitionName);
    }
}
