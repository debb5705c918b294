package com.welrovo.jdbc.mongodb.portal.impl.props;

/**
 * A property definition as the SQL session reads it when it splits connection options into the
 * connection part and the config options.
 */
public interface PropertyDef {
	String getName();

	/**
	 * The value the definition gives when the connection sets none.
	 */
	Object getDefaultValue();

	/**
	 * Whether the option belongs to the connection string rather than to the config options.
	 */
	boolean isConnectionPart();
}
