package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.DB2Column;
import com.welrovo.jdbc.db2.DB2ImplResultSet;
import com.welrovo.jdbc.db2.base.BaseColumnList;
import com.welrovo.jdbc.db2.base.BaseImplConnection;
import com.welrovo.jdbc.db2.base.BaseParameter;
import com.welrovo.jdbc.db2.base.BaseParameterDescriptor;
import com.welrovo.jdbc.db2.base.BaseParameters;
import com.welrovo.jdbc.db2.base.BaseWarnings;
import com.welrovo.jdbc.db2.util.ResultSetEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The requests of one statement, in a package section: prepare (PRPSQLSTT, with the SQLDA of the
 * result in an SQLDARD), describe the parameters (DSCSQLSTT), execute with parameters (EXCSQLSTT
 * and SQLDTA with its FD:OCA descriptor), execute immediately (EXCSQLIMM), set (EXCSQLSET) and open
 * a query (OPNQRY). Requests built one after the other go out as one chain (execute); the replies
 * are matched to them in order.
 */
public class DrdaRequest extends DrdaReply implements ResultSetEvent
{
    static final int INTRDBRQS = 0x2003, RDBNAM = 0x2110;
    static final int PRPSQLSTT = 0x200D, DSCSQLSTT = 0x2008, EXCSQLIMM = 0x200A, EXCSQLSTT = 0x200B,
            OPNQRY = 0x200C, EXCSQLSET = 0x2014;
    static final int RTNSQLDA = 0x2116, TYPSQLDA = 0x2146, SQLSTT = 0x2414, SQLATTR = 0x2450, SQLDTA = 0x2412,
            FDODSC = 0x0010, FDODTA = 0x147A, MAXBLKEXT = 0x2141, MAXRSLCNT = 0x2140;
    /** TYPSQLDA values: the extended SQLDA of the result (output) or of the parameters (input). */
    static final int TYPSQLDA_X_OUTPUT = 4, TYPSQLDA_X_INPUT = 5;
    /** OUTEXP asks for the output parameters of a call; they come back in an SQLDTARD. */
    static final int OUTEXP = 0x2111, SQLDTARD = 0x2413;
    /** RSLSETRM's list of the sections (PKGNAMCSN) of the result sets a call returned. */
    static final int PKGSNLST = 0x2139;
    /** The status byte ending a LOB value the whole of which was read. */
    static final byte STREAM_OK = 0x7F;

    /** What each request of the chain waits for. */
    static final int PREPARE = 1, PREPARE_DESCRIBE = 2, DESCRIBE_INPUT = 3, EXECUTE = 4, IMMEDIATE = 5,
            OPEN = 6, SET = 7;

    /** Result states, as the statement reads them. */
    public static final int STATE_NONE = 0, STATE_DONE = 1, STATE_OPEN = 2;

    public int replyMode;
    public boolean endOfChain = true;
    public boolean chainingPreferred;
    public List<Object> deferredParameters;
    public DrdaPackageSection packageSection;
    public boolean closable;
    public int resultSetCount;
    public DB2ImplResultSet[] resultSets;
    public DB2ImplResultSet[] returnedResultSets;
    public boolean resultSetPending;
    public boolean pendingResultSet;
    public boolean retrying;
    public boolean returnValueReceived;
    public Object packageCursor;
    public int resultState;
    public boolean procedureCall;
    public String procedureName;

    protected BaseParameters parameters;
    protected int updateCount = -1;
    protected int returnValue;
    protected boolean requestBuilt;
    protected boolean queryOpened;
    /** The kinds of the requests sent whose replies are not read yet, in order. */
    protected final Deque<Integer> expected = new ArrayDeque<>();
    /** The SQLCARD after an ENDQRYRM belongs to the query. */
    private boolean endQueryCard;
    /** The cursors of the result sets a call returned (RSLSETRM), and the one being read. */
    private List<DrdaReply> returnedCursors;
    private DrdaReply routing;
    private int routed;
    /** In a batch: the update counts, and how many entries ran before one failed. */
    public int[] updateCounts;
    public int batchExecutedCount;
    public boolean batchMode;
    private int batchIndex;
    private boolean batchFailed;

    public DrdaRequest(BaseImplConnection implConnection, DrdaConnection session, DrdaReader reader,
            DrdaWriter writer, DrdaPackageSection packageSection, boolean closable)
    {
        super(implConnection, session, reader, writer);
        this.packageSection = packageSection;
        this.closable = closable;
    }

    /** Starts a new chain of requests: what was built and not sent is dropped. */
    public void startRequest()
    {
        // Commands built and never flushed are discarded, together with their expected reply
        // kinds.
        commandBuffer.release();
        expected.clear();
        requestBuilt = false;
        updateCount = -1;
        queryOpened = false;
        resultState = STATE_NONE;
        batchIndex = 0;
        batchFailed = false;
        batchExecutedCount = 0;
        resultSetCount = 0;
        resultSets = null;
        returnedResultSets = null;
    }

    public void setParameters(BaseParameters parameters)
    {
        this.parameters = parameters;
    }

    /** The section the statement runs in, taking one from the connection when none is held. */
    protected DrdaPackageSection section() throws SQLException
    {
        if (packageSection == null)
            packageSection = new DrdaPackageSection(databaseName(), null, DrdaConnection.DEFAULT_PACKAGE, 0, null);
        if (packageSection.sectionNumber == 0)
            packageSection.sectionNumber = session.allocateSection(holdable());
        return packageSection;
    }

    protected boolean holdable()
    {
        return !closable;
    }

    private String databaseName()
    {
        return session.getDatabaseName();
    }

    private void startCommand(int codePoint) throws SQLException
    {
        DrdaPackageSection section = section();
        // An empty buffer means a new chain: kinds left from an earlier chain whose replies were
        // not all read are dropped. Otherwise this command joins the chain and its kind is queued
        // behind the others.
        if (commandBuffer.size() == 0)
            expected.clear();
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(codePoint);
        // Every command built here names the statement's section before its own parameters.
        section.write(commandBuffer);
    }

    /**
     * PRPSQLSTT: prepares the text in the statement's section. With describe the server returns
     * the SQLDA of the result (SQLDARD); a query that is not read-only is prepared FOR UPDATE.
     */
    public void buildPrepare(String sql, boolean describe, boolean immediate, boolean query, boolean readOnly)
            throws SQLException
    {
        startCommand(PRPSQLSTT);
        if (describe)
        {
            commandBuffer.writeByte(RTNSQLDA, TRUE);
            commandBuffer.writeByte(TYPSQLDA, TYPSQLDA_X_OUTPUT);
        }
        commandBuffer.endObject();
        // The attribute goes in its own OBJDSS ahead of the statement text, and only for an
        // updatable query.
        if (query && !readOnly)
        {
            commandBuffer.startDss(DrdaCommandBuffer.OBJDSS, true);
            writeText(SQLATTR, "FOR UPDATE ");
        }
        commandBuffer.startDss(DrdaCommandBuffer.OBJDSS, true);
        writeText(SQLSTT, sql);
        // One queue entry per command, however many DSSs it spans; replies are matched to entries
        // in this order.
        expected.add(describe ? PREPARE_DESCRIBE : PREPARE);
    }

    /** DSCSQLSTT: the SQLDA of the parameters of the prepared statement. */
    public void buildDescribeInput(int sequence) throws SQLException
    {
        startCommand(DSCSQLSTT);
        commandBuffer.writeByte(TYPSQLDA, TYPSQLDA_X_INPUT);
        commandBuffer.endObject();
        expected.add(DESCRIBE_INPUT);
    }

    /** OPNQRY: opens the prepared query, with its parameters. */
    public void buildOpen(BaseWarnings warnings, boolean scrollable, int sequence) throws SQLException
    {
        startCommand(OPNQRY);
        commandBuffer.writeInt(QRYBLKSZ, BLOCK_SIZE);
        // 0xFFFF is -1 as a signed two-byte value.
        commandBuffer.writeShort(MAXBLKEXT, 0xFFFF);
        commandBuffer.endObject();
        writeParameters();
        // Replies to this open are read in the statement's own section.
        querySection = packageSection;
        expected.add(OPEN);
    }

    /** EXCSQLSTT: runs the prepared statement with its parameters. */
    public void buildExecute(int sequence, boolean arrayInput, List<?> batch) throws SQLException
    {
        startCommand(EXCSQLSTT);
        if (procedureCall)
        {
            // OUTEXP only when a parameter is out or in/out; the values then come back in an
            // SQLDTARD.
            if (hasOutputParameters())
                commandBuffer.writeByte(OUTEXP, TRUE);
            commandBuffer.writeInt(QRYBLKSZ, BLOCK_SIZE);
            // 0xFFFF, -1 as a signed two-byte value, for the count of result sets the call may
            // return.
            commandBuffer.writeShort(MAXRSLCNT, 0xFFFF);
        }
        commandBuffer.endObject();
        writeParameters();
        expected.add(EXECUTE);
    }

    /** EXCSQLIMM: runs a statement without parameters at once, without preparing it. */
    public void buildExecuteImmediate(String sql, int index) throws SQLException
    {
        startCommand(EXCSQLIMM);
        commandBuffer.endObject();
        // No parameters: only the text follows, in its own OBJDSS.
        commandBuffer.startDss(DrdaCommandBuffer.OBJDSS, true);
        writeText(SQLSTT, sql);
        expected.add(IMMEDIATE);
    }

    /** EXCSQLSET: a SET statement, run to set the server's special registers. */
    public void buildExecuteSet(String sql, int index) throws SQLException
    {
        // Unlike startCommand: no section is written, and expected is not cleared on an empty
        // buffer.
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(EXCSQLSET);
        commandBuffer.endObject();
        commandBuffer.startDss(DrdaCommandBuffer.OBJDSS, true);
        writeText(SQLSTT, sql);
        expected.add(SET);
    }

    /**
     * INTRDBRQS, sent over a second conversation: asks the server to stop the request running on
     * the target's conversation, in the database the connection opened.
     */
    public void buildCancel(Object target)
    {
        // The cancel is a chain of its own; no reply kind is queued for it.
        commandBuffer.release();
        expected.clear();
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(INTRDBRQS);
        String database = databaseName();
        // Anything from the first ';' on is left out of the name sent.
        int attributes = database.indexOf(';');
        // RDBNAM is sent padded to 18.
        commandBuffer.writePaddedString(RDBNAM, attributes >= 0 ? database.substring(0, attributes) : database, 18);
        commandBuffer.endObject();
    }

    /** The requests built make one chain, ready to be sent. */
    public void buildRequest()
    {
        // With nothing built, execute sends nothing and returns.
        requestBuilt = commandBuffer.size() > 0;
    }

    /** Sends the requests built and reads their replies. */
    public void execute(BaseWarnings warnings) throws SQLException
    {
        if (!requestBuilt)
            return;
        // Cleared before sending, so after a failed flush or reply the same chain is not sent
        // again.
        requestBuilt = false;
        // A flag left from an earlier chain must not make this chain's first SQLCARD count as a
        // query's.
        endQueryCard = false;
        flush();
        processReply(warnings);
    }

    /** SQLSTT and SQLATTR: a nullable mixed string (4-byte length) and a null single-byte one. */
    private void writeText(int codePoint, String text)
    {
        byte[] bytes = text.getBytes(charset(false));
        commandBuffer.startObject(codePoint);
        // Null indicator 0, then the 4-byte big-endian length of the encoded bytes (not
        // characters): 8 bytes of text give 00 00 00 00 08.
        commandBuffer.writeRaw(new byte[] { 0, (byte) (bytes.length >>> 24), (byte) (bytes.length >>> 16),
                (byte) (bytes.length >>> 8), (byte) bytes.length }, 0, 5);
        commandBuffer.writeRaw(bytes, 0, bytes.length);
        // 0xFF: the single-byte form is null.
        commandBuffer.writeRaw(new byte[] { (byte) 0xFF }, 0, 1);
        commandBuffer.endObject();
    }

    // ------------------------------------------------------------------ parameters (SQLDTA)

    /** SQLDTA: the FD:OCA descriptor of the parameters (FDODSC) and their values (FDODTA). */
    protected void writeParameters() throws SQLException
    {
        int count = parameters == null ? 0 : parameters.getCount();
        // No parameters: no SQLDTA is written at all.
        if (count == 0)
            return;
        ByteArrayOutputStream descriptor = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        List<byte[]> external = new ArrayList<>();
        data.write(0);                                   // the row is there
        // Groups of at most 84: 3 + 3 * 84 = 255, the most a one-byte triplet length holds. 100
        // parameters give groups of 84 and 16, with lengths 255 and 51.
        for (int group = 0; group < count; group += 84)
        {
            int size = Math.min(84, count - group);
            descriptor.write(3 + 3 * size);
            descriptor.write(0x76);                      // NGDA triplet
            descriptor.write(0xD0);
            for (int i = group; i < group + size; i++)
            {
                // Parameters are fetched 1-based, descriptors 0-based.
                BaseParameter parameter = parameters.getParameter(i + 1, BaseParameters.SLOT_IN);
                Object value = parameter == null ? null : parameter.getValue();
                // The type set on the parameter, else the described one, else NULL; it matters
                // only for a null value or for choosing BLOB/CLOB.
                int declared = parameter != null && parameter.sqlType != Types.NULL ? parameter.sqlType
                        : parameters.getDescriptor(i) != null ? parameters.getDescriptor(i).sqlType : Types.NULL;
                int scale = parameter == null ? 0 : parameter.scale;
                encodeParameter(value, declared, scale, descriptor, data, external);
            }
        }
        descriptor.write(new byte[] { 0x06, 0x71, (byte) 0xE4, (byte) 0xD0, 0x00, 0x01 }, 0, 6);   // SQLDTA RLO
        commandBuffer.startDss(DrdaCommandBuffer.OBJDSS, true);
        commandBuffer.startObject(SQLDTA);
        commandBuffer.writeBytes(FDODSC, descriptor.toByteArray());
        commandBuffer.writeBytes(FDODTA, data.toByteArray());
        commandBuffer.endObject();
        // Each LOB follows in its own OBJDSS, in parameter order, matching the order of their
        // lengths in the row.
        for (byte[] lob : external)
        {
            commandBuffer.startDss(DrdaCommandBuffer.OBJDSS, true);
            commandBuffer.writeBytes(EXTDTA, lob);
        }
    }

    /**
     * One parameter: its DRDA type and length in the descriptor, its null indicator and value in
     * the data. The type follows the Java value (or, for NULL, the type declared).
     */
    protected void encodeParameter(Object value, int declared, int scale, ByteArrayOutputStream descriptor,
            ByteArrayOutputStream data, List<byte[]> external) throws SQLException
    {
        value = materialize(value);
        int type;
        int length;
        byte[] bytes;
        if (value == null)
        {
            switch (declared)
            {
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    type = DrdaColumnDescriptor.DRDA_INTEGER;
                    length = 4;
                    break;
                case Types.BIGINT:
                    type = DrdaColumnDescriptor.DRDA_INTEGER8;
                    length = 8;
                    break;
                case Types.REAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                    type = DrdaColumnDescriptor.DRDA_FLOAT8;
                    length = 8;
                    break;
                case Types.DECIMAL:
                case Types.NUMERIC:
                    type = DrdaColumnDescriptor.DRDA_DECIMAL;
                    // Precision 31 in the high byte, scale 0 in the low: 0x1F00.
                    length = 31 << 8;
                    break;
                case Types.DATE:
                    type = DrdaColumnDescriptor.DRDA_DATE;
                    length = 10;
                    break;
                case Types.TIME:
                    type = DrdaColumnDescriptor.DRDA_TIME;
                    length = 8;
                    break;
                case Types.TIMESTAMP:
                    type = DrdaColumnDescriptor.DRDA_TIMESTAMP;
                    length = 29;
                    break;
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                    type = DrdaColumnDescriptor.DRDA_VARBYTE;
                    length = 32767;
                    break;
                case Types.BLOB:
                    type = DrdaColumnDescriptor.DRDA_LOBBYTES;
                    // 0x8004: the LOB's length is carried as 4 bytes in the data, as writeExternal
                    // writes it.
                    length = 0x8004;
                    break;
                case Types.CLOB:
                    type = DrdaColumnDescriptor.DRDA_LOBCMIXED;
                    length = 0x8004;
                    break;
                case Types.BOOLEAN:
                case Types.BIT:
                    type = DrdaColumnDescriptor.DRDA_BOOLEAN;
                    length = 1;
                    break;
                default:
                    type = DrdaColumnDescriptor.DRDA_VARMIX;
                    length = 32767;
                    break;
            }
            // type | 1 is the nullable form, so every value is preceded by a null indicator; 0xFF
            // marks null and no value bytes follow.
            writeDescriptor(descriptor, type | 1, length);
            data.write(0xFF);
            return;
        }
        // Byte and Short are widened and sent as 4-byte INTEGER.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
        {
            type = DrdaColumnDescriptor.DRDA_INTEGER;
            length = 4;
            bytes = bigEndian(((Number) value).longValue(), 4);
        }
        else if (value instanceof Long || value instanceof java.math.BigInteger)
        {
            // A BigInteger is sent as its low 64 bits (longValue).
            type = DrdaColumnDescriptor.DRDA_INTEGER8;
            length = 8;
            bytes = bigEndian(((Number) value).longValue(), 8);
        }
        else if (value instanceof Float)
        {
            type = DrdaColumnDescriptor.DRDA_FLOAT4;
            length = 4;
            bytes = bigEndian(Float.floatToIntBits((Float) value), 4);
        }
        else if (value instanceof Double)
        {
            type = DrdaColumnDescriptor.DRDA_FLOAT8;
            length = 8;
            bytes = bigEndian(Double.doubleToLongBits((Double) value), 8);
        }
        else if (value instanceof BigDecimal)
        {
            BigDecimal decimal = (BigDecimal) value;
            // Scale is clamped so that integer digits plus scale fit in 31, and it never goes
            // below 0. 12345.678 keeps scale 3; 1E+3 (scale -3) gets 0; a 35-digit fraction gets
            // 31.
            int valueScale = Math.max(0, Math.min(31 - Math.max(0, decimal.precision() - decimal.scale()), decimal.scale()));
            int precision = 31;
            type = DrdaColumnDescriptor.DRDA_DECIMAL;
            // Precision is always 31: scale 3 gives length 0x1F03.
            length = precision << 8 | valueScale;
            bytes = DrdaColumnDescriptor.packDecimal(decimal, precision, valueScale);
        }
        else if (value instanceof Boolean)
        {
            type = DrdaColumnDescriptor.DRDA_BOOLEAN;
            length = 1;
            bytes = new byte[] { (byte) ((Boolean) value ? 1 : 0) };
        }
        else if (value instanceof java.sql.Date)
        {
            type = DrdaColumnDescriptor.DRDA_DATE;
            length = 10;
            // Date.toString is yyyy-mm-dd, 10 characters.
            bytes = value.toString().getBytes(charset(true));
        }
        else if (value instanceof java.sql.Time)
        {
            type = DrdaColumnDescriptor.DRDA_TIME;
            length = 8;
            // hh:mm:ss becomes hh.mm.ss, 8 characters: 13:45:00 is sent as 13.45.00.
            bytes = value.toString().replace(':', '.').getBytes(charset(true));
        }
        else if (value instanceof java.util.Date)
        {
            // Only Timestamp and plain java.util.Date reach here: java.sql.Date and Time are
            // subclasses of it, tested first above.
            java.sql.Timestamp timestamp = value instanceof java.sql.Timestamp ? (java.sql.Timestamp) value
                    : new java.sql.Timestamp(((java.util.Date) value).getTime());
            type = DrdaColumnDescriptor.DRDA_TIMESTAMP;
            length = 29;
            String text = timestamp.toString();                         // yyyy-mm-dd hh:mm:ss.f...
            String nanos = String.format("%09d", timestamp.getNanos());
            // yyyy-mm-dd hh:mm:ss.f... becomes yyyy-mm-dd-hh.mm.ss.nnnnnnnnn, 29 characters,
            // nanoseconds zero-padded to nine digits.
            text = text.substring(0, 10) + '-' + text.substring(11, 19).replace(':', '.') + '.' + nanos;
            bytes = text.getBytes(charset(true));
        }
        else if (value instanceof byte[])
        {
            byte[] binary = (byte[]) value;
            // Over 32767 bytes (the largest two-byte length) or declared BLOB: sent as EXTDTA.
            if (binary.length > 32767 || declared == Types.BLOB)
            {
                writeExternal(DrdaColumnDescriptor.DRDA_LOBBYTES, binary, descriptor, data, external);
                return;
            }
            type = DrdaColumnDescriptor.DRDA_VARBYTE;
            length = 32767;
            bytes = withLength(binary);
        }
        else
        {
            // The byte length of the encoded text decides, so text under 32767 characters can
            // still go as a CLOB.
            byte[] text = value.toString().getBytes(charset(false));
            if (text.length > 32767 || declared == Types.CLOB)
            {
                writeExternal(DrdaColumnDescriptor.DRDA_LOBCMIXED, text, descriptor, data, external);
                return;
            }
            type = DrdaColumnDescriptor.DRDA_VARMIX;
            length = 32767;
            bytes = withLength(text);
        }
        writeDescriptor(descriptor, type | 1, length);
        data.write(0);
        data.write(bytes, 0, bytes.length);
    }

    /** A parameter is out or in/out (mode 4 or 2). */
    private boolean hasOutputParameters()
    {
        if (parameters != null)
            for (int i = 0; i < parameters.getCount(); i++)
                if (parameters.getDescriptor(i) != null && (parameters.getDescriptor(i).mode == 2 || parameters.getDescriptor(i).mode == 4))
                    return true;
        return false;
    }

    /**
     * SQLDTARD: the values of the output parameters of a call, described by FD:OCA (FDODSC) and
     * sent as a row (FDODTA), in the order of the parameters.
     */
    private SQLException readOutputParameters(DrdaReader.Ddm reply, BaseWarnings warnings) throws SQLException
    {
        DrdaReader.Ddm fdodsc = reply.find(FDODSC), fdodta = reply.find(FDODTA);
        if (fdodsc == null || fdodta == null || parameters == null)
            return null;
        DrdaReply values = new DrdaReply(implConnection, session, reader, writer);
        values.readQueryDescriptor(fdodsc.bytes());
        byte[] b = fdodta.bytes();
        // One shared position: readSqlca and each decode advance it through the row.
        int[] pos = { 0 };
        Sqlca sqlca = lastSqlca = readSqlca(b, pos);
        SQLException error = check(sqlca, warnings);
        // After the SQLCA, byte 0 means the row of values follows; any other byte, or an error,
        // leaves the outputs unset.
        if (error != null || b[pos[0]++] != 0)
            return error;
        // the server describes every parameter (those not out as NULL) or only the out ones
        boolean all = values.columns.length == parameters.getCount();
        java.nio.charset.Charset mixed = charset(false);
        int column = 0;
        // Stops when the described columns run out, even if parameters remain.
        for (int i = 0; i < parameters.getCount() && column < values.columns.length; i++)
        {
            BaseParameterDescriptor descriptor = parameters.getDescriptor(i);
            boolean output = descriptor != null && (descriptor.mode == 2 || descriptor.mode == 4);
            if (!output && !all)
                continue;
            DrdaColumn out = values.columns[column++];
            // Decoded even when not an output, so the position stays in step with the columns.
            Object value = toJava(out, out.decode(b, pos, isLittleEndian(), charset(true), mixed,
                    java.nio.charset.Charset.forName("UTF-16BE")));
            // Output parameters are set 1-based.
            if (output)
                parameters.getOutputParameter(i + 1).setValue(out.dataType.sqlType, value);
        }
        return null;
    }

    /** Blobs, clobs and streams are sent with their whole contents. */
    private Object materialize(Object value) throws SQLException
    {
        try
        {
            if (value instanceof Blob)
                return ((Blob) value).getBytes(1, (int) ((Blob) value).length());
            if (value instanceof Clob)
                return ((Clob) value).getSubString(1, (int) ((Clob) value).length());
            // Streams and readers are read to their end, and the whole value is held in memory.
            if (value instanceof InputStream)
                return ((InputStream) value).readAllBytes();
            if (value instanceof Reader)
            {
                StringBuilder text = new StringBuilder();
                char[] chunk = new char[8192];
                for (int n; (n = ((Reader) value).read(chunk)) > 0;)
                    text.append(chunk, 0, n);
                return text.toString();
            }
            return value;
        }
        catch (IOException e)
        {
            throw new SQLException("A parameter stream could not be read: " + e.getMessage(), "HY000", e);
        }
    }

    private static void writeDescriptor(ByteArrayOutputStream descriptor, int type, int length)
    {
        descriptor.write(type);
        // Two bytes big-endian: 0x8004 is written 80 04, 32767 is 7F FF.
        descriptor.write(length >> 8);
        descriptor.write(length);
    }

    /** A LOB parameter sent as EXTDTA: its length in the data, the value itself after the row. */
    private static void writeExternal(int type, byte[] bytes, ByteArrayOutputStream descriptor, ByteArrayOutputStream data,
            List<byte[]> external)
    {
        writeDescriptor(descriptor, type | 1, 0x8004);
        data.write(0);
        // The 4-byte length counts the value only, not the indicator and status byte sent with it.
        data.write(bigEndian(bytes.length, 4), 0, 4);
        external.add(withIndicator(bytes));
    }

    private static byte[] bigEndian(long value, int size)
    {
        byte[] b = new byte[size];
        // Keeps the low size bytes: bigEndian(258, 4) is 00 00 01 02.
        for (int i = size - 1; i >= 0; i--, value >>= 8)
            b[i] = (byte) value;
        return b;
    }

    private static byte[] withLength(byte[] bytes)
    {
        byte[] b = new byte[bytes.length + 2];
        // Callers keep bytes.length at 32767 or less, so two bytes hold it.
        b[0] = (byte) (bytes.length >> 8);
        b[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, b, 2, bytes.length);
        return b;
    }

    /**
     * EXTDTA of a nullable LOB: the null indicator, the value, and the status byte (STREAM_OK) a
     * client of the product id this driver gives (DrdaSecureSession.PRODUCT_ID) ends a value with.
     */
    private static byte[] withIndicator(byte[] bytes)
    {
        byte[] b = new byte[bytes.length + 2];
        // b[0] stays 0, the not-null indicator; the result is 2 bytes longer than the value.
        System.arraycopy(bytes, 0, b, 1, bytes.length);
        b[b.length - 1] = STREAM_OK;
        return b;
    }

    // ------------------------------------------------------------------ replies

    @Override
    protected SQLException handleReply(DrdaReader.Ddm reply, BaseWarnings warnings) throws SQLException
    {
        switch (reply.codePoint)
        {
            case RSLSETRM:
            {
                // Cursors are kept in PKGSNLST order; the OPNQRYRMs that follow are routed to them
                // in the same order.
                returnedCursors = new ArrayList<>();
                routed = 0;
                DrdaReader.Ddm list = reply.find(PKGSNLST);
                if (list != null)
                    for (DrdaReader.Ddm name : list.children())
                        if (name.codePoint == PKGNAMCSN)
                        {
                            DrdaReply cursor = new DrdaReply(implConnection, session, reader, writer);
                            cursor.querySection = readSection(name.bytes());
                            returnedCursors.add(cursor);
                        }
                return null;
            }
            case OPNQRYRM:
                // While returned cursors remain unrouted, an OPNQRYRM is theirs, not the
                // statement's own open.
                if (returnedCursors != null && routed < returnedCursors.size())
                {
                    routing = returnedCursors.get(routed++);
                    return routing.handleReply(reply, warnings);
                }
                // The statement's own open consumes its OPEN entry.
                expected.poll();
                queryOpened = true;
                return super.handleReply(reply, warnings);
            case SQLDTARD:
            {
                SQLException error = readOutputParameters(reply, warnings);
                // The call's SQLCA is inside the SQLDTARD, so the execute's entry is consumed
                // here.
                Integer kind = expected.poll();
                if (kind != null && (kind == EXECUTE || kind == IMMEDIATE))
                    executed(error);
                return error;
            }
            case SQLCINRD:
                // Column descriptions for the returned cursor now being read.
                if (routing != null)
                    routing.setColumns(routing.readSqlda(reply.bytes(), new int[] { 0 }));
                return null;
            case QRYDSC:
            case QRYDTA:
            case EXTDTA:
                // Query data goes to the returned cursor opened last, else to this statement's
                // query.
                return routing != null ? routing.handleReply(reply, warnings) : super.handleReply(reply, warnings);
            case ENDQRYRM:
                // The next SQLCARD ends the query and consumes no queue entry.
                endQueryCard = true;
                return routing != null ? routing.handleReply(reply, warnings) : super.handleReply(reply, warnings);
            case SQLCARD:
            {
                int[] pos = { 0 };
                lastSqlca = readSqlca(reply.bytes(), pos);
                SQLException error = check(lastSqlca, warnings);
                if (endQueryCard)
                {
                    endQueryCard = false;
                    return error;
                }
                // Any other SQLCARD consumes the next entry; for prepares and sets only the error
                // or warnings are kept.
                Integer kind = expected.poll();
                if (kind != null && (kind == EXECUTE || kind == IMMEDIATE))
                    executed(error);
                return error;
            }
            default:
                return super.handleReply(reply, warnings);
        }
    }

    /** A PKGNAMCSN the server sent: fixed (64 bytes) or with the names' lengths. */
    private DrdaPackageSection readSection(byte[] b)
    {
        String encoding = session.hostEncoding;
        String[] names = new String[3];
        int p = 0;
        for (int i = 0; i < 3; i++)
        {
            // A 64-byte PKGNAMCSN has fixed-length names; otherwise each name is preceded by a
            // two-byte length.
            int length = b.length == 64 ? DrdaPackageName.NAME_LENGTH : ((b[p] & 0xFF) << 8 | (b[p + 1] & 0xFF));
            if (b.length != 64)
                p += 2;
            names[i] = new String(b, p, length, java.nio.charset.Charset.forName(encoding)).trim();
            p += length;
        }
        // The names are followed by the 8-byte consistency token and the two-byte section number.
        byte[] token = java.util.Arrays.copyOfRange(b, p, p + 8);
        int section = (b[p + 8] & 0xFF) << 8 | (b[p + 9] & 0xFF);
        return new DrdaPackageSection(names[0], names[1], names[2], section, token);
    }

    /** After the reply: the cursors of the result sets a call returned, as result sets. */
    @Override
    protected void finishReply() throws SQLException
    {
        super.finishReply();
        if (returnedCursors == null)
            return;
        List<DrdaReply> cursors = returnedCursors;
        // Cleared first, so a further finishReply does not wrap the cursors again.
        returnedCursors = null;
        routing = null;
        resultSets = new DB2ImplResultSet[cursors.size()];
        for (int i = 0; i < resultSets.length; i++)
        {
            // Each cursor finishes its own reply before it is wrapped.
            cursors.get(i).finishReply();
            resultSets[i] = wrapResultSet(cursors.get(i));
        }
        resultSetCount = resultSets.length;
        returnedResultSets = resultSets;
        // A call that returned result sets reports -1 as its update count.
        queryOpened = resultSetCount > 0;
    }

    /** The result set over a cursor a call returned. */
    protected DB2ImplResultSet wrapResultSet(DrdaReply cursor) throws SQLException
    {
        return new DB2ImplResultSet(cursor, session);
    }

    /** The reply of an execute: the rows it changed (SQLERRD3), the return value of a call. */
    private void executed(SQLException error)
    {
        // An error gives -1, no SQLCA gives 0, and a negative SQLERRD3 gives 0.
        updateCount = error != null ? -1 : lastSqlca == null ? 0 : Math.max(lastSqlca.errd[2], 0);
        if (procedureCall && lastSqlca != null)
        {
            // A call's return value is taken from the first SQLERRD entry.
            returnValue = lastSqlca.errd[0];
            returnValueReceived = true;
        }
        // Counts are stored in reply order. After the first failure, later successes still get
        // counts but no longer raise batchExecutedCount: ok, fail, ok gives a count of 1.
        if (updateCounts != null && batchIndex < updateCounts.length)
        {
            updateCounts[batchIndex++] = error != null ? Statement.EXECUTE_FAILED : updateCount;
            if (error != null)
                batchFailed = true;
            else if (!batchFailed)
                batchExecutedCount++;
        }
    }

    @Override
    protected SQLException readSqldard(DrdaReader.Ddm reply, BaseWarnings warnings)
    {
        // The entry is taken off the queue whatever its kind; only DESCRIBE_INPUT fills the
        // parameter descriptors.
        Integer kind = expected.poll();
        if (kind == null || kind != DESCRIBE_INPUT)
            return super.readSqldard(reply, warnings);
        return readSqldard(reply, warnings, this::describeParameters);
    }

    /** Fills the parameter descriptors from the SQLDA of the parameters. */
    protected void describeParameters(DrdaColumn[] described)
    {
        if (parameters == null)
            return;
        // Described columns or parameters beyond the shorter of the two are left as they are.
        for (int i = 0; i < described.length && i < parameters.getCount(); i++)
        {
            DrdaColumn column = described[i];
            BaseParameterDescriptor descriptor = parameters.getDescriptor(i);
            if (descriptor == null)
                parameters.setDescriptor(i, descriptor = new BaseParameterDescriptor());
            descriptor.sqlType = column.dataType.sqlType;
            descriptor.typeName = column.dataType.typeName;
            descriptor.precision = column.dataType.precision;
            descriptor.scale = column.dataType.scale;
            // Lengths above Integer.MAX_VALUE become Integer.MAX_VALUE.
            descriptor.length = (int) Math.min(column.length, Integer.MAX_VALUE);
            descriptor.nullable = column.nullable ? java.sql.ParameterMetaData.parameterNullable
                    : java.sql.ParameterMetaData.parameterNoNulls;
            // A mode of 0 from the server keeps the mode already set.
            if (column.parameterMode != 0)
                descriptor.mode = column.parameterMode;
            descriptor.codePage = column.ccsid;
        }
    }

    // ------------------------------------------------------------------ results

    /** STATE_OPEN when the requests opened a query, else STATE_DONE. */
    public int getResultState()
    {
        // Also stores the state in resultState.
        resultState = queryOpened ? STATE_OPEN : STATE_DONE;
        return resultState;
    }

    /** The rows the last execute changed; -1 when it gave a result set. */
    public int getUpdateCount()
    {
        return queryOpened ? -1 : updateCount;
    }

    public int getReturnValue()
    {
        return returnValue;
    }

    /** The result columns the server described, as ResultSetMetaData reports them. */
    public BaseColumnList getColumnInfo()
    {
        if (columns == null)
            return null;
        BaseColumnList list = new BaseColumnList();
        for (DrdaColumn column : columns)
        {
            DB2Column info = new DB2Column();
            ColumnTypeMapper.apply(info, column, null, implConn == null ? null : implConn.timestampScaleGT9Behavior);
            info.name = column.name;
            info.label = column.label;
            info.tableName = column.tableName;
            info.schemaName = column.schemaName;
            info.catalogName = column.catalogName;
            info.baseColumnName = column.baseColumnName;
            info.baseTableName = column.baseTableName;
            info.baseSchemaName = column.baseSchemaName;
            list.add(info);
        }
        return list;
    }

    /** Closes the cursor the statement's last query left open. */
    public void releaseCursor() throws SQLException
    {
        // No open cursor: nothing is sent.
        if (!cursorOpen)
            return;
        closeCursor(null, true);
        send();
        try
        {
            processReply(null);
        }
        finally
        {
            // Released even when reading the reply throws, so the next chain starts from an empty
            // buffer.
            commandBuffer.release();
        }
    }

    /** Forgets the replies read: rows, update count, result state. */
    @Override
    public void clearReply()
    {
        super.clearReply();
        updateCount = -1;
        queryOpened = false;
        // Entries for unread replies would otherwise be matched to the next chain's replies.
        expected.clear();
    }

    /** Forgets everything of the last run: what was built, what was read, the batch. */
    public void clearState()
    {
        clearReply();
        commandBuffer.release();
        requestBuilt = false;
        updateCounts = null;
        batchMode = false;
        // The parameters and the section held are kept.
        procedureCall = false;
    }
}
