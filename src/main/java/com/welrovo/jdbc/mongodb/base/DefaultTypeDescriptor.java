package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;

import java.util.Properties;

/**
 * Descriptor of a value with no declared type: the handler is chosen by the value's Java class.
 */
public final class DefaultTypeDescriptor implements TypeDescriptor {
	/**
	 * The only instance, since the constructor is private; compare by identity if needed.
	 */
	public static final DefaultTypeDescriptor DEFAULT = new DefaultTypeDescriptor();

	private DefaultTypeDescriptor() {
	}

	@Override
	public int getSqlType() {
		// Types.NULL stands for "no declared type". Scale and precision are 0 for the same reason.
		return java.sql.Types.NULL;
	}

	@Override
	public int getScale() {
		return 0;
	}

	@Override
	public int getPrecision() {
		return 0;
	}

	@Override
	public CharsetConverter getCharsetConverter(Properties charsetEntries) {
		// No converter for any entries. Callers must allow for null.
		return null;
	}
}
