package com.welrovo.jdbc.mongodb.util;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Key and trust stores held in memory by name, passed to SslSocketBuilder in the "__MEMORYSTORE"
 * property instead of store files.
 */
public class MemoryKeyStoreProvider {
	private final Map<String, byte[]> stores = new ConcurrentHashMap<String, byte[]>();

	/** Keeps a copy of the store bytes under the name. */
	public void putStore(String name, byte[] content) {
		// The copy means later changes to the caller's array leave the stored bytes as they were;
		// null content throws.
		stores.put(name, content.clone());
	}

	public boolean hasStore(String name) {
		return stores.containsKey(name);
	}

	/** Opens the named store; an unknown name fails like a missing file. */
	public InputStream openStream(String name) throws FileNotFoundException {
		// ConcurrentHashMap rejects null keys, so a null name is checked first and reported as a
		// missing file.
		byte[] content = name == null ? null : stores.get(name);
		if (content == null) {
			throw new FileNotFoundException(name);
		}
		return new ByteArrayInputStream(content);
	}
}
