/*
 * Builds JSON path errors: one constructor reports null or unsupported input, the other puts a
 * message chosen by code before the path consumed so far.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type.json;

import org.json.JSONException;

public class JsonPathException extends JSONException {

	private static final long serialVersionUID = 5680041545659529241L;
	
	/**
	 * These codes are negative ints, which keeps them apart from array indices, since an index is
	 * passed as the code itself.
	 */
	static final int EXPECTED_ARRAY_ERROR = 0x80000001;
	static final int NO_OBJECT_ERROR = 0x80000002;
	static final int EXPECTED_OBJECT_ERROR = 0x80000003;

	JsonPathException(Object input) {
		super(describeInput(input));
	}

	private static String describeInput(Object input) {
		if (input == null) {
			return "The object that was supposed to contain valid JSON instead was null";
		}
		return String.format("Do not know how to parse JSON contained in %s", input.getClass().getName());
	}

	JsonPathException(PathTokenizer tokenizer, int errorCode) {
		super(errorPrefix(errorCode) + tokenizer.getConsumedPath());
	}

	private static String errorPrefix(int errorCode) {
		switch (errorCode) {
		case EXPECTED_ARRAY_ERROR:
			return "Expected an array at ";
		case NO_OBJECT_ERROR:
			return "No object ";
		case EXPECTED_OBJECT_ERROR:
			return "Expected an object at ";
		default:
			// Any other code is the missing index; for example, 5 with consumed path $.a gives "No
			// array element 5 in $.a".
			return String.format("No array element %d in ", errorCode);
		}
	}
}
