/*
 * Points the REST adapter at the user.rest path under the driver's package and takes the expected
 * checksum from DriverProperties, which computes it once at class load.
 */
package com.welrovo.jdbc.autorest.adapter;

import com.welrovo.jdbc.autorest.DriverProperties;
import com.welrovo.jdbc.autorest.pxrest.adapter.RestConfig;

public class AutoRESTConfig extends RestConfig
{
	/**
	 * @see RestConfig#getConfigPath()
	 */
	@Override
	public String getConfigPath()
	{
		return "/com/welrovo/jdbc/autorest/user.rest";
	}

	/**
	 * @see RestConfig#getExpectedChecksum()
	 */
	@Override
	public byte[] getExpectedChecksum()
	{
		return DriverProperties.getConfigHash();
	}
}
