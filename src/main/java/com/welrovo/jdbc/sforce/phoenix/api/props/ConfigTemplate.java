/*
 * Holds the allowed value lists of the schema-map configuration options and a validator that
 * tidies a comma-separated table list. A subclass passes its messages name up to PropertyTemplate
 * through the constructor.
 */
package com.welrovo.jdbc.sforce.phoenix.api.props;

import com.ellefen.portal.api.FactoryAPI;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyDefinition;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;

/** The configuration options (ConfigOptions) of a driver's schema map. */
public abstract class ConfigTemplate extends PropertyTemplate {
    public static final String[] CUSTOM_PREFIX_VALUES = {"Strip", "Include"};
    public static final String[] CUSTOM_SUFFIX_VALUES = {"Strip", "Include"};
    public static final String[] DELETED_ROWS_VALUES = {"Include", "Exclude"};
    public static final String[] IDENTIFIER_CASE_VALUES = {"Upper", "Lower", "Mixed"};
    public static final String[] QUALIFY_NORMALIZED_NAMES_VALUES = {"No", "Yes"};
    public static final String[] SCHEMA_FORMAT_VALUES = {"Mixed", "Native", "Normalized"};
    public static final String[] SPECIAL_CHAR_BEHAVIOR_VALUES = {"Strip", "Include"};

    /** Validators of the configuration options. */
    public static final class Defaults {
        private Defaults() {
        }

        /** SubtractTables is a comma-separated list of table names; blanks around names are dropped. */
        public static final PropertyValidator SUBTRACT_TABLES_VALIDATOR = new PropertyValidator() {
            @Override
            public void normalize(FactoryAPI factory, PropertyDefinition definition, ConnectionOptions options) {
                String v = options.getString(definition.getName());
                // The value is rewritten only when the option is set and has a value; otherwise it
                // is left alone.
                if (v != null && options.isSet(definition.getName())) {
                    StringBuilder sb = new StringBuilder();
                    // Example: " a , ,b " splits into " a ", " " and "b ", which trim to "a", ""
                    // and "b"; the empty piece is skipped, giving "a,b".
                    for (String part : v.split(",")) {
                        String t = part.trim();
                        if (!t.isEmpty()) {
                            // A comma goes before every kept name except the first, so no leading,
                            // trailing or doubled commas remain.
                            if (sb.length() > 0) {
                                sb.append(',');
                            }
                            sb.append(t);
                        }
                    }
                    // A list of nothing but blanks and commas, such as " , ", is stored as the
                    // empty string, not as null.
                    options.setValue(definition.getName(), sb.toString());
                }
            }
        };
    }

    protected ConfigTemplate(String messagesName) {
        super(messagesName);
    }
}
