/*
 * Registers the AutoREST driver with the Phoenix framework as soon as the class loads. It then
 * overrides PhoenixDriver getters to return fixed data: which third-party components ship with it,
 * where the UI starts and which resources it serves, a query that tests a connection, and which
 * property names hold secrets or point at files and configuration. main passes command-line
 * arguments to CommandRunner, and AutoRESTPortal reaches main with a default argument.
 */
package com.welrovo.jdbc.autorest;

import com.welrovo.jdbc.autorest.adapter.AutoRESTConfigTemplate;
import com.welrovo.jdbc.autorest.adapter.AutoRESTFactory;
import com.welrovo.jdbc.autorest.adapter.AutoRESTSessionTemplate;
import com.welrovo.jdbc.autorest.phoenix.api.PhoenixDriver;
import com.welrovo.jdbc.autorest.portal.impl.command.CommandRunner;
import com.ellefen.portal.api.Caller;

public class AutoRESTDriver extends PhoenixDriver {
	// Registration runs before the component and property name tables below are assigned.
	static {
		// Reading AutoRESTConfigTemplate.DEFAULT_INSTANCE here initializes that class, so its
		// constructor has declared all its connection properties before registerDriver receives
		// the instance. The name "AutoREST" matches the one AutoRESTFactory passes to its parent.
		registerDriver("AutoREST", new AutoRESTDriver(), new AutoRESTFactory(), AutoRESTSessionTemplate.DEFAULT_INSTANCE, AutoRESTConfigTemplate.DEFAULT_INSTANCE, null, null);
	}

	private final static String[] jdbcThirdPartyComponents = {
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
		"gav://org.json:json:20231013",
		"gav://org.yaml:snakeyaml:2.0"
	};

	/**
	 * Four CPE 2.3 identifiers come first, followed by the JDBC list repeated entry for entry, so
	 * the two lists stay in step only when both are edited together.
	 */
	private final static String[] uiThirdPartyComponents = {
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
		"gav://org.json:json:20231013",
		"gav://org.yaml:snakeyaml:2.0"
	};

	/**
	 * Holds long property names only, with no short aliases, and getSecretPropertyNames returns it
	 * unchanged.
	 */
	private final static String[] secretPropertyNames = {
		"_DebugRecordPassword", "AccessKey", "AccessToken", "APIKey", "AppSpecifiedOptions",
		"ClientID", "ClientSecret", "CustomAuthParams", "EntraAccessToken", "ImpersonateUserPassword",
		"JWTCertPassword", "KeyPassword", "KeystorePassword", "LDAPKeyPassword", "LDAPKeyStorePassword",
		"LDAPPassword", "LDAPTrustStorePassword", "OAuthCode", "Password", "PrivateKeyContent",
		"PrivateKeyPassphrase", "ProxyPassword", "RefreshToken", "SecretKey", "SecurityToken",
		"ServerProxyPassword", "TruststorePassword", "WebIdentityToken"
	};

	/**
	 * Mixes long names with their short aliases, such as Config/cfg, RESTConfigFile/rcf,
	 * RESTSamplePath/rsp and Sample/su, which are the same pairs AutoRESTConfigTemplate registers,
	 * so those properties appear under both spellings.
	 */
	private final static String[] configPropertyNames = {
		"Config", "cfg", "CredentialsWalletPath", "CurrentFunctionPath",
		"DDTDBG.JITTraceFile", "DebugPlayback", "dbgplayback", "DebugRecord", "dbgrecord",
		"HealthURI", "huri", "JVMClassPath", "jvmcp", "JVMPath", "jvmp",
		"JWTCertStore", "jwtcs", "Keystore", "ks", "LDAPKeyStore", "LDAPTrustStore",
		"LoadLibraryPath", "dll", "LogConfigFile", "lgcf", "LoginConfigName", "lcn",
		"LoginURL", "PrivateKeyFile", "RESTConfigFile", "rcf", "RESTSamplePath",
		"rsp", "Sample", "su", "SchemaMap", "smp", "ServiceAccountPrivateKey",
		"ServiceDiscoveryPath", "ServiceRelativePath", "Truststore", "ts"
	};

	/**
	 * Passes the arguments unchanged to a CommandRunner bound to this class; AutoRESTPortal calls
	 * this with --config when it is given no arguments.
	 */
	public static void main(final String[] args) {
		(new CommandRunner(AutoRESTDriver.class)).run(args);
	}

	@Override
	public String[] getThirdPartyComponents(final Caller caller) {
		// Only Caller.JDBC gets the JDBC list; any other caller, null included, gets the UI list.
		return (caller == Caller.JDBC) ? jdbcThirdPartyComponents : uiThirdPartyComponents;
	}

	@Override
	public String getUILaunchPath() {
		return "arc.html";
	}

	@Override
	public String getUITestConnectQuery() {
		// Lists user tables, skipping the INFORMATION_SCHEMA and SYSTEM_LOBS schemas and the
		// _CONFIGURATION table, sorted by schema and then by table name.
		return "SELECT t.TABLE_SCHEM,t.TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES t"
				+ " WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS')"
				+ " AND t.TABLE_NAME <> '_CONFIGURATION' ORDER BY 1,2";
	}

	@Override
	public String[] getUIResources() {
		// A new array is built on each call, so a caller may change it without affecting later
		// calls.
		return new String[] {"2-create-table.svg",
				"arcui-icon-auth.svg",
				"arcui-icon-config.svg",
				"arcui-icon-connector.svg",
				"arcui-icon-diagnostic.svg",
				"arcui_home_screen_whitebg.png",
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
				"new-sql.svg",
				"portal-web.html.gz",
				"primary-key.svg",
				"progress_logo.svg",
				"question-circle.svg",
				"rest-config.svg",
				"settings.svg"
		};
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
