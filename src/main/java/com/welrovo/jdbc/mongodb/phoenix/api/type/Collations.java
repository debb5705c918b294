package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * The shared collations that type keys tell apart by identity; see CollationMarkers.
 */
public final class Collations {

    private Collations() {
    }

    /** The shared case-insensitive collation. */
    public static Collation defaultIcode() {
        // Returns the shared instance from CollationMarkers; another Collation object would not
        // match type keys, which compare by identity.
        return CollationMarkers.getFallbackType();
    }

    /** The collation of types whose collation is unknown. */
    public static Collation defaultUcode() {
        return CollationMarkers.getUnknownType();
    }

    /** The default (case-sensitive) text collation. */
    public static Collation marker() {
        return CollationMarkers.getTextType();
    }
}
