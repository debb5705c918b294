package com.welrovo.jdbc.autorest.adapter;

import com.welrovo.jdbc.autorest.portal.impl.props.PropertyException;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyValidator;

import java.net.URI;

/**
 * Checks a sample location (RESTSamplePath, Sample): an http(s) URL, or a path of the service
 * (read under ServerName).
 */
final class SampleURIValidator implements PropertyValidator {
	static final SampleURIValidator INSTANCE = new SampleURIValidator();

	private SampleURIValidator() {
	}

	@Override
	public Object validate(final String name, final Object value) throws PropertyException {
		URI uri = (URI) value;
		String scheme = uri.getScheme();
		if (scheme == null ? uri.getPath() == null || uri.getPath().isEmpty()
				: !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
			throw new PropertyException(name, uri + " is neither an http(s) URL nor a path of the service");
		}
		return uri;
	}
}
