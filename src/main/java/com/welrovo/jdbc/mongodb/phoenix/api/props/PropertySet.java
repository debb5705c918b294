/*
 * Builds the property registry behind a driver's connection settings. A shared static base
 * registry, which holds the CreateMap option, is given a resource bundle. A per-instance registry
 * is then built on that base and extended with the subclass's named bundle. The instance methods
 * delegate to that registry to list driver property info, render a connection string and parse one
 * into ConfigOptions, while subclasses supply the authentication model. UserHashNormalizer keeps a
 * _userhash option in step with the options' secrets text.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.welrovo.jdbc.mongodb.base.BaseConnectionProperties;
import com.welrovo.jdbc.mongodb.base.BaseDriverPropertyInfos;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.auth.Authenticator;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyRegistry;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.ellefen.portal.api.FactoryAPI;

import java.sql.SQLException;
import java.util.Map;
import java.util.ResourceBundle;

public abstract class PropertySet implements ConnectionPropertyKeys {

    /**
     * This registry is shared by every PropertySet, and it is changed on each
     * copyBaseSessionTemplate call because the bundle is added to it every time.
     */
    private final static PropertyRegistry BASE_TEMPLATE = new PropertyRegistry();

    static {
        // The framework's own session options, which every driver's session template starts from:
        // CreateMap (how the map database is built), by default only where none exists yet.
        BASE_TEMPLATE.addEnumProperty(CREATE_MAP, "cm", 8, CREATE_NOT_EXIST, CREATE_VALUES, null);
    }

    private final PropertyRegistry template;

    /**
     * templateName is a ResourceBundle base name. ResourceBundle.getBundle throws
     * MissingResourceException when no bundle matches it, so construction fails instead of
     * yielding a partial template.
     */
    protected PropertySet(String templateName) {
        template = copyBaseSessionTemplate();
        template.addBundle(ResourceBundle.getBundle(templateName));
    }

    public static PropertyRegistry copyBaseSessionTemplate() {
        ResourceBundle bundle = ResourceBundle.getBundle("com.welrovo.jdbc.mongodb.phoenix.jdbc.CloudLocal");

        if(bundle != null) {
            BASE_TEMPLATE.addBundle(bundle);
        }

        // The new registry is constructed from the shared base and is then given the same bundle
        // directly.
        PropertyRegistry registry = new PropertyRegistry(BASE_TEMPLATE);

        if(bundle != null) {
            registry.addBundle(bundle);
        }

        return registry;
    }

    public void loadDriverPropertyInformation(BaseDriverPropertyInfos result) {
        template.loadDriverPropertyInformation(result);
    }

    public String buildConnectionString(BaseConnectionProperties properties, boolean skipDefaults) throws SQLException {
        return template.buildConnectionString(properties, skipDefaults);
    }

    public PropertyRegistry getTemplate() {
        return template;
    }

    public ConfigOptions createProperties(AbstractPhoenixDriver brand, String connectionString) {
        try {
            // The driver is cast to FactoryAPI, so a driver that does not implement it fails here
            // with ClassCastException. The third argument is passed as null, and a
            // PropertyTypeException while parsing is rethrown through ErrorFactory2.
            return template.createProperties((FactoryAPI)brand, connectionString, null);
        } catch (PropertyTypeException e) {
            throw ErrorFactory2.propertyTypeException(e);
        }
    }

    public boolean contains(String name) {
        // Returns true only when the registry holds a definition for the name, and false for any
        // name the template does not know.
        return template.getDefinition(name) != null;
    }

    public abstract Authenticator getAuthenticationModel(String field);

    public static class UserHashNormalizer implements PropertyHandler {

        public static final UserHashNormalizer INSTANCE = new UserHashNormalizer();

        @Override
        public void normalize(FactoryAPI context, Property property, ConfigOptions options) {
            // With non-empty secrets text, _userhash is set to that text. Otherwise the option is
            // removed, so an earlier hash cannot stay in the options.
            String hash = options.getSecretsText();
            try {
                if(!StringUtils.isEmpty(hash)) {
                    options.setValue("_userhash", hash);
                }else {
                    options.remove("_userhash");
                }
            } catch (PropertyTypeException e) {
                throw ErrorFactory2.propertyTypeException(e);
            }
        }
    }
}
