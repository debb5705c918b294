package com.welrovo.jdbc.autorest.adapter;

import com.welrovo.jdbc.autorest.phoenix.api.PhoenixSession;
import com.welrovo.jdbc.autorest.phoenix.api.core.PhoenixAction;
import com.welrovo.jdbc.autorest.refiners.Refinement;

import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * The refinements AutoREST applies where the REST configuration says nothing: a service that is
 * busy (429 Too Many Requests, 503 Service Unavailable) is asked again, up to the retry count.
 */
final class Refinements {
	/**
	 * One catch-all pattern, so find returns it for every request its appliesTo accepts. 429 and
	 * 503 lead to a retry.
	 */
	private static final List<Refinement> REFINEMENTS = Arrays.asList(
			new Refinement(".*").on(429, PhoenixAction.RETRY_ACTION).on(503, PhoenixAction.RETRY_ACTION));

	private Refinements() {
	}

	/** The first refinement that applies to the request, or null. */
	static Refinement find(final PhoenixSession session, final HttpRequestBase request) {
		// List order matters: the first refinement that applies wins.
		for (Refinement r : REFINEMENTS) {
			if (r.appliesTo(request)) {
				return r;
			}
		}
		return null;
	}
}
