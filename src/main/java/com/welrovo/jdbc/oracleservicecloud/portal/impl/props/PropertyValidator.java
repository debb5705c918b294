package com.welrovo.jdbc.oracleservicecloud.portal.impl.props;

import com.ellefen.portal.api.FactoryAPI;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

/**
 * Checks and completes one property. A validator overrides the forms it needs: the scope form
 * sees all values of one scope, the normalized form also the values derived from them;
 * alsoKnownAs maps another spelling onto the index of an allowed value (null: no match).
 */
public interface PropertyValidator {
	/**
	 * Every form does nothing by default, so a validator overrides only the ones it uses.
	 */
	default void normalize(FactoryAPI api, PropertyScope scope, ConnectionProperties props) {
	}

	default void validate(FactoryAPI api, PropertyScope scope, ConnectionProperties props) throws ServiceException {
	}

	default void normalize(FactoryAPI api, ConnectionProperties props, NormalizedProperties normalized) {
	}

	default void validate(FactoryAPI api, ConnectionProperties props, NormalizedProperties normalized)
			throws ServiceException {
	}

	/**
	 * Property.convert calls this with a null API, only for text not found in the value list.
	 */
	default Short alsoKnownAs(FactoryAPI api, String value) {
		return null;
	}
}
