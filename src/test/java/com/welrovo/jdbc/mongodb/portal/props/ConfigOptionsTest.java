package com.welrovo.jdbc.mongodb.portal.props;

import com.ellefen.portal.api.FactoryAPI;
import com.ellefen.portal.api.IssueAPI;
import com.ellefen.portal.api.LoggerAPI;
import com.ellefen.portal.errors.PortalException;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.ErrorIssue;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyRegistry;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Options read from a connection string into typed values by their definitions.
 */
class ConfigOptionsTest {

    private static final FactoryAPI FACTORY = new FactoryAPI() {
        public String getDriver() { return "MongoDB"; }
        public boolean allowUsersToShareConfig() { return false; }
        public PortalException newException(Throwable e, int code, Object... params) {
            return new PortalException(code + " " + Arrays.toString(params), e);
        }
        public String[] getRandomGeneratorNames() { return null; }
        public URL getResourceURL(LoggerAPI logger, String name) { return null; }
        public Object newJsonHolder(String text) { return new JSONObject(text); }
    };

    private static PropertyRegistry registry() {
        int config = Property.FLAG_64 | Property.FLAG_32;
        PropertyRegistry registry = new PropertyRegistry();
        registry.addIntegerProperty("FetchSize", "fs", config, 100, 0, 1000, null);
        registry.addBooleanProperty("ReadOnly", "ro", config, false, null);
        registry.addEnumProperty("Mode", null, config, "off", new String[]{"off", "on", "auto"}, null);
        registry.addSecretProperty("Password", "pwd", Property.FLAG_32, null);
        registry.addMapProperty("Tags", null, config, null, null);
        return registry;
    }

    @Test
    void connectionStringGivesTypedValuesAndKeepsSecretsOutOfConfigText() throws Exception {
        Map<String, IssueAPI> issues = new LinkedHashMap<>();
        ConfigOptions options = registry().createProperties(FACTORY,
                "fs=250;ReadOnly=yes;Mode=AUTO;pwd=s3cret;Tags=(a=1;b=2);Unknown=1", issues);

        assertEquals(250, options.getInteger("FetchSize"));
        assertTrue(options.getBoolean("READONLY"));
        assertTrue(options.isEnumValue("Mode", 2));
        assertEquals("auto", options.getString("Mode"));
        assertArrayEquals("s3cret".toCharArray(), options.getSecret("Password"));
        assertEquals(Map.of("a", "1", "b", "2"), options.getMap("Tags"));

        assertTrue(((ErrorIssue) issues.get("FS")).isUsed() && ((ErrorIssue) issues.get("FetchSize")).isUsed());
        assertFalse(((ErrorIssue) issues.get("UNKNOWN")).isUsed());
        assertTrue(options.getUserConfig().contains("PASSWORD=;") || options.getUserConfig().endsWith("PASSWORD="));
        assertFalse(options.getUserConfig().contains("s3cret"));
        assertFalse(options.toString().contains("s3cret"));
    }

    @Test
    void valuesThatDoNotFitTheirTypeAreReportedOrThrown() {
        Map<String, IssueAPI> issues = new LinkedHashMap<>();
        assertDoesNotThrow(() -> registry().createProperties(FACTORY, "FetchSize=many;Mode=sideways;ReadOnly=maybe", issues));
        assertNotNull(issues.get("FETCHSIZE").getProblem());
        assertNotNull(issues.get("MODE").getProblem());
        assertNotNull(issues.get("READONLY").getProblem());

        PropertyTypeException thrown = assertThrows(PropertyTypeException.class,
                () -> registry().createProperties(FACTORY, "fs=many", null));
        assertEquals(9560, thrown.getErrorCode());
    }

    @Test
    void anOptionRemovedByItsNameIsGone() throws Exception {
        ConfigOptions options = registry().createProperties(FACTORY, "FetchSize=250", new LinkedHashMap<>());
        options.remove("FetchSize");
        assertNull(options.getObject("FetchSize"));
    }

    @Test
    void theReadOnlyPropertiesViewRefusesRemovalThroughItsKeyIterator() throws Exception {
        ConfigOptions options = registry().createProperties(FACTORY, "FetchSize=250", new LinkedHashMap<>());
        Iterator<Object> keys = options.getProperties().keySet().iterator();
        keys.next();
        assertThrows(UnsupportedOperationException.class, keys::remove);
        assertEquals(250, options.getInteger("FetchSize"));
    }
}
