/*
 * Parses a filter string into rules, then tests catalog, schema and table names against them. The
 * constructor runs a small scanner over the text with offset as the shared cursor. parseRules
 * reads comma-separated rules, readToken chooses between a regex token and a plain token, and
 * compilePattern turns each token into a Pattern, or into null for a wildcard. In three-tier mode
 * a rule is catalog[:schema[:table]]; otherwise it is schema[:table]. A name is allowed when any
 * rule matches it.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

public class SchemaFilter {
    /**
     * Set from the constructor's partsAreCompulsory flag. It decides whether the first part of
     * each rule is a catalog and which allows methods may be called.
     */
    private final boolean threeTier;
    private final List<FilterRule> rules = new LinkedList();
    private final String text;
    /**
     * Scan position in text, advanced by the parsing methods; parsing is complete when the
     * constructor returns.
     */
    private int offset;

    public SchemaFilter(String text, boolean partsAreCompulsory) {
        this.threeTier = partsAreCompulsory;
        this.text = text;
        this.offset = 0;
        this.parseRules();
    }

    public boolean allowsCatalog(String catalog) {
        if (!this.threeTier) {
            throw new IllegalArgumentException("Cannot use 3-tier option with 2-tier SchemaFilter instance");
        }
        // Null schema and table mean those parts are not checked.
        return this.matchesAnyRule(catalog, null, null);
    }

    public boolean allowsSchema(String schema) {
        if (this.threeTier) {
            throw new IllegalArgumentException("Cannot use 2-tier option with 3-tier SchemaFilter instance");
        }
        return this.matchesAnyRule(null, schema, null);
    }

    public boolean allowsTwoPart(String catalog, String schema) {
        // Unlike the other checks, this one works in either mode; in two-tier mode the catalog
        // plays no part because every catalog pattern is null.
        return this.matchesAnyRule(catalog, schema, null);
    }

    public boolean allowsTable(String schema, String table) {
        if (this.threeTier) {
            throw new IllegalArgumentException("Cannot use 2-tier option with 3-tier SchemaFilter instance");
        }
        return this.matchesAnyRule(null, schema, table);
    }

    public boolean allowsThreePart(String catalog, String schema, String table) {
        if (!this.threeTier) {
            throw new IllegalArgumentException("Cannot use 3-tier option with 2-tier SchemaFilter instance");
        }
        return this.matchesAnyRule(catalog, schema, table);
    }

    private boolean matchesAnyRule(String catalog, String schema, String table) {
        // Empty text produces no rules, so every name passes.
        if (this.rules.isEmpty()) {
            return true;
        }
        for (FilterRule rule : this.rules) {
            if (!rule.matchesAll(catalog, schema, table)) continue;
            return true;
        }
        return false;
    }

    int peekChar() {
        // Returns -1 at the end of the text, which every caller treats as end of input.
        return this.offset == this.text.length() ? -1 : (int)this.text.charAt(this.offset);
    }

    boolean isWhitespace() {
        int ch = this.peekChar();
        // Space, newline, carriage return and tab.
        return ch == 32 || ch == 10 || ch == 13 || ch == 9;
    }

    int skipWhitespace() {
        while (this.isWhitespace()) {
            ++this.offset;
        }
        return this.peekChar();
    }

    // Rules are comma-separated; parts within a rule are separated by ':'
    void parseRules() {
        Pattern schemaPattern;
        Pattern tablePattern;
        while (this.peekChar() != -1) {
            // Two-tier rules have no catalog part, so their catalog pattern stays null and matches
            // any catalog.
            Pattern catalogPattern = this.threeTier ? this.compilePattern(this.readToken()) : null;
            if (this.threeTier) {
                // 58 is ':'. A three-tier rule with no colon has only a catalog part.
                if (this.peekChar() == 58) {
                    ++this.offset;
                    schemaPattern = this.compilePattern(this.readToken());
                } else {
                    schemaPattern = null;
                }
            } else {
                schemaPattern = this.compilePattern(this.readToken());
            }
            // The table part is optional in both modes, e.g. the two-tier text sales:orders yields
            // schema sales and table orders.
            if (this.peekChar() == 58) {
                ++this.offset;
                tablePattern = this.compilePattern(this.readToken());
            } else {
                tablePattern = null;
            }
            this.rules.add(new FilterRule(catalogPattern, schemaPattern, tablePattern));
            int ch = this.skipWhitespace();
            // Trailing whitespace ends parsing. A trailing comma also stops the loop, because
            // peekChar then returns -1, so the text a, gives one rule.
            if (ch == -1) break;
            // 44 is ','; anything else after a rule is a syntax error, reported with the current
            // offset.
            if (ch != 44) {
                throw ErrorFactory2.newException(9973, new Object[]{this.offset});
            }
            ++this.offset;
        }
    }

    String readToken() {
        int ch = this.skipWhitespace();
        // An empty part, as in the three-tier text a::b, yields an empty token, which
        // compilePattern treats as a wildcard.
        if (ch == -1 || ch == 58 || ch == 44) {
            return "";
        }
        // 47 is '/'; a part that starts with a slash is read as a regular expression.
        if (this.peekChar() ==  47) {
            return this.readRegexToken();
        }
        return this.readPlainToken();
    }

    // Returns the token including its enclosing slashes
    String readRegexToken() {
        // start points at the opening slash, and the loop stops at the next slash, so the
        // expression itself cannot contain a slash.
        int start = this.offset++;
        int end;
        while (true) {
            int ch;
            if ((ch = this.peekChar()) == 47) {
                end = ++this.offset;
                ch = this.skipWhitespace();
                if (ch == -1 || ch == 58 || ch == 44) break;
                throw ErrorFactory2.newException(9975, new Object[]{this.offset, (char)ch});
            }
            // Reaching the end of the text without a closing slash is an error.
            if (ch == -1) {
                throw ErrorFactory2.newException(9974, new Object[]{this.offset});
            }
            ++this.offset;
        }
        return this.text.substring(start, end);
    }

    String readPlainToken() {
        int start = this.offset;
        while (true) {
            int ch;
            // A plain token runs until the end of the text, a colon, a comma or whitespace.
            if ((ch = this.peekChar()) != -1 && ch != 58 && ch != 44 && !this.isWhitespace()) ++ this.offset; else break;
        }
        int end = this.offset;
        // Whitespace inside a plain token is rejected: ab cd fails at c, while ab , cd is
        // accepted.
        if (this.isWhitespace()) {
            switch (this.skipWhitespace()) {
                case -1: 
                case 44: 
                case 58: {
                    break;
                }
                default: {
                    throw ErrorFactory2.newException(9976, new Object[]{this.offset, (char)this.skipWhitespace()});
                }
            }
        }
        return this.text.substring(start, end);
    }

    Pattern compilePattern(String token) {
        // An empty token or * becomes a null pattern, which matches any name.
        if (token.isEmpty() || "*".equals(token)) {
            return null;
        }
        // Slash-delimited tokens are compiled as regular expressions after the slashes are
        // stripped. Other tokens use flag 16, Pattern.LITERAL, so a character such as '.' matches
        // only itself. Matching later uses matches(), so the pattern must cover the whole name.
        return token.charAt(0) == '/' ? Pattern.compile(token.substring(1, token.length() - 1)) : Pattern.compile(token, 16);
    }

    /**
     * One parsed rule; a null pattern or a null name both mean that part is not checked.
     */
    private static class FilterRule {
        final Pattern catalogPattern;
        final Pattern schemaPattern;
        final Pattern tablePattern;

        private FilterRule(Pattern catalogPattern, Pattern schemaPattern, Pattern tablePattern) {
            this.catalogPattern = catalogPattern;
            this.schemaPattern = schemaPattern;
            this.tablePattern = tablePattern;
        }

        boolean matchesCatalog(String catalog) {
            return catalog == null || this.catalogPattern == null || this.catalogPattern.matcher(catalog).matches();
        }

        boolean matchesCatalogAndSchema(String catalog, String schema) {
            return this.matchesCatalog(catalog) && (schema == null || this.schemaPattern == null || this.schemaPattern.matcher(schema).matches());
        }

        /**
         * Every given part must match. For example, the two-tier rule sales:orders allows table
         * orders in schema sales but not table items.
         */
        boolean matchesAll(String catalog, String schema, String table) {
            return this.matchesCatalogAndSchema(catalog, schema) && (table == null || this.tablePattern == null || this.tablePattern.matcher(table).matches());
        }
    }
}
