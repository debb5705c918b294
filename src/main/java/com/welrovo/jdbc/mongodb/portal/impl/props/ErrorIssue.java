/*
 * Records one problem found for a parsed property as an IssueAPI, holding the property key, its
 * raw value, the exception message and whether the property was used. Constructors cover a key
 * with no problem, a key whose parse threw, and an exception with no key. problemsToJson gathers
 * the non-null problems of a map into one JSON object.
 */
package com.welrovo.jdbc.mongodb.portal.impl.props;

import org.json.JSONObject;
import com.ellefen.portal.api.IssueAPI;

import java.util.Map;

public class ErrorIssue implements IssueAPI {
	private final String name;
	private final String value;
	private final String problem;
	private final boolean used;

	
	
	public ErrorIssue( final PropertyParser parser, final boolean used) {
		this.name = parser.getKey();
		this.used = used;
		this.value = null;
		this.problem = null;
	}
	

	public ErrorIssue(
			final PropertyParser parser,
			final Exception exception) {
		this.name = parser.getKey();
		this.value = parser.getValue();
		this.problem = exception.getMessage();
		this.used = true;
	}
	

	public ErrorIssue(final Exception exception) {
		this.name = null;
		this.value = null;
		this.problem = exception.getMessage();
		this.used = true;
	}
	

	/**
	 * @return the key
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return the problem
	 */
	public String getProblem() {
		return problem;
	}

	/**
	 * @return the used
	 */
	public boolean isUsed() {
		return used;
	}

	@Override
	public String toString() {
		// Missing parts print as "null", so a keyless issue gives "null=null message".
		return name + "=" + value + " " + problem;
	}
	
	public static JSONObject problemsToJson( 
			final Map<String, IssueAPI> problems) {
		final JSONObject json = new JSONObject();
		
		for( final Map.Entry<String, IssueAPI> entry: problems.entrySet()) {
			// Issues built without an exception have a null problem and are left out of the JSON.
			if( entry.getValue().getProblem() != null) {
				// Dots are removed and the key lowercased, so "a.B" becomes "ab"; keys that
				// collapse to the same text overwrite each other.
				json.put(
						entry.getKey().replace( ".", "").toLowerCase(), 
						entry.getValue().getProblem());
			}
		}
		
		return json;
	}
}
