package com.welrovo.jdbc.mongodb.portal.impl.props;

import com.ellefen.portal.api.FactoryAPI;

/**
 * Hooks attached to a property definition. ConfigOptions.initialize calls normalize for every set
 * property first, then validate; alsoKnownAs maps an alias text of an enumeration value to its
 * index. Every method does nothing by default.
 */
public interface PropertyHandler {
	default void normalize(FactoryAPI api, Property property, ConfigOptions options) {
	}

	default void validate(FactoryAPI api, Property property, ConfigOptions options) {
	}

	/**
	 * Null means the alias names no choice; a Short is the index into the enumeration's choices.
	 */
	default Short alsoKnownAs(FactoryAPI api, String alias) {
		return null;
	}
}
