/*
 * Holds a character large object in a SwappingClob and converts it on demand to readers, ASCII
 * streams, strings, bytes, numbers, booleans and date/time values. The numeric, boolean and
 * date/time getters all read the full text through getStringValue, trim it and parse it, and any
 * non-SQL failure becomes exception 6024. The store is shared with the Clob objects and the value
 * that getObject returns, both of which call open on it. charStoreOpen records whether this object
 * holds its own open. releaseCharStore runs before copyFrom and readFrom reload the store, and it
 * drops the reference instead of overwriting a store that others still hold open.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.ReaderInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

/**
 * Base class for data objects holding character large objects.
 */
public abstract class ClobBaseData extends BaseData {
	
	/** Store holding the character data. */
	protected SwappingClob charStore;
	
	/** Indicates whether 'charStore' is currently open or closed. */
	protected boolean charStoreOpen;
	
	/**
	 * When true, getCharacterStream wraps the store reader in a TrackedReader; changed by
	 * setStreamable.
	 */
	protected boolean streamWrapping = true;
	
	/**
	 * Page size for a store created in readFrom; -1 selects 2048.
	 */
	protected final int cacheSize;
	
	/** Empty buffer used when no decode buffer is held. */
	private final char[] emptyChars = new char[0];
	/** Char array used for decoding things to strings. */
	private char[] buffer = emptyChars;
	/** Maximum size of decode buffer to hold on to between calls. */
	private final int maxBufferSize = 65536;
	
	protected ClobBaseData(BaseConnection connection, int type) {
		this.connection = connection;
		columnType = type;
		cacheSize = connection.getLongDataCacheSize();
	}

	// ----------------- Standard and general parameter support ------------------------
	
	@Override
	public boolean isCharacterData() {
		return true;
	}
	
	@Override
	public void setNull(int targetSqlType) throws SQLException {
		isNull = true;
		isdataChanged = false;
		pendingValues = null;
	}

	@Override
	public void clearValue() {
		isNull = true;
		isdataChanged = false;
		pendingValues = null;
	}

	// --------------------------- Interface data loading ------------------------------
	
	@Override
	public void copyFrom(BaseData source) throws SQLException {
		// Released first, so a store still open elsewhere is replaced rather than truncated under
		// its other holders.
		releaseCharStore();
		super.copyFrom(source);
		if (isNull) {
			return;
		}
		if (charStore == null) {
			// A store built here gets Integer.MAX_VALUE as its size argument, unlike readFrom,
			// which uses cacheSize. A store that is kept is truncated to zero before the source
			// text is copied in.
			charStore = new SwappingClob(Integer.MAX_VALUE, connection.getExceptions());
		} else {
			charStore.truncate(0L);
		}
		charStore.setCharacterStream(0L, source.getCharacterStream(-1, connection, connection.getExceptions()));
	}

    // --------------------- Implementations of Interface access methods --------------------------
	
	@Override
	public Reader getCharacterStream(int length, BaseConnection connection, 
			BaseExceptions base, boolean charStreamMode) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			Reader reader = charStore.getReader();
			if (streamWrapping) {
				// An existing TrackedReader is not wrapped a second time. A length of -1 sets no
				// limit; any other value sets maxLength from it.
				if (!(reader instanceof TrackedReader)) {
					reader = new TrackedReader(reader, -1, connection, base);
				}
				if (length != -1) {
					((TrackedReader) reader).maxLength = length /2;
				}
			}
			return reader;
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}
	
	@Override
	public InputStream getAsciiStream(int length, BaseConnection connection, 
			BaseExceptions base, boolean charStreamMode) throws SQLException {
		if (isNull) {
			return null;
		}
		// The ASCII stream gets the TrackedInputStream wrapper whatever streamWrapping says, and a
		// length other than -1 becomes its readLimit.
		InputStream stream = new ReaderInputStream(charStore.getReader());
		if (stream != null) {
			if (!(stream instanceof TrackedInputStream)) {
				stream = new TrackedInputStream(stream, -1L, connection, base);
			}
			if (length != -1) {
				((TrackedInputStream) stream).readLimit = length;
			}
		}
		return stream;
	}

	@Override
	public String getString(int length, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			long clobLen = charStore.getLength();
			// Clamp to the requested length: 5000 characters read with length 100 give a
			// 100-character string, while -1 keeps all of it.
			if (length != -1 && clobLen > length) {
				clobLen = length;
			}
			if (clobLen >= Integer.MAX_VALUE) {
				throw base.createException(6024);
			}
			// The decode buffer grows to fit and is reused across calls. Only the first clobLen
			// chars go into the string.
			if (buffer.length < (int) clobLen) {
				buffer = new char[(int) clobLen];
			}
			if (clobLen != 0) {
				charStore.readChars(buffer, 0, 1, buffer.length);
			}
			String str = new String(buffer, 0, (int) clobLen);
			// A buffer grown past 65536 chars, for example for a 100000-char value, is dropped
			// after use so large arrays are not held between calls.
			if (buffer.length > maxBufferSize) {
				buffer = emptyChars;
			}
			return str;
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}
	
	@Override
	public Object getObject() throws SQLException {
		if (isNull) {
			return null;
		}
		// Each call opens the store once more, and the caller receives the store object itself.
		charStore.open();
		return charStore;
	}
	
	/**
	 * Get a Clob instance describing the value represented by this data object instance.
	 * 
	 * @return a Clob instance describing the value.
	 */
	@Override
	public Clob getClob(BaseConnection connection, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			charStore.open(); // Calling open to increase internal count.
			return new ClobImpl(charStore, connection, base);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

    // --------------------- Internal implementation methods --------------------------

	/**
	 * Writes the null flag and, for a non-null value, the characters to the writer.
	 * 
	 * @param writer the writer to output to.
	 */
	@Override
	public void writeTo(DataWriter writer) throws SQLException {
		writer.writeBoolean(isNull);
		if (isNull) {
			return;
		}
		writer.writeReader(charStore.getReader());
	}
	
	@Override
	public void readFrom(DataReader reader) throws SQLException {
		releaseCharStore();
		isNull = reader.readBoolean();
		if (!isNull) {
			Reader clobReader = reader.readReader();
			if (charStore == null) {
				// A store kept by releaseCharStore is reopened; otherwise a new one sized from
				// cacheSize is created. In both cases charStoreOpen then records this object's
				// open, which releaseBuffer or the next releaseCharStore closes.
				int pgSize = (cacheSize == -1) ? 2048 : cacheSize;
				charStore = new SwappingClob(pgSize, connection.getExceptions());
			} else {
				charStore.open();
			}
			charStoreOpen = true;
			charStore.loadFrom(clobReader);
		}
		isdataChanged = false;
		pendingValues = null;
	}
	
	@Override
	public boolean isLargeObject() {
		return true;
	}
	
	@Override
	public void setStreamable(boolean isStream) {
		this.streamWrapping = isStream;
	}
	
	// ---------------------- Conversion support ------------------
	
	@Override
	public byte getByte(BaseExceptions base) throws SQLException {
		if (isNull) {
			return 0;
		}
		try {
			// The numeric getters parse the full trimmed text. Surrounding spaces are tolerated,
			// but any other extra text fails with exception 6024.
			return Byte.parseByte(getStringValue(-1, base).trim());
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}
	
	@Override
	public BigDecimal getBigDecimal(BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			String bigdecStr = getStringValue(-1, base);
			return new BigDecimal(bigdecStr.trim());
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	@Override
	public boolean getBoolean(BaseExceptions base) throws SQLException {
		if (isNull) {
			return false;
		}
		try {
			String tmpStr = getStringValue(-1, base).trim();
			// Only true/1 and false/0 are accepted, case-insensitively after trimming. Any other
			// text, such as yes, throws exception 6024.
			if (tmpStr.equalsIgnoreCase("true") || tmpStr.equalsIgnoreCase("1")) {
				return true;
			} else if (tmpStr.equalsIgnoreCase("false") || tmpStr.equalsIgnoreCase("0")) {
				return false;
			}
			throw base.createException(6024);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	@Override
	public byte[] getBytes(int length, CharsetConverter converter, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			String tmpStr = getStringValue(-1, base);
			// The whole text is converted first and the bytes are cut afterwards, so 10 bytes read
			// with length 4 return the first 4.
			byte[] data = stringToBytes(tmpStr, converter, base);
			if (length != -1 && data.length > length) {
				byte[] tmp = new byte[length];
				System.arraycopy(data, 0, tmp, 0, length);
				data = tmp;
			}
			return data;
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	@Override
	public Date getDate(int length, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			return Date.valueOf(getStringValue(-1, base).trim());
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	@Override
	public Time getTime(int length, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			return Time.valueOf(getStringValue(-1, base).trim());
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	@Override
	public DateTimeValue getDateTime(int length, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			return DateTimeValue.parse(getStringValue(-1, base).trim());
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	@Override
	public short getShort(BaseExceptions base) throws SQLException {
		if (isNull) {
			return 0;
		}
		try {
			return Short.parseShort(getStringValue(-1, base).trim());
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	@Override
	public int getInt(BaseExceptions base) throws SQLException {
		if (isNull) {
			return 0;
		}
		try {
			return Integer.parseInt(getStringValue(-1, base).trim());
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	@Override
	public long getLong(BaseExceptions base) throws SQLException {
		if (isNull) {
			return 0L;
		}
		try {
			return Long.parseLong(getStringValue(-1, base).trim());
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}
	
	@Override
	public float getFloat(BaseExceptions base) throws SQLException {
		if (isNull) {
			return 0f;
		}
		try {
			return Float.valueOf(getStringValue(-1, base).trim());
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}
	
	@Override
	public double getDouble(BaseExceptions base) throws SQLException {
		if (isNull) {
			return 0d;
		}
		try {
			return Double.valueOf(getStringValue(-1, base).trim());
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}
	
	// -------------------------- Temporary buffer management --------------------------------

	/**
	 * Closes the receiver's underlying char store.
	 * 
	 * @throws SQLException if closing fails.
	 */
	public void releaseBuffer() throws SQLException {
		// Closes only the open this object took in readFrom, and only once.
		if (charStoreOpen) {
			charStore.close();
			charStoreOpen = false;
		}
	}
	
	public void close() throws IOException {
		// Nothing to do.
	}

	/**
	 * Release the char store if applicable.
	 * 
	 * @throws SQLException if releasing the buffer fails.
	 */
	protected void releaseCharStore() throws SQLException {
		if (charStore == null) {
			return;
		}
		// The count is read before close, so it still includes this object's own open. For
		// example, with a count of 2 and this object holding one, closing leaves another holder;
		// the reference is then dropped and the next load builds a new store. If this object holds
		// no open but the count is above zero, the store belongs to others and is dropped as well.
		int openCount = charStore.getOpenCount();
		if (charStoreOpen) {
			charStore.close();
			charStoreOpen = false;
			if (openCount > 1) {
				// Others still hold the store open; use a new one next time.
				charStore = null;
			}
		} else if (openCount > 0) {
			charStore = null;
		}
	}
}
