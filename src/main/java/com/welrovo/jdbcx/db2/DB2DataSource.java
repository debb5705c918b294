/*
 * Holds the connection settings of an XA-capable data source as bean properties, with defaults
 * from field initializers and the constructor. The settings leave the object in two string forms:
 * implAddProperties copies them into a JNDI Reference, and implGetPropertyNameValuePairs renders
 * them as one semicolon-separated name=value string. Which entries appear depends on null checks,
 * sentinel values and BaseFeatures.isExtendedFeatureSet(). The GSS plugin object has no string
 * form, so it goes through mergeObjectConnectProperties instead. createImplXAResource builds the
 * XA resource only when the session reports XA support, and getAuthenticatedUser derives a user
 * name from the two security settings.
 */
package com.welrovo.jdbcx.db2;

import com.welrovo.jdbc.db2.DB2ImplConnection;
import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseConnectionProperties;
import com.welrovo.jdbc.db2.base.BaseFeatures;
import com.welrovo.jdbc.db2.drda.DRDADefaults;
import com.welrovo.jdbc.db2.drda.DrdaConnection;
import com.welrovo.jdbc.db2.gssplugin.DB2GSSPluginClient;
import com.welrovo.jdbc.db2.util.UtilResources;
import com.welrovo.jdbcx.db2.base.BaseDataSource;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * Most fields have package access, so other code in this package can read or write them without
 * the accessors, and so without setter rules such as the null handling in setEncryptionMethod.
 */
public class DB2DataSource extends BaseDataSource
{
  private static final long serialVersionUID = 1L;
  private static String footprint = "$Revision$";
  String collectionId;
  String locationName;
  String packageName;
  String conversationType;
  String alternateID;
  String securityMechanism;
  String authenticationMethod;
  String charSetFor65535;
  String catalogSchema;
  String addToCreateTable;
  String codePageOverride;
  String stringDelimiter;
  String isolationLevel;
  String resourceRelease;
  String packageOwner;
  String defaultQualifier;
  String versionName;
  String grantee;
  String decimalDelimiter;
  /**
   * Starts as noEncryption, and setEncryptionMethod maps null back to it, so through the setter
   * this stays non-null and both outputs write it without a null check.
   */
  String encryptionMethod = "noEncryption";
  /**
   * Starts empty, and setXMLDescribeType ignores null, so through the setter this also stays
   * non-null and is written unconditionally.
   */
  String XMLDescribeType = "";
  String lobStreamingProtocol;
  String concurrentAccessResolution;
  String FetchTSWTZasTimestampString;
  int maxCachedBlobLen;
  int bufferSize;
  int decimalPrecision;
  int dynamicSections;
  /**
   * Defaults to 2048 and is written to both outputs whatever its value.
   */
  int longDataCacheSize = 2048;

  /**
   * withHoldCursors and sendStreamAsBlob are written only when BaseFeatures.isExtendedFeatureSet()
   * returns true. Otherwise they keep their values here but leave no entry in either output.
   */
  boolean withHoldCursors;
  boolean forceFixRow;
  boolean stripNewlines;
  boolean allowImplicitResultSetCloseForXA;
  boolean useCurrentSchema;
  boolean sendStreamAsBlob;
  boolean enableCancelTimeout;
  boolean createDefaultPackage;
  boolean dropDefaultPackage;
  boolean grantExecute;
  boolean replacePackage;
  /**
   * Written only when true, so false and absent look the same in both outputs.
   */
  boolean keepAlive;
  /**
   * -1 means unset, because both outputs skip any negative level. Example: the default -1 adds
   * nothing, while setCurrentQueryOptimization(5) adds currentQueryOptimization=5.
   */
  public int currentQueryOptimization = -1;
  public String optimizationProfile;
  public String optimizationProfileToFlush;
  /**
   * Only this name reaches the string outputs; the plugin object itself is passed on by
   * mergeObjectConnectProperties.
   */
  String gssPluginName;
  DB2GSSPluginClient gssPluginObject;
  /**
   * The key-store and trust-store settings start empty rather than null, so they pass the null
   * checks in both outputs. Passing null to one of their setters is what removes its entry.
   */
  String keyPassword = "";

  String keyStore = "";

  String keyStorePassword = "";

  String trustStore = "";

  String trustStorePassword = "";

  /**
   * Defaults to true and is always written as true or false.
   */
  boolean validateServerCertificate = true;

  String hostNameInCertificate = "";

  /**
   * currentFunctionPath and batchMechanism also start empty, so they are written with an empty
   * value until set otherwise.
   */
  String currentFunctionPath = "";

  String batchMechanism = "";

  /**
   * Starts null, so it is omitted from both outputs until set.
   */
  String timestampScaleGT9Behavior;

  /**
   * The property is named FetchTSWTZasTimestamp, without the String suffix of its field, and both
   * outputs use that same key.
   */
  public String getFetchTSWTZasTimestamp()
  {
    return this.FetchTSWTZasTimestampString;
  }
  public void setFetchTSWTZasTimestamp(String value) {
    this.FetchTSWTZasTimestampString = value;
  }

  public String getTimestampScaleGT9Behavior() {
    return this.timestampScaleGT9Behavior;
  }
  public void setTimestampScaleGT9Behavior(String value) {
    this.timestampScaleGT9Behavior = value;
  }

  /**
   * Sets the defaults that depend on other classes: the base port from DrdaConnection.DEFAULT_PORT
   * and the package collection from DRDADefaults. dynamicSections is parsed from a string default,
   * so a non-numeric default would make this constructor throw NumberFormatException.
   */
  public DB2DataSource()
  {
    super.setPortNumber(DrdaConnection.DEFAULT_PORT);
    // Held cursors and implicit result-set close under XA start on, unlike the other boolean
    // settings, which start false.
    this.withHoldCursors = true;

    this.allowImplicitResultSetCloseForXA = true;

    // getAuthenticatedUser dereferences both settings, so they must be non-null there; they begin
    // as ClearText here.
    this.securityMechanism = "ClearText";
    this.authenticationMethod = "ClearText";

    this.dynamicSections = Integer.parseInt(DRDADefaults.dynamicSectionsDefault);

    this.collectionId = DRDADefaults.packageCollectionDefault;
  }

  /**
   * getCollectionId and getPackageCollection read the same field, and setCollectionId and
   * setPackageCollection both write it. Both outputs name it packageCollection.
   */
  public String getCollectionId() {
    return this.collectionId;
  }

  public String getPackageCollection()
  {
    return this.collectionId;
  }

  public boolean getForceFixRow()
  {
    return this.forceFixRow;
  }

  public String getLocationName()
  {
    return this.locationName;
  }

  public String getPackageName()
  {
    return this.packageName;
  }

  public boolean getWithHoldCursors()
  {
    return this.withHoldCursors;
  }

  public boolean getCreateDefaultPackage() {
    return this.createDefaultPackage;
  }

  public boolean getDropDefaultPackage() {
    return this.dropDefaultPackage;
  }

  public String getAddToCreateTable()
  {
    return this.addToCreateTable;
  }

  public boolean getStripNewlines()
  {
    return this.stripNewlines;
  }

  public String getAlternateID()
  {
    return this.alternateID;
  }

  public String getCodePageOverride()
  {
    return this.codePageOverride;
  }

  public String getSecurityMechanism()
  {
    return this.securityMechanism;
  }

  public String getAuthenticationMethod()
  {
    return this.authenticationMethod;
  }

  public String getCharSetFor65535() {
    return this.charSetFor65535;
  }

  public String getCatalogSchema() {
    return this.catalogSchema;
  }

  public boolean getUseCurrentSchema() {
    return this.useCurrentSchema;
  }

  public boolean getSendStreamAsBlob() {
    return this.sendStreamAsBlob;
  }

  public boolean getGrantExecute() {
    return this.grantExecute;
  }

  public String getGrantee() {
    return this.grantee;
  }

  public String getIsolationLevel() {
    return this.isolationLevel;
  }

  public int getDynamicSections() {
    return this.dynamicSections;
  }

  public int getLongDataCacheSize() {
    return this.longDataCacheSize;
  }

  public boolean getReplacePackage() {
    return this.replacePackage;
  }

  public boolean getKeepAlive() {
    return this.keepAlive;
  }

  public String getVersionName() {
    return this.versionName;
  }

  public String getPackageOwner()
  {
    return this.packageOwner;
  }

  public String getDefaultQualifier() {
    return this.defaultQualifier;
  }

  public boolean getAllowImplicitResultSetCloseForXA()
  {
    return this.allowImplicitResultSetCloseForXA;
  }

  public boolean getEnableCancelTimeout()
  {
    return this.enableCancelTimeout;
  }

  public int getCurrentQueryOptimization()
  {
    return this.currentQueryOptimization;
  }

  public String getOptimizationProfile()
  {
    return this.optimizationProfile;
  }

  public String getOptimizationProfileToFlush()
  {
    return this.optimizationProfileToFlush;
  }

  public void setEnableCancelTimeout(boolean b)
  {
    this.enableCancelTimeout = b;
  }

  public void setAllowImplicitResultSetCloseForXA(boolean b)
  {
    this.allowImplicitResultSetCloseForXA = b;
  }

  public void setStripNewlines(boolean b)
  {
    this.stripNewlines = b;
  }

  public void setAlternateID(String s)
  {
    this.alternateID = s;
  }

  public void setCollectionId(String s)
  {
    this.collectionId = s;
  }

  public void setPackageCollection(String s)
  {
    this.collectionId = s;
  }

  public void setForceFixRow(boolean b)
  {
    this.forceFixRow = b;
  }

  public void setLocationName(String s)
  {
    this.locationName = s;
  }

  public void setPackageName(String s)
  {
    this.packageName = s;
  }

  public void setWithHoldCursors(boolean b)
  {
    this.withHoldCursors = b;
  }

  public void setCreateDefaultPackage(boolean b) {
    this.createDefaultPackage = b;
  }

  public void setCodePageOverride(String s)
  {
    this.codePageOverride = s;
  }

  public void setDropDefaultPackage(boolean b) {
    this.dropDefaultPackage = b;
  }

  public void setGrantExecute(boolean b) {
    this.grantExecute = b;
  }

  public void setGrantee(String s)
  {
    this.grantee = s;
  }

  public void setIsolationLevel(String s)
  {
    this.isolationLevel = s;
  }

  public void setAddToCreateTable(String s)
  {
    this.addToCreateTable = s;
  }

  public void setDynamicSections(int i)
  {
    this.dynamicSections = i;
  }

  public void setLongDataCacheSize(int i) {
    this.longDataCacheSize = i;
  }

  public void setReplacePackage(boolean b) {
    this.replacePackage = b;
  }

  public void setKeepAlive(boolean b) {
    this.keepAlive = b;
  }

  public void setVersionName(String s) {
    this.versionName = s;
  }

  public void setPackageOwner(String s) {
    this.packageOwner = s;
  }

  public void setDefaultQualifier(String s) {
    this.defaultQualifier = s;
  }

  public void setSecurityMechanism(String s)
  {
    this.securityMechanism = s;
  }

  public void setAuthenticationMethod(String s)
  {
    this.authenticationMethod = s;
  }

  public void setCharSetFor65535(String s) {
    this.charSetFor65535 = s;
  }

  public void setCatalogSchema(String s) {
    this.catalogSchema = s;
  }

  public void setUseCurrentSchema(boolean b) {
    this.useCurrentSchema = b;
  }

  public void setSendStreamAsBlob(boolean b) {
    this.sendStreamAsBlob = b;
  }

  public String getEncryptionMethod() {
    return this.encryptionMethod;
  }

  public void setEncryptionMethod(String s) {
    if (s == null) {
      this.encryptionMethod = "noEncryption";
    }
    else
      this.encryptionMethod = s;
  }

  public String getXMLDescribeType() {
    return this.XMLDescribeType;
  }

  public void setXMLDescribeType(String s) {
    if (s != null)
      this.XMLDescribeType = s;
  }

  /**
   * Declared final, so subclasses cannot change how this setting is read or written.
   */
  @Override
  public final boolean getValidateServerCertificate()
  {
    return this.validateServerCertificate;
  }

  @Override
  public final void setValidateServerCertificate(boolean b) {
    this.validateServerCertificate = b;
  }

  @Override
  public String getHostNameInCertificate() {
    return this.hostNameInCertificate;
  }

  @Override
  public void setHostNameInCertificate(String s) {
    this.hostNameInCertificate = s;
  }

  @Override
  public String getKeyPassword() {
    return this.keyPassword;
  }

  @Override
  public void setKeyPassword(String s) {
    this.keyPassword = s;
  }

  public String getKeyStore() {
    return this.keyStore;
  }

  public void setKeyStore(String s) {
    this.keyStore = s;
  }

  public String getKeyStorePassword() {
    return this.keyStorePassword;
  }

  public void setKeyStorePassword(String s) {
    this.keyStorePassword = s;
  }

  public String getTrustStore() {
    return this.trustStore;
  }

  public void setTrustStore(String s) {
    this.trustStore = s;
  }

  public String getTrustStorePassword() {
    return this.trustStorePassword;
  }

  public void setTrustStorePassword(String s) {
    this.trustStorePassword = s;
  }

  public String getCurrentFunctionPath() {
    return this.currentFunctionPath;
  }

  public void setCurrentFunctionPath(String s) {
    this.currentFunctionPath = s;
  }

  public String getLobStreamingProtocol()
  {
    return this.lobStreamingProtocol;
  }

  public String getConcurrentAccessResolution() {
    return this.concurrentAccessResolution;
  }

  public void setLobStreamingProtocol(String protocol)
  {
    this.lobStreamingProtocol = protocol;
  }

  public void setConcurrentAccessResolution(String resolution) {
    this.concurrentAccessResolution = resolution;
  }

  public void setCurrentQueryOptimization(int level) {
    this.currentQueryOptimization = level;
  }

  public void setOptimizationProfile(String profile) {
    this.optimizationProfile = profile;
  }

  public void setOptimizationProfileToFlush(String profile) {
    this.optimizationProfileToFlush = profile;
  }

  public String getBatchMechanism() {
    return this.batchMechanism;
  }

  public void setBatchMechanism(String mechanism) {
    this.batchMechanism = mechanism;
  }

  public String getGSSPluginName()
  {
    return this.gssPluginName;
  }

  public void setGSSPluginName(String pluginName)
  {
    this.gssPluginName = pluginName;
  }

  public DB2GSSPluginClient getGSSPluginObject()
  {
    return this.gssPluginObject;
  }

  /**
   * The plugin object is kept by reference and handed on unchanged by
   * mergeObjectConnectProperties.
   */
  public void setGSSPluginObject(DB2GSSPluginClient pluginObject) {
    this.gssPluginObject = pluginObject;
  }

  /**
   * Adds one StringRefAddr per setting, keyed by property name. String fields are added only when
   * non-null, booleans and ints are always added through String.valueOf, and a few entries depend
   * on a feature flag or a sentinel. Fields with no line here, such as packageName, versionName,
   * isolationLevel and dropDefaultPackage, are not written by this method.
   */
  @Override
  protected void implAddProperties(Reference reference)
  {
    if (this.locationName != null) {
      reference.add(new StringRefAddr("locationName", this.locationName));
    }
    if (this.addToCreateTable != null) {
      reference.add(new StringRefAddr("addToCreateTable", this.addToCreateTable));
    }
    if (this.packageOwner != null) {
      reference.add(new StringRefAddr("packageOwner", this.packageOwner));
    }
    if (this.defaultQualifier != null) {
      reference.add(new StringRefAddr("defaultQualifier", this.defaultQualifier));
    }
    if (this.alternateID != null) {
      reference.add(new StringRefAddr("alternateID", this.alternateID));
    }
    if (this.codePageOverride != null) {
      reference.add(new StringRefAddr("codePageOverride", this.codePageOverride));
    }
    if (this.collectionId != null) {
      reference.add(new StringRefAddr("packageCollection", this.collectionId));
    }
    if (this.grantee != null) {
      reference.add(new StringRefAddr("grantee", this.grantee));
    }
    if (this.securityMechanism != null) {
      reference.add(new StringRefAddr("securityMechanism", this.securityMechanism));
    }
    if (this.authenticationMethod != null) {
      reference.add(new StringRefAddr("authenticationMethod", this.authenticationMethod));
    }
    if (this.charSetFor65535 != null) {
      reference.add(new StringRefAddr("charSetFor65535", this.charSetFor65535));
    }
    if (this.catalogSchema != null) {
      reference.add(new StringRefAddr("catalogSchema", this.catalogSchema));
    }
    // From here, boolean and int settings need no null check; String.valueOf turns them into true,
    // false or a decimal number.
    reference.add(new StringRefAddr("useCurrentSchema", String.valueOf(this.useCurrentSchema)));

    if (BaseFeatures.isExtendedFeatureSet()) {
      reference.add(new StringRefAddr("withHoldCursors", String.valueOf(this.withHoldCursors)));
    }

    reference.add(new StringRefAddr("createDefaultPackage", String.valueOf(this.createDefaultPackage)));

    reference.add(new StringRefAddr("grantExecute", String.valueOf(this.grantExecute)));
    reference.add(new StringRefAddr("dynamicSections", String.valueOf(this.dynamicSections)));

    reference.add(new StringRefAddr("longDataCacheSize", String.valueOf(this.longDataCacheSize)));

    reference.add(new StringRefAddr("replacePackage", String.valueOf(this.replacePackage)));
    reference.add(new StringRefAddr("allowImplicitResultSetCloseForXA", 
      String.valueOf(this.allowImplicitResultSetCloseForXA)));

    reference.add(new StringRefAddr("stripNewlines", String.valueOf(this.stripNewlines)));

    reference.add(new StringRefAddr("enableCancelTimeout", String.valueOf(this.enableCancelTimeout)));

    if (BaseFeatures.isExtendedFeatureSet()) {
      reference.add(new StringRefAddr("sendStreamAsBlob", String.valueOf(this.sendStreamAsBlob)));
    }

    reference.add(new StringRefAddr("encryptionMethod", this.encryptionMethod));

    reference.add(new StringRefAddr("XMLDescribeType", this.XMLDescribeType));

    // Empty strings pass these checks. With the defaults, each of these five entries is added with
    // an empty value.
    if (this.keyPassword != null)
      reference.add(new StringRefAddr("keyPassword", this.keyPassword));
    if (this.keyStore != null)
      reference.add(new StringRefAddr("keyStore", this.keyStore));
    if (this.keyStorePassword != null)
      reference.add(new StringRefAddr("keyStorePassword", this.keyStorePassword));
    if (this.trustStore != null)
      reference.add(new StringRefAddr("trustStore", this.trustStore));
    if (this.trustStorePassword != null)
      reference.add(new StringRefAddr("trustStorePassword", this.trustStorePassword));
    // Any exception while adding this entry is caught and dropped. The reference is then completed
    // without validateServerCertificate, and no error reaches the caller.
    try
    {
      reference.add(new StringRefAddr("validateServerCertificate", 
        new Boolean(this.validateServerCertificate).toString()));
    }
    catch (Exception e)
    {
    }

    if (this.hostNameInCertificate != null) {
      reference.add(new StringRefAddr("hostNameInCertificate", this.hostNameInCertificate));
    }
    if (this.currentFunctionPath != null) {
      reference.add(new StringRefAddr("currentFunctionPath", this.currentFunctionPath));
    }

    if (this.lobStreamingProtocol != null) {
      reference.add(new StringRefAddr("lobStreamingProtocol", this.lobStreamingProtocol));
    }

    if (this.concurrentAccessResolution != null) {
      reference.add(
        new StringRefAddr("concurrentAccessResolution", this.concurrentAccessResolution));
    }

    // The same sentinel test as in implGetPropertyNameValuePairs, so a level of 0 is written but
    // -1 is not.
    if (this.currentQueryOptimization >= 0) {
      reference.add(
        new StringRefAddr("currentQueryOptimization", String.valueOf(this.currentQueryOptimization)));
    }

    if (this.optimizationProfile != null) {
      reference.add(new StringRefAddr("optimizationProfile", this.optimizationProfile));
    }
    if (this.optimizationProfileToFlush != null) {
      reference.add(new StringRefAddr("optimizationProfileToFlush", this.optimizationProfileToFlush));
    }

    if (this.FetchTSWTZasTimestampString != null) {
      reference.add(new StringRefAddr("FetchTSWTZasTimestamp", this.FetchTSWTZasTimestampString));
    }

    if (this.timestampScaleGT9Behavior != null) {
      reference.add(new StringRefAddr("timestampScaleGT9Behavior", this.timestampScaleGT9Behavior));
    }
    if (this.batchMechanism != null) {
      reference.add(new StringRefAddr("batchMechanism", this.batchMechanism));
    }

    if (this.keepAlive) {
      reference.add(new StringRefAddr("keepAlive", String.valueOf(this.keepAlive)));
    }

    // Only the plugin name is written; the plugin object cannot be held in a StringRefAddr.
    if (this.gssPluginName != null)
      reference.add(new StringRefAddr("gssPluginName", this.gssPluginName));
  }

  /**
   * Builds the settings as name=value pairs joined by semicolons, using the same inclusion rules
   * as implAddProperties but in a different order. Example: with the constructor defaults, no
   * extended feature set and locationName set to L1, the string begins
   * createDefaultPackage=false;locationName=L1;packageCollection= followed by the default
   * collection.
   */
  @Override
  protected String implGetPropertyNameValuePairs()
    throws SQLException
  {
    // Written first and unconditionally, so pairs is non-null from here on and every later entry
    // can start with ';'.
    String pairs = "createDefaultPackage=" + String.valueOf(this.createDefaultPackage);
    if (BaseFeatures.isExtendedFeatureSet()) {
      pairs = pairs + ";withHoldCursors=" + String.valueOf(this.withHoldCursors);
    }
    if (this.locationName != null) {
      pairs = pairs + ";locationName=" + this.locationName;
    }
    if (this.collectionId != null) {
      pairs = pairs + ";packageCollection=" + this.collectionId;
    }
    if (this.grantee != null) {
      pairs = pairs + ";grantee=" + this.grantee;
    }
    if (this.addToCreateTable != null) {
      pairs = pairs + ";addToCreateTable=" + this.addToCreateTable;
    }
    if (this.packageOwner != null) {
      pairs = pairs + ";packageOwner=" + this.packageOwner;
    }
    if (this.defaultQualifier != null) {
      pairs = pairs + ";defaultQualifier=" + this.defaultQualifier;
    }
    if (this.alternateID != null) {
      pairs = pairs + ";alternateID=" + this.alternateID;
    }
    if (this.codePageOverride != null) {
      pairs = pairs + ";codePageOverride=" + this.codePageOverride;
    }

    if (this.securityMechanism != null) {
      pairs = pairs + ";securityMechanism=" + this.securityMechanism;
    }
    if (this.authenticationMethod != null) {
      pairs = pairs + ";authenticationMethod=" + this.authenticationMethod;
    }
    if (this.charSetFor65535 != null) {
      pairs = pairs + ";charSetFor65535=" + this.charSetFor65535;
    }
    if (this.catalogSchema != null) {
      pairs = pairs + ";catalogSchema=" + this.catalogSchema;
    }
    pairs = pairs + ";useCurrentSchema=" + String.valueOf(this.useCurrentSchema);

    pairs = pairs + ";grantExecute=" + String.valueOf(this.grantExecute);
    pairs = pairs + ";dynamicSections=" + String.valueOf(this.dynamicSections);

    pairs = pairs + ";longDataCacheSize=" + String.valueOf(this.longDataCacheSize);

    pairs = pairs + ";replacePackage=" + String.valueOf(this.replacePackage);
    pairs = pairs + ";allowImplicitResultSetCloseForXA=" + String.valueOf(this.allowImplicitResultSetCloseForXA);

    pairs = pairs + ";stripNewlines=" + String.valueOf(this.stripNewlines);

    pairs = pairs + ";enableCancelTimeout=" + String.valueOf(this.enableCancelTimeout);

    if (BaseFeatures.isExtendedFeatureSet()) {
      pairs = pairs + ";sendStreamAsBlob=" + String.valueOf(this.sendStreamAsBlob);
    }
    pairs = pairs + ";encryptionMethod=" + this.encryptionMethod;
    pairs = pairs + ";XMLDescribeType=" + this.XMLDescribeType;
    // Each of these entries also adds its own ';' after the value, so the next entry follows two
    // separators. With the defaults, this section reads
    // keyPassword=;;keyStore=;;keyStorePassword=; and so on.
    if (this.keyPassword != null) {
      pairs = pairs + ";keyPassword=" + this.keyPassword + ";";
    }
    if (this.keyStore != null) {
      pairs = pairs + ";keyStore=" + this.keyStore + ";";
    }
    if (this.keyStorePassword != null) {
      pairs = pairs + ";keyStorePassword=" + this.keyStorePassword + ";";
    }
    if (this.trustStore != null) {
      pairs = pairs + ";trustStore=" + this.trustStore + ";";
    }
    if (this.trustStorePassword != null) {
      pairs = pairs + ";trustStorePassword=" + this.trustStorePassword + ";";
    }
    if (this.hostNameInCertificate != null) {
      pairs = pairs + ";hostNameInCertificate=" + this.hostNameInCertificate + ";";
    }
    if (pairs == null) {
      pairs = "validateServerCertificate=" + this.validateServerCertificate;
    }
    else {
      pairs = pairs + ";validateServerCertificate=" + this.validateServerCertificate;
    }
    if (this.currentFunctionPath != null) {
      pairs = pairs + ";currentFunctionPath=" + this.currentFunctionPath + ";";
    }
    if (this.lobStreamingProtocol != null) {
      pairs = pairs + ";lobStreamingProtocol=" + this.lobStreamingProtocol + ";";
    }

    if (this.concurrentAccessResolution != null) {
      pairs = pairs + ";concurrentAccessResolution=" + this.concurrentAccessResolution + ";";
    }

    // A negative level is the unset sentinel and is skipped. Example: level 2 appends
    // ;currentQueryOptimization=2;
    if (this.currentQueryOptimization >= 0) {
      pairs = pairs + ";currentQueryOptimization=" + this.currentQueryOptimization + ";";
    }

    if (this.optimizationProfile != null) {
      pairs = pairs + ";optimizationProfile=" + this.optimizationProfile + ";";
    }
    if (this.optimizationProfileToFlush != null) {
      pairs = pairs + ";optimizationProfileToFlush=" + this.optimizationProfileToFlush + ";";
    }

    if (this.FetchTSWTZasTimestampString != null) {
      pairs = pairs + ";FetchTSWTZasTimestamp=" + this.FetchTSWTZasTimestampString;
    }

    if (this.timestampScaleGT9Behavior != null) {
      pairs = pairs + ";timestampScaleGT9Behavior=" + this.timestampScaleGT9Behavior;
    }

    if (this.batchMechanism != null) {
      pairs = pairs + ";batchMechanism=" + this.batchMechanism;
    }

    // Appended only when true, matching implAddProperties.
    if (this.keepAlive) {
      pairs = pairs + ";keepAlive=" + String.valueOf(this.keepAlive);
    }
    if (this.gssPluginName != null) {
      pairs = pairs + ";gssPluginName=" + this.gssPluginName;
    }
    return pairs;
  }

  /**
   * Adds the GSS plugin object to the connection properties under GSSPLUGINOBJECT when one is set.
   * It is an object, not a string, so neither string output carries it.
   */
  @Override
  protected void mergeObjectConnectProperties(BaseConnectionProperties properties)
    throws SQLException
  {
    if (this.gssPluginObject != null)
      properties.put("GSSPLUGINOBJECT", this.gssPluginObject);
  }

  /**
   * The cast requires implConnection to be a DB2ImplConnection and fails with ClassCastException
   * otherwise. When the session does not report XA support, the exception that the connection's
   * exception factory builds for code 7095 is thrown and no resource is returned.
   */
  @Override
  protected com.welrovo.jdbcx.db2.base.BaseImplXAResource createImplXAResource(BaseConnection connection)
    throws SQLException
  {
    if (((DB2ImplConnection)connection.implConnection).drdaSession.supportsXA) {
      return new DB2ImplXAResource(connection);
    }
    throw connection.implConnection.exceptions.createException(7095);
  }

  /**
   * Picks one effective method from securityMechanism and authenticationMethod, comparing
   * case-insensitively. It then maps that method to a user name: Client gives the user.name system
   * property, kerberos gives the JDBC_DRIVER_01 resource string, and anything else gives an empty
   * string.
   */
  @Override
  public String getAuthenticatedUser(String s)
  {
    // When the two settings differ, a ClearText setting defers to the other one.
    String effectiveMethod = null;
    // Equal values need no tie-break. With the constructor defaults both settings are ClearText,
    // so ClearText is chosen and the method ends with an empty string.
    if (this.securityMechanism.equalsIgnoreCase(this.authenticationMethod)) {
      effectiveMethod = this.authenticationMethod;
    }
    else if (this.securityMechanism.equalsIgnoreCase("ClearText")) {
      effectiveMethod = this.authenticationMethod;
    }
    else if (this.authenticationMethod.equalsIgnoreCase("ClearText")) {
      effectiveMethod = this.securityMechanism;
    }
    else {
      // Neither setting is ClearText and they differ, for example kerberos and Client, so no
      // effective method can be chosen.
      return "";
    }

    if (effectiveMethod.equalsIgnoreCase("Client")) {
      // System.getProperty returns null when user.name is not set, so the result here can be null
      // as well as a name.
      return System.getProperty("user.name");
    }
    if (effectiveMethod.equalsIgnoreCase("kerberos")) {
      return UtilResources.getString("JDBC_DRIVER_01");
    }
    return "";
  }
}
