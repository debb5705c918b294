package com.welrovo.jdbc.mongodb.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Types;
import java.util.Arrays;
import java.util.Iterator;

import com.welrovo.jdbc.mongodb.util.FixedPointNumber;
import com.welrovo.jdbc.mongodb.util.PagedBuffer;

import org.junit.jupiter.api.Test;

/** Date and time values held as server bytes, decoded by the value classes. */
class BinaryDateTimeTest {

	/** 2024-02-29 as days since 0001-01-01 and since 1900-01-01. */
	private static final long DAYS_FROM_YEAR_1 = 738944;
	private static final long DAYS_FROM_1900 = 45349;
	/** 10:20:30 as seconds of the day. */
	private static final long SECONDS = 10 * 3600 + 20 * 60 + 30;

	private static byte[] littleEndian(byte[] into, int off, long value, int n) {
		for (int i = 0; i < n; i++) {
			into[off + i] = (byte) (value >> (8 * i));
		}
		return into;
	}

	private static byte[] bigEndian(byte[] into, int off, long value, int n) {
		for (int i = 0; i < n; i++) {
			into[off + n - 1 - i] = (byte) (value >> (8 * i));
		}
		return into;
	}

	private static void assertFields(DateTimeValue v, int y, int m, int d, int h, int mi, int s, int nanos) {
		assertEquals(y + "-" + m + "-" + d + " " + h + ":" + mi + ":" + s + "." + nanos,
				v.getYear() + "-" + v.getMonth() + "-" + v.getDay() + " " + v.getHour() + ":" + v.getMinute() + ":"
						+ v.getSecond() + "." + v.getNanos());
	}

	/** Little-endian scaled time of day, then days since year 1; with an offset in minutes at the end. */
	@Test
	void scaledTimeAndDayCount() throws Exception {
		long units = SECONDS * 10_000_000L + 1_234_567; // scale 7: 10:20:30.1234567
		byte[] b = new byte[8];
		littleEndian(b, 0, units, 5);
		littleEndian(b, 5, DAYS_FROM_YEAR_1, 3);
		BinaryData2 dateTime2 = new BinaryData2();
		dateTime2.setBytes(b, 8, 7, false, Types.TIMESTAMP);
		assertFields(dateTime2.getDateTime(), 2024, 1, 29, 10, 20, 30, 123_456_700);

		byte[] withOffset = new byte[10];
		System.arraycopy(b, 0, withOffset, 0, 8);
		littleEndian(withOffset, 8, 60, 2);
		FixedLengthCursorValue offsetValue = new FixedLengthCursorValue();
		offsetValue.setBytes(withOffset, 10, 7, false, Types.VARCHAR);
		assertEquals("2024-02-29 11:20:30.1234567 +01:00", offsetValue.getString());

		PackedDateTime date = new PackedDateTime();
		date.setBytes(littleEndian(new byte[3], 0, DAYS_FROM_YEAR_1, 3), 3, 0, false, Types.DATE);
		assertEquals(Date.valueOf("2024-02-29"), date.getDate());

		TimeBinaryData time = new TimeBinaryData();
		time.setBytes(littleEndian(new byte[4], 0, SECONDS * 1000 + 123, 4), 4, 3, false, Types.TIME);
		assertEquals(Time.valueOf("10:20:30"), time.getTime());
	}

	/** A value set from a whole array alone decodes all of that array. */
	@Test
	void valueSetFromAnArray() throws Exception {
		byte[] b = new byte[8];
		littleEndian(b, 0, SECONDS, 5); // scale 0: whole seconds
		littleEndian(b, 5, DAYS_FROM_YEAR_1, 3);
		BinaryData2 dateTime2 = new BinaryData2();
		dateTime2.setObject(Types.TIMESTAMP, b);
		assertFields(dateTime2.getDateTime(), 2024, 1, 29, 10, 20, 30, 0);
		PackedDateTime date = new PackedDateTime();
		date.setObject(Types.DATE, littleEndian(new byte[3], 0, DAYS_FROM_YEAR_1, 3));
		assertEquals(Date.valueOf("2024-02-29"), date.getDate());
		TimeBinaryData time = new TimeBinaryData();
		time.setValue(Types.TIME, littleEndian(new byte[4], 0, SECONDS, 4));
		assertEquals(Time.valueOf("10:20:30"), time.getTime());
	}

	/** Big-endian days since 1900, then 1/300 second ticks (8 bytes) or minutes (4 bytes). */
	@Test
	void dayCountSince1900() throws Exception {
		byte[] b = new byte[8];
		bigEndian(b, 0, DAYS_FROM_1900, 4);
		bigEndian(b, 4, SECONDS * 300 + 150, 4); // 150 ticks: half a second
		BinaryValue dateTime = new BinaryValue();
		dateTime.setBytes(b, Types.TIMESTAMP);
		assertFields(dateTime.getDateTime(), 2024, 1, 29, 10, 20, 30, 500_000_000);

		byte[] small = new byte[4];
		bigEndian(small, 0, 1, 2);
		bigEndian(small, 2, 61, 2);
		BinaryValue2 smallDateTime = new BinaryValue2();
		smallDateTime.setBytes(small, Types.TIMESTAMP);
		assertFields(smallDateTime.getDateTime(), 1900, 0, 2, 1, 1, 0, 0);
		assertEquals(Time.valueOf("01:01:00"), smallDateTime.getTime(Types.TIME, java.util.Calendar.getInstance(), null));
	}

	/** A NULL value reads as null. */
	@Test
	void nullValueReadsAsNull() throws Exception {
		BinaryValue2 none = new BinaryValue2();
		none.setBytes(null, Types.TIMESTAMP);
		assertNull(none.getString());
	}

	/** A value set through setObject is decoded with its own length, not the previous value's. */
	@Test
	void valueSetThroughSetObjectUsesItsOwnLength() throws Exception {
		byte[] b = new byte[8];
		littleEndian(b, 0, SECONDS * 10_000_000L + 1_234_567, 5);
		littleEndian(b, 5, DAYS_FROM_YEAR_1, 3);
		byte[] withOffset = new byte[10];
		System.arraycopy(b, 0, withOffset, 0, 8);
		littleEndian(withOffset, 8, 60, 2);
		FixedLengthCursorValue value = new FixedLengthCursorValue();
		value.setBytes(b, 8, 7, false, Types.VARCHAR);
		value.setObject(Types.VARCHAR, withOffset);
		assertEquals("2024-02-29 11:20:30.1234567 +01:00", value.getString());
	}

	/** Bytes set into a Blob are read back as set. */
	@Test
	void blobReadsBackTheBytesSet() throws Exception {
		BaseExceptions exceptions = new BaseExceptions();
		BaseBlob blob = new BaseBlob(new BufferedBlob(exceptions, new ByteArrayInputStream("abc".getBytes())), null, exceptions);
		assertEquals(1, blob.setBytes(2, "x".getBytes()));
		assertEquals("axc", new String(blob.getBytes(1, 3)));
	}

	/** Bytes written to a Blob's output stream are in the Blob. */
	@Test
	void blobOutputStreamWritesTheBlob() throws Exception {
		BaseExceptions exceptions = new BaseExceptions();
		BaseBlob blob = new BaseBlob(new BufferedBlob(exceptions, new PagedBuffer(2048)), null, exceptions);
		try (OutputStream out = blob.setBinaryStream(1)) {
			out.write("ab".getBytes());
		}
		assertEquals("ab", new String(blob.getBytes(1, (int) blob.length())));
	}

	/** A reader that hands out the given values in turn, as a cached row is read back. */
	private static DataReader reader(Object... values) {
		Iterator<Object> next = Arrays.asList(values).iterator();
		return (DataReader) Proxy.newProxyInstance(DataReader.class.getClassLoader(), new Class<?>[] { DataReader.class },
				(proxy, method, args) -> {
					Object value = next.next();
					if (method.getName().equals("readBytes")) {
						System.arraycopy((byte[]) value, 0, (byte[]) args[0], (int) args[1], (int) args[2]);
						return null;
					}
					return value;
				});
	}

	/** A Blob taken from a row keeps that row's bytes after the next row is read. */
	@Test
	void blobKeepsItsRowAfterTheNextRow() throws Exception {
		BlobBaseData value = new BlobBaseData(new BaseConnection(), 19) {
		};
		value.readFrom(reader(false, new ByteArrayInputStream("abc".getBytes())));
		Blob blob = value.getBlob(null, new BaseExceptions());
		value.readFrom(reader(false, new ByteArrayInputStream("xyz".getBytes())));
		assertEquals("abc", new String(blob.getBytes(1, 3)));
	}

	/** Reading the next row into a value leaves the bytes it was set from as they were. */
	@Test
	void nextRowLeavesTheEarlierBytes() throws Exception {
		byte[] caller = { 1, 2, 3 };
		BytesData bytes = new BytesData();
		bytes.setBytes(caller);
		bytes.readFrom(reader(3, new byte[] { 4, 5, 6 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, caller);
		assertArrayEquals(new byte[] { 4, 5, 6 }, bytes.getBytes(-1, null, null));
	}

	/** A uuid reads as 36 characters with all four hyphens. */
	@Test
	void uuidReadsAsItsText() throws Exception {
		UuidData uuid = new UuidData();
		uuid.setBytes(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 }, Types.BINARY);
		assertEquals("03020100-0504-0706-0809-0A0B0C0D0E0F", uuid.getString(-1, null));
	}

	/** A NULL uuid reads as null through getUuidString. */
	@Test
	void nullUuidReadsAsNull() throws Exception {
		UuidData uuid = new UuidData();
		uuid.readFrom(reader(-1));
		assertNull(uuid.getUuidString());
	}

	/** The bytes read for a uuid stay as they were after the next row is read. */
	@Test
	void nextUuidLeavesTheEarlierBytes() throws Exception {
		byte[] ones = new byte[16];
		Arrays.fill(ones, (byte) 1);
		UuidData uuid = new UuidData();
		uuid.readFrom(reader(16, new byte[16]));
		byte[] earlier = uuid.getBytes(-1, null, null);
		uuid.readFrom(reader(16, ones));
		assertArrayEquals(new byte[16], earlier);
	}

	/** A copy of a value, as a cached row holds, is that value and not NULL. */
	@Test
	void copyIsNotNull() throws Exception {
		BaseData[] values = { new BinaryData2(), new PackedDateTime(), new TimeBinaryData(), new FixedLengthCursorValue() };
		for (BaseData value : values) {
			value.setBytes(new byte[10], 10, 0, false, Types.TIMESTAMP);
			assertFalse(value.copy().isNull(), value.getClass().getSimpleName());
		}
		DecimalData2 decimal = new DecimalData2();
		decimal.setDecimal(new FixedPointNumber(1, 0));
		assertFalse(decimal.copy().isNull(), "DecimalData2");
	}

	/** A copy of a value keeps its bytes after the next row is read into the value. */
	@Test
	void copyKeepsItsBytesAfterTheNextRow() throws Exception {
		BinaryData2 value = new BinaryData2();
		value.readFrom(reader(3, new byte[] { 1, 2, 3 }, 0, false));
		BaseData copy = value.copy();
		value.readFrom(reader(3, new byte[] { 4, 5, 6 }, 0, false));
		assertArrayEquals(new byte[] { 1, 2, 3 }, copy.getBytes(-1, null, null));
	}

	/** The bytes read for a date-time stay as they were after the next row is read. */
	@Test
	void nextDateTimeLeavesTheEarlierBytes() throws Exception {
		byte[] ones = new byte[8];
		Arrays.fill(ones, (byte) 1);
		BaseData[] values = { new RefHandler(), new BinaryTimeValue(Types.TIME), new BinaryValue() };
		for (BaseData value : values) {
			value.readFrom(reader(8, new byte[8]));
			byte[] earlier = value.getBytes(-1, null, null);
			value.readFrom(reader(8, ones));
			assertArrayEquals(new byte[8], earlier, value.getClass().getSimpleName());
		}
	}

	/** A NULL row read into a value that held bytes leaves it no bytes. */
	@Test
	void nullRowLeavesNoBytes() throws Exception {
		BaseData[] values = { new RefHandler(), new BinaryTimeValue(Types.TIME), new UuidData(), new PackedDateTime(), new TimeBinaryData(),
				new FixedLengthCursorValue(), new BinaryValue2() };
		for (BaseData value : values) {
			value.setObject(Types.BINARY, new byte[16]);
			value.readFrom(reader(-1));
			assertNull(value.getBytes(), value.getClass().getSimpleName());
		}
	}

	/** A date set from the front of a longer array reads back as its own bytes alone. */
	@Test
	void dateBytesEndAtItsLength() throws Exception {
		PackedDateTime date = new PackedDateTime();
		date.setBytes(new byte[] { 1, 2, 3, 9 }, 3, 0, false, Types.DATE);
		assertArrayEquals(new byte[] { 1, 2, 3 }, date.getBytes(-1, null, null));
		assertArrayEquals(new byte[] { 1, 2, 3 }, date.getBinaryStream(-1, null, null).readAllBytes());
	}

	/** A time set from the front of a longer array reads back as its own bytes alone. */
	@Test
	void timeBytesEndAtItsLength() throws Exception {
		TimeBinaryData time = new TimeBinaryData();
		time.setBytes(new byte[] { 1, 2, 3, 9 }, 3, 0, false, Types.TIME);
		assertArrayEquals(new byte[] { 1, 2, 3 }, time.getBytes(-1, null, null));
		assertArrayEquals(new byte[] { 1, 2, 3 }, time.getAsciiStream(-1, null, null).readAllBytes());
	}

	/** Text that is no date reads back as itself through getObject. */
	@Test
	void textReadsAsItselfThroughGetObject() throws Exception {
		StringValue text = new StringValue();
		text.setString("pen", false, Types.VARCHAR);
		assertEquals("pen", text.getObject());
	}

	/** An array over two rows reads each element as its own object, whole or by index. */
	@Test
	void arrayOverRowsReadsItsElements() throws Exception {
		StringValue a = new StringValue();
		a.setString("a", false, Types.VARCHAR);
		StringValue b = new StringValue();
		b.setString("b", false, Types.VARCHAR);
		ResultRows rows = new ResultRows() {
			public Object[] getValues() { return new Object[] { a, b }; }
			public int getColumnCount() { return 1; }
			public int getRowCount() { return 2; }
			public void free() { }
		};
		BaseArray array = new BaseArray(new BaseConnection(), rows);
		assertArrayEquals(new Object[] { "a", "b" }, (Object[]) array.getArray());
		assertArrayEquals(new Object[] { "b" }, (Object[]) array.getArray(2, 1));
	}

	/** The whole array asked for by index and count reads each element as its own object. */
	@Test
	void arrayByIndexReadsItsElements() throws Exception {
		StringValue a = new StringValue();
		a.setString("a", false, Types.VARCHAR);
		BaseStatement statement = new BaseStatement();
		statement.connection = new BaseConnection();
		statement.exceptions = new BaseExceptions();
		BaseArray array = new BaseArray(new BaseData[] { a }, statement, Types.VARCHAR, 0);
		assertArrayEquals(new Object[] { "a" }, (Object[]) array.getArray(1, 1));
	}

	/** A Blob is searched for a pattern from the given position. */
	@Test
	void blobFindsAPattern() throws Exception {
		BaseExceptions exceptions = new BaseExceptions();
		BaseBlob blob = new BaseBlob(new BufferedBlob(exceptions, new ByteArrayInputStream("abcb".getBytes())), null, exceptions);
		assertEquals(2, blob.position("b".getBytes(), 1));
		assertEquals(4, blob.position("b".getBytes(), 3));
	}
}
