package com.welrovo.jdbc.eloqua.phoenix.api.type;

import com.welrovo.jdbc.eloqua.phoenix.api.Session;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaColumn;

/** Reads the text the service sends for a column as the column's value. */
public interface TypeAccessor {
	/**
	 * text is exactly as the service sends it; the column decides the type that is read.
	 */
	Object parse(String text, MetaColumn column, Session session);
}
