package com.welrovo.jdbc.eloqua.phoenix.api.props;

import com.welrovo.jdbc.eloqua.phoenix.api.auth.AuthenticationModel;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyValidator;

/** The connection properties of a driver and the authentication model each method stands for. */
public abstract class SessionTemplate extends ConfigTemplate {
	public SessionTemplate(String messagesName) {
		super(messagesName);
	}

	public abstract AuthenticationModel getAuthenticationModel(String authenticationMethod);

	public static class Validators extends ConfigTemplate.Validators {
		/** The hidden user hash property: kept as given. */
		public static final PropertyValidator userHash = new TrimValidator();
	}
}
