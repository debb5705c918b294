/*
 * Decides at connect time whether a connection still needs a license, and reads driver settings
 * from connectjdbc.properties. checkLicense first decrypts the application key. Unless that key is
 * "open", it loads a per-driver license class by reflection and applies its CPU and term flags.
 * When that class is absent, it falls back to verifyLicense, which tries the evaluation period and
 * then the class, sp and connopt application keys. The row limit, term expiration and application
 * key are stored under encrypted property names with encrypted values through AesCipher. The bulk
 * row limit and the sp module status sit in static fields shared by every connection in the JVM.
 */
package com.welrovo.jdbc.mongodb.base;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.Date;

public final class ConnectionUtils
{
    private static String footprint = "$Revision$";

    /**
     * Row limit used whenever the encrypted BulkLoadRowLimit entry is missing, unreadable or not a
     * number.
     */
    static final long defaultBulkRowLimit = 10000L;

    private static final String configFileName = "connectjdbc.properties";
    private static final String bulkLoadRowLimitKey = "BulkLoadRowLimit";
    private static final String applicationKeyName = "applicationKey";
    private static final String keepAliveSQLKey = "keepAliveSQLKey";

    /**
     * Holds the first non-empty module.core.status system property, so later sp key checks compare
     * against it instead of rereading the property, which hasSpApplicationKey overwrites.
     */
    protected static String moduleCoreStatus = null;

    /**
     * Zero means not yet loaded, and getBulkLoadRowLimit fills it on first use. A stored limit of
     * 0 matches that sentinel and so is reloaded on every call.
     */
    private static long cachedBulkRowLimit = 0;



    /**
     * Returns true when the connection still needs a license. An application key that decrypts to
     * "open" skips all checks. Example class name: driverType "Mongodb" gives
     * "com.welrovo.jdbc.mongodb.MongodbLicense".
     */
    public static boolean checkLicense(BaseConnection connection) throws SQLException
    {
        String connectionClassName = connection.driverType;
        try
        {
            // A null key (no config file, no entry, or a decryption failure) does not equal
            // "open", so it also takes the license class path.
            if (!"open".equals(readApplicationKeyValue(connection)))
            {
                BaseLicense connectionLicense = (BaseLicense)(Class.forName("com.welrovo.jdbc." +
                                                    connectionClassName.toLowerCase() + "." + connectionClassName + "License").newInstance());
                // Copies the license class's choice about CPU checking onto the connection.
                connection.cpuCheckEnabled = connectionLicense.doCPUCheck();
                if (connectionLicense.doLicenseTermCheck())
                {
                    // -2 from the protocol handler means the term is not built in and must be
                    // read, encrypted, from the config file; readTermExpiration throws if it
                    // cannot.
                    long expiration = connection.implConnection.getLicenseExpiration();
                    if (expiration == -2L)
                        expiration = readTermExpiration(connection, connectionClassName);
                    applyLicenseTerm(connection, connectionClassName, expiration);
                }
                // When a license class exists the connection never needs a license here; an
                // expired term has already thrown from applyLicenseTerm.
                return false;
            }
        }
        catch (ClassNotFoundException cnfex)
        {
            // no driver license class - fall back to evaluation and application key checks
            return verifyLicense(connection, connectionClassName);
        }
        catch (InstantiationException ie)
        {
            throw connection.exceptions.wrapException(ie);
        }
        catch (IllegalAccessException iae)
        {
            throw connection.exceptions.wrapException(iae);
        }
        return false;
    }

    private static boolean verifyLicense(BaseConnection connection, String connectionClassName) throws SQLException
    {
        // Starts as needing a license; only the evaluation period or one of the three application
        // key forms clears it, and an expired evaluation throws instead of returning.
        boolean connectionNeedsLic = true;
        int evaluationState = getEvaluationState(connectionClassName, connection);
        if (evaluationState == 0) // 0 = in; 1 = expired; 2 = not defined
        {
             connection.evalLicense = true;
            connectionNeedsLic = false;
        }
        else if (evaluationState == 1) // expired
        {
            throw connection.exceptions.createException(6044);
        }
        else // evaluationState = 2 - neither in eval period nor expired
        {
            // The key forms are tried in the order class:, sp:, connopt:. Each reads the same
            // applicationKey entry, so the prefix that entry carries decides which one can match.
            if (hasClassApplicationKey())
            {
                connection.applicationKeyLicense = true;
                connectionNeedsLic = false;
            }
            else if (hasSpApplicationKey())
            {
                connection.applicationKeyLicense = true;
                connectionNeedsLic = false;
            }
            else if (hasConnOptKey(connection))
            {
                connection.applicationKeyLicense = true;
                connectionNeedsLic = false;
            }
        }
        return connectionNeedsLic;

    }



    // compare the local key, prefixed like the config key, against the application key in the config file
    static boolean unlock(String localKey)
    {
        // The applicationKey entry is read under its plain name here, unlike
        // readApplicationKeyValue, which looks it up by an encrypted name.
        String configKey = new PropertyFile().getProperty(configFileName, applicationKeyName);
        if (configKey != null)
        {
            if (configKey.startsWith("sp:"))
            {
                if (localKey != null)
                    localKey = "sp:" + localKey;
            }
            else if (configKey.startsWith("connopt:"))
            {
                if (localKey != null)
                    localKey = "connopt:" + localKey;
            }

            // Example: config "sp:abc" and local "abc" become "sp:abc" and match. An unprefixed
            // config value must equal the local key exactly, and a null local key never matches.
            if (configKey.equals(localKey))
                return true;
        }

        return false;
    }


    /**
     * Rows per bulk load flush the connection asks for with BulkLoadBatchSize; 0 when it is not
     * set or not a number, which leaves the choice to the server.
     */
    static long getBufferSize(BaseConnection connection)
    {
        String value = connection.connectProperties == null ? null
                : connection.connectProperties.getSafeProperty("BulkLoadBatchSize");
        try
        {
            return value == null ? 0L : Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 0L;
        }
    }

    /** Whether the connection's protocol handler can send parameter values as streams. */
    static boolean isStreamingSupported(BaseConnection connection)
    {
        return connection.implConnection.supportsStreaming();
    }

    static boolean isKeepAliveEnabled() {
        // Only the exact value "1" enables keep-alive; a missing file or entry reads as null and
        // disables it.
        return ("1".equals(new PropertyFile().getProperty(configFileName, keepAliveSQLKey)));
    }

    //======================================================================================================================
    // check property file for maximum number of rows allowed in a bulk load
    // -1 = unlimited; no property presumes default of 10000 row limit
    //----------------------------------------------------------------------------------------------------------------------
    public static long getBulkLoadRowLimit(BaseConnection connection)
    {
        // When the handler reports no row limit, -1 is returned without touching the config file,
        // and isBulkLoadUnlimited treats that as unlimited.
        if (connection.implConnection.hasBulkLoadRowLimit())
        {
            // The first connection that needs the limit loads it into the static cache, and later
            // connections in the JVM reuse it.
            if (cachedBulkRowLimit == 0L)
                cachedBulkRowLimit = loadBulkLoadRowLimit();
            return cachedBulkRowLimit;
        }
        return -1L;   // row limit only applies where the connection enables it
    }

    //======================================================================================================================
    public static boolean isBulkLoadUnlimited(BaseConnection connection)
    {
        return (getBulkLoadRowLimit(connection) == -1L);
    }


    //======================================================================================================================
    private static long loadBulkLoadRowLimit()
    {
        long bulkLoadRowLimit = defaultBulkRowLimit;

        AesCipher decryptor = new AesCipher();
        PropertyFile props = new PropertyFile();

        // The property name itself is stored encrypted, so the plain key name is encrypted before
        // lookup and the found value is decrypted afterwards.
        String rowLimitKey = decryptor.encrypt(bulkLoadRowLimitKey);
        if (rowLimitKey == null)
            return bulkLoadRowLimit;    // presume default
        String emcrypted = null;
        try { emcrypted = props.getProperty(configFileName, rowLimitKey); }
        catch (Exception e) { return bulkLoadRowLimit; }   // errors are same as notfound
        if (emcrypted == null)
            return bulkLoadRowLimit;    // presume default

        String licenseValue = decryptor.decrypt(emcrypted);
        if (licenseValue == null)
            return bulkLoadRowLimit;    // presume default

        try {
            // A stored -1 passes through unchanged and makes isBulkLoadUnlimited true even for
            // connections that have a row limit.
            return Long.parseLong(licenseValue);
        }
        catch (Exception ex) {
            return bulkLoadRowLimit;   // presume default
        }
    }


    private static int getEvaluationState(String connectionClassName, BaseConnection connection)
    {
        int evaluationState = 0;  // [0]: in-period
        Date evalEnd = null;
        // -2 means the handler has no built-in date, so the end instant comes as epoch
        // milliseconds from an entry such as "mongodb.eval.expiration" for class name "Mongodb". A
        // value that is not a number throws NumberFormatException out of this method.
        long expiration = connection.implConnection.getLicenseExpiration();
        if (expiration == -2L)
        {
            String evalKey = connectionClassName.toLowerCase() + ".eval.expiration";
            String datExpiration = new PropertyFile().getProperty(configFileName, evalKey);
            if (datExpiration != null)
                evalEnd = new Date(Long.parseLong(datExpiration));
            else
                evaluationState = 2; // unprovisioned
        }
        else
            evalEnd = new Date(expiration);

        // With no end date (state 2) the comparison is skipped, so an unprovisioned driver never
        // reads as expired.
        Date now = new Date();
        if (evalEnd != null && now.after(evalEnd))
            evaluationState = 1; // [1]: expired

        return evaluationState;
    }


    private static boolean hasClassApplicationKey()
    {
        String key = new PropertyFile().getProperty(configFileName, applicationKeyName);
        // The prefix match ignores case, so "CLASS:com.x.Y" also qualifies. The class name is
        // everything after the first six characters.
        if (key != null && key.regionMatches(true, 0, "class:", 0, 6))
        {
            String className = key.substring(6);
            try {
                java.lang.Class.forName(className);  // Check if any such classes are present on CLASSPATH
                return true;
            }
            catch (ClassNotFoundException cnfex)
            {
                // ignore exception - optional property
            }
            // If the class cannot be found through this class's loader, the thread's context class
            // loader gets a second try.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            try {
                cl.loadClass(className);
                return true;
            }
            catch (ClassNotFoundException cnfex)
            {
                // ignore exception - optional property
                return false;
            }
        }

        return false;
    }


    protected static boolean hasSpApplicationKey()
    {

        boolean result = false;
        final String appKey = new PropertyFile().getProperty(configFileName, applicationKeyName);
        // Only values beginning with sp:, in any case, are checked; any other value returns false
        // without running the privileged block.
        if (appKey != null && appKey.regionMatches(true, 0, "sp:", 0, 3))
        {
            PrivilegedAction action = new PrivilegedAction()
            {
                public Boolean evaluateSpKey()
                {
                    // After the first successful read, the cached status is compared directly:
                    // status "abc" matches the key "sp:abc".
                    if (moduleCoreStatus != null)
                    {
                        return ("sp:" + moduleCoreStatus).equals(appKey) ? Boolean.TRUE : Boolean.FALSE;
                    }
                    else
                    {
                        final String msg = System.getProperty("module.core.status");
                        if (msg != null && msg.length() > 0)
                        {
                            // The status is cached before the property is replaced with "running",
                            // so the recursive call takes the cached branch above instead of
                            // reading "running".
                            moduleCoreStatus = msg;
                            System.setProperty("module.core.status", "running");
                            return hasSpApplicationKey() ? Boolean.TRUE : Boolean.FALSE;
                        }
                    }
                    return Boolean.FALSE;
                }

                public Object run()
                {
                    return evaluateSpKey();
                }
            };
            try
            {
                // Any Throwable from the privileged block, including a security exception, leaves
                // the result false.
                result = ((Boolean)AccessController.doPrivileged(action)).booleanValue();
            }
            catch (Throwable t) { }
        }
        return result;
    }


    protected static boolean hasConnOptKey(BaseConnection connection)
    {
        boolean result = false;

        String key = connection.connectionOptions.getOption(ConnectionUtils.applicationKeyName);
        // The option must be wrapped in single quotes with at least one character between them, so
        // "''" is rejected. For example "'abc'" becomes "abc" and is compared as "connopt:abc"
        // with the config entry.
        if (key != null && key.length() >= 3 && key.charAt(0) == '\'' && key.charAt(key.length()-1) == '\'')
        {
            String spKey = key.substring(1, key.length()-1);
            result = ("connopt:" + spKey).equals(new PropertyFile().getProperty(configFileName, applicationKeyName));
        }
        return result;
    }


    private static String readApplicationKeyValue(BaseConnection connection) throws SQLException
    {
        String emcrypted = null;
        String decrypted = null;
        PropertyFile props = new PropertyFile();
        // Returns null when the file is absent, the encrypted entry is missing, or lookup or
        // decryption throws; checkLicense treats all of these as not "open".
        boolean configFound = props.fileExists(configFileName);
        if (configFound)
        {
            AesCipher decryptor = new AesCipher();
            String applicationKeyValue = decryptor.encrypt(applicationKeyName);
            try
            {
                emcrypted = props.getProperty(configFileName, applicationKeyValue);
                if (emcrypted != null)
                     decrypted = decryptor.decrypt(emcrypted);
            }
            catch (Exception e) { decrypted = null; }
        }
        return decrypted;
    }


    //==================================================================================================================
    // read the encrypted license term expiration from the config file
    //------------------------------------------------------------------------------------------------------------------
    private static long readTermExpiration(BaseConnection connection, String connectionClassName) throws SQLException
    {
        // Every failure (no file, no entry, a lookup error, or a value that does not decrypt to a
        // number) raises the same error, 6199.
        long termExpired = -1L;

        // Example: class name "Mongodb" gives the plain key "mongodb.term.expiration", which is
        // encrypted before the lookup.
        String termKey = connectionClassName.toLowerCase() + ".term.expiration";
        PropertyFile props = new PropertyFile();
        boolean isConfigFound = props.fileExists(configFileName);
        if (!isConfigFound)
            throw connection.exceptions.createException(6199);

        AesCipher decryptor = new AesCipher();
        String term_key = decryptor.encrypt(termKey);

        String emcrypted = null;
        try { emcrypted = props.getProperty(configFileName, term_key); }
        catch (Exception e) { throw connection.exceptions.createException(6199); }
        if (emcrypted == null)
            throw connection.exceptions.createException(6199);

        String decrypted = null;
        decrypted = decryptor.decrypt(emcrypted);

        try {  // convert to long
            termExpired = Long.parseLong(decrypted);
        }
        catch (Exception e) { throw connection.exceptions.createException(6199); }

        return termExpired;
    }


    private static void applyLicenseTerm(BaseConnection connection, String connectionClassName, long expiration) throws SQLException
    {
        if (expiration != 0L)  // value of 0 -> no expiration
        {
            Date termEnd = new Date(expiration);
            Date now = new Date();
            // The expiration is in epoch milliseconds. Any time past it fails the connection with
            // 6197, while a future date is recorded on the connection and turns term checking on.
            if (now.after(termEnd))  // term has expired
                throw connection.exceptions.createException(6197);
            connection.licenseTermExpiration = expiration;
            connection.licenseTermCheck = true;
        }
    }


}
