/*
 * Gives the collation used when none is chosen: the case-sensitive default.
 */
package com.welrovo.jdbc.sforce.phoenix.api.type;

import com.welrovo.jdbc.sforce.phoenix.sql.types.Collation;

public final class CollationUtil {
    private CollationUtil() {
    }

    public static Collation getDefault() {
        return Collation.DEFAULT_CASE_SENSITIVE;
    }
}
