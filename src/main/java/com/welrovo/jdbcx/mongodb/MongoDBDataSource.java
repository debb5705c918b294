package com.welrovo.jdbcx.mongodb;

import com.welrovo.jdbc.mongodb.phoenix.jdbcx.PhoenixDataSource;

import java.sql.SQLException;
import java.util.Objects;

import javax.naming.Reference;

/**
 * Data source that holds connection settings as fields with initial values. It passes them on both
 * through a naming Reference and as name/value text, on top of what the superclass already
 * provides. Every field is a boxed type or a String, so any of them can be set to null. Both
 * export methods handle a null value instead of failing on it.
 */
public class MongoDBDataSource extends PhoenixDataSource {

	/**
	 * The class is Serializable through its superclass, and every setting field takes part in its
	 * serialized form. Adding or removing a field changes that form.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The fields below are package-private and are read directly by the export methods. Their
	 * initializers act as the defaults that implAddProperties compares against.
	 */
	String authenticationDatabase = "";
	Integer brokerIdleTimeout = 600;
	Integer brokerPingInterval = 30;
	Integer brokerPortNumber = 1183;
	String createMap = "NotExist";
	Boolean enableDnsLookup = true;
	String encryptionMethod = "NoEncryption";
	Integer fetchSize = 100;
	Integer maxConnectionsPerServer = 1024;
	String networkMessageCompressors = "none";
	Boolean readOnly = true;
	String readPreference = "Primary";
	Boolean refreshSchema = false;
	String replicaSetName = "";
	/**
	 * The initial value of -1 is the default compared against in implAddProperties. Only values
	 * other than -1 are written to the reference.
	 */
	Integer resultMemorySize = -1;
	/**
	 * This field starts as null, not with a default, so implAddProperties writes it without a
	 * comparison.
	 */
	String schemaMap;
	Integer serverIdleTimeout = 300;
	Integer serverLaunchTimeout = 30;
	String sqlEngineMode = "Auto";
	String stringTruncationMethodForWrites = "Error";
	String transactionMode = "NoTransactions";
	Integer arrayNormThreshold = 12; 
	Integer columnDiscoverySampleSize = 1000;
	Integer flattenArrayBase = 1;
	Boolean jsonColumns = false;
	/**
	 * This field starts as null, like schemaMap, and is always written to the reference.
	 */
	String keywordConflictSuffix;
	String leadingUnderscoreReplacement = "_";
	Boolean legacyVirtualKeys = false;
	Integer minVarcharSize = 1;
	String qualifyNormalizedNames = "Table";
	String schemaFilter = "";
	String schemaFormat = "Mixed";
	String specialCharBehavior = "Include";
	String timestampFormat = "bigint";
	Boolean upperCaseIdentifiers = true;
	Integer varcharThreshold = 4000;
	String authenticationMethod = "UserIDPassword";
	
	
	/**
	 * Adds this class's settings to the reference after the superclass's own. A setting is written
	 * only when it differs from the initial value of its field, so a default value leaves no
	 * entry. Each default passed to isDifferent must match the field's initializer above. If one
	 * is changed without the other, a default value gets written, or a non-default value is
	 * dropped.
	 */
	@Override
	protected void implAddProperties(Reference ref) {
		super.implAddProperties(ref);

		// An empty string is the default here, so an empty authentication database leaves no
		// entry, while null is still written.
		if (isDifferent("",this.authenticationDatabase)) {
			this.upsertReference(ref, "AuthenticationDatabase", authenticationDatabase);
		}
		// Integer settings are converted with Objects.toString, which passes a null field on as
		// null. This call runs only after isDifferent has returned true, and a null field also gives true.
		if (isDifferent(600,this.brokerIdleTimeout)) {
			this.upsertReference(ref, "BrokerIdleTimeout", Objects.toString(brokerIdleTimeout, null));
		}
		if (isDifferent(30,this.brokerPingInterval)) {
			this.upsertReference(ref, "BrokerPingInterval", Objects.toString(brokerPingInterval, null));
		}
		if (isDifferent(1183,this.brokerPortNumber)) {
			this.upsertReference(ref, "BrokerPortNumber", Objects.toString(brokerPortNumber, null));
		}
		if (isDifferent("NotExist",this.createMap)) {
			this.upsertReference(ref, "CreateMap", createMap);
		}
		// For Boolean fields, isDifferent returns true for null, and Objects.toString then passes
		// the null on.
		if (isDifferent(true,this.enableDnsLookup)) {
			// The key spells DNS in capitals, like the non-deprecated setEnableDNSLookup.
			this.upsertReference(ref, "EnableDNSLookup", Objects.toString(enableDnsLookup, null));
		}
		if (isDifferent("NoEncryption",this.encryptionMethod)) {
			// This key starts with a lowercase letter, unlike most keys here. The same spelling is
			// used in implGetPropertyNameValuePairs, so the two methods must be changed together.
			this.upsertReference(ref, "encryptionMethod", encryptionMethod);
		}
		if (isDifferent(100,this.fetchSize)) {
			this.upsertReference(ref, "FetchSize", Objects.toString(fetchSize, null));
		}
		if (isDifferent(1024,this.maxConnectionsPerServer)) {
			this.upsertReference(ref, "MaxConnectionsPerServer", Objects.toString(maxConnectionsPerServer, null));
		}
		if (isDifferent("none",this.networkMessageCompressors)) {
			this.upsertReference(ref, "NetworkMessageCompressors", networkMessageCompressors);
		}
		if (isDifferent(true,this.readOnly)) {
			this.upsertReference(ref, "ReadOnly", Objects.toString(readOnly, null));
		}
		if (isDifferent("Primary",this.readPreference)) {
			this.upsertReference(ref, "ReadPreference", readPreference);
		}
		// The default here is false, so only true or null leads to an entry.
		if (isDifferent(false,this.refreshSchema)) {
			this.upsertReference(ref, "RefreshSchema", Objects.toString(refreshSchema, null));
		}
		// As with AuthenticationDatabase, only a non-empty or null replica set name is written.
		if (isDifferent("",this.replicaSetName)) {
			this.upsertReference(ref, "ReplicaSetName", replicaSetName);
		}		
		if (isDifferent(-1,this.resultMemorySize)) {
			this.upsertReference(ref, "ResultMemorySize", Objects.toString(resultMemorySize, null));
		}
		// SchemaMap has no initial value and no isDifferent guard, so it is written on every call,
		// including when it is null.
		this.upsertReference(ref, "SchemaMap", schemaMap);
		if (isDifferent(300,this.serverIdleTimeout)) {
			this.upsertReference(ref, "ServerIdleTimeout", Objects.toString(serverIdleTimeout, null));
		}
		if (isDifferent(30,this.serverLaunchTimeout)) {
			this.upsertReference(ref, "ServerLaunchTimeout", Objects.toString(serverLaunchTimeout, null));
		}
		if (isDifferent("Auto",this.sqlEngineMode)) {
			this.upsertReference(ref, "SQLEngineMode", sqlEngineMode);
		}
		if (isDifferent("Error",this.stringTruncationMethodForWrites)) {
			this.upsertReference(ref, "StringTruncationMethodForWrites", stringTruncationMethodForWrites);
		}
		if (isDifferent("NoTransactions",this.transactionMode)) {
			this.upsertReference(ref, "TransactionMode", transactionMode);
		}
		if (isDifferent(12,this.arrayNormThreshold)) {
			// The field is named arrayNormThreshold, but the key is ArrayNormalizationThreshold,
			// matching the non-deprecated accessor names.
			this.upsertReference(ref, "ArrayNormalizationThreshold", Objects.toString(arrayNormThreshold, null));
		}
		if (isDifferent(1000,this.columnDiscoverySampleSize)) {
			this.upsertReference(ref, "ColumnDiscoverySampleSize", Objects.toString(columnDiscoverySampleSize, null));
		}
		// The default base is 1, so only other values are written, including 0.
		if (isDifferent(1,this.flattenArrayBase)) {
			this.upsertReference(ref, "FlattenArrayBase", Objects.toString(flattenArrayBase, null));
		}
		if (isDifferent(false,this.jsonColumns)) {
			// The key spells JSON in capitals, like the non-deprecated setJSONColumns.
			this.upsertReference(ref, "JSONColumns", Objects.toString(jsonColumns, null));
		}
		// KeywordConflictSuffix is also written unconditionally, like SchemaMap, because its field
		// has no initial value to compare against.
		this.upsertReference(ref, "KeywordConflictSuffix", keywordConflictSuffix);
		if (isDifferent("_",this.leadingUnderscoreReplacement)) {
			this.upsertReference(ref, "LeadingUnderscoreReplacement", leadingUnderscoreReplacement);
		}
		if (isDifferent(false,this.legacyVirtualKeys)) {
			this.upsertReference(ref, "LegacyVirtualKeys", Objects.toString(legacyVirtualKeys, null));
		}
		// The default minimum is 1, and any other value, including 0, is written.
		if (isDifferent(1,this.minVarcharSize)) {
			this.upsertReference(ref, "MinVarcharSize", Objects.toString(minVarcharSize, null));
		}
		if (isDifferent("Table",this.qualifyNormalizedNames)) {
			this.upsertReference(ref, "QualifyNormalizedNames", qualifyNormalizedNames);
		}
		// An empty schema filter is the default and is omitted, while null is still written.
		if (isDifferent("",this.schemaFilter)) {
			this.upsertReference(ref, "SchemaFilter", schemaFilter);
		}
		if (isDifferent("Mixed",this.schemaFormat)) {
			this.upsertReference(ref, "SchemaFormat", schemaFormat);
		}
		if (isDifferent("Include",this.specialCharBehavior)) {
			this.upsertReference(ref, "SpecialCharBehavior", specialCharBehavior);
		}
		if (isDifferent("bigint",this.timestampFormat)) {
			this.upsertReference(ref, "TimestampFormat", timestampFormat);
		}
		if (isDifferent(true,this.upperCaseIdentifiers)) {
			// The key uses the spelling Uppercase, which matches setUppercaseIdentifiers rather
			// than the field name upperCaseIdentifiers.
			this.upsertReference(ref, "UppercaseIdentifiers", Objects.toString(upperCaseIdentifiers, null));
		}
		if (isDifferent(4000,this.varcharThreshold)) {
			this.upsertReference(ref, "VarcharThreshold", Objects.toString(varcharThreshold, null));
		}
		// The literal comes first in equals, so a null authenticationMethod gives true and is
		// written. This matches how isDifferent treats null for the other fields.
		if (!("UserIDPassword".equals(this.authenticationMethod))) {
			// This key is also lowercase-first, like encryptionMethod, and must stay the same as
			// the key in implGetPropertyNameValuePairs.
			this.upsertReference(ref, "authenticationMethod", authenticationMethod);
		}
	}
	/**
	 * Boolean overload: a null field counts as different from the default, so it is always written
	 * to the reference. The null check comes first so booleanValue() is never called on null.
	 */
	private static boolean isDifferent(boolean defaultValue,Boolean b) {return b==null || defaultValue != b.booleanValue();}
	/**
	 * Integer overload: a null field is treated as different, and the check also keeps intValue()
	 * from unboxing null. For example, fetchSize 100 is skipped, 250 is written, and null is
	 * written.
	 */
	private static boolean isDifferent(int defaultValue,Integer i) {return i==null || defaultValue != i.intValue();}
	/**
	 * String overload: equals is called on the default literal, which is never null, so a null
	 * field makes no call on s. A null field counts as different and is written.
	 */
	private static boolean isDifferent(String defaultValue,String s) {return s==null || !defaultValue.equals(s);}

	/**
	 * Starts from the superclass's name/value pairs and appends one pair for every setting. Unlike
	 * implAddProperties, this method does not skip defaults, so every key always appears, in the
	 * order of these calls. The key strings are written the same way as in implAddProperties, so a
	 * rename has to be made in both places.
	 */
	@Override
	protected String implGetPropertyNameValuePairs() throws SQLException {
		// The superclass text is placed first, so this class's pairs always follow it.
		StringBuilder builder = new StringBuilder(super.implGetPropertyNameValuePairs());
		append(builder, "AuthenticationDatabase", authenticationDatabase);
		append(builder, "BrokerIdleTimeout", brokerIdleTimeout);
		append(builder, "BrokerPingInterval", brokerPingInterval);
		append(builder, "BrokerPortNumber", brokerPortNumber);
		append(builder, "CreateMap", createMap);
		append(builder, "EnableDNSLookup", enableDnsLookup);
		append(builder, "encryptionMethod", encryptionMethod);
		append(builder, "FetchSize", fetchSize);
		append(builder, "MaxConnectionsPerServer", maxConnectionsPerServer);
		append(builder, "NetworkMessageCompressors", networkMessageCompressors);
		append(builder, "ReadOnly", readOnly);
		append(builder, "ReadPreference", readPreference);
		append(builder, "RefreshSchema", refreshSchema);
		append(builder, "ReplicaSetName", replicaSetName);
		append(builder, "ResultMemorySize", resultMemorySize);
		append(builder, "SchemaMap", schemaMap);
		append(builder, "ServerIdleTimeout", serverIdleTimeout);
		append(builder, "ServerLaunchTimeout", serverLaunchTimeout);
		append(builder, "SQLEngineMode", sqlEngineMode);
		append(builder, "StringTruncationMethodForWrites", stringTruncationMethodForWrites);
		append(builder, "TransactionMode", transactionMode);
		append(builder, "ArrayNormalizationThreshold", arrayNormThreshold);
		append(builder, "ColumnDiscoverySampleSize", columnDiscoverySampleSize);
		append(builder, "FlattenArrayBase", flattenArrayBase);
		append(builder, "JSONColumns", jsonColumns);
		append(builder, "KeywordConflictSuffix", keywordConflictSuffix);
		append(builder, "LeadingUnderscoreReplacement", leadingUnderscoreReplacement);
		append(builder, "LegacyVirtualKeys", legacyVirtualKeys);
		append(builder, "MinVarcharSize", minVarcharSize);
		append(builder, "QualifyNormalizedNames", qualifyNormalizedNames);
		append(builder, "SchemaFilter", schemaFilter);
		append(builder, "SchemaFormat", schemaFormat);
		append(builder, "SpecialCharBehavior", specialCharBehavior);
		append(builder, "TimestampFormat", timestampFormat);
		append(builder, "UppercaseIdentifiers", upperCaseIdentifiers);
		append(builder, "VarcharThreshold", varcharThreshold);
		append(builder, "authenticationMethod", authenticationMethod);
		return builder.toString();
	}

	/**
	 * Set             The default database to use for authentication.
	 * @param authenticationDatabase
	 */ 
	public void setAuthenticationDatabase(String authenticationDatabase) {this.authenticationDatabase = authenticationDatabase;}
	public String getAuthenticationDatabase() {return this.authenticationDatabase;}

	/**
	 * Set             The number of seconds of inactivity before each connection to a
Broker shuts down.
	 * @param brokerIdleTimeout
	 */ 
	public void setBrokerIdleTimeout(Integer brokerIdleTimeout) {this.brokerIdleTimeout = brokerIdleTimeout;}
	public Integer getBrokerIdleTimeout() {return this.brokerIdleTimeout;}

	/**
	 * Set             The number of seconds between Broker ping attempts.
	 * @param brokerPingInterval
	 */ 
	public void setBrokerPingInterval(Integer brokerPingInterval) {this.brokerPingInterval = brokerPingInterval;}
	public Integer getBrokerPingInterval() {return this.brokerPingInterval;}

	/**
	 * Set             The port number that each Broker uses to receive connections
from the driver.
	 * @param brokerPortNumber
	 */ 
	public void setBrokerPortNumber(Integer brokerPortNumber) {this.brokerPortNumber = brokerPortNumber;}
	public Integer getBrokerPortNumber() {return this.brokerPortNumber;}

	/**
	 * Set             Controls whether to create/drop the schema map.
	 * @param createMap
	 */ 
	public void setCreateMap(String createMap) {this.createMap = createMap;}
	public String getCreateMap() {return this.createMap;}

	/**
	 * Set             Controls whether to use a DNS lookup to verify if a reverse
host name mapping is valid.
	 * @param enableDnsLookup
	 */ 
	public void setEnableDNSLookup(Boolean enableDnsLookup) {this.enableDnsLookup = enableDnsLookup;}
	public Boolean getEnableDNSLookup() {return this.enableDnsLookup;}
	/**
	 * Deprecated alias that sets the same field as setEnableDNSLookup. Both names read and write
	 * one value, so the last setter called wins.
	 */
	@Deprecated
	public void setEnableDnsLookup(Boolean enableDnsLookup) {this.enableDnsLookup = enableDnsLookup;}
	/**
	 * Deprecated alias that returns the same field as getEnableDNSLookup.
	 */
	@Deprecated
	public Boolean getEnableDnsLookup() {return this.enableDnsLookup;}

	/**
	 * Set             The method to use when establishing encrypted connections.
	 * @param encryptionMethod
	 */ 
	public void setEncryptionMethod(String encryptionMethod) {this.encryptionMethod = encryptionMethod;}
	public String getEncryptionMethod() {return this.encryptionMethod;}

	/**
	 * Set             The number of records to fetch at a time during query execution.
	 * @param fetchSize
	 */ 
	public void setFetchSize(Integer fetchSize) {this.fetchSize = fetchSize;}
	public Integer getFetchSize() {return this.fetchSize;}

	/**
	 * Set             The maximum number of connections to each server to keep in
the local pool.
	 * @param maxConnectionsPerServer
	 */ 
	public void setMaxConnectionsPerServer(Integer maxConnectionsPerServer) {this.maxConnectionsPerServer = maxConnectionsPerServer;}
	public Integer getMaxConnectionsPerServer() {return this.maxConnectionsPerServer;}

	/**
	 * Set             The list of compressors to use to compress network messages.
	 * @param networkMessageCompressors
	 */ 
	public void setNetworkMessageCompressors(String networkMessageCompressors) {this.networkMessageCompressors = networkMessageCompressors;}
	public String getNetworkMessageCompressors() {return this.networkMessageCompressors;}

	/**
	 * Set             Controls whether the connection is read-only.
	 * @param readOnly
	 */ 
	public void setReadOnly(Boolean readOnly) {this.readOnly = readOnly;}
	public Boolean getReadOnly() {return this.readOnly;}

	/**
	 * Set             Indicates from which member of the replica set data should be
read.
	 * @param readPreference
	 */ 
	public void setReadPreference(String readPreference) {this.readPreference = readPreference;}
	public String getReadPreference() {return this.readPreference;}

	/**
	 * Set             Controls whether to reload all schema information when
opening a new connection.
	 * @param refreshSchema
	 */ 
	public void setRefreshSchema(Boolean refreshSchema) {this.refreshSchema = refreshSchema;}
	public Boolean getRefreshSchema() {return this.refreshSchema;}

	/**
	 * Set             The name of the specific replica set to which this connection
should be established.
	 * @param replicaSetName
	 */ 
	public void setReplicaSetName(String replicaSetName) {this.replicaSetName = replicaSetName;}
	public String getReplicaSetName() {return this.replicaSetName;}

	/**
	 * Set             The maximum amount of memory in megabytes that result sets can
consume while record batches are waiting to be fetched by the driver.
	 * @param resultMemorySize
	 */ 
	public void setResultMemorySize(Integer resultMemorySize) {this.resultMemorySize = resultMemorySize;}
	public Integer getResultMemorySize() {return this.resultMemorySize;}

	/**
	 * Set             The name of the schema map file or path to a schema map file.
	 * @param schemaMap
	 */ 
	public void setSchemaMap(String schemaMap) {this.schemaMap = schemaMap;}
	public String getSchemaMap() {return this.schemaMap;}

	/**
	 * Set             The number of seconds of inactivity before each MongoDB
Server shuts down.
	 * @param serverIdleTimeout
	 */ 
	public void setServerIdleTimeout(Integer serverIdleTimeout) {this.serverIdleTimeout = serverIdleTimeout;}
	public Integer getServerIdleTimeout() {return this.serverIdleTimeout;}

	/**
	 * Set             How long to wait in seconds for a Server to start before
giving up.
	 * @param serverLaunchTimeout
	 */ 
	public void setServerLaunchTimeout(Integer serverLaunchTimeout) {this.serverLaunchTimeout = serverLaunchTimeout;}
	public Integer getServerLaunchTimeout() {return this.serverLaunchTimeout;}

	/**
	 * Set             Indicates which SQL engine to use.
	 * @param sqlEngineMode
	 */ 
	public void setSQLEngineMode(String sqlEngineMode) {this.sqlEngineMode = sqlEngineMode;}
	public String getSQLEngineMode() {return this.sqlEngineMode;}

	/**
	 * Set             If the string value which is to be written in the resource is
longer than the column width available, this option determines the
method used to shorten the property.
	 * @param stringTruncationMethodForWrites
	 */ 
	public void setStringTruncationMethodForWrites(String stringTruncationMethodForWrites) {this.stringTruncationMethodForWrites = stringTruncationMethodForWrites;}
	public String getStringTruncationMethodForWrites() {return this.stringTruncationMethodForWrites;}

	/**
	 * Set             The transaction mode indicates whether explicit transactions
are managed by the driver or forwarded on to an underlying driver
for further processing.
	 * @param transactionMode
	 */ 
	public void setTransactionMode(String transactionMode) {this.transactionMode = transactionMode;}
	public String getTransactionMode() {return this.transactionMode;}

	/**
	 * Set             The number of instances of a field at which to normalize 
array values.
	 * @param arrayNormThreshold
	 */ 
	public void setArrayNormalizationThreshold(Integer arrayNormThreshold) {this.arrayNormThreshold = arrayNormThreshold;}
	public Integer getArrayNormalizationThreshold() {return this.arrayNormThreshold;}
	/**
	 * Deprecated alias that sets the same field as setArrayNormalizationThreshold. The reference
	 * key is ArrayNormalizationThreshold whichever setter is used.
	 */
	@Deprecated
	public void setArrayNormThreshold(Integer arrayNormThreshold) {this.arrayNormThreshold = arrayNormThreshold;}
	/**
	 * Deprecated alias that returns the same field as getArrayNormalizationThreshold.
	 */
	@Deprecated
	public Integer getArrayNormThreshold() {return this.arrayNormThreshold;}
	
	/**
	 * Set             The number of records that should be sampled to perform column
discovery.
	 * @param columnDiscoverySampleSize
	 */ 
	public void setColumnDiscoverySampleSize(Integer columnDiscoverySampleSize) {this.columnDiscoverySampleSize = columnDiscoverySampleSize;}
	public Integer getColumnDiscoverySampleSize() {return this.columnDiscoverySampleSize;}

	/**
	 * Set             The starting number that is used for flattening arrays.
	 * @param flattenArrayBase
	 */ 
	public void setFlattenArrayBase(Integer flattenArrayBase) {this.flattenArrayBase = flattenArrayBase;}
	public Integer getFlattenArrayBase() {return this.flattenArrayBase;}

	/**
	 * Set             Indicates if row types and array types should be returned as
JSON column types.
	 * @param jsonColumns
	 */ 
	public void setJSONColumns(Boolean jsonColumns) {this.jsonColumns = jsonColumns;}
	public Boolean getJSONColumns() {return this.jsonColumns;}
	/**
	 * Deprecated aliases that share the jsonColumns field with setJSONColumns and getJSONColumns.
	 */
	@Deprecated	public void setJsonColumns(Boolean jsonColumns) {this.jsonColumns = jsonColumns;}
	@Deprecated	public Boolean getJsonColumns() {return this.jsonColumns;}
	

	/**
	 * Set             Appends a given string to any names that conflict with keywords.
	 * @param keywordConflictSuffix
	 */ 
	public void setKeywordConflictSuffix(String keywordConflictSuffix) {this.keywordConflictSuffix = keywordConflictSuffix;}
	public String getKeywordConflictSuffix() {return this.keywordConflictSuffix;}

	/**
	 * Set             The character to use when replacing underscores at the start of
field names.
	 * @param leadingUnderscoreReplacement
	 */ 
	public void setLeadingUnderscoreReplacement(String leadingUnderscoreReplacement) {this.leadingUnderscoreReplacement = leadingUnderscoreReplacement;}
	public String getLeadingUnderscoreReplacement() {return this.leadingUnderscoreReplacement;}

	/**
	 * Set             Controls whether legacy virtual key handling is used.
	 * @param legacyVirtualKeys
	 */ 
	public void setLegacyVirtualKeys(Boolean legacyVirtualKeys) {this.legacyVirtualKeys = legacyVirtualKeys;}
	public Boolean getLegacyVirtualKeys() {return this.legacyVirtualKeys;}

	/**
	 * Set             The minimum length to use for string based columns.
	 * @param minVarcharSize
	 */ 
	public void setMinVarcharSize(Integer minVarcharSize) {this.minVarcharSize = minVarcharSize;}
	public Integer getMinVarcharSize() {return this.minVarcharSize;}

	/**
	 * Set             Indicates which tables should be fully qualified with their
schema names.
	 * @param qualifyNormalizedNames
	 */ 
	public void setQualifyNormalizedNames(String qualifyNormalizedNames) {this.qualifyNormalizedNames = qualifyNormalizedNames;}
	public String getQualifyNormalizedNames() {return this.qualifyNormalizedNames;}

	/**
	 * Set             Controls which schemas and tables are visible.
	 * @param schemaFilter
	 */ 
	public void setSchemaFilter(String schemaFilter) {this.schemaFilter = schemaFilter;}
	public String getSchemaFilter() {return this.schemaFilter;}

	/**
	 * Set             The current schema format for field names in the schema.
	 * @param schemaFormat
	 */ 
	public void setSchemaFormat(String schemaFormat) {this.schemaFormat = schemaFormat;}
	public String getSchemaFormat() {return this.schemaFormat;}

	/**
	 * Set             The default behavior for processing special characters in
strings by the Query Engine.
	 * @param specialCharBehavior
	 */ 
	public void setSpecialCharBehavior(String specialCharBehavior) {this.specialCharBehavior = specialCharBehavior;}
	public String getSpecialCharBehavior() {return this.specialCharBehavior;}

	/**
	 * Set             The current schema format for timestamp columns.
	 * @param timestampFormat
	 */ 
	public void setTimestampFormat(String timestampFormat) {this.timestampFormat = timestampFormat;}
	public String getTimestampFormat() {return this.timestampFormat;}

	/**
	 * Set             Make all column names and table names uppercase.
	 * @param upperCaseIdentifiers
	 */ 
	public void setUppercaseIdentifiers(Boolean upperCaseIdentifiers) {this.upperCaseIdentifiers = upperCaseIdentifiers;}
	public Boolean getUppercaseIdentifiers() {return this.upperCaseIdentifiers;}
	/**
	 * Deprecated aliases that share the upperCaseIdentifiers field with the Uppercase-spelled
	 * accessors.
	 */
	@Deprecated	public void setUpperCaseIdentifiers(Boolean upperCaseIdentifiers) {this.upperCaseIdentifiers = upperCaseIdentifiers;}
	@Deprecated	public Boolean getUpperCaseIdentifiers() {return this.upperCaseIdentifiers;}

	/**
	 * Set             The threshold length for string based columns.
	 * @param varcharThreshold
	 */ 
	public void setVarcharThreshold(Integer varcharThreshold) {this.varcharThreshold = varcharThreshold;}
	public Integer getVarcharThreshold() {return this.varcharThreshold;}

	/**
	 * Set             Method for authentication.
	 * @param authenticationMethod
	 */ 
	public void setAuthenticationMethod(String authenticationMethod) {this.authenticationMethod = authenticationMethod;}
	public String getAuthenticationMethod() {return this.authenticationMethod;}
}
