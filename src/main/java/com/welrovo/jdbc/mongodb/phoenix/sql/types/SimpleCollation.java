/*
 * Compares strings by char values rather than with a locale collator. Case-sensitive instances use
 * UTF-16 order, case-insensitive ones with pad scan upper-cased chars, and the rest use
 * compareToIgnoreCase. The derived constructor copies locale and case flag from any Collation but
 * not pad.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import java.util.Locale;

import com.welrovo.jdbc.mongodb.phoenix.sql.NameUtil;

public class SimpleCollation extends Collation {

    SimpleCollation(boolean caseSensitive) {
        super();

        String name = caseSensitive ? CASE_SENSITIVE_NAME : CASE_INSENSITIVE_NAME;
        this.locale = Locale.ENGLISH;
        this.context = NameUtil.newContext(name, false, 15);
        this.caseSensitive = caseSensitive;
        this.ready = true;
    }

    SimpleCollation(boolean caseSensitive, boolean pad) {
        this(caseSensitive);
        // Pad only changes comparison when caseSensitive is false.
        this.pad = pad;
    }

    SimpleCollation(NameUtil.ExecContext context, Collation that, Kind kind, Boolean binaryComparable) {
        super();
        this.context = context;
        this.locale = that.locale;
        this.caseSensitive = that.caseSensitive;
        this.ready = true;
        this.kind = kind;
        this.parent = that.context;
        if (binaryComparable != null) {
            this.binaryComparableOverride = binaryComparable;
        }
    }

    @Override
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public int compare(String s1, String s2) {
        int result;

        // Pad is ignored here, so "B" sorts before "a" because 66 < 97.
        if (caseSensitive) {
            result = s1.compareTo(s2);
        } else if (pad) {
            // compare upper-cased characters; on a common prefix the shorter string sorts first.
            int s1Len = s1.length();
            int s2Len = s2.length();
            // Only the shared prefix is scanned, so "abc" against "ABd" returns -1 at index 2
            // since 'C' < 'D'.
            int len = Math.min(s1Len, s2Len);

            for (int i = 0; i < len; i++) {
                char c1 = Character.toUpperCase(s1.charAt(i));
                char c2 = Character.toUpperCase(s2.charAt(i));
                if (c1 < c2) {
                    return -1;
                }
                if (c1 > c2) {
                    return 1;
                }
            }

            return s1Len < s2Len ? -1 : (s1Len == s2Len ? 0 : 1);
        } else {
            // compareToIgnoreCase also lower-cases, so "a" against "_" gives 1 here but -1 on the
            // pad path, where 'A' (65) < '_' (95).
            result = s1.compareToIgnoreCase(s2);
        }

        // Normalize result to -1, 0, 1
        return result == 0 ? 0 : (result < 0 ? -1 : 1);
    }

    @Override
    public boolean isBinaryComparable() {
        // Binary comparison needs both case sensitivity and a true override.
        return caseSensitive && binaryComparableOverride;
    }
}
