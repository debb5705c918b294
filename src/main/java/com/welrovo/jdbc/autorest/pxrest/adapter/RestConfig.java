package com.welrovo.jdbc.autorest.pxrest.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * A REST configuration bundled with a driver as a class path resource, with the checksum (MD5)
 * it must match.
 */
public abstract class RestConfig {
	public abstract String getConfigPath();

	public abstract byte[] getExpectedChecksum();

	/** Reads the bundled configuration; fails when it is missing or does not match its checksum. */
	public JsonNode load() throws IOException {
		byte[] content;
		// Resolved against the runtime subclass, so a relative path is looked up in that
		// subclass's package.
		try (InputStream in = getClass().getResourceAsStream(getConfigPath())) {
			if (in == null) {
				throw new IOException("Bundled REST configuration not found: " + getConfigPath());
			}
			content = in.readAllBytes();
		}
		try {
			// The digest covers the raw bytes before parsing, so any changed byte fails the check,
			// even whitespace.
			if (!Arrays.equals(MessageDigest.getInstance("MD5").digest(content), getExpectedChecksum())) {
				throw new IOException("Bundled REST configuration does not match its checksum: " + getConfigPath());
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		return new ObjectMapper().readTree(content);
	}
}
