/*
 * Turns any DataElement into a BinaryValue by having the session write it into a new
 * ByteStringBuilder through createRaw, ignoring the type and the column and precision arguments.
 */
package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;

public class RawConverter extends ConversionErrors {

	/**
	 * Public as well as returned by getInstance, so both paths yield the same object.
	 */
	public final static RawConverter INSTANCE = new RawConverter();

	private RawConverter() {
	}

	public static RawConverter getInstance() {
		return INSTANCE;

	}

	public BinaryValue toRaw(AbstractPhoenixSession s, ColumnMetadata col, DataElement de, long dp1, int dp2)
			   {
		// A fresh builder per call keeps conversions from sharing a buffer.
		return s.createRaw(new ByteStringBuilder(), de, false).toBinaryValue();
	}

	@Override
	public Object convert(AbstractPhoenixSession s, ColumnMetadata col, DataElement de, long dp1, int dp2) {
		return toRaw(s, col, de, dp1, dp2);
	}

}
