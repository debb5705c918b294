package com.welrovo.jdbc.mongodb.util;

/**
 * Authenticator backed by the native DLL interface class: the tokens come from the native
 * security package named by the mechanism (the platform default when none is given).
 */
public class DllDriverAuthenticator extends DriverAuthenticator {
	private static String footprint = "$Revision$";

	private final NativeAuthenticator nativeAuth;

	public DllDriverAuthenticator(Class dllInterfaceClass, String server, int port, String database)
			throws BufferException {
		// With no user, password or mechanism, the native package's default mechanism is used.
		this(dllInterfaceClass, server, port, database, null, null, null);
	}

	public DllDriverAuthenticator(Class dllInterfaceClass, String server, int port, String database, String username,
			String password, String authMechanism) throws BufferException {
		super(server, port, database, username, password, authMechanism);
		// Only the mechanism reaches the native side; the user and password stay in the superclass
		// fields.
		nativeAuth = new NativeAuthenticator(dllInterfaceClass, authMechanism, 0, null);
	}

	@Override
	public byte[] generateClientToken(byte[] challenge) throws DataException {
		return nativeAuth.generateClientToken(challenge);
	}

	@Override
	public byte[] unwrapMessage(byte[] inBuf, int index) throws DataException {
		return nativeAuth.unwrapMessage(inBuf, index);
	}

	@Override
	public void cleanup() throws DataException {
		// After cleanup, this instance's native state is released.
		nativeAuth.cleanup();
	}
}
