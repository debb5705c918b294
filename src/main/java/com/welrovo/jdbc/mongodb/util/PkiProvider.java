/*
 * Registers keystore implementation class names under KeyStore.PKCS12 and KeyStore.SSO in a JCA
 * Provider, choosing them from runtime facts detected once at class load. When java.vendor
 * contains "IBM", the SSO entry is always added and PKCS12 only when not on Java 6 or 7; otherwise
 * both entries are added only when the Bouncy Castle provider class can be loaded, and if not the
 * provider registers none.
 */
package com.welrovo.jdbc.mongodb.util;

import java.security.Provider;

public class PkiProvider extends Provider {

	private static final long serialVersionUID = 1L;
	private static final String PROVIDER_NAME = "DDPKIProvider";
    
    /**
     * Computed once during class initialization; later property changes have no effect.
     */
    private static final boolean bouncyCastleAvailable = hasBouncyCastle();
    private static final boolean ibmJvm = isIbmJvm();
    private static final boolean oldJava = isJava6Or7();
    
    /**
     * @return true if we have Bouncy Castle at runtime
     */
    public static boolean isBouncyCastleAvailable() {
        return bouncyCastleAvailable;
    }
    
    public static String getProviderName() {
        return PROVIDER_NAME;
    }

    protected PkiProvider() {
        super(PROVIDER_NAME, 1.0d, "Example PKI Provider for PKCS12 keystores");
        
        if (ibmJvm) {
            if (!oldJava) {
                this.put("KeyStore.PKCS12"
                        , "com.welrovo.jdbc.mongodb.util.DDPKCS12KeyStoreProviderIBM");
            }
            this.put("KeyStore.SSO"
                    , "com.welrovo.jdbc.mongodb.util.DDOraSSOWalletKeystoreProviderIBM");
        }
        else if (bouncyCastleAvailable) {
            this.put("KeyStore.PKCS12"
                    , "com.welrovo.jdbc.mongodb.util.DDPKCS12KeyStoreProvider");
            this.put("KeyStore.SSO"
                    , "com.welrovo.jdbc.mongodb.util.DDOraSSOWalletKeystoreProvider");
        }
    }
    
    private static boolean hasBouncyCastle() {
        
        try {
            // Only checks that the class can be loaded; the provider itself is not installed.
            Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider");
            
            return true;
        } catch (final Exception ex) {
            return false;
        }
    }

    private static boolean isIbmJvm() {
        final String vendor = System.getProperty("java.vendor");
        // The match is case-sensitive, and an unset vendor property gives false.
        return ((vendor != null) && vendor.contains("IBM"));
    }
    
    private static boolean isJava6Or7() {
        
        // java.version is something like 1.6.0_45 or 1.7.0_45
        final String verString = System.getProperty("java.version");
        
        // "1.7.0_45" splits into 1, 7 and 0_45, giving minor version 7 and true; "1.8.0" gives
        // false, and "11.0.2" fails the prefix test.
        if ((verString != null) && (verString.startsWith("1."))) {
            final String[] tokens = verString.split("\\.");
            final String minorVersion = tokens[1];
            
            return ("6".equals(minorVersion) || "7".equals(minorVersion));
        }
        
        // not Java 6 or 7 if the version can't be determined
        return false;
    }

}
