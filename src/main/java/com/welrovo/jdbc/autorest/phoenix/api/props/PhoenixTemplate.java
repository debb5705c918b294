package com.welrovo.jdbc.autorest.phoenix.api.props;

import com.welrovo.jdbc.autorest.portal.impl.props.PropertyTemplate;

/**
 * A driver's table of properties together with the name of its message bundle.
 */
public abstract class PhoenixTemplate {
	private final String bundleName;
	/**
	 * Each template gets its own table, filled by the subclass constructors.
	 */
	private final PropertyTemplate template = new PropertyTemplate();

	protected PhoenixTemplate(String bundleName) {
		// The bundle name is kept as given.
		this.bundleName = bundleName;
	}

	public PropertyTemplate getTemplate() {
		return template;
	}

	public String getBundleName() {
		return bundleName;
	}
}
