package com.welrovo.jdbc.mongodb.portal.impl.props;

/**
 * Value types a property definition can have; the type decides the getter that reads the value
 * and the form in which it is stored.
 */
public enum PropertyType {
	BOOLEAN,
	CHARACTER,
	DOUBLE,
	ENUM,
	INTEGER,
	JSON,
	LONG,
	MAP,
	SECRET,
	STRING,
	URI
}
