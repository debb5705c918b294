/*
 * Passes a statement to a native executor whose SQL text arrives as the first bind value, and
 * describes its results and parameters by having the executor prepare that SQL, falling back to
 * the inherited descriptions when preparing yields nothing.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.io.NativeStatement;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;

public class NativeDdqlStatement extends PassthroughCommand {

    private AbstractSqlExecutor nativeApi;

    private String nativeSql;

    public NativeDdqlStatement(NativeStatement passthruStatement, int statementType, Object[] bindArray, AbstractSqlExecutor nativeApi) {
        super(passthruStatement, statementType, bindArray);
        this.nativeApi = nativeApi;
        // bindArray must be non-empty with a String first element, or the constructor fails.
        nativeSql = (String)bindArray[0];
    }

    @Override
    public ResultMetaData describeResult() {
        // Prepared afresh on every call; only the parameter metadata is kept, which describeParams
        // then returns.
        QueryResult queryResult = nativeApi.prepareNativeDDQL(nativeApi.getOwnerSession(), passthruStatement, nativeSql);
        if (queryResult != null) {
            queryResult.setStatement(this);
            parameterMetaData = queryResult.parameterMetaData;
            return queryResult.metaData;
        }
        return super.describeResult();
    }

    @Override
    public ResultMetaData describeParams() {
        if (parameterMetaData != null) {
            return parameterMetaData;
        }
        return super.describeParams();
    }
}
