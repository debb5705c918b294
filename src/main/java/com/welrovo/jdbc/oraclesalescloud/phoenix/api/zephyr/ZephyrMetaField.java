package com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr;

/** A column built from the service's describe metadata (see Column for the description). */
public class ZephyrMetaField extends Column {
	/**
	 * The description is read exactly as Column reads it.
	 */
	public ZephyrMetaField(ZephyrMetaTable table, String name, String description) {
		super(table, name, description);
	}
}
