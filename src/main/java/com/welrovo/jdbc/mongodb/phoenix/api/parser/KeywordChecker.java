package com.welrovo.jdbc.mongodb.phoenix.api.parser;

import java.util.Locale;
import java.util.TreeSet;

import org.hsqldb.Tokens;

/**
 * Tells SQL keywords from plain names, using the keyword table of the SQL engine (HSQLDB), so
 * that generated table and column names can avoid them.
 */
public final class KeywordChecker {

    /** Highest token id looked at when listing the engine's keywords. */
    private static final int MAX_TOKEN_ID = 2000;

    /**
     * Cached result of getKeywordList. It is volatile so a list built by one thread is seen whole
     * by others. Two threads may both build it, but each builds the same string.
     */
    private static volatile String nonStandardKeywords;

    private KeywordChecker() {
    }

    /** True when the name, in any case, is a keyword of the engine's SQL. */
    public static boolean isKeyword(String name) {
        return name != null && Tokens.isKeyword(name.toUpperCase(Locale.ROOT));
    }

    /** True when the name cannot be used unquoted as an identifier. */
    public static boolean isReservedWord(String name) {
        return isKeyword(name);
    }

    /**
     * The engine's keywords that are not keywords of the given standard, comma separated and
     * sorted, as DatabaseMetaData.getSQLKeywords reports them.
     */
    public static String getKeywordList(SqlGrammar.Standard standard) {
        String list = nonStandardKeywords;
        if (list == null) {
            TreeSet<String> words = new TreeSet<String>();
            for (int id = 0; id <= MAX_TOKEN_ID; id++) {
                String word;
                try {
                    word = Tokens.getKeyword(id);
                } catch (RuntimeException e) {
                    // Token ids that have no keyword may throw, and are skipped.
                    continue;
                }
                // Keeps only words that start with a letter and that the engine reports as
                // keywords, leaving out its core keywords.
                if (word != null && !word.isEmpty() && Character.isLetter(word.charAt(0))
                        && Tokens.isKeyword(word) && !Tokens.isCoreKeyword(id))
                    words.add(word);
            }
            list = String.join(",", words);
            nonStandardKeywords = list;
        }
        return list;
    }
}
