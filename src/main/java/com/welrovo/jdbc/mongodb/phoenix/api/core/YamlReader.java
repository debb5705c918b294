/*
 * Reads a YAML document into a Jackson ObjectNode. loadYaml reaches SnakeYAML only through
 * reflection, so the library is needed only when YAML is actually read. It builds a
 * SafeConstructor-based loader. The top-level result is copied recursively by populateObject and
 * populateArray, which map strings, numbers, booleans, nulls, nested maps, and lists or sets.
 * Dates become formatted strings, big integers become decimal strings and byte arrays become
 * binary nodes; any other type raises an error. isYamlAvailable lets callers check for the library
 * first.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * This class is responsible for reading YAML objects using optionally
 * SnakeYAML utility if it's available in the CLASSPATH.
 *
 */
public class YamlReader
{
    /**
     * Formats dates with milliseconds and a numeric zone offset, using the JVM default time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public JsonNode readYaml(InputStream inputStream)
    {
        // The document's top level must be a mapping, because loadYaml casts the loaded object to
        // Map.
        Map<Object, Object> map = loadYaml(inputStream);
        ObjectNode root = StringUtils.JSON_MAPPER.createObjectNode();
        populateObject(root, map);
        return root;
    }

    @SuppressWarnings("unchecked")
    private Map<Object, Object> loadYaml(InputStream inputStream)
    {
        try
        {
            // Every class is looked up by name. The steps build LoaderOptions, then a
            // SafeConstructor from them, then a Yaml instance from that constructor, and finally
            // invoke load(InputStream).
            Class<?> loaderOptionsClass = Class.forName("org.yaml.snakeyaml.LoaderOptions");
            Object options = loaderOptionsClass.getConstructor().newInstance();
            Class<?> safeConstructorClass = Class.forName("org.yaml.snakeyaml.constructor.SafeConstructor");
            Object safeConstructor = safeConstructorClass.getConstructor(loaderOptionsClass).newInstance(options);
            Class<?> baseConstructorClass = Class.forName("org.yaml.snakeyaml.constructor.BaseConstructor");
            Class<?> utilityClass = Class.forName("org.yaml.snakeyaml.Yaml");
            // Looked up by the BaseConstructor parameter type, since getConstructor matches
            // declared parameter types exactly and SafeConstructor would not be found.
            Constructor<?> utilityConstructorClass = utilityClass.getConstructor(baseConstructorClass);
            Object utilityConstructor = utilityConstructorClass.newInstance(safeConstructor);
            Method loadMethod = utilityClass.getMethod("load", InputStream.class);
            Object yamlObject = loadMethod.invoke(utilityConstructor, inputStream);
            return (Map<Object, Object>) yamlObject;
        }
        catch (ClassNotFoundException e)
        {
            // Raised when SnakeYAML is not on the classpath; each reflection failure is reported
            // under its own ErrorFactory2 code.
            throw ErrorFactory2.newException(null, e, 9601);
        }
        catch (NoSuchMethodException | SecurityException e)
        {
            throw ErrorFactory2.newException(null, e, 9602);
        }
        catch (InstantiationException e)
        {
            throw ErrorFactory2.newException(null, e, 9604);
        }
        catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
        {
            // Exceptions thrown inside load, parse errors included, arrive wrapped in
            // InvocationTargetException and are reported under this code.
            throw ErrorFactory2.newException(null, e, 9603);
        }
    }

    /**
     * Cached result of the class lookup; null means it has not been checked yet. It is read and
     * written only inside the synchronized accessor.
     */
    private static Boolean yamlAvailable = null;

    public static synchronized boolean isYamlAvailable()
    {
        if (yamlAvailable == null)
        {
            try
            {
                Class.forName("org.yaml.snakeyaml.Yaml");
                yamlAvailable = true;
            }
            catch (ClassNotFoundException e)
            {
                yamlAvailable = false;
            }
        }

        return yamlAvailable.booleanValue();
    }

    @SuppressWarnings("unchecked")
    private void populateObject(ObjectNode parent, Map<Object, Object> map)
    {
        for (Entry<Object, Object> entry : map.entrySet())
        {
            // Keys become their toString form, so YAML keys 1 and "1" map to one JSON property,
            // and the later entry replaces the earlier one.
            String key = entry.getKey().toString();
            Object value = entry.getValue();

            if (value instanceof String)
            {
                parent.put(key, (String) value);
            }
            else if (value instanceof Integer)
            {
                parent.put(key, (Integer) value);
            }
            else if (value instanceof Boolean)
            {
                parent.put(key, (Boolean) value);
            }
            else if (value instanceof Map)
            {
                ObjectNode node = StringUtils.JSON_MAPPER.createObjectNode();
                Map<Object, Object> childMap = (Map<Object, Object>) value;

                parent.set(key, node);
                // The node is attached first and then filled; the recursion depth follows the YAML
                // nesting.
                populateObject(node, childMap);
            }
            else if (value instanceof List<?> || value instanceof Set<?>)
            {
                ArrayNode node = StringUtils.JSON_MAPPER.createArrayNode();
                Collection<Object> collection = (Collection<Object>) value;

                parent.set(key, node);
                // Lists and sets both become JSON arrays in their iteration order.
                populateArray(node, collection);
            }
            else if (value == null)
            {
                parent.putNull(key);
            }
            else if (value instanceof Long)
            {
                parent.put(key, (Long) value);
            }
            else if (value instanceof Double)
            {
                parent.put(key, (Double) value);
            }
            else if (value instanceof Date)
            {
                parent.put(key, dateFormat.format((Date) value));
            }
            else if (value instanceof byte [])
            {
                // Jackson stores byte arrays as binary nodes, which serialise as Base64 text.
                parent.put(key, (byte []) value);
            }
            else if (value instanceof BigInteger)
            {
                // Written as a decimal string rather than a number node.
                parent.put(key, ((BigInteger) value).toString());
            }
            else
            {
                // Any other value type stops the conversion with an error naming the value's
                // class.
                throw ErrorFactory2.newException(9946, new Object[] { value.getClass().toString() });
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void populateArray(ArrayNode parent, Collection<Object> collection)
    {
        // Mirrors populateObject case for case, appending elements in collection order.
        for (Object value : collection)
        {
            if (value instanceof String)
            {
                parent.add((String) value);
            }
            else if (value instanceof Integer)
            {
                parent.add((Integer) value);
            }
            else if (value instanceof Boolean)
            {
                parent.add((Boolean) value);
            }
            else if (value instanceof Map)
            {
                ObjectNode node = StringUtils.JSON_MAPPER.createObjectNode();
                Map<Object, Object> childMap = (Map<Object, Object>) value;
                parent.add(node);
                populateObject(node, childMap);
            }
            else if (value instanceof List<?> || value instanceof Set<?>)
            {
                ArrayNode node = StringUtils.JSON_MAPPER.createArrayNode();
                Collection<Object> collection2 = (Collection<Object>) value;

                parent.add(node);
                populateArray(node, collection2);
            }
            else if (value == null)
            {
                parent.addNull();
            }
            else if (value instanceof Long)
            {
                parent.add((Long) value);
            }
            else if (value instanceof Double)
            {
                parent.add((Double) value);
            }
            else if (value instanceof Date)
            {
                parent.add(dateFormat.format((Date) value));
            }
            else if (value instanceof BigInteger)
            {
                parent.add(((BigInteger) value).toString());
            }
            else if (value instanceof byte [])
            {
                parent.add((byte []) value);
            }
            else
            {
                throw ErrorFactory2.newException(9946, new Object[] { value.getClass().toString() });
            }
        }
    }

    /** Same as readYaml. */
    public JsonNode read(InputStream inputStream) throws java.io.IOException
    {
        // Declares IOException, although readYaml declares no checked exception.
        return readYaml(inputStream);
    }
}
