package com.ellefen.portal.api;

/**
 * A problem found with one property of a configuration.
 */
public interface IssueAPI {

	/** The problem's message, or null when the property has none. */
	public String getProblem();
}
