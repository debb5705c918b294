/*
 * Registers the MongoDB driver with the PhoenixDriver base when the class loads, handing over a
 * driver instance, a factory and the session and config templates. The instance then answers the
 * base class's queries: which third-party components to report for a caller, which SQL to run as a
 * connection test, which bundled UI resource files exist, which connection properties hold secrets
 * and which name files or paths. Running the class directly passes the command-line arguments to a
 * CommandHandler bound to this driver class.
 */
package com.welrovo.jdbc.mongodb;

import com.welrovo.jdbc.mongodb.adapter.MongoDBConfigTemplate;
import com.welrovo.jdbc.mongodb.adapter.MongoDBFactory;
import com.welrovo.jdbc.mongodb.adapter.MongoDBSessionTemplate;
import com.welrovo.jdbc.mongodb.phoenix.api.PhoenixDriver;
import com.welrovo.jdbc.mongodb.portal.impl.command.CommandHandler;
import com.ellefen.portal.api.Caller;

public class MongoDBDriver extends PhoenixDriver {
   static {
      // Java runs static initializers and static field assignments in source order, so this
      // registration executes before jdbcComponents, nonJdbcComponents and the property-name
      // arrays below are assigned; any of them read during this call are still null.
      registerDriverAndInit("MongoDB",
              new MongoDBDriver(),
              new MongoDBFactory(),
              MongoDBSessionTemplate.INSTANCE,
              MongoDBConfigTemplate.INSTANCE,
              null, null);
   }

   /**
    * Maven-style group:artifact:version identifiers, reported to JDBC callers.
    */
   private static final String[] jdbcComponents = new String[]{"gav://com.fasterxml.jackson.core:jackson-annotations:2.22", "gav://com.fasterxml.jackson.core:jackson-core:2.22.1", "gav://com.fasterxml.jackson.core:jackson-databind:2.22.1", "gav://com.fasterxml.jackson.dataformat:jackson-dataformat-xml:2.22.1", "gav://com.fasterxml:aalto-xml:1.3.1", "gav://commons-codec:commons-codec:1.16.0", "gav://commons-io:commons-io:2.17.0", "gav://commons-logging:commons-logging:1.2", "gav://org.apache.commons:commons-lang3:3.18.0", "gav://org.apache.httpcomponents:httpclient-win:4.5.14", "gav://org.apache.httpcomponents:httpclient:4.5.14", "gav://org.apache.httpcomponents:httpcore:4.4.16", "gav://org.apache.httpcomponents:httpmime:4.5.14", "gav://org.codehaus.woodstox:stax2-api:4.2.1", "gav://org.hsqldb:hsqldb:2.3.0", "gav://org.json:json:20231013", "gav://org.mongodb:mongodb-driver-sync:3.12.8"};
   /**
    * The same identifiers as jdbcComponents, preceded by two CPE identifiers; reported to every
    * other caller.
    */
   private static final String[] nonJdbcComponents = new String[]{"cpe:2.3:a:icu-project:international_components_for_unicode:74.1:*:*:*:*:*:*:*", "cpe:2.3:a:pugixml_project:pugixml:1.8:*:*:*:*:*:*:*", "gav://com.fasterxml.jackson.core:jackson-annotations:2.22", "gav://com.fasterxml.jackson.core:jackson-core:2.22.1", "gav://com.fasterxml.jackson.core:jackson-databind:2.22.1", "gav://com.fasterxml.jackson.dataformat:jackson-dataformat-xml:2.22.1", "gav://com.fasterxml:aalto-xml:1.3.1", "gav://commons-codec:commons-codec:1.16.0", "gav://commons-io:commons-io:2.17.0", "gav://commons-logging:commons-logging:1.2", "gav://org.apache.commons:commons-lang3:3.18.0", "gav://org.apache.httpcomponents:httpclient-win:4.5.14", "gav://org.apache.httpcomponents:httpclient:4.5.14", "gav://org.apache.httpcomponents:httpcore:4.4.16", "gav://org.apache.httpcomponents:httpmime:4.5.14", "gav://org.codehaus.woodstox:stax2-api:4.2.1", "gav://org.hsqldb:hsqldb:2.3.0", "gav://org.json:json:20231013", "gav://org.mongodb:mongodb-driver-sync:3.12.8"};
   
   public static void main(String[] args) {
      (new CommandHandler(MongoDBDriver.class)).run(args);
   }

   @Override
   public String[] getThirdPartyComponents(Caller caller) {
      // Reference comparison: only the JDBC constant selects the shorter list, and any other
      // value, null included, gets nonJdbcComponents. Both arrays are shared, so a caller that
      // writes into the result changes it for all later calls.
      return caller == Caller.JDBC ? jdbcComponents : nonJdbcComponents;
   }

   @Override
   public String getUITestConnectQuery() {
      // Lists schema and table names from the HSQLDB system table catalogue, leaving out the
      // INFORMATION_SCHEMA and SYSTEM_LOBS schemas and the _CONFIGURATION table, ordered by schema
      // and then table.
      return "SELECT t.TABLE_SCHEM,t.TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES t WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS') AND t.TABLE_NAME <> '_CONFIGURATION' ORDER BY 1,2";
   }

   @Override
   public String[] getUIResources() {
      // A fresh array is built on each call, unlike the other list methods, so callers may change
      // it freely.
      return new String[]{"2-create-table.svg",
                          "consolidated.svg",
                          "datastore_spritesheet.png",
                          "exclamation-triangle.svg",
                          "favicon.ico",
                          "icon_check-blue.png",
                          "icon_check-empty.png",
                          "icon_check-light-gray.png",
                          "icon_dimensions.svg",
                          "icon_help-white.svg",
                          "icon_metrics.svg",
                          "portal-web.html.gz",
                          "progress_logo.svg",
                          "question-circle.svg"};
   }

   private static final String[] secretPropertyNames2;
   private static final String[] connectionPropertyNames;

   @Override
   public String[] listSecretPropertyNames() {
      return secretPropertyNames2;
   }

   @Override
   public String[] listDebugFileProperties() {
      // Long names and their short aliases both appear, such as JVMPath and jvmp or Truststore and
      // ts, so either spelling of an option is listed.
      return connectionPropertyNames;
   }

   static {
      secretPropertyNames2 = new String[]{"_DebugRecordPassword", "AccessKey", "AccessToken", "APIKey", "AppSpecifiedOptions", "ClientID", "ClientSecret", "CustomAuthParams", "EntraAccessToken", "ImpersonateUserPassword", "JWTCertPassword", "KeyPassword", "KeystorePassword", "LDAPKeyPassword", "LDAPKeyStorePassword", "LDAPPassword", "LDAPTrustStorePassword", "OAuthCode", "Password", "PrivateKeyContent", "PrivateKeyPassphrase", "ProxyPassword", "RefreshToken", "SecretKey", "SecurityToken", "ServerProxyPassword", "TruststorePassword", "WebIdentityToken"};
      connectionPropertyNames = new String[]{"Config", "CredentialsWalletPath", "CurrentFunctionPath", "DDTDBG.JITTraceFile", "DebugPlayback", "DebugRecord", "HealthURI", "huri", "JVMClassPath", "jvmcp", "JVMPath", "jvmp", "JWTCertStore", "Keystore", "ks", "LDAPKeyStore", "LDAPTrustStore", "LoadLibraryPath", "dll", "LogConfigFile", "lgcf", "LoginConfigName", "lcn", "LoginURL", "PrivateKeyFile", "RESTConfigFile", "RESTSamplePath", "Sample", "SchemaMap", "schemadefinition", "smp", "ServiceAccountPrivateKey", "ServiceDiscoveryPath", "ServiceRelativePath", "Truststore", "ts"};
   }
}
