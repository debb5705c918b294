package com.welrovo.jdbc.autorest.phoenix.api.props;

import com.welrovo.jdbc.autorest.portal.impl.props.PropertyException;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyValidator;

/**
 * Validators shared by the templates.
 */
public final class StandardValidators {
	private StandardValidators() {
	}

	/** A suffix behaviour: Include or Strip, answered in that spelling whatever the case given. */
	public static final PropertyValidator SUFFIX_VALIDATOR = new PropertyValidator() {
		@Override
		public Object validate(String name, Object value) throws PropertyException {
			// For example, " strip " gives "Strip".
			for (String option : PhoenixConfigTemplate.CUSTOM_SUFFIX_OPTIONS) {
				if (option.equalsIgnoreCase(value.toString().trim())) {
					return option;
				}
			}
			// Any other value fails, the empty string included.
			throw new PropertyException(name, value + " is not Include or Strip");
		}
	};
}
