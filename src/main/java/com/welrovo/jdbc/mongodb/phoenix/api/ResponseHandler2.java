/*
 * Declares a handler that processes an HTTP response for a request. handleResponse takes the
 * session and response and returns an int, and the remaining members expose the result, the error
 * detail, the listener and the fetch size.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import org.apache.http.HttpResponse;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.RequestLog;

public interface ResponseHandler2 {

	public void setResultSet(ErrorDetail resultSet);
	
	public ErrorDetail getResultSet();
	
	public AbstractResultSet getSessionHandle();
	
	public Row getRequest();

	public Pair getResult();
	
	public void setHandlerListener(RequestLog listener);
	
	public RequestLog getHandlerListener();	
	
	public int handleResponse(AbstractPhoenixSession connection, HttpResponse response);
	
	public void setFetchSize(int size);
	
	public int getFetchSize();
	
}
