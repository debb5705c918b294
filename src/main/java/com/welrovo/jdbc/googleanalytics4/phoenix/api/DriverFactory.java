/*
 * Creates a driver's sessions and native metadata from an I/O context, property sets and a meta
 * package. It also gives the driver's version and its type factory.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.io.IoContext;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaPackageBase;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertySet;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.TypeFactory;

/** Makes a driver's sessions and metadata. */
public interface DriverFactory extends SessionContext {
    SessionBase createSession(IoContext io, PropertySet connectionProperties, PropertySet defaultProperties, MetaPackageBase metaPackage);

    NativeMetaData createNativeMetaData(MetaPackageBase metaPackage, PropertySet properties);

    String getVersion();

    TypeFactory getTypeFactory();
}
