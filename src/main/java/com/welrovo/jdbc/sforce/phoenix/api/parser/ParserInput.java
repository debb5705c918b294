/*
 * Turns DDL text into a token list once, in the constructor; callers then walk it with peek,
 * advance and helpers that consume a token only on success. The position never passes the end of
 * the list. Any read past the end sees an END token with empty text, which unexpectedToken reports
 * as <end>.
 */
package com.welrovo.jdbc.sforce.phoenix.api.parser;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.type.SqlType;
import org.hsqldb.Tokens;

import java.util.ArrayList;
import java.util.List;

/**
 * The tokens of a DDL text, read from a current position. Words are upper case unless quoted;
 * keywords are matched by their SQL engine (HSQLDB) token ids. peek gives the current token (an
 * empty one at the end); advance moves past it.
 */
public class ParserInput {
    /** One token: its text and kind. */
    public static final class Token {
        public static final int WORD = 0;
        public static final int QUOTED = 1;
        public static final int STRING = 2;
        public static final int NUMBER = 3;
        public static final int SYMBOL = 4;
        public static final int END = 5;

        private final String text;
        private final int kind;

        Token(String text, int kind) {
            this.text = text;
            this.kind = kind;
        }

        public String getString() {
            return text;
        }

        public int getKind() {
            return kind;
        }
    }

    private final List<Token> tokens = new ArrayList<>();
    private int position;

    /**
     * Scans left to right and picks each token's kind from its first character. For example, x_1
     * 'it''s' "Col" -2.5 ( gives WORD X_1, STRING it's, QUOTED Col, NUMBER -2.5 and SYMBOL (.
     */
    public ParserInput(String text) {
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isLetter(c) || c == '_') {
                int s = i;
                while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_' || text.charAt(i) == '$')) {
                    i++;
                }
                // Using the root locale keeps upper-casing independent of the default locale, so
                // keyword comparisons behave the same everywhere.
                tokens.add(new Token(text.substring(s, i).toUpperCase(java.util.Locale.ROOT), Token.WORD));
            } else if (Character.isDigit(c) || (c == '-' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
                // A minus sign counts as part of a number only when a digit follows it; dots are
                // accepted anywhere after the first character.
                int s = i++;
                while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
                tokens.add(new Token(text.substring(s, i), Token.NUMBER));
            } else if (c == '\'' || c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (i < n) {
                    char d = text.charAt(i);
                    if (d == c) {
                        // A doubled quote inside the quotes stands for one quote character, and a
                        // single one ends the token. Text with no closing quote runs to the end of
                        // the input.
                        if (i + 1 < n && text.charAt(i + 1) == c) {
                            sb.append(c);
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    sb.append(d);
                    i++;
                }
                tokens.add(new Token(sb.toString(), c == '\'' ? Token.STRING : Token.QUOTED));
            } else {
                // Any other character becomes its own one-character SYMBOL, including each
                // character of a multi-character operator.
                tokens.add(new Token(String.valueOf(c), Token.SYMBOL));
                i++;
            }
        }
    }

    public Token peek() {
        // Past the end a new empty END token is returned rather than null, so callers can read its
        // text and kind without checks.
        return position < tokens.size() ? tokens.get(position) : new Token("", Token.END);
    }

    public void advance() {
        if (position < tokens.size()) {
            position++;
        }
    }

    public boolean atEnd() {
        return position >= tokens.size();
    }

    /** Whether the current token is the keyword (or symbol) with this token id; it is consumed if so. */
    public boolean acceptKeyword(int tokenId) {
        Token t = peek();
        // Quoted names and string literals never match a keyword, even when they are spelled the
        // same.
        if (t.getKind() != Token.WORD && t.getKind() != Token.SYMBOL) {
            return false;
        }
        String keyword = Tokens.getKeyword(tokenId);
        if (keyword != null && keyword.equals(t.getString())) {
            advance();
            return true;
        }
        return false;
    }

    public SfException unexpectedToken(String token) {
        return new SfException("[SForce]Unexpected token: " + (token == null || token.isEmpty() ? "<end>" : token),
                "42581", 5581, null);
    }

    public int readInt() {
        Token t = peek();
        if (t.getKind() != Token.NUMBER) {
            throw unexpectedToken(t.getString());
        }
        // The token is consumed before parsing, so a number too large for an int, or one with a
        // dot, is reported after the position has already moved past it.
        advance();
        try {
            return Integer.parseInt(t.getString());
        } catch (NumberFormatException e) {
            throw unexpectedToken(t.getString());
        }
    }

    /** Skips the scale of a type that takes none (", n" was already seen: skips n). */
    public void skipScaleParam() {
        advance();
    }

    /** Reads a default value: a literal (type 1) or a date/time function (type 28). */
    public ParseValue parseValue(SqlType template) {
        // The current token is always consumed, even at the end, where the empty END token becomes
        // a VALUE.
        Token t = peek();
        advance();
        if (t.getKind() == Token.WORD && !"NULL".equals(t.getString()) && !"TRUE".equals(t.getString())
                && !"FALSE".equals(t.getString())) {
            int id = Tokens.getKeywordID(t.getString(), -1);
            if ((id == -1 || !Tokens.isKeyword(t.getString())) && "CURDATE".equals(t.getString())) {
                id = Tokens.getNonKeywordID(t.getString(), -1);
            }
            // An empty pair of parentheses after the name is skipped. If anything else follows the
            // opening parenthesis, only that opening parenthesis is consumed.
            if (peek().getString().equals("(")) {
                advance();
                if (peek().getString().equals(")")) {
                    advance();
                }
            }
            return new ParseValue(ParseValue.SQL_FUNCTION, id, t.getString(), template);
        }
        return new ParseValue(ParseValue.VALUE, -1, t, template);
    }
}
