package com.ellefen.portal.errors;

/**
 * A resource that a request names does not exist.
 */
public class ResourceNotFoundException extends PortalException {

	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException(String resourceName) {
		// The resource name is the whole message.
		super(resourceName);
	}
}
