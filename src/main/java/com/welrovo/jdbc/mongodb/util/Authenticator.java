/*
 * Base for byte-token authentication tied to a service principal name; subclasses build each
 * client token from received bytes and free their state in cleanup.
 */
package com.welrovo.jdbc.mongodb.util;

public abstract class Authenticator {
    private static String footprint = "$Revision$";

    protected String servicePrincipalName;

    public Authenticator(String servicePrincipalName) throws BufferException {
        this.servicePrincipalName = servicePrincipalName;
    }

    public abstract byte[] generateClientToken(byte[] byteArray) throws DataException;

    /**
     * Ignores its arguments and returns an empty array unless a subclass overrides it.
     */
    public byte[] wrapMessage(byte[] inBuf, int index) throws DataException {
        return new byte[0];
    }

    public abstract void cleanup() throws DataException;

    public byte[] unwrapMessage(byte[] inBuf, int index) throws DataException {
        return new byte[0];
    }
}
