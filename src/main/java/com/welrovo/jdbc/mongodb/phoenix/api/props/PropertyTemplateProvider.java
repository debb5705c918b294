/*
 * Builds a configuration property registry in layers. A bundle is added to a shared static base, a
 * registry is built on that base, and the named bundles are added to it. The instance methods
 * delegate to that registry, including coalesceConfigOptions, which parses a connection string
 * with a second set of options passed alongside.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.welrovo.jdbc.mongodb.base.BaseDriverPropertyInfos;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyRegistry;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.ellefen.portal.api.FactoryAPI;

import java.util.Map;
import java.util.ResourceBundle;

public class PropertyTemplateProvider implements PropertyKeys{

    /**
     * This static registry is separate from PropertySet's, and it is given the bundle again on
     * every copyBaseConfigTemplate call.
     */
    private final static PropertyRegistry BASE_TEMPLATE = new PropertyRegistry();

    private final PropertyRegistry template;

    protected PropertyTemplateProvider(String... bundleNames) {
        template = copyBaseConfigTemplate();

        // Bundles are added from last to first, so for the names (a, b), b is added before a; null
        // entries are skipped.
        for(int i=bundleNames.length-1; i>=0; i--) {
            if(bundleNames[i] != null) {
                template.addBundle(ResourceBundle.getBundle(bundleNames[i]));
            }
        }
    }

    public static PropertyRegistry copyBaseConfigTemplate() {
        ResourceBundle bundle = ResourceBundle.getBundle("com.welrovo.jdbc.mongodb.phoenix.jdbc.CloudLocal");

        if(bundle != null) {
            BASE_TEMPLATE.addBundle(bundle);
        }

        PropertyRegistry registry = new PropertyRegistry(BASE_TEMPLATE);

        if(bundle != null) {
            registry.addBundle(bundle);
        }

        return registry;
    }

    public void loadDriverPropertyInformation(BaseDriverPropertyInfos result) {
        template.loadDriverPropertyInformation(result);
    }

    public PropertyRegistry getTemplate() {
        return template;
    }

    public ConfigOptions createProperties(AbstractPhoenixDriver brand, String connectionString) {
        try {
            return template.createProperties((FactoryAPI)brand, connectionString, null);
        } catch (PropertyTypeException e) {
            throw ErrorFactory2.propertyTypeException(e);
        }
    }

    public boolean contains(String name) {
        return template.getDefinition(name) != null;
    }

    public ConfigOptions coalesceConfigOptions(AbstractPhoenixDriver driver, String connectionString,
                                               ConfigOptions fallback) {
        try {
            // Unlike createProperties, which passes null as its third argument, this passes the
            // caller's fallback options; a PropertyTypeException is rethrown through
            // ErrorFactory2.
            return template.createPropertiesWithFallback(driver,
                connectionString, fallback);
        } catch (PropertyTypeException e) {
            throw ErrorFactory2.propertyTypeException(e);
        }
    }

    /**
     * Callers get null rather than an empty map, so they must check for null before iterating.
     */
    public Map<String, String[]> getTabs() {
        //tabs not supported
        return null;
    }

    /**
     * Adds nothing of its own beyond PropertyHandler; it only defines a shared INSTANCE.
     */
    public static class TemplateNormalizer implements PropertyHandler {
        public static final TemplateNormalizer INSTANCE = new TemplateNormalizer();

    }
}
