package com.welrovo.jdbc.db2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrovo.jdbc.db2.base.BaseExceptions;
import com.welrovo.jdbc.db2.util.LobAccessException;

import java.io.IOException;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * The rules the driver's errors follow: URLs the driver refuses, and how failures of the
 * connection's I/O become SQL states.
 */
public class DB2ExceptionsTest
{
    @Test
    void urlsTheDriverRefuses() throws Exception
    {
        DB2Driver driver = new DB2Driver();
        // A URL of another subprotocol gives null, not an exception, so DriverManager can try
        // other drivers.
        assertNull(driver.connect("jdbc:other://localhost:1", null));
        // The driver's prefix without the //host:port form is refused with 08001 instead of being
        // passed over.
        SQLException bad = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:welrovo:db2:localhost"));
        assertEquals("08001", bad.getSQLState());
    }

    @Test
    void ioFailuresBecomeConnectionStates() throws Exception
    {
        BaseExceptions exceptions = new BaseExceptions("DB2");
        // A time-out while talking to the server: 08S01, chained to HYT00.
        SQLException timeout = exceptions.wrap(new LobAccessException(1069, "read timed out"));
        assertEquals("08S01", timeout.getSQLState());
        assertEquals("HYT00", timeout.getNextException().getSQLState());
        // A lost socket, reported as LobAccessException or with the same text as IOException.
        assertEquals("08S01", exceptions.wrap(new LobAccessException(1046, "")).getSQLState());
        // The text is taken from the exception itself, so the IOException check follows whatever
        // message code 1046 produces.
        String closed = new LobAccessException(1046, "").getMessage();
        assertEquals("08S01", exceptions.wrap(new IOException(closed)).getSQLState());
        // Another code of the same exception type maps to 08006, not 08S01.
        assertEquals("08006", exceptions.wrap(new LobAccessException(1001, "reset")).getSQLState());
    }
}
