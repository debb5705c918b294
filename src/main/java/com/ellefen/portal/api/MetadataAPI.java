package com.ellefen.portal.api;

/**
 * What configuration variables may be resolved against.
 */
public interface MetadataAPI {

	/**
	 * Returns Object, so the caller must cast to the type the property holds.
	 */
	public Object getConnectionProperty(String key);
}
