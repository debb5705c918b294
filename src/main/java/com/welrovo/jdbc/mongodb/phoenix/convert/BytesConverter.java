/*
 * Takes one element to a binary value, checking its data in order: a binary value passes as it is,
 * a byte array is wrapped, and text is decoded from hexadecimal. Anything else is reported as
 * unsupported and left null. A result longer than a positive maxLength then follows the session's
 * truncation option. One shared instance serves all callers through getInstance.
 */
package com.welrovo.jdbc.mongodb.phoenix.convert;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataHolder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;

/**
 * Converts binary, raw and character elements to binary values. A value longer than the column
 * follows BinaryTruncationMethod: 0 keeps it, 1 reads it as null, 2 raises an error.
 */
public class BytesConverter extends ConversionErrors<BinaryValue> {

	private final static BytesConverter INSTANCE = new BytesConverter();

	private BytesConverter() {
	}

	public static BytesConverter getInstance() {
		return INSTANCE;
	}

	@Override
	public BinaryValue convert(AbstractPhoenixSession session, ColumnMetadata col, DataElement element, long maxLength,
			int scale) {
		if (element == null) {
			return null;
		}
		DataType sourceType = element.getDataType();
		BinaryValue result = null;
		// Only a DataHolder carries data; any other element gets null here and ends in the
		// unsupported report below with a null result.
		Object data = element instanceof DataHolder ? ((DataHolder<?>) element).getData() : null;
		// A holder with no data is a SQL null and returns before any report.
		if (data == null && element instanceof DataHolder) {
			return null;
		}
		if (data instanceof BinaryValue) {
			result = (BinaryValue) data;
		} else if (data instanceof byte[]) {
			result = new BinaryBytes((byte[]) data, false);
		} else if (data instanceof CharSequence) {
			// character data holds the bytes as hexadecimal digits
			try {
				// For example "0A1F" becomes the two bytes 0x0A and 0x1F; on a decoding error the
				// result stays null after the report.
				result = new BinaryBytes(org.hsqldb.lib.StringConverter.hexStringToByteArray(data.toString()), false);
			} catch (java.io.IOException e) {
				reportConversionError(col, sourceType, DataType.VarBinary, data, e.getMessage());
			}
		} else {
			reportUnsupportedConversion(col, sourceType, DataType.VarBinary,
					element.appendTo(new StringBuilder(), true).toString());
		}

		// The check needs a positive maxLength and a session. For example, a 6-byte value with
		// maxLength 4 reads as null under option 1, or raises error 9958 with 6 and 4 under option
		// 2.
		if (result != null && maxLength > 0 && result.length() > maxLength && session != null) {
			Integer method = session.getOptions().getInteger("BinaryTruncationMethod");
			// An unset option counts as 0, and any value other than 1 or 2 also keeps the longer
			// value.
			switch (method == null ? 0 : method.intValue()) {
			case 1:
				reportDataLoss(col, sourceType, DataType.VarBinary, result.getBytes(), null, true);
				result = null;
				break;
			case 2:
				throw ErrorFactory2.newException(9958, new Object[] { result.length(), maxLength });
			default:
				break;
			}
		}
		return result;
	}
}
