/*
 * Turns a BSON value into BinaryBytes. Binary data yields its payload, and a string yields its
 * bytes without the length prefix and NUL. Numbers, dates, object ids, timestamps, documents and
 * arrays are copied byte for byte as stored. The result is then checked against the column
 * precision, and the BinaryTruncationMethod session option decides whether an oversized value is
 * kept, replaced by null or rejected with error 9958.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;

public class MongoDBAccessorToBlob extends MongoDBAccessor<BinaryBytes> {
	public static MongoDBAccessorToBlob INSTANCE = new MongoDBAccessorToBlob();

	private final static BinaryBytes nativeStringToBlob(byte[] b, int[] offs) {
		// Example: for "abc", offs[2] is 8 (4-byte length, 3 bytes, NUL), so 3 bytes are copied
		// from offs[1] + 4.
		byte[] bb = new byte[offs[2]-5];
		System.arraycopy(b, offs[1]+4, bb, 0, offs[2]-5);
		return new  BinaryBytes(bb, false);		
	}

	private final static BinaryBytes nativeBinDataToBlob(MongoDBAccessorContext context, MongoDBMetaField mf, byte[] b, int[] offs) {
		BinaryBytes rv = null;

		// BSON binary layout: an int32 payload length, one subtype byte, then the payload.
		byte subType = b[offs[1]+4];
		switch(subType) {
			// App defined
			case -128: // STYPE_USER
			case 0:  // STYPE_GENERIC
			case 1:  // STYPE_FUNCTION
			case 2:  // STYPE_BINARY
			case 3:  // STYPE_UUID_LEGACY
			case 4:  // STYPE_UUID
			case 5:  // STYPE_MD5
				// Skips the length and the subtype, 5 bytes in all. A 16-byte UUID payload has
				// offs[2] of 21 and copies 16 bytes.
				byte[] bb = new byte[offs[2]-5];
				System.arraycopy(b, offs[1]+5, bb, 0, offs[2]-5);
				rv = new BinaryBytes(bb, false);
				break;
			
			default:
				handleConversionError(context, mf, "MongoDBAccessorToBlob.nativeBinDataToBlob",
						getBsonType(b, offs), "Unhandled native binary type: " + subType);
		}

		return rv;
	}
	
	private final static BinaryBytes nativeTypeToBlob(byte[] b, int[] offs) {
		// The whole value region is copied, so an int32 gives its 4 little-endian bytes and a
		// document keeps its own length prefix.
		byte[] bytes = new byte[offs[2]];
		System.arraycopy(b, offs[1], bytes, 0, offs[2]);
		return new BinaryBytes(bytes, false);		
	}

	@Override
	public BinaryBytes toJava(Object raw, MongoDBMetaField mf, MongoDBAccessorContext context)
			throws ConversionException {
		
		BinaryBytes result = null;
		MongoDBSession session = context.session;
		byte[] b = context.nativeData;
		int[] offs = context.nativeOffsets;
		byte nativeType = b[offs[0]];
		
		switch(nativeType) {
			case 5: // binary data
				result = nativeBinDataToBlob(context, mf, b, offs);			
				break;
			case 8:  // boolean
			case 1:  // double
			case 16: // int32
			case 18: // int64
			case 19: // decimal128
			case 3:  // document
			case 4:  // array
			case 17: // timestamp
			case 9:  // date
			case 7:  // object id
				// These are copied as raw bytes
				result = nativeTypeToBlob(b, offs);
				break;
			case 2: // string
				result = nativeStringToBlob(b, offs);
				break;
			case 10: // null
				break;
			default:
				handleConversionError(context, mf, "MongoDBAccessorToBlob.toJava", nativeType, null);
		}
		// Check for truncation error.
		if (result != null) {
			int length = (int) result.length(null);
			int precision = context.column.getPrecision();
			// A value exactly as long as the precision is kept.
			if (length > precision) {
				switch (session.getSessionOptions().getInteger("BinaryTruncationMethod")) {
					case 1:
						handleTruncationWarning(context, mf, "MongoDBAccessorToBlob.toJava", length, precision);
						result = null;
						break;
					case 2:
						handleTruncationWarning(context, mf, "MongoDBAccessorToBlob.toJava", length, precision);
						throw ErrorFactory2.newException(9958,
								new Object[] { length, precision });
					default:
						// Any other setting returns the full value even though it exceeds the
						// precision.
						break;
				}
			}
		}
		return result;
	}
}
