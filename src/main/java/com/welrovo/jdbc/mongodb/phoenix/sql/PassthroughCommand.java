/*
 * Runs a native statement through the adapter executor of the session's current schema, passing
 * the first bind value as its text, then lets the native statement convert the adapter's result
 * into the engine's.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.io.NativeStatement;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;

/**
 * A native statement handed to the adapter as it stands; the first bind value holds its text.
 */
public class PassthroughCommand extends Statement {

    final NativeStatement passthruStatement;
    final Object[] bindArray;

    public PassthroughCommand(NativeStatement passthruStatement, int statementType, Object[] bindArray) {
        super(statementType, org.hsqldb.StatementTypes.X_SQL_DATA);
        this.passthruStatement = passthruStatement;
        this.bindArray = bindArray;
        this.parameterMetaData = null;
    }

    @Override
    QueryResult executeInternal(Session session) {
        // The executor is looked up at run time, so the statement goes to whichever schema the
        // session has selected then.
        AbstractSqlExecutor io = session.getIoByName(session.currentSchema().name);
        // An empty bindArray, or a first element that is not a String, throws here.
        QueryResult result = io.executeNativeDQML(session, passthruStatement, (String) bindArray[0]);
        return passthruStatement.convertResult(session, io, result);
    }

    @Override
    public ResultMetaData describeParams() {
        // The constructor clears parameterMetaData, so this reports an empty parameter set unless
        // it is assigned later.
        return parameterMetaData == null ? ResultMetaData.EMPTY_PARAMETERS : parameterMetaData;
    }
}
