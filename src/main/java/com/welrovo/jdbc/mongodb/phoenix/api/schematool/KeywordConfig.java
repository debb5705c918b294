/*
 * Holds the schema list for the schema tool. The list is set at construction or loaded lazily from
 * a MetadataSource by loadSchemas, on the first call to getSchemasLoaded or
 * findSchemaByNativeName. The count, sort and visibility helpers act on that list, and
 * countColumns and sortAll assume it is already set.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.schematool;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the schemas the schema tool loads from a {@link MetadataSource}.
 */

public class KeywordConfig {

	static String footprint = "$Revision$";

    ArrayList<Schema> schemas;

    MetadataSource schemaTool;

	/**
	 * Static and public, so every instance shares it; getKeywordConflictSuffix turns null into an
	 * empty string.
	 */
	public static String keywordConflictSuffix = null;

	public KeywordConfig(MetadataSource parentComponent) {

		schemaTool = parentComponent;
	}

	public KeywordConfig(MetadataSource parentComponent,
						 ArrayList<Schema> schemaList) {
		schemaTool = parentComponent;
		schemas = schemaList;
	}

	public ArrayList<Schema> getSchemas() {
		return schemas;
	}

	public boolean isEmpty() {
		return (null == schemas || schemas.isEmpty());
	}

	public void loadSchemas() throws ConversionException {
		ArrayList<com.welrovo.jdbc.mongodb.phoenix.api.metadata.Schema> schemaStubs = schemaTool
				.getSchemaListFromServer();
		// The list is replaced with a new empty one even when the server returns nothing, so
		// schemas is non-null afterwards and lazy loading does not run again.
		schemas = new ArrayList<Schema>();
		if (null == schemaStubs || schemaStubs.isEmpty())
			return; // nothing to do!

		final boolean usesUpper = schemaTool.useUpperCaseIdentifiers();

		for (int i = 0; i < schemaStubs.size(); ++i) {
			// An exception while building or loading one schema drops only that schema; the rest
			// still load, in server order.
			try {
                Schema schema = new Schema(
                        schemaStubs.get(i).getName(), schemaTool,
                        usesUpper);
                schema.loadTables();
                schemas.add(schema);
            } catch (Exception ignore) {
            }
		}
	}

	public ArrayList<Schema> getSchemasLoaded() throws ConversionException {
		if (null == schemas) {
			loadSchemas();
		}
		return schemas;
	}

	public int countColumns() {
		int count = 0;
		for (Schema schema : schemas) {
			// Sums each schema's table count; this throws NullPointerException if schemas was
			// never set.
			count += schema.getTables().size();
		}
		return count;
	}

	public void sortAll() {
		// Relies on Schema and Table being comparable: the schema list is sorted first, then each
		// schema's table list in place.
		Collections.sort(schemas);
		for (Schema schema : schemas) {
			Collections.sort(schema.getTables());
		}
	}

	public ArrayList<Table> getTablesOf(Schema schema)
			throws ConversionException {
		return schema.getTables();
	}

	public ArrayList<Column> getColumnsOf(Table table)
			throws ConversionException {
		return table.getColumns();
	}

	public Schema findSchemaByNativeName(String schemaName)
			throws ConversionException {
		getSchemasLoaded();
		for (Schema value : schemas) {
			// schema names are compared case-sensitively
			if (schemaName.equals(value.getNativeName()))
				return value;
		}
		return null;
	}

	public void setAllSchemasFlag(boolean visible) {
		if (null != schemas) {
			for (Schema schema : schemas) {
				schema.setVisible(visible);
			}
		}
	}

	public void setAllTablesFlag(boolean visible) {
		if (null != schemas) {
			for (Schema schema : schemas) {
				schema.setTablesVisible(visible);
			}
		}
	}

	public static String getKeywordConflictSuffix() {
		return keywordConflictSuffix != null ? keywordConflictSuffix : "";
	}

}
