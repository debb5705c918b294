/*
 * Validates the OracleServiceCloudDatabase property. normalize fills in "Report" when the value is
 * null or empty. validate then fails with error 10804 when the value is empty or "Report" in any
 * letter case, unless ReadOnly is true. After normalize has run, the empty case can no longer
 * occur, so the effective rule is that "Report" requires a read-only connection.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ExceptionFactory;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.StringHelper;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.NormalizedProperties;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyException;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;
import com.ellefen.portal.api.FactoryAPI;

public class OracleServiceCloudDatabaseValidator implements PropertyValidator {

    @Override
    public void normalize(FactoryAPI factoryApi, ConnectionProperties props, NormalizedProperties normalizedProps) {
        if (StringHelper.isNullOrEmpty(normalizedProps.getString("OracleServiceCloudDatabase"))) {
            try {
                // setString can throw the checked PropertyException, which normalize does not
                // declare, so the exception is rethrown wrapped by ExceptionFactory.
                normalizedProps.setString("OracleServiceCloudDatabase", "Report");
            } catch (PropertyException e) {
                throw ExceptionFactory.wrap(e);
            }
        }
    }

    @Override
    public void validate(FactoryAPI factoryApi, ConnectionProperties configuration, NormalizedProperties normalizedConfig) throws PhoenixException {
        String serviceCloudDatabase = normalizedConfig.getString("OracleServiceCloudDatabase");
        // Example: "report" with ReadOnly false throws, "Report" with ReadOnly true passes, and
        // any other non-empty name passes whatever ReadOnly says.
        if ((StringHelper.isNullOrEmpty(serviceCloudDatabase) || "Report".equalsIgnoreCase(serviceCloudDatabase))
                && !normalizedConfig.getBoolean("ReadOnly")) {
            throw ExceptionFactory.create(10804, new Object[] {serviceCloudDatabase});
        }
    }

    /**
     * Holds no fields, so one instance can be shared.
     */
    public static final OracleServiceCloudDatabaseValidator INSTANCE
            = new OracleServiceCloudDatabaseValidator();
}
