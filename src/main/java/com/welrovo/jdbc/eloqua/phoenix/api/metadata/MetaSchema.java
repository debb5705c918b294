package com.welrovo.jdbc.eloqua.phoenix.api.metadata;

/** The schema of an adapter: its name, which names the schema of the SQL engine. */
public class MetaSchema {
	/**
	 * Fixed at construction; MetadataCache and MetaDataInfo pass it through unchanged.
	 */
	private final String adapterName;

	public MetaSchema(String adapterName) {
		this.adapterName = adapterName;
	}

	public String getAdapterName() {
		return adapterName;
	}
}
