/*
 * Serves a value kept as the first length entries of an inherited byte array through the JDBC
 * getters. getObject and both getBytes forms return fresh copies, so changes to a returned array
 * leave the stored bytes alone. getString and getCharacterStream decode the bytes with
 * StreamUtils.decodeBytes, and the stream getters build a new ByteArrayInputStream or StringReader
 * on each call, wrapped in TrackedInputStream or TrackedReader. getBlob and getClob clear the
 * inherited streamable flag around their stream call so they receive the bare stream or reader,
 * which they hand to BufferedBlob or BufferedClob.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.ByteStreamAdapter;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.StreamUtils;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * The bytes, length and streamable members used here are inherited; subclasses only pass the
 * connection, SQL type and length through.
 */
public abstract class ByteArrayData extends ByteArrayData2
{
    public ByteArrayData(BaseConnection connection, int sqlType, int length)
    {
        super(connection, sqlType, length);
    }


    // METHODS OF BASEDATA CLASS


    @Override
    public Object getObject()
        throws SQLException
    {
        if (isNull) {
            return null;
        }

        // Copies only the first length bytes, even if bytes is longer.
        byte[] copy = new byte[this.length];
        System.arraycopy(bytes, 0, copy, 0, this.length);
        return copy;
    }


    // JDBC METHODS


	@Override
	public InputStream openStream(
	        int streamLimit, BaseConnection connection,
	        BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return null;
        }

        try {
            InputStream rs = null;
            int expected_length = -1;

            // The stream covers bytes from index 0 up to length and is adapted through
            // ByteStreamAdapter.
            ByteArrayInputStream is =
                new ByteArrayInputStream(bytes, 0, length);
            rs = new ByteStreamAdapter(is);
            // The expected length doubles the byte count, e.g. 6 stored bytes give 12.
            expected_length = 2 * length;
            if (rs != null) {
                // Unlike getBinaryStream, this path wraps whatever the streamable flag says, so
                // readLimit is set whenever streamLimit is not -1.
                if (rs instanceof TrackedInputStream == false) {
                    rs = new TrackedInputStream(
                        rs, expected_length, connection, exceptions);
                }
                if (streamLimit != -1) {
                    ((TrackedInputStream) rs).readLimit = streamLimit;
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
	public InputStream openStreamWith(
	        int streamLimit, BaseConnection connection,
	        BaseExceptions exceptions, boolean ascii)
        throws SQLException
	{
	    // ascii is not consulted; the result equals openStream's.
	    return openStream(streamLimit, connection, exceptions);
    }



    @Override
    public java.sql.Blob getBlob(
            BaseConnection connection, BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return null;
        }

        try {
            // Clearing streamable makes getBinaryStream return the bare ByteArrayInputStream; the
            // flag is set back once the stream is obtained.
            streamable = false;
            InputStream in = getBinaryStream(-1, connection, exceptions);
            streamable = true;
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
    public Reader getCharacterStream(
            int streamLimit, BaseConnection connection, BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return null;
        }

        try {
            Reader rs = null;
            int expected_length = -1;

            // The reader spans the whole decoded text, and its expected length is twice the byte
            // count.
            String in = StreamUtils.decodeBytes(bytes, length);
            rs = new StringReader(in);
            expected_length = 2 * length;

            // When streamable is false, as during getClob, the plain StringReader is returned and
            // streamLimit is not applied.
            if (rs != null && streamable) {
                if (rs instanceof TrackedReader == false) {
                    rs = new TrackedReader(
                            rs, expected_length, connection, exceptions);
                }
                // Half the limit becomes maxLength by integer division: streamLimit 9 gives 4.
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
        return getCharacterStream(streamLimit, connection, exceptions);
    }

    @Override
    public Clob getClob(
            BaseConnection connection, BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return null;
        }

        try {
            // Same pattern as getBlob: the bare reader goes to BufferedClob, and ClobImpl wraps
            // that buffer.
            streamable = false;
            Reader rs = getCharacterStream(-1, connection, exceptions);
            streamable = true;
            BufferedClob buffer = new BufferedClob(exceptions, rs);
            return new ClobImpl(buffer, connection, exceptions);
        }
        catch (Exception x) {
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            else {
                throw exceptions.createSqlException(
                    6024);
            }
        }
    }


	@Override
	public byte[] getBytes() throws SQLException
	{
        // Copies the first length bytes without checking isNull.
        byte[] copy = new byte[this.length];
        System.arraycopy(bytes, 0, copy, 0, this.length);
        return copy;
	}


	@Override
	public byte[] getBytes(int streamLimit, CharsetConverter conv,
	        BaseExceptions exceptions)
	    throws SQLException
	{
		if (isNull) {
			return null;
		}
		try {
            // The copy is the smaller of length and streamLimit: 10 stored bytes with streamLimit
            // 4 give the first 4, and -1 gives all 10; conv is not used.
            int len = length;
            if (streamLimit != -1 && len > streamLimit) {
            	len = streamLimit;
            }
            byte copy[] = new byte[len];
            System.arraycopy(bytes, 0, copy, 0, len);
            return copy;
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
	public String getString(int streamLimit, BaseExceptions exceptions)
	    throws SQLException
	{
        if (isNull) {
            return null;
        }

        try {
            // Decodes first, then truncates, so the limit counts characters rather than bytes.
            String s = StreamUtils.decodeBytes(bytes, length);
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

    /**
     * Returns an InputStream object that contains the raw data of this object.
     * @param streamLimit a positive integer indicating the maximum number of
     *   bytes returned by the stream, or -1 to indicate no limit.
     * @return the InputStream object that is requested.
     */
    @Override
	public InputStream getBinaryStream(
	        int streamLimit, BaseConnection connection,
	        BaseExceptions exceptions, boolean ascii)
	    throws SQLException
	{
	    // ascii is not consulted; delegates to the three-argument form.
	    return getBinaryStream(streamLimit, connection, exceptions);
	}


    /**
     * Returns an InputStream object that contains the raw data of this object.
     * If the object is NULL, returns null.
     * @param streamLimit a positive integer indicating the maximum number of
     *   bytes returned by the stream, or -1 to indicate no limit.
     * @return the InputStream object that is requested.
     */
    @Override
    public InputStream getBinaryStream(
            int streamLimit, BaseConnection connection, BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return null;
        }

        try {
            InputStream rs = null;
            int expected_length = -1;

            ByteArrayInputStream is =
                new ByteArrayInputStream(bytes, 0, length);
            rs = (InputStream) is;
            // Here the expected length is the byte count itself, not twice it as in openStream.
            expected_length = length;
            // The stream is wrapped and limited only while streamable is true; getBlob clears it
            // to get the bare stream.
            if (rs != null && streamable) {
                if (rs instanceof TrackedInputStream == false) {
                    rs = new TrackedInputStream(rs, expected_length, connection, exceptions);
                }
                if (streamLimit != -1) {
                   ((TrackedInputStream) rs).readLimit = streamLimit;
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
}
