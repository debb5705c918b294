/*
 * Connection class that supplies this driver's product and vendor names and always reports itself
 * enabled. It plugs in its own parts: a bulk loader over the current session, type names looked up
 * through the type factory, the catalog-enabled metadata class and one extra connection property.
 */
package com.welrovo.jdbc.sforce;

import com.welrovo.jdbc.extensions.DDBulkLoad;
import com.welrovo.jdbc.sforce.adapter.SfTypeFactory;
import com.welrovo.jdbc.sforce.base.BaseBulkLoad;
import com.welrovo.jdbc.sforce.base.BaseDriverPropertyInfos;
import com.welrovo.jdbc.sforce.base.BaseMetaDataSource;
import com.welrovo.jdbc.sforce.phoenix.api.PhoenixConnectionBase;

import java.sql.SQLException;

public class SForceImplConnection extends PhoenixConnectionBase {
    public static final String PRODUCT_NAME = "SForce";
    public static final String VENDOR_NAME = "Salesforce";

    @Override
    public String getProductName() {
        return PRODUCT_NAME;
    }

    @Override
    public String getVendorName() {
        return VENDOR_NAME;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public DDBulkLoad createBulkLoadObject() throws SQLException {
        return new BaseBulkLoad(session);
    }

    @Override
    public String getTypeName(int sqlType) {
        // Looks up the JDBC type code in the shared type factory and returns that type's external
        // native name.
        return SfTypeFactory.INSTANCE.getType(sqlType).getExternalNativeName();
    }

    @Override
    protected BaseMetaDataSource createDatabaseMetaData() throws SQLException {
        return new SForceDatabaseMetaData(this);
    }

    @Override
    protected void addPropertyInfos(BaseDriverPropertyInfos driverPropertyInfos) {
        // The base properties are added first, so CatalogOptions comes after them. CatalogOptions
        // defaults to 2 and offers 2 or 4 as choices, and the last argument is passed as false.
        super.addPropertyInfos(driverPropertyInfos);

        String defaultOption = String.valueOf(2);
        driverPropertyInfos.addProperty("CatalogOptions",
                "Integer value configuring the DatabaseMetaData catalog result sets.",
                defaultOption,
                new String[]{defaultOption,
                        String.valueOf(4)},
                false);
    }
}
