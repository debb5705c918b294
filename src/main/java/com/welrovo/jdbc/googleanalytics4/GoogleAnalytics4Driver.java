/*
 * Declares the driver registered under the name GoogleAnalytics4 and the facts it reports to its
 * base class. Loading the class runs the static block. That block hands register a new driver
 * instance together with the session factory and the session and config template singletons. The
 * overridden getters then answer the base class: which third-party component list applies to a
 * caller, a test query for the UI, the UI resource file names, and which property names hold
 * secrets or refer to configuration. main passes command-line arguments to CommandLauncher, and
 * GoogleAnalytics4Portal reaches the same entry point.
 */
package com.welrovo.jdbc.googleanalytics4;

import com.welrovo.jdbc.googleanalytics4.adapter.GoogleAnalytics4ConfigTemplate;
import com.welrovo.jdbc.googleanalytics4.adapter.GoogleAnalytics4Factory;
import com.welrovo.jdbc.googleanalytics4.adapter.GoogleAnalytics4SessionTemplate;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.PhoenixDriver;
import com.welrovo.jdbc.googleanalytics4.portal.impl.command.CommandLauncher;
import com.ellefen.portal.api.Caller;

public class GoogleAnalytics4Driver extends PhoenixDriver {

    // Registration runs before the component and property lists below are assigned.
    static {
        // A static initializer runs once per class loader, on first use of the class. Reading
        // GoogleAnalytics4ConfigTemplate.INSTANCE here initializes that class first, so its
        // constructor has added every property before register receives the template.
        register("GoogleAnalytics4", new GoogleAnalytics4Driver(), new GoogleAnalytics4Factory(), GoogleAnalytics4SessionTemplate.INSTANCE, GoogleAnalytics4ConfigTemplate.INSTANCE, null, null);
    }

    private static final String[] jdbcComponents = {
            "gav://com.fasterxml.jackson.core:jackson-annotations:2.22",
            "gav://com.fasterxml.jackson.core:jackson-core:2.22.1",
            "gav://com.fasterxml.jackson.core:jackson-databind:2.22.1",
            "gav://com.fasterxml.jackson.dataformat:jackson-dataformat-xml:2.22.1",
            "gav://com.fasterxml:aalto-xml:1.3.1",
            "gav://commons-codec:commons-codec:1.16.0",
            "gav://commons-io:commons-io:2.17.0",
            "gav://commons-logging:commons-logging:1.2",
            "gav://org.apache.commons:commons-lang3:3.18.0",
            "gav://org.apache.httpcomponents:httpclient-win:4.5.14",
            "gav://org.apache.httpcomponents:httpclient:4.5.14",
            "gav://org.apache.httpcomponents:httpcore:4.4.16",
            "gav://org.apache.httpcomponents:httpmime:4.5.14",
            "gav://org.ccil.cowan.tagsoup:tagsoup:1.2.1",
            "gav://org.codehaus.woodstox:stax2-api:4.2.1",
            "gav://org.hsqldb:hsqldb:2.3.0",
            "gav://org.json:json:20231013"
    };

    /**
     * The same 17 coordinates as jdbcComponents, preceded by four CPE 2.3 identifiers. A version
     * change to a shared library has to be made in both arrays, because each caller sees only one
     * of them.
     */
    private static final String[] portalComponents = {
            "cpe:2.3:a:icu-project:international_components_for_unicode:74.1:*:*:*:*:*:*:*",
            "cpe:2.3:a:minizip_project:minizip:1.1:*:*:*:*:*:*:*",
            "cpe:2.3:a:pugixml_project:pugixml:1.8:*:*:*:*:*:*:*",
            "cpe:2.3:a:zlib:zlib:1.2.13:*:*:*:*:*:*:*",
            "gav://com.fasterxml.jackson.core:jackson-annotations:2.22",
            "gav://com.fasterxml.jackson.core:jackson-core:2.22.1",
            "gav://com.fasterxml.jackson.core:jackson-databind:2.22.1",
            "gav://com.fasterxml.jackson.dataformat:jackson-dataformat-xml:2.22.1",
            "gav://com.fasterxml:aalto-xml:1.3.1",
            "gav://commons-codec:commons-codec:1.16.0",
            "gav://commons-io:commons-io:2.17.0",
            "gav://commons-logging:commons-logging:1.2",
            "gav://org.apache.commons:commons-lang3:3.18.0",
            "gav://org.apache.httpcomponents:httpclient-win:4.5.14",
            "gav://org.apache.httpcomponents:httpclient:4.5.14",
            "gav://org.apache.httpcomponents:httpcore:4.4.16",
            "gav://org.apache.httpcomponents:httpmime:4.5.14",
            "gav://org.ccil.cowan.tagsoup:tagsoup:1.2.1",
            "gav://org.codehaus.woodstox:stax2-api:4.2.1",
            "gav://org.hsqldb:hsqldb:2.3.0",
            "gav://org.json:json:20231013"
    };

    /**
     * Property keys reported by getSecretPropertyNames, in case-insensitive alphabetical order
     * with the leading underscore entry first; the same array instance is returned on every call.
     */
    private static final String[] secretPropertyNames = {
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
     * Each long property name is followed by its short alias where one exists, e.g. Config then
     * cfg, and Sample then su. These are the same aliases GoogleAnalytics4ConfigTemplate registers
     * for those two properties; names without an alias stand alone.
     */
    private static final String[] configPropertyNames = {
            "Config", "cfg",
            "CredentialsWalletPath",
            "CurrentFunctionPath",
            "DDTDBG.JITTraceFile",
            "DebugPlayback", "dbgplayback",
            "DebugRecord", "dbgrecord",
            "HealthURI", "huri",
            "JVMClassPath", "jvmcp",
            "JVMPath", "jvmp",
            "JWTCertStore", "jwtcs",
            "Keystore", "ks",
            "LDAPKeyStore",
            "LDAPTrustStore",
            "LoadLibraryPath", "dll",
            "LogConfigFile", "lgcf",
            "LoginConfigName", "lcn",
            "LoginURL",
            "PrivateKeyFile",
            "RESTConfigFile",
            "RESTSamplePath",
            "Sample", "su",
            "SchemaMap", "smp",
            "ServiceAccountPrivateKey",
            "ServiceDiscoveryPath",
            "ServiceRelativePath",
            "Truststore", "ts"
    };

    public static void main(String[] args) {
        // Builds a launcher keyed to this class and hands it the arguments unchanged;
        // GoogleAnalytics4Portal substitutes --config when there are none.
        new CommandLauncher(GoogleAnalytics4Driver.class).run(args);
    }

    @Override
    public String[] getThirdPartyComponents(Caller caller) {
        // Only Caller.JDBC selects the shorter list; every other value, including null, gets
        // portalComponents. Both arrays are returned directly, not copied.
        return caller == Caller.JDBC ? jdbcComponents : portalComponents;
    }

    @Override
    public String getUITestConnectQuery() {
        // Lists each user schema and table, skipping the INFORMATION_SCHEMA and SYSTEM_LOBS
        // schemas and the _CONFIGURATION table, sorted by schema and then table name through ORDER
        // BY 1,2.
        return "SELECT t.TABLE_SCHEM,t.TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES t WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS') AND t.TABLE_NAME <> '_CONFIGURATION' ORDER BY 1,2";
    }

    @Override
    public String[] getUIResources() {
        // A new array of 14 file names is built per call, so a caller may alter the result without
        // affecting others.
        return new String[]{"2-create-table.svg", "consolidated.svg", "datastore_spritesheet.png", "exclamation-triangle.svg", "favicon.ico", "icon_check-blue.png", "icon_check-empty.png", "icon_check-light-gray.png", "icon_dimensions.svg", "icon_help-white.svg", "icon_metrics.svg", "portal-web.html.gz", "progress_logo.svg", "question-circle.svg"};
    }

    @Override
    public String[] getSecretPropertyNames() {
        return secretPropertyNames;
    }

    @Override
    public String[] getConfigPropertyNames() {
        return configPropertyNames;
    }
}
