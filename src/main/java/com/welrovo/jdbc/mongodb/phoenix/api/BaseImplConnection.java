package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.base.BaseConnectionProperties;
import com.welrovo.jdbc.mongodb.base.BaseExceptions;
import com.welrovo.jdbc.mongodb.base.ColumnMap;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;

import java.sql.SQLException;

/**
 * The connection a driver part implements: the framework's adapter connection, completed with the
 * product's names, metadata and connection properties.
 */
public abstract class BaseImplConnection extends AdapterConnector {

    /** Connection flags of the product. */
    protected int connectFlags;

    /** The driver side of the connection. */
    protected final ImplDriver implDriver = new ImplDriver();

    /** The driver side of a connection: the framework driver registered for the product. */
    public final class ImplDriver {
        /** The framework driver (factory) serving the product, null when none is registered. */
        public final AbstractPhoenixDriver serverConfig;

        ImplDriver() {
            // The driver is looked up by product name when the connection is built. With no driver
            // registered, serverConfig stays null, and resolveDatabase and getVersionString allow
            // for that.
            this.serverConfig = MetaDatabase.forAdapter(getProductName());
        }
    }

    protected BaseImplConnection() {
        super();
    }

    /**
     * The map database of a server: named after the adapter, the server and the connection's user,
     * as the engine names it when it opens the connection; the suffix is appended when given.
     */
    public String resolveDatabase(String suffix, String serverName, AbstractPhoenixDriver serverConfig,
            BaseConnectionProperties props, BaseExceptions exceptions) throws SQLException {
        char[] user = props.getUser2();
        // A null user maps to the empty name. The name is upper-cased before getUserKey, so users
        // differing only in case share one key.
        String userKey = getUserKey(normalizeUser(user == null ? "" : new String(user)).toUpperCase());
        // Without a registered driver, the product name stands in for the adapter name.
        String adapter = serverConfig == null ? getProductName() : serverConfig.getDriver();
        return buildDatabaseName(serverName, userKey, adapter, props, suffix);
    }

    /** The product's database metadata; by default the framework's metadata queries. */
    protected ColumnMap createMetaData() throws SQLException {
        return super.createStatementBuilder();
    }

    @Override
    protected ColumnMap createStatementBuilder() throws SQLException {
        // Statement-builder requests are routed to createMetaData, so overriding createMetaData
        // changes both.
        return createMetaData();
    }

    /** The catalog of the connection; null where the product has none. */
    public String getCatalogName() {
        return null;
    }

    /** The version of the driver the connection belongs to. */
    @Override
    public String getVersionString() throws ConversionException {
        // Null when no driver is registered for the product.
        return implDriver.serverConfig == null ? null : implDriver.serverConfig.getDriverVersion();
    }
}
