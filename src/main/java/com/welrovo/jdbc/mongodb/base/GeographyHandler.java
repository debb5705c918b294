package com.welrovo.jdbc.mongodb.base;

/**
 * Value handler of type id 202 (geography values, sent and read as their binary form); all behaviour
 * comes from BinaryValue.
 */
public class GeographyHandler extends BinaryValue {
	public GeographyHandler() {
		super();
		// Set after super() returns, so this handler reports 202 whatever the parent constructor
		// left in the field.
		columnType = 202;
	}
}
