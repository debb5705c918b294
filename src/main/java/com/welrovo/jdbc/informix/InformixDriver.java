/*
 * Registers a driver instance when the class loads and supplies the settings the connection UI
 * asks for: a test query, the sensitive and path property lists, and a third-party component list.
 * UI GET and POST requests and OAuth mode changes all go through one PortalConfig, created on
 * first use.
 */
package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.base.BaseDriver;
import com.welrovo.jdbc.informix.portal.impl.command.CommandLauncher;
import com.welrovo.jdbc.informix.portal.impl.config.PortalConfig;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.ResponseAPI;

public class InformixDriver extends BaseDriver {

    public static void main(String args[]) {
      new CommandLauncher(InformixDriver.class).run(args);
    }


    static {
      // Runs once during class initialization, so loading the class is enough to register the
      // driver.
      register(new InformixDriver());
    }


private PortalConfig portalConfig = null;



/**
 * Names of properties whose values are secrets such as passwords, keys and tokens;
 * getSensitiveProperties returns this same array.
 */
private static final String[] sensitiveProperties = {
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
 * Names of properties whose values are files, paths or locations, with short aliases listed after
 * their long names; getPathProperties returns this same array.
 */
private static final String[] pathProperties = {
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

@Override
public ResponseAPI executeGetForUI(String uri) {
  // A GET is a portal request with a null body, while executePostForUI passes the posted bytes.
  return getPortal().execute(uri, null);
}

@Override
public ResponseAPI executePostForUI(String uri, byte[] post) {
  return getPortal().execute(uri, post);
}

@Override
public void enableOAuthForUI(int mode) {
  getPortal().enableOAuth(mode);
}

private PortalConfig getPortal() {

  // Locking on the driver makes the null check and the creation one step, so concurrent first
  // calls share a single PortalConfig.
  synchronized (this) {
    if (portalConfig == null) {
      portalConfig = new PortalConfig(this, com.ellefen.portal.api.Caller.JDBC);
    }
  }
  return portalConfig;
}

@Override
public String[] getThirdPartyComponents(Caller caller) {
  return new String[] {
    "gav://org.json:json:20231013"
  };
}

@Override
public String getUITestConnectQuery() {
  return "SELECT * FROM \"informix\".systables";
}

@Override
public String[] getSensitiveProperties() {
    return sensitiveProperties;
}

@Override
public String[] getPathProperties() {
    return pathProperties;
}

}
