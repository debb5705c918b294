package com.welrovo.jdbc.autorest.refiners;

import com.welrovo.jdbc.autorest.phoenix.api.PhoenixSession;
import com.welrovo.jdbc.autorest.phoenix.api.core.PhoenixAction;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * What a driver knows to do with some responses of a kind of service, beyond its configuration:
 * the actions for given statuses of the requests it applies to.
 */
public class Refinement {
	private final String hostPattern;
	private final Map<Integer, List<PhoenixAction>> actions = new HashMap<>();

	/** @param hostPattern a regular expression the request's host must match (".*" for all) */
	public Refinement(String hostPattern) {
		this.hostPattern = hostPattern;
	}

	/**
	 * Returns this, so calls can be chained.
	 */
	public Refinement on(int status, PhoenixAction action) {
		// Each status holds one action, and a later on() for the same status replaces the earlier
		// one.
		actions.put(status, Collections.singletonList(action));
		return this;
	}

	public boolean appliesTo(HttpRequestBase request) {
		String host = request.getURI().getHost();
		// A request whose URI has no host never applies. String.matches needs the whole host to
		// match the pattern, not just a part of it.
		return host != null && host.matches(hostPattern);
	}

	/**
	 * Every session gets the same mutable map.
	 */
	public Map<Integer, List<PhoenixAction>> getActionMap(PhoenixSession session) {
		return actions;
	}
}
