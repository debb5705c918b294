/*
 * Wraps a java.text.Collator for a language and country as a collation. The first constructor
 * configures a fresh collator, while the second derives a collation of another kind that reuses
 * the source's collator and pad. compare normalizes both strings only when pad is set, then clamps
 * the collator's result.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import java.text.Collator;
import java.util.Locale;

import com.welrovo.jdbc.mongodb.phoenix.sql.NameUtil;

public class LocaleCollation extends Collation {

    private Collator collator;

    LocaleCollation(String name, String lang, String country, int strength, int decomposition, boolean pad, Boolean binaryComparable) {
        super();

        this.locale = new Locale(lang, country);
        this.collator = Collator.getInstance(locale);
        // A negative strength or decomposition keeps the locale default, and other values go
        // straight to Collator, which throws IllegalArgumentException for values outside its
        // constants.
        if (strength >= 0) {
            this.collator.setStrength(strength);
        }
        if (decomposition >= 0) {
            this.collator.setDecomposition(decomposition);
        }
        if (binaryComparable != null) {
            this.binaryComparableOverride = binaryComparable;
        }

        this.collator.getStrength();
        this.caseSensitive = false;
        this.context = NameUtil.newContext(name, true, 15);
        this.kind = Kind.DEFAULT;

        this.pad = pad;
        this.ready = true;
    }

    /**
     * Derived collation that shares the source's collator instance and records the source context
     * as parent; pad is copied from the source.
     */
    LocaleCollation(NameUtil.ExecContext context, LocaleCollation that, Kind kind, Boolean binaryComparable) {
        super();
        this.context = context;
        this.locale = that.locale;
        this.collator = that.collator;
        this.caseSensitive = that.caseSensitive;
        this.pad = that.pad;
        this.ready = true;
        this.kind = kind;
        this.parent = that.context;
        // A null override leaves the inherited value; it is not copied from that.
        if (binaryComparable != null) {
            this.binaryComparableOverride = binaryComparable;
        }
    }

    @Override
    public boolean isCaseSensitive() {
        return !pad;
    }

    @Override
    public int compare(String s1, String s2) {
        int result;
        if (pad) {
            result = collator.compare(normalize(s1), normalize(s2));
        } else {
            result = collator.compare(s1, s2);
        }

        // Clamping means a raw collator result of 7 or -3 reaches callers as 1 or -1.
        return result == 0 ? 0 : (result < 0 ? -1 : 1);
    }
}
