/*
 * Connection layer that identifies itself as MongoDB, maps SQL type codes to native type names
 * through MongoDBTypeFactory and builds its metadata object on request. fillConnectionProperties
 * copies the resolved server name into the "database" property and sets a default schema from
 * DatabaseName, falling back to INFORMATION_SCHEMA and upper-casing it unless UppercaseIdentifiers
 * reads as false. The option lookup used there tries the connection property first and then the
 * ConfigOptions list.
 */
package com.welrovo.jdbc.mongodb;

import com.welrovo.jdbc.mongodb.adapter.MongoDBTypeFactory;
import com.welrovo.jdbc.mongodb.base.ColumnMap;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseImplConnection;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.util.DigitWriter;

import java.sql.SQLException;
import java.util.Properties;

public class MongoDBImplConnection extends BaseImplConnection {
    static String footprint = "$Revision$";
    private static int defaultFlags;
    public static final String PRODUCT_NAME = "MongoDB";

    public MongoDBImplConnection() {
        super();
        // Every new connection starts with the class-wide defaultFlags, which the static block
        // sets to 0.
        this.connectFlags = defaultFlags;
    }

    @Override
    public String getProductName() {
        return "MongoDB";
    }

    @Override
    public String getNativeTypeName(int sqlType) {
        return MongoDBTypeFactory.INSTANCE.getType(sqlType).getExternalNativeName();
    }

    @Override
    protected ColumnMap createMetaData() throws SQLException {
        return new MongoDBImplDatabaseMetaData(this);
    }

    @Override
    public void fillConnectionProperties(Properties connectionProperties) throws SQLException {
    	String host = this.resolveDatabase(null, properties.getOption("servername"), implDriver.serverConfig, properties, exceptions);
    	connectionProperties.setProperty("database", host);

    	String clouddefaultschema = properties.getOption("DatabaseName");    	
    	if (StringUtils.isNullOrEmpty(clouddefaultschema)) {
    		clouddefaultschema = "INFORMATION_SCHEMA";
    	}
    	
    	// Example: DatabaseName "sales" is stored as "SALES" unless UppercaseIdentifiers is false,
    	// whether set directly or given inside ConfigOptions.
    	boolean useUserDelimitedCaseForIdentifiers = !DigitWriter.isFalse(this.getConfigValue("UppercaseIdentifiers"));
    	if (useUserDelimitedCaseForIdentifiers) {
    		connectionProperties.setProperty("clouddefaultschema", clouddefaultschema.toUpperCase());
    	}
    	else {
    		connectionProperties.setProperty("clouddefaultschema", clouddefaultschema);
    	}   
    }    
    
    // Looks the option up directly first, then inside the "(name=value;...)" ConfigOptions list.
    private String getConfigValue(String name) {
    	String retValue;
    	
    	retValue = properties.getOption(name);
    	if (!StringUtils.isNullOrEmpty(retValue)) {
    		return retValue;
    	}
    	
    	String configOptions = properties.getOption("ConfigOptions");
    	if (StringUtils.isNullOrEmpty(configOptions)) {
    		return null;
    	}
    	
    	// Parentheses are stripped only when both are present, so
    	// "(UppercaseIdentifiers=false;X=1)" becomes "UppercaseIdentifiers=false;X=1" before
    	// splitting.
    	if (configOptions.startsWith("(") && configOptions.endsWith(")")) {
    		configOptions = configOptions.substring(1, configOptions.length() - 1);
    	}
    	
    	for (String option: configOptions.split(";")) {
    		// Limit 2 keeps later '=' signs in the value: "a=b=c" yields name "a" and value "b=c".
    		// The first entry whose name matches, ignoring case, wins, and an entry with no '='
    		// gives null.
    		String[] nameValue = option.split("=",2);
    		if (nameValue[0].equalsIgnoreCase(name)) {
    			return nameValue.length > 1 ? nameValue[1] : null;
    		}
    	}
    		
    	return null;
    }

	@Override
	public String getCatalogName() {
		return null;
	}

	@Override
	public String getSchemaMapPrefix(String userName) {
		String host = properties.getOption("servername");
		// Without a servername the fixed fallback string is used, so the prefix is never null.
		if (host == null) {
			host = "mongodb_invalid_map_prefix";
		}		
		return host;
	}
	
	@Override
	public String getDatabaseName() {
		return properties.getOption("DatabaseName");
	}

	static {
        defaultFlags = 0;
    }
}
