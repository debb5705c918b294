package com.welrovo.jdbc.mongodb.portal.impl.props;

import java.util.Properties;

/**
 * The name of the relational map a connection asks for, as its CreateMap option gives it.
 */
public final class PropertyFormatter {
	private PropertyFormatter() {
	}

	/**
	 * Only the CreateMap option's value is returned; no other property takes part.
	 */
	public static String format(Properties properties) {
		return ConnectionPropertyReader.getCreateMap(properties);
	}
}
