/*
 * Session factory built with the name GoogleAnalytics4. It creates GoogleAnalytics4Session and
 * GoogleAnalytics4MetaData objects, passing itself to each, and hands out the shared TypeFactory
 * instance.
 */
package com.welrovo.jdbc.googleanalytics4.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.SessionBase;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.io.IoContext;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaPackageBase;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertySet;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.TypeFactory;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.SessionFactoryBase;

public class GoogleAnalytics4Factory extends SessionFactoryBase {
    public GoogleAnalytics4Factory() {
        super("GoogleAnalytics4");
    }

    @Override
    public SessionBase createSession(IoContext io, PropertySet connectionProperties, PropertySet defaultProperties, MetaPackageBase metaPackage) {
        // Both property sets and the meta package are passed straight through to the new session.
        return new GoogleAnalytics4Session(this, io, connectionProperties, defaultProperties, metaPackage);
    }

    @Override
    public NativeMetaData createNativeMetaData(MetaPackageBase metaPackage, PropertySet properties) {
        return new GoogleAnalytics4MetaData(metaPackage, this, properties);
    }

    @Override
    public String getVersion() {
        // Returned as the string 1; GoogleAnalytics4MetaData.getExpectedVersion returns the int 1.
        return "1";
    }

    @Override
    public TypeFactory getTypeFactory() {
        return TypeFactory.INSTANCE;
    }
}
