/*
 * Enumerates database URL prefixes. toString returns a constant's prefix, and fromString maps an
 * exact, case-sensitive prefix back to its constant, or returns null when none matches.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

public enum DatabaseURLType {
		S_DOT("."), S_MEM("mem:"), S_FILE("file:"), S_RES("res:"), S_JDBC("jdbc:"), S_ALIAS("alias:"), S_HSQL(
				"hsql://"), S_HSQLS("hsqls://"), S_HTTP("http://"), S_HTTPS("https://");

		private final String prefix;

		DatabaseURLType(String prefix) {
			this.prefix = prefix;
		}

		@Override
		public String toString() {
			return prefix;
		}

		public static DatabaseURLType fromString(String text) {
			for (DatabaseURLType b : DatabaseURLType.values()) {
				if (b.toString().equals(text)) {
					return b;
				}
			}
			return null;
		}
	}
