/*
 * Answers JDBC metadata calls for a phoenix connection on top of the engine's metadata, which the
 * base class keeps in md. It overrides the product, driver, user, URL, read-only and transaction
 * answers. Product and driver names come from the part's connection class when the connection is a
 * PhoenixConnectionBase, and from the engine otherwise; versions, the user and ReadOnly come from
 * the session and its options.
 */
package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.base.BaseMetaDataSource;
import com.welrovo.jdbc.sforce.phoenix.jdbc.PhoenixConnection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The DatabaseMetaData of a phoenix driver: tables and columns are those of the service's map (held
 * by the SQL engine); product and driver names are the part's.
 */
public class PhoenixDatabaseMetaData extends BaseMetaDataSource {
    protected final PhoenixConnection connection;
    /** Whether catalogs are reported (CatalogOptions); null leaves the engine's answer. */
    protected Boolean catalogsEnabled;

    public PhoenixDatabaseMetaData(PhoenixConnection connection) throws SQLException {
        // The engine's metadata is fetched before the base class is built; answers not overridden
        // here, and the fallbacks below, read it.
        super(connection.getEngineMetaData());
        this.connection = connection;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    private PhoenixConnectionBase base() {
        // Null when the connection is not a part's connection class; each caller then falls back
        // to the engine's metadata.
        return connection instanceof PhoenixConnectionBase ? (PhoenixConnectionBase) connection : null;
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        return base() == null ? md.getDatabaseProductName() : base().getProductName();
    }

    @Override
    public String getDatabaseProductVersion() {
        return connection.getSession().getVersion();
    }

    @Override
    public String getDriverName() throws SQLException {
        // For a part, vendor "V" and product "P" give "V P JDBC driver".
        return base() == null ? md.getDriverName() : base().getVendorName() + " " + base().getProductName() + " JDBC driver";
    }

    @Override
    public String getDriverVersion() {
        return connection.getSession().getDriverVersion();
    }

    @Override
    public String getUserName() {
        return connection.getSession().getOptions().getString("User");
    }

    @Override
    public String getURL() {
        return connection.getURL();
    }

    @Override
    public boolean isReadOnly() {
        return connection.getSession().getOptions().getBoolean("ReadOnly");
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        // Only a non-null catalogsEnabled overrides the engine's answer; this class reads the
        // field but never assigns it.
        return catalogsEnabled == null ? md.supportsCatalogsInDataManipulation() : catalogsEnabled;
    }

    @Override
    public boolean supportsTransactions() {
        // Always false, whatever the engine reports.
        return false;
    }
}
