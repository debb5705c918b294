/*
 * Gives each instance its own empty PropertyTemplate for a subclass to fill with definitions, and
 * keeps the name of that subclass's local message bundle beside it. The shared arrays hold allowed
 * spellings in the form PropertyTemplate.addProperty takes as its values list, and TableListType
 * checks comma-separated table lists before they are kept.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.props;

import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTemplate;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;

/**
 * The schema-map (config) properties of a driver, with the value lists they share.
 */
public abstract class ConfigTemplateBase {
    public static final String[] CUSTOM_PREFIX_VALUES = {"Include", "Strip"};
    public static final String[] CUSTOM_SUFFIX_VALUES = {"Include", "Strip"};
    public static final String[] DELETED_ROWS_BEHAVIOR_VALUES = {"Exclude", "Include"};
    public static final String[] IDENTIFIER_CASE_VALUES = {"Upper", "Lower", "Mixed"};
    public static final String[] QUALIFY_NORMALIZED_NAMES_VALUES = {"No", "Yes"};
    public static final String[] SPECIAL_CHAR_BEHAVIOR_VALUES = {"Include", "Strip"};

    /** A comma-separated list of table names. */
    public static final class TableListType implements PropertyTypeBase {
        public static final TableListType INSTANCE = new TableListType();

        @Override
        public String validate(String name, String value) {
            // Every part between commas must hold a non-blank name: "a,b" passes unchanged, while
            // "a, ,b" and "" throw; String.split drops trailing empty parts, so "a,b," also
            // passes.
            for (String table : value.split(","))
                if (table.trim().isEmpty())
                    throw new IllegalArgumentException("Empty table name in " + name);
            return value;
        }
    }

    private final String localBundle;
    private final PropertyTemplate template = new PropertyTemplate();

    protected ConfigTemplateBase(String localBundle) {
        this.localBundle = localBundle;
    }

    public PropertyTemplate getTemplate() {
        return template;
    }

    public String getLocalBundle() {
        return localBundle;
    }
}
