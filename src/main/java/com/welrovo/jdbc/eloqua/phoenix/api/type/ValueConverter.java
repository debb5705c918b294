/*
 * Adds convert as a second name for parse, so an implementer only needs to write parse.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.type;

import com.welrovo.jdbc.eloqua.phoenix.api.Session;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaColumn;

public interface ValueConverter extends TypeAccessor {
	default Object convert(String text, MetaColumn column, Session session) {
		return parse(text, column, session);
	}
}
