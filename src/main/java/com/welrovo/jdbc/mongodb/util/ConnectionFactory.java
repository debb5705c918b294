package com.welrovo.jdbc.mongodb.util;

import com.welrovo.classloader.SingletonUtilClassloader;
import com.welrovo.classloader.UtilType2DLLInterfaceClassLoader;

import org.ietf.jgss.GSSCredential;

/**
 * Factory class for creating new authenticated connection objects.
 */

public class ConnectionFactory {

  /**
   * This represent the VCS revision number of this file.
   */
  private static String footprint = "$Revision$";

  /**
   * Minimum platform versions required by the GSS based factory methods.
   */
  static final double JDK_14_VERSION = 1.4;
  static final double JDK_18_VERSION = 1.8;

  /**
   * The DLL interface class, loaded lazily; null when it is not available.
   */
  static Class dllInterfaceClass = null;

  /**
   * Creates a new {@link DriverAuthenticator} object, backed by the DLL
   * interface when it can be loaded.
   *
   * @param server server name.
   * @param port port value.
   * @param database database name.
   * @return new {@link DriverAuthenticator} object.
   */
  public static DriverAuthenticator createConnection(String server, int port, String database)
      throws BufferException {
    // The class is loaded at most once per process under the shared lock; a null result is retried
    // on each call, since only a non-null class is cached.
    synchronized (classLoaderLock) {
      if (dllInterfaceClass == null) {
        UtilType2DLLInterfaceClassLoader inst = SingletonUtilClassloader.getInstance();
        dllInterfaceClass = inst.loadDLLInterfaceClass();
      }
    }
    // A null class means the DLL interface could not be loaded, so the pure Java authenticator is
    // used instead.
    if (dllInterfaceClass == null) {
      return new JavaDriverAuthenticator(server, port, database);
    }
    return new DllDriverAuthenticator(dllInterfaceClass, server, port, database);
  }

  /**
   * Both factory methods guard the lazy load of dllInterfaceClass with this one lock so that two
   * threads never load it concurrently.
   */
  static Object classLoaderLock = new Object();

  /**
   * Same lazy load as createConnection, but the username, password and mechanism are passed
   * through to whichever authenticator is chosen.
   */
  public static DriverAuthenticator createAuthenticatedConnection(String server, int port,
                                                 String database,
                                                 String username,
                                                 String password,
                                                 String authMechanism)
      throws BufferException {
    synchronized (classLoaderLock) {
      if (dllInterfaceClass == null) {
        UtilType2DLLInterfaceClassLoader inst = SingletonUtilClassloader.getInstance();
        dllInterfaceClass = inst.loadDLLInterfaceClass();
      }
    }
    if (dllInterfaceClass == null) {
      return new JavaDriverAuthenticator(server, port, database, username, password,
          authMechanism);
    }
    return new DllDriverAuthenticator(dllInterfaceClass, server, port, database, username, password, authMechanism);
  }

  /**
   * Creates a connection with a port value of 1 and no user credentials.
   */
  public static DriverAuthenticator createDefaultConnection(String server, String databaseName)
      throws BufferException {
    // The credentials are passed as null, so the chosen authenticator receives no user, password
    // or mechanism.
    return createAuthenticatedConnection(server, 1, databaseName, null, null, null);
  }

  /**
   * Creates a GSS based authenticator; requires platform version 1.4.
   */
  public static KerberosGssAuthenticator createLegacyConnection(String server, String databaseName)
      throws BufferException {
    // The version check runs before any authenticator is built, so an older platform fails with
    // code 1036 and no object is created.
    if (Platform.getSpecVersion() < JDK_14_VERSION) {
      throw new BufferException(1036);
    }
    return new KerberosGssAuthenticator(server, databaseName);
  }

  /**
   * Creates a GSS based authenticator with its flag set; requires platform
   * version 1.4.
   */
  public static KerberosGssAuthenticator createLegacyConnectionWithFlag(String server, String databaseName)
      throws BufferException {
    if (Platform.getSpecVersion() < JDK_14_VERSION) {
      throw new BufferException(1036);
    }
    return new KerberosGssAuthenticator(server, databaseName, Boolean.TRUE);
  }

  /**
   * Creates a GSS based authenticator from an existing credential; requires
   * platform version 1.8.
   */
  public static Authenticator createKerberosConnection(String server, String databaseName,
                                                       GSSCredential credential)
      throws BufferException {
    // Building from an existing credential needs platform version 1.8 and fails with code 1075
    // otherwise, which differs from the 1.4 check above.
    if (Platform.getSpecVersion() < JDK_18_VERSION) {
      throw new BufferException(1075);
    }
    return new KerberosGssAuthenticator(server, databaseName, credential);
  }

  public static NtlmAuthenticator createCredentialsWithFlag(char[] username,
                                                            char[] password, String domain, boolean enforce)
      throws BufferException {
    return new NtlmAuthenticator(username, password, domain, enforce);
  }

  /**
   * Same as createCredentialsWithFlag with the flag set to false.
   */
  public static NtlmAuthenticator createCredentials(char[] username,
                                                    char[] password, String domain)
      throws BufferException {
    return new NtlmAuthenticator(username, password, domain, false);
  }

  /**
   * Creates an authenticated connection with a port value of 1 from
   * character array credentials.
   */
  public static Authenticator createConnectionFromChars(String server, String databaseName,
                                                        char[] username,
                                                        char[] password, String authMechanism)
      throws BufferException {
    // The char arrays are turned into Strings here, so a null username or password throws
    // NullPointerException before any connection is created.
    return createAuthenticatedConnection(server, 1, databaseName, new String(username),
        new String(password), authMechanism);
  }
}
