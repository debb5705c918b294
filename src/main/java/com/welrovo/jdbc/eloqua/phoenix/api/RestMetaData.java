package com.welrovo.jdbc.eloqua.phoenix.api;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.eloqua.portal.impl.props.DriverOptions;

/** The metadata of a driver that reads its tables over REST. */
@SuppressWarnings("serial")
public abstract class RestMetaData extends NativeMetaData {
	/**
	 * The schema, factory and options go to NativeMetaData unchanged.
	 */
	protected RestMetaData(MetaSchema schema, DriverFactory factory, DriverOptions options) {
		super(schema, factory, options);
	}
}
