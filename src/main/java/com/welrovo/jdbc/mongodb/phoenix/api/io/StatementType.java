/*
 * The three statement classes that NativeStatement.getStatementType maps command codes to.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

public enum StatementType {

	DQL,
	DML,
	DDL

}
