package com.welrovo.jdbc.dynamics365.phoenix.api;

import com.welrovo.jdbc.dynamics365.phoenix.api.core.LogBuilder;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.dynamics365.phoenix.api.query.Query;
import com.welrovo.jdbc.dynamics365.phoenix.sql.lib.NativeFileAccess;
import com.welrovo.jdbc.dynamics365.portal.impl.props.ConnectionProperties;

import java.util.List;

/**
 * A connection's session with the service: its options, its log, and the reads and changes of
 * rows the SQL layer asks for. Values are those of the SQL engine's column types.
 */
public abstract class PhoenixSession {
    /**
     * Both fields name one LogBuilder, so a message started through either is finished through the
     * other; its single buffer is not meant for two messages at once.
     */
    public final LogBuilder logger;
    protected final LogBuilder logBuilder;
    private final ConnectionProperties options;
    private final ConnectionProperties configOptions;

    protected PhoenixSession(ConnectionProperties options, ConnectionProperties configOptions, String logName) {
        this.options = options;
        this.configOptions = configOptions;
        this.logger = new LogBuilder(logName);
        this.logBuilder = logger;
    }

    public ConnectionProperties getOptions() {
        return options;
    }

    public ConnectionProperties getConfigOptions() {
        return configOptions;
    }

    public LogBuilder getLogBuilder() {
        return logBuilder;
    }

    /** Logs on to the service; clientId is the OAuth client the connection resolved. */
    public abstract void connect(String clientId);

    /**
     * Does nothing here; a session holding service resources overrides it.
     */
    public void close() {
    }

    /** Whether the native metadata kept under the given stamp has to be read again. */
    public boolean needNativeMetadataRefresh(String fullStamp) {
        // Always true, so the native metadata is read again on every connection unless a subclass
        // compares the stamp.
        return true;
    }

    /** Tells the session where the native metadata is kept between connections. */
    public void onNativeFileAvailable(NativeFileAccess access, String path) {
    }

    /** The rows of the query's table that match its filter, in the table's column order. */
    public abstract List<Object[]> readRows(Query query);

    /** Creates a row; returns the values the service gave it (keys included). */
    public abstract Object[] insertRow(MetaTable table, Object[] row);

    /**
     * oldRow holds the values before the change and newRow those after it.
     */
    public abstract void updateRow(MetaTable table, Object[] oldRow, Object[] newRow);

    /**
     * oldRow holds the values of the row being removed.
     */
    public abstract void deleteRow(MetaTable table, Object[] oldRow);
}
