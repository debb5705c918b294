package com.welrovo.jdbc.mongodb.phoenix.sql;

import org.hsqldb.Scanner;

/**
 * Reads the tokens of a statement text with the engine's scanner: reset(text), then nextToken()
 * until currentToken() has the type X_ENDPARSE (872). Token types are the engine's (Tokens),
 * e.g. 818 for a parameter marker.
 */
public class NativeStatementInput extends Scanner {

    /** the engine's type of the end of the text */
    public static final int END = 872;
    /** the engine's type of a parameter marker, ? */
    public static final int PARAMETER = 818;

    /**
     * A token read: its type, text and, for a literal, its value.
     */
    public static final class ScannedToken {

        private final int type;
        private final String text;
        private final Object value;

        ScannedToken(int type, String text, Object value) {
            this.type = type;
            this.text = text;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public Object getValue() {
            return value;
        }
    }

    public NativeStatementInput() {
    }

    /** a scanner for the statements of the database's sessions */
    public NativeStatementInput(Database database) {
    }

    /**
     * Moves the scanner on; the token read is then available through currentToken().
     */
    public void nextToken() {
        scanNext();
    }

    public ScannedToken currentToken() {
        // Builds a new ScannedToken on each call, so a token already taken keeps its values after
        // the scanner moves on.
        return new ScannedToken(getTokenType(), getString(), getValue());
    }
}
