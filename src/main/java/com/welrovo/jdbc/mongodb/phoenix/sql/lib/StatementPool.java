package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A pool of connections to the store's database, each with the prepared statements of a fixed
 * list of SQL texts; a statement is named by its index in the list.
 */
public class StatementPool {

    private final MigrationContext context;
    private final String[] statements;
    private final Logger logger;
    private final ArrayDeque<PooledStatements> idle = new ArrayDeque<PooledStatements>();

    public StatementPool(MigrationContext context, String[] statements, Logger logger) {
        this.context = context;
        this.statements = statements;
        this.logger = logger;
    }

    /** how often a failed statement is tried again on a reopened connection */
    public int getRetryCount() {
        // Read from the settings on each call, 3 when they give none.
        return context.getRetryCount();
    }

    /** a connection with its statements, idle or newly opened */
    public synchronized PooledStatements acquire() {
        // Taken from and pushed to at the head, so the entry released last is reused first; a new
        // entry opens no connection until its first prepare.
        PooledStatements ps = idle.poll();
        if (ps == null) {
            ps = new PooledStatements(context, statements, logger);
        }
        return ps;
    }

    /** gives a connection back for reuse; null is ignored */
    public synchronized void release(PooledStatements ps) {
        if (ps != null) {
            // Kept with no limit on their number; nothing here closes idle connections.
            idle.push(ps);
        }
    }

    /** closes a result set, if any, logging a failure */
    public static void closeResultSet(ResultSet rs) {
        if (rs == null) {
            return;
        }
        try {
            rs.close();
        } catch (SQLException e) {
            // A static method has no instance logger, so the class logger is used.
            Logger.getLogger(StatementPool.class.getName()).log(Level.FINE, "closeResultSet", e);
        }
    }
}
