/*
 * Holds a LOB value for a parameter or column as either a BlobValue locator or any object passed
 * in, along with a null flag. Values arrive through setLobLocator, setObjectValue, bindParameter
 * (first pending value), assignFrom or readFrom. toBlob swaps a stored BlobValue for a BaseBlob
 * wrapper and keeps it, and getBytes, getStringValue and both binary stream getters all read
 * through toBlob. Binary streams are wrapped in a TrackedInputStream with the caller's maximum
 * size as read limit unless wrapStreams is false. writeTo and readFrom exchange a null flag
 * followed by the blob.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.StreamUtils;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Handles storage of LOB type data for a parameter, etc.
 */
public class BlobData extends BaseData
{
    private static String footprint = "$Revision$";
    
    /** Holds the data for this BaseData object. */
    protected Object dataValue;
    
    /** Whether wrappers put round InputStream and Reader, etc. */
    private boolean wrapStreams = true;
    
    
    /**
     * Creates a BlobData object.
     */
    public BlobData()
    {
        // The same type code is set again by assignFrom, setLobLocator and setObjectValue; only
        // setNullType stores a different one.
        columnType = 19;    
    }
    
    /**
     * Sets the wrap streams mode.
     */
    public void setWrapStreams(boolean wrapStreams)
    {
        // When false, both binary stream getters return the blob's own stream with no
        // TrackedInputStream and no read limit.
        this.wrapStreams = wrapStreams;
    }
    
    /**
     * Copies the value of the specified BaseData object.
     */
    public void assignFrom(BaseData resultValue) throws SQLException
    {
        // isNull is read only after the base copy, so whether a value is taken below follows the
        // null state that call leaves.
        super.assignFrom(resultValue);
        
        if (! isNull)
        {
            if (resultValue instanceof BlobData)
            {
                // Another BlobData hands over its stored object by reference, so both now point at
                // the same locator or Blob instance.
                dataValue = ((BlobData)resultValue).dataValue;
            }
            else
            {
                // Any other data kind converts itself through its own toBlob, using this object's
                // connection and that connection's exceptions.
                dataValue = resultValue.toBlob(connection, connection.exceptions);
            }
        }
        
        // Set last, so the blob type code holds after the base copy whatever type the source had.
        columnType = 19;   
    }
    
    
    /**
    *  Binds the parameter data to this Data Objects internal representation.
    */
    protected void bindParameter() throws SQLException
    {
        // Only the first pending value is used and is stored as given, of any type; a null entry
        // marks the value null and also sets dataValue to null.
        Object nparameter = pendingValues[0];

        if (nparameter == null)
        {
            isNull = true;
        }
        else
        {
            isNull = false;
        }
        
        dataValue = nparameter;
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
        
        // Unlike clearValue, this stores the caller's type code and drops the value and pending
        // values together.
        isNull     = true;
        columnType     = type;
        dataValue   = null;
        
        isdataChanged        = false;
        pendingValues  = null;
     }
        
    
     /**
     *  Clears the parameter value.
     */
    public void clearValue()
    {
        // columnType is left as it was, unlike setNullType.
        isNull     = true;
        dataValue   = null;
        
        isdataChanged        = false;
        pendingValues  = null;
    }
    
    /**
     *  Sets the value to the specified blob value.
     */
    public void setLobLocator(BlobValue blobValue) throws SQLException   
    {
        // Pending values are dropped and the changed flag cleared, so the locator stands as the
        // current value.
        columnType     = 19;
        isdataChanged        = false;
        pendingValues  = null;
        
        if (blobValue == null)
        {
            isNull = true;
            dataValue = null;
        }
        else
        {
            isNull = false;
            dataValue = blobValue ;
        }
    }

    /**
     *  Sets the specified object value.
     */
    public void setObjectValue(int targetSqlType, Object value) throws SQLException
    {
        // A null value only sets isNull and leaves the old dataValue in place, hidden by the
        // isNull checks in the getters; targetSqlType is not consulted.
        if (value == null)
            isNull = true;
        else
        {
            dataValue = value;
            isNull = false;
        }
        
        columnType     = 19;
        isdataChanged        = false;
        pendingValues  = null;
    }

    /**
     *  Returns the parameter data as an object
     */
    public Object getObject() throws SQLException
    {
        if (isNull)
            return null;
            
        return dataValue;
    }
    
    /**
     *  Returns the stored value as a Blob without conversion.
     */
    public Blob getRawBlob() throws SQLException
    {
        // Casts the stored object directly, without the BlobValue-to-BaseBlob step of toBlob and
        // without checking isNull.
        return (Blob)dataValue;
    }
    
    /**
     *  Returns the parameter data as an Blob.
     */
    public Blob toBlob(BaseConnection connection, BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
            
        try
        {
            // A BlobValue is replaced by a BaseBlob on the first call and the wrapper is kept in
            // dataValue, so later calls return that same BaseBlob.
            if (dataValue instanceof BlobValue)
            {
                BlobValue blobValue = (BlobValue)dataValue;
                dataValue = new BaseBlob(blobValue, connection, exceptions);
            }
            
            return (Blob)dataValue;
        }
        catch (Exception ex)
        {
            // SQLExceptions pass through unchanged; any other failure, such as a stored object
            // that is not a Blob, becomes the driver's error 6024.
            if (ex instanceof SQLException)
                throw (SQLException) ex;
                
            throw exceptions.getException(6024); 
        }
    }
    
    /**
     *  Gets the bytes.
     */
    public byte[] getBytes(int maximum_size, CharsetConverter charsetConverter, 
                           BaseExceptions exceptions) throws SQLException 
    {
        if (isNull)
            return null; 
        
        try
        {
            // A null connection is passed, so if this is the first conversion the kept BaseBlob
            // wrapper is built without a connection.
            Blob blob = toBlob((BaseConnection)null, exceptions);
            
            // A non-negative maximum_size caps how much is requested: a 10-byte blob with
            // maximum_size 4 calls getBytes(1, 4), JDBC blob positions starting at 1.
            int blob_len = (int) blob.length();
            if (maximum_size >= 0 && blob_len > maximum_size)
                blob_len = maximum_size;
                
            byte []  blobBytes = blob.getBytes(1L, blob_len);
            
            // Apply the maximum length, if specified.
            
            if (maximum_size != -1 && blobBytes.length > maximum_size)
            {
                // Trims a result longer than maximum_size; -1 means no limit and skips this.
                byte [] array = new byte[maximum_size];
                System.arraycopy(blobBytes, 0, array, 0, maximum_size);
                blobBytes = array;
            }
            
            return blobBytes;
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
            byte[] buffer = null;
            
            Blob blob = toBlob((BaseConnection)null, exceptions);
            
            // Each byte takes two characters in the string.
            
            int blob_len = (int) blob.length();
            // At most maxString/2 bytes are read: maxString 9 reads 4 bytes, giving 8 hex
            // characters.
            if (maxString >= 0 && blob_len > (maxString / 2))
                blob_len = (maxString / 2);
                
            byte []  blobBytes = blob.getBytes(1L, blob_len);
            
            String s = StreamUtils.toHexString(blobBytes, blobBytes.length);
            
            // Cuts only if the hex text still exceeds maxString; -1 means no limit.
            if (maxString != -1 && s.length() > maxString)
                s = s.substring(0, maxString);
                
            return s;        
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
    public InputStream getBinaryStream(int maximum_size, BaseConnection connection, BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
            
        try
        {
            // Starting limit for a newly built TrackedInputStream, replaced below when
            // maximum_size is not -1.
            int readLimit = -1;
            InputStream inputStream = toBlob(connection, exceptions).getBinaryStream();
            
            // Wrap the stream, if relevant.
            
            if (inputStream != null && wrapStreams == true)
            {
                // An already tracked stream is not wrapped again, but its readLimit is still
                // overwritten when maximum_size is given.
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
     * Returns the internal byte binary stream using the specified mode.
     */
    public InputStream getBinaryStreamWithMode(int maximum_size, BaseConnection connection, BaseExceptions exceptions, boolean locatorMode) throws SQLException
    {
        if (isNull)
            return null;
            
        try
        {
            byte[] buffer = null;
            int readLimit = -1;
            InputStream inputStream = null;
            
            Blob blob = toBlob(connection, exceptions);

            // A BaseBlob is asked for its stream in the requested locator mode; other Blob types
            // have no mode and give their ordinary stream.
            if (blob instanceof BaseBlob)
            {
                BaseBlob baseBlob = (BaseBlob) blob;
                inputStream  = baseBlob.getBinaryStreamInternal(locatorMode);
            }
            else
            {
                inputStream = blob.getBinaryStream();
            }            

            // Wrap the stream, if possible.
            
            if (inputStream != null && wrapStreams == true)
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
     * Releases the LOB.
     */
    protected SQLException releaseLob(final BaseExceptions exceptions) throws SQLException
    {
        // Release the BLOB.
        
        try 
        { 
            // Any failure closing the stored value, including an object that is not a BlobValue,
            // is swallowed so the base release still runs.
            if (dataValue != null)
             ((BlobValue)dataValue).close();
        } catch (Exception ex) { }
        
        return super.releaseLob(exceptions);
    }
    
    /** 
     * Determines if this Data object is streamable using the stream format.
     */
    public boolean isStreamable()
    {
        return true;
    }
    
    
    /** 
     * Writes the BaseData over the specified output stream.
     */
    public void writeTo(DataWriter writer) throws SQLException
    {
        // The null flag goes first and the blob only when present; readFrom reads them back in
        // this order.
        writer.writeBoolean(isNull);
        
        if (isNull == false)
            writer.writeBlob( (BlobValue) dataValue);
    }
    
    /** 
     * Reads the BaseData from the specified input stream.
     */
    public void readFrom(DataReader reader) throws SQLException
    {
        // Reads the flag first; a blob follows only when it is false.
        isNull = reader.readBoolean();

        if (isNull)
            dataValue = null;
        else            
            dataValue = reader.readBlob();
        
        // A value read from the stream counts as unchanged and replaces any pending values, as the
        // setters do.
        isdataChanged = false;
        pendingValues = null;
    }
}
