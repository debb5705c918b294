/*
 * Stores a binary parameter or column value as a byte array with a null flag. Values come in
 * through setBytes, setObjectValue (byte arrays, or UUIDs turned into 16 bytes), setBoolean,
 * bindParameter, assignFrom or readFrom, and the array is held by reference rather than copied,
 * except in readFrom. Readers get it back as the raw array, a possibly truncated copy, hex text, a
 * hex character stream, an ASCII or binary stream, or a Blob or Clob buffered from one of those
 * streams. Binary and character stream getters wrap their result in TrackedInputStream or
 * TrackedReader when wrapStreams is set, while the ASCII getters always wrap. writeTo and readFrom
 * use a length prefix in which -1 marks null.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.ByteStreamAdapter;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Handles storage of binary type data for a parameter.
 */
public class BytesData extends BaseData
{
    /** Holds the byte array data for this BaseData object. */
    protected byte[] bytes;
    
    /** Whether wrappers put round InputStream and Reader, etc. */
    private boolean wrapStreams = true;
    
    /**
     * Creates a BytesData object.
     */
    public BytesData()
    {
        // This type code is also set by assignFrom, setBytes, setObjectValue and setBoolean; only
        // setNullType stores another.
        columnType = 2;     
    }
    
    /**
     * Sets the wrap streams mode.
     */
    public void setWrapStreams(boolean wrapStreams)
    {
        // Read by the binary and character stream getters; toBlob and toClob switch it themselves,
        // and the ASCII getters ignore it.
        this.wrapStreams = wrapStreams;
    }
    
 
    /**
     * Copies the value of the specified BaseData object.
     */
    public void assignFrom(BaseData resultValue) throws SQLException
    {
        // isNull is checked only after the base copy, so taking a value follows the null state
        // that call leaves.
        super.assignFrom(resultValue);

        // Another BytesData shares its array by reference; other kinds convert through toBytes
        // with -1, the size this class treats as no limit.
        if (isNull == false)
            if (resultValue instanceof BytesData)
                bytes = ((BytesData)resultValue).bytes;
            else
                bytes = resultValue.toBytes(-1, connection.exceptions);
        
        columnType = 2;   
    }
    
    
    /**
    *  Binds the parameter data to this Data Objects internal representation.
    */
    protected void bindParameter() throws SQLException
    {
        // The first pending value must be a byte array or the cast throws; on null only isNull is
        // set and the earlier array stays in bytes, hidden by the isNull checks.
        byte[] bytes_param =  (byte[]) pendingValues[0];
        
        if (bytes_param == null)
        {
            isNull = true;
        }
        else
        {
            isNull = false;
            bytes = bytes_param;
        }
    }
        
    /**
     *  Sets the binary value.
     */
    public void setBytes(byte[] x) throws SQLException
    {
        columnType = 2;
        isdataChanged = false;
        pendingValues = null;
        
        // A non-null array is kept by reference, so later changes the caller makes to it show in
        // this value.
        if (x == null)
        {
            isNull = true;
            bytes = null;
        }
        else
        {
            isNull = false;
            bytes = x;
        }
    }
    
     /**
     * Sets the value to null with the specified type.
     */
     public void setNullType(int type) throws SQLException
     {
        // A type rejected by isSupportedType fails with SQLSTATE HY000 before any field changes.
        if (isSupportedType(type) == false)
        {
            throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
        }
        
        // Stores the caller's type code, unlike clearValue, which keeps the current one.
        isNull     = true;
        columnType     = type;
        bytes       = null;
        
        isdataChanged        = false;
        pendingValues  = null;
     }
        
    
     /**
     *  Clears the parameter value.
     */
    public void clearValue()
    {
        // columnType is left as it was.
        isNull     = true;
        bytes       = null;
        
        isdataChanged        = false;
        pendingValues  = null;
    }
    
    
    /**
     *  Sets the specified object value.
     */
    public void setObjectValue(int targetSqlType, Object value) throws SQLException
    {
        // A null value only sets isNull; a UUID becomes 16 bytes, and anything else must be a byte
        // array or the cast throws; targetSqlType is not consulted.
        if (value == null)
            isNull = true;
        else if (value instanceof UUID)
        {
            UUID uuid = (UUID) value;
            bytes = uuidToBytes(uuid);
            isNull = false;
        }
        else
        {
            bytes = (byte[]) value;
            isNull = false;
        }
        
        columnType     = 2;
        isdataChanged        = false;
        pendingValues  = null;
    }
    
    /**
     *  Converts a UUID value to binary data.
     */
    static byte[] uuidToBytes(UUID uuid)
    {            
        // Big-endian layout: the most significant half fills bytes 0 to 7 and the least fills 8 to
        // 15, each written from its last position backwards; msb 0x0102030405060708 gives array[0]
        // = 0x01 through array[7] = 0x08.
        long msb   = uuid.getMostSignificantBits();
        long lsb   = uuid.getLeastSignificantBits();
        
        byte[] array = new byte[16];
        
        for (int i = 0; i < 8; i++)
        {
            array[7 - i] = (byte) msb;
            array[15 - i] = (byte) lsb;
            
            // The arithmetic shift fills with sign bits, but each round keeps only the low byte
            // and eight rounds consume exactly 64 bits, so the fill never reaches the array.
            msb >>= 8;
            lsb >>= 8;
        }
        
        return array;
    }    
    
    /**
     * Sets the specified object value using the SQL type derived from the object.
     */
    public void setObjectAuto(Object x) throws SQLException
    {
        // getSqlTypeFor supplies the type argument, but setObjectValue does not use it and keeps
        // the binary code.
        setObjectValue(getSqlTypeFor(x),x); 
    }
       
    /**
     * Sets the value to a single byte holding the boolean.
     */
    public void setBoolean(boolean x) throws SQLException
    {
        // Like the other setters, this drops pending values and marks the value unchanged before
        // storing it.
        columnType = 2;
        isdataChanged = false; 
        pendingValues = null;
        isNull = false;
        
        byte data = 0;
        if (x)
            data = 1;
     
        // true is stored as the single byte 1 and false as 0, the one-byte form getBoolean reads
        // back directly.
        bytes = new byte[] {data};
    }
    
    /**
     * Returns the value of this param as a boolean.
     */
    public boolean getBoolean(BaseExceptions be) throws SQLException
    {
        // Only a non-null one-byte value is read here, any non-zero byte being true; empty or
        // longer arrays go to the base conversion.
        if (isNull == false && 
            bytes != null && 
            bytes.length == 1)
        {
            byte multiplier = bytes[0];
            return (multiplier == 0) ? false : true;
        }
            
        return super.getBoolean(be);
    }
    
    /**
     *  Returns the parameter data as an object
     */
    public Object getObject() throws SQLException
    {
        if (isNull)
            return null;
            
        return bytes;
    }
    
    /**
     * Returns the ASCII stream.
     */
    public InputStream getAsciiStream(int maximum_size, BaseConnection connection, BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
            
        try
        {
            // The default read limit is twice the byte count, so a 3-byte value allows 6 bytes to
            // be read unless maximum_size replaces it.
            InputStream inputStream = new ByteStreamAdapter(new ByteArrayInputStream (bytes));
            int readLimit = bytes.length * 2;
        
            // Wrap the stream.
            
            if (inputStream != null)
            {
                // The adapter is freshly built and never already tracked, so it is always wrapped,
                // whatever wrapStreams says.
                if (inputStream instanceof TrackedInputStream == false)
                    inputStream = new TrackedInputStream(inputStream, readLimit, connection, exceptions);
                    
                if (maximum_size != -1)
                    ((TrackedInputStream)inputStream).readLimit = maximum_size;
            }
            
            return inputStream;        
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
                
            throw exceptions.getException(6024); 
        }                        
        
    }
    
    /**
     * Returns the ASCII stream using the specified mode.
     */
    public InputStream getAsciiStreamWithMode(int maximum_size, BaseConnection connection, 
                                              BaseExceptions exceptions, boolean locatorMode) throws SQLException
    {
        if (isNull)
            return null;
            
        try
        {
            // locatorMode plays no part; this behaves exactly as getAsciiStream.
            InputStream inputStream = new ByteStreamAdapter(new ByteArrayInputStream (bytes));
            int readLimit = bytes.length * 2;
        
            // Wrap the stream.
            
            if (inputStream != null)
            {
                if (inputStream instanceof TrackedInputStream == false)
                    inputStream = new TrackedInputStream(inputStream, readLimit, connection, exceptions);
                    
                if (maximum_size != -1)
                    ((TrackedInputStream)inputStream).readLimit = maximum_size;
            }
            
            return inputStream;        
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
                
            throw exceptions.getException(6024); 
        }                        
    }
    
    /**
     * Returns the data as a BLOB.
     */
    public Blob toBlob(BaseConnection connection, BaseExceptions exceptions) throws SQLException
    {
        // A new BaseBlob is built on each call, so repeated calls give separate Blob objects over
        // the same bytes.
        if (isNull)
            return null;
           
        try
        {
            // Avoid wrapping the stream.
            
            wrapStreams = false;
        
            // Convert to Blob
            
            InputStream inputStream = getBinaryStream(-1, connection, exceptions);            
            
            wrapStreams = true;
                                    
            // The bare array stream feeds a BufferedBlob, which BaseBlob then wraps with the given
            // connection.
            BufferedBlob bufferedBlob = new BufferedBlob(exceptions, inputStream);
            return new BaseBlob(bufferedBlob, connection, exceptions);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
                
            throw exceptions.getException(6024); 
        }              
        
        
    }
    
    /**
     *  Returns the parameter data as an array of bytes.
     */
    public byte[] getRawBytes() throws SQLException
    {
        // Returns the stored reference as is, without checking isNull or copying.
        return bytes;
    }
    
    /**
     *  Returns the parameter data as an array of bytes.
     */
    public byte[] getBytes(int maximum_size, CharsetConverter charsetConverter, 
                           BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;

        byte[] bytes_array =  bytes;

        try
        {                    
            // Apply the maximum length, if specified. The array is only copied 
            // when it has to be truncated.
            
            if (maximum_size != -1 && bytes_array.length > maximum_size)
            {
                // For example, a 10-byte value with maximum_size 4 yields a new 4-byte array
                // holding the first 4 bytes.
                byte [] array = new byte[maximum_size];
                System.arraycopy(bytes_array, 0, array, 0, maximum_size);
                bytes_array = array;
            }

            return bytes_array;    
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
                
            throw exceptions.getException(6024); 
        }              

    }

    /**
     *  Returns the internal character stream.
     */
    public Reader getCharacterStream(int maximum_length, BaseConnection connection, BaseExceptions exceptions) throws SQLException 
    {
        if (isNull)
            return null;
           
        try
        {
            // The reader serves hex text, two characters per byte, which sets the default limit; a
            // given maximum_length is halved into maxLength, so 10 gives 5.
            String s = StreamUtils.toHexString(bytes, bytes.length);
            Reader baseReader = new StringReader(s);
            Reader reader = baseReader;
            int readLimit = bytes.length * 2;
        
            // Wrap the stream.
            
            if (reader != null && wrapStreams == true)
            {
                if (reader instanceof TrackedReader == false)
                    reader = new TrackedReader(reader, readLimit, connection, exceptions);
                
                if (maximum_length != -1)
                    ((TrackedReader)reader).maxLength = maximum_length / 2;
            }

            return reader;  
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
                
            throw exceptions.getException(6024); 
        }                    
    }
    
    /**
     *  Returns the internal character stream.
     */
    public Reader getCharacterStreamWithMode(int maximum_length, BaseConnection connection, 
                                             BaseExceptions exceptions, boolean locatorMode) throws SQLException 
    {
        if (isNull)
            return null;
           
        try
        {
            // locatorMode plays no part; this behaves exactly as getCharacterStream.
            String s = StreamUtils.toHexString(bytes, bytes.length);
            Reader baseReader = new StringReader(s);
            Reader reader = baseReader;
            int readLimit = bytes.length * 2;
        
            // Wrap the stream.
            
            if (reader != null && wrapStreams)
            {
                if (reader instanceof TrackedReader == false)
                    reader = new TrackedReader(reader, readLimit, connection, exceptions);
                
                if (maximum_length != -1)
                    ((TrackedReader)reader).maxLength = maximum_length / 2;
            }

            return reader;  
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
                
            throw exceptions.getException(6024); 
        }                    
    }
    
    /**
     *  Converts the BaseData object to a String.
     */
    public String getStringValue(int maxString, BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
            
        try
        {                    
            String mystring;
            // Hex text has two characters per byte: a 2-byte value gives 4 characters, and
            // maxString 3 keeps the first 3; -1 means no limit.
            mystring = StreamUtils.toHexString(bytes, bytes.length);
                  
            if (maxString != -1 && mystring.length() > maxString)
                mystring = mystring.substring(0, maxString);

            return mystring;   
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
                
            throw exceptions.getException(6024); 
        }              
       
        
    }
    
    /**
     *  Returns the internal byte binary stream.
     */
    public InputStream getBinaryStream(int maximum_length, BaseConnection connection, BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
            
        try
        {                
            // The stream reads the stored array directly; its default limit is the array length,
            // replaced by maximum_length unless that is -1.
            InputStream baseBinaryStream = new ByteArrayInputStream (bytes);           
            InputStream inputStream = baseBinaryStream;
            int readLimit = bytes.length;
        
            // Wrap the stream.
            
            if (inputStream != null && wrapStreams)
            {
                // With wrapStreams off, as toBlob sets it, the bare ByteArrayInputStream is
                // returned untracked.
                if (inputStream instanceof TrackedInputStream == false)
                    inputStream = new TrackedInputStream(inputStream, readLimit, connection, exceptions);
                
                if (maximum_length != -1)
                    ((TrackedInputStream)inputStream).readLimit = maximum_length;
            }
            
            return inputStream;  
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
                
            throw exceptions.getException(6024); 
        }             

    }
    
    
    /**
     *  Returns the internal byte binary stream using the specified mode.
     */
    public InputStream getBinaryStreamWithMode(int maximum_length, BaseConnection connection, 
                                               BaseExceptions exceptions, boolean locatorMode) throws SQLException
    {
        if (isNull)
            return null;
        
        try
        {             
            // locatorMode plays no part; this behaves exactly as getBinaryStream.
            InputStream baseBinaryStream = new ByteArrayInputStream (bytes);           
            InputStream inputStream = baseBinaryStream;
            int readLimit = bytes.length;
        
            // Wrap the stream.
            
            if (inputStream != null && wrapStreams)
            {
                if (inputStream instanceof TrackedInputStream == false)
                    inputStream = new TrackedInputStream(inputStream, readLimit, connection, exceptions);
                
                if (maximum_length != -1)
                    ((TrackedInputStream)inputStream).readLimit = maximum_length;
            }
            
            return inputStream;  
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
                
            throw exceptions.getException(6024); 
        }   
       
    }
    
    /**
     *  Returns the parameter data as an Clob.
     */
    public Clob toClob(BaseConnection connection, BaseExceptions exceptions) throws SQLException
    {
        // The Clob is buffered from getCharacterStream's output, so it holds the hex text of the
        // bytes; each call builds a new ClobImpl.
        if (isNull)
            return null;
            
        try
        {
            // Avoid wrapping the stream.
            
            wrapStreams = false;
        
            // Convert to Clob
            
            Reader characterStream = getCharacterStream(-1, connection, exceptions);
        
            wrapStreams = true;
        
            BufferedClob bufferedClob = new BufferedClob(exceptions, characterStream);
        
            return new ClobImpl(bufferedClob, connection, exceptions);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
                
            throw exceptions.getException(6024); 
        }             

    }
    
    /** 
     * Writes the BaseData over the specified output stream.
     */
    public void writeTo(DataWriter writer) throws SQLException
    {
        if (isNull)
        {
            // -1 marks null so readFrom can tell it from an empty array, which writes length 0 and
            // no bytes.
            writer.writeInt(-1);
        }
        else  
        {
            writer.writeInt(bytes.length);
            writer.writeBytes(bytes, 0, bytes.length);
        }
    }
    
    /** 
     * Reads the BaseData from the specified input stream.
     */
    public void readFrom(DataReader reader) throws SQLException
    {
        // The length prefix written by writeTo decides the case: -1 is null, anything else is the
        // byte count that follows.
        int length = reader.readInt();

        if (length == -1)
        {
            // On null the earlier array stays in bytes, hidden by the isNull checks.
            isNull = true;
        }
        else
        {
            // A new array each time, as the current one may be shared with a source or caller.
            bytes = new byte[length];
                
            // Exactly length bytes are read into the new array before the value is marked
            // non-null.
            reader.readBytes(bytes, 0, length);
            
            isNull = false;
        }
        
        // A value read from the stream counts as unchanged and replaces any pending values, as the
        // setters do.
        isdataChanged = false;
        pendingValues = null;
    }
    
}
