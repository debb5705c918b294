package com.welrovo.jdbc.mongodb.base;

/**
 * Value handler of type id 201 (geometry values, sent and read as their binary form); all behaviour
 * comes from BinaryValue.
 */
public class GeometryHandler extends BinaryValue {
	public GeometryHandler() {
		super();
		// Set after super() returns, so this handler reports 201 whatever the parent constructor
		// left in the field.
		columnType = 201;
	}
}
