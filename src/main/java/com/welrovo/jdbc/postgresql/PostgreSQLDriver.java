/*
 * Registers a PostgreSQL JDBC driver instance when the class loads and offers a command-line entry
 * through DriverCommand. UI GET and POST requests and the OAuth port all go to one
 * PortalConfigService created on first use. The rest returns fixed data: a third-party component
 * list, a UI test query, and the property names treated as sensitive or as paths.
 */
package com.welrovo.jdbc.postgresql;

import com.welrovo.jdbc.postgresql.base.BaseDriver;
import com.welrovo.jdbc.postgresql.portal.impl.command.DriverCommand;
import com.welrovo.jdbc.postgresql.portal.impl.config.PortalConfigService;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.ResponseAPI;

public class PostgreSQLDriver extends BaseDriver 
{
	/**
	 * DriverCommand receives this driver class and the raw arguments and does all of the work.
	 */
	public static void main(String[] args)
	{
	    new DriverCommand(PostgreSQLDriver.class).execute(args);
	}
    
    private PortalConfigService config = null;

    @Override
    public ResponseAPI executeGetForUI(String api)
    {
        // GET passes null as the parameters; the POST method below passes its urlParams bytes to
        // the same handle call.
        return getConfig().handle(api, null);
    }
    
    @Override
    public ResponseAPI executePostForUI(String api, byte[] urlParams)
    {
        return getConfig().handle(api, urlParams);
    }
    
    @Override
    public void enableOAuthForUI(int port)
    {
        getConfig().setOAuthPort(port);
    }
        
    private PortalConfigService getConfig()
    {
        // Locking on the driver makes concurrent first calls build a single PortalConfigService,
        // tied to this driver and Caller.JDBC.
        synchronized (this)
        {
            if (config == null)
            {
                config = new PortalConfigService(this, Caller.JDBC);
            }
        }
        return config;
    }
    
    @Override
    public String[] getThirdPartyComponents(Caller caller)
    {
        return new String[]{
            "gav://org.json:json:20231013"
        };
    }
    
    @Override
    public String getUITestConnectQuery()
    {
        // Lists schema and table name pairs outside INFORMATION_SCHEMA, sorted by schema, then
        // table.
        return "SELECT t.TABLE_SCHEM,t.TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES t WHERE t.TABLE_SCHEM != 'INFORMATION_SCHEMA' ORDER BY 1,2";
    }
    
    @Override
    public String[] getSensitivePropertyNames()
    {
        return sensitiveProperties;
    }

    @Override
    public String[] getPathPropertyNames()
    {
        return pathProperties;
    }

    /**
     * Static initializers run in textual order, so registration happens when the class loads,
     * before the two property arrays below are assigned.
     */
    static
    {
        registerDriver(new PostgreSQLDriver());
    }
    
    /**
     * getSensitivePropertyNames returns this array itself, not a copy, so all callers share it.
     */
    private static final String[] sensitiveProperties = new String[]
    {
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

    private static final String[] pathProperties = new String[]
    {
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
        "Keystore", "ks",
        "LDAPKeyStore",
        "LDAPTrustStore",
        "LoadLibraryPath", "dll",
        "LogConfigFile", "lgcf",
        "LoginConfigName", "lcn",
        "LoginURL", 
        "PrivateKeyFile", 
        "RESTConfigFile", 
        "RESTSamplePath", "Sample", 
        "SchemaMap", 
        "ServiceAccountPrivateKey",
        "ServiceDiscoveryPath",
        "ServiceRelativePath",
        "Truststore", "ts"
    };
}
