/*
 * A Table built from describe metadata. The one-argument constructor makes one with a null name
 * and an empty endpoint array.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PMetaPackage;

/** A table built from the service's describe metadata. */
public class ZephyrMetaTable extends Table {
	public ZephyrMetaTable(PMetaPackage schema) {
		this(schema, null, new ZephyrEndPoint[0]);
	}

	public ZephyrMetaTable(PMetaPackage schema, String name, ZephyrEndPoint[] endPoints) {
		super(schema, name, endPoints);
	}
}
