package com.welrovo.jdbc.mongodb.portal.impl.props;

import com.ellefen.portal.api.FactoryAPI;
import com.ellefen.portal.api.IssueAPI;

import java.util.Map;

/**
 * A property registry filled from resource bundles, from which a set of options is loaded.
 */
public class PropertiesLoader extends PropertyRegistry {

	/**
	 * The options of the given text (a connection string), over the definitions' defaults; see
	 * PropertyRegistry.createProperties.
	 */
	public ConfigOptions load(FactoryAPI factory, String environment, Map<String, IssueAPI> issues)
			throws PropertyTypeException {
		// All the work, defaults and type checks included, is done by createProperties; a value of
		// the wrong type throws PropertyTypeException.
		return createProperties(factory, environment, issues);
	}
}
