/*
 * Declares how the executor reads values: row and scalar reads, each in single and array form,
 * plus an operator check by opcode and the AggregateSpec that describes the data.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

public interface RowValueReader {
	String footprint = "$Revision$";

	boolean supportsOperator(int opcode);

	Object readRow(AbstractSqlExecutor stmt, AggregateSpec t);

	Object readScalar(AbstractSqlExecutor stmt) throws SqlException;

	AggregateSpec getDataType();

	Object[] readRowArray(AbstractSqlExecutor stmt, AggregateSpec t);

	Object[] readScalarArray(AbstractSqlExecutor stmt) throws SqlException;
}
