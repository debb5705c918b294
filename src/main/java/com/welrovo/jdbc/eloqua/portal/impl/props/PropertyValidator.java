package com.welrovo.jdbc.eloqua.portal.impl.props;

import com.ellefen.portal.api.FactoryAPI;

/** Checks or rewrites the value of one property. */
public interface PropertyValidator {
	/** The index of the choice that a spelling of a choice value stands for, or null when unknown. */
	default Short alsoKnownAs(FactoryAPI api, String value) {
		// By default no other spellings are known, so only the listed choices are accepted. The
		// default normalize leaves the value unchanged.
		return null;
	}

	/** Rewrites the value held in props into its normal form. */
	default void normalize(FactoryAPI api, PropertyDescriptor pd, PropertySet props) {
	}
}
