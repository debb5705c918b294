package com.welrovo.jdbc.mongodb.util;

/**
 * UCS-2 converter (two bytes a char, low byte first), chosen by the "UCS2" transliteration type.
 */
public class Ucs2Converter extends VmConverter {
	public Ucs2Converter() throws BufferException {
		// Java's UTF-16LE charset, which writes no byte order mark.
		super("UTF-16LE");
	}
}
