package com.ellefen.portal.api;

import com.ellefen.portal.errors.PortalException;

import java.io.IOException;
import java.net.URL;

/**
 * What a driver's property parsers and normalizers ask of the driver that created them.
 */
public interface FactoryAPI {

	/** The driver's root name, e.g. the part name of its URL. */
	public String getDriver();

	public boolean allowUsersToShareConfig();

	/** A driver exception for a message code and its parameters. */
	public PortalException newException(Throwable e, int messageCode, Object... params);

	/**
	 * Returns an array; callers should not assume it has any names in it.
	 */
	public String[] getRandomGeneratorNames();

	public URL getResourceURL(LoggerAPI logger, String name);

	/**
	 * Returns Object, so callers must cast to whatever holder type the implementation builds.
	 */
	public Object newJsonHolder(String jsonText) throws IOException;
}
