package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;

import java.io.File;

/** Where a connection keeps its map (the schema map file) and its configuration options. */
public class MetaDataContext {
	private final File mapFile;
	private final ConnectionProperties configOptions;

	/**
	 * Both are stored as given. Nothing here opens the map file, so it need not exist yet.
	 */
	public MetaDataContext(File mapFile, ConnectionProperties configOptions) {
		this.mapFile = mapFile;
		this.configOptions = configOptions;
	}

	public File getMapFile() {
		return mapFile;
	}

	public ConnectionProperties getConfigOptions() {
		return configOptions;
	}
}
