package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.parser.KeywordChecker;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Maps source names to SQL-safe identifiers in both directions: reverseMap goes from source path
 * to mapped name, forwardMap from mapped name back to source path.
 */
public class IdentifierMapper {
    public static final int         MAX_NAME_LENGTH = 128;
    public static final int         MIN_ABBREVIATION_LENGTH = 3;
    private HashMap<String, String> forwardMap = new HashMap();
    private HashMap<String, String> reverseMap = new HashMap();
    private final boolean           upperCase;
    private final String            uniqueSuffix;

    public IdentifierMapper(boolean upperCase, String uniqueSuffix) {
        this.upperCase = upperCase;
        this.uniqueSuffix = uniqueSuffix;
    }

    // Keeps only identifier characters; a name that had to be changed is returned as cleaned.
    private static String sanitizeName(String name, String reservedSuffix) {
        int i = name.length();
        StringBuilder builder = new StringBuilder();

        char k;
        int j;
        for(j = 0; j < i; ++j) {
            k = name.charAt(j);
            if (Character.isUnicodeIdentifierStart(k)) {
                builder.append(k);
                break;
            }
        }

        // Picks up just past the start character; if none was found, j is already past the end and
        // nothing more is appended.
        for(++j; j < i; ++j) {
            k = name.charAt(j);
            if (Character.isUnicodeIdentifierPart(k)) {
                builder.append(k);
            }
        }

        String str = builder.toString();
        if (KeywordChecker.isReservedWord(str)) {
            str = str.concat(reservedSuffix);
        }
        // A name that came through unchanged is returned as the same instance; any changed name,
        // even one only suffixed for a reserved word, is returned as cleaned, and clashes between
        // cleaned names are numbered when they are registered.
        return str.equals(name) ? name : str;
    }

    // Registers the mapping; on a clash with an existing target a numbered variant is used.
    private String registerName(String source, String target) {
        // forwardMap is keyed by mapped name, so a hit here means the target is already taken by
        // another source.
        String holder = this.forwardMap.get(target);
        if (holder != null) {
            int i = 1;
            String numbered = null;
            // Numbering starts at 2, so the first variant is "X_2", then "X_3", and so on.
            while(null != this.forwardMap.get(numbered = target + '_' + ++i)) {
                ;
            }

            // A source whose name maps to itself keeps the plain name; the earlier holder is moved
            // to the numbered variant instead.
            if (source.equals(target)) {
                this.reverseMap.put(source, target);
                this.forwardMap.put(target, source);
                this.reverseMap.put(holder, numbered);
                this.forwardMap.put(numbered, holder);
            } else {
                this.reverseMap.put(source, numbered);
                this.forwardMap.put(numbered, source);
            }
        } else {
            this.reverseMap.put(source, target);
            this.forwardMap.put(target, source);
        }

        // Returns the name actually stored for the source, which may be a numbered variant.
        return this.reverseMap.get(source);
    }

    public void addSimpleMapping(String parent, String child, String leaf) {
        this.addMapping(parent, child, child, leaf);
    }

    public void addMapping(String parent, String child, String childBaseName, String leaf) {
        // A null parent is treated as the empty string so it can still serve as a map key.
        if (parent == null) {
            parent = "";
        }

        String str1 = this.getMappedName(parent);
        if (str1 == null) {
            String candidate = sanitizeName(parent, this.uniqueSuffix);
            if (this.upperCase) {
                candidate = candidate.toUpperCase();
            }

            str1 = this.registerName(parent, candidate);
        }

        if (null != child) {
            String mappedChild = this.getChildName(parent, child);
            String candidate;
            if (mappedChild == null) {
                candidate = sanitizeName(childBaseName, this.uniqueSuffix);
                if (this.upperCase) {
                    candidate = candidate.toUpperCase();
                }

                // Child mapped names carry the mapped-side prefix of the raw parent name, which
                // getChildName strips at the first dot.
                candidate = parent + '.' + candidate;
                mappedChild = this.registerName(parent + '.' + child, candidate);
            }

            if (null != leaf) {
                // This reuses str1 for the leaf name, so the parent's mapped name is no longer
                // held after this point.
                str1 = sanitizeName(leaf, this.uniqueSuffix);
                if (this.upperCase) {
                    str1 = str1.toUpperCase();
                }

                this.registerName(parent + '.' + child + '.' + leaf, parent + '.' + mappedChild + '.' + str1);
            }
        }

    }

    public String getLeafName(String parent, String child, String leaf) {
        String str = this.reverseMap.get(parent + '.' + child + '.' + leaf);
        if (str != null) {
            // Only the text after the last dot is kept, e.g. "P.C.L"
            // gives "L".
            str = str.substring(str.lastIndexOf('.') + 1);
        }

        return str;
    }

    public String getChildName(String parent, String child) {
        String str = this.reverseMap.get(parent + '.' + child);
        if (str != null) {
            // Cuts off the raw parent name and the dot after it, so a parent or child part that
            // contains dots is handled, e.g. "P.a.b" with parent "P" gives "a.b".
            str = str.substring(parent.length() + 1);
        }

        return str;
    }

    public String getMappedName(String source) {
        return this.reverseMap.get(source);
    }

    public String getQualifiedName(String parent, String child, String leaf) {
        // Throws NullPointerException if the parent has no mapping; a missing child or leaf shows
        // up as the text "null" instead.
        StringBuilder builder = new StringBuilder(this.getMappedName(parent));
        builder.append('.');
        builder.append(this.getChildName(parent, child));
        builder.append('.');
        builder.append(this.getLeafName(parent, child, leaf));
        return builder.toString();
    }

    public static String makeUnique(String base, HashSet<String> taken) {
        if (base.length() > MAX_NAME_LENGTH) {
            base = base.substring(0, MAX_NAME_LENGTH);
        }

        int i = 1;

        String str;
        // Each pass tries the base plus "_i"; the base is trimmed so the total stays within 128,
        // e.g. a 128-char base plus "_1" is cut to 126 chars.
        for(str = base; taken.contains(str); str = base + str) {
            str = "_" + Integer.toString(i++);
            if (base.length() + str.length() > MAX_NAME_LENGTH) {
                base = base.substring(0, MAX_NAME_LENGTH - str.length());
            }
        }

        return str;
    }

    public static String fixLeadingUnderscore(String name, String replacement) {
        // Throws if name is empty; a replacement of "_" is skipped because it would change
        // nothing.
        if (null != name && !"_".equals(replacement) && name.charAt(0) == '_') {
            name = replacement + name.substring(1);
        }

        return name;
    }

    public static String shortenName(String name) {
        String str = name;
        String[] parts = name.split("_");
        if (parts.length > 1) {
            for(int i = 0; i < parts.length; ++i) {
                // Cuts one segment at a time to 3 characters and returns the first result under
                // 128, e.g. "customer_address" becomes "cus_add".
                if (parts[i].length() > MIN_ABBREVIATION_LENGTH) {
                    parts[i] = parts[i].substring(0, MIN_ABBREVIATION_LENGTH);
                    str = "";

                    for(int j = 0; j < parts.length; ++j) {
                        str = str + parts[j];
                        if (j + 1 < parts.length) {
                            str = str + "_";
                        }
                    }

                    if (str.length() < MAX_NAME_LENGTH) {
                        return str;
                    }
                }
            }
        }

        // Drop leading characters (and any underscores uncovered) until the name fits.
        while(str.length() > MAX_NAME_LENGTH) {
            // Stops stripping underscores when one character is left, so charAt(0) always has a
            // character to read.
            for(str = str.substring(1); str.charAt(0) == '_' && 1 != str.length(); str = str.substring(1)) {
            }
        }

        return str;
    }

}
