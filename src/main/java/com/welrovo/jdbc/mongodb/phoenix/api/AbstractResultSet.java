package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.core.Command;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds query column metadata and cursor state for a result; the base class never advances rows,
 * so next and hasMoreGroups always return false unless overridden.
 */
public abstract class AbstractResultSet {
    protected final Query query;
    public static final int NONE = -1;
    protected final AbstractPhoenixDriver factory;
    protected int rowIndex;
    protected List<Row> rows = new LinkedList<>();
    protected AbstractOptionResolver current = null;
    protected boolean eof;
    protected String cursorName;
    protected String name;
    protected Command buffer;
    protected final int[] columnIndexes;
    protected final ColumnMetadata[] columns;
    protected int position;
    protected Map<ColumnMetadata, Object> _values;
    /** The session the result set reads in, or null. */
    protected final AbstractPhoenixSession session;

    /**
     * Creates a result set for a given query and session.
     *
     * @param query query whose columns this result set holds, may be null
     * @param session session scope, may be null
     */
    protected AbstractResultSet(Query query, AbstractPhoenixSession session)
    {
        this.query = query;
        this.session = session;
        this.factory = session == null ? null
                : session.getFactory();
        this.cursorName = null;
        // A null query yields zero-length column arrays rather than null ones, so getColumns and
        // getColumnIndexes never return null.
        int fieldCount = query == null ? 0 : query.getColumnCount();
        columnIndexes = new int[fieldCount];
        columns = new ColumnMetadata[fieldCount];
        position = 0;
        // initialize runs from the constructor before subclass field initializers, so subclass
        // fields set there may be overwritten afterwards.
        if (session != null) {
            initialize(session);
        }
    }

    /**
     * Initialize this result set using a session instance.
     *
     * @param session session scope
     */
    protected abstract void initialize(AbstractPhoenixSession session);

    /**
     * NONE (-1) marks a bound that is not set; these fields are declared after the constructor but
     * are still assigned before it runs.
     */
    protected int firstRowIndex = NONE;
    protected int lastRowIndex = NONE;
    protected int firstColumnIndex = NONE;
    protected int lastColumnIndex = NONE;
    protected int firstParamIndex = NONE;
    protected int lastParamIndex = NONE;

    public Query getQuery() {
        return query;
    }

    public ApiEndpoint getMetaObject() {
        // Either a null query or a query without a target yields null instead of throwing.
        return query == null ? null : query.getTarget() == null ? null
                : (ApiEndpoint) query.getTarget().getMetaObject();
    }

    public boolean isEof() {
        return eof;
    }

    public String getName() {
        return name;
    }

    public int[] getColumnIndexes() {
        return columnIndexes;
    }

    public int getColumnIndex(int index) {
        return columnIndexes[index];
    }

    public ColumnMetadata[] getColumns() {
        return columns;
    }

    public int getPosition() {
        return position;
    }

    public int getFirstRowIndex() {
        return firstRowIndex;
    }

    public int getLastRowIndex() {
        return lastRowIndex;
    }

    public int getFirstColumnIndex() {
        return firstColumnIndex;
    }

    public int getLastColumnIndex() {
        return lastColumnIndex;
    }

    public int getFirstParamIndex() {
        return firstParamIndex;
    }

    public int getLastParamIndex() {
        return lastParamIndex;
    }

    public Map<ColumnMetadata, Object> getValues() {
        return _values;
    }

    /**
     * The position argument is ignored; every position returns the same map as getValues.
     */
    public Map<ColumnMetadata, Object> getValuesAt(int position) {
        return getValues();
    }

    /**
     * Sets the name of the cursor used by this result set object.
     *
     * @param name the new cursor name; null or empty clears it
     */
    public void setCursorName(String name) {
        // An empty name is stored as null, so getCursorName never returns an empty string.
        cursorName = name == null || name.isEmpty() ? null : name;
    }

    /**
     * Retrieves the name of the cursor used by this result set object.
     *
     * @return cursor name, or null if none is set
     */
    public String getCursorName() {
        return cursorName;
    }

    public boolean hasMoreRows() {
        // True while rowIndex is below the row count; rowIndex is never advanced in this class.
        return rowIndex < rows.size();
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public boolean next() {
        return false;
    }
    public boolean hasMoreGroups() {
        return false;
    }


    public AbstractPhoenixSession getSession() {
        return session;
    }

    public com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger getLogBuilder() {
        return session == null ? null : session.getLogBuilder();
    }

    public Map<String, String> getDefaultQueryOptions() {
        return session.getDefaultQueryOptions();
    }

    /** The service delegate of a REST session. */
    public com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrDelegate getDelegate() {
        return ((com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrConnection) session).getDelegate();
    }

    public com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrError getZephyrError() {
        return ((com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrConnection) session).getZephyrError();
    }

    /** This result set as the REST query it is. */
    public com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrQuery getZephyrRequest() {
        return (com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrQuery) this;
    }
}
