/*
 * Replaces the plain comparison with an ICU Collator set up once per locale and case mode.
 */
package com.welrovo.jdbc.sforce.phoenix.sql.types;

import com.ibm.icu.text.Collator;

import java.util.Locale;

/** Comparison by the rules of a locale (ICU); case-insensitive compares at secondary strength. */
public class LocaleCollation extends Collation {
    private final Collator collator;

    public LocaleCollation(Locale locale, boolean caseInsensitive) {
        // The name is the locale's text form plus "_CI" for the case-insensitive form, e.g.
        // "de_DE" or "de_DE_CI".
        super(locale.toString() + (caseInsensitive ? "_CI" : ""), caseInsensitive);
        Collator c = Collator.getInstance(locale);
        // SECONDARY ignores case but still tells accents apart; TERTIARY also tells case apart.
        c.setStrength(caseInsensitive ? Collator.SECONDARY : Collator.TERTIARY);
        // Freezing makes the collator read-only, so this one instance can be shared across
        // threads.
        this.collator = c.freeze();
    }

    @Override
    public int compare(String a, String b) {
        return collator.compare(a, b);
    }
}
