/*
 * Ties an object to the package that owns it; the owner serves as its package info and as the
 * source of its metadata, which is null when there is no owner.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaPackageInfo;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ObjectInfo;

/** A native object of a package. */
public abstract class MetaObject extends ObjectInfo {
	private final AbstractMetaPackage owner;

	protected MetaObject(AbstractMetaPackage owner) {
		this.owner = owner;
	}

	public AbstractMetaPackage getOwner() {
		return owner;
	}

	public MetaPackageInfo getPackage() {
		return owner;
	}

	@Override
	public BaseMetaData getMetaData() {
		return owner == null ? null : owner.getMetaData();
	}
}
