package com.welrovo.jdbc.dynamics365.phoenix.api.props;

import com.welrovo.jdbc.dynamics365.portal.impl.props.PropertyValidator;

public final class PropertyValidators {
    private PropertyValidators() {
    }

    /** Accepts the behaviour names and any single character that is neither a letter nor a digit. */
    public static final PropertyValidator specialCharValidator = (name, value) -> {
        // "replace", "_" and "-" pass, while "a", "7" and "--" are refused.
        // Character.isLetterOrDigit also counts letters outside Latin script.
        for (String allowed : BaseConfigTemplate.specialCharBehaviorValues) {
            if (allowed.equalsIgnoreCase(value)) {
                return null;
            }
        }
        return value.length() == 1 && !Character.isLetterOrDigit(value.charAt(0)) ? null
                : "Invalid value '" + value + "' for " + name;
    };
}
