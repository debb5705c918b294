/*
 * Holds one column or parameter value as an InputStream and converts it on demand to the JDBC
 * getter types. The setters, clearValue and readFrom replace the held stream and drop any pending
 * value, while applyPendingValue installs a pending stream instead. Each text-based getter goes
 * through getString, which reads the held stream to its end, decodes it chunk by chunk, closes it
 * and then parses the trimmed text, so the first such read consumes the stored stream. The stream
 * getters hand out that same stream, wrapped in TrackedInputStream or TrackedReader so limits can
 * be applied. Non-SQL failures during conversion surface as error 6024.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.InputStreamReaderAdapter;
import com.welrovo.jdbc.mongodb.util.StreamUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

/**
 * Column type 15 is what the constructor, copyFrom and setBinaryStream install; setNull and
 * setObject may replace it with the caller's type.
 */
public class BinaryStreamData extends BaseData {
    private static String footprint = "$Revision$";
    /**
     * An InputStream.
     */
    protected InputStream inputStream;

    /**
     * Whether readers returned by getCharacterStream are wrapped.
     */
    private boolean wrapEnabled = true;


    /**
     * Starts with column type 15, the same type copyFrom and setBinaryStream restore.
     */
    public BinaryStreamData()
    {
        columnType = 15;
    }


    // METHODS OF BaseData class


    @Override
    public void copyFrom(BaseData data) throws SQLException
    {
        // super.copyFrom runs first, so the isNull test below sees the state it leaves.
        super.copyFrom(data);
        if (isNull == false) {
            // A source of the same class hands over its stream object itself, so both objects then
            // share one stream and a read through either advances the other.
            if (data instanceof BinaryStreamData) {
                inputStream = ((BinaryStreamData) data).inputStream;
            }
            else {
                // Any other source is asked for a stream with no limit (-1), using the
                // connection's own exceptions object.
                inputStream = data.openStream(-1, connection, connection.exceptions);
            }
        }
        // Reset after super.copyFrom so this object keeps type 15 whatever type the source
        // carried.
        columnType = 15;
    }

    @Override
    protected void applyPendingValue() throws SQLException
    {
        // The first pending value is the stream to install; it must be an InputStream or null, or
        // the cast fails.
        InputStream _stream = (InputStream) pendingValues[0];
        // A null pending stream marks the value SQL NULL.
        isNull = (_stream == null);
        inputStream = _stream;
    }


    // JDBC SUPPORTING METHODS


    @Override
    public void setNull(int sqlType) throws SQLException
    {
        // Only types that supportsSqlType accepts may be set null; any other type fails with
        // SQLSTATE HY000 and leaves the value untouched.
        if (supportsSqlType(sqlType) == false) {
            String msg =
                "It is a development-time error to specify this type to 'setNull' on this BaseData object.";
            throw new SQLException(msg, "HY000");
        }
        isNull = true;
        // Unlike setBinaryStream, the given type is kept as the column type.
        this.columnType = sqlType;
        inputStream = null;
        // Clearing the changed flag and pending values leaves this null as the only value held.
        isdataChanged = false;
        pendingValues = null;
    }

    @Override
    public void clearValue()
    {
        isNull = true;
        inputStream = null;
        isdataChanged = false;
        pendingValues = null;
    }

    @Override
    public void setBinaryStream(InputStream inputx) throws SQLException
    {
        // The column type returns to 15 even if setObject or setNull had set another.
        columnType = 15;
        isdataChanged = false;
        pendingValues = null;
        // A null stream is stored as SQL NULL rather than as a non-null value with no stream.
        if (inputx == null) {
            isNull = true;
            inputStream = null;
        }
        else {
            isNull = false;
            inputStream = inputx;
        }
    }

    @Override
    public void setObject(int targetSqlType, Object value) throws SQLException
    {
        // The caller's target type is kept as given, with no supportsSqlType check.
        columnType = targetSqlType;
        isdataChanged = false;
        pendingValues = null;
        if (value == null) {
            isNull = true;
            inputStream = null;
        }
        else {
            isNull = false;
            // A non-null value must be an InputStream, or the cast throws ClassCastException.
            inputStream = (InputStream) value;
        }
    }


    @Override
    public Object getObject() throws SQLException
    {
        if (isNull) {
            return null;
        }
        else {
            // The held stream object itself is returned, not a copy, so reading it consumes the
            // value.
            return inputStream;
        }
    }

    @Override
    public InputStream getBinaryStream() throws SQLException
    {
        // Returns the raw field with no isNull check and no TrackedInputStream wrapper.
        return inputStream;
    }

    @Override
    public InputStream getBinaryStream(
            int streamLimit, BaseConnection connection, BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return null;
        }
        InputStream rs = inputStream;
        if (rs != null) {
            // A bare stream is wrapped with expected length -1; the wrapper is not stored back, so
            // each call builds a new one around the same underlying stream.
            if (rs instanceof TrackedInputStream == false) {
                int expected_length = -1;
                rs = new TrackedInputStream(rs, expected_length, connection, exceptions);
            }
            // -1 means no limit; any other value becomes the wrapper's readLimit, e.g. streamLimit
            // 4096 sets readLimit to 4096.
            if (streamLimit != -1) {
                ((TrackedInputStream) rs).readLimit = streamLimit;
            }
        }
        return rs;
    }


    @Override
    public InputStream getBinaryStream(
            int streamLimit, BaseConnection connection, BaseExceptions exceptions,
            boolean ascii)
        throws SQLException
    {
        if (isNull) {
            return null;
        }
        // Same steps as the three-argument form; the ascii flag does not change the result.
        InputStream rs = inputStream;
        if (rs != null) {
            if (rs instanceof TrackedInputStream == false) {
                int expected_length = -1;
                rs = new TrackedInputStream(rs, expected_length, connection, exceptions);
            }
            if (streamLimit != -1) {
                ((TrackedInputStream) rs).readLimit = streamLimit;
            }
        }
        return rs;
    }

    @Override
    public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException
    {
        if (isNull) {
            return null;
        }

        try {
            BigDecimal value = null;
            // The whole stream is read and decoded by getString, then trimmed, so " 12.50 " parses
            // as 12.50.
            String s = getString(-1, exceptions);
            value = new BigDecimal(s.trim());
            return value;
        }
        catch (Exception x) {
            // SQLExceptions pass through unchanged; other failures, such as a
            // NumberFormatException from text that is not a number, become error 6024.
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public Blob getBlob(BaseConnection connection, BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return null;
        }

        try {
            wrapEnabled = false;
            // The stream, wrapped in a TrackedInputStream with no limit, goes to BufferedBlob, and
            // BaseBlob presents that buffer together with the connection.
            InputStream in = getBinaryStream(-1, connection, exceptions);
            wrapEnabled = true;
            BufferedBlob buffer = new BufferedBlob(exceptions, in);
            return new BaseBlob(buffer, connection, exceptions);
        }
        catch (Exception x) {
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public boolean getBoolean(BaseExceptions exceptions) throws SQLException
    {
        if (isNull) {
            return false;
        }

        try {
            boolean value = false;
            String s = getString(-1, exceptions).trim();
            // Only true, 1, false and 0 are accepted, ignoring case and surrounding blanks; "yes"
            // raises error 6024.
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("1")) {
                value = true;
            }
            else if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("0")) {
                value = false;
            }
            else {
                // This SQLException is thrown inside the try and passes through the catch below
                // unchanged.
                throw exceptions.createSqlException(6024);
            }
            return value;
        }
        catch (Exception x) {
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }

    }

    @Override
    public byte getByte(BaseExceptions exceptions) throws SQLException
    {
        if (isNull) {
            return 0;
        }

        try {
            byte b = 0;
            String s = getString(-1, exceptions).trim();
            // Byte.parseByte accepts only -128 to 127, so "200" throws NumberFormatException,
            // reported as error 6024.
            b = Byte.parseByte(s);
            return b;
        }

        catch (Exception x) {
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public byte [] getBytes(int streamLimit, CharsetConverter conv,
            BaseExceptions exceptions) throws SQLException
    {
        if (isNull) {
            return null;
        }

        try {
            String value = getString(-1, exceptions);
            // The decoded text is encoded again with conv through toBytes, so the result follows
            // that converter rather than the raw stream bytes.
            byte[] k = toBytes(value, conv, exceptions);
            // Truncation counts encoded bytes: 10 bytes with streamLimit 4 returns the first 4.
            if (streamLimit != -1 && k.length > streamLimit) {
                byte[] tmp = new byte[streamLimit];
                System.arraycopy(k, 0, tmp, 0, streamLimit);
                return tmp;
            }
            else {
                return k;
            }
        }

        catch (Exception x) {
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public short getShort(BaseExceptions exceptions) throws SQLException
    {
        if (isNull) {
            return 0;
        }

        try {
            short s = 0;
            String temp = getString(-1, exceptions).trim();
            // Short.parseShort rejects text outside -32768 to 32767 and any decimal point, so
            // "1.0" becomes error 6024.
            s = Short.parseShort(temp);
            return s;
        }

        catch (Exception x) {
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public int getInt(BaseExceptions exceptions) throws SQLException
    {
        if (isNull) {
            return 0;
        }

        try {
            int i = 0;
            String temp = getString(-1, exceptions).trim();
            // Fractional text such as "3.5" is rejected by Integer.parseInt rather than truncated.
            i = Integer.parseInt(temp);
            return i;
        }

        catch (Exception x) {
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public long getLong(BaseExceptions exceptions) throws SQLException
    {
        if (isNull) {
            return 0;
        }
        try {
            long l = 0;
            String temp = getString(-1, exceptions).trim();
            l = Long.parseLong(temp);
            return l;
        }
        catch (Exception x) {
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public float getFloat(BaseExceptions exceptions) throws SQLException
    {
        if (isNull) {
            return 0;
        }

        try {
            float f = 0;
            String temp = getString(-1, exceptions).trim();
            // Float.valueOf also accepts forms like "1e3" and "NaN", and text beyond the float
            // range yields infinity rather than an error.
            f = Float.valueOf(temp).floatValue();
            return f;
        }
        catch (Exception x) {
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public double getDouble(BaseExceptions exceptions) throws SQLException
    {
        if (isNull) {
            return 0;
        }

        try {
            double d = 0;
            String temp = getString(-1, exceptions).trim();
            // As with getFloat, "1e400" yields infinity instead of error 6024.
            d = Double.valueOf(temp).doubleValue();
            return d;
        }

        catch (Exception x) {
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public String getString(int streamLimit, BaseExceptions exceptions) throws SQLException
    {
        if (isNull) {
            return null;
        }

        InputStream is = null;

        // Reads the held field directly rather than through getBinaryStream, so no readLimit
        // applies to this read.
        try {
            is = inputStream;
            // The buffer size comes from the tracked stream's expectedLength when it lies between
            // 1 and Integer.MAX_VALUE: expectedLength 500 gives a 500-byte buffer, while -1 or 0
            // falls back to 10240.
            int bufferChunk = -1;
            if (is instanceof TrackedInputStream) {
                long len = ((TrackedInputStream) is).expectedLength;
                if (len > 0 && len <= Integer.MAX_VALUE) {
                    bufferChunk = (int) len;
                }
            }
            if (bufferChunk == -1) {
                bufferChunk = 10240; // non-zero default guess
            }
            StringBuilder b = new StringBuilder(bufferChunk);
            byte[] buffer = new byte[bufferChunk];
            int last = 0;
            boolean eof = false;
            while (eof == false) {
                try {
                    // A read may fill less than the buffer; last counts the bytes actually read.
                    last = is.read(buffer, 0, buffer.length);
                }
                catch (IOException e) {
                    throw exceptions.wrapIOException(e);
                }
                if (last == -1) {
                    // At end of stream the held stream is closed, so later getters work on a
                    // closed, fully read stream.
                    eof = true;
                    try {
                        is.close();
                    }
                    catch (IOException e) {
                        throw exceptions.wrapIOException(e);
                    }
                }
                else {
                    // Each chunk is decoded on its own from its first last bytes and appended.
                    b.append( StreamUtils.decodeChunk(buffer, last) );
                }
            }
            String s = b.toString();
            // The limit counts characters after decoding: 12 characters with streamLimit 5 keep
            // the first 5.
            if (streamLimit != -1 && s.length() > streamLimit) {
                s = s.substring(0, streamLimit);
            }
            return s;
        }
        catch (Exception x) {
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public Reader getCharacterStream(
            int streamLimit, BaseConnection connection, BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return null;
        }

        try {
            InputStream is = null;
            Reader rs = null;
            int expected_length = -1;

            is = inputStream;
            // The held stream is adapted to a Reader directly; its length is used only when it is
            // already a TrackedInputStream, otherwise -1 is kept.
            rs = new InputStreamReaderAdapter(is);
            if (is instanceof TrackedInputStream) {
                expected_length = (int) ((TrackedInputStream) is).length();
            }

            // When wrapEnabled is false the plain adapter is returned and streamLimit has no
            // effect.
            if (rs != null && wrapEnabled) {
                if (rs instanceof TrackedReader == false) {
                    rs = new TrackedReader(rs, expected_length, connection, exceptions);
                }
                // maxLength is half the limit by integer division, e.g. streamLimit 100 or 101
                // gives 50.
                if (streamLimit != -1) {
                    ((TrackedReader) rs).maxLength = streamLimit / 2;
                }
            }
            return rs;
        }
        catch (Exception x) {
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public Reader getCharacterStream(
            int streamLimit, BaseConnection connection, BaseExceptions exceptions,
            boolean ascii)
        throws SQLException
    {
        if (isNull) {
            return null;
        }

        try {
            InputStream is = null;
            Reader rs = null;
            int expected_length = -1;

            is = inputStream;
            // Same steps as the three-argument form; ascii is not consulted.
            rs = new InputStreamReaderAdapter(is);
            if (is instanceof TrackedInputStream) {
                expected_length = (int) ((TrackedInputStream) is).length();
            }

            if (rs != null && wrapEnabled) {
                if (rs instanceof TrackedReader == false) {
                    rs = new TrackedReader(rs, expected_length, connection, exceptions);
                }
                if (streamLimit != -1) {
                    ((TrackedReader) rs).maxLength = streamLimit / 2;
                }
            }
            return rs;
        }
        catch (Exception x) {
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public Date getDate(int j, BaseExceptions exceptions) throws SQLException
    {
        if (isNull) {
            return null;
        }
        Date d = null;
        try {
            String s = getString(-1, exceptions);
            s = s.trim();
            // Date.valueOf needs yyyy-[m]m-[d]d after trimming; anything else throws
            // IllegalArgumentException, reported as error 6024.
            d = Date.valueOf(s);
            return d;
        }
        catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public Time getTime(int j, BaseExceptions exceptions) throws SQLException
    {
        if (isNull) {
            return null;
        }
        Time t = null;
        try {
            String s = getString(-1, exceptions);
            s = s.trim();
            // Time.valueOf needs hh:mm:ss, so a value like "10:15" fails as error 6024.
            t = Time.valueOf(s);
            return t;
        }
        catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }

    @Override
    public DateTimeValue getDateTime(int j, BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return null;
        }
        DateTimeValue dtv = null;
        try {
            String s = getString(-1, exceptions).trim();
            // Parsing is left to DateTimeValue.parse; any non-SQL exception it throws becomes
            // error 6024.
            dtv = DateTimeValue.parse(s);
            return dtv;
        }
        catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }
            else {
                throw exceptions.createSqlException(6024);
            }
        }
    }


    // METHODS OF ANCESTOR CLASS


    @Override
    protected SQLException closeOnError(BaseExceptions exceptions)
        throws SQLException
    {
        // Catching Exception also absorbs the NullPointerException a null stream would cause, so
        // super.closeOnError still runs.
        try {
            // Close the input stream; errors while closing are ignored.
            inputStream.close();
        }
        catch (Exception x) {}
        return super.closeOnError(exceptions);
    }


    // OTHER METHODS


    @Override
    public boolean isStreamable()
    {
        // Reports true unconditionally, whether or not a stream is held.
        return true;
    }

    @Override
    public void writeTo(DataWriter out) throws SQLException
    {
        // The null flag goes first and a stream follows only when the value is non-null; readFrom
        // must read in this same order.
        out.writeBoolean(isNull);
        if (isNull == false) {
            out.writeStream(inputStream, false);
        }
    }

    @Override
    public void readFrom(DataReader in) throws SQLException
    {
        // Mirrors writeTo: the flag is read first and decides whether a stream follows.
        isNull = in.readBoolean();
        if (isNull) {
            inputStream = null;
        }
        else {
            inputStream = in.readStream();
        }
        // Freshly read data counts as unchanged and leaves no pending value.
        isdataChanged = false;
        pendingValues = null;
    }
}
