/*
 * Shares a bounded set of Request objects among sessions and counts how many sessions use each
 * one. The first attach creates a bootstrap request and hands it out before it is added to the
 * map, and the second attach registers it with a count covering both sessions. After that, new
 * requests are created until the pool reaches wsPoolSize, and then the least-used one is reused,
 * but only if its options string matches the session's full configuration. Detach lowers the count
 * and destroys the request at zero. All shared fields are guarded by the entries map's monitor,
 * and subclasses provide request creation and destruction.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public abstract class RequestPool {

	protected class PoolEntry {
		/**
		 * Number of sessions attached to the request; the entry is removed when it reaches zero.
		 */
		private int useCount;
		private Request request;

		public Request getRequest() {
			return request;
		}
	}

	/**
	 * FRESH before any attach; BOOTSTRAPPING after the first attach, while the bootstrap request
	 * is handed out but not yet in the map; INITIALIZED once it is mapped or dropped.
	 */
	private enum PoolState {
		FRESH, BOOTSTRAPPING, INITIALIZED
	};

	private final Map<Request, PoolEntry> entries = new HashMap<Request, PoolEntry>();
	/**
	 * Set only by the first attach; later attaches with a different value get an "option ignored"
	 * warning.
	 */
	private int wsPoolSize;
	private PoolState state = PoolState.FRESH;
	/**
	 * Kept so that the second attach, or an early detach, can recognise the request given to the
	 * first session.
	 */
	private Request bootstrapRequest;

	/**
	 * Splits on ';' and then at the first '='; an entry with no '=' or with '=' first is stored
	 * whole as a key with an empty value, so "a=1;b;=x" gives a:"1", b:"", "=x":"".
	 */
	static HashMap<String, String> parseOptions(String optionsStr) {
		HashMap<String, String> rv = new HashMap<String, String>();
		String[] optionList = optionsStr.split(";");
		for (int i = 0; i < optionList.length; i++) {
			String entry = optionList[i];
			int at = entry.indexOf('=');
			if (at > 0) {
				rv.put(entry.substring(0, at), entry.substring(at + 1));
			} else {
				rv.put(entry, "");
			}
		}
		return rv;
	}

	/**
	 * Lists keys missing from b as "-k=v;", changed values as "k=a -> b;" and keys only in b as
	 * "+k=v;". For example, "x=1;y=2" against "y=3;z=4" gives "-x=1;", "y=2 -> 3;" and "+z=4;", in
	 * HashMap iteration order rather than input order.
	 */
	static String diffOptions(String aStr, String bStr) {
		HashMap<String, String> a = parseOptions(aStr);
		HashMap<String, String> b = parseOptions(bStr);
		StringBuilder diff = new StringBuilder(512);
		for (String key : a.keySet()) {
			String aa = a.get(key);
			String bb = b.get(key);
			if (bb == null) {
				diff.append('-' + key + '=' + aa + ';');
			} else {
				// Removing matched keys leaves only the keys that exist solely in b for the second
				// loop.
				b.remove(key);
				if (!bb.equals(aa)) {
					diff.append(key + '=' + aa + " -> " + bb + ';');
				}
			}
		}
		for (String key : b.keySet()) {
			String bb = b.get(key);
			diff.append('+' + key + '=' + bb + ';');
		}
		return diff.toString();
	}

	Request attach(AbstractPhoenixSession pxSocket) {
		com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions sessionProps = pxSocket.getOptions();
		AsyncLogger lb = pxSocket.getLogBuilder();
		int newPoolSize = sessionProps.getInteger("WSPoolSize");
		synchronized (entries) {
			// poolSize option is only relevant on first attach
			if (state == PoolState.FRESH) {
				wsPoolSize = newPoolSize;
				bootstrapRequest = createRequest(pxSocket);
				state = PoolState.BOOTSTRAPPING;
				if (lb.isLoggable(Level.FINE)) {
					lb.startLogMessage("Bootstrap attach")
							.addLogPair("wsPoolSize", wsPoolSize)
							.addLogPair("request",
									bootstrapRequest.getId())
							.addLogPair("session", pxSocket.hashCode())
							.log(Level.FINE, "PhoenixRequestPool.attach");
				}
				// The bootstrap request goes back without a map entry or count; the next attach
				// accounts for this session.
				return bootstrapRequest;
			} else {
				if (wsPoolSize != newPoolSize) {
					pxSocket.addWarning(ErrorFactory2.optionIgnored(
							"WSPoolSize", newPoolSize, wsPoolSize));
					if (lb.isLoggable(Level.CONFIG)) {
						lb.startLogMessage().addText(
										"Web Service Session pool already "
												+ "initialized. Ignoring "
												+ "wsPoolSize option.")
								.addLogPair("current-wsPoolSize", wsPoolSize)
								.addLogPair("ignored-wsPoolSize", newPoolSize)
								.log(Level.CONFIG, "PhoenixRequestPool.attach");
					}
				}
			}
			PoolEntry fewestUsers = null;
			// Second attach: the bootstrap request gets count 1 for the first session, and the
			// increment below raises it to 2 for this one.
			if (state == PoolState.BOOTSTRAPPING) {
				fewestUsers = new PoolEntry();
				fewestUsers.request = bootstrapRequest;
				fewestUsers.useCount = 1;
				entries.put(fewestUsers.request, fewestUsers);
				state = PoolState.INITIALIZED;
			} else {
				// A new request is created until the map holds wsPoolSize entries; after that the
				// entry with the lowest count wins, and ties keep the first one found in iteration
				// order.
				if (entries.size() == wsPoolSize) {
					for (PoolEntry e : entries.values()) {
						if (fewestUsers == null
								|| e.useCount < fewestUsers.useCount) {
							fewestUsers = e;
						}
					}
				}
			}
			if (fewestUsers == null) {
				fewestUsers = new PoolEntry();
				fewestUsers.request = createRequest(pxSocket);
				entries.put(fewestUsers.request, fewestUsers);
			}
			// A session may only share a request whose options string equals its full
			// configuration; otherwise error 9090 reports the differences.
			if (!fewestUsers.request.getOptionsString().equals(
					sessionProps.getFullConfig())) {
				String diffs = diffOptions(
						fewestUsers.request.getOptionsString(),
						sessionProps.getFullConfig());
				if (lb.isLoggable(Level.FINE)) {
					lb.startLogMessage()
							.addLogPair("leastFilled.request",
									fewestUsers.request.getOptionsString())
							.addLogPair("sessionOptions",
									sessionProps.getFullConfig())
							.addLogPair("diffs", diffs)
							.log(Level.FINE, "PhoenixRequestPool.attach");
				}
				throw ErrorFactory.newError(9090,
						new Object[] { "configuration", diffs });
			}
			// Counted only after the options check passes, so a rejected session adds no use.
			fewestUsers.useCount++;
			if (lb.isLoggable(Level.FINE)) {
				lb.startLogMessage()
						.addLogPair("useCount",
								fewestUsers.useCount)
						.addLogPair("request",
								fewestUsers.request.getId())
						.addLogPair("session", pxSocket.hashCode())
						.addLogPair("poolRequestCount", entries.size())
						.log(Level.FINE,
								"PhoenixRequestPool.attach");
			}
			return fewestUsers.request;
		}
	}

	void detach(AbstractPhoenixSession pxSocket) {
		Request req = pxSocket.getRequest();
		AsyncLogger lb = pxSocket.getLogBuilder();
		// A session with no request fails with error 201 before the lock is taken.
		Checks.checkWithMessage(req != null, "requires attached request");
		synchronized (entries) {
			if (entries.containsKey(req)) {
				PoolEntry particpant = entries.get(req);
				particpant.useCount--;
				// The last user destroys the request through the session that is leaving, then
				// drops it from the pool.
				if (particpant.useCount == 0) { // last participant
					destroyRequest(pxSocket);
					entries.remove(req);
					if (lb.isLoggable(Level.FINE)) {
						lb.startLogMessage("Removing request")
								.addLogPair("request", req.getId())
								.addLogPair("session", pxSocket.hashCode())
								.addLogPair("poolRequestCount", entries.size())
								.log(Level.FINE, "PhoenixRequestPool.detach");
					}
				} else {
					if (lb.isLoggable(Level.FINE)) {
						lb.startLogMessage("Decremented useCount")
								.addLogPair("useCount",
										particpant.useCount)
								.addLogPair("request",
										particpant.request.getId())
								.addLogPair("session", pxSocket.hashCode())
								.addLogPair("poolRequestCount", entries.size())
								.log(Level.FINE, "PhoenixRequestPool.detach");
					}
				}
			} else {
				if (lb.isLoggable(Level.CONFIG)) {
					lb.startLogMessage("Request not found in map")
							.addLogPair("request", req.getId())
							.addLogPair("session", pxSocket.hashCode())
							.log(Level.CONFIG, "PhoenixRequestPool.detach");
				}
				// An unmapped request is destroyed at once; this is the case where the first
				// session leaves before any second attach has registered the bootstrap request.
				destroyRequest(pxSocket);
				if (state == PoolState.BOOTSTRAPPING && req == bootstrapRequest) {
					bootstrapRequest = null;
					// Moving straight to INITIALIZED means the next attach builds a fresh request
					// instead of reusing the destroyed bootstrap.
					state = PoolState.INITIALIZED;
				}
			}
		}

	}

	/**
	 * Called under the entries lock, both for the bootstrap request and for each new pooled
	 * request.
	 */
	protected abstract Request createRequest(AbstractPhoenixSession pxSocket);

	/**
	 * Called under the entries lock once a request's count reaches zero, or for a request that is
	 * not in the map.
	 */
	protected abstract void destroyRequest(AbstractPhoenixSession pxSocket);

}
