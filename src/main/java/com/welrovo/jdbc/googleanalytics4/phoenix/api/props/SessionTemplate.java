/*
 * Gives each connection template its own empty PropertyTemplate for a subclass to fill, keeps the
 * name of its local message bundle, and requires the subclass to map an authentication method name
 * to its AuthenticationModel. The shared arrays hold allowed spellings for enumerated connection
 * properties. PropertyTypes.USER_HASH is a type whose values count as secret.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.props;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.auth.AuthenticationModel;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTemplate;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;

/**
 * The connection properties of a driver, with the value lists its properties share, and the
 * authentication model each authentication method uses.
 */
public abstract class SessionTemplate {
    /**
     * Each array's order matters: when a type's alsoKnownAs returns index n,
     * PropertyTemplate.Definition.check answers with element n of the list it was given.
     */
    public static final String[] CLIENT_CREDENTIALS_MODES = {"Default", "Body", "Header"};
    public static final String[] BINARY_TRUNCATION_METHODS = {"Keep", "Truncate", "Error"};
    public static final String[] DECIMAL_ROUNDING_METHODS = {"Round", "Truncate", "Error"};
    public static final String[] FAILOVER_GRANULARITY_VALUES = {"NonAtomic", "Atomic", "AtomicWithRepositioning", "DisableIntegrityCheck"};
    public static final String[] FAILOVER_MODE_VALUES = {"Connect", "Extended", "Select"};
    public static final String[] OAUTH_PROMPT_VALUES = {"None", "Login", "Consent", "SelectAccount"};
    public static final String[] RANDOM_GENERATOR_VALUES = {"SecureRandom", "Random"};
    public static final String[] READ_AHEAD_OPTIMIZATION_VALUES = {"Speculative", "Conservative", "None"};
    public static final String[] SCHEMA_VIEW_VALUES = {"Both", "Native", "Relational"};
    public static final String[] STRING_TRUNCATION_VALUES = {"Truncate", "Error"};
    public static final String[] STRING_TRUNCATION_WRITES_VALUES = {"Truncate", "Error"};
    public static final String[] WS_COMPRESS_VALUES = {"Compress", "None"};

    /** Property types the templates share. */
    public static final class PropertyTypes {
        /** A hash of the user's name, kept secret. */
        public static final PropertyTypeBase USER_HASH = new PropertyTypeBase() {
            @Override
            public boolean isSecret() {
                return true;
            }
        };

        private PropertyTypes() {
        }
    }

    private final String localBundle;
    /**
     * Created per instance, so definitions one subclass adds never show up in another's template.
     */
    private final PropertyTemplate template = new PropertyTemplate();

    protected SessionTemplate(String localBundle) {
        this.localBundle = localBundle;
    }

    public PropertyTemplate getTemplate() {
        return template;
    }

    public String getLocalBundle() {
        return localBundle;
    }

    /**
     * Each subclass decides which model a method name maps to.
     */
    public abstract AuthenticationModel getAuthenticationModel(String authMethod);
}
