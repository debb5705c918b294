/*
 * Wraps one PropertyTemplate under a bundle name, and newValues starts a PropertySet on it. The
 * static arrays are allowed-value lists that templates can pass to addProperty, and Validators
 * holds checks for free-form values.
 */
package com.welrovo.jdbc.dynamics365.phoenix.api.props;

import com.welrovo.jdbc.dynamics365.portal.impl.props.PropertySet;
import com.welrovo.jdbc.dynamics365.portal.impl.props.PropertyValidator;

/** A driver's property template (session or configuration) and the value lists its properties share. */
public class BaseConfigTemplate {
    public static final String[] schemaFormatValues = {"Mixed", "Upper", "Lower"};
    public static final String[] specialCharBehaviorValues = {"Strip", "Include", "Replace"};
    public static final String[] customPrefixValues = {"Include", "Strip"};
    public static final String[] customSuffixValues = {"Include", "Strip"};
    public static final String[] identifierCaseValues = {"Upper", "Lower", "Mixed"};
    public static final String[] deletedRowsBehaviorValues = {"Exclude", "Include"};
    public static final String[] qualifyNormalizedNamesValues = {"No", "Yes"};

    private final String bundleName;
    private final PropertyTemplate template = new PropertyTemplate();

    public BaseConfigTemplate(String bundleName) {
        this.bundleName = bundleName;
    }

    public PropertyTemplate getTemplate() {
        return template;
    }

    public String getBundleName() {
        return bundleName;
    }

    public PropertySet newValues() {
        return new PropertySet(template);
    }

    public static final class Validators {
        private Validators() {
        }

        /** A comma separated list of table names, each a plain identifier. */
        public static final PropertyValidator subtractTablesValidator = (name, value) -> {
            // Each comma-separated name, trimmed, must start with a letter or underscore and
            // continue with letters, digits, underscores or dots. "Account, dbo.Contact" passes
            // and "1x" fails. "a,,b" fails on the empty name, while a trailing comma passes
            // because split drops trailing empty parts.
            for (String t : value.split(",")) {
                if (!t.trim().matches("[A-Za-z_][A-Za-z0-9_.]*")) {
                    return "Invalid table name '" + t.trim() + "' in " + name;
                }
            }
            return null;
        };
    }
}
