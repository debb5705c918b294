package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBMetaField;
import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.network.OutputBuffer;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

/**
 * Describes the elements of a MongoDB request/response represented by
 * all uplink and downlink opcodes.
 */
public abstract class WireMessage {

	static String footprint = "$Revision$";

	int opCode;
	/* A negative length means that the length has not been computed yet. */
	int length = -1;
	protected int flags;
	protected String qualifiedName;
	protected byte[] nameBytes;

	/**
	 * Returns the cached length once computed. Only some subclasses store their result in length,
	 * so the others recompute on every call.
	 */
	public int getLength2() {
		if(0 <= length) {
			return length;
		} else {
			return computeLength();
		}
	}

	/**
	 * Encodes qualifiedName as UTF-8 on first use and caches it. Returns null when there is no
	 * name.
	 */
	public byte[] getNameBytes() {
		if(null == nameBytes && null != qualifiedName) {
			try {
				nameBytes = qualifiedName.getBytes("UTF-8");
			} catch(UnsupportedEncodingException e) {
				// This should never occur; "UTF-8" is always a valid encoding.
			}
		}
		return nameBytes;
	}
	
	abstract int computeLength();

	public abstract void writeTo(OutputBuffer buffer) throws ConversionException;

	/**
	 * The field's own name becomes the BSON key. The field is also passed on so that string
	 * columns can map by native type.
	 */
	static BsonElement toElement(MongoDBSession session, MongoDBMetaField field, int sqlType, Object javaValue)
		throws ConversionException {
		String name = field.getName();
		return createElement(session, name, sqlType, javaValue, field);	
	}

	public static BsonElement createElement(MongoDBSession session, String fieldName,
						int sqlType, Object javaValue, MongoDBMetaField field) 
		throws ConversionException {
		BsonElement element;
		// A null value always becomes a NullElement, whatever sqlType says.
		if(javaValue == null) {
			element = new NullElement(fieldName);
		} else {
			// Strings are first offered to ElementFactory.parseElement. A non-null result wins
			// over sqlType.
			if(javaValue instanceof String) {
				if(null!=(element=ElementFactory.parseElement(fieldName, javaValue.toString()))) {
					return element;
				}
			}
			// The casts below assume javaValue matches sqlType; a mismatch throws
			// ClassCastException. An unknown sqlType throws error 10206 with the type and field
			// name.
			switch(sqlType) {
			case 0: // null type
				element =  new NullElement(fieldName);
				break;
			case 1: // Char
				String str = Collator.DEFAULT.convertToString(javaValue);
				element = new StringElement(fieldName, str);
				break;
			case 3: // Decimal
				element = new DecimalElement(fieldName, (BigDecimal)javaValue);
				break;
			case 4: // Integer
				element = new IntegerElement(fieldName, (Integer)javaValue);
				break;
			case 8: // Double
				element = new DoubleElement(fieldName, (Double)javaValue);
				break;
			case 9: // Date/time
			case 93: // Timestamp
				LongIntPair liPair = (LongIntPair)javaValue;
				// Converts seconds to milliseconds and adds whole milliseconds from nanos,
				// truncating the rest. For example, 5 s and 1,999,999 ns give 5001 ms.
				long timeMs = liPair.getSeconds() * 1000L;
				int nano = liPair.getNanos();
				if(nano != 0) {
					timeMs += nano/1000000; // Include fraction (ms) of a second
				}
				element = new DateTimeElement(fieldName, timeMs);
				break;
			case 12: // String
				// Native type mapping applies only when field metadata is given. A null field
				// always yields a plain string.
				if(null != field) {
					switch(field.getNativeType().getNativeTypeId()) {
					case 2:
						element = new ObjectIdElement(fieldName, javaValue.toString());
						break;
					case 13:
						element = new CodeElement(fieldName, javaValue.toString());
						break;
					case 14:
						element = new RegexElement(fieldName, javaValue.toString());
						break;
					default:
						element = new StringElement(fieldName, javaValue.toString());
						break;
					}
				} else {
					element = new StringElement(fieldName, javaValue.toString());
				}
				break;
			case 16: // boolean
				// Should we use the "Object o = true" style of checking
				// booleans, like in JDBC Types, so we won't get class cast
				// exceptions? Is that even possible, using JDBC types?
				if(javaValue.equals(Boolean.FALSE)) {
					element = new BooleanElement(fieldName, (byte)0);
				} else {
					element = new BooleanElement(fieldName, (byte)1);
				}
				break;
			case -1: // Long varchar
				element =  new StringElement(fieldName, (String)javaValue);
				break;
			case -4: // binary
			case 60:
			case 61:
				BinaryBytes b = (BinaryBytes)javaValue;
				element = new BinaryElement(fieldName, b.getBytes());
				break;
			case 25: // bigint
				element = new LongElement(fieldName, (Long)javaValue);
				break;
			default:
				throw ErrorFactory2.newException(10206,
							new Object[] {Integer.valueOf(sqlType), fieldName});
			}
		}
		return element;
	}
}
