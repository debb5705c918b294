package com.welrovo.jdbc.mongodb.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;

import com.welrovo.jdbc.mongodb.util.FixedPointNumber;

import org.junit.jupiter.api.Test;

/** Values of the base data classes read back through their getters. */
class BaseValuesTest {

	private final BaseExceptions exceptions;

	BaseValuesTest() throws SQLException {
		exceptions = new BaseExceptions(new BaseMessages(), false);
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
}
