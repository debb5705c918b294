/*
 * Ends a session's transaction on COMMIT or ROLLBACK and hands back the shared empty result when
 * that succeeds.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import org.hsqldb.StatementTypes;

/**
 * A transaction statement of a session: COMMIT (17) or ROLLBACK (24), as the session's contexts
 * number them.
 */
public class SessionStatement extends Statement {

    SessionStatement(int type) {
        // The transaction group makes isImmediate false, so the statement runs at once, outside
        // the session's transaction.
        super(type, StatementTypes.X_SQL_TRANSACTION);
    }

    @Override
    QueryResult executeInternal(Session session) {
        switch (type) {
            case 17 :
                session.commitTx(false);
                break;
            case 24 :
                session.rollbackTx(false);
                break;
            default :
                // Any other type fails here; Statement.execute catches the error and returns an
                // error result.
                throw com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory.runtimeError(201, "SessionStatement");
        }
        return QueryResult.emptyResult;
    }
}
