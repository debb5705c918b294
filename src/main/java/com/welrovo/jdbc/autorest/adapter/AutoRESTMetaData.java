package com.welrovo.jdbc.autorest.adapter;

import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.autorest.phoenix.api.PhoenixFactory;
import com.welrovo.jdbc.autorest.phoenix.api.PhoenixSession;
import com.welrovo.jdbc.autorest.phoenix.api.core.PhoenixAction;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.PhoenixMetaData;
import com.welrovo.jdbc.autorest.phoenix.filetransfer.FileTransferFunctions;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyBag;
import com.welrovo.jdbc.autorest.pxrest.adapter.RestConfigLoader;
import com.welrovo.jdbc.autorest.pxrest.adapter.RestMetaData;
import com.welrovo.jdbc.autorest.refiners.Refinement;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Metadata for AutoREST. When the base REST action map finds nothing, lookup falls back to
 * refinements.
 */
public class AutoRESTMetaData extends RestMetaData
{
	/**
	 * Instantiate the metadata class.
	 *
	 * @param metadata The initialized driver metadata.
	 * @param factory The driver factory class.
	 * @param properties The driver connection properties.
	 */
	public AutoRESTMetaData(final PhoenixMetaData metadata, final PhoenixFactory factory, final PropertyBag properties)
	{
		super(metadata, factory, properties);
	}

	/**
	 * @see RestMetaData#getExpectedVersion()
	 */
	@Override
	public int getExpectedVersion()
	{
		// Must agree with the factory version "1".
		return 1;
	}

	/**
	 * @see RestMetaData#getDatabaseVersion()
	 */
	@Override
	public String getDatabaseVersion()
	{
		// Falls back to "1" when the version has not been set.
		return (databaseVersion == null) ? "1" : databaseVersion;
	}

	/**
	 * @see RestMetaData#getDefaultSchema()
	 */
	@Override
	protected String getDefaultSchema()
	{
		// Schema used when none is given.
		return "AUTOREST";
	}

	/**
	 * Get the appropriate configuration loader.
	 *
	 * @return ConfigLoader.
	 */
	@Override
	protected RestConfigLoader createRestLoader()
	{
		return new AutoRESTConfigLoader(this);
	}

	/**
	 * @see RestMetaData#getConfigRESTActionMap(PhoenixSession, HttpRequestBase)
	 */
	@Override
	public Map<Integer, List<PhoenixAction>> getConfigRESTActionMap(final PhoenixSession session, final HttpRequestBase request)
	{
		// A map from the base configuration always wins.
		Map<Integer, List<PhoenixAction>> map = super.getConfigRESTActionMap(session, request);

		if (map != null) {
			return map;
		}

		// Used only when the base returns null. If no refinement matches, null is returned.
		Refinement refinement = Refinements.find(session, request);
		return (refinement == null) ? null : refinement.getActionMap(session);
	}

	/**
	 * Get a list of default defined routines.
	 *
	 * @return List of static defined routines.
	 */
	@Override
	protected List<String> getStaticDefinedRoutineNames()
	{
		// Fixed-size list backed by the shared ROUTINE_NAMES array, so callers must not add to it
		// or remove from it.
		return Arrays.asList(FileTransferFunctions.ROUTINE_NAMES);
	}
}
