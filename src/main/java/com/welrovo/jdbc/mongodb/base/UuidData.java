package com.welrovo.jdbc.mongodb.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.StreamUtils;

public class UuidData extends BaseData {
	private static String footprint = "$Revision$";
	private byte[] bytes;
	private boolean wrapStreams = true;
	
	/**
	 * Creates a new UuidData with no value.
	 *
	 */
	public UuidData() {
		super();
		// 101 is the type code this class sets in populate as well; setNull and setBytes may
		// overwrite it with another caller-supplied type.
		columnType = 101;
	}

	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	/**
	 * Calling this method through the BaseData interface will cause the 
	 * BaseData implementation to disable the "trackable" streams it normally
	 * wraps around streams it returns from getCharacterStream and
	 * getBinaryStream.  
	 * 
	 * <p>Normally, this flag defaults to <code>true</code> for 
	 * BaseData implementations.
	 *  
	 */
	@Override
	public void setWrapStreams(boolean w) {
		this.wrapStreams = w;
		return;
	}

	/**
	 * Method to copy the current content from the passed in BaseData object
	 * to this BaseData implementation. The passed in BaseObject must be of 
	 * the same type of BaseData as this BaseData implementation.  This can 
	 * be checked by using the class of the returned value from getType() 
	 * method and the class of this BaseData implementation.
	 * 
	 * @exception SQLException  thrown if the passed in BaseData is
	 *                             incompatible with this BaseData
	 *                             instance. Should not be possible,
	 *                             but can be used as a development
	 *                             time check.
	 */
	@Override
	public void copyFrom(BaseData old) throws SQLException {
		super.copyFrom(old);

		// Reads isNull after super.populate, which is expected to copy the null state from old; a
		// null source therefore leaves bytes as it was.
		if (isNull == false) {
			if (!(old instanceof UuidData))
				throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");

			// The array reference is shared with the source object, so changes to one array's
			// contents show in both.
			bytes = ((UuidData)old).bytes;
		}
		columnType = 101;
	}

	/**
	 * Loads the value from the first entry of the pending parameter array.
	 *
	 * @throws SQLException Thrown if there is an error. 
	 */
	@Override
	protected void applyPendingValue() throws SQLException {
		byte[] tmp;

		// params[0] must be a byte[] or null; any other type throws ClassCastException.
		tmp=(byte[]) pendingValues[0];
		if(tmp==null)
			isNull=true;
		else
			isNull=false;

		bytes = tmp;
	}

	/**
	  This method sets the BaseData value to a SQL NULL of the type
	 specified by the setType parameter. The setType value is the
	 designated java.sql.Types.XXXX value for this row. This value is
	 stored so that if this BaseData object is asked to retrieve the
	 value of this column, it can return the object of the appropriate
	 class that is expected.
	 *
	 * @param  setType a java.sql.Types.XXX value describing the type the
	 * user expects when retrieving this parameter.
	 * 
	 * @throws SQLException if the type is not supported by this BaseData object
	 */
	@Override
	public void setNull(int setType) throws SQLException {

		// Check that this type is supported by this implementation of BaseData
		if (isSupportedType(setType) == false)
			throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");

		isNull = true; // the value is now null
		columnType      = setType;
		bytes   = null;
		isdataChanged= false;
		pendingValues = null;
	}

	/** 
	  This method "unsets" this BaseData object: the value becomes null and
	 any pending parameters are discarded.
	 */
	@Override
	public void clear() {
		isNull = true; // the value is now null
		bytes   = null;
		isdataChanged= false;
		pendingValues = null;
	}

	/** 
	 Set this BaseData object to a byte[] value. If a null object is provided,
	 then the BaseData object should be set to a null value in accordance
	 with the JDBC specification.
	 *
	 * @param value a byte[] value
	 * @param jdbcType a java.sql.Types.XXX value specifying this columns type
	 */
	@Override
	public void setBytes(byte[] value, int jdbcType) throws SQLException {
		this.columnType = jdbcType;
		isdataChanged = false;
		pendingValues = null;

		if (value==null) {
			isNull = true;
			bytes = null;
		} else {
			isNull = false;
			bytes = value;
		}
	}

	/** 
	 Set this BaseData object to a java.lang.Object value. If a null value is
	 supplied, then the BaseData object should be made null. Otherwise,
	 the value must be a byte[].
	 * 
	 * @param value is a byte[], representing a uuid
	 * @param jdbcType a java.sql.Types.XXX value describing the 
	 *                 type the user expects to set.
	 */
	@Override
	public void setObject(int jdbcType, Object value) throws SQLException {
		this.columnType = jdbcType;
		isdataChanged = false;
		pendingValues = null;

		if (value==null) {
			isNull = true;
			bytes     = null;
		} else {
			isNull = false;
			// A non-byte[] value throws ClassCastException, leaving jdbcType already changed and
			// params cleared.
			bytes = (byte[])value;
		}
	}

	/** 
	 The value of this BaseData object should be converted to a returnable
	 Object that is the java Object counterpart of the coded java.sql.Types.XXX
	 type.
	 * 
	 * @returns a java.lang.Object counterpart of the internal value.  This
	 * is a uuid string
	 * @see BaseData#getObject */
	@Override
	public Object getObject() throws SQLException {
		if (isNull == true)
			return null;
		else
			return toUuidString();
	}
  
	/**
	 *  Get an ASCII stream to this cursor.
	 *  
	 * @param nchars  The maximum number of characters to return. If the 
	 *               data is being truncated, this value should be used to 
	 *               form the truncation warning.  Normally, this is set 
	 *               to -1, which means no truncation.
	 * @param stmt   The statement holding the connection over which this
	 *               BaseData value will possible require further data reads.
	 * @param exceptionFactory 
	 *               This object is used to construct exceptions whenever
	 *               this method needs to throw one. In this way, all
	 *               exceptions thrown can be of the correct type, as 
	 *               needed by internal driver classes.
	 */
	@Override
	public InputStream getAsciiStream(int nchars,
			BaseConnection stmt,
			BaseExceptions exceptionFactory) 
	throws SQLException {
		if (isNull == true)
			return null;
		else {
			InputStream stream;

			try {
				String s = toUuidString();
				stream = StreamUtils.toInputStream(s);
				// The declared length is the character count of the uuid string, 36, not the byte
				// count of the stored value.
				int declaredLength = s.length();

				// If a stream was returned, see if we need to track it.
				if (stream != null) {
					// Unlike the reader and binary paths, this method wraps the stream whatever
					// wrapStreams is set to.
					if (!(stream instanceof TrackedInputStream))
						stream = new TrackedInputStream(stream, declaredLength, stmt, exceptionFactory);

					// Pass the requested length on to the tracked stream.
					if (nchars!=-1)
						((TrackedInputStream)stream).expectedLength = nchars;
				}
				return stream;
			} catch (Exception e) {
				if (e instanceof SQLException) {
					throw (SQLException)e;
				} else 
					throw exceptionFactory.createException(6024);
			}
		}
	}

	/**
	 *  Get an ASCII stream to this cursor.
	 *  
	 * @param nchars  The maximum number of characters to return. If the 
	 *               data is being truncated, this value should be used to 
	 *               form the truncation warning.  Normally, this is set 
	 *               to -1, which means no truncation.
	 * @param stmt   The statement holding the connection over which this
	 *               BaseData value will possible require further data reads.
	 * @param exceptionFactory 
	 *               This object is used to construct exceptions whenever
	 *               this method needs to throw one. In this way, all
	 *               exceptions thrown can be of the correct type, as 
	 *               needed by internal driver classes.
	 */
	@Override
	public InputStream getAsciiStream(int nchars,
			BaseConnection stmt,
			BaseExceptions exceptionFactory,
			boolean wrapStream) 
	throws SQLException {
		if (isNull == true)
			return null;
		else {
			InputStream stream;

			try {
				String s = toUuidString();
				stream = StreamUtils.toInputStream(s);
				int declaredLength = s.length();

				// If a stream was returned, see if we need to track it.
				if (stream != null) {
					if (!(stream instanceof TrackedInputStream))
						stream = new TrackedInputStream(stream, declaredLength, stmt, exceptionFactory);

					// Pass the requested length on to the tracked stream.
					if (nchars!=-1)
						((TrackedInputStream)stream).expectedLength = nchars;
				}
				return stream;
			} catch (Exception e) {
				if (e instanceof SQLException) {
					throw (SQLException)e;
				} else 
					throw exceptionFactory.createException(6024);
			}
		}
	}

	/** 
	 * Create a byte[] from this BaseData and return it
	 * 
	 * @returns a byte[] representation of this BaseData.
	 * @see BaseData#getBytes 
	 */
	@Override
	public byte[] getBytes() throws SQLException {
		// Returns the stored array itself, not a copy, and returns null when the value is null
		// without checking isNull.
		return bytes;
	}  

	/** 
	 * Create a byte[] from this BaseData and return it.  If the size of the
	 * underlying byte[] exceeds maxLen, create a new byte[] with the first maxLen
	 * bytes and return that
	 * @param maxLen Max length of the returned array
	 * @returns a byte[] representation of this BaseData.
	 * @see BaseData#getBytesLimited 
	 */
	@Override
	public byte[] getBytes(int maxLen, CharsetConverter conv, BaseExceptions exceptionFactory) throws SQLException {
		if (isNull == true)
			return null;
		else {
			try {
				// The returned array is the stored one unless it is longer than maxLen; only a
				// truncated result is a new array, so callers may share the stored buffer.
				byte[] result = bytes;

				// If the length exceeds the maximum allowed, create
				// a new array which contains maximum allowed
				if (maxLen != -1 && result.length > maxLen) {
					byte[] newArray = new byte[maxLen];
					System.arraycopy(result, 0, newArray, 0, maxLen);
					result = newArray;
				}
				return result;
			} catch (Exception e) {
				if (e instanceof SQLException)
					throw (SQLException)e;
				else {
					throw exceptionFactory.createException(6024);
				}
			}
		}
	}  
  
	
	  /**
	 *  Get a unicode character stream to this cursor.
	 *  
	 * @param nchars  The maximum number of characters to return. If the 
	 *               data is being truncated, this value should be used to 
	 *               form the truncation warning.  Normally, this is set 
	 *               to -1, which means no truncation.
	  * @param stmt   The statement holding the connection over which this
	  *               BaseData value will possible require further data reads.
	  * @param exceptionFactory 
	  *               This object is used to construct exceptions whenever
	  *               this method needs to throw one. In this way, all
	  *               exceptions thrown can be of the correct type, as 
	  *               needed by internal driver classes.
	  */
	@Override
	public Reader getCharacterStream(int nchars,
			BaseConnection stmt,
			BaseExceptions exceptionFactory) 
	throws SQLException {           
		if (isNull==true)
			return null;
		else {
			Reader  rdr = null;

			try {
				String s = toUuidString();
				rdr = new StringReader(s);
				int declaredLength = s.length();

				// If a reader was returned, see if we need to track it.
				if (rdr != null && wrapStreams==true) {
					if (!(rdr instanceof TrackedReader))
						rdr = new TrackedReader(rdr, declaredLength, stmt, exceptionFactory);

					// Pass half the requested length on to the tracked reader.
					if (nchars!=-1)
						((TrackedReader)rdr).declaredLength = nchars/2;
				}
				return rdr;
			} catch (Exception e) {
				if (e instanceof SQLException) {
					throw (SQLException)e;
				} else 
					throw exceptionFactory.createException(6024);
			}
		}
	}

	/**
	 *  Get a unicode character stream to this cursor.
	 *  
	 * @param nchars  The maximum number of characters to return. If the 
	 *               data is being truncated, this value should be used to 
	 *               form the truncation warning.  Normally, this is set 
	 *               to -1, which means no truncation.
	 * @param stmt   The statement holding the connection over which this
	 *               BaseData value will possible require further data reads.
	 * @param exceptionFactory 
	 *               This object is used to construct exceptions whenever
	 *               this method needs to throw one. In this way, all
	 *               exceptions thrown can be of the correct type, as 
	 *               needed by internal driver classes.
	 */
	@Override
	public Reader getCharacterStream(int nchars,
			BaseConnection stmt,
			BaseExceptions exceptionFactory,
			boolean wrapStream) 
	throws SQLException {           
		if (isNull==true)
			return null;
		else {
			Reader  rdr = null;

			try {
				String s = toUuidString();
				rdr = new StringReader(s);
				int declaredLength = s.length();

				// If a reader was returned, see if we need to track it.
				if (rdr != null && wrapStreams==true) {
					if (!(rdr instanceof TrackedReader))
						rdr = new TrackedReader(rdr, declaredLength, stmt, exceptionFactory);

					// Pass half the requested length on to the tracked reader.
					if (nchars!=-1)
						((TrackedReader)rdr).declaredLength = nchars/2;
				}
				return rdr;
			} catch (Exception e) {
				if (e instanceof SQLException) {
					throw (SQLException)e;
				} else 
					throw exceptionFactory.createException(6024);
			}
		}
	}
    
	/** 
	 Create a String from this BaseData object, and return it.
	 * 
	 * @returns a String that is a uuid, or null for a null value
	 * @see BaseData#getUuidString
	 *   
	 */
	@Override
	public String getUuidString() throws SQLException {
		if (isNull == true)
			return null;
		else
			return toUuidString();
	}
    
	/** 
	  Create a String from this BaseData object, and return it.  Limit
	   the length of the String to maxLen if the actual length is greater,
	   otherwise use the entire string.
	 * 
	  @param maxLen  If value is > -1, use this as the upper limit for the
	  *              number of characters to request.
	   * 
	  *  @returns a String representation of this BaseData object.
	  * @see BaseData#getStringLimited
	      * @exception SQLException if an error occurs retrieving the data
	     */
	@Override
	public String getString(int maxLen, BaseExceptions exceptionFactory) throws SQLException {
		if (isNull==true)
			return null;

		try {
			String s = toUuidString();

			// If the length exceeds the maximum allowed, keep only
			// the first maxLen characters
			if (maxLen != -1 && s.length() > maxLen)
				s = s.substring(0, maxLen);
			return s;
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptionFactory.createException(6024);
		}
	}
 
	/**
	 *  Get a unicode binary stream to this cursor.
	  *  
	 * @param nchars  The maximum number of characters to return. If the 
	 *               data is being truncated, this value should be used to 
	  *               form the truncation warning.  Normally, this is set 
	  *               to -1, which means no truncation.
	 * @param stmt   The statement holding the connection over which this
	  *               BaseData value will possible require further data reads.
	 * @param exceptionFactory 
	  *               This object is used to construct exceptions whenever
	 *               this method needs to throw one. In this way, all
	  *               exceptions thrown can be of the correct type, as 
	 *               needed by internal driver classes.
	  */
	@Override
	public InputStream getBinaryStream(int nchars,
			BaseConnection stmt,
			BaseExceptions exceptionFactory) 
	throws SQLException {
		if (isNull==true)
			return null;
		else {
			InputStream stream = null;

			try {
				// Streams the raw stored bytes, not the uuid string that getObject and
				// getAsciiStream return.
				stream = new ByteArrayInputStream(bytes);
				int declaredLength = bytes.length;

				// If a stream was returned, see if we need to track it.
				if (stream != null && wrapStreams==true) {
					if (!(stream instanceof TrackedInputStream))
						stream = new TrackedInputStream(stream, declaredLength, stmt, exceptionFactory);

					// Pass the requested length on to the tracked stream.
					if (nchars!=-1)
						((TrackedInputStream)stream).expectedLength = nchars;
				}
				return stream;
			} catch (Exception e) {
				if (e instanceof SQLException) {
					throw (SQLException)e;
				} else 
					throw exceptionFactory.createException(6024);
			}
		}
	}

	/**
	 *  Get a unicode binary stream to this cursor.
	  *  
	 * @param nchars  The maximum number of characters to return. If the 
	 *               data is being truncated, this value should be used to 
	  *               form the truncation warning.  Normally, this is set 
	  *               to -1, which means no truncation.
	 * @param stmt   The statement holding the connection over which this
	  *               BaseData value will possible require further data reads.
	 * @param exceptionFactory 
	  *               This object is used to construct exceptions whenever
	 *               this method needs to throw one. In this way, all
	  *               exceptions thrown can be of the correct type, as 
	 *               needed by internal driver classes.
	  */
	@Override
	public InputStream getBinaryStream(int nchars,
			BaseConnection stmt,
			BaseExceptions exceptionFactory,
			boolean wrapStream) 
	throws SQLException {
		if (isNull==true)
			return null;
		else {
			InputStream stream = null;

			try {
				stream = new ByteArrayInputStream(bytes);
				int declaredLength = bytes.length;

				// If a stream was returned, see if we need to track it.
				if (stream != null && wrapStreams==true) {
					if (!(stream instanceof TrackedInputStream))
						stream = new TrackedInputStream(stream, declaredLength, stmt, exceptionFactory);

					// Pass the requested length on to the tracked stream.
					if (nchars!=-1)
						((TrackedInputStream)stream).expectedLength = nchars;
				}
				return stream;
			} catch (Exception e) {
				if (e instanceof SQLException) {
					throw (SQLException)e;
				} else 
					throw exceptionFactory.createException(6024);
			}
		}
	}

	/**
	 * Writes the value to the given writer: -1 for null, otherwise the
	 * length followed by the bytes.
	 */
	@Override
	public void writeTo(DataWriter l) throws SQLException {
		if (isNull == true)
			l.writeInt(-1);
		else {
			// Writes a length prefix and then the bytes; readFrom reads this same layout, with -1
			// standing for null.
			l.writeInt(bytes.length);
			l.writeBytes(bytes, 0, bytes.length);
		}
	}

	/**
	 * Populates this object with data written by writeTo.
	 * @param budReader the reader
	 * @throws SQLException
	 */
	@Override
	public void readFrom(DataReader budReader) throws SQLException {
		final int len = budReader.readInt();

		// A null read drops the previous bytes array, as setNull does.
		if (len == -1) {
			isNull = true;
			bytes = null;
		} else {
			// A new array each time, as the current one may be shared with a source or caller.
			bytes = new byte[len];
			budReader.readBytes(bytes, 0, len);
			isNull = false;
		}
		isdataChanged= false;
		pendingValues = null;
	}

	/**
	 * Formats the 16 stored bytes as a hyphenated hex uuid string; the
	 * first three groups are written with their bytes reversed.
	 * @return the uuid string
	 */
	private String toUuidString() {
		// Needs at least 16 bytes; a shorter array throws ArrayIndexOutOfBoundsException and bytes
		// past index 15 are ignored. A null value also fails here, so callers check isNull first.
		byte[] src = bytes; 	

		char[] hexChars = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'}; 
		char[] charArray = new char[36];

		int pos = 0;

		// The first group is read from index 3 down to 0, so bytes 00 01 02 03 print as
		// "03020100"; the next two groups swap their byte pairs the same way.
		charArray[pos++] = hexChars[(src[3] >> 4) & 0x0F];
		charArray[pos++] = hexChars[src[3] & 0x0F];
		charArray[pos++] = hexChars[(src[2] >> 4) & 0x0F];
		charArray[pos++] = hexChars[src[2] & 0x0F];
		charArray[pos++] = hexChars[(src[1] >> 4) & 0x0F];
		charArray[pos++] = hexChars[src[1] & 0x0F];
		charArray[pos++] = hexChars[(src[0] >> 4) & 0x0F];
		charArray[pos++] = hexChars[src[0] & 0x0F];
		charArray[pos++] = '-';
		charArray[pos++] = hexChars[(src[5] >> 4) & 0x0F];
		charArray[pos++] = hexChars[src[5] & 0x0F];
		charArray[pos++] = hexChars[(src[4] >> 4) & 0x0F];
		charArray[pos++] = hexChars[src[4] & 0x0F];
		charArray[pos++] = '-';
		charArray[pos++] = hexChars[(src[7] >> 4) & 0x0F];
		charArray[pos++] = hexChars[src[7] & 0x0F];
		charArray[pos++] = hexChars[(src[6] >> 4) & 0x0F];
		charArray[pos++] = hexChars[src[6] & 0x0F];
		charArray[pos++] = '-';
		// The last eight bytes are written in stored order with no reversal; the loop advances i
		// twice per pass, so it runs four times and fills two hex digits per byte. A hyphen follows
		// the first pass, before the last group.
		for(int i=8; i<16;) {
			charArray[pos++] = hexChars[(src[i] >> 4) & 0x0F];
			charArray[pos++] = hexChars[src[i++] & 0x0F];
			charArray[pos++] = hexChars[(src[i] >> 4) & 0x0F];
			charArray[pos++] = hexChars[src[i++] & 0x0F];
			if (i == 10)
				charArray[pos++] = '-';
		}

		// Built from the whole 36-char array, which the groups and hyphens fill exactly.
		String uuid = new String(charArray);

		return uuid;
	}
}
