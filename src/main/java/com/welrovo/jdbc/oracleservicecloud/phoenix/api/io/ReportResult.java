/*
 * Declares the result of a report call: column descriptions by index, a row count, and read to
 * move row by row, with getData for values until close.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

/** The rows of a report (stored procedure call). */
public interface ReportResult {
	int getFieldCount();

	String getName(int index);

	int getSqlType(int index);

	int getNativeType(int index);

	int getSize(int index);

	int getPrecision(int index);

	int getScale(int index);

	int getRowCount();

	boolean read() throws ServiceException;

	Object getData(int index) throws ServiceException;

	void close() throws ServiceException;
}
