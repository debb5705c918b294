package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import org.hsqldb.types.CharacterType;

/**
 * A character type (CHAR, VARCHAR, LONGVARCHAR) of a length, ordered by its collation.
 */
public class CaseSensitiveType extends Collator {

    public CaseSensitiveType(int sqlType, long length) {
        // With no collation, getCollation falls back to the shared code-point default.
        this(null, sqlType, length, 0);
    }

    public CaseSensitiveType(SqlCollation collation, int sqlType, long length, int nativeTypeId) {
        // sqlType may be a java.sql.Types code; engineCode maps it to the engine's code.
        super(CharacterType.getCharacterType(engineCode(sqlType), length), nativeTypeId);
        // The cast fails unless the collation given is a Collation or null.
        this.collation = (Collation) collation;
    }
}
