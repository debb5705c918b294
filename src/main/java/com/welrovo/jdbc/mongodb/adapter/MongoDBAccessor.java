/*
 * Base for converters that read one BSON value out of a byte buffer and turn it into a Java value.
 * Subclasses supply toJava, while conversions in the other direction throw
 * UnsupportedOperationException. The position comes from the context's offsets array: index 0
 * points at the BSON type byte, index 1 at the value, and index 2 holds the value length. The
 * static helpers decode little-endian integers and write conversion-error and truncation details
 * to the session logger when fine logging is on.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeAccessor;
import com.welrovo.jdbc.mongodb.wireprotocol.BsonTypes;

public abstract class MongoDBAccessor<T> implements TypeAccessor<T, MongoDBMetaField,MongoDBAccessorContext> {

	public static byte getBsonType(byte[] b, int[] offs) {
		return b[offs[0]];
	}
	
	protected final static int readS32(byte[] b, int offs) {
		// Little-endian: the highest byte keeps its sign, and the others are masked with 0xFF so
		// sign extension does not spill into higher bits. Bytes FF FF FF FF give -1; bytes 01 00
		// 00 00 give 1.
		return (((int)(b[offs + 3])) << 24) |
				((b[offs + 2] & 0xFF) << 16) |
				((b[offs + 1] & 0xFF) << 8) |
				(b[offs + 0] & 0xFF);
	}
	
	protected final static long readS64(byte[] b, int offs) {
		// Each byte is widened to long before shifting, since an int shift by 32 or more wraps
		// modulo 32.
		return (((long)(b[offs + 7])) << 56) |
				(((long)(b[offs + 6] & 0xFF)) << 48) |
				(((long)(b[offs + 5] & 0xFF)) << 40) |
				(((long)(b[offs + 4] & 0xFF)) << 32) |
				(((long)(b[offs + 3] & 0xFF)) << 24) |
				(((long)(b[offs + 2] & 0xFF)) << 16) |
				(((long)(b[offs + 1] & 0xFF)) << 8) |
				((long)(b[offs + 0] & 0xFF));
	}		
	
	protected static void handleConversionError(MongoDBAccessorContext context,
			MongoDBMetaField mf, String method, byte nativeType, String customMsg) {
		// Only logs, and only at fine level. It neither throws nor returns a value, so callers
		// carry on with a null result.
		if (context.logBuilder.isFineLoggable()) {
			context.logBuilder.addSection(MongoDBAccessor.class.getSimpleName() + " handleConversionError");
			context.logBuilder.addLogPair("Method", method);
			context.logBuilder.addLogPair("Native Type", BsonTypes.typeName(nativeType));
			context.logBuilder.addLogPair("Specified Type",  mf.getHSqlType().getTypeName());
			context.logBuilder.addLogPair("Additional Context",  customMsg);
			context.logBuilder.endSection();
		}
	}

	protected static void handleTruncationWarning(MongoDBAccessorContext context,
			MongoDBMetaField mf, String method, long length, int precision) {
		if (context.logBuilder.isFineLoggable()) {
			context.logBuilder.addSection(MongoDBAccessor.class.getSimpleName() + " handleTruncationWarning");
			context.logBuilder.addLogPair("Method", method);
			context.logBuilder.addLogPair("Table", mf.getOwner().getName());
			context.logBuilder.addLogPair("Column",  mf.getName());
			context.logBuilder.addLogPair("Actual data length",  length);
			context.logBuilder.addLogPair("Data truncated to described length",  precision);
			context.logBuilder.endSection();
		}
	}	
	
	@Override
	public Object toNative(T value, MongoDBMetaField mf,
			MongoDBAccessorContext context) throws ConversionException {
        throw new UnsupportedOperationException();
	}

	@Override
	public Object toQuery(T value, MongoDBMetaField mf,
			MongoDBAccessorContext context) throws ConversionException {
        throw new UnsupportedOperationException();
	}

	@Override
	public String toString(T value, MongoDBMetaField mf,
			MongoDBAccessorContext context) throws ConversionException {
        throw new UnsupportedOperationException();
	}
	
}
