/*
 * Path step naming an object key, read after a dot; prints as .key, for example .name.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type.json;

class KeyElement implements PathElement {

	private final String key;

	KeyElement(String key) {
		this.key = key;
	}

	public String toString() {
		return String.format(".%s", key);
	}

	@Override
	public boolean isKey() {
		return true;
	}

	@Override
	public String getKey() {
		return key;
	}
}
