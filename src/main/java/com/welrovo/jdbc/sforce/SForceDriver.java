/*
 * Registers this driver when the class is first initialised, together with its factory and its
 * session and configuration templates. It also answers the host framework's fixed questions about
 * the driver: which bundled components to report, which connection properties are secret or
 * hidden, which UI resource files exist and which SQL a UI connection test runs. The command-line
 * entry point passes its arguments to a command runner bound to this class.
 */
package com.welrovo.jdbc.sforce;

import com.welrovo.jdbc.sforce.adapter.SfConfigTemplate;
import com.welrovo.jdbc.sforce.adapter.SfFactory;
import com.welrovo.jdbc.sforce.adapter.SfSessionTemplate;
import com.welrovo.jdbc.sforce.phoenix.api.PhoenixDriver;
import com.welrovo.jdbc.sforce.portal.impl.command.CommandRunner;
import com.ellefen.portal.api.Caller;

public class SForceDriver extends PhoenixDriver {
    static {
        // Static initialisers run in source order, so this block runs before the arrays below are
        // assigned, and anything reached during registration would see them as null. Keep that
        // order in mind when moving code. The last two arguments are passed as null.
        registerDriver(
                "SForce",
                new SForceDriver(),
                new SfFactory(),
                SfSessionTemplate.INSTANCE,
                SfConfigTemplate.INSTANCE,
                null, null);
    }

    /**
     * Returned only to the JDBC caller. It equals COMPONENTS without that list's first two
     * entries, so an entry added or removed here must be changed in both lists.
     */
    private static final String[] JDBC_COMPONENTS = new String[]{
            "gav://com.fasterxml.jackson.core:jackson-annotations:2.15.2",
            "gav://com.fasterxml.jackson.core:jackson-core:2.15.2",
            "gav://com.fasterxml.jackson.core:jackson-databind:2.15.2",
            "gav://com.fasterxml.jackson.dataformat:jackson-dataformat-xml:2.15.2",
            "gav://com.fasterxml:aalto-xml:1.3.1",
            "gav://com.ibm.icu:icu4j-charset:74.2",
            "gav://com.ibm.icu:icu4j-localespi:74.2",
            "gav://com.ibm.icu:icu4j:74.2",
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
     * Returned to every other caller, null included. The first two entries are CPE identifiers and
     * the rest are the same coordinate strings as in the JDBC list.
     */
    private static final String[] COMPONENTS = new String[]{
            "cpe:2.3:a:icu-project:international_components_for_unicode:74.1:*:*:*:*:*:*:*",
            "cpe:2.3:a:pugixml_project:pugixml:1.8:*:*:*:*:*:*:*",
            "gav://com.fasterxml.jackson.core:jackson-annotations:2.15.2",
            "gav://com.fasterxml.jackson.core:jackson-core:2.15.2",
            "gav://com.fasterxml.jackson.core:jackson-databind:2.15.2",
            "gav://com.fasterxml.jackson.dataformat:jackson-dataformat-xml:2.15.2",
            "gav://com.fasterxml:aalto-xml:1.3.1",
            "gav://com.ibm.icu:icu4j-charset:74.2",
            "gav://com.ibm.icu:icu4j-localespi:74.2",
            "gav://com.ibm.icu:icu4j:74.2",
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
     * Names reported through getSecretPropertyNames, spelled and cased exactly as written; the
     * array itself is handed out, not a copy.
     */
    private static final String[] SECRET_PROPERTY_NAMES = new String[]{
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
     * Several long names are directly followed by a short lowercase spelling, such as JVMPath then
     * jvmp or Truststore then ts. Both spellings are kept as separate entries, so a property that
     * has a short form needs both strings here.
     */
    private static final String[] HIDDEN_PROPERTY_NAMES = new String[]{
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
            "ServiceRelativePath",
            "Truststore",
            "ts"
    };

    /**
     * Passes every argument through unchanged; SForcePortal calls this with a default argument
     * when it receives none.
     */
    public static void main(String[] args) {
        CommandRunner r = new CommandRunner(SForceDriver.class);
        r.run(args);
    }

    @Override
    public String[] getThirdPartyComponents(Caller caller) {
        // The identity comparison with the enum constant means only Caller.JDBC gets the shorter
        // list, and any other value, null included, gets COMPONENTS.
        return caller == Caller.JDBC ? JDBC_COMPONENTS : COMPONENTS;
    }

    @Override
    public String getUITestConnectQuery() {
        // Lists each table as schema and table name, leaving out the two system schemas and the
        // table named _CONFIGURATION. The result is ordered by schema, then table, so it comes
        // back in the same order each time.
        return "SELECT t.TABLE_SCHEM,t.TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES t"
                + " WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS') AND t.TABLE_NAME <> '_CONFIGURATION'"
                + " ORDER BY 1,2";
    }

    @Override
    public String[] getUIResources() {
        // A new array is built on each call. One of the files is a gzip-compressed HTML page, and
        // the others are images and an icon.
        return new String[]{
                "2-create-table.svg",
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
                "question-circle.svg"
        };
    }

    @Override
    public String[] getSecretPropertyNames() {
        return SECRET_PROPERTY_NAMES;
    }

    @Override
    public String[] getHiddenPropertyNames() {
        return HIDDEN_PROPERTY_NAMES;
    }
}
