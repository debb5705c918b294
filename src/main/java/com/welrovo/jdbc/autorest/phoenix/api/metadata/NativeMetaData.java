package com.welrovo.jdbc.autorest.phoenix.api.metadata;

import com.welrovo.jdbc.autorest.phoenix.api.PhoenixSession;

import java.sql.SQLException;
import java.util.List;

/**
 * The service's own metadata: the tables a driver finds (or is configured with) and their columns.
 */
public interface NativeMetaData {
	/** Reads the tables and their columns through the session. */
	void load(PhoenixSession session) throws SQLException;

	/**
	 * The tables are only known once load has run.
	 */
	List<? extends MetaTable> getTables();

	/** The schema the tables are in. */
	String getSchemaName();
}
