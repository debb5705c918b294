package com.welrovo.jdbcx.oracleservicecloud;

import com.welrovo.jdbc.oracleservicecloud.phoenix.jdbcx.PhoenixDataSource;

import java.sql.SQLException;
import java.util.Objects;

import javax.naming.Reference;

/**
 * Data source holding the connection properties for this driver; each property is sent to the
 * parent's Reference and name/value output.
 */
public class OracleServiceCloudDataSource extends PhoenixDataSource {
   private static final long serialVersionUID = 1L;

   String                    configOptions;
   String                    createMap                   = "NotExist";
   String                    debugRecord;
   Boolean                   enableAccessRequestHeader   = true;
   Boolean                   enablePagingWithOrderById   = true;
   Integer                   fetchSize                   = 100;
   String                    loginHost;
   String                    oracleServiceCloudDatabase  = "Report";
   Boolean                   readOnly                    = true;
   String                    schemaMap;
   String                    soapAppidString             = "DataDirect_JDBC";
   String                    sqlEngineMode               = "Auto";
   Integer                   stmtCallLimit               = -1;
   String                    stmtCallLimitBehavior       = "ErrorAlways";
   String                    transactionMode             = "NoTransactions";
   String                    wsCompressData              = "Compress";
   Integer                   wsFetchSize                 = 0;
   Integer                   wsPoolSize                  = 1;
   Integer                   wsRetryCount                = 0;
   Integer                   wsTimeout                   = 120;
   String                    auditColumns                = "All";
   String                    customSuffix                = "Strip";
   String                    keywordConflictSuffix;
   String                    managedObjects;
   Boolean                   mapCustomNamedIdFields      = true;
   Boolean                   mapSystemColumnNames        = false;
   String                    namedIdBehavior             = "All";
   String                    authenticationMethod        = "UserIDPassword";

   /**
    * Properties that have a default are only written when their value differs from that default,
    * or is null. Properties without a default are always passed on, null values included.
    */
   @Override
   protected void implAddProperties(Reference ref) {
      super.implAddProperties(ref);
      upsertReference(ref, "ConfigOptions", configOptions);
      // The string default is given first, so a null createMap cannot throw here; isDifferent
      // treats a null value as different.
      if (isDifferent("NotExist", createMap)) {
         upsertReference(ref, "CreateMap", createMap);
      }
      upsertReference(ref, "DebugRecord", debugRecord);
      if (isDifferent(true, enableAccessRequestHeader)) {
         // Objects.toString passes a null value on as null without unboxing it; the same applies
         // to every Boolean and Integer property below.
         upsertReference(ref, "EnableAccessRequestHeader", Objects.toString(enableAccessRequestHeader, null));
      }
      if (isDifferent(true, enablePagingWithOrderById)) {
         upsertReference(ref, "EnablePagingWithOrderByID", Objects.toString(enablePagingWithOrderById, null));
      }
      if (isDifferent(100, fetchSize)) {
         // If fetchSize is null, isDifferent returns true and the null is passed on.
         upsertReference(ref, "FetchSize", Objects.toString(fetchSize, null));
      }
      upsertReference(ref, "LoginHost", loginHost);
      if (isDifferent("Report", oracleServiceCloudDatabase)) {
         upsertReference(ref, "OracleServiceCloudDatabase", oracleServiceCloudDatabase);
      }
      if (isDifferent(true, readOnly)) {
         upsertReference(ref, "ReadOnly", Objects.toString(readOnly, null));
      }
      upsertReference(ref, "SchemaMap", schemaMap);
      if (isDifferent("DataDirect_JDBC", soapAppidString)) {
         upsertReference(ref, "SOAPAppIDString", soapAppidString);
      }
      if (isDifferent("Auto", sqlEngineMode)) {
         upsertReference(ref, "SQLEngineMode", sqlEngineMode);
      }
      // A stmtCallLimit of -1 is the default, so it is left out; for example, a limit of 50 is
      // written as "50".
      if (isDifferent(-1, stmtCallLimit)) {
         upsertReference(ref, "StmtCallLimit", Objects.toString(stmtCallLimit, null));
      }
      if (isDifferent("ErrorAlways", stmtCallLimitBehavior)) {
         upsertReference(ref, "StmtCallLimitBehavior", stmtCallLimitBehavior);
      }
      if (isDifferent("NoTransactions", transactionMode)) {
         upsertReference(ref, "TransactionMode", transactionMode);
      }
      if (isDifferent("Compress", wsCompressData)) {
         upsertReference(ref, "WSCompressData", wsCompressData);
      }
      if (isDifferent(0, wsFetchSize)) {
         upsertReference(ref, "WSFetchSize", Objects.toString(wsFetchSize, null));
      }
      if (isDifferent(1, wsPoolSize)) {
         upsertReference(ref, "WSPoolSize", Objects.toString(wsPoolSize, null));
      }
      if (isDifferent(0, wsRetryCount)) {
         upsertReference(ref, "WSRetryCount", Objects.toString(wsRetryCount, null));
      }
      if (isDifferent(120, wsTimeout)) {
         upsertReference(ref, "WSTimeout", Objects.toString(wsTimeout, null));
      }
      if (isDifferent("All", auditColumns)) {
         upsertReference(ref, "AuditColumns", auditColumns);
      }
      if (isDifferent("Strip", customSuffix)) {
         upsertReference(ref, "CustomSuffix", customSuffix);
      }
      upsertReference(ref, "KeywordConflictSuffix", keywordConflictSuffix);
      upsertReference(ref, "ManagedObjects", managedObjects);
      if (isDifferent(true, mapCustomNamedIdFields)) {
         upsertReference(ref, "MapCustomNamedIDFields", Objects.toString(mapCustomNamedIdFields, null));
      }
      if (isDifferent(false, mapSystemColumnNames)) {
         upsertReference(ref, "MapSystemColumnNames", Objects.toString(mapSystemColumnNames, null));
      }
      if (isDifferent("All", namedIdBehavior)) {
         upsertReference(ref, "NamedIDBehavior", namedIdBehavior);
      }
      // The value is compared with the property name, not with the field's default
      // "UserIDPassword", so the default is written as well.
      if (!"AuthenticationMethod".equals(authenticationMethod)) {
         // This key starts with a lower-case letter, unlike every other key in the method.
         upsertReference(ref, "authenticationMethod", authenticationMethod);
      }
   }

   /**
    * Null counts as different, so a cleared property is still passed on. The comparison unboxes
    * only after the null check, so it cannot throw.
    */
   private static boolean isDifferent(boolean defaultValue, Boolean value) {
      return (value == null) ? true : (defaultValue != value) ? true : false;
   }

   /**
    * The unboxed int is compared by value, not by reference; for example, 100 against
    * Integer.valueOf(100) is not different.
    */
   private static boolean isDifferent(int defaultValue, Integer value) {
      return (value == null) ? true : (defaultValue != value) ? true : false;
   }

   /**
    * defaultValue must not be null, since equals is called on it; every caller passes a literal.
    */
   private static boolean isDifferent(String defaultValue, String value) {
      return (value == null) ? true : !defaultValue.equals(value);
   }

   @Override
   protected String implGetPropertyNameValuePairs() throws SQLException {
      StringBuilder nvpairs = new StringBuilder(super.implGetPropertyNameValuePairs());
      append(nvpairs, "ConfigOptions", configOptions);
      append(nvpairs, "CreateMap", createMap);
      append(nvpairs, "DebugRecord", debugRecord);
      append(nvpairs, "EnableAccessRequestHeader", enableAccessRequestHeader);
      append(nvpairs, "EnablePagingWithOrderByID", enablePagingWithOrderById);
      append(nvpairs, "FetchSize", fetchSize);
      append(nvpairs, "LoginHost", loginHost);
      append(nvpairs, "OracleServiceCloudDatabase", oracleServiceCloudDatabase);
      append(nvpairs, "ReadOnly", readOnly);
      append(nvpairs, "SchemaMap", schemaMap);
      append(nvpairs, "SOAPAppIDString", soapAppidString);
      append(nvpairs, "SQLEngineMode", sqlEngineMode);
      append(nvpairs, "StmtCallLimit", stmtCallLimit);
      append(nvpairs, "StmtCallLimitBehavior", stmtCallLimitBehavior);
      append(nvpairs, "TransactionMode", transactionMode);
      append(nvpairs, "WSCompressData", wsCompressData);
      append(nvpairs, "WSFetchSize", wsFetchSize);
      append(nvpairs, "WSPoolSize", wsPoolSize);
      append(nvpairs, "WSRetryCount", wsRetryCount);
      append(nvpairs, "WSTimeout", wsTimeout);
      append(nvpairs, "AuditColumns", auditColumns);
      append(nvpairs, "CustomSuffix", customSuffix);
      append(nvpairs, "KeywordConflictSuffix", keywordConflictSuffix);
      append(nvpairs, "ManagedObjects", managedObjects);
      append(nvpairs, "MapCustomNamedIDFields", mapCustomNamedIdFields);
      append(nvpairs, "MapSystemColumnNames", mapSystemColumnNames);
      append(nvpairs, "NamedIDBehavior", namedIdBehavior);
      // The key uses the same lower-case spelling as in implAddProperties, so both outputs agree.
      append(nvpairs, "authenticationMethod", authenticationMethod);
      return nvpairs.toString();
   }

   /**
    * Sets the configOptions property.
    *
    * @param configOptions A String value.
    */
   @Deprecated
   public void setConfigOptions(String configOptions) {
      this.configOptions = configOptions;
   }

   /**
    * Returns the configOptions property.
    *
    * @return A String value.
    */
   @Deprecated
   public String getConfigOptions() {
      return this.configOptions;
   }

   /**
    * Sets the createMap property.
    *
    * @param createMap A String value.
    */
   public void setCreateMap(String createMap) {
      this.createMap = createMap;
   }

   /**
    * Returns the createMap property.
    *
    * @return A String value.
    */
   public String getCreateMap() {
      return this.createMap;
   }

   /**
    * Sets the debugRecord property.
    *
    * @param debugRecord A String value.
    */
   public void setDebugRecord(String debugRecord) {
      this.debugRecord = debugRecord;
   }

   /**
    * Returns the debugRecord property.
    *
    * @return A String value.
    */
   public String getDebugRecord() {
      return this.debugRecord;
   }

   /**
    * Sets the enableAccessRequestHeader property.
    *
    * @param enableAccessRequestHeader A Boolean value.
    */
   public void setEnableAccessRequestHeader(Boolean enableAccessRequestHeader) {
      this.enableAccessRequestHeader = enableAccessRequestHeader;
   }

   /**
    * Returns the enableAccessRequestHeader property.
    *
    * @return A Boolean value.
    */
   public Boolean getEnableAccessRequestHeader() {
      return this.enableAccessRequestHeader;
   }

   /**
    * Sets the enablePagingWithOrderByID property.
    *
    * @param enablePagingWithOrderById A Boolean value.
    */
   public void setEnablePagingWithOrderByID(Boolean enablePagingWithOrderById) {
      // This setter and the deprecated one below write the same field, so whichever runs last
      // wins.
      this.enablePagingWithOrderById = enablePagingWithOrderById;
   }

   /**
    * Returns the enablePagingWithOrderByID property.
    *
    * @return A Boolean value.
    */
   public Boolean getEnablePagingWithOrderByID() {
      return this.enablePagingWithOrderById;
   }

   /**
    * Sets the enablePagingWithOrderById property.
    *
    * @param enablePagingWithOrderById A Boolean value.
    * @deprecated Replaced by {@link #setEnablePagingWithOrderByID(Boolean)}.
    */
   @Deprecated
   public void setEnablePagingWithOrderById(Boolean enablePagingWithOrderById) {
      this.enablePagingWithOrderById = enablePagingWithOrderById;
   }

   /**
    * Returns the enablePagingWithOrderById property.
    *
    * @return A Boolean value.
    * @deprecated Replaced by {@link #getEnablePagingWithOrderByID()}.
    */
   @Deprecated
   public Boolean getEnablePagingWithOrderById() {
      return this.enablePagingWithOrderById;
   }

   /**
    * Sets the fetchSize property.
    *
    * @param fetchSize A Integer value.
    */
   public void setFetchSize(Integer fetchSize) {
      // A null value is accepted here, and implAddProperties then passes it on as null.
      this.fetchSize = fetchSize;
   }

   /**
    * Returns the fetchSize property.
    *
    * @return A Integer value.
    */
   public Integer getFetchSize() {
      return this.fetchSize;
   }

   /**
    * Sets the loginHost property.
    *
    * @param loginHost A String value.
    */
   public void setLoginHost(String loginHost) {
      this.loginHost = loginHost;
   }

   /**
    * Returns the loginHost property.
    *
    * @return A String value.
    */
   public String getLoginHost() {
      return this.loginHost;
   }

   /**
    * Sets the oracleServiceCloudDatabase property.
    *
    * @param oracleServiceCloudDatabase A String value.
    */
   public void setOracleServiceCloudDatabase(String oracleServiceCloudDatabase) {
      this.oracleServiceCloudDatabase = oracleServiceCloudDatabase;
   }

   /**
    * Returns the oracleServiceCloudDatabase property.
    *
    * @return A String value.
    */
   public String getOracleServiceCloudDatabase() {
      return this.oracleServiceCloudDatabase;
   }

   /**
    * Sets the readOnly property.
    *
    * @param readOnly A Boolean value.
    */
   public void setReadOnly(Boolean readOnly) {
      // Only this object's field changes here; implAddProperties passes a null value on as null.
      this.readOnly = readOnly;
   }

   /**
    * Returns the readOnly property.
    *
    * @return A Boolean value.
    */
   public Boolean getReadOnly() {
      return this.readOnly;
   }

   /**
    * Sets the schemaMap property.
    *
    * @param schemaMap A String value.
    */
   public void setSchemaMap(String schemaMap) {
      this.schemaMap = schemaMap;
   }

   /**
    * Returns the schemaMap property.
    *
    * @return A String value.
    */
   public String getSchemaMap() {
      return this.schemaMap;
   }

   /**
    * Sets the SOAPAppIDString property.
    *
    * @param soapAppidString A String value.
    */
   public void setSOAPAppIDString(String soapAppidString) {
      // The upper-case and the deprecated mixed-case accessors share one field.
      this.soapAppidString = soapAppidString;
   }

   /**
    * Returns the SOAPAppIDString property.
    *
    * @return A String value.
    */
   public String getSOAPAppIDString() {
      return this.soapAppidString;
   }

   /**
    * Sets the soapAppidString property.
    *
    * @param soapAppidString A String value.
    * @deprecated Replaced by {@link #setSOAPAppIDString(String)}.
    */
   @Deprecated
   public void setSoapAppidString(String soapAppidString) {
      this.soapAppidString = soapAppidString;
   }

   /**
    * Returns the soapAppidString property.
    *
    * @return A String value.
    * @deprecated Replaced by {@link #getSOAPAppIDString()}.
    */
   @Deprecated
   public String getSoapAppidString() {
      return this.soapAppidString;
   }

   /**
    * Sets the SQLEngineMode property.
    *
    * @param sqlEngineMode A String value.
    */
   public void setSQLEngineMode(String sqlEngineMode) {
      this.sqlEngineMode = sqlEngineMode;
   }

   /**
    * Returns the SQLEngineMode property.
    *
    * @return A String value.
    */
   public String getSQLEngineMode() {
      return this.sqlEngineMode;
   }

   /**
    * Sets the stmtCallLimit property.
    *
    * @param stmtCallLimit A Integer value.
    */
   public void setStmtCallLimit(Integer stmtCallLimit) {
      // The default -1 is left out of the Reference; any other value, zero included, is written.
      this.stmtCallLimit = stmtCallLimit;
   }

   /**
    * Returns the stmtCallLimit property.
    *
    * @return A Integer value.
    */
   public Integer getStmtCallLimit() {
      return this.stmtCallLimit;
   }

   /**
    * Sets the stmtCallLimitBehavior property.
    *
    * @param stmtCallLimitBehavior A String value.
    */
   public void setStmtCallLimitBehavior(String stmtCallLimitBehavior) {
      this.stmtCallLimitBehavior = stmtCallLimitBehavior;
   }

   /**
    * Returns the stmtCallLimitBehavior property.
    *
    * @return A String value.
    */
   public String getStmtCallLimitBehavior() {
      return this.stmtCallLimitBehavior;
   }

   /**
    * Sets the transactionMode property.
    *
    * @param transactionMode A String value.
    */
   public void setTransactionMode(String transactionMode) {
      this.transactionMode = transactionMode;
   }

   /**
    * Returns the transactionMode property.
    *
    * @return A String value.
    */
   public String getTransactionMode() {
      return this.transactionMode;
   }

   /**
    * Sets the WSCompressData property.
    *
    * @param wsCompressData A String value.
    */
   public void setWSCompressData(String wsCompressData) {
      // This setter and setWsCompressData write the same field.
      this.wsCompressData = wsCompressData;
   }

   /**
    * Returns the WSCompressData property.
    *
    * @return A String value.
    */
   public String getWSCompressData() {
      return this.wsCompressData;
   }

   /**
    * Sets the wsCompressData property.
    *
    * @param wsCompressData A String value.
    * @deprecated Replaced by {@link #setWSCompressData(String)}.
    */
   @Deprecated
   public void setWsCompressData(String wsCompressData) {
      this.wsCompressData = wsCompressData;
   }

   /**
    * Returns the wsCompressData property.
    *
    * @return A String value.
    * @deprecated Replaced by {@link #getWSCompressData()}.
    */
   @Deprecated
   public String getWsCompressData() {
      return this.wsCompressData;
   }

   /**
    * Sets the WSFetchSize property.
    *
    * @param wsFetchSize A Integer value.
    */
   public void setWSFetchSize(Integer wsFetchSize) {
      // Zero is the default and is left out of the Reference.
      this.wsFetchSize = wsFetchSize;
   }

   /**
    * Returns the WSFetchSize property.
    *
    * @return A Integer value.
    */
   public Integer getWSFetchSize() {
      return this.wsFetchSize;
   }

   /**
    * Sets the wsFetchSize property.
    *
    * @param wsFetchSize A Integer value.
    * @deprecated Replaced by {@link #setWSFetchSize(Integer)}.
    */
   @Deprecated
   public void setWsFetchSize(Integer wsFetchSize) {
      this.wsFetchSize = wsFetchSize;
   }

   /**
    * Returns the wsFetchSize property.
    *
    * @return A Integer value.
    * @deprecated Replaced by {@link #getWSFetchSize()}.
    */
   @Deprecated
   public Integer getWsFetchSize() {
      return this.wsFetchSize;
   }

   /**
    * Sets the WSPoolSize property.
    *
    * @param wsPoolSize A Integer value.
    */
   public void setWSPoolSize(Integer wsPoolSize) {
      // The default of 1 is left out of the Reference; a null value is passed on as null there.
      this.wsPoolSize = wsPoolSize;
   }

   /**
    * Returns the WSPoolSize property.
    *
    * @return A Integer value.
    */
   public Integer getWSPoolSize() {
      return this.wsPoolSize;
   }

   /**
    * Sets the wsPoolSize property.
    *
    * @param wsPoolSize A Integer value.
    * @deprecated Replaced by {@link #setWSPoolSize(Integer)}.
    */
   @Deprecated
   public void setWsPoolSize(Integer wsPoolSize) {
      this.wsPoolSize = wsPoolSize;
   }

   /**
    * Returns the wsPoolSize property.
    *
    * @return A Integer value.
    * @deprecated Replaced by {@link #getWSPoolSize()}.
    */
   @Deprecated
   public Integer getWsPoolSize() {
      return this.wsPoolSize;
   }

   /**
    * Sets the WSRetryCount property.
    *
    * @param wsRetryCount A Integer value.
    */
   public void setWSRetryCount(Integer wsRetryCount) {
      this.wsRetryCount = wsRetryCount;
   }

   /**
    * Returns the WSRetryCount property.
    *
    * @return A Integer value.
    */
   public Integer getWSRetryCount() {
      return this.wsRetryCount;
   }

   /**
    * Sets the wsRetryCount property.
    *
    * @param wsRetryCount A Integer value.
    * @deprecated Replaced by {@link #setWSRetryCount(Integer)}.
    */
   @Deprecated
   public void setWsRetryCount(Integer wsRetryCount) {
      this.wsRetryCount = wsRetryCount;
   }

   /**
    * Returns the wsRetryCount property.
    *
    * @return A Integer value.
    * @deprecated Replaced by {@link #getWSRetryCount()}.
    */
   @Deprecated
   public Integer getWsRetryCount() {
      return this.wsRetryCount;
   }

   /**
    * Sets the WSTimeout property.
    *
    * @param wsTimeout A Integer value.
    */
   public void setWSTimeout(Integer wsTimeout) {
      // The default of 120 is left out of the Reference.
      this.wsTimeout = wsTimeout;
   }

   /**
    * Returns the WSTimeout property.
    *
    * @return A Integer value.
    */
   public Integer getWSTimeout() {
      return this.wsTimeout;
   }

   /**
    * Sets the wsTimeout property.
    *
    * @param wsTimeout A Integer value.
    * @deprecated Replaced by {@link #setWSTimeout(Integer)}.
    */
   @Deprecated
   public void setWsTimeout(Integer wsTimeout) {
      this.wsTimeout = wsTimeout;
   }

   /**
    * Returns the wsTimeout property.
    *
    * @return A Integer value.
    * @deprecated Replaced by {@link #getWSTimeout()}.
    */
   @Deprecated
   public Integer getWsTimeout() {
      return this.wsTimeout;
   }

   /**
    * Sets the auditColumns property.
    *
    * @param auditColumns A String value.
    */
   public void setAuditColumns(String auditColumns) {
      this.auditColumns = auditColumns;
   }

   /**
    * Returns the auditColumns property.
    *
    * @return A String value.
    */
   public String getAuditColumns() {
      return this.auditColumns;
   }

   /**
    * Sets the customSuffix property.
    *
    * @param customSuffix A String value.
    */
   public void setCustomSuffix(String customSuffix) {
      this.customSuffix = customSuffix;
   }

   /**
    * Returns the customSuffix property.
    *
    * @return A String value.
    */
   public String getCustomSuffix() {
      return this.customSuffix;
   }

   /**
    * Sets the keywordConflictSuffix property.
    *
    * @param keywordConflictSuffix A String value.
    */
   public void setKeywordConflictSuffix(String keywordConflictSuffix) {
      this.keywordConflictSuffix = keywordConflictSuffix;
   }

   /**
    * Returns the keywordConflictSuffix property.
    *
    * @return A String value.
    */
   public String getKeywordConflictSuffix() {
      return this.keywordConflictSuffix;
   }

   /**
    * Sets the managedObjects property.
    *
    * @param managedObjects A String value.
    */
   public void setManagedObjects(String managedObjects) {
      this.managedObjects = managedObjects;
   }

   /**
    * Returns the managedObjects property.
    *
    * @return A String value.
    */
   public String getManagedObjects() {
      return this.managedObjects;
   }

   /**
    * Sets the mapCustomNamedIDFields property.
    *
    * @param mapCustomNamedIdFields A Boolean value.
    */
   public void setMapCustomNamedIDFields(Boolean mapCustomNamedIdFields) {
      this.mapCustomNamedIdFields = mapCustomNamedIdFields;
   }

   /**
    * Returns the mapCustomNamedIDFields property.
    *
    * @return A Boolean value.
    */
   public Boolean getMapCustomNamedIDFields() {
      return this.mapCustomNamedIdFields;
   }

   /**
    * Sets the mapCustomNamedIdFields property.
    *
    * @param mapCustomNamedIdFields A Boolean value.
    * @deprecated Replaced by {@link #setMapCustomNamedIDFields(Boolean)}.
    */
   @Deprecated
   public void setMapCustomNamedIdFields(Boolean mapCustomNamedIdFields) {
      this.mapCustomNamedIdFields = mapCustomNamedIdFields;
   }

   /**
    * Returns the mapCustomNamedIdFields property.
    *
    * @return A Boolean value.
    * @deprecated Replaced by {@link #getMapCustomNamedIDFields()}.
    */
   @Deprecated
   public Boolean getMapCustomNamedIdFields() {
      return this.mapCustomNamedIdFields;
   }

   /**
    * Sets the mapSystemColumnNames property.
    *
    * @param mapSystemColumnNames A Boolean value.
    */
   public void setMapSystemColumnNames(Boolean mapSystemColumnNames) {
      // The default here is false, unlike the other Boolean properties; a null value is passed on
      // as null once implAddProperties runs.
      this.mapSystemColumnNames = mapSystemColumnNames;
   }

   /**
    * Returns the mapSystemColumnNames property.
    *
    * @return A Boolean value.
    */
   public Boolean getMapSystemColumnNames() {
      return this.mapSystemColumnNames;
   }

   /**
    * Sets the namedIDBehavior property.
    *
    * @param namedIdBehavior A String value.
    */
   public void setNamedIDBehavior(String namedIdBehavior) {
      this.namedIdBehavior = namedIdBehavior;
   }

   /**
    * Returns the namedIDBehavior property.
    *
    * @return A String value.
    */
   public String getNamedIDBehavior() {
      return this.namedIdBehavior;
   }

   /**
    * Sets the namedIdBehavior property.
    *
    * @param namedIdBehavior A String value.
    * @deprecated Replaced by {@link #setNamedIDBehavior(String)}.
    */
   @Deprecated
   public void setNamedIdBehavior(String namedIdBehavior) {
      this.namedIdBehavior = namedIdBehavior;
   }

   /**
    * Returns the namedIdBehavior property.
    *
    * @return A String value.
    * @deprecated Replaced by {@link #getNamedIDBehavior()}.
    */
   @Deprecated
   public String getNamedIdBehavior() {
      return this.namedIdBehavior;
   }

   /**
    * Sets the authenticationMethod property.
    *
    * @param authenticationMethod A String value.
    */
   public void setAuthenticationMethod(String authenticationMethod) {
      // Setting "UserIDPassword" explicitly still writes it to the Reference, since the check
      // there tests for the property name.
      this.authenticationMethod = authenticationMethod;
   }

   /**
    * Returns the authenticationMethod property.
    *
    * @return A String value.
    */
   public String getAuthenticationMethod() {
       return this.authenticationMethod;
   }
}
