package com.welrovo.jdbc.mongodb.portal.impl.props;

import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.portal.impl.util.Hasher;
import com.welrovo.jdbc.mongodb.portal.impl.util.Strings;
import com.ellefen.portal.api.FactoryAPI;
import com.ellefen.portal.api.IssueAPI;
import com.ellefen.portal.api.MetadataAPI;
import com.ellefen.portal.api.PropertiesAPI;

import java.net.URI;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Represents a mutable set of configuration options.  Values are stored under
 * upper-case keys and are checked against the definitions of a property
 * template.
 */
public class ConfigOptions implements PropertiesAPI {
    private final FactoryAPI factory;
    private final Map<String, Object> values;
    private final PropertyRegistry template;
    private boolean initialized;
    private String internalConfig, userConfig, fullConfig;
    private boolean reset, frozen;

    /**
     * Cipher used for the storage of secret data.
     */
    private final AesGcmEncryptor cipher;

    /**
     * Creates a new, empty set of options.
     *
     * @param factory
     *            The factory for this set of options.
     * @param template
     *            The template containing the property definitions that will
     *            be used to validate options stored in this instance.
     */
    public ConfigOptions(FactoryAPI factory, PropertyRegistry template) {
        this.factory = factory;
        // A TreeMap keeps keys sorted, which fixes the order of pairs in the generated
        // configuration strings.
        this.values = new TreeMap<>();
        this.template = template;
        this.cipher = new AesGcmEncryptor(factory);
        this.initialized = false;
        this.reset = false;
        this.frozen = false;
    }

    /**
     * Constructor that builds a configuration sharing the value map, template
     * and cipher of another one.
     *
     * @param other
     *            The configuration to share state with.
     */
    protected ConfigOptions(ConfigOptions other) {
        this.factory = other.factory;
        // The value map is shared, not copied, so a value set through either instance is seen by
        // both. The flags are copied once and then change independently.
        this.values = other.values;
        this.template = other.template;
        this.cipher = other.cipher;
        this.initialized = other.initialized;
        this.internalConfig = other.internalConfig;
        this.userConfig = other.userConfig;
        this.fullConfig = other.fullConfig;
        this.reset = other.reset;
        this.frozen = other.frozen;
    }

    /**
     * Retrieves the {@link FactoryAPI} instance for this set of options.
     *
     * @return The factory instance.
     */
    public FactoryAPI getFactory() {
        return this.factory;
    }

    /**
     * Determines whether this set of options has been marked as reset.
     *
     * @return True if this object has been marked as reset.
     */
    public boolean isReset() {
        return this.reset;
    }

    /**
     * Sets the reset flag of this instance.
     *
     * @param reset
     *            Whether this instance is marked as reset.
     */
    public void setReset(boolean reset) {
        this.reset = reset;
    }

    /**
     * Returns the frozen flag of this instance.
     *
     * @return Whether this instance is set as frozen.
     */
    public boolean isFrozen() {
        return this.frozen;
    }

    /**
     * Sets the frozen state of this instance.
     *
     * @param frozen
     *            Whether the instance should be frozen or not.
     */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /** Properties view backed by this instance. */
    private final PropertiesBridge propertiesView = new PropertiesBridge(this);

    /**
     * Retrieves a {@code Properties} view of this instance.
     *
     * @see PropertiesAPI#getProperties()
     */
    @Override
    public Properties getProperties() {
        return this.propertiesView;
    }

    /**
     * Retrieves all properties as a Java {@link Map}.
     *
     * @return The map from property keys -&gt; values.
     */
    Map<String, Object> getValues() {
        return this.values;
    }

    private String databaseName = "";

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        // A name set through setDatabaseName takes precedence. While the field is empty, the
        // DatabaseName property is used.
        return Strings.isEmptySequence(databaseName) ? getString("DatabaseName") : databaseName;
    }

    /**
     * Retrieves a property value as a raw object.  Note that number types
     * (enums and integer) will be returned as {@link Short} or {@link Integer}
     * types.  These should be explicitly cast to the primitive type to continue
     * processing. SECRET properties are returned in their stored encrypted
     * char[] form.
     *
     * @param name
     *            The name of the property to retrieve.
     *
     * @return The property value as an object type or null if not defined.
     */
    public Object getObject(String name) {
        // Keys are stored upper-case, so every lookup by name ignores case.
        return values.get(name.toUpperCase());
    }

    /**
     * Retrieves a boolean representation of a property.
     *
     * @param name
     *            The name of the property to retrieve.
     *
     * @return The property value as a boolean, which will flag only "true"
     *         values. A null value gives false; any value other than Boolean
     *         throws an exception.
     */
    public boolean getBoolean(String name) {
        // getBoolean and isFalse both give false for an unset property, so isFalse is not simply
        // the negation of getBoolean.
        Boolean value = getBooleanObject(name);
        return value != null && value;
    }

    /**
     * Retrieves a boolean representation of a property.
     *
     * @param name
     *            The name of the property to retrieve.
     *
     * @return The property value as a boolean, which will flag only "false"
     *         values. A null value gives false; any value other than Boolean
     *         throws an exception.
     */
    public boolean isFalse(String name) {
        Boolean value = getBooleanObject(name);
        return value != null && !value;
    }

    /**
     * Determines whether a property is null or has not been set.
     *
     * @param name
     *            The name of the property to retrieve.
     *
     * @return Boolean flag that is set if the property has no value.
     */
    public boolean isNull(String name) {
        // This is true both for a property that was never set and for one explicitly set to null.
        return values.get(name.toUpperCase()) == null;
    }

    /**
     * Determines whether a property is unset or has no length, empty string,
     * etc. Other types always return false.
     *
     * @param name
     *            The name of the property to check.
     *
     * @returns Whether the property is empty.
     */
    public boolean isEmpty(String name) {
        Object value = values.get(name.toUpperCase());
        if (value == null) {
            return true;
        } else if (value instanceof String) {
            return ((String) value).isEmpty();
        } else if (value instanceof char[]) {
            return ((char[]) value).length == 0;
        } else {
            return false;
        }
    }

    /**
     * Determines whether an enum value is set to a specific value.  All enum
     * properties are stored as Java short values.
     *
     * @param name
     *            The name of the property to retrieve.
     * @param value
     *            The numeric value to test for.
     *
     * @return Whether the property is set to the specified value.
     */
    public boolean isEnumValue(String name, int value) {
        Object propertyValue = values.get(name.toUpperCase());
        if (propertyValue == null) {
            return false;
        } else if (propertyValue instanceof Short) {
            return ((Short) propertyValue).intValue() == value;
        } else {
            throw factory.newException(null, 9556,
                    name, typeName(propertyValue), "ENUM");
        }
    }

    /**
     * Determines whether an enum value is set to a specific named value.  All
     * enum properties are stored as Java short values.
     *
     * @param name
     *            The name of the property to retrieve.
     * @param value
     *            The named value to test for.
     *
     * @return Whether the property is set to the specified value.
     */
    public boolean isEnumNamed(String name, String value) {
        Object propertyValue = values.get(name.toUpperCase());
        if (propertyValue == null) {
            return false;
        } else if (propertyValue instanceof Short) {
            String[] possible = template.getEnumValues(name);
            // The stored index selects the name, which is then compared without regard to case.
            return possible[((Short) propertyValue).shortValue()]
                    .equalsIgnoreCase(value);
        } else {
            throw factory.newException(null, 9556,
                    name, typeName(propertyValue), "ENUM");
        }
    }

    /**
     * Retrieves a property as it's boxed boolean type.
     *
     * @param name
     *            The name of the property to retrieve.
     *
     * @return Boxed boolean value of the property, or null if not set. A
     *         value that is not Boolean throws an exception.
     */
    public Boolean getBooleanObject(String name) {
        Object value = values.get(name.toUpperCase());
        if (value == null) {
            return null;
        } else if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            throw factory.newException(null, 9556,
                    name, typeName(value), "BOOLEAN");
        }
    }

    /**
     * Retrieves a property stored as a Java character.
     *
     * @param name
     *            The name of the property.
     *
     * @return A character representation of the property.
     */
    public Character getCharacter(String name) {
        Object value = values.get(name.toUpperCase());
        if (value == null) {
            return null;
        } else if (value instanceof Character) {
            return (Character) value;
        } else {
            throw factory.newException(null, 9556,
                    name, typeName(value), "CHARACTER");
        }
    }

    /**
     * Retrieves a property as a 64-bit floating point value.  This is done
     * without any type conversion, so will only work if the property has been
     * stored with a double value.
     *
     * @param name
     *            The name of the property.
     *
     * @return A floating point value for the property.
     */
    public Double getDouble(String name) {
        Object value = values.get(name.toUpperCase());
        if (value == null) {
            // An unset property reads as 0.0, not null.
            return 0.0;
        } else if (value instanceof Double) {
            return (Double) value;
        } else {
            throw factory.newException(null, 9556,
                    name, typeName(value), "DOUBLE");
        }
    }

    /**
     * Retrieves a property as an integer.
     *
     * @param name
     *            The name of the property to retrieve.
     *
     * @return The property as a 32-bit signed integer.
     */
    public Integer getInteger(String name) {
        Object value = values.get(name.toUpperCase());
        if (value == null) {
            // An unset property reads as 0, so unset and zero look the same here. Use isNull to
            // tell them apart.
            return 0;
        } else if (value instanceof Integer) {
            return (Integer) value;
        } else if (value instanceof Short) {
            return ((Short) value).intValue();
        } else {
            throw factory.newException(null, 9556,
                    name, typeName(value), "INTEGER or ENUM");
        }
    }

    /**
     * Retrieves a JSON object stored as a property.
     *
     * @param name
     *            The name of the property.
     *
     * @return A copy of the JSONObject for the property, without the ''
     *         key.
     */
    public JSONObject getJson(String name) {
        Object value = values.get(name.toUpperCase());
        if (value == null) {
            return null;
        } else if (value instanceof JSONObject) {
            JSONObject result = (JSONObject) value;
            JSONObject answer = new JSONObject();
            for (String entry : result.keySet()) {
                // The "" key holds the raw text of the JSON property, which getString returns.
                // Only the top level is copied; nested values are the same objects that are
                // stored.
                if (!entry.isEmpty()) {
                    answer.put(entry, result.get(entry));
                }
            }
            return answer;
        } else {
            throw factory.newException(null, 9556,
                    name, typeName(value), "JSON");
        }
    }

    /**
     * Retrieves an explicit Java Long 64-bit integer value.
     *
     * @param name
     *            The name of the property.
     *
     * @return The property stored as {@link Long}.
     */
    public Long getLong(String name) {
        Object value = values.get(name.toUpperCase());
        if (value == null) {
            // An unset property reads as 0, not null.
            return 0L;
        } else if (value instanceof Long) {
            return (Long) value;
        } else {
            throw factory.newException(null, 9556,
                    name, typeName(value), "LONG");
        }
    }

    /**
     * Retrieves an option which contains key-value text pairs encoded as a
     * MAP property.  This can be either a previously parsed Map object, or a
     * String value of the form {@code key=value;key=value}.
     *
     * @param name
     *            The name of the property.
     *
     * @returns Either converts the property to a Map, or returns the existing
     *          stored Map unmodified.
     */
    public Map<String, String> getMap(String name) {
        Object value = values.get(name.toUpperCase());
        if (value == null) {
            return null;
        } else if (value instanceof Map) {
            // A stored Map is returned as is, not copied. Changes made by the caller alter the
            // stored option.
            return (Map) value;
        } else if (!(value instanceof String)) {
            throw factory.newException(null, 9556,
                    name, typeName(value), "MAP");
        } else {
            String text = (String) value;
            int length = text.length();
            // Text shorter than two characters gives null rather than an empty map.
            if (length < 2) {
                return null;
            }
            // Remove enclosing braces, parentheses or single quotes.
            char start = text.charAt(0);
            char end = text.charAt(length - 1);
            if ((start == '{' && end == '}') || (start == '(' && end == ')')
                    || (start == '\'' && end == '\'')) {
                text = text.substring(1, length - 1);
            }
            Map<String, String> answer = new LinkedHashMap<>();
            // Each pair is split at the first '=', so "a=b=c" gives key "a" with value "b=c". A
            // pair with no '=' maps to an empty value, so "{a=1;b}" gives {a=1, b=""}. Keys and
            // values are not trimmed, and a repeated key keeps its first position but takes the
            // last value.
            for (String pair : text.split(";")) {
                int eq = pair.indexOf('=');
                if (eq == -1) {
                    answer.put(pair, "");
                } else {
                    answer.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            return answer;
        }
    }

    /**
     * Retrieves a property value as a string.  If the value was stored as a
     * numeric enum value, then this will convert this to it's string
     * equivalent. If ServerName is empty, the HostName value is returned for
     * it instead.
     *
     * @param name
     *            The name of the property to retrieve.
     *
     * @return A string representation of the property.
     */
    public String getString(String name) {
        String uName = name.toUpperCase();
        Object tx = values.get(uName);
        if (tx != null && !(tx instanceof String)) {
            if (tx instanceof Short) {
                short index = ((Short) tx).shortValue();
                // A Short is an enum index into the property's list of names.
                return template.getEnumValues(name)[index];
            } else if (tx instanceof JSONObject) {
                // Return the raw text value stored under the '' key, if any.
                JSONObject content = (JSONObject) tx;
                // A JSON property answers with its raw text stored under "". When no such text
                // exists, the result is null.
                Object raw = content.get("");
                return raw instanceof String ? (String) raw : null;
            } else if (tx instanceof URI) {
                return tx.toString();
            } else {
                throw factory.newException(null, 9556,
                        name, typeName(tx), "STRING or ENUM");
            }
        } else {
            String text = (String) tx;
            // Fall back to HostName when ServerName is empty.
            if (Strings.isEmptySequence(text) && "SERVERNAME".equals(uName)) {
                Object str = values.get("HOSTNAME");
                if (str instanceof String) {
                    return (String) str;
                }
            }
            return text;
        }
    }

    /**
     * Retrieves a resolved URI value for the property. Undefined properties
     * return null.
     *
     * @param name
     *            The name of the property.
     *
     * @return The {@link java.net.URI} or null.
     */
    public URI getUri(String name) {
        Object value = values.get(name.toUpperCase());
        if (value == null) {
            return null;
        } else if (value instanceof URI) {
            return (URI) value;
        } else {
            throw factory.newException(null, 9556,
                    name, typeName(value), "URI");
        }
    }

    /**
     * Retrieves a property value as a decrypted secret text value.
     *
     * @param name
     *            The name of the property to retrieve.
     *
     * @return The secret value of the property.
     */
    public char[] getSecret(String name) {
        Object value = values.get(name.toUpperCase());
        if (value == null) {
            return null;
        } else if (value instanceof char[]) {
            // The stored form stays encrypted, and each call decrypts it again.
            return cipher.decrypt((char[]) value);
        } else {
            throw factory.newException(null, 9556,
                    name, typeName(value), "SECRET");
        }
    }

    /**
     * Converts the type of an object to a named type.  Used for error
     * reporting.
     *
     * @param value
     *            The object whose type is to be determined.
     *
     * @return A string naming the (serializable) type.
     */
    private static String typeName(Object value) {
        if (value instanceof Boolean) {
            return "BOOLEAN";
        }
        if (value instanceof Character) {
            return "CHARACTER";
        }
        if (value instanceof Double) {
            return "DOUBLE";
        }
        if (value instanceof Short) {
            return "ENUM";
        }
        if (value instanceof Integer) {
            return "INTEGER";
        }
        if (value instanceof JSONObject) {
            return "JSON";
        }
        if (value instanceof Long) {
            return "LONG";
        }
        if (value instanceof Map) {
            return "MAP";
        }
        if (value instanceof char[]) {
            return "SECRET";
        }
        if (value instanceof String) {
            return "STRING";
        }
        if (value instanceof URI) {
            return "URI";
        }
        // Any other type is reported by its class name.
        return value.getClass().toString();
    }

    /**
     * Sets the value of any defined property.  The value is converted and
     * checked by its property type before it is stored.
     *
     * @param name
     *            The name of the property to set.
     * @param value
     *            The raw object value to be assigned. if the property is an
     *            enum, this can either be specified as a numeric index, or a
     *            string representing an index.
     *
     * @throws PropertyTypeException
     *             If the value does not meet the requirements of the type
     *             definition.
     */
    public void setValue(String name, Object value)
            throws PropertyTypeException {
        setInternal(name, value, false, false);
    }

    /**
     * Variant of {@link #setValue(String, Object)} that strips surrounding
     * quotes and applies backslash handling to character sequence values.
     */
    public void setUnescapedValue(String name, Object value)
            throws PropertyTypeException {
        setInternal(name, value, false, true);
    }

    /**
     * Deletes any property from this instance.
     *
     * @param name
     *            The name of the property to remove.
     */
    public void remove(String name) {
        this.values.remove(name.toUpperCase());
    }

    /**
     * Parses a connection string and sets each known property found in it.
     * Empty values are skipped.
     *
     * @param text
     *            Text reference of the connection string to parse.
     * @param issues
     *            If non-null, a map which will be populated with an issue for
     *            each parsed key, and an additional "" entry for a failure in
     *            the string parser itself, which ends the parse.
     *
     * @throws PropertyTypeException
     *             If no issues map is given, the first value that could not
     *             be set.
     */
    void parseInto(String text, Map<String, IssueAPI> issues)
            throws PropertyTypeException {
        if (text != null && !text.isEmpty()) {
            PropertyParser parser = new PropertyParser(text, true);
            int offset = parser.getStart(), length = parser.getLength();
            while (offset < length) {
                try {
                    // parseEntry returns the number of characters it consumed, which advances the
                    // offset to the next entry.
                    offset += parser.parseEntry(offset);
                } catch (PropertyParseException strExc) {
                    if (issues == null) {
                        throw factory.newException(strExc, 9501,
                                strExc.getCode());
                    } else {
                        // A parser failure is recorded under the "" key and ends the parse. Values
                        // set from earlier entries remain in place.
                        issues.put("", new ErrorIssue(strExc));
                        return;
                    }
                }

                String name = parser.getKey().toUpperCase();
                Property definition = template.getDefinition(name);
                // For an unknown key, an issue already recorded under the same key is not
                // replaced.
                if (definition == null && issues != null
                        && issues.get(name) == null) {
                    // Unknown key; an earlier issue for the same key is kept.
                    issues.put(name, new ErrorIssue(parser, false));
                }
                if (definition != null) {
                    // Always skip empty values, but don't treat these as an error.
                    String v = parser.getValue();
                    if (v.length() == 0) {
                        // An empty value leaves any previous value in place and records no issue
                        // for the key.
                        continue;
                    }
                    try {
                        // The definition's own name is passed, so an alias key in the text sets
                        // the defined property.
                        setInternal(definition.getName(), v, false, false);
                        if (issues != null) {
                            issues.put(name, new ErrorIssue(parser, true));
                            // Also record under the defined property name.
                            if (!name.equalsIgnoreCase(definition.getName())) {
                                // A key that differs from the definition name is an alias. Its
                                // issue is recorded under both names so a lookup by either one
                                // finds it.
                                issues.put(definition.getName(), new ErrorIssue(parser, true));
                            }
                        }
                    } catch (PropertyTypeException ex) {
                        if (issues == null) {
                            throw ex;
                        } else {
                            issues.put(name, new ErrorIssue(parser, ex));
                            // Also record under the defined property name.
                            if (!name.equalsIgnoreCase(definition.getName())) {
                                issues.put(definition.getName(), new ErrorIssue(parser, ex));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces each escape sequence in the text, made of the separator
     * character followed by three alphabet characters, with the character it
     * encodes.
     *
     * @param text
     *            The text containing escapes.
     *
     * @return The text with escapes decoded.
     */
    public static String encodeSeparators(CharSequence text) {
        int next = indexOfSeparator(text, 0);
        // When there is no separator, the text is returned unchanged and no builder is allocated.
        if (next == -1) {
            return text.toString();
        }
        StringBuilder builder = new StringBuilder(text.length());
        int last = 0;
        while (next > -1) {
            builder.append(text.subSequence(last, next));
            builder.append(decodeChar(text, next + 1));
            // This skips the separator and its three digits. Every separator in the text must be
            // followed by three alphabet characters.
            last = next + 4;
            next = indexOfSeparator(text, last);
        }
        builder.append(text.subSequence(last, text.length()));
        return builder.toString();
    }

    /**
     * Scans a character stream looking for a separator stob.
     *
     * @param text
     *            The text to be scanned.
     * @param start
     *            The starting point for the scan.
     *
     * @return The index of the start of the separator stob, or -1.
     */
    private static int indexOfSeparator(CharSequence text, int start) {
        int length = text.length();
        while (start < length) {
            if (text.charAt(start) == separator) {
                return start;
            }
            ++start;
        }
        return -1;
    }

    /**
     * Lenient string-only setter which treats unknown properties as STRING
     * properties.
     */
    void setLenient(String name, String value) throws PropertyTypeException {
        setInternal(name, value, true, false);
    }

    /**
     * Internal worker class for {@link #setValue(String, Object)},
     * {@link #setUnescapedValue} and {@link #setLenient}.
     *
     * @param name
     *            The name of the property.
     * @param value
     *            The base object value of the property.
     * @param lenient
     *            Whether unknown properties are accepted as STRING properties.
     * @param applyEscapes
     *            For character sequence values, whether surrounding single or
     *            double quotes are removed and backslash handling is applied.
     *            If this is {@code false}, then only SECRET values will have
     *            surrounding quotes stripped.
     *
     * @throws PropertyTypeException
     *             If a value for the property is not allowed.
     */
    private void setInternal(String name, Object value, boolean lenient, boolean applyEscapes) throws PropertyTypeException {
        if (name == null) {
            return;
        }
        String uName = name.toUpperCase();

        // These two names are stored in the cipher, never in the value map. They are still subject
        // to the lock check against the cipher's current setting.
        if (uName.equals("RANDOMGENERATOR")) {
            if (isLocked(uName, cipher.getRandomGenerator(), value)) {
                throw factory.newException(null, 9557, uName);
            }
            // A numeric value picks a generator name by index. An index out of range picks the
            // last name, and an empty or null list falls back to "SecureRandom".
            if (value instanceof Short) {
                int enumValue = ((Short) value).intValue();
                String[] generators = this.factory.getRandomGeneratorNames();
                if (generators == null || generators.length == 0) {
                    value = "SecureRandom";
                } else if (enumValue >= 0 && enumValue < generators.length) {
                    value = generators[enumValue];
                } else {
                    value = generators[generators.length - 1];
                }
            }
            cipher.setRandomGenerator((String) value);
            return;
        } else if (uName.equals("SECURERANDOMALGORITHM")) {
            if (isLocked(uName, cipher.getSecureRandomAlgorithm(), value)) {
                throw factory.newException(null, 9557, uName);
            }
            cipher.setSecureRandomAlgorithm((String) value);
            return;
        } else if (value instanceof String) {
            // Run any alias translation for textual enum values.
            Property prop = this.template.getDefinition(uName);
            // The alias lookup runs before conversion, so a textual enum value is turned into its
            // Short index here when the validator recognizes it.
            if (prop != null && prop.getType() == PropertyType.ENUM) {
                PropertyHandler handler = prop.getValidator();
                if (handler != null) {
                    Short actual = handler.alsoKnownAs(this.factory, (String) value);
                    if (actual != null) {
                        value = actual;
                    }
                }
            }
        }

        PropertyType type = this.template.getType(uName);
        // In non-lenient mode an unknown name throws. In lenient mode it is kept as a STRING.
        if (type == null) {
            if (lenient) {
                // If a property is unknown but we are in lenient string parsing
                // mode, then allow it.
                type = PropertyType.STRING;
            } else {
                throw factory.newException(null, 9502, uName);
            }
        }

        // A null only clears SECRET properties and private names starting with '_'. In both cases
        // the key stays in the map with a null value. A null for any other property is ignored
        // silently.
        if (value == null) {
            if (type == PropertyType.SECRET) {
                if (isLocked(uName, values.get(uName), value)) {
                    throw factory.newException(null, 9557, uName);
                }
                values.put(uName, null);
            } else {
                // Allow all private properties to be removed by setting a NULL
                // value.
                if (uName.charAt(0) == '_') {
                    values.put(uName, null);
                }
            }
            return;
        }

        // Surrounding quotes are stripped for escaped input and for SECRET
        // values; backslash handling applies only to escaped input.
        if (value instanceof CharSequence && (applyEscapes || type == PropertyType.SECRET)) {

            // Strip any quotes from the start and end of the property value.
            String text = value.toString();
            char startQuote = text.length() < 2 ? 0 : text.charAt(0);
            char endQuote = text.length() < 2 ? 0 : text.charAt(text.length() - 1);
            if (startQuote == '\'' && endQuote == '\'') {
                // A doubled quote inside the quotes stands for one quote. For example, 'it''s'
                // becomes it's.
                text = text.substring(1, text.length() - 1).replace("''", "'");
            } else if (startQuote == '"' && endQuote == '"') {
                text = text.substring(1, text.length() - 1).replace("\"\"", "\"");
            }

            // Keep doubled backslashes and drop single ones.
            if (applyEscapes && text.indexOf('\\') > -1) {
                StringBuilder stripped = new StringBuilder();
                for (int ch = 0; ch < text.length(); ++ch) {
                    char c = text.charAt(ch);
                    if (c != '\\') {
                        stripped.append(c);
                    } else if (ch + 1 < text.length() && text.charAt(ch + 1) == '\\') {
                        stripped.append('\\');
                        stripped.append('\\');
                        ++ch;
                    }
                }
                text = stripped.toString();
            }
            value = text;
        }

        // The lock check compares the converted value, so input that differs as text but converts
        // to an equal value is still accepted after initialize.
        Object converted = type.convert(factory, template, uName, value, this.cipher);
        if (isLocked(uName, values.get(uName), converted)) {
            throw factory.newException(null, 9557, uName);
        }
        values.put(uName, converted);
    }

    /**
     * Utility method to confirm if a property may not be changed to a new
     * setting.
     *
     * @param name
     *            Name of the property to check.
     * @param current
     *            The current value of the property.
     * @param proposed
     *            The proposed new value for the property.
     *
     * @return Whether the change is refused.
     */
    private boolean isLocked(String name, Object current, Object proposed) {
        // Before initialize, or after reset, every change is allowed.
        if (!this.initialized) {
            return false;
        }

        if (current == null && proposed == null) {
            return false;
        }

        // Setting a value equal to the current one is never refused. Callers may therefore
        // re-apply an unchanged configuration after initialize.
        if (current != null && proposed != null && current.equals(proposed)) {
            return false;
        }

        Property property = this.template.getDefinition(name);
        // After initialization, only properties that are part of the user or internal
        // configuration are locked against change.
        return property.isInUserConfig() || property.isInInternalConfig();
    }

    /**
     * Signals that all eligible values have been set, and allows metadata
     * handlers to normalize and then validate the current set of properties.
     */
    public void initialize() {
        if (this.initialized) {
            return;
        }

        // The key set is copied because handlers receive this instance and may add or remove
        // values. Editing the TreeMap while iterating over it directly would fail.
        Set<String> names = new HashSet<>(this.values.keySet());
        for (String key : names) {
            PropertyHandler handler = this.template.getMetadata(key);
            if (handler != null) {
                handler.normalize(this.factory, this.template.getDefinition(key), this);
            }
        }
        // The key set is copied again so that keys added during normalization are also validated.
        // Every normalize call finishes before any validate call.
        names = new HashSet<>(this.values.keySet());
        for (String key : names) {
            PropertyHandler handler = this.template.getMetadata(key);
            if (handler != null) {
                handler.validate(this.factory, this.template.getDefinition(key), this);
            }
        }

        // The strings are built before initialized is set. Handler changes made above therefore
        // bypass isLocked, and the cached strings reflect the normalized values.
        buildConfigStrings();
        this.initialized = true;
    }

    /**
     * Rebuilds all of the different persistence text strings based on the current
     * internal property set.
     */
    private void buildConfigStrings() {
        StringBuilder userConfig = new StringBuilder();
        StringBuilder internalConfig = new StringBuilder();
        StringBuilder fullConfig = new StringBuilder();
        // The TreeMap iterates keys in sorted upper-case order, so the same values always give the
        // same strings.
        for (String key : values.keySet()) {
            Property property = template.getDefinition(key);
            if (values.get(key) == null) {
                continue;
            }
            // When the factory allows users to share a configuration, USER is left out of the user
            // string. It can still appear in the internal and full strings.
            if (property.isInUserConfig() && (!factory.allowUsersToShareConfig() || !key.equals("USER"))) {
                if (userConfig.length() > 0) {
                    userConfig.append(';');
                }
                userConfig.append(key);
                userConfig.append('=');
                // In HIDE mode appendValue writes nothing for a SECRET. The key is still emitted
                // with an empty value, for example "PASSWORD=".
                appendValue(userConfig, property, values.get(key), cipher, ValueMode.HIDE);
            }
            if (property.isInInternalConfig()) {
                if (internalConfig.length() > 0) {
                    internalConfig.append(';');
                }
                internalConfig.append(key);
                internalConfig.append('=');
                appendValue(internalConfig, property, values.get(key), cipher, ValueMode.HIDE);
            }
            if (property.isInFullConfig()) {
                if (fullConfig.length() > 0) {
                    fullConfig.append(';');
                }
                fullConfig.append(key);
                fullConfig.append('=');
                appendValue(fullConfig, property, values.get(key), cipher, ValueMode.HIDE);
            }
        }
        this.internalConfig = internalConfig.toString();
        this.userConfig = userConfig.toString();
        // An empty full string falls back to the user string, so getFullConfig never returns less
        // than getUserConfig.
        if (fullConfig.length() == 0) {
            this.fullConfig = this.userConfig;
        } else {
            this.fullConfig = fullConfig.toString();
        }
    }

    /**
     * Collects the current key=value pairs for all SECRET type properties,
     * with each value in its stored encrypted form.
     *
     * @returns The escaped string representation of all SECRET values.
     */
    public String getEncryptedSecrets() {
        StringBuilder builder = new StringBuilder();
        for (String key : this.values.keySet()) {
            Property property = template.getDefinition(key);
            // In ENCRYPT mode each secret is written as its stored ciphertext, escaped like any
            // other value.
            if (property.getType() != PropertyType.SECRET) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(key);
            builder.append('=');
            appendValue(builder, property, values.get(key), cipher, ValueMode.ENCRYPT);
        }
        return builder.toString();
    }

    /**
     * Joins all non-empty decrypted SECRET values and passes them through
     * {@link Hasher}.
     */
    public String getSecretsText() {
        StringBuilder builder = new StringBuilder();
        // Names are collected in sorted key order, so the joined text and its hash are stable for
        // the same secrets.
        String[] paramNames = this.values.keySet().stream().map(this.template::getDefinition)
                .filter(p -> p.getType() == PropertyType.SECRET)
                .map(p -> p.getName()).toArray(String[]::new);
        for (String key : paramNames) {
            char[] param = getSecret(key);
            // Empty secrets are skipped, so an empty secret and an unset one produce the same
            // hash.
            if (!Strings.isEmptyChars(param)) {
                if (builder.length() > 0) {
                    builder.append(';');
                }
                builder.append(param);
            }
        }
        return Hasher.INSTANCE.hash(builder.toString(), false);
    }

    /**
     * Converts a property's template value to it's string representation.
     *
     * @param property
     *            The property whose value is to be formatted.
     *
     * @return The string representation of the value.
     */
    public static String getDefaultString(Property property) {
        StringBuilder builder = new StringBuilder();
        // The cipher is never used in HIDE mode, so passing null is accepted here.
        appendValue(builder, property, property.getValue(), null, ValueMode.HIDE);
        return builder.toString();
    }

    /**
     * Resolves each expression and concatenates the results.
     *
     * @param properties
     *            The expressions to be resolved.
     * @param metadata
     *            If non-null then if a property is not defined in this
     *            configuration set, the same key will be retrieved from this
     *            metadata source.
     *
     * @return The concatenated resolved values.
     */
    public String resolveAll(String[] properties, MetadataAPI metadata) {
        StringBuilder builder = new StringBuilder();
        for (String text : properties) {
            appendResolved(builder, text, metadata);
        }
        return builder.toString();
    }

    /**
     * Resolves a single expression. The expression is either a quoted
     * constant or a list of property names separated by {@code |}, of which
     * the first one with a value is used.
     *
     * @param text
     *            The expression to be expanded.
     * @param metadata
     *            Optional metadata source which is used to provide fallback
     *            property values if no value is set in the current property
     *            list.
     *
     * @return The resolved expression.
     */
    public String resolve(String text, MetadataAPI metadata) {
        StringBuilder builder = new StringBuilder();
        appendResolved(builder, text, metadata);
        return builder.toString();
    }

    /**
     * Utility method common to both resolve methods.
     */
    private void appendResolved(StringBuilder builder, String variables, MetadataAPI metadata) {
        if (Strings.isEmptySequence(variables)) {
            return;
        } else if (variables.matches("'.*'")) {
            // Constants enclosed in quotes are returned without evaluation.
            builder.append(variables.substring(1, variables.length() - 1));
            return;
        }
        // Multiple tokens can be | encoded, in which case the first one that
        // expands to a match is used.
        for (String key : variables.split("\\|")) {
            Object value = null;
            Property template = this.template.getDefinition(key);
            if (template != null) {
                value = this.values.get(template.getName().toUpperCase());
            }
            // Fall back to the metadata source when the property is unknown
            // or has no value.
            if (metadata != null && (template == null || value == null)) {
                // The metadata source is consulted by the raw key, both for names the template
                // does not know and for known names that have no value.
                value = metadata.getConnectionProperty(key);
            }
            if (value != null) {
                // DECRYPT mode means SECRET values appear decrypted in the resolved text.
                appendValue(builder, template, value, this.cipher, ValueMode.DECRYPT);
                return;
            }
        }
    }

    /**
     * Determines whether a character value is valid in an XML document.
     *
     * @param ch
     *            Unicode code point to be validated.
     *
     * @return Whether the code point is legal.
     */
    private static boolean isValidChar(char ch) {
        // This tests a single char, so each surrogate half (D800 to DFFF) is rejected on its own.
        // appendEscaped therefore escapes both halves of a supplementary character separately.
        return ch == '\t' || ch == '\n' || ch == '\r' || (ch >= ' ' && ch <= '\ud7ff')
                || (ch >= '\ue000' && ch <= '\ufffd');
    }

    /**
     * Enumeration for how to handle secret types in string conversion.
     */
    static enum ValueMode {
        /**
         * HIDE omits secret values, ENCRYPT emits the stored encrypted form, and DECRYPT emits
         * plaintext and skips escaping.
         */
        HIDE, ENCRYPT, DECRYPT;
    }

    /**
     * Appends a property to a StringBuilder, ensuring that key/value pair
     * separators will not cause irrecoverable encoding failures. Specifically,
     * MAP data includes brackets and escape rules for the delimiters.
     *
     * @param builder
     *            The string builder to which the text should be attached.
     * @param properties
     *            The property descriptor of the object. This is required for
     *            cases when the value is an enum type.
     * @param object
     *            The java object instance to be formatted.
     * @param cipher
     *            Encryptor instance that is used to decrypt SECRET parameters.
     * @param secretMode
     *            Specifies how secret properties will be formatted.
     */
    private static void appendValue(StringBuilder builder, Property properties, Object object, AesGcmEncryptor cipher,
            ValueMode secretMode) {
        if (object == null) {
            return;
        }

        if (object instanceof Boolean) {
            // Booleans are written as '1' or '0'.
            builder.append(((Boolean) object) ? '1' : '0');
            return;
        }

        if (object instanceof Character) {
            // A character is written as its numeric code, for example 'A' becomes "65".
            builder.append(Integer.toString((Character) object));
            return;
        }

        if (object instanceof Map) {
            Map<String, String> document = (Map<String, String>) object;
            // MAP values are written as "(k=v;k=v)", with each key and value escaped. Delimiters
            // inside an entry therefore do not split the pair list.
            builder.append('(');
            boolean first = true;
            for (Map.Entry<String, String> entry : document.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    builder.append(';');
                }
                appendEscaped(builder, entry.getKey());
                builder.append('=');
                appendEscaped(builder, entry.getValue());
            }
            builder.append(')');
            return;
        }

        if (object instanceof char[]) {
            // For secrets we either want to see the encrypted value, or the
            // decrypted one.
            switch (secretMode) {
                case DECRYPT:
                    object = new CharArraySlice(cipher.decrypt((char[]) object));
                    break;
                case ENCRYPT:
                    object = new CharArraySlice((char[]) object);
                    break;
                default:
                    return;
            }
        }

        if (object instanceof Short) {
            // An enum index is turned back into its name through the array that the property
            // returns from getMinimum.
            String[] values = (String[]) properties.getMinimum();
            object = values[((Short) object).shortValue()];
        }

        CharSequence sequence = object instanceof CharSequence ? (CharSequence) object
                : object.toString();
        switch (secretMode) {
            case DECRYPT:
                // DECRYPT output is appended without escaping. Secrets and delimiters appear
                // literally in the result.
                builder.append(sequence);
                break;
            default:
                appendEscaped(builder, sequence);
                break;
        }
    }

    // Alphabet for the three base-41 digits written after the separator
    // character in an escape.
    private static final char[] encodingAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmno".toCharArray();

    // The character that starts an escape.
    private static final char separator = 0xb7;

    private static final char alphabetStart = encodingAlphabet[0];
    private static final int alphabetSize = encodingAlphabet.length;
    /**
     * The table spans 'A' through 'o', which is 47 slots. The six slots between 'Z' and 'a' are
     * not alphabet characters and stay at zero.
     */
    private static final int[] decodeTable = new int[encodingAlphabet[alphabetSize - 1] - alphabetStart + 1];
    static {
        for (int i = 0; i < encodingAlphabet.length; ++i) {
            decodeTable[encodingAlphabet[i] - alphabetStart] = i;
        }
    }

    /**
     * Special escaping of problematic characters when written as part of a
     * nested structure and need escape rules to be defined.
     *
     * @param builder
     *            The string builder buffer to which content will be appended.
     * @param text
     *            Any character sequence that will be printed to the string.
     */
    private static void appendEscaped(StringBuilder builder, CharSequence text) {
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // This escapes every character that isValidChar rejects, plus the pair delimiters ';'
            // and '=', the quotes that setInternal strips, the brackets that wrap MAP values, and
            // the separator itself. Escaping the separator is what lets encodeSeparators undo the
            // escapes without ambiguity.
            if (!isValidChar(c) || c == ';' || c == '=' || c == '\''
                    || c == '"' || c == '(' || c == ')' || c == separator) {
                appendEscapedChar(builder, c);
                continue;
            }
            builder.append(c);
        }
    }

    /**
     * Appends a meta-character as the separator followed by three alphabet
     * characters, least significant digit first.
     *
     * @param builder
     *            The string builder buffer to which content will be appended.
     * @param c
     *            The character to be encoded.
     */
    private static void appendEscapedChar(StringBuilder builder, char c) {
        // Each escaped character is written as the separator followed by three base-41 digits,
        // least significant first. Three digits cover 41 * 41 * 41 = 68921 values, which is more
        // than any char value. For example, ';' (59) gives 59 % 41 = 18 ('S'), then 59 / 41 = 1
        // ('B'), then 0 ('A'), so the escape is the separator followed by "SBA".
        builder.append(separator);
        builder.append(encodingAlphabet[c % alphabetSize]);
        // (c - c % 41) / 41 is the same as integer division by 41. The char cast cannot overflow,
        // because the quotient only gets smaller.
        c = (char) ((c - c % alphabetSize) / alphabetSize);
        builder.append(encodingAlphabet[c % alphabetSize]);
        c = (char) ((c - c % alphabetSize) / alphabetSize);
        builder.append(encodingAlphabet[c % alphabetSize]);
    }

    /**
     * Converts a 3-character encoded sequence into the char value that it represents.
     *
     * @param text
     *            The text sequence containing the escape.
     * @param index
     *            The position of the first of 3 characters that encode the
     *            char.
     *
     * @return The decoded character.
     */
    private static char decodeChar(CharSequence text, int index) {
        // This reverses appendEscapedChar. For "SBA" it computes 18 + 1 * 41 + 0 * 41 * 41 = 59,
        // which is ';'. Every character read here must come from the alphabet, or the table lookup
        // goes out of range.
        return (char) (decodeTable[text.charAt(index++) - alphabetStart]
                + decodeTable[text.charAt(index++) - alphabetStart] * alphabetSize
                + decodeTable[text.charAt(index) - alphabetStart] * alphabetSize * alphabetSize);
    }

    /**
     * Returns the template used to construct and parse this property set.
     *
     * @return The property template.
     */
    public PropertyRegistry getTemplate() {
        return this.template;
    }

    /**
     * Returns the encoded 'user' property set. Only available after
     * {@link #initialize()}.
     */
    public String getUserConfig() {
        if (!this.initialized) {
            throw factory.newException(null, 9558, null);
        }
        return this.userConfig;
    }

    /**
     * Returns the encoded internal property set. Only available after
     * {@link #initialize()}.
     */
    public String getInternalConfig() {
        if (!this.initialized) {
            throw factory.newException(null, 9558, null);
        }
        return this.internalConfig;
    }

    /**
     * Returns the encoded full property set, or the user property set if
     * that is empty. Only available after {@link #initialize()}.
     */
    public String getFullConfig() {
        if (!this.initialized) {
            throw factory.newException(null, 9558, null);
        }
        return this.fullConfig;
    }

    /**
     * Flushes the cached encoded configuration strings, marks the instance
     * as not initialized and sets the reset flag.
     */
    public void reset() {
        // Clearing initialized lifts the locks from isLocked, and the next initialize runs the
        // handlers and rebuilds the strings again.
        this.initialized = false;
        this.userConfig = null;
        this.internalConfig = null;
        this.fullConfig = null;
        this.reset = true;
    }

    /**
     * Converts the set of properties into a descriptive string for internal
     * use and debugging. SECRET values are masked.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : this.values.entrySet()) {
            Property prop = this.template.getDefinition(entry.getKey());
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append(entry.getKey()).append('=');
            // A SECRET is masked by its type before appendValue runs, so no stored form of it is
            // printed.
            if (prop.getType() == PropertyType.SECRET) {
                builder.append("«SECRET»");
                continue;
            }
            appendValue(builder, prop, entry.getValue(), this.cipher, ValueMode.HIDE);
        }
        builder.append('}');
        return builder.toString();
    }

}
