package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.DriverFactory;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaContainer;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaDataSource;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaPackage;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaPackageBase;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertySet;

/**
 * The metadata of a REST driver: the tables of its REST config in the driver's default schema.
 */
public abstract class MetaDataBase extends MetaDataSource {
    protected String databaseVersion;
    private final MetaPackageBase metaPackage;
    private final DriverFactory factory;
    private final PropertySet properties;

    protected MetaDataBase(MetaPackageBase metaPackage, DriverFactory factory, PropertySet properties) {
        this.metaPackage = metaPackage;
        this.factory = factory;
        this.properties = properties;
    }

    public abstract int getExpectedVersion();

    protected abstract String getDefaultSchema();

    protected abstract RestLoader createRestLoader();

    public DriverFactory getFactory() {
        return factory;
    }

    public PropertySet getProperties() {
        return properties;
    }

    public MetaPackageBase getMetaPackage() {
        return metaPackage;
    }

    public void setDatabaseVersion(String databaseVersion) {
        this.databaseVersion = databaseVersion;
    }

    /** Loads the session's REST config into the default schema. */
    public void load(QueryContext session) {
        // The package exists before the loader fills it, so the config's tables land in the
        // default schema.
        createRestLoader().load(session.getRESTConfigUrl(), getOrCreatePackage(getDefaultSchema()));
    }

    /**
     * The package of that name; a new one is of the driver's own package class (its factory's
     * package and name + "MetaPackage") where there is one.
     */
    public MetaPackage getOrCreatePackage(String name) {
        MetaPackage p = getPackage(name);
        if (p != null)
            return p;
        // A factory in com.x named Foo gives com.x.FooMetaPackage. The factory's class loader is
        // used, so the driver's own class is found.
        String className = factory.getClass().getPackage().getName() + "." + factory.getName() + "MetaPackage";
        try {
            // The class needs a public constructor taking a MetaContainer, and this source is
            // passed. Any reflective failure, including no such class, falls back to a plain
            // MetaPackage.
            p = (MetaPackage) Class.forName(className, true, factory.getClass().getClassLoader())
                    .getConstructor(MetaContainer.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            p = new MetaPackage(this);
        }
        // Named and added only when new, so later calls return this same package.
        p.setName(name);
        addPackage(p);
        return p;
    }
}
