/*
 * Path step that selects an array position, built by the tokenizer for each bracketed index.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type.json;

class IndexElement implements PathElement {

	final int position;

	IndexElement(int position) {
		this.position = position;
	}

	/**
	 * Position 3 prints as [3].
	 */
	public String toString() {
		return String.format("[%d]", position);
	}

	@Override
	public boolean isIndex() {
		return true;
	}

	@Override
	public int index() {
		return position;
	}

}
