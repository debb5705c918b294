package com.welrovo.jdbc.mongodb.portal.impl.props;

/**
 * A set of property definitions that can be searched by name or keyword.
 */
public interface PropertyDefinitions {
	/**
	 * The definition matching the given name or keyword.
	 */
	PropertyDef find(String name);
}
