/*
 * Checks that DDBulkLoadFactory.getInstance rejects three kinds of input: a null connection, an
 * open connection from another driver, and that same connection once closed. The cases are told
 * apart by message text, and the null case also by SQLState.
 */
package com.welrovo.jdbc.extensions;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The factory refuses what is no driver connection of this project, each case with its own message.
 */
class DDBulkLoadFactoryTest {

    @Test
    void refusesMissingClosedAndForeignConnections() throws Exception {
        SQLException none = assertThrows(SQLException.class, () -> DDBulkLoadFactory.getInstance(null));
        // HY000 is the standard SQLSTATE class for a general error.
        assertEquals("HY000", none.getSQLState());

        // The in-memory HSQLDB connection is open but belongs to another driver. It must be
        // refused while open first, so that the "does not support" case is reached before the
        // "closed" case.
        Connection foreign = DriverManager.getConnection("jdbc:hsqldb:mem:bulk", "SA", "");
        SQLException unsupported = assertThrows(SQLException.class, () -> DDBulkLoadFactory.getInstance(foreign));
        foreign.close();
        SQLException closed = assertThrows(SQLException.class, () -> DDBulkLoadFactory.getInstance(foreign));

        assertTrue(none.getMessage().contains("null"), none.getMessage());
        assertTrue(unsupported.getMessage().contains("does not support"), unsupported.getMessage());
        assertTrue(closed.getMessage().contains("closed"), closed.getMessage());
    }
}
