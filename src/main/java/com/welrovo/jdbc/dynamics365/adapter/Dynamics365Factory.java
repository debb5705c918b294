/*
 * Creates the Dynamics365 session, the native metadata store and the type factory for the OData
 * base factory, and reads a build identifier once, when the class loads. createNativeMetaData
 * copies the source's native metadata timestamp into the new store before returning it.
 */
package com.welrovo.jdbc.dynamics365.adapter;

import com.welrovo.jdbc.dynamics365.Dynamics365Driver;
import com.welrovo.jdbc.dynamics365.phoenix.api.PhoenixSession;
import com.welrovo.jdbc.dynamics365.phoenix.api.io.Communicator;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaDataSource;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.NativeMetaDataReader;
import com.welrovo.jdbc.dynamics365.portal.impl.props.PropertySet;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.ODataFactory;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.ODataTypeFactory;
import com.welrovo.jdbc.dynamics365.util.ResourceLoadException;
import com.welrovo.jdbc.dynamics365.util.ResourceProperties;

public class Dynamics365Factory extends ODataFactory {

    public Dynamics365Factory() {
        super("Dynamics365");
    }

    @Override
    public PhoenixSession createSession(Communicator com, PropertySet session, PropertySet connection, MetaDataSource metadata) {
        return new Dynamics365Session(this, com, session, connection, metadata);
    }

    @Override
    public NativeMetaDataReader createNativeMetaData(MetaDataSource meta, PropertySet pxsession) {
        Dynamics365MetaData meta1 = new Dynamics365MetaData(meta, this, pxsession);
        // The new store starts with the source's timestamp; Dynamics365MetaData replaces it with
        // the session's timestamp later, during initializeNativeMetaData.
        meta1.setNativeMetadataTimestamp((meta.getNativeMetadataTimestamp()));
        return meta1;
    }

    @Override
    public ODataTypeFactory getTypeFactory() {
        return Dynamics365TypeFactory.INSTANCE;
    }

    /**
     * Read from dynamics365.properties next to Dynamics365Driver; a missing buildid key and a
     * ResourceLoadException both leave ????, while any other exception would fail class
     * initialization.
     */
    public static final String buildId;

    static {
        String id;
        try {
            id = new ResourceProperties(Dynamics365Driver.class, "dynamics365.properties").load().getProperty("buildid", "????");
        } catch (ResourceLoadException ex) {
            id = "????";
        }
        buildId = id;
    }
}
