/*
 * Request pool whose openRequest builds a request for the session and opens it right away, so its
 * root URI is resolved; closing releases nothing.
 */
package com.welrovo.jdbc.oraclesalescloud.adapter;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.RequestPool;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.RestSession;

public class OracleSalesCloudRequestPool extends RequestPool{

	@Override
	protected OracleSalesCloudRequest openRequest(RestSession session) {
		OracleSalesCloudRequest request = new OracleSalesCloudRequest(session);
		request.openRequest(session);
		return request;
	}

	@Override
	protected void closeRequest(RestSession session) {
		//intentionally empty
	}
	
	

}
