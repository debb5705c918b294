/*
 * Registers the MongoDB driver's connection properties, once, in the private constructor of the
 * single INSTANCE. Each property is added to the PropertySet template with its short alias, its
 * default and its allowed values, range or validator. getAuthenticationModel picks the
 * authenticator for a method name. Other code indexes the public value arrays by position, so the
 * order of their entries matters as much as their spelling.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.auth.Authenticator;
import com.welrovo.jdbc.mongodb.phoenix.api.auth.NoAuthenticator;
import com.welrovo.jdbc.mongodb.phoenix.api.props.PropertySet;

/**
 * Session (connection) properties of the MongoDB driver: those the session, the wire protocol and
 * the replica set code read through getSessionOptions(). A singleton built only through INSTANCE.
 */
public class MongoDBSessionTemplate extends PropertySet {

    /**
     * Indexed by the codes that the session and AuthRequest.create test: 0 is user ID and password
     * (SCRAM), 4 Kerberos (GSSAPI) and 17 LDAP (PLAIN).
     */
    public static final String[] AUTHENTICATION_METHOD_VALUES = new String[]{
        "UserIDPassword", null, null, null, "Kerberos", null, null, null, null, null, null, null,
        null, null, null, null, null, "LDAP"
    };
    /**
     * Index 0, so UserIDPassword is the default method.
     */
    public static final String DEFAULT_AUTHENTICATION_METHOD = AUTHENTICATION_METHOD_VALUES[0];

    /**
     * Indexed as MongoDBSession.matchesReadPreference reads them: 1 and 2 are primary and primary
     * preferred, 3 and 4 secondary and secondary preferred; any other index takes any node.
     */
    public static final String[] READ_PREFERENCE_VALUES = new String[]{
        "None", "Primary", "PrimaryPreferred", "Secondary", "SecondaryPreferred", "Nearest"
    };
    /**
     * Written as a literal rather than read from the array; it is the same text as index 1.
     */
    public static final String DEFAULT_READ_PREFERENCE = "Primary";

    /**
     * Index 0 of each of these arrays is the default used when the property is registered below.
     */
    public static final String[] ENCRYPTION_METHOD_VALUES = new String[]{"NoEncryption", "SSL"};
    public static final String[] SQL_ENGINE_MODE_VALUES = new String[]{"Auto", "Server", "Direct"};

    /**
     * The standard MongoDB server port.
     */
    public static final int DEFAULT_PORT_NUMBER = 27017;
    public static final int DEFAULT_NATIVE_FETCH_SIZE = 100;
    public static final int DEFAULT_BATCH_UPDATE_CHUNK_SIZE = 1000;
    public static final int DEFAULT_MAX_PRIMARY_NODE_DISCOVERY_ATTEMPTS = 3;
    public static final int DEFAULT_WHERE_CLAUSE_HANDLING_MODE = 1;

    /**
     * Created during class initialization, so every property below is registered before any code
     * can use INSTANCE.
     */
    public static final MongoDBSessionTemplate INSTANCE = new MongoDBSessionTemplate();

    private MongoDBSessionTemplate() {
        // Names the MongoDBLocal bundle as the source of this template's messages.
        super("com.welrovo.jdbc.mongodb.MongoDBLocal");
        // AuthenticationDatabase defaults to an empty string, while DatabaseName defaults to null;
        // the two defaults differ.
        getTemplate().addStringProperty("AuthenticationDatabase", "adb", 8, "", 0, Integer.MAX_VALUE, null);
        getTemplate().addEnumProperty("AuthenticationMethod", "am", 8, DEFAULT_AUTHENTICATION_METHOD,
                AUTHENTICATION_METHOD_VALUES, null);
        // The lower bound of 1 rejects a chunk size of zero.
        getTemplate().addIntegerProperty("BatchUpdateChunkSize", "bucs", 8, DEFAULT_BATCH_UPDATE_CHUNK_SIZE, 1,
                Integer.MAX_VALUE, null);
        getTemplate().addStringProperty("DatabaseName", "db", 8, null, 0, Integer.MAX_VALUE, null);
        getTemplate().addBooleanProperty("EnableDNSLookup", "edl", 8, Boolean.TRUE, null);
        getTemplate().addBooleanProperty("EnableSchemaMigration", "esm", 8, Boolean.TRUE, null);
        getTemplate().addEnumProperty("encryptionMethod", "em", 8, ENCRYPTION_METHOD_VALUES[0],
                ENCRYPTION_METHOD_VALUES, null);
        // Has no default; its validator handles the value.
        getTemplate().addBooleanProperty("EnforceDescribedLengths", "edls", 8, null,
                MongoDBEnforceDescribedLengthsValidator.INSTANCE);
        getTemplate().addStringProperty("loginConfigName", "lcn", 8, null, 0, Integer.MAX_VALUE, null);
        // A lower bound of 0 lets discovery attempts be set to none.
        getTemplate().addIntegerProperty("MaxPrimaryNodeDiscoveryAttempts", "mpnda", 8,
                DEFAULT_MAX_PRIMARY_NODE_DISCOVERY_ATTEMPTS, 0, Integer.MAX_VALUE, null);
        // Zero is within range; the validator applies any further checks.
        getTemplate().addIntegerProperty("NativeFetchSize", "nfs", 8, DEFAULT_NATIVE_FETCH_SIZE, 0,
                Integer.MAX_VALUE, MongoDBNativeFetchSizeValidator.INSTANCE);
        // Defaults to "none", which message 10238 says cannot be combined with other compressors.
        getTemplate().addStringProperty("NetworkMessageCompressors", "nmc", 8, "none", 0, Integer.MAX_VALUE,
                MongoDBNetworkMessageCompressorsValidator.INSTANCE);
        // Registered as a secret property with no default.
        getTemplate().addSecretProperty("Password", "pw", 8, null);
        // The range 0 to 65535 is the range of TCP ports.
        getTemplate().addIntegerProperty("PortNumber", "port", 8, DEFAULT_PORT_NUMBER, 0, 65535, null);
        getTemplate().addEnumProperty("ReadPreference", "rp", 8, DEFAULT_READ_PREFERENCE,
                READ_PREFERENCE_VALUES, null);
        getTemplate().addStringProperty("ReplicaSetName", "rsn", 8, "", 0, Integer.MAX_VALUE, null);
        getTemplate().addStringProperty("SecureRandomAlgorithm", "sra", 8, null, 0, Integer.MAX_VALUE, null);
        getTemplate().addStringProperty("ServerName", "server", 8, null, 0, Integer.MAX_VALUE, null);
        getTemplate().addStringProperty("servicePrincipalName", "spn", 8, null, 0, Integer.MAX_VALUE, null);
        getTemplate().addEnumProperty("SQLEngineMode", "sem", 8, SQL_ENGINE_MODE_VALUES[0],
                SQL_ENGINE_MODE_VALUES, null);
        getTemplate().addBooleanProperty("UseMongoOpMsg", "umom", 8, Boolean.TRUE, null);
        getTemplate().addStringProperty("User", "user", 8, null, 0, Integer.MAX_VALUE, null);
        // Only the modes 0, 1 and 2 pass the range check; 1 is the default.
        getTemplate().addIntegerProperty("WhereClauseHandlingMode", "wchm", 8, DEFAULT_WHERE_CLAUSE_HANDLING_MODE,
                0, 2, null);
    }

    /**
     * The wire protocol authenticates user ID and password logins itself (AuthRequest.create), so
     * only the Kerberos and LDAP methods have an authenticator of their own here.
     */
    @Override
    public Authenticator getAuthenticationModel(String method) {
        // A null method, or any name other than these two (UserIDPassword included), falls through
        // to NoAuthenticator. Names match without regard to case.
        if (method != null) {
            if (method.equalsIgnoreCase("Kerberos")) {
                // Each call returns a new authenticator instance.
                return new Kerberos();
            }
            if (method.equalsIgnoreCase("LDAP")) {
                return new Plain();
            }
        }
        return new NoAuthenticator();
    }
}
