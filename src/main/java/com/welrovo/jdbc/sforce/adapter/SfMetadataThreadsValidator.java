package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyDefinition;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyTypeException;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;
import com.ellefen.portal.api.FactoryAPI;

class SfMetadataThreadsValidator implements PropertyValidator {
	static final SfMetadataThreadsValidator INSTANCE = new SfMetadataThreadsValidator ();

	/**
	 * If chunking is disabled, reset any positive Threads value to zero.
	 * 
	 * @param api
	 *            The product API interface
	 * @param pd
	 *            The PropertyDefinition being validated
	 * @param co
	 *            The ConnectionOptions that are being normalized.
	 */
	@Override
	public void normalize (FactoryAPI api, PropertyDefinition pd, ConnectionOptions co) {
		// Threads only apply with HTTP chunking on; otherwise a positive value is forced to zero.
		// Zero or negative values are left as given.
		boolean chunking = co.getBooleanOption ("EnableHTTPChunking");
		int threads = co.getIntOption (pd.getName ());
		if (!chunking && threads > 0) {
			try {
				co.setIntOption (pd.getName (), 0);
			} catch (PropertyTypeException pte) {
				throw ErrorFactory.propertyTypeException (pte);
			}
		}
	}
}
