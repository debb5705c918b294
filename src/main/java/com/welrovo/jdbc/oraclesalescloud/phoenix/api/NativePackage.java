/*
 * Holds the metadata reader that built the schema and creates the schema's table objects. Both
 * creation methods return a new ZephyrMetaTable bound to this package, so each table can reach the
 * package and, through getMetaData, the reader.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PMetaOptions;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PMetaPackage;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PObjMetaObject;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrMetaTable;

/** A schema built by a driver's metadata reader; its objects are the service's tables. */
public class NativePackage extends PMetaPackage {
	private final AbstractMetaData metaData;

	public NativePackage(AbstractMetaData metaData) {
		this.metaData = metaData;
	}

	public AbstractMetaData getMetaData() {
		return metaData;
	}

	public NativeMetaObject createNativeMetaObject() {
		return new ZephyrMetaTable(this);
	}

	public PObjMetaObject createNativeMetaObject(PObjMetaObject source, PMetaOptions options) {
		return new ZephyrMetaTable(this);
	}
}
