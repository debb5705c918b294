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

    public IdentifierMapper(boolean paramBoolean, String paramString) {
        this.upperCase = paramBoolean;
        this.uniqueSuffix = paramString;
    }

    // Keeps only identifier characters; a name that had to be changed is returned as cleaned.
    private static String sanitizeName(String paramString1, String paramString2) {
        int i = paramString1.length();
        StringBuilder localStringBuilder = new StringBuilder();

        char k;
        int j;
        for(j = 0; j < i; ++j) {
            k = paramString1.charAt(j);
            if (Character.isUnicodeIdentifierStart(k)) {
                localStringBuilder.append(k);
                break;
            }
        }

        // Picks up just past the start character; if none was found, j is already past the end and
        // nothing more is appended.
        for(++j; j < i; ++j) {
            k = paramString1.charAt(j);
            if (Character.isUnicodeIdentifierPart(k)) {
                localStringBuilder.append(k);
            }
        }

        String str = localStringBuilder.toString();
        if (KeywordChecker.isReservedWord(str)) {
            str = str.concat(paramString2);
        }
        // A name that came through unchanged is returned as the same instance; any changed name,
        // even one only suffixed for a reserved word, is returned as cleaned, and clashes between
        // cleaned names are numbered when they are registered.
        return str.equals(paramString1) ? paramString1 : str;
    }

    // Registers the mapping; on a clash with an existing target a numbered variant is used.
    private String registerName(String paramString1, String paramString2) {
        // forwardMap is keyed by mapped name, so a hit here means the target is already taken by
        // another source.
        String str1 = this.forwardMap.get(paramString2);
        if (str1 != null) {
            int i = 1;
            String str2 = null;
            // Numbering starts at 2, so the first variant is "X_2", then "X_3", and so on.
            while(null != this.forwardMap.get(str2 = paramString2 + '_' + ++i)) {
                ;
            }

            // A source whose name maps to itself keeps the plain name; the earlier holder is moved
            // to the numbered variant instead.
            if (paramString1.equals(paramString2)) {
                this.reverseMap.put(paramString1, paramString2);
                this.forwardMap.put(paramString2, paramString1);
                this.reverseMap.put(str1, str2);
                this.forwardMap.put(str2, str1);
            } else {
                this.reverseMap.put(paramString1, str2);
                this.forwardMap.put(str2, paramString1);
            }
        } else {
            this.reverseMap.put(paramString1, paramString2);
            this.forwardMap.put(paramString2, paramString1);
        }

        // Returns the name actually stored for the source, which may be a numbered variant.
        return this.reverseMap.get(paramString1);
    }

    public void addSimpleMapping(String paramString1, String paramString2, String paramString3) {
        this.addMapping(paramString1, paramString2, paramString2, paramString3);
    }

    public void addMapping(String paramString1, String paramString2, String paramString3, String paramString4) {
        // A null parent is treated as the empty string so it can still serve as a map key.
        if (paramString1 == null) {
            paramString1 = "";
        }

        String str1 = this.getMappedName(paramString1);
        if (str1 == null) {
            String str2 = sanitizeName(paramString1, this.uniqueSuffix);
            if (this.upperCase) {
                str2 = str2.toUpperCase();
            }

            str1 = this.registerName(paramString1, str2);
        }

        if (null != paramString2) {
            String str3 = this.getChildName(paramString1, paramString2);
            String str2;
            if (str3 == null) {
                str2 = sanitizeName(paramString3, this.uniqueSuffix);
                if (this.upperCase) {
                    str2 = str2.toUpperCase();
                }

                // Child mapped names carry the mapped-side prefix of the raw parent name, which
                // getChildName strips at the first dot.
                str2 = paramString1 + '.' + str2;
                str3 = this.registerName(paramString1 + '.' + paramString2, str2);
            }

            if (null != paramString4) {
                // This reuses str1 for the leaf name, so the parent's mapped name is no longer
                // held after this point.
                str1 = sanitizeName(paramString4, this.uniqueSuffix);
                if (this.upperCase) {
                    str1 = str1.toUpperCase();
                }

                this.registerName(paramString1 + '.' + paramString2 + '.' + paramString4, paramString1 + '.' + str3 + '.' + str1);
            }
        }

    }

    public String getLeafName(String paramString1, String paramString2, String paramString3) {
        String str = this.reverseMap.get(paramString1 + '.' + paramString2 + '.' + paramString3);
        if (str != null) {
            // 46 is the '.' character; only the text after the last dot is kept, e.g. "P.C.L"
            // gives "L".
            str = str.substring(str.lastIndexOf(46) + 1);
        }

        return str;
    }

    public String getChildName(String paramString1, String paramString2) {
        String str = this.reverseMap.get(paramString1 + '.' + paramString2);
        if (str != null) {
            // Cuts off the raw parent name and the dot after it, so a parent or child part that
            // contains dots is handled, e.g. "P.a.b" with parent "P" gives "a.b".
            str = str.substring(paramString1.length() + 1);
        }

        return str;
    }

    public String getMappedName(String paramString) {
        return this.reverseMap.get(paramString);
    }

    public String getQualifiedName(String paramString1, String paramString2, String paramString3) {
        // Throws NullPointerException if the parent has no mapping; a missing child or leaf shows
        // up as the text "null" instead.
        StringBuilder localStringBuilder = new StringBuilder(this.getMappedName(paramString1));
        localStringBuilder.append('.');
        localStringBuilder.append(this.getChildName(paramString1, paramString2));
        localStringBuilder.append('.');
        localStringBuilder.append(this.getLeafName(paramString1, paramString2, paramString3));
        return localStringBuilder.toString();
    }

    public static String makeUnique(String paramString, HashSet<String> paramHashSet) {
        if (paramString.length() > 128) {
            paramString = paramString.substring(0, 128);
        }

        int i = 1;

        String str;
        // Each pass tries the base plus "_i"; the base is trimmed so the total stays within 128,
        // e.g. a 128-char base plus "_1" is cut to 126 chars.
        for(str = paramString; paramHashSet.contains(str); str = paramString + str) {
            str = "_" + Integer.toString(i++);
            if (paramString.length() + str.length() > 128) {
                paramString = paramString.substring(0, 128 - str.length());
            }
        }

        return str;
    }

    public static String fixLeadingUnderscore(String paramString1, String paramString2) {
        // Throws if paramString1 is empty; a replacement of "_" is skipped because it would change
        // nothing.
        if (null != paramString1 && !"_".equals(paramString2) && paramString1.charAt(0) == '_') {
            paramString1 = paramString2 + paramString1.substring(1);
        }

        return paramString1;
    }

    public static String shortenName(String paramString) {
        String str = paramString;
        String[] arrayOfString = paramString.split("_");
        if (arrayOfString.length > 1) {
            for(int i = 0; i < arrayOfString.length; ++i) {
                // Cuts one segment at a time to 3 characters and returns the first result under
                // 128, e.g. "customer_address" becomes "cus_add".
                if (arrayOfString[i].length() > 3) {
                    arrayOfString[i] = arrayOfString[i].substring(0, 3);
                    str = "";

                    for(int j = 0; j < arrayOfString.length; ++j) {
                        str = str + arrayOfString[j];
                        if (j + 1 < arrayOfString.length) {
                            str = str + "_";
                        }
                    }

                    if (str.length() < 128) {
                        return str;
                    }
                }
            }
        }

        // Drop leading characters (and any underscores uncovered) until the name fits.
        while(str.length() > 128) {
            // Stops stripping underscores when one character is left, so charAt(0) always has a
            // character to read.
            for(str = str.substring(1); str.charAt(0) == '_' && 1 != str.length(); str = str.substring(1)) {
            }
        }

        return str;
    }

}
