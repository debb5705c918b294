package com.welrovo.jdbc.mongodb.phoenix.api.parser;

/**
 * The SQL grammar the statement parser follows.
 */
public final class SqlGrammar {

    private SqlGrammar() {
    }

    /** SQL standards whose keyword lists can be compared with the engine's. */
    public enum Standard {
        /**
         * The only standard getKeywordList can be given.
         */
        SQL2003
    }
}
