package com.welrovo.jdbc.mongodb.util;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Utility class handling login via Java Authentication and Authorization
 * Service (JAAS).
 */
public class JaasLogin {

  /**
   * This represent the VCS revision number of this file.
   */
  private static String footprint = "$Revision$";

  /**
   * The JAAS login context name. It defaults to a fixed value, which can be
   * overridden in the constructor.
   */
  public String loginContextName = "JDBC_DRIVER_01";

  /**
   * This attribute represents the associated context for this JAAS login
   * process.
   */
  private LoginContext loginContext;

  /**
   * This represent the associated subject for this login context.
   */
  private Subject subject;

  /**
   * Creates a JAAS login context and logs in. The given context name is used
   * unless it is null or empty, in which case {@link #loginContextName} keeps
   * its default.
   *
   * @throws BufferException
   *             logon exception.
   */
  public JaasLogin(String contextName) throws BufferException {
    // The current global JAAS configuration is wrapped before the context name is chosen; the
    // anonymous action below reads both through final or instance fields.
    final KerberosConfiguration configHolder = new KerberosConfiguration(Configuration.getConfiguration());

    // A null or empty name keeps the default, so callers may pass either to mean "use the default
    // context".
    if (contextName != null && contextName.length() != 0) {
      loginContextName = contextName;
    }
    try {
      // The LoginContext is created inside doPrivileged so that it can be built when the caller's
      // own permissions would not allow it.
      loginContext = ((LoginContext) AccessController.doPrivileged(new PrivilegedExceptionAction() {
        public LoginContext createLoginContext()
            throws LoginException {
          return new LoginContext(loginContextName, null, null,
              (Configuration) configHolder);
        }

        @Override
        public Object run()
            throws Exception {
          return createLoginContext();
        }
      }));
    } catch (PrivilegedActionException e) {
      // Failures inside the privileged action arrive wrapped; the underlying exception's message
      // is reported with code 1074.
      throw new BufferException(1074, e.getException().getMessage());
    } catch (SecurityException e) {
      throw new BufferException(1026, e.getMessage());
    }
    try {
      // Login runs only after the context exists; both a rejected login and a security denial map
      // to code 1026.
      loginContext.login();
      // Initializing the subject stuff
      subject = loginContext.getSubject();
    } catch (LoginException e) {
      throw new BufferException(1026, e.getMessage());
    } catch (SecurityException e) {
      throw new BufferException(1026, e.getMessage());
    }
  }

  /**
   * Quite straightforward, returns the current subject.
   *
   * @return current subject associated with the context.
   */
  public Subject getSubject() {
    return subject;
  }

  /**
   * Basic call to close the current session.
   *
   * @throws BufferException
   *             abort operation.
   */
  public void logout() throws BufferException {
    try {
      // Valid only after a successful constructor, which always sets loginContext or throws.
      loginContext.logout();
    } catch (LoginException e) {
      throw new BufferException(1000, e.getMessage());
    }
  }
}
