/*
 * Registers a new driver instance when the class is first loaded, and main hands command-line
 * arguments to a DriverCommand built for this class. UI get, post and OAuth requests all go
 * through one PortalConfigService, created lazily and then kept in the portal field. The remaining
 * overrides return fixed values: a third-party component list, a catalog query for testing a UI
 * connection, and the names of sensitive and path properties.
 */
package com.welrovo.jdbc.redshift;

import com.welrovo.jdbc.redshift.base.BaseDriver;
import com.welrovo.jdbc.redshift.portal.impl.command.DriverCommand;
import com.welrovo.jdbc.redshift.portal.impl.config.PortalConfigService;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.ResponseAPI;

public class RedshiftDriver extends BaseDriver
{
  public static void main(String[] args)
  {
    DriverCommand cmd = new DriverCommand(RedshiftDriver.class);
    cmd.run(args);
  }
  /**
   * Stays null until the first UI call reaches getPortal.
   */
  private PortalConfigService portal = null;

  /**
   * Runs once per class load, so one instance is registered per loaded copy of the class.
   */
  static
  {
    register(new RedshiftDriver());
  }

  /**
   * Returned as the same shared array on every call, so a caller that changes an entry changes it
   * for all later callers.
   */
  private final static String[] SENSITIVE_PROPERTIES = new String[]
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

  /**
   * Shared in the same way as SENSITIVE_PROPERTIES; getPathProperties returns this array itself,
   * not a copy.
   */
  private final static String[] PATH_PROPERTIES = new String[]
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
      "ts",
  };

  @Override
  public ResponseAPI executeGetForUI(String urlString)
  {
    // A GET is a portal execute with a null body; a POST passes its body through unchanged.
    return getPortal().execute(urlString, null);
  }

  @Override
  public ResponseAPI executePostForUI(String urlString, byte[] body)
  {
    return getPortal().execute(urlString, body);
  }

  @Override
  public void enableOAuthForUI(int port)
  {
    getPortal().enableOAuth(port);
  }

  private PortalConfigService getPortal()
  {
    // Locking on this driver lets only one of several concurrent first callers create the service.
    synchronized(this)
    {
      if (portal == null)
      {
        portal = new PortalConfigService(this, Caller.JDBC);
      }
    }
    return portal;
  }

  @Override
  public String[] getThirdPartyComponents(Caller caller)
  {
    // Builds a new one-entry array on each call.
    return new String[] {
      "gav://org.json:json:20231013"
    };
  }

  @Override
  public String getUITestConnectQuery()
  {
    return "SELECT t.TABLE_SCHEM,t.TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES t WHERE t.TABLE_SCHEM != 'INFORMATION_SCHEMA' ORDER BY 1,2";
  }

  @Override
  public String[] getSensitiveProperties()
  {
    return SENSITIVE_PROPERTIES;
  }

  @Override
  public String[] getPathProperties()
  {
    return PATH_PROPERTIES;
  }
}
