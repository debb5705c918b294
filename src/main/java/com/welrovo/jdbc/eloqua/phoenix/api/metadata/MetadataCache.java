/*
 * A MetaSchema under another name that holds only the adapter name.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.metadata;

public class MetadataCache extends MetaSchema {
	public MetadataCache(String adapterName) {
		super(adapterName);
	}
}
