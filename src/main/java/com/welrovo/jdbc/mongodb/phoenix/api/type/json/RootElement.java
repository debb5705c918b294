/*
 * Singleton step for the leading '$'; the tokenizer returns ROOT, which carries no key or index.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type.json;

class RootElement implements PathElement {

	static final RootElement ROOT = new RootElement();
	
	private RootElement() {
		// singleton
	}

	public String toString() {
		return "$";
	}
	
	@Override
	public boolean isRoot() {
		return true;
	}
}
