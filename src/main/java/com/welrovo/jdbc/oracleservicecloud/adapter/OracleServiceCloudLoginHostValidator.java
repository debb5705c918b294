/*
 * Property validator that makes sure LoginHost is set: normalize fills it in when it is empty, and
 * validate rejects the properties when it is still empty. normalize takes the host from
 * servername, or failing that from the host part of LoginURL. It then builds LoginURL from the
 * host when no URL was supplied. The class keeps no state, so the single INSTANCE serves every
 * property set.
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

public class OracleServiceCloudLoginHostValidator implements PropertyValidator {
	public static final OracleServiceCloudLoginHostValidator INSTANCE = new OracleServiceCloudLoginHostValidator();
	
	@Override
	public void normalize(FactoryAPI api, PropertyScope scope, ConnectionProperties props) {
		// Fill LoginHost from servername or the login URL, then derive LoginURL from it if missing.
		String loginHost = props.getString("LoginHost");
		// Read before anything is written, so the later null check sees only a URL the caller
		// supplied.
		URI loginURL = props.getURI("LoginURL");
		
		// An explicit LoginHost wins; servername and the URL are consulted only when it is empty.
		if (StringUtil.isEmpty(loginHost)) {
			loginHost = props.getString("servername");

			if (StringUtil.isEmpty(loginHost) && loginURL != null) {
				// For example, a URL whose host part is H yields H; URI.getHost returns null for a
				// URL with no host part.
				loginHost = loginURL.getHost();
			}

			// The host can still be empty here (no servername, no URL, or a URL without a host);
			// then nothing is written and validate fails later.
			if (!StringUtil.isEmpty(loginHost)) {
				try {
					props.setValue("LoginHost", loginHost);
				} catch (PropertyException e) {
					// normalize declares no checked exceptions, so the checked PropertyException
					// is rethrown through ErrorUtils.wrap.
					throw ErrorUtils.wrap(e);
				}
			}
		}
		
		// loginHost is now either the original value or the one just derived, so a host taken from
		// servername also produces a URL.
		if (loginURL == null && ! StringUtil.isEmpty(loginHost)) {
			loginURL = OracleServiceCloudMetaHelper.generateLoginURL(loginHost);
			
			try {
				props.setValue("LoginURL", loginURL);
			} catch (PropertyException e) {
				throw ErrorUtils.wrap(e);
			}
		}
	}

	@Override
	public void validate(FactoryAPI api, PropertyScope scope, ConnectionProperties props) throws ServiceException {
		String loginHost = props.getString("LoginHost");

		// Only the host is checked here; OracleServiceCloudLoginURLValidator checks LoginURL
		// separately.
		if (StringUtil.isEmpty(loginHost))
			throw ErrorUtils.missingProperty("LoginHost");
	}
}
