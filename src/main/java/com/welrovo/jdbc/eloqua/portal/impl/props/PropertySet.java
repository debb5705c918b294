/*
 * Property values that also take raw text for properties the template lacks, and can run every
 * validator's normalize.
 */
package com.welrovo.jdbc.eloqua.portal.impl.props;

import com.ellefen.portal.api.FactoryAPI;

public class PropertySet extends ConnectionProperties {
	public PropertySet(PropertyTemplate template) {
		super(template);
	}

	public void setString(String name, String value) throws PropertyException {
		// A name the template lacks is stored as given, unconverted; a conversion failure still
		// throws.
		if (!set(name, value)) {
			values.put(name, value);
		}
	}

	/** Runs each property's validator over the values set. */
	public void normalize(FactoryAPI api) {
		for (PropertyDescriptor pd : template.getProperties()) {
			if (pd.getValidator() != null && values.containsKey(pd.getName())) {
				pd.getValidator().normalize(api, pd, this);
			}
		}
	}
}
