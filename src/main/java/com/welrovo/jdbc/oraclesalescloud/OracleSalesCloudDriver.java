/*
 * Registers the Oracle Sales Cloud driver with the shared driver framework when the class loads,
 * tying together the driver instance, the adapter factory and the default session and config
 * templates. It also answers the framework's queries with fixed data: component lists chosen by
 * caller, a UI test query, property names and UI resource files. main hands command-line arguments
 * to CommandRunner for this class.
 */
package com.welrovo.jdbc.oraclesalescloud;

import com.welrovo.jdbc.oraclesalescloud.adapter.OracleSalesCloudConfigTemplate;
import com.welrovo.jdbc.oraclesalescloud.adapter.OracleSalesCloudFactory;
import com.welrovo.jdbc.oraclesalescloud.adapter.OracleSalesCloudSessionTemplate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.PhoenixDriver;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.command.CommandRunner;
import com.ellefen.portal.api.Caller;

public class OracleSalesCloudDriver extends PhoenixDriver
{
  public static void main( String[] args )
  {
    // By the time main runs, the class is already initialized, so the registration in the static
    // block has already happened.
    new CommandRunner( OracleSalesCloudDriver.class ).run( args );
  }

  static {
    // Static initializers run in source order, so this registration runs before the component and
    // property arrays declared below are assigned. Keep that order in mind before moving this
    // block or making registration read those arrays. The two trailing arguments are passed as
    // null.
    register( "OracleSalesCloud", new OracleSalesCloudDriver(), new OracleSalesCloudFactory(), OracleSalesCloudSessionTemplate.DEFAULT_TEMPLATE, OracleSalesCloudConfigTemplate.DEFAULT_TEMPLATE, null, null );
  }

  private static final String[] jdbcThirdPartyComponents = {
    "gav://com.fasterxml.jackson.core:jackson-annotations:2.15.2",
    "gav://com.fasterxml.jackson.core:jackson-core:2.15.2",
    "gav://com.fasterxml.jackson.core:jackson-databind:2.15.2",
    "gav://com.fasterxml.jackson.dataformat:jackson-dataformat-xml:2.15.2",
    "gav://com.fasterxml:aalto-xml:1.3.1",
    "gav://commons-codec:commons-codec:1.16.0",
    "gav://commons-io:commons-io:2.17.0",
    "gav://commons-logging:commons-logging:1.2",
    "gav://org.apache.commons:commons-lang3:3.18.0",
    "gav://org.apache.httpcomponents:httpclient-win:4.5.14",
    "gav://org.apache.httpcomponents:httpclient:4.5.14",
    "gav://org.apache.httpcomponents:httpcore:4.4.16",
    "gav://org.apache.httpcomponents:httpmime:4.5.14",
    "gav://org.codehaus.woodstox:stax2-api:4.2.1",
    "gav://org.hsqldb:hsqldb:2.3.0",
    "gav://org.json:json:20231013"};
  @Override
  public String[] getThirdPartyComponents( Caller caller )
  {
    // Only the JDBC caller gets the shorter list; every other caller, null included, gets the
    // portal list, which puts two CPE entries ahead of the same coordinates. The static array
    // itself is returned, so a caller that changes an element changes it for every later call.
    return caller == Caller.JDBC ? jdbcThirdPartyComponents : portalThirdPartyComponents;
  }

  private static final String[] portalThirdPartyComponents = {
    "cpe:2.3:a:icu-project:international_components_for_unicode:74.1:*:*:*:*:*:*:*",
    "cpe:2.3:a:pugixml_project:pugixml:1.8:*:*:*:*:*:*:*",
    "gav://com.fasterxml.jackson.core:jackson-annotations:2.15.2",
    "gav://com.fasterxml.jackson.core:jackson-core:2.15.2",
    "gav://com.fasterxml.jackson.core:jackson-databind:2.15.2",
    "gav://com.fasterxml.jackson.dataformat:jackson-dataformat-xml:2.15.2",
    "gav://com.fasterxml:aalto-xml:1.3.1",
    "gav://commons-codec:commons-codec:1.16.0",
    "gav://commons-io:commons-io:2.17.0",
    "gav://commons-logging:commons-logging:1.2",
    "gav://org.apache.commons:commons-lang3:3.18.0",
    "gav://org.apache.httpcomponents:httpclient-win:4.5.14",
    "gav://org.apache.httpcomponents:httpclient:4.5.14",
    "gav://org.apache.httpcomponents:httpcore:4.4.16",
    "gav://org.apache.httpcomponents:httpmime:4.5.14",
    "gav://org.codehaus.woodstox:stax2-api:4.2.1",
    "gav://org.hsqldb:hsqldb:2.3.0",
    "gav://org.json:json:20231013"};

  @Override
  public String getUITestConnectQuery()
  {
    // Lists schema and table names from INFORMATION_SCHEMA.SYSTEM_TABLES. It leaves out the
    // INFORMATION_SCHEMA and SYSTEM_LOBS schemas and any table named _CONFIGURATION. ORDER BY 1,2
    // sorts by the two selected columns, schema first and then table.
    return "SELECT t.TABLE_SCHEM,t.TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES t "+
     "WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS') "+
     "AND t.TABLE_NAME <> '_CONFIGURATION' ORDER BY 1,2";
  }


  /**
   * Names treated as sensitive parameters; as with the other arrays here, the same instance is
   * handed out on every call.
   */
  private static final String[] sensitiveParameterNames = {
    "_DebugRecordPassword", "AccessKey", "AccessToken", "APIKey", "AppSpecifiedOptions",
    "ClientID", "ClientSecret", "CustomAuthParams", "EntraAccessToken", "ImpersonateUserPassword",
    "JWTCertPassword", "KeyPassword", "KeystorePassword", "LDAPKeyPassword", "LDAPKeyStorePassword",
    "LDAPPassword", "LDAPTrustStorePassword", "OAuthCode", "Password",
    "PrivateKeyContent", "PrivateKeyPassphrase", "ProxyPassword", "RefreshToken", "SecretKey",
    "SecurityToken", "ServerProxyPassword", "TruststorePassword", "WebIdentityToken"
  };
  @Override
  public String[] getSensitiveParameterNames()
  {
    return sensitiveParameterNames;
  }

  /**
   * Several long names are followed by a short form, such as JVMPath and jvmp, and both spellings
   * are listed.
   */
  private static final String[] connectionPropertyNames = {
    "Config", "CredentialsWalletPath", "CurrentFunctionPath", "DDTDBG.JITTraceFile", "DebugPlayback",
    "dbgplayback", "DebugRecord", "dbgrecord", "HealthURI", "huri",
    "JVMClassPath", "jvmcp", "JVMPath", "jvmp", "JWTCertStore",
    "Keystore", "ks", "LDAPKeyStore", "LDAPTrustStore", "LoadLibraryPath",
    "dll", "LogConfigFile", "lgcf", "LoginConfigName", "lcn",
    "LoginURL", "PrivateKeyFile", "RESTConfigFile", "RESTSamplePath", "Sample",
    "SchemaMap", "smp", "ServiceAccountPrivateKey", "ServiceDiscoveryPath", "ServiceRelativePath",
    "Truststore", "ts"
  };
  @Override
  public String[] getConnectionPropertyNames()
  {
    return connectionPropertyNames;
  }

  @Override
  public String[] getUIResources()
  {
    // Unlike the arrays above, a fresh array is built on each call, so a caller may change it
    // without affecting others.
    return new String[] {"2-create-table.svg", "consolidated.svg", "datastore_spritesheet.png", "exclamation-triangle.svg", "favicon.ico", "icon_check-blue.png", "icon_check-empty.png", "icon_check-light-gray.png", "icon_dimensions.svg", "icon_help-white.svg", "icon_metrics.svg", "portal-web.html.gz", "progress_logo.svg", "question-circle.svg"};
  }


}
