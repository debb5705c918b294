package com.welrovo.jdbc.mongodb.phoenix.sql.types;

/**
 * A collation a character type may be declared with. Every collation of the engine layer
 * (SimpleCollation, LocaleCollation, IcuCollation) is one, through Collation.
 */
public abstract class SqlCollation implements com.welrovo.jdbc.mongodb.phoenix.api.type.Collation {

    /** the case-sensitive code-point collation */
    public static final SqlCollation DEFAULT = Collation.UNKNOWN;

    /**
     * Orders s1 against s2 under this collation.
     */
    public abstract int compare(String s1, String s2);
}
