/*
 * Checks that one BooleanValue takes each value set into it in turn, true from byte 1 and false
 * from byte 0, and becomes SQL NULL when the wrapper holds no bytes.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;

/**
 * The driver's column values as the result cursor fills them from the engine's rows.
 */
class DriverValuesTest {

    @Test
    void aBitColumnTakesTheValueOfEachRow() throws Exception {
        BooleanValue bit = new BooleanValue(null);
        bit.setValue(new BinaryBytes(new byte[] {1}, false));
        assertTrue(bit.getBoolean(null));
        // The same object is reused, so this second value has to replace the first row's value.
        bit.setValue(new BinaryBytes(new byte[] {0}, false));
        assertFalse(bit.getBoolean(null));
    }

    @Test
    void aBitColumnTakesSqlNullFromAWrapperWithoutBytes() throws Exception {
        BooleanValue bit = new BooleanValue(null);
        bit.setValue(new BinaryBytes(null, 0L));
        assertTrue(bit.isNull());
    }
}
