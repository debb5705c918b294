/*
 * Property validator for LoginURL: when no URL was supplied, normalize derives one from LoginHost,
 * or from servername if LoginHost is empty. validate fails with a missing-property error if the
 * URL is still absent. It builds the URL with the same
 * OracleServiceCloudMetaHelper.generateLoginURL call as the LoginHost validator, but never writes
 * LoginHost itself.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.StringUtil;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyException;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyScope;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;
import com.ellefen.portal.api.FactoryAPI;

import java.net.URI;

public class OracleServiceCloudLoginURLValidator implements PropertyValidator {
	public static final OracleServiceCloudLoginURLValidator INSTANCE = new OracleServiceCloudLoginURLValidator();
	
	@Override
	public void normalize(FactoryAPI api, PropertyScope scope, ConnectionProperties props) {
		
		URI loginURL = props.getURI("LoginURL");
		
		// A supplied URL is kept as is, even if LoginHost names a different host.
		if (loginURL != null)
			return;
		
		
		String loginHost = props.getString("LoginHost");

		if (StringUtil.isEmpty(loginHost))
			loginHost = props.getString("servername");

		// With neither source set, the URL stays null and validate reports it missing.
		if (StringUtil.isEmpty(loginHost))
			return;
		
		loginURL = OracleServiceCloudMetaHelper.generateLoginURL(loginHost);

		try {
			props.setValue("LoginURL", loginURL);
		} catch (PropertyException e) {
			// The checked PropertyException is rethrown through ErrorUtils.wrap because normalize
			// declares no checked exceptions.
			throw ErrorUtils.wrap(e);
		}

	}

	@Override
	public void validate(FactoryAPI api, PropertyScope scope, ConnectionProperties props) throws ServiceException {
		if (props.getURI("LoginURL") == null)
			throw ErrorUtils.missingProperty("LoginURL");
	}
}
