/*
 * Compares strings either exactly or ignoring case, picked by a flag. The two shared constants
 * cover both modes, and subclasses such as LocaleCollation replace compare while keeping the name
 * and flag.
 */
package com.welrovo.jdbc.sforce.phoenix.sql.types;

import java.util.Comparator;

/** How strings compare: by code point, optionally ignoring case. */
public class Collation implements Comparator<String> {
    public static final Collation DEFAULT_CASE_SENSITIVE = new Collation("SQL_TEXT", false);
    public static final Collation DEFAULT_CASE_INSENSITIVE = new Collation("SQL_TEXT_UCC", true);

    private final String name;
    private final boolean caseInsensitive;

    protected Collation(String name, boolean caseInsensitive) {
        this.name = name;
        this.caseInsensitive = caseInsensitive;
    }

    public String getName() {
        return name;
    }

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    @Override
    public int compare(String a, String b) {
        // compareTo orders by UTF-16 char values, so compare("a","B") is positive ('a' is 97, 'B'
        // is 66), while compareToIgnoreCase folds case first and makes it negative; null arguments
        // throw.
        return caseInsensitive ? a.compareToIgnoreCase(b) : a.compareTo(b);
    }
}
