/*
 * Ties a package of native metadata to the BaseMetaData that owns it and leaves subclasses to
 * create its objects.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaPackage2;

/** A package of a driver's native metadata. */
public abstract class AbstractMetaPackage extends MetaPackage2 {
	private final BaseMetaData metaData;

	protected AbstractMetaPackage(BaseMetaData metaData) {
		this.metaData = metaData;
	}

	public BaseMetaData getMetaData() {
		return metaData;
	}

	public abstract MetaObject createNativeMetaObject();
}
