package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A connection of a StatementPool with its prepared statements, each prepared on first use.
 */
public class PooledStatements {

    private final MigrationContext context;
    private final String[] statements;
    private final Logger logger;
    /**
     * Holds no lock: StatementPool hands an instance to one caller from acquire until release.
     * prepared has one slot per SQL text, so id must lie in 0 to statements.length - 1.
     */
    private final PreparedStatement[] prepared;
    private Connection connection;

    PooledStatements(MigrationContext context, String[] statements, Logger logger) {
        this.context = context;
        this.statements = statements;
        this.logger = logger;
        this.prepared = new PreparedStatement[statements.length];
    }

    /** the prepared statement of the SQL text at this index, its parameters cleared */
    public PreparedStatement prepare(int id) throws SQLException {
        // The connection is opened on first use, so an entry that prepares nothing holds none.
        if (connection == null) {
            connection = context.openConnection();
        }
        PreparedStatement ps = prepared[id];
        // A statement found closed is prepared again rather than used.
        if (ps == null || ps.isClosed()) {
            ps = connection.prepareStatement(statements[id]);
            prepared[id] = ps;
        } else {
            // Clearing keeps values from the previous use out of this one.
            ps.clearParameters();
        }
        return ps;
    }

    /** closes the statement at this index, so the next prepare makes it again */
    public void release(int id) {
        PreparedStatement ps = prepared[id];
        // The slot is cleared before close, so even after a failed close the next prepare makes
        // the statement anew.
        prepared[id] = null;
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                logger.log(Level.FINE, "PooledStatements.release", e);
            }
        }
    }

    /** drops the connection and its statements after a failure; the next prepare opens another */
    public void reopen() {
        // Statements are closed before their connection; release passes over empty slots.
        for (int i = 0; i < prepared.length; i++) {
            release(i);
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                logger.log(Level.FINE, "PooledStatements.reopen", e);
            }
            // Set to null even when close failed, so the next prepare opens another connection.
            connection = null;
        }
    }
}
