package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The database's event log: statements, transactions, notices and warnings, written to the
 * database's logger. The listener count is the logger's level of detail: 0 when nothing is
 * logged, 1 for transactions, 2 for statements too.
 */
public class EventLog {

    private final Logger logger;
    private String tempDirectoryPath;

    public EventLog(Logger logger) {
        this.logger = logger;
    }

    public int listenerCount() {
        // FINER is finer than FINE, so it is checked first; 2 logs statements as well as
        // transactions.
        if (logger.isLoggable(Level.FINER)) {
            return 2;
        }
        return logger.isLoggable(Level.FINE) ? 1 : 0;
    }

    public void logWarning(String message) {
        logger.warning(message);
    }

    public void logEvent(Session session, String event) {
        logger.fine(event + " session " + session.getSessionId());
    }

    public void logNotice(Session session, Throwable notice) {
        // String.valueOf keeps a null message from failing the call; it is logged as the text
        // null.
        logger.info(String.valueOf(notice.getMessage()));
    }

    public void logStatement(Session session, Statement statement, Object[] parameters,
            QueryResult result, int level) {
        // A statement is logged only when the logger's detail reaches the level given.
        if (listenerCount() >= level) {
            logger.finer(statement.getSql() + (result.isError() ? " failed: " + result.getMessage() : ""));
        }
    }

    public void logTransaction(Session session, TransactionEvent event, Object detail,
            QueryResult result, int level) {
        if (listenerCount() >= level) {
            // A transaction event is logged only when the logger's detail reaches the level given.
            logger.fine(event + " session " + session.getSessionId());
        }
    }

    /** records a statement that changed the catalog */
    public void writeStatement(Session session, String sql) {
        logger.fine(sql);
    }

    public String getTempDirectoryPath() {
        return tempDirectoryPath;
    }

    public void setTempDirectoryPath(String path) {
        this.tempDirectoryPath = path;
    }

    /** the in-memory catalog keeps no log file, so it never needs a checkpoint */
    public boolean needsCheckpoint() {
        return false;
    }
}
