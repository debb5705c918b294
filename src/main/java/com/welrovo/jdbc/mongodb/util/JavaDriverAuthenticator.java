package com.welrovo.jdbc.mongodb.util;

/**
 * Pure Java authenticator, used when the native DLL interface cannot be loaded: mechanism NTLM
 * (or any mechanism with a user and password but no Kerberos) builds NTLM tokens, otherwise the
 * tokens come from Kerberos (GSS-API) for the server's service principal.
 */
public class JavaDriverAuthenticator extends DriverAuthenticator {
	private static String footprint = "$Revision$";

	private Authenticator delegate;

	public JavaDriverAuthenticator(String server, int port, String database) throws BufferException {
		this(server, port, database, null, null, null);
	}

	public JavaDriverAuthenticator(String server, int port, String database, String username, String password,
			String authMechanism) throws BufferException {
		super(server, port, database, username, password, authMechanism);
	}

	/**
	 * The delegate is built on first use, and again on the first use after cleanup.
	 */
	private Authenticator delegate() throws BufferException {
		if (delegate == null) {
			// NTLM is used when asked for by name, or when no mechanism is named but both user and
			// password are given.
			boolean ntlm = "NTLM".equalsIgnoreCase(authMechanism)
					|| (authMechanism == null && username != null && password != null);
			if (ntlm) {
				String user = username == null ? "" : username;
				String domain = null;
				int slash = user.indexOf('\\');
				if (slash >= 0) {
					domain = user.substring(0, slash);
					user = user.substring(slash + 1);
				}
				// A null user or password becomes empty. Without a backslash, the domain stays
				// null.
				delegate = new NtlmAuthenticator(user.toCharArray(),
						password == null ? new char[0] : password.toCharArray(), domain, true);
			} else {
				// Kerberos gets the server name and may get a null user.
				delegate = new KerberosGssAuthenticator(server, username);
			}
		}
		return delegate;
	}

	@Override
	public byte[] generateClientToken(byte[] challenge) throws DataException {
		return delegate().generateClientToken(challenge);
	}

	@Override
	public byte[] wrapMessage(byte[] inBuf, int index) throws DataException {
		return delegate().wrapMessage(inBuf, index);
	}

	@Override
	public byte[] unwrapMessage(byte[] inBuf, int index) throws DataException {
		return delegate().unwrapMessage(inBuf, index);
	}

	@Override
	public void cleanup() throws DataException {
		// cleanup before any use does nothing; after it, the next call builds a fresh delegate.
		if (delegate != null) {
			delegate.cleanup();
			delegate = null;
		}
	}
}
