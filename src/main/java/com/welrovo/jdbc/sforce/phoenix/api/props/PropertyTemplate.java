/*
 * Base of a driver's connection-property template. It owns one PropertySet that subclasses fill
 * through getTemplate(), names the message bundle, and builds ConnectionOptions over that set. Its
 * nested validators normalize values in place: one lowercases a user hash and one trims text so
 * that a blank value becomes null. getAuthenticationModel returns null here, and a subclass
 * overrides it to map method names to models.
 */
package com.welrovo.jdbc.sforce.phoenix.api.props;

import com.ellefen.portal.api.FactoryAPI;
import com.welrovo.jdbc.sforce.phoenix.api.auth.AuthenticationModel;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyDefinition;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertySet;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;

/**
 * The connection properties of a driver, with the value lists shared by the phoenix drivers.
 * A driver's template adds its properties in its constructor through getTemplate().
 */
public abstract class PropertyTemplate {
    public static final String[] BINARY_TRUNCATION_METHOD_VALUES = {"Keep", "Truncate", "Error"};
    public static final String[] CLIENT_CREDENTIALS_MODE_VALUES = {"Default", "Header", "Body"};
    public static final String[] DECIMAL_ROUNDING_METHOD_VALUES = {"Round", "Truncate", "Error"};
    public static final String[] FAILOVER_GRANULARITY_VALUES = {"NonAtomic", "Atomic", "AtomicWithRepositioning", "DisableIntegrityCheck"};
    public static final String[] FAILOVER_MODE_VALUES = {"Connect", "Extended", "Select"};
    public static final String[] OAUTH_PROMPT_VALUES = {"None", "Login", "Consent", "SelectAccount"};
    public static final String[] RANDOM_GENERATOR_VALUES = {"SecureRandom", "Insecure"};
    public static final String[] READ_AHEAD_OPTIMIZATION_VALUES = {"Speculative", "Conservative", "Off"};
    public static final String[] SCHEMA_VIEW_VALUES = {"Both", "Native", "Mapped"};
    public static final String[] STRING_TRUNCATION_METHOD_VALUES = {"Truncate", "Error"};
    public static final String[] STRING_TRUNCATION_METHOD_FOR_WRITES_VALUES = {"Error", "Truncate"};
    public static final String[] WS_COMPRESS_DATA_VALUES = {"None", "Compress"};

    /** Validators shared by the templates. */
    public static final class Validators {
        private Validators() {
        }

        /** The user hash is hexadecimal; it is kept in lower case. */
        public static final PropertyValidator USER_HASH = new PropertyValidator() {
            @Override
            public void normalize(FactoryAPI factory, PropertyDefinition definition, ConnectionOptions options) {
                String v = options.getString(definition.getName());
                // Null and empty values are left as they are. Locale.ROOT keeps lowercasing
                // independent of the default locale, so "ABC1" becomes "abc1".
                if (v != null && !v.isEmpty()) {
                    options.setValue(definition.getName(), v.toLowerCase(java.util.Locale.ROOT));
                }
            }
        };

        /** Trims the value; an empty value counts as unset. */
        public static final PropertyValidator TRIM = new PropertyValidator() {
            @Override
            public void normalize(FactoryAPI factory, PropertyDefinition definition, ConnectionOptions options) {
                // An option that was not set is skipped and keeps whatever value it has.
                if (!options.isSet(definition.getName())) {
                    return;
                }
                String v = options.getString(definition.getName());
                if (v != null) {
                    String t = v.trim();
                    // Example: "  x " is stored as "x", and "   " is stored as null.
                    options.setValue(definition.getName(), t.isEmpty() ? null : t);
                }
            }
        };
    }

    private final String messagesName;
    /**
     * Subclasses add properties to this set through getTemplate(), and newOptions passes this same
     * instance to each ConnectionOptions.
     */
    private final PropertySet template = new PropertySet();

    protected PropertyTemplate(String messagesName) {
        this.messagesName = messagesName;
    }

    public PropertySet getTemplate() {
        return template;
    }

    public String getMessagesName() {
        return messagesName;
    }

    /** The authentication model for an AuthenticationMethod value; none by default. */
    public AuthenticationModel getAuthenticationModel(String methodName) {
        // Returns null for every method name unless a subclass overrides it, so callers must
        // handle null.
        return null;
    }

    public ConnectionOptions newOptions() {
        // Each call makes a new ConnectionOptions over the shared template set.
        return new ConnectionOptions(template);
    }
}
