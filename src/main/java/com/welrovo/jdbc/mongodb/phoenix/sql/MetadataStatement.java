/*
 * Runs SQL straight through an executor's native statement and serves catalog-style metadata
 * requests encoded in that SQL. The constructor binds the SQL to a native statement, fetching one
 * from the executor when none is given. executeNative, describeResult and executeParameterBatch
 * then keep their latest result in a shared field that processResult reads. getMetadata tokenizes
 * the SQL, picks the request kind from the fourth token and hands the following tokens to the
 * matching executor call, turning any SQLException into the driver's own error. Transaction calls
 * are delegated to the executor, and close is delegated to the native statement.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.io.NativeStatement;
import com.welrovo.jdbc.mongodb.phoenix.api.io.XmlErrors;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ExecutionCallback;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.TokenUtil;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.ParameterBatch;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;

import java.sql.SQLException;

/**
 * Statement executed directly by the native executor in pass-through mode.
 * It also answers the basic metadata requests (catalogs, tables, keys, ...) through the executor.
 */
public class MetadataStatement extends QueryCommand {

    /**
     * Latest result from execution, preparation or a parameter batch; processResult reads it, and
     * describeResult prepares one only while it is still null.
     */
    private QueryResult result;

    private AbstractSqlExecutor executor;

    /**
     * Native statement bound to sql; supplied by the caller or fetched from the executor in the
     * constructor, and closed by close.
     */
    private NativeStatement passthruStatement;

    private String sql;

    public MetadataStatement(NativeStatement passthruStatement, String sql, AbstractSqlExecutor executor) {
        super(85, 2003, executor.getOwnerSession().getCurrentSchema());
        this.executor = executor;
        this.passthruStatement = passthruStatement;
        this.sql = sql;
        setSql(sql);

        // When the caller passes no native statement, the executor creates one for this SQL so the
        // execute and describe calls have one to use.
        if (this.passthruStatement == null) {
            this.passthruStatement = executor.getPassthruStatement(sql);
        }
        operationType = 2;
    }

    @Override
    public QueryResult executeNative(Session session) {
        // The field must be set before processResult, which reads it rather than taking an
        // argument.
        result = executor.executeNativeDQML(session, passthruStatement, sql);
        result.setStatement(this);
        return processResult(session);
    }

    @Override
    QueryResult processResult(Session session) {
        // A result with zero columns is returned as it is; otherwise the native statement converts
        // it for the session.
        if (result.metaData.columns.length == 0) {
            // no columns, nothing to convert
            return result;
        }
        return passthruStatement.convertResult(session, executor, result);
    }

    @Override
    public ResultMetaData describeResult() {
        // Prepares without executing, using the executor's owner session, and also captures the
        // parameter metadata; once executed, the executed result's metadata is returned instead.
        if (result == null) {
            result = executor.prepareNativeDQML(executor.getOwnerSession(), passthruStatement, sql);
            result.setStatement(this);
            parameterMetaData = result.parameterMetaData;
        }
        return result.metaData;
    }

    @Override
    void onBeforeExecute(ExecutionCallback callback) {}

    @Override
    void onAfterExecute(ExecutionCallback callback) {}

    public QueryResult getMetadata() {
        QueryResult result = null;
        // Tokens 0 to 2 are not read; token 3 names the request and tokens from 4 on are its
        // arguments, each unwrapped by TokenUtil.parseValue except where noted.
        String[] names = SqlTokenizer.tokenize(sql);
        try {
            switch (names[3]) {
                case "CATALOGS":
                    return executor.getCatalogsNative();

                case "SCHEMAS":
                    // With more than five tokens the two arguments at tokens 4 and 5 are passed;
                    // otherwise both are null.
                    if (names.length > 5) {
                        return executor.getSchemasNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]));
                    }
                    return executor.getSchemasNative(null, null);

                case "TABLES":
                    String value = TokenUtil.parseValue(names[7]);
                    String[] types = null;
                    // the value is a list such as {VIEW,TABLE}
                    if (value != null) {
                        // Strips the first and last characters and splits on commas, e.g.
                        // {VIEW,TABLE} gives [VIEW, TABLE]; a null value leaves types null.
                        types = value.substring(1, value.length() - 1).split(",");
                    }
                    return executor.getTablesNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]), types);

                case "TABLETYPES":
                    return executor.getTabletypesNative();

                case "TABLEPRIVILEGES":
                    return executor.getTablePrivilegesNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]));

                case "TYPEINFO":
                    return executor.getTypeInfoNative();

                case "COLUMNS":
                    return executor.getColumnsNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]), TokenUtil.parseValue(names[7]));

                case "COLUMNPRIVILEGES":
                    return executor.getColumnPrivilegesNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]), TokenUtil.parseValue(names[7]));

                case "PRIMARYKEYS":
                    return executor.getPrimaryKeysNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]));

                case "INDEXINFO":
                    // Tokens 7 and 8 are compared raw with "true"; token 8 is optional and false
                    // when absent, so any other text also means false.
                    return executor.getIndexInfoNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]),
                            "true".equals(names[7]), names.length > 8 ? "true".equals(names[8]) : false);

                case "IMPORTEDKEYS":
                    return executor.getImportedKeysNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]));

                case "EXPORTEDKEYS":
                    return executor.getExportedKeysNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]));

                case "CROSSREFERENCE":
                    return executor.getCrossReferenceNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]),
                            TokenUtil.parseValue(names[7]), TokenUtil.parseValue(names[8]), TokenUtil.parseValue(names[9]));

                case "FUNCTIONS":
                    return executor.getFunctionsNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]));

                case "FUNCTIONCOLUMNS":
                    return executor.getFunctionColumnsNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]), TokenUtil.parseValue(names[7]));

                case "PROCEDURES":
                    return executor.getProceduresNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]));

                case "PROCEDURECOLUMNS":
                    return executor.getProcedureColumnsNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]), TokenUtil.parseValue(names[7]));

                case "BESTROWIDENTIFIER":
                    // Token 7 is parsed with Integer.valueOf and token 8 is true only when it
                    // equals "true".
                    return executor.getBestRowIdentifierNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]),
                            Integer.valueOf(names[7]), "true".equals(names[8]));

                case "VERSIONCOLUMNS":
                    return executor.getVersionColumnsNative(TokenUtil.parseValue(names[4]), TokenUtil.parseValue(names[5]), TokenUtil.parseValue(names[6]));
            }
        } catch (SQLException e) {
            // Fills any piece the SQLException lacks from message 9565: a null message becomes the
            // catalog text after its first six characters, an empty state its first five
            // characters, and a zero code 9565.
            String msg = e.getMessage();
            String sqlState = e.getSQLState();
            int code = e.getErrorCode();
            String codeMsg = XmlErrors.getMessage(9565, 0, new String[] { e.getClass().getSimpleName() });
            if (msg == null) {
                msg = codeMsg.substring(6).trim();
            }
            if (StringUtils.isNullOrEmpty(sqlState)) {
                sqlState = codeMsg.substring(0, 5);
            }
            if (code == 0) {
                code = 9565;
            }
            throw ErrorFactory.build(msg, sqlState, code);
        }
        // Reached only when token 3 matches no case, in which case null is returned.
        return result;
    }

    public void setAutoCommit(boolean autoCommit) {
        // Transaction control goes straight to the executor; this statement keeps no transaction
        // state.
        executor.setAutoCommit(autoCommit);
    }

    public void rollback() {
        executor.rollback();
    }

    public void commit() {
        executor.commit();
    }

    @Override
    public boolean canExecuteBatch() {
        // Batch support depends on the executor accepting this native statement.
        return executor.canExecuteParameterBatch(passthruStatement);
    }

    @Override
    public QueryResult executeParameterBatch(Session session, ParameterBatch parameterBatch) {
        // Unlike executeNative, the batch result is returned without processResult conversion.
        result = executor.executeNativeParameterBatch(session, passthruStatement, parameterBatch);
        result.setStatement(this);
        return result;
    }

    @Override
    public void close() {
        // close only releases the native statement; the executor and the stored result are left
        // alone.
        if (passthruStatement != null) {
            passthruStatement.close();
        }
    }
}
