package com.welrovo.jdbc.sforce.phoenix.api.parser;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.query.SqlValues;
import com.welrovo.jdbc.sforce.phoenix.api.type.SqlType;
import org.hsqldb.OpTypes;
import org.hsqldb.Tokens;

/** A value read by the parser: a literal (VALUE) or a function call (SQL_FUNCTION) such as CURRENT_DATE. */
public class ParseValue {
    public static final int VALUE = OpTypes.VALUE;
    public static final int SQL_FUNCTION = OpTypes.SQL_FUNCTION;

    private final int type;
    private final int tokenId;
    private final Object literal;
    private final SqlType template;

    ParseValue(int type, int tokenId, Object literal, SqlType template) {
        this.type = type;
        this.tokenId = tokenId;
        this.literal = literal;
        this.template = template;
    }

    public int getType() {
        return type;
    }

    /** Whether the function is the one with this token id (or spelled like it). */
    public boolean matches(int token) {
        if (tokenId == token) {
            return true;
        }
        // Falls back to the keyword's spelling, so a function whose id did not resolve still
        // matches by name.
        String name = Tokens.getKeyword(token);
        // A VALUE holds a Token, never a String, so for it only the id can match.
        return name != null && name.equals(literal);
    }

    /** The literal as a value of the given SQL type (null for NULL). */
    public Object evaluate(ConnectionContext context, SqlType targetType) {
        // A function value holds a String literal, so it evaluates to null here.
        if (!(literal instanceof ParserInput.Token)) {
            return null;
        }
        ParserInput.Token t = (ParserInput.Token) literal;
        // Only an unquoted NULL word is SQL null; a quoted 'NULL' converts as text.
        if (t.getKind() == ParserInput.Token.WORD && "NULL".equals(t.getString())) {
            return null;
        }
        // targetType wins over the column template when both are given.
        return SqlValues.convert(t.getString(), targetType != null ? targetType : template);
    }
}
