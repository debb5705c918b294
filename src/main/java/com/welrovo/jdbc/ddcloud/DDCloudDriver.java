/*
 * Registers one instance with the base driver when the class is initialised and supplies
 * driver-specific details to it. The three UI methods forward queries and the OAuth mode to a
 * PortalConfig that getPortal creates lazily. main hands command-line arguments to a
 * CommandLineTool. The remaining overrides return fixed data: component coordinates, sensitive and
 * file property names, a test query, and a log configuration built from the connection's database
 * name and password.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.jdbc.ddcloud.base.BaseConnectionProperties;
import com.welrovo.jdbc.ddcloud.base.BaseDriver;
import com.welrovo.jdbc.ddcloud.portal.impl.command.CommandLineTool;
import com.welrovo.jdbc.ddcloud.portal.impl.config.PortalConfig;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.ResponseAPI;

import java.sql.SQLException;

public class DDCloudDriver extends BaseDriver
{
  static {
    // Runs once during class initialisation, so loading the class is enough to pass an instance to
    // register.
    register(new DDCloudDriver());
  }  

  public DDCloudDriver()
   {
   }


  /**
   * Command-line entry point of the driver.
   * @param args command-line arguments
   */
  public static void main(String[] args) {
    // The tool is given the driver class and then runs with the raw arguments.
    CommandLineTool cmdLineTool = new CommandLineTool(DDCloudDriver.class);
    cmdLineTool.run(args);
    
  }

  private PortalConfig portal = null;

  @Override
  public ResponseAPI executeGetForUI(String query) {
    // GET and POST differ only in the data argument, which is null here and the caller's bytes for
    // POST.
    return this.getPortal().execute(query, null);
  }

  @Override
  public ResponseAPI executePostForUI(String query, byte[] data) {
    return this.getPortal().execute(query, data);
  }

  @Override
  public void enableOAuthForUI(int mode) {
    this.getPortal().enableOAuth(mode);
  }


  private PortalConfig getPortal() {
    // Locking on the driver makes concurrent first calls create a single PortalConfig, which all
    // three UI methods then share.
    synchronized (this) {
      if (this.portal == null) {
        this.portal = new PortalConfig(this, Caller.JDBC);
      }
    }
    
    return this.portal;
  }

  @Override
  public String[] getThirdPartyComponents(Caller caller) {
    return new String[] {
      "gav://com.fasterxml.jackson.core:jackson-annotations:2.22",
      "gav://com.fasterxml.jackson.core:jackson-core:2.22.2",
      "gav://com.fasterxml.jackson.core:jackson-databind:2.22.2",
      "gav://commons-codec:commons-codec:1.19.0",
      "gav://commons-logging:commons-logging:1.2",
      "gav://commons-logging:commons-logging:1.3.5",
      "gav://org.apache.httpcomponents:httpclient-cache:4.5.14",
      "gav://org.apache.httpcomponents:httpclient:4.5.14",
      "gav://org.apache.httpcomponents:httpcore:4.4.16",
      "gav://org.apache.httpcomponents:httpmime:4.5.14",
      "gav://org.json:json:20231013",
    };
  }

  /***
   * Returns the logging configuration string for the connection, or the given URL if there is none.
   * 
   * @param url String. Driver specified URL
   * @param configFromProperties BaseConnectionProperties holding the database name and password
   * @return String. log config string, or the URL
   */
  @Override
  protected String getLogConfigUrl(String url, BaseConnectionProperties configFromProperties) throws SQLException {
    // A missing DATABASENAME becomes "none".
    String dbName = configFromProperties.getProperty("DATABASENAME");
    if (dbName == null) {
        dbName = "none";
    }

    // A null password likewise becomes "none"; otherwise the char array is turned into a String.
    String password = "none";
    final char[] psChars = configFromProperties.getPassword();
    if (psChars != null) {
        password = new String(psChars);
    }

    String configStr = DDCloudImplConnection.getSpyLogConfig(password, dbName);

    // A null result from getSpyLogConfig means there is no log configuration, and the URL is
    // returned unchanged.
    if (configStr == null) {
        return url;
    } else {
        return configStr;
    }
}

   @Override
   public String getUITestConnectQuery()
   {
      return "SELECT * FROM sys.tables";
   }
   
   /****
    * Return the names of the sensitive properties of the driver.
    * @return the list of sensitive properties
    */
   @Override
   public String[] getSensitiveProperties() {
      // The shared static array itself is returned, so callers must not modify it.
      return SENSITIVE_PROPERTIES;
   }
   
   /*****
    * Return the names of the file properties of the driver.
    * @return the list of file properties.
    */
   @Override
   public String[] getFileProperties() {
      return FILE_PROPERTIES;
  }
   
   private static final String[] SENSITIVE_PROPERTIES = new String[] { 
      "_DebugRecordPassword", "AccessKey", "AccessToken", "APIKey","AppSpecifiedOptions",  "ClientID", "ClientSecret",
            "CustomAuthParams", "EntraAccessToken", "ImpersonateUserPassword", "JWTCertPassword",
            "KeyPassword", "KeystorePassword", "LDAPKeyPassword",  "LDAPKeyStorePassword", "LDAPPassword",
            "LDAPTrustStorePassword", "OAuthCode", "Password", "PrivateKeyContent", "PrivateKeyPassphrase", "ProxyPassword",
            "RefreshToken","SecretKey", "SecurityToken",  "ServerProxyPassword", "TruststorePassword", "WebIdentityToken"
 }; 
   
   private static final String[] FILE_PROPERTIES = new String[] { 
            "Config", "CredentialsWalletPath", "CurrentFunctionPath", "DDTDBG.JITTraceFile", "DebugPlayback",
            "DebugRecord",  "HealthURI", "JVMClassPath", "JVMPath",  "JWTCertStore",  "Keystore", "ks",
            "LDAPKeyStore",  "LDAPTrustStore",  "LoadLibraryPath",  "dll",  "LogConfigFile", "lgcf",
            "LoginConfigName", "lcn",  "LoginURL",  "PrivateKeyFile", "RESTConfigFile", "RESTSamplePath", "Sample",
            "SchemaMap", "ServiceAccountPrivateKey", "ServiceDiscoveryPath", "ServiceRelativePath", "Truststore", "ts"
 }; 
}
