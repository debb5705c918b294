package com.welrovo.jdbc.mongodb.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import com.welrovo.jdbc.mongodb.util.FixedPointNumber;

import org.junit.jupiter.api.Test;

/** Values of the base data classes read back through their getters and writers. */
class BaseValuesTest {

	private final BaseExceptions exceptions;

	BaseValuesTest() throws SQLException {
		exceptions = new BaseExceptions(new BaseMessages(), false);
	}

	/** A clob that getString has wrapped is still written as its contents. */
	@Test
	void clobWrittenAfterGetString() throws Exception {
		SwappingClob clob = new SwappingClob(exceptions);
		clob.writeChars(1, "abc".toCharArray(), 0, 3);
		ObjectLobData data = new ObjectLobData();
		data.setClob(clob);
		assertEquals("abc", data.getString(-1, exceptions));

		AbstractClob[] written = new AbstractClob[1];
		DataWriter writer = (DataWriter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DataWriter.class }, (proxy, method, args) -> {
					if (method.getName().equals("writeClob"))
						written[0] = (AbstractClob) args[0];
					return null;
				});
		data.writeTo(writer);
		char[] chars = new char[3];
		written[0].readChars(chars, 0, 1, 3);
		assertEquals("abc", new String(chars));
	}

	/** A stream of known length reads as two hex digits a byte, the reader getter with a mode too. */
	@Test
	void trackedStreamReadAsCharacters() throws Exception {
		StreamData data = new StreamData();
		data.setBinaryStream(new TrackedInputStream(new ByteArrayInputStream(new byte[] { 1, 2, (byte) 0xAB }), 3,
				null, exceptions));
		Reader reader = data.getCharacterStream(-1, null, exceptions, false);
		char[] chars = new char[16];
		int n = reader.read(chars, 0, chars.length);
		assertEquals("0102AB", new String(chars, 0, n));
		assertEquals(-1, reader.read(chars, 0, chars.length));
	}

	/** A decimal beyond the range of a narrower getter is an error, not a wrapped number. */
	@Test
	void decimalOutOfRange() throws Exception {
		DecimalData2 data = new DecimalData2();
		data.setDecimal(new FixedPointNumber(300_000_000_000L, 2)); // 3000000000.00
		assertThrows(SQLException.class, () -> data.getByte(exceptions));
		assertThrows(SQLException.class, () -> data.getShort(exceptions));
		assertThrows(SQLException.class, () -> data.getInt(exceptions));
		data.setDecimal(new FixedPointNumber(-12790, 2)); // -127.90
		assertEquals(-127, data.getByte(exceptions));
	}

	/** A decimal inserted through an updatable result set is bound with every digit. */
	@Test
	void insertedDecimalKeepsEveryDigit() throws Exception {
		Object[] bound = new Object[1];
		PreparedStatement statement = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PreparedStatement.class }, (proxy, method, args) -> method.getName().equals("executeUpdate") ? 1
						: method.getName().startsWith("set") ? bound[0] = args[1] : null);
		ColumnList columns = new ColumnList();
		columns.addColumn(new ColumnInfo(Types.DECIMAL));
		UpdatableResultSet rows = new UpdatableResultSet(new BaseConnection() {
			public PreparedStatement prepareStatement(String sql) { return statement; }
		}, "t", columns, "\"", -1);
		rows.setDelegate(new AbstractResultSet() {
			public BaseData getColumnInfo(int column, int type) { return null; }
		});
		DecimalData2 value = new DecimalData2();
		value.setDecimal(new FixedPointNumber(1234567890123456789L, 2));
		rows.setColumnValue(1, value);
		rows.insertRow();
		assertEquals(new BigDecimal("12345678901234567.89"), bound[0]);
	}
}
