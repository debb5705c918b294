/*
 * Caches the rows of a delegate result set so they can be revisited in any order. Rows are pulled
 * from the delegate on demand, each column is serialised into an in-memory paged data buffer, and
 * a second paged buffer holds one 8-byte start offset per row. Stream, reader, blob and clob
 * contents go instead to a temporary file opened lazily, and the data buffer stores only their
 * file offset (plus a length for streams and readers). writeRow drives the DataWriter methods and
 * readRow replays the bytes through the DataReader methods into reusable BaseData objects, both
 * sharing scratch and position, so the two layouts must stay in step.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.PagedBuffer;
import com.welrovo.jdbc.mongodb.util.TempFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class TempFileResultSet 
    extends DelegatingResultSet
    implements DataReader,DataWriter
{
	private static String footprint = "$Revision$";
	
    /**
     * openTempFile returns early while this is true. open, and isIndexAllowed when nothing is
     * buffered yet, reset it to false, so the next large value opens a new file.
     */
    private boolean tempFileOpened = false;
	private File tempFile;
	private RandomAccessFile tempRaf;
    /**
     * dataBuffer holds serialised column values. indexBuffer holds one big-endian 8-byte offset
     * into dataBuffer per row, so row n (zero-based) has its offset at byte n*8.
     */
    private final PagedBuffer dataBuffer, indexBuffer;
    /**
     * Rows fetched from the delegate and written so far; rows 1..rowCount can be read back.
     */
    private int rowCount = 0;
    /**
     * Decoded values of the row last read, one per column, reused across rows while each stored
     * type still matches.
     */
    private BaseData[] columnValues;
    /**
     * Once set, fetchRows stops calling next on the delegate and reports no more rows.
     */
    private boolean atEnd = false;
    /**
     * Set through onIndexChange; when non-zero it sets the block size and the cap used when
     * copying streams and readers into the temp file.
     */
    private int fetchSize;
    /**
     * Eight-byte work area shared by every read and write helper; values are encoded big-endian
     * here before appending and decoded here after reading.
     */
    private final byte[] scratch;
    /**
     * Read cursor into dataBuffer: readRow sets it to the row's start, and each read method
     * advances it by the bytes it consumed.
     */
    private long position;
    private final StringBuilder charBuffer = new StringBuilder(64);
    private final BaseConnection connection;
    static int defaultBlockSize = 1024;
    private final int bufferSize;
    
    /**
     * bufferSize goes to the data buffer's PagedBuffer, and zero selects 2*1024*1024 = 2097152.
     * The index buffer always gets 16.
     */
    public TempFileResultSet(int bufferSize, BaseConnection connection)
    {
    	this.bufferSize = 
            (bufferSize == 0 ? 2 * 1024 * 1024 : bufferSize);
        this.connection = connection;
        this.dataFactory = connection.dataFactory;
        this.dataBuffer = new PagedBuffer(this.bufferSize);
        this.indexBuffer = new PagedBuffer(16);
        this.scratch = new byte[8];
    }
    
    public TempFileResultSet(BaseConnection connection)
    {
        this(2048, connection);
    }
    
    /**
     * Opens through the superclass, then validates row 1, which fetches rows 1 and 2 into the
     * buffers and decodes row 1.
     */
    @Override
    public void open()
        throws SQLException
    {
        this.tempFileOpened = false;
        super.open();
        validateRow(1);
    }
    
    /**
     * Only stores the value as fetchSize for stream and reader copying.
     */
    @Override
    void onIndexChange(int value)
    {
        fetchSize = value;
    }
    
    /**
     * Creates the temporary file and opens it read-write inside doPrivileged. An IOException from
     * either step, including one unwrapped from PrivilegedActionException, is rethrown as a driver
     * SQLException built with code 6038 and argument TMPDIR.
     */
    private void openTempFile()
    	throws SQLException
    {
        if (tempFileOpened)
            return;
                
     		try
            {
                tempFile = TempFile.createTempFile("scb_");
                try
                {
                	tempRaf = (RandomAccessFile) 
                		AccessController.doPrivileged(
                			new PrivilegedExceptionAction()
                			{
                                @Override
                                public Object run() throws IOException 
                				{
                					return new RandomAccessFile(
                						TempFileResultSet.this.tempFile,"rw");
                				}
                			});
                }
				catch (PrivilegedActionException pac)
                {
                	throw (IOException) pac.getException();
				}
            	tempFileOpened = true;
     		}
            catch (IOException e)
            {
            	SQLException sqle = DriverContext.instance.exceptions.wrap(e);
            	throw DriverContext.instance.exceptions.build(
                    sqle,6038,"TMPDIR");
            }
    }
       
	/**
	 * Closes the superclass first, then frees both buffers and closes and deletes the temp file.
	 * Failures during this cleanup are ignored.
	 */
	@Override
	public void close()
		throws SQLException
	{		
		super.close();
		
		try
		{
            dataBuffer.release();
            indexBuffer.release();
            if (tempRaf != null)
                tempRaf.close();
            
			AccessController.doPrivileged(
				new PrivilegedAction()
				{
					@Override
					public Object run()
					{
						if (tempFile != null)
							tempFile.delete();
						return null;
					}
				});
		}
		catch (Exception e)
		{
		}
	}
    
    /**
     * Discards the delegate and frees the same resources as close, without the superclass close;
     * errors are swallowed.
     */
    @Override
    public void discardState()
        throws SQLException
    {
        delegate.discard();
        
        try
        {
            dataBuffer.release();
            indexBuffer.release();
            tempRaf.close();
            AccessController.doPrivileged(
                new PrivilegedAction()
                {
                    @Override
                    public Object run()
                    {
                        tempFile.delete();
                        return null;
                    }
                });
        }
        catch (Exception e)
        {
        }
    }
    
    @Override
    public int getResultSetType() 
	{
		return ResultSet.TYPE_SCROLL_INSENSITIVE;
	}
    
    @Override
    public int getType2()
    {
        return 2;
    }
    
    /**
     * Buffers the requested row and the one after it, so the caller can tell whether a next row
     * exists, then decodes the row into columnValues. Example: with rowCount 3 and atEnd set,
     * validateRow(3) fetches nothing, the failed ensureRow(4) is ignored, and row 3 is read from
     * index slot 2.
     */
    @Override
    public boolean validateRow(int row)
        throws SQLException
    {
        boolean result = ensureRow(row);
        if (result)
            ensureRow(row + 1);
        
        if (result)
        {
            if (row > rowCount)
                result = false;
            else
               result = readRow(row - 1);
        }
            
		return result;
	}
	
    /**
     * Fetches only the gap between rowCount and row, so buffered rows cost nothing. Example: with
     * rowCount 2, row 5 fetches 3 rows.
     */
    private boolean ensureRow(int row)
        throws SQLException
    {
        boolean result = true;
        if (row > rowCount)
            result = fetchRows(row - rowCount, false,0);
        return result;
    }
    
	/**
	 * Copies up to numberOfRows delegate rows into the buffers. With needImmediate, the first row
	 * is the delegate's current row, written from columnIndex on without calling next. Later rows
	 * call next and are written from column 0. When no row is available it sets atEnd and moves
	 * currentRow to rowCount.
	 */
	private boolean fetchRows(
        int numberOfRows, boolean needImmediate, int columnIndex) 
        throws SQLException 
    {
		boolean hasRow = true;
        
        // The delegate is not positioned on any row, so there is no current row to take.
        if (needImmediate && delegate.currentRow == 0)
            atEnd = true;
        
        for (int i = 0; hasRow && i < numberOfRows; i++) 
        {
            if (atEnd)
            	hasRow = false;
            else if (!needImmediate)
            	hasRow = delegate.next();
            
			if (hasRow)
			{
        		++rowCount;
        		writeRow(columnIndex);
                // Only the first row of a call uses the immediate row and the column offset.
                needImmediate = false;
                columnIndex = 0;
			}
			else 
            {
                atEnd = true;
				currentRow = rowCount;
			}	
		}
		return hasRow;
	}
	
	/**
	 * Records where the row starts, then writes each column from columnStart as a 2-byte type code
	 * followed by the value's own encoding. writeTo calls back into the write methods below.
	 */
	private void writeRow(int columnStart) 
        throws SQLException 
    {
        // Record where this row starts in the data buffer
        try
        {
            // The offset is taken before any column is appended, so it points at the row's first
            // type code.
            longToBytes(dataBuffer.getSize());
            indexBuffer.append(scratch,0,8);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
        
        int size = resultMeta.getColumnCount(0);
        for (int i = columnStart; i < size; i++)
        {
            ColumnInfo column = resultMeta.getColumnInfo(i + 1);
            BaseData data = delegate.getColumnInfo(i + 1,column.ordinal);
            writeShort((short)data.getType());
            data.writeTo(this);
        }
	}
	
    /**
     * index is zero-based, and its start offset sits at index*8 in indexBuffer; for example, index
     * 2 reads bytes 16 to 23. Each column is decoded by reading its type code and letting the
     * BaseData read its own bytes from position.
     */
    private boolean readRow(int index) 
        throws SQLException 
    {
        long offset = index * 8;
        try
        {
            indexBuffer.readBytes(offset,scratch,0,8);
            position = bytesToLong();
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
        
        if (columnValues == null)
        {
            // Allocated on the first read, one slot per column.
            columnValues = new BaseData[resultMeta.getColumnCount(0)];
        }
        
        int size = resultMeta.getColumnCount(0);
        for (int i = 0; i < size; i++)
        {
            // Type code that writeRow stored ahead of each value.
            short type = readShort();
            BaseData data = columnValues[i];
            if (data == null)
            {
                ColumnInfo column = resultMeta.getColumnInfo(i + 1);
                data = connection.dataFactory.createData(type, column);
                columnValues[i] = data;
                // Types 116 and 117 need the column's charset converter set before they can
                // decode. This happens when the object is first created and also when it is
                // replaced after a type change.
                if (type == 116)
                {
                    CharsetConverter charConv = 
                        column.getCharsetConverter(
                            connection.getConnectionProperties());
                    
                    ((BlobColumn) data).setCodec(charConv);
                }
                else if (type == 117)
                {
                    CharsetConverter charConv = 
                        column.getCharsetConverter(
                            connection.getConnectionProperties());
                    
                    ((BinaryData) data).setCodec(charConv);
                }
            }
            else if (!data.matchesType(type))
            {
                ColumnInfo column = resultMeta.getColumnInfo(i + 1);
                data = connection.dataFactory.createData(type, column);
                columnValues[i] = data;
                if (type == 116)
                    ((BlobColumn) data).setCodec(column.getCharsetConverter(
                        connection.getConnectionProperties()));
                else if (type == 117)
                    ((BinaryData) data).setCodec(column.getCharsetConverter(
                        connection.getConnectionProperties()));
            }
            // Advances position past this value, leaving it at the next column's type code.
            data.readFrom(this);
        }
        
        return true;
    }
	
	/**
	 * Returns the cached value for a 1-based column. A LOB holding a RangeInputStream or
	 * CharStream gets a new stream over the same file, start offset and length, so each retrieval
	 * begins at the range start.
	 */
	@Override
	public BaseData getColumnInfo(
        int columnNumber, int valueType) 
        throws SQLException 
    {
        BaseData value = columnValues[columnNumber - 1];
        if (value.isLob())
        {
            Object obj = value.getObject();
            
            //
            // Each inputstream position is based on the file
            // it's working against.
            //
            if (obj instanceof RangeInputStream)
            {
                RangeInputStream is = (RangeInputStream) obj;
                value.setObject(
                    value.getType(),
                    new RangeInputStream(
                        is.file,is.startOffset,is.length));
            }
            else if (obj instanceof CharStream)
            {
                CharStream cs = (CharStream) obj;
                value.setObject(
                    value.getType(),
                    new CharStream(
                        cs.file,cs.startOffset,cs.length));
            }
        }
        return value;
    }

    /**
     * Buffers every remaining delegate row and returns true. If the data buffer is still empty,
     * index -1 starts with a fresh next. Any other index takes the delegate's current row first,
     * from that column, and then positions this result set on row 1. Integer.MAX_VALUE means no
     * limit: the loop ends when the delegate runs out.
     */
    @Override
    public boolean isIndexAllowed(int index)
        throws SQLException
    {
        boolean start = dataBuffer.getSize() == 0,
                end   = (index == -1);

        if (index == -1)
            index = 0; // Should realy be -1,but fetchRows(...)
                       // will use 0 to mean start
        
        if (start)
        {
            tempFileOpened = false;
            fetchRows(Integer.MAX_VALUE,!end,index);
            if (!end && rowCount > 0)
            {
                readRow(0);
                // Row 1 was just decoded into columnValues, so currentRow is set to match.
                currentRow = 1;
            }
        }
        else
            fetchRows(Integer.MAX_VALUE,false,index);
        
        return true;
    }
    
	/**
	 * Each write method encodes its value big-endian through scratch and appends it to dataBuffer.
	 * A BufferException is rethrown as an SQLException from wrapException.
	 */
	@Override
	public void writeShort(short value) throws SQLException 
    {
        try
        {
            scratch[0] = (byte) ((value >>> 8) & 0xFF);
            scratch[1] = (byte) ((value >>> 0) & 0xFF);
            dataBuffer.append(scratch,0, 2);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	@Override
	public void writeInt(int value) throws SQLException 
    {
        try
        {
            scratch[0] = (byte) ((value >>> 24) & 0xFF);
            scratch[1] = (byte) ((value >>> 16) & 0xFF);
            scratch[2] = (byte) ((value >>> 8) & 0xFF);
            scratch[3] = (byte) ((value >>> 0) & 0xFF);
            dataBuffer.append(scratch,0, 4);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	@Override
	public void writeLong(long value) throws SQLException 
    {
        try
        {
            longToBytes(value);
            dataBuffer.append(scratch,0, 8);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	@Override
	public void writeByte(byte value) throws SQLException 
    {
        try
        {
            scratch[0] =  value;
            dataBuffer.append(scratch,0, 1);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	@Override
	public void writeBytes(byte[] buffer, int offset, int length) throws SQLException 
    {
		try
        {
            dataBuffer.append(buffer,offset,length);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	@Override
	public void writeBoolean(boolean value) throws SQLException 
    {
        try
        {
            scratch[0] =  (byte) (value ? 1 : 0);
            dataBuffer.append(scratch,0, 1);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	@Override
	public void writeChar(char value) throws SQLException
    {
        try
        {
            scratch[0] =  (byte) ((value >>> 8) & 0xFF);
            scratch[1] =  (byte) ((value >>> 0) & 0xFF);
            dataBuffer.append(scratch,0, 2);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	/**
	 * Writes a 4-byte length (-1 for null) followed by each char as 2 bytes, so 'ab' takes 4+2*2 =
	 * 8 bytes; readString reverses this.
	 */
	@Override
	public void writeString(String value) throws SQLException
    {
        try
        {
            int len = (value == null) ? -1 : value.length();
            scratch[0] = (byte) ((len >>> 24) & 0xFF);
            scratch[1] = (byte) ((len >>> 16) & 0xFF);
            scratch[2] = (byte) ((len >>> 8) & 0xFF);
            scratch[3] = (byte) ((len >>> 0) & 0xFF);
            dataBuffer.append(scratch,0, 4);
            for (int i = 0; i < len; i++)
            {
                char ch = value.charAt(i);
                scratch[0] =  (byte) ((ch >>> 8) & 0xFF);
                scratch[1] =  (byte) ((ch >>> 0) & 0xFF);
                dataBuffer.append(scratch,0, 2);
            }
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
	
	@Override
	public void writeDouble(double value) throws SQLException 
    {
		// Stored as the long bit pattern, so readDouble restores it through readLong.
		writeLong(Double.doubleToLongBits(value));
	}
    
	@Override
	public void writeFloat(float value) throws SQLException 
    {
		writeInt(Float.floatToIntBits(value));
	}
    
	@Override
	public void writeChars(char[] buffer, int offset, int length) throws SQLException 
    {
        try
        {
            for (int i = 0; i < length; i++)
            {
                char ch = buffer[offset + i];
                scratch[0] =  (byte) ((ch >>> 8) & 0xFF);
                scratch[1] =  (byte) ((ch >>> 0) & 0xFF);
                dataBuffer.append(scratch,0, 2);
            }
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
    /**
     * Copies the stream to the end of the temp file. In dataBuffer it records the file offset
     * where the copy begins, then the byte count; readStream reads these two longs back. With
     * fetchSize zero, everything is copied in 1024-byte blocks (2048 when skipLength). Otherwise a
     * short read shrinks the next block to the bytes still wanted, and a full block ends the copy;
     * for example, with fetchSize 100, a 40-byte read makes the next block 60.
     */
    @Override
    public void writeStream(InputStream is,boolean skipLength) 
        throws SQLException
    {
        openTempFile();
        try
        {
            writeLong(tempRaf.length());

            long total = 0;

            // readClob and readBlob move the file pointer, so every append seeks to the end first.
            tempRaf.seek(tempRaf.length());
            int blockSize = 
                skipLength ?
                    (fetchSize != 0 ? fetchSize * 2 : 2048) :
                    (fetchSize != 0 ? fetchSize : 1024);
            
            byte[] bytes = new byte[blockSize];
            int bytesRead = is.read(bytes,0,blockSize);
            
            while (bytesRead != -1)
            {
                tempRaf.write(bytes,0,bytesRead);
                total += bytesRead;
                
                if (fetchSize != 0)
                {
                    if (bytesRead < blockSize && total < fetchSize)
                        blockSize = fetchSize - (int) total;
                    else
                        break;
                }
                
                bytesRead = is.read(bytes,0,blockSize);
            }
            writeLong(total);
        }
        catch (IOException ioe)
        {
            throw wrapException(ioe);
        }		
    }
    
    /**
     * Only the file offset is recorded; the delegate writes the blob in its own format, and
     * readBlob seeks back there and lets the delegate parse it.
     */
    @Override
    public void writeBlob(BlobValue blobValue)
        throws SQLException
    {
        openTempFile();
        try
        {
            writeLong(tempRaf.length());
            
            tempRaf.seek(tempRaf.length());
            delegate.writeValue(tempRaf,blobValue);
        }
        catch (IOException ioe)
        {
            throw wrapException(ioe);
        }	
    }

    /**
     * Like writeStream, but each char is written to the file as 2 bytes and the recorded length is
     * in bytes (chars*2). With fetchSize set, fetchSize counts chars: a short read shrinks the
     * next block to the chars still wanted, and a full read ends the copy.
     */
    @Override
    public void writeReader(Reader reader) 
        throws SQLException
    {
        openTempFile();
        try
        {
            writeLong(tempRaf.length());

            long total = 0;

            tempRaf.seek(tempRaf.length());
            int blockSize = 
                fetchSize != 0 ? fetchSize : 1024;
            
            char[] chars = new char[blockSize];
            int charsRead = reader.read(chars,0,blockSize);
            
            while (charsRead != -1)
            {
                for (int i = 0; i < charsRead; i++)
                    tempRaf.writeChar(chars[i]);
                
                total += (charsRead * 2);
                
                if (fetchSize != 0)
                {
                    if (charsRead < blockSize)
                        blockSize = fetchSize - (int) (total / 2);
                    else
                        break;
                }
                
                charsRead = reader.read(chars,0,blockSize);
            }
            writeLong(total);
        }
        catch (IOException ioe)
        {
            throw wrapException(ioe);
        }		
    }
    
    /**
     * Records only the file offset, as writeBlob does, and leaves the clob's format to the
     * delegate.
     */
    @Override
    public void writeClob(AbstractClob clobValue) 
        throws SQLException
    {
        openTempFile();
        try
        {
            writeLong(tempRaf.length());
            
            tempRaf.seek(tempRaf.length());
            delegate.writeRecord(tempRaf,clobValue);
        }
        catch (IOException ioe)
        {
            throw wrapException(ioe);
        }	
    }
	
	/**
	 * Each read method reads at position and advances it by the bytes consumed, mirroring its
	 * write method; any byte other than 1 reads as false here.
	 */
	@Override
	public boolean readBoolean() throws SQLException 
    {
        try
        {
            dataBuffer.readBytes(position++,scratch,0, 1);
            return (scratch[0] == 1);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	@Override
	public byte readByte() throws SQLException 
    {
        try
        {
            dataBuffer.readBytes(position++,scratch,0, 1);
            return scratch[0];
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	@Override
	public char readChar() throws SQLException 
    {
        try
        {
            dataBuffer.readBytes(position,scratch,0, 2);
            position += 2;
            int b1 = (scratch[0] & 0xFF) << 8,
                b2 = (scratch[1] & 0xFF) << 0;
        
            return (char) (b1 + b2);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	@Override
	public void readBytes(byte[] buffer, int offset, int length) throws SQLException 
    {
        try
        {
            dataBuffer.readBytes(position,buffer,offset,length);
            position += length;
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	@Override
	public int readInt() throws SQLException 
    {
        try
        {
            dataBuffer.readBytes(position,scratch,0, 4);
            position += 4;
            int b1 = (scratch[0] & 0xFF) << 24,
                b2 = (scratch[1] & 0xFF) << 16,
                b3 = (scratch[2] & 0xFF) << 8,
                b4 = (scratch[3] & 0xFF) << 0;
            
            return b1 + b2 + b3 + b4;
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	@Override
	public long readLong() throws SQLException 
    {
        try
        {
            dataBuffer.readBytes(position,scratch,0, 8);
            position += 8;
            return bytesToLong();
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	@Override
	public short readShort() throws SQLException 
    {
        try
        {
            dataBuffer.readBytes(position,scratch,0, 2);
            position += 2;
            int b1 = (scratch[0] & 0xFF) << 8,
                b2 = (scratch[1] & 0xFF) << 0;
        
            return (short) (b1 + b2);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
	/**
	 * A length of -1 means null; otherwise len chars of 2 bytes each follow and are rebuilt in the
	 * shared charBuffer.
	 */
	@Override
	public String readString() throws SQLException 
    {
		try
        {
            dataBuffer.readBytes(position,scratch,0, 4);
            position += 4;

            int b1 = (scratch[0] & 0xFF) << 24,
                b2 = (scratch[1] & 0xFF) << 16,
                b3 = (scratch[2] & 0xFF) << 8,
                b4 = (scratch[3] & 0xFF) << 0;

            int len = b1 + b2 + b3 + b4;
            if (len == -1)
                return null;

            charBuffer.setLength(0);            

            for (int i = 0; i < len; i++)
            {
                dataBuffer.readBytes(position,scratch,0, 2);
                position += 2;

                int v1 = (scratch[0] & 0xFF) << 8,
                    v2 = (scratch[1] & 0xFF) << 0;

                char ch = (char) (v1 + v2);
                charBuffer.append(ch);
            }

            return charBuffer.toString();
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
	
	/**
	 * Fills buffer from offset with length chars, 2 bytes each.
	 */
	@Override
	public void readChars(char[] buffer, int offset, int length) throws SQLException 
    {
        try
        {
            charBuffer.setLength(0);

            for (int i = 0; i < length; i++)
            {
                dataBuffer.readBytes(position,scratch,0, 2);
                position += 2;

                int b1 = (scratch[0] & 0xFF) << 8,
                    b2 = (scratch[1] & 0xFF) << 0;

                buffer[i + offset] = (char) (b1 + b2);
            }
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
	}
    
    /**
     * Reads back the offset and byte length that writeStream stored and returns a stream over that
     * range of the temp file.
     */
    @Override
    public InputStream readStream()  
        throws SQLException
    {
        try
        {
            long startOffset = dataBuffer.readLong(position);
            position += 8;
            long length = dataBuffer.readLong(position);
            position += 8;
            return new RangeInputStream(this.tempRaf,startOffset,length);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
    }
    
    @Override
    public Reader readReader()
        throws SQLException
    {
        try
        {
            long startOffset = dataBuffer.readLong(position);
            position += 8;
            long length = dataBuffer.readLong(position);
            position += 8;
            return new CharStream(this.tempRaf,startOffset,length);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
    }
    
    /**
     * Only an offset was stored, so this seeks the shared file there and lets the delegate decode
     * the clob.
     */
    @Override
    public AbstractClob readClob() 
        throws SQLException
    {
        try
        {
            long offset = dataBuffer.readLong(position);
            position += 8;
            tempRaf.seek(offset);
            return delegate.readRecord(tempRaf);
        }
        catch (IOException ioe)
        {
            throw wrapException(ioe);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
    }
    
    @Override
    public BlobValue readBlob()
        throws SQLException
    {
        try
        {
            long offset = dataBuffer.readLong(position);
            position += 8;
            tempRaf.seek(offset);
            return delegate.readValue(tempRaf);
        }
        catch (IOException ioe)
        {
            throw wrapException(ioe);
        }
        catch (BufferException be)
        {
            throw wrapException(be);
        }
    }
    
	@Override
	public double readDouble()  
        throws SQLException 
    {
		return Double.longBitsToDouble(readLong());
	}
    
	@Override
	public float readFloat() 
        throws SQLException
    {
		return Float.intBitsToFloat(readInt());
	}
    
    /**
     * Wraps any buffer or I/O failure as an SQLException chained with code 6039 and argument
     * TMPDIR.
     */
    private SQLException wrapException(Exception e)
    {
        SQLException sqle = connection.getExceptions().wrap(e);
        return connection.getExceptions().chainArgs(
            sqle,0,6039,new String[] {"TMPDIR"});
    }
    
	/**
	 * Decodes scratch[0..7] big-endian. Masking with 0xFFL stops negative bytes from
	 * sign-extending, so bytes 00 00 00 00 00 00 01 00 give 256.
	 */
	private long bytesToLong()
	{
        long b1 = (scratch[0] & 0xFFL) << 56,
             b2 = (scratch[1] & 0xFFL) << 48,
             b3 = (scratch[2] & 0xFFL) << 40,
             b4 = (scratch[3] & 0xFFL) << 32,
             b5 = (scratch[4] & 0xFFL) << 24,
             b6 = (scratch[5] & 0xFFL) << 16,
             b7 = (scratch[6] & 0xFFL) << 8,
             b8 = (scratch[7] & 0xFFL) << 0;

        return b1 + b2 + b3 + b4 + b5 + b6 + b7 + b8;
	}

	/**
	 * Encodes value big-endian into scratch[0..7], most significant byte first; used for row
	 * offsets and writeLong.
	 */
	private void longToBytes(long value)
	{
        scratch[0] = (byte) ((value >>> 56) & 0xFF);
        scratch[1] = (byte) ((value >>> 48) & 0xFF);
        scratch[2] = (byte) ((value >>> 40) & 0xFF);
        scratch[3] = (byte) ((value >>> 32) & 0xFF);
        scratch[4] = (byte) ((value >>> 24) & 0xFF);
        scratch[5] = (byte) ((value >>> 16) & 0xFF);
        scratch[6] = (byte) ((value >>> 8) & 0xFF);
        scratch[7] = (byte) ((value >>> 0) & 0xFF);
	}
}
