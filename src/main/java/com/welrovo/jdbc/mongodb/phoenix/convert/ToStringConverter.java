/*
 * Renders any DataElement as text through its own appendTo, ignoring type, column and length
 * arguments, so unlike StringConverter it neither truncates nor reports errors.
 */
package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;

public class ToStringConverter extends ConversionErrors {

	public final static ToStringConverter INSTANCE = new ToStringConverter();

	private ToStringConverter() {
	}

	public static ToStringConverter getInstance() {
		return INSTANCE;

	}

	public String toText(AbstractPhoenixSession s, ColumnMetadata col, DataElement de, long dp1, int dp2)
			   {
		// A fresh builder per call; the false flag differs from the true used when building
		// unsupported-type reports.
		return de.appendTo(new StringBuilder(), false).toString();
	}

	@Override
	public Object convert(AbstractPhoenixSession s, ColumnMetadata col, DataElement de, long dp1, int dp2) {
		return toText(s, col, de, dp1, dp2);
	}

}
