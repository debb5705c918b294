package com.welrovo.jdbc.oraclesalescloud.phoenix.api.io;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.AbstractAdapterFactory;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.PConnection;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.ConfigOptions;

/** The service connection a session is created on (see PConnection). */
public class Connection extends PConnection {
	/**
	 * RestSession.getConnection() accepts this class because it extends PConnection.
	 */
	public Connection(AbstractAdapterFactory factory, ConfigOptions options) {
		super(factory, options);
	}
}
