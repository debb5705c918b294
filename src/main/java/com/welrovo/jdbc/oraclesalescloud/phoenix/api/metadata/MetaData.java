package com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;

/**
 * The metadata of one connection; also keeps the service settings of each driver built on this
 * framework: page size, paging and field-list parameter names, result key, longest URL, and
 * whether SQL names are case sensitive.
 */
public class MetaData extends ConnectionMetadata {
	/**
	 * Keyed by driver name. Each value is properties text with one key=value per line, and every
	 * key starts with '*'.
	 */
	private static final Map<String, String> CONFIGURATIONS = Map.of("OracleSalesCloud",
			"*pagesize=500\n*startrow=offset\n*pagerows=limit\n*results=items\n*fields=fields\n*maxurl=8000\n*casesensitive=false\n");

	/** The settings of the named driver (empty when it has none). */
	public static Properties getDriverConfiguration(String driver) {
		// A new Properties on each call, so a caller may change it without affecting other
		// callers.
		Properties p = new Properties();
		String text = CONFIGURATIONS.get(driver);
		if (text != null) {
			try {
				p.load(new StringReader(text));
			} catch (IOException e) {
				// Reading a StringReader over a constant gives no I/O error, so it is wrapped
				// unchecked rather than declared.
				throw new IllegalStateException(e);
			}
		}
		return p;
	}
}
