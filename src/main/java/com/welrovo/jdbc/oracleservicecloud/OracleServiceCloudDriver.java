/*
 * Driver entry class whose static initializer registers one instance of itself, together with its
 * factory, session template and config template, when the class is initialized. The remaining
 * methods answer fixed lookups from hard-coded values: a component list chosen by the caller, a
 * test query, UI resource names, and the sensitive and connection option names. main hands its
 * command-line arguments to a command launcher built for this class.
 */
package com.welrovo.jdbc.oracleservicecloud;

import com.welrovo.jdbc.oracleservicecloud.adapter.OracleServiceCloudConfigTemplate;
import com.welrovo.jdbc.oracleservicecloud.adapter.OracleServiceCloudFactory;
import com.welrovo.jdbc.oracleservicecloud.adapter.OracleServiceCloudSessionTemplate;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixDriver;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.command.CommandLauncher;
import com.ellefen.portal.api.Caller;

public class OracleServiceCloudDriver extends PhoenixDriver {
	static {
		// register is reached through this class's own name; it receives the driver name, a fresh
		// driver, the factory and the two template singletons, with the last two arguments null.
		com.welrovo.jdbc.oracleservicecloud.OracleServiceCloudDriver.register("OracleServiceCloud",
				new OracleServiceCloudDriver(), new OracleServiceCloudFactory(),
				OracleServiceCloudSessionTemplate.INSTANCE, OracleServiceCloudConfigTemplate.INSTANCE, null, null);
	}

	@Override
	public String[] getThirdPartyComponents(Caller caller) {
		// Only Caller.JDBC gets the JDBC list; every other caller value, null included, gets the
		// portal list. Both arrays are static, so each call returns the same instance.
		return (caller == Caller.JDBC ? jdbcThirdPartyComponents : portalThirdPartyComponents);
	}

	public static void main(String[] args) {
		// All arguments go unchanged to a CommandLauncher created for this driver class.
		new CommandLauncher(OracleServiceCloudDriver.class).run(args);
	}

	@Override
	public String getUITestConnectQuery() {
		// Lists each schema and table name from INFORMATION_SCHEMA.SYSTEM_TABLES, leaving out the
		// INFORMATION_SCHEMA and SYSTEM_LOBS schemas and any table named _CONFIGURATION, sorted by
		// schema and then by table.
		return "SELECT t.TABLE_SCHEM,t.TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES t"
				+ " WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS') AND t.TABLE_NAME <> '_CONFIGURATION'"
				+ " ORDER BY 1,2";
	}

	@Override
	public String[] getUIResources() {
		// A new array of the 14 UI file names is built on each call.
		String[] list = new String[] { "2-create-table.svg", "consolidated.svg",
				"datastore_spritesheet.png", "exclamation-triangle.svg", "favicon.ico",
				"icon_check-blue.png", "icon_check-empty.png", "icon_check-light-gray.png",
				"icon_dimensions.svg", "icon_help-white.svg", "icon_metrics.svg", "portal-web.html.gz",
				"progress_logo.svg", "question-circle.svg" };
		return list;
	}

	private static final String[] jdbcThirdPartyComponents = new String[] {
			"gav://com.fasterxml.jackson.core:jackson-annotations:2.22",
			"gav://com.fasterxml.jackson.core:jackson-core:2.22.1",
			"gav://com.fasterxml.jackson.core:jackson-databind:2.22.1",
			"gav://com.fasterxml.jackson.dataformat:jackson-dataformat-xml:2.22.1",
			"gav://com.fasterxml:aalto-xml:1.3.1", "gav://commons-codec:commons-codec:1.16.0",
			"gav://commons-io:commons-io:2.17.0", "gav://commons-logging:commons-logging:1.2",
			"gav://org.apache.commons:commons-lang3:3.18.0",
			"gav://org.apache.httpcomponents:httpclient-win:4.5.14",
			"gav://org.apache.httpcomponents:httpclient:4.5.14",
			"gav://org.apache.httpcomponents:httpcore:4.4.16",
			"gav://org.apache.httpcomponents:httpmime:4.5.14",
			"gav://org.codehaus.woodstox:stax2-api:4.2.1", "gav://org.hsqldb:hsqldb:2.3.0",
			"gav://org.json:json:20231013" };

	/**
	 * The same 16 coordinates as the JDBC list, preceded by two CPE 2.3 names, so portal callers
	 * get 18 entries.
	 */
	private static final String[] portalThirdPartyComponents = new String[] {
			"cpe:2.3:a:icu-project:international_components_for_unicode:74.1:*:*:*:*:*:*:*",
			"cpe:2.3:a:pugixml_project:pugixml:1.8:*:*:*:*:*:*:*",
			"gav://com.fasterxml.jackson.core:jackson-annotations:2.22",
			"gav://com.fasterxml.jackson.core:jackson-core:2.22.1",
			"gav://com.fasterxml.jackson.core:jackson-databind:2.22.1",
			"gav://com.fasterxml.jackson.dataformat:jackson-dataformat-xml:2.22.1",
			"gav://com.fasterxml:aalto-xml:1.3.1", "gav://commons-codec:commons-codec:1.16.0",
			"gav://commons-io:commons-io:2.17.0", "gav://commons-logging:commons-logging:1.2",
			"gav://org.apache.commons:commons-lang3:3.18.0",
			"gav://org.apache.httpcomponents:httpclient-win:4.5.14",
			"gav://org.apache.httpcomponents:httpclient:4.5.14",
			"gav://org.apache.httpcomponents:httpcore:4.4.16",
			"gav://org.apache.httpcomponents:httpmime:4.5.14",
			"gav://org.codehaus.woodstox:stax2-api:4.2.1", "gav://org.hsqldb:hsqldb:2.3.0",
			"gav://org.json:json:20231013" };

	/**
	 * Option names reported through getSensitiveOptionNames, held in one shared array.
	 */
	private static final String[] sensitiveOptionNames = new String[] { "_DebugRecordPassword", "AccessKey",
			"AccessToken", "APIKey", "AppSpecifiedOptions", "ClientID", "ClientSecret", "CustomAuthParams",
			"EntraAccessToken", "ImpersonateUserPassword", "JWTCertPassword", "KeyPassword", "KeystorePassword",
			"LDAPKeyPassword", "LDAPKeyStorePassword", "LDAPPassword", "LDAPTrustStorePassword", "OAuthCode", "Password",
			"PrivateKeyContent", "PrivateKeyPassphrase", "ProxyPassword", "RefreshToken", "SecretKey", "SecurityToken",
			"ServerProxyPassword", "TruststorePassword", "WebIdentityToken" };

	@Override
	public String[] getSensitiveOptionNames() {
		return sensitiveOptionNames;
	}

	/**
	 * Connection option names; several come as a long name followed by a short form, such as
	 * JVMPath and jvmp or Truststore and ts.
	 */
	private static final String[] connectionOptionNames = new String[] { "Config", "CredentialsWalletPath",
			"CurrentFunctionPath", "DDTDBG.JITTraceFile", "DebugPlayback", "dbgplayback", "DebugRecord", "dbgrecord",
			"HealthURI", "huri", "JVMClassPath", "jvmcp", "JVMPath", "jvmp", "JWTCertStore", "Keystore", "ks",
			"LDAPKeyStore", "LDAPTrustStore", "LoadLibraryPath", "dll", "LogConfigFile", "lgcf", "LoginConfigName",
			"lcn", "LoginURL", "lurl", "PrivateKeyFile", "RESTConfigFile", "RESTSamplePath", "Sample", "SchemaMap",
			"smp", "ServiceAccountPrivateKey", "ServiceDiscoveryPath", "ServiceRelativePath", "Truststore", "ts" };

	@Override
	public String[] getConnectionOptionNames() {
		return connectionOptionNames;
	}
}
