/*
 * Registers the driver with its factory and its session and config templates when the class loads,
 * then answers fixed lookups from the base driver: which third-party components to report for a
 * caller, which query tests a UI connection, and which connection properties are secret or name
 * paths and files. The command-line entry point hands its arguments to a command runner bound to
 * this class. Every list is a static array returned as is, so all callers share one instance.
 */
package com.welrovo.jdbc.eloqua;

import com.welrovo.jdbc.eloqua.adapter.EloquaConfigTemplate;
import com.welrovo.jdbc.eloqua.adapter.EloquaFactory;
import com.welrovo.jdbc.eloqua.adapter.EloquaSessionTemplate;
import com.welrovo.jdbc.eloqua.phoenix.api.PhoenixDriver;
import com.welrovo.jdbc.eloqua.portal.impl.command.CommandRunner;
import com.ellefen.portal.api.Caller;

public class EloquaDriver extends PhoenixDriver {
	static {
		register("Eloqua", new EloquaDriver(), new EloquaFactory(), EloquaSessionTemplate.instance, EloquaConfigTemplate.INSTANCE, null, null);
	}

	public static void main(String args[]) {
		new CommandRunner(EloquaDriver.class).run(args);
	}

	/**
	 * The test compares identity: only Caller.JDBC gets the shorter list, and any other value,
	 * null included, gets uiComponents.
	 */
	@Override
	public String[] getThirdPartyComponents(Caller caller) {
		return caller == Caller.JDBC ? jdbcComponents : uiComponents;
	}

	private static final String[] jdbcComponents = {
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
		"gav://org.json:json:20231013"
	};

	/**
	 * Holds every entry of jdbcComponents in the same order, preceded by two cpe identifiers, so
	 * the UI report is a superset of the JDBC one.
	 */
	private static final String[] uiComponents = {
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
		"gav://org.json:json:20231013"
	};

	/**
	 * Lists schema and table pairs from the system tables view, leaving out the two system schemas
	 * and the _CONFIGURATION table, sorted by schema then table.
	 */
	@Override
	public String getUITestConnectQuery() {
		return "SELECT t.TABLE_SCHEM,t.TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES t WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS') AND t.TABLE_NAME <> '_CONFIGURATION' ORDER BY 1,2";
	}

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
	 * Returns the shared array itself, so a caller that writes into it changes the answer for
	 * every later call.
	 */
	@Override
	public String[] getSecretPropertyNames() {
		return secretPropertyNames;
	}

	/**
	 * Short forms such as ks or jvmp are listed next to the full names, so both spellings are
	 * reported.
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
		"ServiceRelativePath",
		"Truststore",
		"ts"
	};

	@Override
	public String[] getConnectionPropertyNames() {
		return connectionPropertyNames;
	}

}
