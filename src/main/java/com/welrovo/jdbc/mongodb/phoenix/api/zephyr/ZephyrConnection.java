package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ApiSchemaNode;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ExecutionContext;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ReadResult;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

/**
 * A session of a generic REST service described by its driver properties. The service class
 * registered for the driver (a ZephyrDelegate) decorates its requests and reads its responses;
 * queries are read page by page through the delegate.
 */
public class ZephyrConnection extends AbstractPhoenixSession {

    private final ZephyrFactory zephyrFactory;
    private final ZephyrError zephyrError;
    private final ZephyrDelegate delegate;

    public ZephyrConnection(ZephyrFactory factory, ExecutionContext context, ConfigOptions options,
            ConfigOptions configOptions, MetaDatabase metaDatabase) {
        super(factory, context, options, configOptions, metaDatabase);
        this.zephyrFactory = factory;
        // zephyrError must exist before createDelegate, which hands it to the service class's
        // constructor.
        this.zephyrError = new ZephyrError(factory.getDriver(), getLogBuilder());
        this.delegate = createDelegate(factory, zephyrError, options);
    }

    /** Instantiates the service class registered for the driver. */
    private static ZephyrDelegate createDelegate(ZephyrFactory factory, ZephyrError error, ConfigOptions options) {
        // The class needs a public (ZephyrFactory, ZephyrError, ConfigOptions) constructor; a
        // missing one, or one that throws, ends in error 9936 naming the class.
        Class<? extends ZephyrDelegate> serviceClass = MetaDatabase.getServiceClass(factory.getDriver());
        if (serviceClass == null)
            throw ErrorFactory2.newException(9936, new Object[] { "No service class is registered for driver "
                    + factory.getDriver() });
        try {
            return serviceClass.getConstructor(ZephyrFactory.class, ZephyrError.class, ConfigOptions.class)
                    .newInstance(factory, error, options);
        } catch (ReflectiveOperationException e) {
            throw ErrorFactory2.newException(null, e, 9936, new Object[] { serviceClass.getName() });
        }
    }

    public ZephyrDelegate getDelegate() {
        return delegate;
    }

    public ZephyrFactory getZephyrFactory() {
        return zephyrFactory;
    }

    public ZephyrError getZephyrError() {
        return zephyrError;
    }

    /** Rows asked of the service per page (option WSFetchSize); 0 leaves it to the service. */
    public int getFetchSize() {
        // Null means WSFetchSize is unset.
        Integer size = getOptions().getInteger("WSFetchSize");
        return size == null ? 0 : size;
    }

    /** Completes the schema with the service's tables and the driver's views. */
    public void populateSchema(ApiSchemaNode schema) throws ConversionException {
        delegate.checkTableDefinitions(this, schema);
        zephyrFactory.processViews(delegate, schema, getLogBuilder());
    }

    /** Name, version and build of the service. */
    public ZephyrBuildStatus getBuildStatus() throws ConversionException {
        return delegate.getMetadata(this);
    }

    @Override
    public ReadResult executeReader(Query query, long cursorId, boolean cacheable) throws ConversionException {
        // Each call builds a fresh ZephyrQuery; the delegate runs it and reads the pages.
        return delegate.createQuery(this, query, new ZephyrQuery(query, this, zephyrError));
    }

    /** The request the query is sent as, for display. */
    @Override
    public String getNativeCommandText(Query query) {
        // Built with the same arguments as in executeReader, but nothing is sent.
        return new ZephyrQuery(query, this, zephyrError).toString();
    }
}
