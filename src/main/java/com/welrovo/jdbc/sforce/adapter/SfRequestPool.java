/*
 * Request pool whose requests are web service sessions, each created and opened for the given
 * connection context; closing a request takes no action here.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.RequestPoolBase;

public class SfRequestPool extends RequestPoolBase {

	@Override
	protected SfWebServiceSession openRequest(ConnectionContext context) {
		SfWebServiceSession ret = new SfWebServiceSession(context);
		ret.openRequest(context);
		return ret;
	}

	@Override
	protected void closeRequest(ConnectionContext ce) {
	}

}
