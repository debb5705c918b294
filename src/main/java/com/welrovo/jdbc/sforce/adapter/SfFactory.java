/*
 * Plugs the SForce adapter into the base driver framework by returning SForce-specific objects for
 * sessions, metadata, table and column definitions, query expression visitors and request pools.
 * Each create method builds a new object on every call, while getTypeFactory hands back one shared
 * instance. The version string returned here is written into the REST and bulk URLs that the
 * request handler classes build. setDriverProperties seeds two driver-level properties.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.RequestPool;
import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.BaseFactory;
import com.welrovo.jdbc.sforce.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.sforce.phoenix.api.io.ConnectionDetails;
import com.welrovo.jdbc.sforce.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaMapBuilder;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaContext;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaOptions;
import com.welrovo.jdbc.sforce.phoenix.api.query.QueryExpressionVisitor;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;

import java.util.Properties;

public class SfFactory extends BaseFactory {
    public SfFactory() {
        // The name "SForce" is passed to the base factory.
        super("SForce");
    }

    @Override
    public boolean scaleShouldBeNonNull(final int type) {
        // Type codes 6, 7 and 8 always require a non-null scale. Every other code falls through to
        // the base factory's rule.
        switch (type) {
            case 6:
            case 7:
            case 8:
                return true;
            default:
                return super.scaleShouldBeNonNull(type);
        }
    }

    @Override
    public ConnectionContext createSession(final ConnectionDetails connectionDetails, final ConnectionOptions permanentProps, final ConnectionOptions sessionProps, final MetaOptions metaOptions) {
        return new SfSession(this, connectionDetails, permanentProps, sessionProps, metaOptions);
    }

    @Override
    public MetaMapBuilder createMetaMapBuilder() {
        return new SfMetaMapBuilder(this);
    }

    @Override
    public MetaSchema createNativeMetaData(final MetaOptions metaOptions, final ConnectionOptions properties) throws SfException {
        return new SfMetaData(metaOptions, this, properties);
    }

    @Override
    public TableDefinition createTableDefinition(final MetaContext metaContext) throws SfException {
        return new SfTableDefinition(metaContext);
    }

    @Override
    public ColumnDefinition createColumnDefinition() throws SfException {
        return new SfColumnDefinition();
    }

    @Override
    public QueryExpressionVisitor createQueryExpressionVisitorClass(final ConnectionContext sessionContext) throws SfException {
        return new SfExpressionGenerator(sessionContext);
    }

    @Override
    public String getVersion() {
        // This string becomes a path segment in request URLs. For example,
        // SfHandleGetBulkBatchStatus builds ".../services/async/61.0/job/J/batch/B", and
        // SfHandleGetBulkJobResult builds ".../services/data/v61.0/jobs/ingest/J".
        return "61.0";
    }

    @Override
    public SfTypeFactory getTypeFactory() {
        // Every caller gets the same shared type factory rather than a new one.
        return SfTypeFactory.INSTANCE;
    }

    @Override
    public RequestPool createRequestPool() {
        return new SfRequestPool();
    }

    @Override
    public boolean allowUsersToShareConfig() {
        // Returns true unconditionally, whatever the connection or configuration.
        return true;
    }

    @Override
    public void setDriverProperties(final Properties properties) {
        // setProperty replaces any value the caller had already placed under these keys.
        properties.setProperty("sql.ignore_case", "true");
        properties.setProperty("clouddisablefeatures", "0");
    }
}
