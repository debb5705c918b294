/*
 * Registers one driver instance when the class is loaded and, when run as a program, passes its
 * arguments to DriverCommand. UI GET and POST requests and OAuth enabling all go to one
 * PortalConfigService, which is built on first use under a lock on the driver. The other methods
 * return fixed metadata: third-party component coordinates, a connection test query, and the names
 * of properties that hold secrets or file locations.
 */
package com.welrovo.jdbc.greenplum;

import com.welrovo.jdbc.greenplum.base.BaseDriver;
import com.welrovo.jdbc.greenplum.portal.impl.command.DriverCommand;
import com.welrovo.jdbc.greenplum.portal.impl.config.PortalConfigService;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.ResponseAPI;

/**
 * @title Greenplum Driver
 * @description Greenplum Driver
 *
 */
public class GreenplumDriver extends BaseDriver
{

	/**
	 * Class initialization, including the static block below, finishes before main runs, so the
	 * driver is already registered when the command executes.
	 */
	public static void main(String[] args)
	{
		new DriverCommand(GreenplumDriver.class).execute(args);
	}
	static
	{
		registerDriver(new GreenplumDriver());
	}

	@Override
        public ResponseAPI executeGetForUI(String path)
        {
		// A GET goes to the same handler as a POST, with a null body.
		return getPortal().handle(path, null);
	}

	@Override
        public ResponseAPI executePostForUI(String path, byte[] body)
        {
		return getPortal().handle(path, body);
	}

	@Override
	public void enableOAuthForUI(int port)
	{
		getPortal().enableOAuth(port);
	}

	/**
	 * Created lazily by getPortal, which is the only place that reads or writes it.
	 */
	private PortalConfigService portal = null;

	private PortalConfigService getPortal()
	{
		// The lock stops concurrent first calls from building two services; later calls find the
		// field set and skip creation.
		synchronized (this)
		{
			if (portal == null)
				portal = new PortalConfigService(this, Caller.JDBC);
		}
		
		return portal;
	}

	@Override
	public String[] getThirdPartyComponents(Caller Caller)
	{
		// A fresh array is built on each call, and the Caller argument is not consulted.
		return new String[]
					{
					"gav://com.google.guava:failureaccess:1.0.2"
					,"gav://com.google.guava:guava:33.0.0-jre"
					,"gav://com.google.protobuf:protobuf-java:4.31.1"
					,"gav://io.grpc:grpc-api:1.78.0"
					,"gav://io.grpc:grpc-context:1.78.0"
					,"gav://io.grpc:grpc-core:1.78.0"
					,"gav://io.grpc:grpc-netty-shaded:1.78.0"
					,"gav://io.grpc:grpc-protobuf-lite:1.78.0"
					,"gav://io.grpc:grpc-protobuf:1.78.0"
					,"gav://io.grpc:grpc-stub:1.78.0"
					,"gav://io.opencensus:opencensus-api:0.31.1"
					,"gav://io.opencensus:opencensus-contrib-grpc-metrics:0.31.1"
					,"gav://io.perfmark:perfmark-api:0.27.0"
					,"gav://org.json:json:20231013"
                			};
	}

	@Override
	public String getUITestConnectQuery()
	{
		// Lists schema and table names from INFORMATION_SCHEMA.SYSTEM_TABLES, leaving out the
		// INFORMATION_SCHEMA schema itself, sorted by schema and then by table.
		return "SELECT t.TABLE_SCHEM,t.TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES t WHERE t.TABLE_SCHEM != 'INFORMATION_SCHEMA' ORDER BY 1,2";
	}

	// Names of the connection properties holding sensitive values
	@Override
	public String[] getSensitiveProperties()
	{
		// Unlike getThirdPartyComponents, this returns the same static array on every call.
		return SENSITIVE_KEYS;
	}

	private static final String[] SENSITIVE_KEYS = new String[]{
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

	// Names of the connection properties referring to files, paths or locations
	@Override
	public String[] getPathProperties()
	{
		return FILE_KEYS;
	}

	/**
	 * Long names and short lower-case names appear as separate entries.
	 */
	private static final String[] FILE_KEYS = new String[]{
		"Config",
		"CredentialsWalletPath",
		"CurrentFunctionPath",
		"DDTDBG.JITTraceFile",
		"DebugPlayback",
		"DebugRecord",
		"HealthURI",
		"JVMClassPath",
		"JVMPath",
		"JWTCertStore",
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
		"ServiceAccountPrivateKey",
		"ServiceDiscoveryPath",
		"ServiceRelativePath",
		"Truststore",
		"ts"
        };

}
