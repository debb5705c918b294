/*
 * Holds property definitions and turns them into configuration objects, driver metadata and
 * connection strings. Each add method funnels into addDefinition, which files a Property under its
 * upper-cased name in a LinkedHashMap, keeping registration order, and under each upper-cased
 * keyword in a second map. createProperties and createPropertiesWithFallback build ConfigOptions
 * against this registry. loadDriverPropertyInformation and buildConnectionString walk the
 * definitions in order, and the lookup methods answer type, range and flag queries by name.
 * Message text comes from resource bundles searched newest first.
 */
package com.welrovo.jdbc.mongodb.portal.impl.props;

import com.welrovo.jdbc.mongodb.base.BaseConnectionProperties;
import com.welrovo.jdbc.mongodb.base.BaseDriverPropertyInfos;
import com.welrovo.jdbc.mongodb.portal.impl.util.Strings;
import com.ellefen.portal.api.FactoryAPI;
import com.ellefen.portal.api.IssueAPI;

import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class PropertyRegistry
  implements PropertySource, PropertyDefinitions
{
  private final Map<String, Property> definitionsByName;
  private final Map<String, Property> definitionsByAlias;
  /**
   * Bundles are kept in priority order, because addBundle inserts at the front.
   */
  private final List<ResourceBundle> bundles = new ArrayList();


  public PropertyRegistry()
  {
    this.definitionsByName = new LinkedHashMap();
    this.definitionsByAlias = new HashMap();
  }

  /**
   * Both maps are copied shallowly, so the Property objects are shared with other, and the copy
   * starts with an empty bundle list.
   */
  public PropertyRegistry(PropertyRegistry other)
  {
    this.definitionsByName = new LinkedHashMap(other.definitionsByName);
    this.definitionsByAlias = new HashMap(other.definitionsByAlias);
  }

  public void addBundle(ResourceBundle bundle)
  {
    if (bundle != null) {
      this.bundles.add(0, bundle);
    }
  }

  private void addDefinition(String name, String description, int flags, PropertyType type, Object value, Object minimum, Object maximum, PropertyHandler handler)
  {
    // The registry passes itself to each Property it creates.
    Property property = new Property(name, description, flags, this, type, value, minimum, maximum, handler);

    // Re-adding a name in any letter case replaces the earlier definition; a keyword shared by two
    // properties points at whichever was added last.
    this.definitionsByName.put(name.toUpperCase(), property);

    for (String key : property.getKeywords()) {
      this.definitionsByAlias.put(key.toUpperCase(), property);
    }
  }

  public void addBooleanProperty(String name, String description, int flags, Boolean value, PropertyHandler handler)
  {
    addDefinition(name, description, flags, PropertyType.BOOLEAN, value, null, null, handler);
  }

  public void addIntegerProperty(String name, String description, int flags, Integer value, int minimum, int maximum, PropertyHandler handler)
  {
    addDefinition(name, description, flags, PropertyType.INTEGER, value, Integer.valueOf(minimum), Integer.valueOf(maximum), handler);
  }

  public void addLongProperty(String name, String description, int flags, Long value, long minimum, long maximum, PropertyHandler handler)
  {
    addDefinition(name, description, flags, PropertyType.LONG, value, Long.valueOf(minimum), Long.valueOf(maximum), handler);
  }

  public void addCharacterProperty(String name, String description, int flags, Character value, PropertyHandler handler)
  {
    addDefinition(name, description, flags, PropertyType.CHARACTER, value, null, null, handler);
  }

  /**
   * String bounds are stored as Integers, which getRange reads back the same way as INTEGER
   * bounds.
   */
  public void addStringProperty(String name, String description, int flags, Object value, int minimum, int maximum, PropertyHandler handler)
  {
    addDefinition(name, description, flags, PropertyType.STRING, value, Integer.valueOf(minimum), Integer.valueOf(maximum), handler);
  }

  /**
   * The default is stored as the index of the matching choice, as a Short, and the choices array
   * occupies the minimum slot. Example: choices {"none","basic"} with value "BASIC" give index 1,
   * value "0" gives index 0, and an unmatched value leaves the default null.
   */
  public void addEnumProperty(String name, String description, int flags, CharSequence value, String[] enumValues, PropertyHandler handler)
  {
    Short index = null;
    if (value != null) {
      String oldValue = value.toString();
      // The loop stops at the first match and passes over null choices; a choice matches either by
      // name, ignoring case, or by its position written in decimal.
      for (int i = 0; (i < enumValues.length) && (index == null); i++) {
        if ((enumValues[i] != null) && ((enumValues[i]
          .equalsIgnoreCase(oldValue)) || 
          (Integer.toString(i).equals(oldValue)))) {
          index = Short.valueOf((short)i);
        }
      }
    }

    addDefinition(name, description, flags, PropertyType.ENUM, index, enumValues, null, handler);
  }

  public void addSecretProperty(String name, String description, int flags, PropertyHandler handler)
  {
    addDefinition(name, description, flags, PropertyType.SECRET, null, null, null, handler);
  }

  public void addUriProperty(String name, String description, int flags, URI value, PropertyHandler handler)
  {
    addDefinition(name, description, flags, PropertyType.URI, value, null, null, handler);
  }

  public void addDoubleProperty(String name, String description, int flags, Double value, PropertyHandler handler)
  {
    addDefinition(name, description, flags, PropertyType.DOUBLE, value, null, null, handler);
  }

  public void addMapProperty(String name, String description, int flags, Map<String, String> value, PropertyHandler handler)
  {
    addDefinition(name, description, flags, PropertyType.MAP, value, null, null, handler);
  }

  public void addJsonProperty(String name, String description, int flags, PropertyHandler handler)
  {
    addDefinition(name, description, flags, PropertyType.JSON, null, null, null, handler);
  }

  public void removeProperty(String name)
  {
    Property removed = this.definitionsByName.remove(name.toUpperCase());
    if (removed != null) {
      for (String key : removed.getKeywords()) {
        // Only drop the keyword if it still points at the removed property.
        if (this.definitionsByAlias.get(key.toUpperCase()) == removed) {
          this.definitionsByAlias.remove(key.toUpperCase());
        }
      }
    }
  }

  public final ConfigOptions createProperties(FactoryAPI factory, String environment, Map<String, IssueAPI> paramsOut) throws PropertyTypeException
  {
    ConfigOptions properties = new ConfigOptions(factory, this);

    for (Map.Entry<String, Property> entry : this.definitionsByName.entrySet()) {
      Object value = entry.getValue().getValue();
      // Only non-null defaults are copied, except that names starting with an underscore are set
      // even when their default is null. The defaults are set before parseInto reads environment,
      // and initialize runs last.
      if ((value != null) || (entry.getKey().charAt(0) == '_')) {
        properties.setValue(entry.getKey(), value);
      }
    }

    properties.parseInto(environment, paramsOut);
    properties.initialize();

    return properties;
  }

  public final ConfigOptions createPropertiesWithFallback(FactoryAPI factory, String environment, ConfigOptions previous) throws PropertyTypeException
  {
    ConfigOptions newProperties = new ConfigOptions(factory, this);
    // Parse issues are collected into a throwaway map here and are not returned.
    newProperties.parseInto(environment, new LinkedHashMap());

    ConfigOptions updated = new ConfigOptions(factory, this);
    // Names starting with an underscore are left out entirely. Each remaining name takes the newly
    // parsed value or, failing that, the previous one; no registry defaults are seeded first, and
    // a name that is null in both is still set to null.
    for (Map.Entry entry : this.definitionsByName.entrySet()) {
      String name = (String)entry.getKey();
      if (name.charAt(0) != '_') {
        Object value = newProperties.getObject(name);
        if (value == null) {
          value = previous.getObject(name);
        }
        updated.setValue(name, value);
      }
    }
    updated.initialize();

    return updated;
  }

  private static final String[] BOOLEAN_VALUES = { "false", "true", "no", "yes", "0", "1", "on", "off", "" };

  public void loadDriverPropertyInformation(BaseDriverPropertyInfos properties)
  {
    for (Map.Entry entry : this.definitionsByName.entrySet()) {
      Property property = (Property)entry.getValue();
      // Definitions for which isFlag8 is true are not offered in the driver metadata.
      if (property.isFlag8()) {
        continue;
      }
      String[] values;
      // Only BOOLEAN and ENUM get a list of choices, and the ENUM choices drop null entries.
      switch (property.getType()) {
      case BOOLEAN:
        values = BOOLEAN_VALUES;
        break;
      case ENUM:
        ArrayList enumValues = new ArrayList();
        for (String enumValue : (String[]) property.getMinimum()) {
          if (enumValue != null) {
            enumValues.add(enumValue);
          }
        }
        values = (String[])enumValues.toArray(new String[enumValues.size()]);
        break;
      default:
        values = null;
      }

      Object propertyValue = property.getValue();

      // MAP and JSON have no case below and keep the empty string; SECRET is always shown as
      // empty.
      String stringValue = "";
      switch (property.getType()) {
      case BOOLEAN:
        stringValue = (propertyValue != null) && (((Boolean)propertyValue).booleanValue()) ? "true" : "false";

        break;
      case ENUM:
        // Enum text is read from the full stored array, so positions match the stored index, and a
        // null index shows the first choice. Example: index 1 in {"none","basic"} gives "basic".
        int index = propertyValue == null ? 0 : ((Short)propertyValue).intValue();
        stringValue = ((String[])property.getMinimum())[index];
        break;
      case DOUBLE:
      case INTEGER:
      case LONG:
        stringValue = propertyValue == null ? "0" : propertyValue
          .toString();
        break;
      case CHARACTER:
      case STRING:
      case URI:
        stringValue = propertyValue == null ? "" : propertyValue
          .toString();
        break;
      case SECRET:
        stringValue = "";
      }

      properties.addPropertyInfo(property.getName(), property.getLabel(), stringValue, values, property.isMandatory());
    }
  }

  public String buildConnectionString(BaseConnectionProperties properties, boolean secrets)
    throws SQLException
  {
    StringBuilder result = new StringBuilder();
    for (Map.Entry entry : this.definitionsByName.entrySet()) {
      // The secrets flag selects one half of the definitions: true emits only SECRET properties,
      // and false emits only the rest.
      if (secrets != (((Property)entry.getValue()).getType() == PropertyType.SECRET)) {
        continue;
      }
      String value = null;
      // Keys are upper-cased names, so these labels match however the property was registered.
      // Credentials come from the char[] getters, and an unset one becomes an empty string, except
      // USER, which falls back to LOGONID.
      switch ((String)entry.getKey()) {
      case "USER":
        char[] userValue = properties.getUser2();
        value = userValue == null ? properties.getSafeProperty("LOGONID") : String.valueOf(userValue);
        break;
      case "PASSWORD":
        char[] passwordValue = properties.getPassword2();
        value = passwordValue == null ? "" : String.valueOf(passwordValue);
        break;
      case "NEWPASSWORD":
        char[] newPasswordValue = properties.getNewPassword2();
        value = newPasswordValue == null ? "" : String.valueOf(newPasswordValue);
        break;
      case "PROXYUSER":
        char[] proxyUserValue = properties.getProxyUser2();
        value = proxyUserValue == null ? "" : String.valueOf(proxyUserValue);
        break;
      case "PROXYPASSWORD":
        char[] proxyPasswordValue = properties.getProxyPassword2();
        value = proxyPasswordValue == null ? "" : String.valueOf(proxyPasswordValue);
        break;
      default:
        // Keywords are tried in declaration order, and the first non-empty value wins.
        value = properties.getSafeProperty((String)entry.getKey());
        int i = 0;
        // Fall back to the property's alternative keywords while no value is set
        while ((Strings.isEmptySequence(value)) && (i < ((Property)entry.getValue()).getKeywords().length))
          value = properties.getSafeProperty(((Property)entry.getValue()).getKeywords()[(i++)]);
      }

      // Entries are appended in registration order, and value is passed on even when it is still
      // null or empty.
      ConnectionStringBuilder.appendProperty(result, (String)entry.getKey(), value);
    }

    return result.toString();
  }

  /**
   * An exact name wins over a keyword; both lookups ignore case, and a null or empty key gives
   * null.
   */
  public Property getDefinition(String key) {
    if (Strings.isEmptySequence(key)) {
      return null;
    }

    Property p = this.definitionsByName.get(key.toUpperCase());
    if (p != null) {
      return p;
    }

    return this.definitionsByAlias.get(key.toUpperCase());
  }

  @Override
  public Property find(String name) {
    return getDefinition(name);
  }

  public Collection<Property> getDefinitions() {
    return this.definitionsByName.values();
  }

  /**
   * This getter and the ones after it look up names only, not keywords, so an alias key finds
   * nothing here.
   */
  public PropertyHandler getMetadata(String key) {
    Property property = this.definitionsByName.get(key.toUpperCase());
    return property == null ? null : property.getValidator();
  }

  public boolean isRequired(String key) {
    Property property = this.definitionsByName.get(key.toUpperCase());
    return (property != null) && (property.isFlag2());
  }

  public boolean isHidden(String key) {
    Property property = this.definitionsByName.get(key.toUpperCase());
    return (property != null) && (property.isFlag1());
  }

  public PropertyType getType(String key) {
    Property property = this.definitionsByName.get(key.toUpperCase());
    return property == null ? null : property.getType();
  }

  /**
   * A missing bound defaults to 0 for the minimum and to the type's largest value for the maximum.
   * Example: an INTEGER property with bounds 1 and 100 gives {1, 100}, while an ENUM, whose
   * minimum slot holds the choices array, gives {0, 2147483647}.
   */
  public long[] getRange(String key) {
    Property property = this.definitionsByName.get(key.toUpperCase());
    long min = 0L;
    if ((property.getMinimum() instanceof Integer)) {
      min = ((Integer)property.getMinimum()).intValue();
    }
    if ((property.getMinimum() instanceof Long)) {
      min = ((Long)property.getMinimum()).longValue();
    }
    long max = property.getType() == PropertyType.LONG ? 9223372036854775807L : 2147483647L;
    if ((property.getMaximum() instanceof Integer)) {
      max = ((Integer)property.getMaximum()).intValue();
    }
    if ((property.getMaximum() instanceof Long)) {
      max = ((Long)property.getMaximum()).longValue();
    }

    return new long[] { min, max };
  }

  /**
   * Returns the stored choices including any null entries, unlike the list built for the driver
   * metadata.
   */
  public String[] getEnumValues(String key) {
    return (String[])this.definitionsByName.get(key.toUpperCase()).getMinimum();
  }

  @Override
  public String lookupMessage(String key, String suffix)
  {
    // The suffix is appended directly, with no separator.
    String name = suffix == null ? key : key + suffix;

    // An exact match in any bundle beats a case-insensitive match, even one found in a
    // higher-priority bundle.
    for (ResourceBundle bundle : this.bundles) {
      if (bundle.containsKey(name)) {
        return bundle.getString(name);
      }
    }

    // The fallback compares lower-cased keys across every key of each bundle and returns null when
    // nothing matches.
    String unifiedKey = name.toLowerCase();
    for (ResourceBundle bundle : this.bundles) {
      for (String possibleKey : bundle.keySet()) {
        if (possibleKey.toLowerCase().equals(unifiedKey)) {
          return bundle.getString(possibleKey);
        }
      }
    }

    return null;
  }
}
