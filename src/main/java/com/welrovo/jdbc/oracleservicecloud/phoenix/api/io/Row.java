package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ColumnMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ObjectMetaData;

/** The current row of a reader: its field values and its references to parent rows. */
public interface Row {
	int getFieldCount();

	Object getData(int index) throws ServiceException;

	ColumnMetaData getMetaField(int index);

	ObjectMetaData getMetaObject();

	/**
	 * References are the parent rows this row points to, and each is itself a Row.
	 */
	int getReferenceCount();

	Reference getReference(int index) throws ServiceException;
}
