/*
 * A REST session that changes only the error codes it reports. Failures while connecting get
 * AutoREST's connection error code, and configuration errors get its configuration code. Any other
 * error keeps the code the base session gives.
 */
package com.welrovo.jdbc.autorest.adapter;

import com.welrovo.jdbc.autorest.AutoRESTLocalMessages;
import com.welrovo.jdbc.autorest.phoenix.api.PhoenixFactory;
import com.welrovo.jdbc.autorest.phoenix.api.io.SessionIO;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.PhoenixMetaData;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyBag;
import com.welrovo.jdbc.autorest.pxrest.adapter.RestSession;

/**
 * A session of AutoREST with its service; failures while connecting and configuration errors
 * carry AutoREST's error codes.
 */
public class AutoRESTSession extends RestSession {
	public AutoRESTSession(final PhoenixFactory factory, final SessionIO io, final PropertyBag properties,
			final PropertyBag localProperties, final PhoenixMetaData metaData) {
		super(factory, io, properties, localProperties, metaData);
	}

	/**
	 * Off the connecting path the base class is asked with false, which is exactly the value of
	 * connecting on that branch.
	 */
	@Override
	protected int getErrorCode(final boolean connecting) {
		return connecting ? AutoRESTLocalMessages.CONNECTION_ERROR_CODE : super.getErrorCode(false);
	}

	@Override
	protected int getConfigErrorCode() {
		return AutoRESTLocalMessages.CONFIG_ERROR_CODE;
	}
}
