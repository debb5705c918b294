/*
 * Ties a table to its schema and answers option lookups from its parsed option text. Options start
 * empty, so getProperty returns null until setTableOptions is called, and each call replaces all
 * earlier options rather than merging with them.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata;

/** An object (table) of a schema, with its name and options. */
public class PObjMetaObject {
	private final PMetaPackage schema;
	private String name;
	private PMetaOptions options = new PMetaOptions(null);

	public PObjMetaObject(PMetaPackage schema, String name) {
		this.schema = schema;
		this.name = name;
	}

	public PMetaPackage getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public void setTableOptions(String text) {
		this.options = new PMetaOptions(text);
	}

	public String getProperty(String name) {
		return options.get(name);
	}
}
