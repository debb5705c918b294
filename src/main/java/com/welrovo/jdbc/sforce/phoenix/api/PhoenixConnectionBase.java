package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.extensions.DDBulkLoad;
import com.welrovo.jdbc.sforce.base.BaseDriverPropertyInfos;
import com.welrovo.jdbc.sforce.phoenix.jdbc.PhoenixConnection;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyDefinition;

import java.sql.SQLException;

/** The connection class of a part: its product names, types, bulk load and properties. */
public abstract class PhoenixConnectionBase extends PhoenixConnection {
    private PhoenixDriver driver;

    /**
     * Set by the driver right after it creates the connection and before open. Until then
     * getDriver returns null and addPropertyInfos adds nothing.
     */
    void setDriver(PhoenixDriver driver) {
        this.driver = driver;
    }

    public PhoenixDriver getDriver() {
        return driver;
    }

    public abstract String getProductName();

    public abstract String getVendorName();

    /** Whether the part may be used (a part can be switched off). */
    public abstract boolean isEnabled();

    public abstract DDBulkLoad createBulkLoadObject() throws SQLException;

    /** The native type name reported for a java.sql.Types code. */
    public abstract String getTypeName(int sqlType);

    /** Adds the properties of the part's session template. */
    protected void addPropertyInfos(BaseDriverPropertyInfos infos) {
        // With no driver or no session template, only what BaseDriverPropertyInfos builds from the
        // given properties is reported.
        if (driver == null || driver.getFactory().getSessionTemplate() == null) {
            return;
        }
        for (PropertyDefinition d : driver.getFactory().getSessionTemplate().getTemplate().getDefinitions()) {
            // Hidden names are matched case-insensitively, as in PhoenixDriver.isHidden.
            if (driver.isHidden(d.getName())) {
                continue;
            }
            Object def = d.getDefaultValue();
            // A null default stays null, and null entries are dropped from the allowed values. A
            // definition with no value list reports null, not an empty array.
            infos.addProperty(d.getName(), d.getName(), def == null ? null : d.valueName(def), d.getValues() == null ? null
                    : java.util.Arrays.stream(d.getValues()).filter(java.util.Objects::nonNull).toArray(String[]::new), false);
        }
    }

    /** The driver property infos of this connection's part. */
    public BaseDriverPropertyInfos getPropertyInfos(java.util.Properties given) {
        BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos(given);
        addPropertyInfos(infos);
        return infos;
    }
}
