/*
 * Contract for path steps: each implementation overrides only its own flag and accessor, and the
 * default accessors throw IllegalArgumentException.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type.json;

public interface PathElement {
	
	default boolean isRoot() {
		return false;
	}
	
	default boolean isIndex() {
		return false;
	}
	
	default boolean isKey() {
		return false;
	}

	default int index() {
		throw new IllegalArgumentException("Not an index element");
	}
	
	default String getKey() {
		throw new IllegalArgumentException("Not an object key");
	}
}
