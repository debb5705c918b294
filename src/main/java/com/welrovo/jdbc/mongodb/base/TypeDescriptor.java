package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;

import java.util.Properties;

/**
 * The declared type of a value slot (column, parameter): the java.sql.Types code with its
 * precision and scale, and the character set its text is sent in. Value handlers are made for it
 * (AbstractProtocolHandler.createHandler).
 */
public interface TypeDescriptor {
	/**
	 * A java.sql.Types code qualified by precision and scale; DECIMAL(10,2) gives precision 10 and
	 * scale 2.
	 */
	int getSqlType();

	int getScale();

	int getPrecision();

	/** Converter of the slot's character set, chosen from the charset entries; null for the default. */
	CharsetConverter getCharsetConverter(Properties charsetEntries);
}
