/*
 * Gives a stored value back piece by piece, as primitives, strings, character or byte ranges,
 * streams and large objects, each read reporting failure as SQLException; a value that wrote
 * itself with certain DataWriter calls reads itself back with the matching calls here.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Source that column values read themselves back from (see BaseData.readFrom), in the order
 * DataWriter wrote them.
 */
public interface DataReader {
	boolean readBoolean() throws SQLException;

	byte readByte() throws SQLException;

	char readChar() throws SQLException;

	/**
	 * Fills length bytes of buffer from offset on, the counterpart of DataWriter.writeBytes.
	 */
	void readBytes(byte[] buffer, int offset, int length) throws SQLException;

	int readInt() throws SQLException;

	long readLong() throws SQLException;

	short readShort() throws SQLException;

	String readString() throws SQLException;

	void readChars(char[] buffer, int offset, int length) throws SQLException;

	InputStream readStream() throws SQLException;

	Reader readReader() throws SQLException;

	AbstractClob readClob() throws SQLException;

	BlobValue readBlob() throws SQLException;

	double readDouble() throws SQLException;

	float readFloat() throws SQLException;
}
