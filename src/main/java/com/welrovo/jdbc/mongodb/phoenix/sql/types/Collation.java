package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import com.welrovo.jdbc.mongodb.phoenix.sql.NameUtil;

import java.util.Locale;

/**
 * The order of character strings of a character type. Subclasses compare either by char values
 * (SimpleCollation), with a JDK collator (LocaleCollation) or with an ICU collator (IcuCollation).
 */
public abstract class Collation extends SqlCollation {

    /** names the engine gives its two code-point collations */
    public static final String CASE_SENSITIVE_NAME = "SQL_TEXT";
    public static final String CASE_INSENSITIVE_NAME = "SQL_TEXT_UCC";

    /** shared code-point collations of the type markers (see CollationMarkers) */
    public static final Collation UNKNOWN = new SimpleCollation(true);
    /**
     * UNKNOWN and TEXT are separate instances, so changing one never touches the other.
     */
    public static final Collation TEXT = new SimpleCollation(true);
    public static final Collation DATE = new SimpleCollation(true, true);

    Locale locale;
    NameUtil.ExecContext context;
    NameUtil.ExecContext parent;
    boolean caseSensitive = true;
    boolean pad;
    boolean ready;
    Kind kind = Kind.DEFAULT;
    boolean binaryComparableOverride = true;

    protected Collation() {
    }

    /**
     * A new, unshared case-sensitive code-point collation.
     */
    public static Collation create() {
        // Unlike the shared constants, each call gives a new instance that may be changed freely.
        return new SimpleCollation(true);
    }

    @Override
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    @Override
    public NameUtil.ExecContext getCollation() {
        return context;
    }

    public NameUtil.ExecContext getParent() {
        return parent;
    }

    public Locale getLocale() {
        return locale;
    }

    public Kind getKind() {
        return kind;
    }

    public boolean isPad() {
        return pad;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Whether equal strings under this collation are equal as bytes, so values may be compared
     * without it.
     */
    public boolean isBinaryComparable() {
        // This is always false here, so strings are compared through the collation unless a
        // subclass says otherwise.
        return false;
    }

    /**
     * The form two strings are compared in when case is ignored.
     */
    protected String normalize(String s) {
        // Without a locale, English rules apply, so the result does not depend on the JVM's
        // default locale (for example the Turkish dotless i).
        return s.toUpperCase(locale == null ? Locale.ENGLISH : locale);
    }

    public String getName() {
        // This is null until a context is set, and toString then returns null too.
        return context == null ? null : context.getName();
    }

    @Override
    public String toString() {
        return getName();
    }
}
