/*
 * Parses option text into an ordered name-to-value map; null text gives no options.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

/** Options written as "name=value" entries separated by commas, e.g. "finderList=A:b;,parent=X". */
public class PMetaOptions {
	private final Map<String, String> options = new LinkedHashMap<>();

	public PMetaOptions(String text) {
		if (text == null) {
			return;
		}
		for (String entry : text.split(",")) {
			int eq = entry.indexOf('=');
			// An entry with no '=', or with '=' first as in "=x", is dropped; names and values are
			// trimmed, and a repeated name keeps its last value.
			if (eq > 0) {
				options.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
			}
		}
	}

	public String get(String name) {
		return options.get(name);
	}
}
