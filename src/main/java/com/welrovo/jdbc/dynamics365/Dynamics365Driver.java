/*
 * Registers a Dynamics365 driver with the PhoenixDriver base when the class loads, then answers
 * the base's questions about it: which third-party components to report, which query the UI runs
 * to test a connection, which UI resource files exist, and which property names are sensitive or
 * are connection properties. The registration also passes the factory and the session and config
 * templates. Reading Dynamics365ConfigTemplate.instance there makes that class initialize and run
 * its constructor. Running main hands the command-line arguments to CommandProcessor.
 */
package com.welrovo.jdbc.dynamics365;

import com.welrovo.jdbc.dynamics365.adapter.Dynamics365ConfigTemplate;
import com.welrovo.jdbc.dynamics365.adapter.Dynamics365Factory;
import com.welrovo.jdbc.dynamics365.adapter.Dynamics365SessionTemplate;
import com.welrovo.jdbc.dynamics365.phoenix.api.PhoenixDriver;
import com.welrovo.jdbc.dynamics365.portal.impl.command.CommandProcessor;
import com.ellefen.portal.api.Caller;

public class Dynamics365Driver extends PhoenixDriver {

    // registers this driver together with its factory and templates
    static {
        // Runs once, when this class is first initialized, so the driver, factory and templates
        // are registered before any instance method here is called; the last two arguments are
        // passed as null.
        registerDriver("Dynamics365", new Dynamics365Driver(), new Dynamics365Factory(), Dynamics365SessionTemplate.INSTANCE, Dynamics365ConfigTemplate.instance, null, null);
    }

    /**
     * Command-line entry point that leaves all argument handling to CommandProcessor, bound to
     * this driver class; Dynamics365Portal calls it with --config when started without arguments.
     */
    public static void main(String[] args) {
        new CommandProcessor(Dynamics365Driver.class).run(args);
    }

    private static final String[] jdbcThirdPartyComponents = {
        "gav://com.fasterxml.jackson.core:jackson-annotations:2.22",
        "gav://com.fasterxml.jackson.core:jackson-core:2.22.1",
        "gav://com.fasterxml.jackson.core:jackson-databind:2.22.1",
        "gav://com.fasterxml.jackson.dataformat:jackson-dataformat-xml:2.22.1",
        "gav://com.fasterxml:aalto-xml:1.3.1",
        "gav://com.google.code.gson:gson:2.13.1",
        "gav://commons-codec:commons-codec:1.16.0",
        "gav://commons-io:commons-io:2.17.0",
        "gav://commons-logging:commons-logging:1.2",
        "gav://org.apache.commons:commons-lang3:3.18.0",
        "gav://org.apache.httpcomponents:httpclient-win:4.5.14",
        "gav://org.apache.httpcomponents:httpclient:4.5.14",
        "gav://org.apache.httpcomponents:httpcore:4.4.16",
        "gav://org.apache.httpcomponents:httpmime:4.5.14",
        "gav://org.apache.olingo:odata-client-api:4.8.0",
        "gav://org.apache.olingo:odata-client-core:4.8.0",
        "gav://org.apache.olingo:odata-commons-api:4.8.0",
        "gav://org.apache.olingo:odata-commons-core:4.8.0",
        "gav://org.apache.olingo:olingo-odata2-api:2.0.11",
        "gav://org.apache.olingo:olingo-odata2-client-api:2.0.11",
        "gav://org.apache.olingo:olingo-odata2-client-core:2.0.11",
        "gav://org.apache.olingo:olingo-odata2-core:2.0.11",
        "gav://org.codehaus.woodstox:stax2-api:4.2.1",
        "gav://org.hsqldb:hsqldb:2.3.0",
        "gav://org.json:json:20231013",
        "gav://org.slf4j:slf4j-api:1.7.36",
        "gav://org.slf4j:slf4j-jdk14:1.7.36"
    };

    /**
     * Component list for every other caller: four cpe:2.3 entries first, then the same 27 gav
     * entries as jdbcThirdPartyComponents, so a dependency change has to be made in both arrays.
     */
    private static final String[] thirdPartyComponents = {
        "cpe:2.3:a:icu-project:international_components_for_unicode:74.1:*:*:*:*:*:*:*",
        "cpe:2.3:a:minizip_project:minizip:1.1:*:*:*:*:*:*:*",
        "cpe:2.3:a:pugixml_project:pugixml:1.8:*:*:*:*:*:*:*",
        "cpe:2.3:a:zlib:zlib:1.2.13:*:*:*:*:*:*:*",
        "gav://com.fasterxml.jackson.core:jackson-annotations:2.22",
        "gav://com.fasterxml.jackson.core:jackson-core:2.22.1",
        "gav://com.fasterxml.jackson.core:jackson-databind:2.22.1",
        "gav://com.fasterxml.jackson.dataformat:jackson-dataformat-xml:2.22.1",
        "gav://com.fasterxml:aalto-xml:1.3.1",
        "gav://com.google.code.gson:gson:2.13.1",
        "gav://commons-codec:commons-codec:1.16.0",
        "gav://commons-io:commons-io:2.17.0",
        "gav://commons-logging:commons-logging:1.2",
        "gav://org.apache.commons:commons-lang3:3.18.0",
        "gav://org.apache.httpcomponents:httpclient-win:4.5.14",
        "gav://org.apache.httpcomponents:httpclient:4.5.14",
        "gav://org.apache.httpcomponents:httpcore:4.4.16",
        "gav://org.apache.httpcomponents:httpmime:4.5.14",
        "gav://org.apache.olingo:odata-client-api:4.8.0",
        "gav://org.apache.olingo:odata-client-core:4.8.0",
        "gav://org.apache.olingo:odata-commons-api:4.8.0",
        "gav://org.apache.olingo:odata-commons-core:4.8.0",
        "gav://org.apache.olingo:olingo-odata2-api:2.0.11",
        "gav://org.apache.olingo:olingo-odata2-client-api:2.0.11",
        "gav://org.apache.olingo:olingo-odata2-client-core:2.0.11",
        "gav://org.apache.olingo:olingo-odata2-core:2.0.11",
        "gav://org.codehaus.woodstox:stax2-api:4.2.1",
        "gav://org.hsqldb:hsqldb:2.3.0",
        "gav://org.json:json:20231013",
        "gav://org.slf4j:slf4j-api:1.7.36",
        "gav://org.slf4j:slf4j-jdk14:1.7.36"
    };

    /**
     * Returned unchanged by getSensitivePropertyNames; most of these names refer to passwords,
     * keys, tokens or secrets.
     */
    private static final String[] sensitivePropertyNames = {
        "_DebugRecordPassword",
        "AccessKey",
        "AccessToken",
        "APIKey",
        "AppSpecifiedOptions",
        "ClientID",
        "ClientSecret",
        "CustomAuthParams",
        "EntraAccessToken",
        "ImpersonateUserPassword",
        "JWTCertPassword",
        "KeyPassword",
        "KeystorePassword",
        "LDAPKeyPassword",
        "LDAPKeyStorePassword",
        "LDAPPassword",
        "LDAPTrustStorePassword",
        "OAuthCode",
        "Password",
        "PrivateKeyContent",
        "PrivateKeyPassphrase",
        "ProxyPassword",
        "RefreshToken",
        "SecretKey",
        "SecurityToken",
        "ServerProxyPassword",
        "TruststorePassword",
        "WebIdentityToken"
    };

    /**
     * Returned unchanged by getConnectionPropertyNames. Several long names are followed by a short
     * spelling, such as JVMPath then jvmp or Truststore then ts, so both forms are in the list;
     * others, such as Config or LoginURL, appear once.
     */
    private static final String[] connectionPropertyNames = {
        "Config",
        "CredentialsWalletPath",
        "CurrentFunctionPath",
        "DDTDBG.JITTraceFile",
        "DebugPlayback",
        "dbgplayback",
        "DebugRecord",
        "dbgrecord",
        "HealthURI",
        "huri",
        "JVMClassPath",
        "jvmcp",
        "JVMPath",
        "jvmp",
        "JWTCertStore",
        "jwtcs",
        "Keystore",
        "ks",
        "LDAPKeyStore",
        "LDAPTrustStore",
        "LoadLibraryPath",
        "dll",
        "LogConfigFile",
        "lgcf",
        "LoginConfigName",
        "lcn",
        "LoginURL",
        "PrivateKeyFile",
        "RESTConfigFile",
        "RESTSamplePath",
        "Sample",
        "SchemaMap",
        "smp",
        "ServiceAccountPrivateKey",
        "ServiceDiscoveryPath",
        "sdp",
        "ServiceRelativePath",
        "srp",
        "Truststore",
        "ts"
    };

    /**
     * Compares by identity: only Caller.JDBC gets the gav-only list, and any other value, null
     * included, gets the list with the cpe entries. Either way the shared static array itself is
     * returned, so writing into it would change what every later call returns.
     */
    @Override
    public String[] getThirdPartyComponents(Caller caller) {
        return caller == Caller.JDBC ? jdbcThirdPartyComponents : thirdPartyComponents;
    }

    /**
     * Lists schema and table name pairs from INFORMATION_SCHEMA.SYSTEM_TABLES, leaving out the
     * INFORMATION_SCHEMA and SYSTEM_LOBS schemas and any table named _CONFIGURATION, sorted by
     * schema and then by table name.
     */
    @Override
    public String getUITestConnectQuery() {
        return "SELECT t.TABLE_SCHEM,t.TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES t WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS') AND t.TABLE_NAME <> '_CONFIGURATION' ORDER BY 1,2";
    }

    /**
     * Builds a fresh array of 14 file names on each call, while the other getters here return
     * shared static arrays.
     */
    @Override
    public String[] getUIResources() {
        return new String[]{"2-create-table.svg", "consolidated.svg", "datastore_spritesheet.png", "exclamation-triangle.svg", "favicon.ico", "icon_check-blue.png", "icon_check-empty.png", "icon_check-light-gray.png", "icon_dimensions.svg", "icon_help-white.svg", "icon_metrics.svg", "portal-web.html.gz", "progress_logo.svg", "question-circle.svg"};
    }

    /**
     * Returns the static array itself, not a copy.
     */
    @Override
    public String[] getSensitivePropertyNames() {
        return sensitivePropertyNames;
    }

    /**
     * Returns the static array itself, not a copy.
     */
    @Override
    public String[] getConnectionPropertyNames() {
        return connectionPropertyNames;
    }

}
