/*
 * Compares strings with a frozen ICU collator for one locale, and names the collation from the
 * locale's display language plus a UCC suffix when pad is set. With pad, both strings pass through
 * the inherited normalize before comparison, and results are reduced to -1, 0 or 1.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import com.ibm.icu.text.Collator;

import java.util.Locale;

import com.welrovo.jdbc.mongodb.phoenix.sql.NameUtil;

public class IcuCollation extends Collation {

    private Collator collator;

    public IcuCollation(Locale l, boolean pad) {
        collator = Collator.getInstance(l);
        // Freezing makes the collator immutable, so compare calls can share it across threads.
        collator.freeze();

        String name = "ICU " + l.getDisplayLanguage();
        if (pad) {
            name += " UCC";
        }
        this.context = NameUtil.newContext(name, true, 15);

        this.locale = l;
        this.pad = pad;
        this.kind = Kind.DEFAULT;
        this.ready = true;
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

        return result == 0 ? 0 : (result < 0 ? -1 : 1);
    }

}
