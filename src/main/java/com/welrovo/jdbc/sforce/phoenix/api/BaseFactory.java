/*
 * Acts as the driver-wide factory that a part subclasses. Abstract creators make sessions,
 * metadata, table and column definitions and query visitors. Shared state is the driver name, the
 * two property templates and a request pool built lazily on first use. ConnectionContext reaches
 * that pool through getRequestPool when it connects and closes, and takes its type factory and
 * version from here. The class also supplies portal defaults: exceptions built from message codes,
 * resource lookup, JSON parsing and random-generator names.
 */
package com.welrovo.jdbc.sforce.phoenix.api;

import com.ellefen.portal.api.FactoryAPI;
import com.ellefen.portal.api.LoggerAPI;
import com.ellefen.portal.errors.PortalException;
import com.welrovo.jdbc.sforce.phoenix.api.core.JsonUtil;
import com.welrovo.jdbc.sforce.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.sforce.phoenix.api.io.ConnectionDetails;
import com.welrovo.jdbc.sforce.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaContext;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaMapBuilder;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaOptions;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.sforce.phoenix.api.props.PropertyTemplate;
import com.welrovo.jdbc.sforce.phoenix.api.query.QueryExpressionVisitor;
import com.welrovo.jdbc.sforce.phoenix.api.type.TypeFactoryBase;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * The driver-wide factory of a part: it makes the connection sessions, metadata, table and column
 * definitions, and holds the part's types and request pool.
 */
public abstract class BaseFactory implements FactoryAPI, ServerContext, ServiceContext, MetaDataCache {
    /**
     * Returned by getDriver; ConnectionContext names its logger with it.
     */
    private final String driverName;
    /**
     * Created on the first getRequestPool call and kept from then on; nothing shown resets it.
     */
    private RequestPool requestPool;
    /**
     * Both templates stay null until setTemplates is called.
     */
    private PropertyTemplate sessionTemplate;
    private PropertyTemplate configTemplate;

    protected BaseFactory(String driverName) {
        this.driverName = driverName;
    }

    @Override
    public String getDriver() {
        return driverName;
    }

    /**
     * Returns the factory itself, so when this factory serves as the ServerContext it is also the
     * provider that ConnectionContext stores.
     */
    @Override
    public BaseFactory getProvider() {
        return this;
    }

    public void setTemplates(PropertyTemplate sessionTemplate, PropertyTemplate configTemplate) {
        this.sessionTemplate = sessionTemplate;
        this.configTemplate = configTemplate;
    }

    public PropertyTemplate getSessionTemplate() {
        return sessionTemplate;
    }

    public PropertyTemplate getConfigTemplate() {
        return configTemplate;
    }

    /**
     * Synchronized so concurrent first callers share one pool; createRequestPool runs once per
     * factory unless it returns null, in which case the next call tries again.
     */
    public synchronized RequestPool getRequestPool() {
        if (requestPool == null) {
            requestPool = createRequestPool();
        }
        return requestPool;
    }

    /** Whether the scale of a type is reported as 0 rather than null (DECIMAL and NUMERIC). */
    public boolean scaleShouldBeNonNull(int type) {
        // The int is a java.sql.Types code; e.g. Types.DECIMAL gives true, Types.VARCHAR false.
        return type == java.sql.Types.DECIMAL || type == java.sql.Types.NUMERIC;
    }

    public abstract ConnectionContext createSession(ConnectionDetails connectionDetails, ConnectionOptions permanentProps,
                                                    ConnectionOptions sessionProps, MetaOptions metaOptions);

    public abstract MetaMapBuilder createMetaMapBuilder();

    public abstract MetaSchema createNativeMetaData(MetaOptions metaOptions, ConnectionOptions properties) throws SfException;

    public abstract TableDefinition createTableDefinition(MetaContext metaContext) throws SfException;

    public abstract ColumnDefinition createColumnDefinition() throws SfException;

    public abstract QueryExpressionVisitor createQueryExpressionVisitorClass(ConnectionContext sessionContext) throws SfException;

    public abstract String getVersion();

    @Override
    public abstract TypeFactoryBase<?> getTypeFactory();

    /**
     * Called only from getRequestPool, the first time a pool is needed.
     */
    public abstract RequestPool createRequestPool();

    /** Sets the properties of the SQL engine of a connection. */
    public void setDriverProperties(Properties properties) {
    }

    @Override
    public boolean allowUsersToShareConfig() {
        return false;
    }

    @Override
    public PortalException newException(Throwable cause, int code, Object... args) {
        // Formats the message from the code and its args through PhoenixLocalMessages and keeps
        // cause as the exception's cause.
        return new PortalException(PhoenixLocalMessages.format(code, args), cause);
    }

    @Override
    public String[] getRandomGeneratorNames() {
        // Clones, so callers get their own array and cannot change the shared constant.
        return PropertyTemplate.RANDOM_GENERATOR_VALUES.clone();
    }

    @Override
    public URL getResourceURL(LoggerAPI logger, String name) {
        // getClass() is the runtime subclass, so a relative name is looked up in that subclass's
        // package; the logger argument is not used.
        return getClass().getResource(name);
    }

    @Override
    public Object newJsonHolder(String text) throws IOException {
        // Parses text into a tree with the shared JsonUtil mapper; errors from the mapper
        // propagate as the declared IOException.
        return JsonUtil.objectMapper.readTree(text);
    }
}
