package com.welrovo.jdbc.mongodb.phoenix.api.core;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Manages a cache of HTTP responses.
 */
public class HttpCacheManager
{
    /** Cached responses, keyed by the request key, oldest first. */
	private final LinkedHashMap<String,ErrorDetail> cacheEntries = new LinkedHashMap<>();
	private final long maxSize;
	private final AsyncLogger logBuilder;
	private long currentSize = 0;
	private boolean pinned = false;
	private static AtomicInteger instanceCounter = new AtomicInteger(0);
	private final int instanceId;
	private int refCount = 1;

	private static final Map<Integer,HttpCacheManager> sharedCaches = new HashMap<>();

	/**
	 * Get an instance of an HttpCacheManager.  This method returns an already
	 * existing manager if configuration requests to share cache values,
	 * otherwise it returns a new cache manager.
	 * @param session Controlling session.
	 * @return HttpCacheManager for this session.
	 */
    public static synchronized HttpCacheManager getInstance (final AbstractPhoenixSession session)
	{
		if (session.getOptions().getBoolean("HTTPCacheShare"))
		{
			// Sessions whose combined option signatures give the same hash share one manager, and
			// each later caller adds one to refCount.
			final int hashCode = (session.getOptions().getFullConfig() + '|' + session.getConfigOptions().getFullConfig()).hashCode();
			HttpCacheManager rtnLayer = sharedCaches.get(hashCode);
			if (rtnLayer == null)
			{
				rtnLayer = new HttpCacheManager(session);
				sharedCaches.put(hashCode, rtnLayer);
			}
			else ++rtnLayer.refCount;
			return rtnLayer;
		}
		else return new HttpCacheManager(session);
	}

	/**
	 * Release the use of this object.
	 */
	public void release ()
	{
		// A manager starts with refCount 1, so a manager that is not shared is purged on its first
		// release.
		--refCount;
		if (refCount == 0) purge();
	}

	/**
	 * Create an instance of an HttpCacheManager.
	 * @param session Controlling session.
	 */
	private HttpCacheManager (final AbstractPhoenixSession session)
	{
		final long sz = session.getOptions().getLong("HTTPCacheSize");
		final boolean stmt = session.getOptions().getBoolean("HTTPCacheStatement");
		pinned = (sz == 0 && stmt);
		// Left to right, 1024 * 1024 * 1024 is 1073741824 and still fits in an int; multiplying by
		// 128L then widens to long, giving 137438953472 bytes (128 GiB). When the size is 0 and
		// statement caching is on, the cache starts pinned with this size.
		maxSize = (sz == 0 && stmt ? 1024 * 1024 * 1024 * 128L : sz);
		logBuilder = session.getLogBuilder();
		instanceId = instanceCounter.getAndIncrement();
	}

	/**
	 * Set pinned status, that is will request save previous answers and
	 * reply with saved value.
	 * @param p Use pinned saved values if available.
	 */
	public void setPinned (final boolean p)
	{
		pinned = p;
		if (!pinned) removeExpired();
	}

	/**
	 * Get pinned status.
	 * @return Pinned status.
	 */
	public boolean getPinned ()
	{
		return pinned;
	}

	/**
	 * Log an event message and details.
	 * @param event Event code.
	 * @param md Metadata, pairs of name and value.
	 */
	private void logEvent (final String event, final Object ... md)
	{
		logBuilder.startLogMessage();
		logBuilder.addLogPair("cacheid", instanceId);
		if (md != null)
		{
			// md must hold name/value pairs. An odd length makes md[i+1] throw, and a non-String
			// name fails the cast.
			for (int i = 0; i < md.length; i += 2)
			{
				final String name = (String) md[i];
				String data = md[i+1].toString();
				// Cache keys put a NUL before user info, so cutting at the first NUL drops the
				// user info and everything after it from logged keys.
				final int end0 = data.indexOf((char) 0);
				if (end0 > -1) data = data.substring(0, end0);
				if ("uri".equals(name)) data = AbstractPhoenixSession.sanitizeURL(data);
				logBuilder.addLogPair(name, data);
			}
		}
		logBuilder.log(Level.FINE, "HttpCacheManager." + event);
	}

	/**
	 * Purge stale entries in cache.
	 */
	public void evictStale ()
	{
		if (logBuilder.isFineLoggable()) logEvent("cleanHttpCache");
		final long now = System.currentTimeMillis();
		synchronized (cacheEntries)
		{
			Iterator<Map.Entry<String,ErrorDetail>> itr = cacheEntries.entrySet().iterator();
			while (itr.hasNext())
			{
			    Map.Entry<String,ErrorDetail> entry = itr.next();
				final ErrorDetail e = entry.getValue();
				// Entries that expire by timeout are dropped here even if they are not yet
				// expired.
				if ((e.isExpiresByTimeout() || e.isExpired(now)))
				{
					if (logBuilder.isFineLoggable())
					{
						if (e.isExpired(now)) logEvent("cleanHttpCache", "expires", e.getExpiresAt(),
								"dropping", entry.getKey());
						else logEvent("cleanHttpCache", "dropping", entry.getKey());
					}
					currentSize -= e.getLength();
					e.release();
					itr.remove();
				}
			}
		}
	}

	/**
	 * Purge all entries in cache.
	 */
	public void purge ()
	{
		synchronized (cacheEntries)
		{
			Iterator<Map.Entry<String,ErrorDetail>> itr = cacheEntries.entrySet().iterator();
			while (itr.hasNext()) {
			    Map.Entry<String,ErrorDetail> entry = itr.next();
				if (logBuilder.isFineLoggable()) logEvent("purgeHttpCache", "dropping", entry.getKey());
				entry.getValue().release();
				itr.remove();
			}
			currentSize = 0;
		}
	}

	/**
	 * Purge expired entries from cache.
	 */
	private void removeExpired ()
	{
		if (logBuilder.isFineLoggable()) logEvent("removeExpiredCacheEntries");
		final long now = System.currentTimeMillis();
		synchronized (cacheEntries)
		{
			Iterator<Map.Entry<String,ErrorDetail>> itr = cacheEntries.entrySet().iterator();
			while (itr.hasNext()) {
			    Map.Entry<String,ErrorDetail> entry = itr.next();
				final ErrorDetail e = entry.getValue();
				if (e.isExpired(now)) {
					if (logBuilder.isFineLoggable()) logEvent("removeExpiredCacheEntries",
							"dropping", entry.getKey(), "expires", e.getExpiresAt());
					currentSize -= e.getLength();
					e.release();
					itr.remove();
				}
			}
		}
	}

	/**
	 * Find an existing result in the cache, if one is available.
	 * @param q Request to be answered.
	 * @return Result, or null.
	 */
	public ErrorDetail find (final HttpRequestBase q)
	{
		// This empty check runs before the lock. An entry added at the same moment may be missed,
		// and the call then returns null.
		if (cacheEntries.isEmpty()) {
			if (logBuilder.isFineLoggable()) logEvent("find", "uri", q.getURI(),
					"cache", "empty");
			return null;
		}
		if (!(q instanceof HttpGet)) {
			if (logBuilder.isFineLoggable()) logEvent("find", "uri", q.getURI(),
					"method", q.getMethod());
			return null;
		}
		// This is a GET request, generate the key to search in the cache.
		final String key = buildKey((HttpGet) q);
		ErrorDetail rslt = null;

		synchronized (cacheEntries)
		{
			// If we're pinned we won't expire anything, and we'll also leave
			// results in the cache.
			if (pinned)
			{
				rslt = cacheEntries.get(key);

				// Always make copy.  Need to be safe should someone alter data.
				if (rslt != null) rslt = rslt.copy();
				if (logBuilder.isFineLoggable()) logEvent("find", "uri", q.getURI(),
						"pin", (rslt == null ? "no" : "found"));
			}
			else
			{   // Pinning not active, remove rslt from cache and check if still current.
				// Removing and re-inserting a live entry moves it to the end of the insertion
				// order. That way makeRoom, which drops from the front, evicts the least recently
				// found entry first.
				rslt = cacheEntries.remove(key);
				if (rslt == null)
				{
					if (logBuilder.isFineLoggable()) logEvent("find", "uri", q.getURI(),
							"cache", "no");
				}
				else if (rslt.isExpired(System.currentTimeMillis()))
				{
					if (logBuilder.isFineLoggable()) logEvent("find", "uri", q.getURI(),
							"cache", "expired");
					currentSize -= rslt.getLength();
					rslt.release();
					rslt = null;
				}
				else
				{
					if (logBuilder.isFineLoggable()) logEvent("find", "uri", q.getURI(),
							"cache", "found");
					cacheEntries.put(key, rslt);

					// Always make copy.  Need to be safe should someone alter data.
					rslt = rslt.copy();
				}
			}
		}
		return rslt;
	}

	/**
	 * Make sufficient room to save new result in this cache.
	 * @param size Size needed for the new result.
	 */
	private void makeRoom (final long size)
	{
		if (logBuilder.isFineLoggable()) logEvent("makeRoom", "step", "start",
				"used", currentSize, "need", size, "left", (maxSize - currentSize));
		synchronized (cacheEntries)
		{
			// This needs size <= maxSize, which stash checks. Otherwise the map would empty and
			// iterator().next() would throw.
			while (currentSize + size > maxSize)
			{
				Map.Entry<String,ErrorDetail> entry = cacheEntries.entrySet().iterator().next();
        		if (logBuilder.isFineLoggable()) logEvent("makeRoom", "step", "drop",
            			"size", entry.getValue().getLength(), "dropping", entry.getKey());
        		currentSize -= entry.getValue().getLength();
        		entry.getValue().release();
        		cacheEntries.remove(entry.getKey());
			}
		}
        if (logBuilder.isFineLoggable()) logEvent("makeRoom", "step", "finish",
        		"used", currentSize, "left", (maxSize - currentSize));
	}

	/**
	 * Maybe insert a result into the cache.  The rules are:
	 * <ul>
	 * <li>The operation must be a SELECT, or the API's parent type when the result does not expire by timeout.</li>
	 * <li>The cache size must be greater than zero.</li>
	 * <li>The size of the result must not exceed the maximum cache size.</li>
	 * <li>The result must not be expired (absent pinned operation).</li>
	 * <li>This has to be a Get request.</li>
	 * <li>The status code must be 200, anything else is an error, not the final result.</li>
	 * <li>The scheme must start with "http".</li>
	 * </ul>
	 * @param op Operation type.
	 * @param qr Query in request.
	 * @param result The response being recorded.
	 * @return True if the result was added to the cache.
	 */
	public boolean stash (final MessageType op, final HttpRequestBase qr, final ErrorDetail result)
	{
		// Simple tests.
		if (maxSize == 0 || result.getLength() > maxSize)
		{
        	if (logBuilder.isFineLoggable())
        	{
        		if (maxSize == 0) logEvent("stash", "uri", qr.getURI(), "cache", "off");
        		else logEvent("stash", "uri", qr.getURI(), "size", maxSize, "required", result.getLength());
        	}
			return false;
		}
		if (!(qr instanceof HttpGet))
		{
        	if (logBuilder.isFineLoggable()) logEvent("stash", "uri", qr.getURI(),
        			"method", qr.getMethod());
			return false;
		}
		if (result.getStatusCode() != 200)
		{
        	if (logBuilder.isFineLoggable()) logEvent("stash", "uri", qr.getURI(),
        			"status", result.getStatusCode());
			return false;
		}
		if (!qr.getURI().getScheme().startsWith("http"))
		{    // startsWith accepts both http and https.
        	if (logBuilder.isFineLoggable()) logEvent("stash", "uri", qr.getURI(),
        			"scheme", qr.getURI().getScheme());
			return false;
		}
		// A result is kept only for SELECT, or for the API parent type when the result does not
		// expire by timeout.
		if (op != MessageType.SELECT && (op != MessageType.API.getParent() || result.isExpiresByTimeout()))
		{
        	if (logBuilder.isFineLoggable()) logEvent("stash", "uri", qr.getURI(),
        			"operation", op);
			return false;
		}
		// While pinned, expired results are still stored, because pinned lookups ignore expiry.
		if (!pinned && result.isExpired(System.currentTimeMillis()))
		{
        	if (logBuilder.isFineLoggable()) logEvent("stash", "uri", qr.getURI(),
        			"expired", result.getExpiresAt());
			return false;
		}

		// Clean out the HTTP cache.
		if (!pinned && (currentSize + result.getLength() > maxSize)) removeExpired();
		synchronized (cacheEntries)
		{
		makeRoom(result.getLength());

		// Okay to insert this item into cache.
    	if (logBuilder.isFineLoggable()) logEvent("stash", "uri", qr.getURI(),
    			"cache", "added");
    	currentSize += result.getLength();
		// The map holds the caller's own instance, not a copy.
		cacheEntries.put(buildKey((HttpGet) qr), result);
		}
		result.rewind();
		return true;
	}

	/**
	 * Parse the expiration date of an http response.
	 */
	static long getExpiration (final HttpResponse r)
	{
		for (final Header h : r.getAllHeaders())
		{
			switch (h.getName().toLowerCase())
			{
			case "expires":
				return parseExpiresHeader(h.getValue());
			case "cache-control":
				return parseCacheControl(h.getValue());
			case "pragma":
				if ("no-cache".equalsIgnoreCase(h.getValue())) return EXPIRE_NOW;
			}
		}
		return EXPIRE_DEFAULT;
	}

	/**
	 * Parse the expires response header, and return the value of the expires header.
	 * @param hdr Value of the header.
	 * @return Timestamp for the expiration time, or EXPIRE_NOW for any problems parsing.
	 */
	private static long parseExpiresHeader (final String hdr)
	{
	    // A new formatter is made for each call because SimpleDateFormat keeps parse state. It
	    // uses the default locale for day and month names.
	    final SimpleDateFormat fmt = new SimpleDateFormat("EEE, d MMM yyyy H:m:s z");
	    fmt.setLenient(true);
		try
		{
			return fmt.parse(hdr).getTime();
		}
		catch (final Exception e)
		{
			return EXPIRE_NOW;
		}
	}

	/**
	 * Return the values from the cache-control header, e.g., max-age.
	 * @param hdr String from this header.
	 * @return System time when the block expires.
	 */
	private static long parseCacheControl (final String hdr)
	{
		// A null header or one without max-age gives 0, which is neither sentinel.
		if (hdr == null) return 0;

		// Simplifed, only looking for no-cache, means return immediately for not cached,
		// or permitted age.
		final String check = hdr.toLowerCase();
		if (check.contains("no-cache")) return EXPIRE_NOW;

		// Find the start of max-age or s-maxage.
		int loc = check.indexOf("max-age");
		if (loc == -1) loc = check.indexOf("s-maxage");
		if (loc == -1) return 0;
		loc += 8;

		// Find start of number.
		while (loc < check.length())
		{
			final char c = check.charAt(loc);
			// A ';' before any digit ends both loops, so the result is EXPIRE_NOW. For example,
			// "max-age=60" reads 60 and returns now + 60000 ms.
			if (c == ';') loc = check.length();
			else if (c >= '0' && c <= '9') break;
			loc++;
		}
		int seconds = 0;
		while (loc < check.length())
		{
			final char c = check.charAt(loc++);
			if (c >= '0' && c <= '9') seconds = seconds * 10 + (c - '0');
			else break;
		}
		// A zero or missing age counts as already expired.
		if (seconds > 0) return System.currentTimeMillis() + seconds * 1000L;
		return EXPIRE_NOW;
	}

	/**
	 * These sentinels sit at the very bottom of the long range, so no real timestamp can equal
	 * them.
	 */
	static final long EXPIRE_NOW = Long.MIN_VALUE;
    static final long EXPIRE_DEFAULT = Long.MIN_VALUE + 1;

    /**
     * One builder is shared by all instances, so every use must hold its lock.
     */
    private static final StringBuilder keyBuilder = new StringBuilder();
	private static String buildKey (final HttpGet get)
	{
        synchronized (keyBuilder)
        {
			final URI uri = get.getURI();
            keyBuilder.setLength(0);

            keyBuilder.append(uri.getScheme())
                .append("://")
                .append(uri.getHost());
            if (uri.getPort() != -1) keyBuilder.append(':')
                .append(uri.getPort());
            final String path = uri.getRawPath();
            if (path != null && !path.isEmpty())
            {
                if (path.charAt(0) != '/') keyBuilder.append('/');
                keyBuilder.append(path);
            }
            final String query = uri.getRawQuery();
            if (query != null) keyBuilder.append('?').append(query);

			final String userInfo = uri.getRawUserInfo();
			// Control characters 0, 1 and 2 mark the optional parts, so a part that is present
			// cannot be mistaken for a neighbouring one.
			if (userInfo != null) keyBuilder.append((char) 0).append(userInfo);

			final String authority = uri.getRawAuthority();
			if (authority != null) keyBuilder.append((char) 1).append(authority);

			final String fragment = uri.getRawFragment();
			if (fragment != null) keyBuilder.append((char) 2).append(fragment);

			// Each header gets the next separator character starting at 3. The header order and
			// every header value are part of the key, so requests that differ only in headers are
			// cached apart.
			char hdrcnt = 3;
			for (final Header hdr : get.getAllHeaders())
			{
				keyBuilder.append(hdrcnt++).append(hdr.getName());
				final String value = hdr.getValue();
				if (value != null) keyBuilder.append('=').append(value);
			}
            return keyBuilder.toString();
		}
	}

	/*
	 * The cache under the names the session uses.
	 */

	/** The manager shared by sessions with the same options; see getInstance. */
	public static HttpCacheManager create (final AbstractPhoenixSession session)
	{
		return getInstance(session);
	}

	/** A pinned cache answers from its entries only; see setPinned. */
	public boolean isCacheOnly ()
	{
		return getPinned();
	}

	public ErrorDetail lookup (final HttpRequestBase request)
	{
		return find(request);
	}

	public boolean store (final MessageType op, final HttpRequestBase request, final ErrorDetail result)
	{
		return stash(op, request, result);
	}
}
