package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

/** Something that owns fields and has a name: a native object (or a package of them). */
public abstract class MetaPackage {
	/**
	 * The name is null until setName is called.
	 */
	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
