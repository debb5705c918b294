/*
 * Registers a driver instance with BaseDriver when the class loads, and when run as a program
 * passes its arguments to a CommandRunner. UI GET and POST requests and OAuth enabling all go
 * through one PortalClient, which getPortal creates lazily under the instance lock. The first UI
 * call therefore builds the client and later calls reuse it. The class also supplies fixed data to
 * the base class: third-party component coordinates, a test query for UI connections, and the
 * property names that are treated as sensitive or as file and path settings.
 */
package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.BaseDriver;
import com.welrovo.jdbc.db2.portal.impl.command.CommandRunner;
import com.welrovo.jdbc.db2.portal.impl.config.PortalClient;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.ResponseAPI;

public class DB2Driver extends BaseDriver {

    /**
     * When this class is run as the main program, it will execute the
     * commands passed to it as arguments.
     *
     * @param args
     * command and arguments.
     */
    public static void main(String[] args) {
        // The runner is given this class object, and CommandRunner decides from args which command
        // to run.
        CommandRunner RunThis = new CommandRunner(DB2Driver.class);
        RunThis.run(args);
    }

    static {
        // Runs once when the class is initialized, so loading the class is enough to register an
        // instance, and it has already run by the time main starts.
        BaseDriver.registerDriver(new DB2Driver());
    }

    /**
     * Stays null until the first UI call and is only read or assigned inside getPortal's
     * synchronized block.
     */
    private PortalClient portal = null;

    @Override
    public ResponseAPI executeGetForUI(String relativePath) {
        // A GET goes to the same handler as a POST but with a null body, which is the only
        // difference from executePostForUI.
        return getPortal().handleRequest(relativePath, null);
    }

    @Override
    public ResponseAPI executePostForUI(String relativePath, byte[] body) {
        return getPortal().handleRequest(relativePath, body);
    }

    @Override
    public void enableOAuthForUI(int oauthType) {
        getPortal().enableOAuth(oauthType);
    }

    private PortalClient getPortal() {
        // Locking on this instance makes concurrent first calls share a single PortalClient;
        // without the lock, two threads could each build one.
        synchronized (this) {
            if (portal  == null) {
                portal = new PortalClient(this, Caller.JDBC);
            }
            return portal;
        }
    }

    @Override
    public String[] getThirdPartyComponents(Caller caller) {
        // A new array is built on every call, so a caller that changes it does not affect later
        // calls.
        return new String[] { "gav://com.ibm.icu:icu4j-charset:75.1" , "gav://com.ibm.icu:icu4j:75.1" , "gav://org.json:json:20231013" };
    }

    @Override
    public String getUITestConnectQuery() {
        // Only the statement text is returned here; running it is left to the caller.
        return "select * from sysibm.systables";
    }

    /*
     * The list of sensitive properties
     */
    private static final String[] sensitiveKeys = {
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

    /*
     * The list of path-related properties, with both the aliased and non-aliased names.
     */
    private static final String[] pathKeys = {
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
            "RESTSamplePath",
            "Sample",
            "SchemaMap",
            "ServiceAccountPrivateKey",
            "ServiceDiscoveryPath",
            "ServiceRelativePath",
            "Truststore", "ts",
    };

    /**
     * Returns the static array itself rather than a copy, so a caller that changes it changes what
     * every later call sees.
     */
    @Override
    public String[] getSensitiveKeys() {
        return sensitiveKeys;
    }

    /**
     * The static array is returned directly, as in getSensitiveKeys; short aliases follow their
     * long names, for example "ks" after "Keystore".
     */
    @Override
    public String[] getPathKeys() {
        return pathKeys;
    }

}
