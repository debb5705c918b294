/*
 * Holds the value lists that connection properties share, and an empty property scope template
 * kept per instance under a local class name. It also supplies the authentication model for a
 * method name and a validator for the user hash.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.props;

import com.ellefen.portal.api.FactoryAPI;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.auth.AuthenticationModel;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.auth.SimpleAuthenticationModel;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyScope;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;

/**
 * Template of the connection properties of a driver, with the value lists the drivers share.
 */
public class SessionTemplate {
	public static final String[] BINARY_TRUNCATION_METHOD_VALUES = { "Keep", "Truncate", "Error" };
	public static final String[] DECIMAL_ROUNDING_METHOD_VALUES = { "Round", "Truncate", "Error" };
	public static final String[] FAILOVER_GRANULARITY_VALUES = { "NonAtomic", "Atomic", "AtomicWithRepositioning",
			"DisableIntegrityCheck" };
	public static final String[] FAILOVER_MODE_VALUES = { "Connect", "Extended", "Select" };
	public static final String[] RANDOM_GENERATOR_VALUES = { "Secure", "Insecure" };
	public static final String[] READ_AHEAD_OPTIMIZATION_VALUES = { "Speculative", "Off", "Always" };
	public static final String[] SCHEMA_VIEW_VALUES = { "Both", "Local", "Remote" };
	public static final String[] STRING_TRUNCATION_METHOD_FOR_WRITES_VALUES = { "Error", "Truncate" };
	public static final String[] STRING_TRUNCATION_METHOD_VALUES = { "Keep", "Truncate", "Error" };
	public static final String[] WS_COMPRESS_DATA_VALUES = { "None", "Compress" };

	/** The user hash is a hex string (or empty). */
	public static final class UserHashValidator implements PropertyValidator {
		public static final UserHashValidator INSTANCE = new UserHashValidator();

		@Override
		public Short alsoKnownAs(FactoryAPI api, String value) {
			// Returns 0 for any non-null value made only of hex digits, the empty string included.
			// Any other value, such as "12g" or null, gives null.
			return value != null && value.matches("[0-9a-fA-F]*") ? Short.valueOf((short) 0) : null;
		}
	}

	private final String localClassName;
	private final PropertyScope template = new PropertyScope();

	protected SessionTemplate(String localClassName) {
		this.localClassName = localClassName;
	}

	public PropertyScope getTemplate() {
		return template;
	}

	public String getLocalClassName() {
		return localClassName;
	}

	/** The authentication the driver offers for a value of AuthenticationMethod. */
	public AuthenticationModel getAuthenticationModel(String method) {
		// Every method name gets a model of the same shape: the name itself, null for the three
		// middle arguments, and the fields "user" and "password". The name is passed through
		// without being checked against any list.
		return new SimpleAuthenticationModel(method, null, null, null, new String[] { "user", "password" });
	}
}
