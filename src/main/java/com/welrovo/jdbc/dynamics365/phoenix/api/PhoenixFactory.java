/*
 * Holds the driver name it reports and builds a Communicator straight from the given options. Each
 * concrete factory decides how a session and a native metadata reader are made from a
 * communicator, property sets and a metadata source.
 */
package com.welrovo.jdbc.dynamics365.phoenix.api;

import com.welrovo.jdbc.dynamics365.phoenix.api.io.Communicator;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaDataSource;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.NativeMetaDataReader;
import com.welrovo.jdbc.dynamics365.portal.impl.props.PropertySet;

/** Creates a driver's sessions and metadata readers. */
public abstract class PhoenixFactory implements ApiConnection {
    private final String driverName;

    protected PhoenixFactory(String driverName) {
        this.driverName = driverName;
    }

    @Override
    public String getDriverName() {
        return driverName;
    }

    /**
     * Subclasses may override this; the base hands the options unchanged to a new Communicator.
     */
    public Communicator createCommunicator(PropertySet options) {
        return new Communicator(options);
    }

    public abstract PhoenixSession createSession(Communicator com, PropertySet session, PropertySet connection, MetaDataSource metadata);

    public abstract NativeMetaDataReader createNativeMetaData(MetaDataSource meta, PropertySet pxsession);
}
