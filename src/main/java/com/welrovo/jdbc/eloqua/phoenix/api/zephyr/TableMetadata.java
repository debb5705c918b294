package com.welrovo.jdbc.eloqua.phoenix.api.zephyr;

import com.welrovo.jdbc.eloqua.phoenix.api.RestMetaObject;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaPackage;

/** A table read through REST endpoints and, where it has one, the bulk API. */
public class TableMetadata extends RestMetaObject {
	/**
	 * Starts empty rather than null, so callers can iterate before any paths are set.
	 */
	protected Endpoint[] endpoints = new Endpoint[0];
	protected String bulkPath;
	protected String assetPath;

	public TableMetadata(MetaPackage owner, String name) {
		super(owner, name);
	}

	public Endpoint[] getEndpoints() {
		return endpoints;
	}

	/** The bulk API path of the table: its own, else its asset path (custom objects). */
	public String getBulkPath() {
		// The table's own bulk path wins; the result is null where neither is set.
		return bulkPath != null ? bulkPath : assetPath;
	}

	public String getAssetPath() {
		return assetPath;
	}

	public void setAssetPath(String assetPath) {
		this.assetPath = assetPath;
	}
}
