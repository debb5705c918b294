/*
 * Gives each method it declares a default. All of them throw SQLFeatureNotSupportedException with
 * the method's name as message, except close, which does nothing. A subclass overrides only the
 * calls it supports, and any call it leaves alone still throws. Callers therefore learn at run
 * time, not at compile time, which features a loader lacks.
 */
package com.welrovo.jdbc.informix.base;

/**
 * The calls of com.welrovo.jdbc.extensions.DDBulkLoad that this driver does not offer: each refuses with SQLFeatureNotSupportedException.
 * The driver's class extends this and overrides what it offers.
 */
public abstract class BulkLoaderDefaults implements com.welrovo.jdbc.extensions.DDBulkLoad {

    /**
     * BulkLoader does not override the file-name or File forms of load, so these two still throw
     * on it; only the ResultSet form is replaced.
     */
    @Override
    public long load(java.lang.String fileName) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("load");
    }

    /**
     * SQLFeatureNotSupportedException is a subclass of SQLException, so a caller that catches
     * SQLException around load also catches this refusal.
     */
    @Override
    public long load(java.sql.ResultSet bulkLoadData) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("load");
    }

    @Override
    public long load(java.io.File file) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("load");
    }

    /**
     * BulkLoader overrides both properties calls and keeps a Properties object of its own.
     */
    @Override
    public java.util.Properties getProperties() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getProperties");
    }

    @Override
    public void setProperties(java.util.Properties value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setProperties");
    }

    /**
     * Unlike the other methods, close neither throws nor declares SQLException, so closing a
     * loader in try-with-resources raises no refusal; BulkLoader overrides it, also with an empty
     * body.
     */
    @Override
    public void close() {
        // nothing to do
    }

    /**
     * None of the three export forms is overridden by BulkLoader, so export refuses on it in every
     * form.
     */
    @Override
    public long export(java.lang.String file) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("export");
    }

    @Override
    public long export(java.sql.ResultSet resultSet, java.io.File file) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("export");
    }

    @Override
    public long export(java.io.File dataFile) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("export");
    }

    /**
     * BulkLoader overrides the timeout pair with a plain field.
     */
    @Override
    public long getTimeout() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTimeout");
    }

    @Override
    public void setTimeout(long value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setTimeout");
    }

    @Override
    public java.lang.String getTableName() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTableName");
    }

    @Override
    public void setTableName(java.lang.String value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setTableName");
    }

    /**
     * The character and binary thresholds have no override in BulkLoader; the setters here throw
     * before the value is used, so nothing is stored.
     */
    @Override
    public long getCharacterThreshold() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getCharacterThreshold");
    }

    @Override
    public void setCharacterThreshold(long value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setCharacterThreshold");
    }

    @Override
    public long getBinaryThreshold() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBinaryThreshold");
    }

    @Override
    public void setBinaryThreshold(long value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBinaryThreshold");
    }

    /**
     * Error and warning tolerances, like the thresholds, still refuse on BulkLoader.
     */
    @Override
    public long getErrorTolerance() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getErrorTolerance");
    }

    @Override
    public void setErrorTolerance(long value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setErrorTolerance");
    }

    @Override
    public long getWarningTolerance() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getWarningTolerance");
    }

    @Override
    public void setWarningTolerance(long value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setWarningTolerance");
    }

    /**
     * Code page and read buffer size are not overridden by BulkLoader either.
     */
    @Override
    public java.lang.String getCodePage() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getCodePage");
    }

    @Override
    public void setCodePage(java.lang.String value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setCodePage");
    }

    @Override
    public long getReadBufferSize() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getReadBufferSize");
    }

    @Override
    public void setReadBufferSize(long value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setReadBufferSize");
    }

    /**
     * BulkLoader overrides this and the next five calls, for batch size, start position and row
     * count, which drive its load loop.
     */
    @Override
    public long getBatchSize() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBatchSize");
    }

    @Override
    public void setBatchSize(long value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBatchSize");
    }

    @Override
    public long getStartPosition() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getStartPosition");
    }

    @Override
    public void setStartPosition(long value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setStartPosition");
    }

    @Override
    public long getNumRows() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getNumRows");
    }

    @Override
    public void setNumRows(long value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNumRows");
    }

    /**
     * The log, discard and config file settings are not overridden by BulkLoader, so they refuse
     * on it.
     */
    @Override
    public java.lang.String getLogFile() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getLogFile");
    }

    @Override
    public void setLogFile(java.lang.String value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setLogFile");
    }

    @Override
    public java.lang.String getDiscardFile() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getDiscardFile");
    }

    @Override
    public void setDiscardFile(java.lang.String value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setDiscardFile");
    }

    @Override
    public java.lang.String getConfigFile() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getConfigFile");
    }

    @Override
    public void setConfigFile(java.lang.String value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setConfigFile");
    }

    /**
     * validateTableFromFile has no override in BulkLoader and refuses there too.
     */
    @Override
    public java.util.Properties validateTableFromFile() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("validateTableFromFile");
    }

    /**
     * BulkLoader overrides both warning calls: its getWarnings returns null and its clearWarnings
     * does nothing, in place of these refusals.
     */
    @Override
    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getWarnings");
    }

    @Override
    public void clearWarnings() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("clearWarnings");
    }

    /**
     * The field and record delimiter calls, the last four here, have no override in BulkLoader and
     * refuse on it.
     */
    @Override
    public void setBulkLoadFieldDelimiter(java.lang.String value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBulkLoadFieldDelimiter");
    }

    @Override
    public java.lang.String getBulkLoadFieldDelimiter() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBulkLoadFieldDelimiter");
    }

    @Override
    public void setBulkLoadRecordDelimiter(java.lang.String value) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setBulkLoadRecordDelimiter");
    }

    @Override
    public java.lang.String getBulkLoadRecordDelimiter() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBulkLoadRecordDelimiter");
    }
}
