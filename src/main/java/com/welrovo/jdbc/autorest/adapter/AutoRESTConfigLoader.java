package com.welrovo.jdbc.autorest.adapter;

import com.welrovo.jdbc.autorest.pxrest.adapter.RestConfigLoader;
import com.welrovo.jdbc.autorest.pxrest.adapter.RestMetaData;

/**
 * REST configuration loader for AutoREST. It adds no behaviour beyond its base class.
 */
public class AutoRESTConfigLoader extends RestConfigLoader
{
	/**
	 * Construct instance with specified metadata interface.
	 *
	 * @param metaData Driver instance metadata interface.
	 */
	protected AutoRESTConfigLoader(final RestMetaData metaData)
	{
		super(metaData);
	}
}
