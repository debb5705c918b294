/*
 * Keeps the service's root URI for a session, resolved through getAugmentedServiceName when the
 * request is opened; closing does nothing.
 */
package com.welrovo.jdbc.oraclesalescloud.adapter;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.RestSession;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.ExceptionFactory;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.RestRequest;

import java.net.URI;
import java.net.URISyntaxException;

public class OracleSalesCloudRequest extends RestRequest
{
	private URI restUri;

	public OracleSalesCloudRequest(RestSession session)
	{
		super(session);
	}
	
	@Override
	public void openRequest(RestSession session)
	{
	    try
	    {
	        restUri = session.getAugmentedServiceName("/",null);
	    }
	    catch (URISyntaxException e)
	    {
	        throw ExceptionFactory.wrap(e);
	    }
	}

	@Override
	public void closeRequest(RestSession session)
	{
		//intentionally empty
	}

	/**
	 * openRequest must have run first, since restUri stays null until then.
	 */
	String getRestURI()
	{
		return this.restUri.toString();
	}
}
