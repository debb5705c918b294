/*
 * Keeps property definitions in the order they were added and finds them by name or alias; check
 * is the rule a value must pass. The overload used decides the kind of property: a min/max range
 * for numbers or text length, a list of allowed values, or a boolean limited to true and false.
 */
package com.welrovo.jdbc.dynamics365.phoenix.api.props;

import com.welrovo.jdbc.dynamics365.portal.impl.props.PropertyValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The properties a template offers: long name, alias, group, default and the allowed values. */
public class PropertyTemplate {
    /**
     * Order of addition is also search order, so when two definitions share a name or alias, find
     * returns the earlier one.
     */
    private final List<Definition> definitions = new ArrayList<>();

    public static final class Definition {
        private final String name;
        private final String alias;
        private final int group;
        private final Object defaultValue;
        private final int min;
        private final int max;
        private final String[] values;
        private final PropertyValidator validator;

        Definition(String name, String alias, int group, Object defaultValue, int min, int max, String[] values,
                   PropertyValidator validator) {
            this.name = name;
            this.alias = alias;
            this.group = group;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.values = values;
            this.validator = validator;
        }

        public String getName() {
            return name;
        }

        public String getAlias() {
            return alias;
        }

        public int getGroup() {
            return group;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }

        public String[] getValues() {
            return values;
        }

        /** Refuses a value outside the list, a number outside the range, or one the validator refuses. */
        public void check(String v) {
            // A null value means unset and passes every check, the validator included.
            if (v == null) {
                return;
            }
            // List values match ignoring case, so "upper" is accepted for a list holding "Upper".
            if (values != null && Arrays.stream(values).noneMatch(v::equalsIgnoreCase)) {
                throw new IllegalArgumentException("Invalid value '" + v + "' for " + name + "; allowed: " + Arrays.toString(values));
            }
            // For text properties with no list, min and max bound the untrimmed length: with 1 to
            // 10, both "" and an 11-character value fail.
            if (values == null && !(defaultValue instanceof Integer) && (v.length() < min || v.length() > max)) {
                throw new IllegalArgumentException(name + " must be " + min + " to " + max + " characters long");
            }
            // An Integer default makes the value a number that is trimmed, parsed and
            // range-checked. With 1 to 60, " 30 " passes while "abc" and "61" fail.
            if (defaultValue instanceof Integer) {
                int n;
                try {
                    n = Integer.parseInt(v.trim());
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Invalid number '" + v + "' for " + name);
                }
                if (n < min || n > max) {
                    throw new IllegalArgumentException(name + " must be between " + min + " and " + max);
                }
            }
            // The validator runs last, only after the built-in checks have passed, and a non-null
            // reason becomes the exception's message.
            String reason = validator == null ? null : validator.validate(name, v);
            if (reason != null) {
                throw new IllegalArgumentException(reason);
            }
        }
    }

    public void addProperty(String name, String alias, int group, Object defaultValue, int min, int max, PropertyValidator validator) {
        definitions.add(new Definition(name, alias, group, defaultValue, min, max, null, validator));
    }

    public void addProperty(String name, String alias, int group, Object defaultValue, String[] values, PropertyValidator validator) {
        definitions.add(new Definition(name, alias, group, defaultValue, 0, 0, values, validator));
    }

    /**
     * A boolean property is a list property of "true" and "false", so "TRUE" passes and "yes"
     * fails.
     */
    public void addProperty(String name, String alias, int group, boolean defaultValue, PropertyValidator validator) {
        definitions.add(new Definition(name, alias, group, defaultValue, 0, 0, new String[]{"true", "false"}, validator));
    }

    public Definition find(String nameOrAlias) {
        for (Definition d : definitions) {
            if (d.name.equalsIgnoreCase(nameOrAlias) || (d.alias != null && d.alias.equalsIgnoreCase(nameOrAlias))) {
                return d;
            }
        }
        return null;
    }

    public List<Definition> getDefinitions() {
        return definitions;
    }
}
