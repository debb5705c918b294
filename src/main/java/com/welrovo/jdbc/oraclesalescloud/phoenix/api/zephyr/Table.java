/*
 * Models a table over a service resource. The constructor fixes its name and endpoints, while
 * columns and parent name are set later through setMetaFields and setParentName.
 * getMetadataConstants returns the same endpoint array as getEndPoints, typed as its supertype.
 * setMetaFields replaces the column list in place, and getColumns hands out that live list, so
 * callers see later replacements.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.NativeMetaObject;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PMetaPackage;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PObjMetaObject;

import java.util.ArrayList;
import java.util.List;

/** A table over a service resource: its endpoints, columns and parent table. */
public class Table extends PObjMetaObject implements NativeMetaObject {
	private final String nativeName;
	private final ZephyrEndPoint[] endPoints;
	private final List<Column> columns = new ArrayList<>();
	private String parentName;

	public Table(PMetaPackage schema, String nativeName, ZephyrEndPoint[] endPoints) {
		super(schema, nativeName);
		this.nativeName = nativeName;
		this.endPoints = endPoints;
	}

	public String getNativeName() {
		return nativeName;
	}

	public ZephyrEndPoint[] getEndPoints() {
		return endPoints;
	}

	public MetadataConstant[] getMetadataConstants() {
		return endPoints;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getParentName() {
		return parentName;
	}

	public void setMetaFields(List<? extends Column> fields) {
		columns.clear();
		columns.addAll(fields);
	}

	public List<Column> getColumns() {
		return columns;
	}

	/** The column whose value ends the path of a single record, or null. */
	public Column getPathKeyColumn() {
		// Returns the first column whose pathkey option is exactly true, in the order given to
		// setMetaFields.
		for (Column c : columns) {
			if ("true".equals(c.getProperty("pathkey"))) {
				return c;
			}
		}
		return null;
	}
}
