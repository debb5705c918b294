package com.welrovo.jdbc.mongodb.portal.impl.props;

/**
 * Source of the texts (labels, descriptions) of properties, looked up by property name and an
 * optional suffix.
 */
public interface PropertySource {
	/**
	 * key is the property name; suffix selects which of its texts is wanted.
	 */
	String lookupMessage(String key, String suffix);
}
