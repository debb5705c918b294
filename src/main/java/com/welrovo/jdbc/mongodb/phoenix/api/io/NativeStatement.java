/*
 * Carries a query's text, a command code set after construction and a target database type, and
 * turns a driver result into a QueryResult through the subclass's getResult. The command code
 * drives two separate classifications: getStatementType maps it to DQL, DML or DDL, and
 * getCommandKind maps it to a message type. getReader and convertResult only forward to
 * getBufferedReader and getResult.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;

import java.io.BufferedReader;

public abstract class NativeStatement {

    protected String query;
	protected DatabaseType databaseType;
    /**
     * Boxed, so it starts null; getCommandCode and both classifiers unbox it, so setCommandCode
     * must be called before any of them.
     */
    private Integer commandCode;

    protected NativeStatement(final String query) {
        this.query = query;
    }

    public String getQuery() {
        return this.query;
    }

    public void setCommandCode(int commandCode) {
        this.commandCode = commandCode;
    }

    public int getCommandCode() {
        return this.commandCode;
    }

    // classifies the statement by its parser command code
    public StatementType getStatementType() {
        // Codes outside the listed sets give null, so callers must handle a statement with no
        // class.
        switch (this.commandCode) {
            case 25:
            case 251:
            case 319:
            case 898:
                return StatementType.DQL;

            case 79:
            case 135:
            case 166:
            case 303:
            case 903:
                return StatementType.DML;

            case 4:
            case 55:
            case 88:
            case 623:
                return StatementType.DDL;

            default:
                return null;
        }

    }

    public MessageType getCommandKind() {
        // The sets differ from getStatementType: code 25 is DQL there but falls to API here, and
        // code 4 is DDL there but UPDATE here.
        switch (this.commandCode) {
            case 251:
            case 319:
            case 898:
                return MessageType.SELECT;

            case 55:
            case 135:
                return MessageType.INSERT;

            case 79:
            case 88:
                return MessageType.DELETE;

            case 4:
            case 166:
            case 303:
            case 623:
            case 903:
                return MessageType.UPDATE;

            default:
                return MessageType.API;
        }
    }

	public void setDatabaseType(DatabaseType databaseType) {
		this.databaseType = databaseType;
	}

	/**
	 * A type set earlier is kept, so an explicit setDatabaseType wins over a later default passed
	 * here.
	 */
	public void setDatabaseTypeIfAbsent(DatabaseType databaseType) {
		if(this.databaseType == null) {
			this.databaseType = databaseType;
		}
	}


	public DatabaseType getDatabaseType() {
		return this.databaseType;
	}


    /**
     * Returns null unless a subclass overrides it.
     */
    public BufferedReader getBufferedReader() {
		return null;
	}

	public abstract QueryResult getResult(Session session, AbstractSqlExecutor provider, QueryResult queryResult);

    public void close(){}


    /** Same as getBufferedReader. */
    public BufferedReader getReader() {
        return getBufferedReader();
    }

    /** Same as getResult. */
    public QueryResult convertResult(Session session, AbstractSqlExecutor provider, QueryResult queryResult) {
        return getResult(session, provider, queryResult);
    }
}
