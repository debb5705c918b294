/*
 * Wraps one JDBC connection and one reusable statement for an interactive SQL console, turning
 * console commands into calls on them and reporting results and errors through the console.
 * connect opens the connection with the stored user and password, checks for a system table and
 * creates the statement. Every later command first checks for a connection and prints a
 * not-connected error if there is none. The result of the table check decides whether the schema,
 * table and column listings run fixed parameterized queries against system tables or use the
 * driver's metadata calls.
 */
package com.welrovo.jdbc.mongodb.portal.impl.isql;

import com.welrovo.jdbc.mongodb.portal.impl.show.GridWriter;
import com.welrovo.jdbc.mongodb.portal.impl.util.ConnectionHelper;
import com.welrovo.jdbc.mongodb.portal.impl.util.Strings;
import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class Session implements AutoCloseable{

    final ISQL console;
    boolean isolationEnabled;
    /**
     * Set on each successful connect to whether a SYSTEM_REST_EVENTS table exists in
     * INFORMATION_SCHEMA. The three show methods read it to pick between the SQL path and the
     * metadata path.
     */
    boolean hasRestEvents;

    public Session(ISQL console) {
        this.console = console;
    }

    /**
     * The statement is created only after the connection, and both are null while disconnected.
     * The error path of connect closes the connection only while the statement is still null, so a
     * failed connect does not leave a connection without a statement.
     */
    Connection connection = null;
    Statement statement = null;
    String userName = null;
    String password = null;
    static final String NOT_CONNECTED = "You are not connected to a database.";

    @Override
    public void close() throws SQLException {
        // The statement is closed before its connection, and each field is cleared after its close
        // succeeds.
        if(statement != null) {
            statement.close();
            statement = null;
        }
        if(connection != null) {
            connection.close();
            connection = null;
        }
    }

    void setUser(String userName) {
        this.userName = userName;
        if(userName == null)
            console.printLine("User", true);
        else
            console.printLine("User " + userName, true);
    }

    void setPassword(String password) {
        this.password = password;
        if(password == null)
            console.printLine("Password", true);
        else {
            // Echoes one asterisk per character, so "abc" prints as "Password ***".
            console.printLine("Password " + Strings.repeatChar(password.length(), '*'), true);
        }
    }

    void enableIsolation() {
        isolationEnabled = true;
    }

    /**
     * maxRows goes to setMaxRows and caps how many rows each result set from execute holds. In
     * JDBC, 0 means no limit.
     */
    void connect(String prefix, String url, int maxRows) {
        if(connection != null) {
            disconnect();
        }
        // A bare URL gets the prefix, so prefix "jdbc:p:" with url "db" becomes "jdbc:p:db". A URL
        // that already starts with "jdbc:" is used as given.
        if(!url.startsWith("jdbc:")) {
            url = prefix + url;
        }
        console.printLine("Connecting " + url + "...", true);
        try {
            // A null or empty user name uses the URL-only overload, and any stored password is
            // then ignored.
            if(Strings.isEmptySequence(userName)) {
                connection = DriverManager.getConnection(url);
            } else {
                connection = DriverManager.getConnection(url, userName, password);
            }
            // Once enableIsolation is called, every later connect applies this setting, because
            // nothing resets the flag.
            if(isolationEnabled) {
                // non-standard isolation level value passed to the driver
                connection.setTransactionIsolation(2112);
            }
            // 检查内部REST_EVENTS表
            try (ResultSet rs = connection.getMetaData().getTables(null
                    , "INFORMATION_SCHEMA", "SYSTEM_REST_EVENTS", null)) {
                // True when the lookup returns at least one row.
                hasRestEvents = rs.next();
            }
            // 创建Statement
            statement = connection.createStatement();
            statement.setMaxRows(maxRows);
            console.printLine("Connected", true);
        } catch (SQLException e) {
            console.printException(e, false);
            if(statement == null && connection != null) {
                try {
                    connection.close();
                } catch (SQLException ignored) {
                }
                connection = null;
            }
        }
    }

    /**
     * If a close throws, the exception is printed and the field that failed keeps its value, so a
     * later disconnect or close tries again.
     */
    void disconnect() {
        if(connection != null) {
            try {
                if(statement != null) {
                    statement.close();
                    statement = null;
                }
                connection.close();
                connection = null;
                console.printLine("Disconnected", true);
            } catch (SQLException e) {
                console.printException(e, false);
            }
        }
    }

    void setAutoCommit(String mode) {
        // Matching ignores case, and a null mode matches neither option, so it reaches the error
        // below.
        boolean on = "ON".equalsIgnoreCase(mode);
        boolean off = "OFF".equalsIgnoreCase(mode);
        // The option is checked before the connection, so a bad option is reported even when not
        // connected.
        if(!on && !off) {
            console.printError("Only ON|OFF options are supported by the AUTOCOMMIT command.", true);
            return;
        }
        if(connection == null) {
            console.printError(NOT_CONNECTED, true);
            return;
        }
        try {
            connection.setAutoCommit(on);
            console.printLine("AUTOCOMMIT "+ (on?"ON":"OFF"), true);
        } catch (SQLException e) {
            console.printException(e, false);
        }
    }

    void commit() {
        if(connection == null) {
            console.printError(NOT_CONNECTED, true);
            return;
        }
        try {
            connection.commit();
            console.printLine("Commit completed", true);
        } catch (SQLException e) {
            console.printException(e, false);
        }
    }

    void rollback() {
        if(connection == null) {
            console.printError(NOT_CONNECTED, true);
            return;
        }
        try {
            connection.rollback();
            console.printLine("Transaction rolled back", true);
        } catch (SQLException e) {
            console.printException(e, false);
        }
    }

    /**
     * Returns true when the SQL ran and false when there is no connection or the driver threw.
     * Results are shown as a grid, or with show false they are read to the end without printing.
     */
    @ChangeLog(issue = "89:portal-sql-injection", author = "devuser", date = "2021-03-30")
    boolean execute(String sql, boolean show) {
        if(connection == null) {
            console.printError(NOT_CONNECTED, true);
            return false;
        }
        try {
            if(statement.execute(sql)) {
                try (ResultSet rs = statement.getResultSet()) {
                    if(show) console.showGridResults(rs);
                    else while(rs.next());
                }
                return true;
            } else {
                int uc = statement.getUpdateCount();
                // JDBC reports -1 when the statement produced neither a result set nor an update
                // count, and in that case nothing is printed.
                if(uc > -1) console.printLine("Update count = " + uc, true);
                return true;
            }
        } catch (SQLException e) {
            console.printException(e, false);
            return false;
        }
    }

    /**
     * Takes one placeholder, a LIKE pattern for the schema name. The ORDER BY makes the listing
     * sorted.
     */
    private static final String SCHEMAS_SQL =
            "SELECT TABLE_SCHEM,TABLE_CATALOG,IS_DEFAULT"
                    + " FROM INFORMATION_SCHEMA.SYSTEM_SCHEMAS s"
                    + " WHERE s.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS') AND s.TABLE_SCHEM LIKE ?"
                    + " ORDER BY s.TABLE_SCHEM";

    void showSchemas(String schema) {
        if(connection == null) {
            console.printError(NOT_CONNECTED, true);
        } else if(hasRestEvents) {
            // On this path runQuery turns a null schema into "%". On the metadata path a null
            // pattern means no filter in JDBC, so both paths list everything.
            runQuery(SCHEMAS_SQL, new String[] { schema });
        } else {
            try(ResultSet rs = connection.getMetaData().getSchemas(null, schema)) {
                GridWriter.showGrid(console.getOut(), rs, true);
            }
            catch (SQLException e) {
                console.printException(e, false);
            }
        }
    }

    /**
     * Takes two placeholders in order, schema pattern then table pattern, and matches the argument
     * array built in showTables.
     */
    private static final String TABLES_SQL =
            "SELECT TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,NORMALIZATION_TYPE"
                    + " FROM INFORMATION_SCHEMA.SYSTEM_TABLES t"
                    + " WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS') AND t.TABLE_SCHEM LIKE ?"
                    + " AND t.TABLE_NAME LIKE ?"
                    + " ORDER BY t.TABLE_SCHEM,t.TABLE_NAME";

    void showTables(String schema, String table) {
        if(connection == null) {
            console.printError(NOT_CONNECTED, true);
        } else if(hasRestEvents) {
            runQuery(TABLES_SQL, new String[]{ schema, table });
        } else {
            try(ResultSet rs = connection.getMetaData().getTables(null, schema, table, null)) {
                GridWriter.showGrid(console.getOut(), rs, true);
            }
            catch (SQLException e) {
                console.printException(e, false);
            }
        }
    }

    /**
     * Takes three placeholders, for schema, table and column patterns in that order. The left
     * outer join to the primary keys leaves KEY_SEQ null for columns that are not part of a key.
     */
    private static final String COLUMNS_SQL =
            "SELECT t.TABLE_SCHEM,t.TABLE_NAME,c.COLUMN_NAME,c.TYPE_NAME,c.COLUMN_SIZE,c.DECIMAL_DIGITS"
                    + ",c.ORDINAL_POSITION,t.NORMALIZATION_TYPE,k.KEY_SEQ"
                    + " FROM INFORMATION_SCHEMA.SYSTEM_COLUMNS c FULL OUTER"
                    + " JOIN INFORMATION_SCHEMA.SYSTEM_TABLES t ON t.TABLE_SCHEM = c.TABLE_SCHEM"
                    + " AND t.TABLE_NAME = c.TABLE_NAME"
                    + " LEFT OUTER JOIN INFORMATION_SCHEMA.SYSTEM_PRIMARYKEYS k ON c.TABLE_SCHEM = k.TABLE_SCHEM"
                    + " AND c.TABLE_NAME = k.TABLE_NAME AND c.COLUMN_NAME = k.COLUMN_NAME"
                    + " WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS') AND t.TABLE_SCHEM LIKE ?"
                    + " AND t.TABLE_NAME LIKE ?"
                    + " AND c.COLUMN_NAME LIKE ?"
                    + " ORDER BY t.TABLE_SCHEM,t.TABLE_NAME,c.ORDINAL_POSITION";

    void showColumns(String schema, String table, String columns) {
        if(connection == null) {
            console.printError(NOT_CONNECTED, true);
        } else if(hasRestEvents) {
            runQuery(COLUMNS_SQL, new String[]{ schema, table, columns });
        } else {
            // The last argument of getColumns is the column-name pattern, so columns is passed as
            // a pattern here, just as on the SQL path.
            try(ResultSet rs = connection.getMetaData().getColumns(null, schema, table, columns)) {
                GridWriter.showGrid(console.getOut(), rs, true);
            }
            catch (SQLException e) {
                console.printException(e, false);
            }
        }
    }

    /**
     * Binds args in order to the 1-based parameters, replacing each null with "%", runs the query
     * and prints it as a grid. It uses the connection without checking it, so callers check it
     * first. The finally block closes the result set before the prepared statement, on success and
     * on failure alike.
     */
    @ChangeLog(issue = "89:generated-sql", author = "devuser", date = "2024-07-01")
    void runQuery(String sql, String[] args) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(sql);
            // The array length must equal the number of placeholders in sql, or the driver reports
            // an error at execution.
            for (int i = 0; i < args.length; i++) {
                String a = args[i];
                ps.setString(i + 1, (a == null ? "%" : a));
            }
            rs = ps.executeQuery();
            GridWriter.showGrid(console.getOut(), rs, true);
        } catch (SQLException e) {
            console.printException(e, false);
        } finally {
            ConnectionHelper.closeQuietly(rs);
            ConnectionHelper.closeQuietly(ps);
        }
    }
}
