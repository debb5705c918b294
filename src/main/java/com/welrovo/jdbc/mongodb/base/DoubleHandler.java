/*
 * Holds a column value as a Java String and converts it on demand to numbers, booleans, dates,
 * bytes, streams and a Clob. Numeric and date getters parse the trimmed text and turn any non-SQL
 * parse failure into the error built from code 6024; a null value yields null, false or zero.
 * Setters and readFrom discard pending values and reset the changed flag, while applyPendingValue
 * takes the first pending value as the new text. The streamable flag decides whether readers are
 * wrapped in TrackedReader, and getClob turns it off briefly to get a plain reader.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.StreamUtils;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;

public class DoubleHandler extends BaseData {

	private static String footprint = "$Revision$";

	protected String text; //<<当前值

	private boolean streamable = true; 	// 为true时返回的读取器被包装为TrackedReader

	//构造器
	public DoubleHandler() {
		this.columnType = 10;
	}

	/**
	 * 设置返回的读取器是否包装为TrackedReader
	 * */
	@Override
	public void setStreamable(boolean streamable) {
		this.streamable = streamable;
	}

	@Override
	public void copyFrom(BaseData obj) throws SQLException {
		// A non-null source gives its text directly when it is another DoubleHandler, or otherwise
		// through its getString with no size limit; the type code is reset to 10 either way.
		super.copyFrom(obj);

		if(!this.isNull) {
			if(obj instanceof DoubleHandler) {
				DoubleHandler raw = (DoubleHandler)obj;
				this.text = raw.text;
			} else {
				this.text = obj.getString(-1, this.connection.exceptions);
			}
		}

		this.columnType = 10;
	}

	@Override
	protected void applyPendingValue() throws SQLException {
		// Only the first pending value is used and it must be a String or null; null marks the
		// value as SQL NULL.
		String raw = (String) this.pendingValues[0];
		if(raw == null) {
			this.isNull = true;
		} else {
			this.isNull = false;
		}
		this.text = raw;
	}

	@Override
	public void setObject(int targetSqlType, Object  obj) throws SQLException{
		// obj must be a String or null, or the cast fails; the given type code is kept, and any
		// pending value and changed flag are discarded.
		this.columnType = targetSqlType;
		this.isdataChanged  = false;
		this.pendingValues = null;
		if(obj == null) {
			this.isNull = true;
			this.text   = null;
		} else {
			this.isNull = false;
			this.text   = (String)obj;
		}
	}

	@Override
	public void setValue(Object obj) throws SQLException {

		// The type code comes from typeOf applied to the object.
		setObject(typeOf(obj), obj);
	}

	@Override
	public void setNull(int targetSqlType)throws SQLException{
		// Unsupported type codes fail with a plain SQLException in state HY000 rather than one
		// built by BaseExceptions.
		if (!isSupportedType(targetSqlType)){
			throw new SQLException ("It is a development-time error to specify this type"+" to 'setNull' on this BaseData object.", "HY000");
		}
		this.isNull = true;
		this.columnType = targetSqlType;
		this.text = null;
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	//   将此对象重置为空值。
	@Override
	public void clear() {
		// The type code is left as it was.
		this.isNull = true;
		this.text = null;
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	@Override
	public void setString(String value) throws SQLException{

		// Unlike setObject, this resets the type code to 10.
		this.columnType = 10;
		this.isdataChanged = false;
		this.pendingValues = null;
		if(value == null){
			this.isNull = true;
			this.text   = null;
		} else {
			this.isNull = false;
			this.text   = value;
		}
	}

	@Override
	public Object getObject() throws SQLException {

		if (this.isNull){
			return null;
		}
		return this.text;
	}

	@Override
	public InputStream getBinaryStream(int columnSize, BaseConnection connection, BaseExceptions sqlExceptions) throws SQLException {

		if (this.isNull) {
			return null;
		}

		InputStream binaryStream;
		// The length given to TrackedInputStream is the character count of the text. A columnSize
		// other than -1 becomes the read limit; the cast holds because a non-null stream is
		// wrapped just above.
		binaryStream = StreamUtils.toInputStream(text);
		int byteLength = text.length();
		if ((binaryStream != null)  && !(binaryStream instanceof TrackedInputStream)) {  //跟踪这个输入流的用法。
			binaryStream = new TrackedInputStream(binaryStream ,
					byteLength,
					connection,
					sqlExceptions);
		}
		if((binaryStream != null) && (columnSize != -1)) {
			((TrackedInputStream)binaryStream).readLimit = columnSize;
		}
		return binaryStream;
	}

	@Override
	public InputStream getBinaryStream(int columnSize, BaseConnection connection, BaseExceptions sqlExceptions, boolean  mode) throws SQLException {


		if (this.isNull) {
			return null;
		}
		InputStream binaryStream;
		binaryStream =StreamUtils.toInputStream(text);
		int byteLength = text.length();
		if ((binaryStream != null)  && !(binaryStream instanceof TrackedInputStream)) {
			binaryStream = new TrackedInputStream(binaryStream, byteLength, connection, sqlExceptions);
		}
		if((binaryStream != null) && (columnSize != -1)) {
			((TrackedInputStream)binaryStream).readLimit = columnSize;
		}
		return binaryStream;
	}

	@Override
	public java.math.BigDecimal getBigDecimal(BaseExceptions sqlExceptions) throws SQLException {
		if (this.isNull) {
			return null;
		}
		try {
			// Surrounding whitespace is trimmed first, e.g. " 12.50 " gives 12.50; any other parse
			// failure becomes code 6024.
			return new BigDecimal(this.text.trim());
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			} else {
				throw sqlExceptions.createByCode(6024);
			}
		}
	}

	@Override
	public boolean getBoolean(BaseExceptions sqlExceptions) throws SQLException {
		if (this.isNull) {
			return false;
		}

		String s;
		// For other type codes the text comes from getString with no limit, which returns the same
		// text.
		if (this.columnType == 10)  {
			s = this.text.trim();
		} else {
			s = this.getString(-1, sqlExceptions).trim();
		}

		boolean i;
		// Matching ignores case: " T " gives true and "0" false, while "yes" fails with code 6024.
		if(s.equalsIgnoreCase("true") ||
				s.equalsIgnoreCase("t") ||
				s.equalsIgnoreCase("1")) 	{
			i = true;
		} else if(s.equalsIgnoreCase("false") ||
				s.equalsIgnoreCase("f") ||
				s.equalsIgnoreCase("0")) 	{
			i = false;
		} else {
			throw sqlExceptions.createByCode(
					6024);
		}
		return i;
	}

	@Override
	public byte getByte(BaseExceptions sqlExceptions) throws SQLException {
		if (this.isNull){
			return 0;
		}

		try {
			// Out-of-range values also fail, e.g. "200" exceeds the byte range and becomes code
			// 6024.
			return java.lang.Byte.parseByte(this.text.trim());
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			} else {
				throw sqlExceptions.createByCode( 6024);
			}
		}
	}

	@Override
	public byte[] getBytes(int columnSize, CharsetConverter charset, BaseExceptions sqlExceptions) throws SQLException {

		if (this.isNull) {
			return null;
		}

		byte[] b = this.toBytes(text, charset, sqlExceptions);
		// The bytes come from the charset conversion and are cut to columnSize: 10 encoded bytes
		// with columnSize 4 keep the first 4.
		if ( (columnSize != -1) && (b.length > columnSize)) {
			byte[] bX = new byte[columnSize];
			System.arraycopy(b, 0, bX, 0, columnSize);
			b = bX;
		}
		return b;
	}


	@Override
	public java.io.Reader getCharacterStream( int columnSize, BaseConnection connection, BaseExceptions sqlExceptions) throws SQLException {
		if (this.isNull) {
			return null;
		}

		Reader binary;

		binary = new StringReader(text);
		int byteLength = text.length();
		// With streamable false the plain StringReader is returned with no length limit.
		if ((binary != null) && streamable) {
			if (  !(binary instanceof TrackedReader)) {  //跟踪二进制的使用情况
				binary = new TrackedReader(binary, byteLength, connection, sqlExceptions);
			}

			// E.g. columnSize 100 allows at most 50 characters.
			if ((binary instanceof TrackedReader) && columnSize != -1) {
				// 字符数限制为字节长度的一半
				((TrackedReader) binary).maxLength = columnSize / 2;
			}
		}
		return binary;
	}

	@Override
	public java.io.Reader getCharacterStream(int columnSize, BaseConnection connection, BaseExceptions sqlExceptions, boolean asUnicode) throws SQLException {

		if (this.isNull) {
			return null;
		}

		Reader binary = new StringReader(text);
		int byteLength = text.length();
		if ((binary != null) && streamable) {
			if (!(binary instanceof TrackedReader)) {  //跟踪二进制的使用情况
				binary = new TrackedReader(binary, byteLength, connection, sqlExceptions);
			}

			if ((binary instanceof TrackedReader) && columnSize != -1) {
				// 字符数限制为字节长度的一半
				((TrackedReader) binary).maxLength = columnSize / 2;
			}
		}
		return binary;
	}

	@Override
	public short getShort(BaseExceptions sqlExceptions) throws SQLException {
		if (this.isNull){
			return 0;
		}

		try {
			return java.lang.Short.parseShort(this.text.trim());
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			} else {
				throw sqlExceptions.createByCode( 6024);
			}
		}
	}

	@Override
	public int getInt(BaseExceptions sqlExceptions) throws SQLException {
		if (this.isNull){
			return 0;
		}

		try {
			return Integer.parseInt(this.text.trim());
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			} else {
				throw sqlExceptions.createByCode( 6024);
			}
		}
	}


	@Override
	public long getLong(BaseExceptions sqlExceptions) throws SQLException {
		if (this.isNull) {
			return 0;
		}
		try {
			return Long.parseLong(this.text.trim());
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			} else {
				throw sqlExceptions.createByCode( 6024);
			}
		}
	}

	@Override
	public float getFloat(BaseExceptions sqlExceptions) throws SQLException {
		if (this.isNull) {
			return 0.0f;
		}

		try {
			// Values beyond float range do not fail; Float.valueOf turns them into infinity.
			return (Float.valueOf(this.text.trim())).floatValue();
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			} else {
				throw sqlExceptions.createByCode( 6024);
			}
		}
	}


	@Override
	public double getDouble(BaseExceptions sqlExceptions) throws SQLException {
		if (this.isNull) {
			return 0;
		}

		try{
			// Double.parseDouble ignores surrounding whitespace itself, so no trim is needed here.
			return Double.parseDouble(this.text);
		} catch(Exception e){
			if (e instanceof SQLException) {
				throw (SQLException)e;
			} else {
				throw sqlExceptions.createByCode(6024);
			}
		}
	}


	@Override
	public String getString() throws SQLException {

		// Returns text directly, with no null check or size limit.
		return this.text;
	}

	@Override
	public String getString(int columnSize, BaseExceptions sqlExceptions) throws SQLException{

		if (this.isNull) {
			return null;
		}

		String s = this.text;
		// columnSize counts characters: "abcdef" with columnSize 3 gives "abc".
		if ((columnSize != -1) && (s.length() > columnSize)) {
			s = s.substring(0, columnSize);
		}
		return s;
	}


	@Override
	public java.sql.Date getDate(int columnSize, BaseExceptions sqlExceptions) throws SQLException {
		if (this.isNull){
			return null;
		}
		try {
			// The trimmed text must be in the yyyy-[m]m-[d]d form that java.sql.Date.valueOf
			// accepts.
			return java.sql.Date.valueOf(this.text.trim());
		} catch (Exception e){
			if (e instanceof SQLException) {
				throw (SQLException)e;
			} else {
				throw sqlExceptions.createByCode( 6024);
			}
		}
	}

	@Override
	public java.sql.Time getTime(int columnSize, BaseExceptions sqlExceptions) throws SQLException {
		if (this.isNull){
			return null;
		}

		try {
			return java.sql.Time.valueOf(this.text.trim());
		} catch (Exception e){
			if (e instanceof SQLException) {
				throw (SQLException)e;
			} else {
				throw sqlExceptions.createByCode(6024);
			}
		}
	}

	@Override
	public DateTimeValue getDateTime(int columnSize, BaseExceptions sqlExceptions) throws SQLException {
		// Any columnSize other than -9999 sends a non-null value, untrimmed, to
		// parseWithConnection. Only -9999 reaches the trimmed parseDateTime below, with its
		// mapping to code 6024.
		if (!this.isNull
				&& columnSize != -9999)
		{
			return DateTimeValue.parseWithConnection(this.text, this.connection);
		}
		if (this.isNull){
			return null;
		}
		try {
			return DateTimeValue.parseDateTime(this.text.trim());
		} catch (Exception e){
			if (e instanceof SQLException) {
				throw (SQLException)e;
			} else {
				throw sqlExceptions.createByCode(6024);
			}
		}
	}

	@Override
	public Clob getClob(BaseConnection connection, BaseExceptions sqlExceptions) throws SQLException {
		if (this.isNull) {
			return null;
		}

		//取得未被TrackedReader包装的读取器
		this.streamable = false;
		// With streamable switched off the reader is a plain StringReader; the flag is set back to
		// true after the call.
		Reader reader = getCharacterStream(-1, connection, sqlExceptions);
		this.streamable = true;
		BufferedClob buf = new BufferedClob(sqlExceptions, reader);
		return new ClobImpl(buf, connection, sqlExceptions);
	}

	@Override
	public void writeTo(DataWriter writer) throws SQLException {
		if(this.isNull) {
			// Null is written as the int -1 instead of a string; readFrom treats a null string
			// from the reader as SQL NULL.
			writer.writeInt(-1);
		} else {
			writer.writeString(this.text);
		}
	}

	@Override
	public void readFrom(DataReader reader) throws SQLException {
		String obj = reader.readString();
		if(obj == null) {
			this.isNull = true;
			this.text = null;
		} else {
			this.text = obj;
			this.isNull = false;
		}

		this.isdataChanged = false;
		this.pendingValues = null;
	}
}
