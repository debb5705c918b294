package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

/**
 * Converts values of one native type between the service's form (native), the Java form the SQL
 * layer uses (T) and text; F is the field the value belongs to, W the writer of a request.
 */
public interface TypeAccessor<T, F, W> {
	T toJava(Object nativeObject, F field, W writer) throws ServiceException;

	Object toNative(T javaObject, F field, W writer) throws ServiceException;

	String toString(T javaObject, F field, W writer) throws ServiceException;

	Object toQuery(T javaObject, F field, W writer) throws ServiceException;
}
