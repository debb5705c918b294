/*
 * Metadata class whose default schema is GOOGLEANALYTICS4 and whose REST loader is created around
 * this instance.
 */
package com.welrovo.jdbc.googleanalytics4.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.DriverFactory;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaPackageBase;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertySet;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.RestLoader;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.MetaDataBase;

public class GoogleAnalytics4MetaData extends MetaDataBase {
    public static final String DEFAULT_SCHEMA = "GOOGLEANALYTICS4";

    public GoogleAnalytics4MetaData(MetaPackageBase metaPackage, DriverFactory factory, PropertySet properties) {
        super(metaPackage, factory, properties);
    }

    @Override
    public int getExpectedVersion() {
        return 1;
    }

    @Override
    public String getDatabaseVersion() {
        // Falls back to "1" only while the inherited databaseVersion field is null; once that
        // field is set, its value is returned instead.
        return (this.databaseVersion == null) ? "1" : this.databaseVersion;
    }

    @Override
    protected String getDefaultSchema() {
        // Returns the same literal as DEFAULT_SCHEMA, so the two must change together.
        return "GOOGLEANALYTICS4";
    }

    @Override
    protected RestLoader createRestLoader() {
        // Each call creates a new RestLoader bound to this metadata object.
        return new RestLoader(this);
    }
}
