/*
 * A MetadataCache with a static factory; forAdapter returns a new instance on each call.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.metadata;

public class MetaDataInfo extends MetadataCache {
	public MetaDataInfo(String adapterName) {
		super(adapterName);
	}

	public static MetaDataInfo forAdapter(String adapterName) {
		return new MetaDataInfo(adapterName);
	}
}
