package com.welrovo.jdbc.autorest.adapter;

import com.welrovo.jdbc.autorest.portal.impl.props.PropertyException;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyValidator;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Checks a REST configuration location (Config, RESTConfigFile): an http(s) URL, or a file (a
 * path or file: URI) that exists and can be read.
 */
final class ConfigOptionValidator implements PropertyValidator {
	static final ConfigOptionValidator INSTANCE = new ConfigOptionValidator();

	private ConfigOptionValidator() {
	}

	@Override
	public Object validate(final String name, final Object value) throws PropertyException {
		// The value must already be a URI; any other type fails with ClassCastException.
		URI uri = (URI) value;
		String scheme = uri.getScheme();
		// http(s) URLs are accepted without being fetched here.
		if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
			return uri;
		}
		// Any scheme other than http, https or file is refused.
		if (scheme != null && !scheme.equalsIgnoreCase("file")) {
			throw new PropertyException(name, uri + " is neither a file nor an http(s) URL");
		}
		// With no scheme the URI is a plain path, e.g. conf/rest.json, which may be relative.
		// Paths.get(URI) needs an absolute file: URI.
		Path file = scheme == null ? Paths.get(uri.getPath()) : Paths.get(uri);
		if (!Files.isReadable(file)) {
			throw new PropertyException(name, "cannot read the file " + file);
		}
		return uri;
	}
}
