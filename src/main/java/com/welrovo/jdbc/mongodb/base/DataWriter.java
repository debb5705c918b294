/*
 * Takes a value apart into primitives, strings, character or byte ranges, streams and large
 * objects, each write reporting failure as SQLException; every write here has a matching read in
 * DataReader, so a value that writes itself must read itself back with the same calls in the same
 * order.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Sink that column values write themselves to (see BaseData.writeTo), to be read back through
 * DataReader.
 */
public interface DataWriter {
	void writeShort(short value) throws SQLException;

	void writeInt(int value) throws SQLException;

	void writeLong(long value) throws SQLException;

	void writeByte(byte value) throws SQLException;

	void writeBytes(byte[] buffer, int offset, int length) throws SQLException;

	void writeBoolean(boolean value) throws SQLException;

	void writeChar(char value) throws SQLException;

	void writeString(String value) throws SQLException;

	void writeDouble(double value) throws SQLException;

	void writeFloat(float value) throws SQLException;

	/**
	 * Takes length chars of buffer from offset on; DataReader.readChars reads them back.
	 */
	void writeChars(char[] buffer, int offset, int length) throws SQLException;

	void writeStream(InputStream is, boolean skipLength) throws SQLException;

	void writeBlob(BlobValue blobValue) throws SQLException;

	void writeReader(Reader reader) throws SQLException;

	void writeClob(AbstractClob clobValue) throws SQLException;
}
