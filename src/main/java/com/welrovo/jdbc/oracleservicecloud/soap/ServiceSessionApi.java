/*
 * Session services the SOAP layer draws on: its request object, options and logger, reusable
 * buffers, web-service call counters, an access token and response timing.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.SessionLogger;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;

/** What the SOAP layer needs of the session it works for. */
public interface ServiceSessionApi {
	WebServiceRequest getRequest();

	ConnectionProperties getSessionOptions();

	SessionLogger getLogBuilder();

	StringBuilder getStringBuilder();

	char[] getCharBuffer(int newSize);

	byte[] getByteBuffer(int newSize);

	/**
	 * WebServiceRequest.call increments this once per request it sends and sets the response time
	 * after reading each reply, when the session implements this interface.
	 */
	void incrementWSCallCount();

	int getWebServiceCallCount();

	int getTotalWebServiceCallCount();

	void setWebServiceCallCount(int count);

	String getAccessRequestToken();

	void setAccessRequestToken(String token);

	long getResponseReceivedTime();

	void setResponseReceivedTime(long time);

	long getNextReqAfterTimeInterval();

	void setNextReqAfterTimeInterval(Long time);
}
