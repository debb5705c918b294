/*
 * Base for column values held as bytes but read back as dates. Every typed getter goes through the
 * two abstract hooks, createDate and createTimestamp, which subclasses implement and which receive
 * either the caller's Calendar or null. The checked getters return null for SQL NULL and rethrow
 * any non-SQLException raised during conversion as error 6024 from the supplied BaseExceptions.
 * The raw getters call the hooks directly without the null check. Byte access skips the hooks and
 * copies the stored bytes.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;

public abstract class DateBaseData extends ByteArrayData2 {
    		
	private static String footprint = "$Revision$";
		
	public DateBaseData(BaseConnection conn, int columnIndex,
			int columnType) {
		super(conn, columnIndex, columnType);
	}
	
	@Override
	public Object getObject() throws SQLException {
		if (isNull) {
			return null;
		}

		return createDate((Calendar) null);
	}

	@Override
	public byte[] getRawBytes() throws SQLException {
		// Returns a new array holding the first length stored bytes, so a caller can change it
		// without touching the column's own buffer.
		byte[] data = new byte[length];
		System.arraycopy(bytes, 0, data, 0, length);
		return data;
	}

	@Override
	public byte[] getBytes(final int maxlen,
			CharsetConverter conv, BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}

		byte[] b = null;

		try {
			int col_length = length;
			
			// A maxlen of -1 means no limit; otherwise the copy is cut to maxlen, e.g. length 10
			// with maxlen 4 gives the first 4 bytes.
			if (maxlen == -1 || !(col_length > maxlen)) {
				b = new byte[col_length];
				System.arraycopy(bytes, 0, b, 0, col_length);
			} else {
				b = new byte[maxlen];
				System.arraycopy(bytes, 0, b, 0, maxlen);
			}
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw exceptions.createException(6024);
			}
		}

		return b;
	}


	@Override
	public String getRawString() throws SQLException {
		
		return createDate((Calendar) null).toString();
	}

	@Override
	public String getString(final int maxlen, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}

		String s = null;

		try {
			s = createDate((Calendar) null).toString();

			// When toString is not overridden, a java.sql.Date prints as yyyy-mm-dd, so a maxlen
			// of 4 keeps only the year digits.
			if (maxlen != -1 && s.length() > maxlen) {
				s = s.substring(0, maxlen);
			}
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw exceptions.createException(6024);
			}
		}

		return s;
	}


	@Override
	public DateTimeValue getRawTimestamp() throws SQLException {
		return createTimestamp((Calendar) null);
	}


	@Override
	public DateTimeValue getDateTime(final int maxlen, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}

		try {
			// maxlen plays no part here; the timestamp is built with no Calendar.
			return createTimestamp((Calendar) null);
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw exceptions.createException(6024);
			}
		}
		
	}
	
	@Override
	public DateTimeValue getDateTime(final int maxlen, Calendar cal, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}

		try {
			return createTimestamp(cal);
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw exceptions.createException(6024);
			}
		}
	}

	@Override
	public Date getRawDate() throws SQLException {
		
		return createDate((Calendar) null);
	}	
	
	@Override
	public Date getDate(final int maxlen, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}

		try {
			return createDate((Calendar) null);
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw exceptions.createException(6024);
			}
		}
	}
	
	@Override
	public Date getDate(final int maxlen, Calendar cal, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}

		try {
			// The caller's Calendar goes to the hook, whereas the other date getters pass null.
			return createDate(cal);
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw exceptions.createException(6024);
			}
		}
	}
	

	/**
	 * Implemented by subclasses; cal is null whenever the caller gave no Calendar.
	 */
	protected abstract DateTimeValue createTimestamp(Calendar cal);
	
	protected abstract Date createDate(Calendar cal);
	
}
