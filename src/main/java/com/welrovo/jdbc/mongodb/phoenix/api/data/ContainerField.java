/*
 * Holds named child elements in insertion order, keyed by each element's own name. A lookup is an
 * exact key match, or a regular expression match when the name starts with '~'. putOrRemove treats
 * the factory's null element type as a delete. The text form is a braced, comma-separated list of
 * named children.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ContainerField extends DataElement implements Iterable<Map.Entry<String, DataElement>> {
  /**
   * The put methods key each element by its _name. A later element with the same name replaces the
   * earlier one but keeps the original position, because LinkedHashMap keeps insertion order on
   * re-put.
   */
  protected LinkedHashMap<String, DataElement> fields;

  ContainerField(final String name) {
    super(name);
    fields = new LinkedHashMap<>();
  }

  ContainerField(final String name, final int count) {
    super(name);
    fields = new LinkedHashMap<>(count);
  }

  @Override
  public int size() {
    return fields.size();
  }

  @Override
  public Iterator<Map.Entry<String, DataElement>> iterator() {
    return fields.entrySet().iterator();
  }

  public String[] getKeys() {
    // Both arrays are snapshots taken in insertion order; changing them does not change the
    // container.
    return fields.keySet().toArray(new String[fields.size()]);
  }

  public DataElement[] getValues() {
    return fields.values().toArray(new DataElement[fields.size()]);
  }

  public DataElement getField(String name) {
    DataElement field = null;
    // A leading '~' marks the rest of the name as a regular expression
    if (name.startsWith("~") && (name.length() != 1)) {
      field = findByPattern(name.substring(1));
    } else {
      field = fields.get(name);
    }
    return field;
  }

  /**
   * The pattern is compiled on every call and must match the whole name, because matches() is
   * used. The first match in insertion order wins. A malformed pattern throws
   * PatternSyntaxException, and null values are skipped.
   */
  public DataElement findByPattern(String pattern) {
    Pattern pat = Pattern.compile(pattern);
    for (DataElement el : fields.values()) {
      if (el == null)
        continue;
      Matcher matcher = pat.matcher(el._name);
      if (matcher.matches())
        return el;
    }
    return null;
  }

  /**
   * FieldUtils is the element type ElementFactory.nullValue produces, so putting a null-valued
   * element deletes its key instead of storing it.
   */
  public void putOrRemove(DataElement el) {
    if (el instanceof FieldUtils) {
      fields.remove(el._name);
    } else {
      fields.put(el._name, el);
    }
  }

  public void put(DataElement el) {
    fields.put(el._name, el);
  }

  public void putIfPresent(DataElement el) {
    // A null argument is ignored, where put would fail on el._name.
    if (el != null)
      fields.put(el._name, el);
  }

  @Override
  public StringBuilder appendTo(final StringBuilder buffer, final boolean withName) {
    if (withName) {
      appendName(buffer);
    }
    buffer.append('{');
    boolean first = true;
    for (DataElement el : fields.values()) {
      if (first)
        first = false;
      else
        buffer.append(',');
      if (el == null) {
        buffer.append("null");
        continue;
      }
      // Unlike CollectionField, children are printed with their names, giving key:value pairs.
      el.appendTo(buffer, true);
    }
    buffer.append('}');
    return buffer;
  }

  /**
   * The new map receives the same child element objects, not copies, under the same keys and
   * order.
   */
  public MapElement copyToMap() {
    MapElement res = new MapElement(_name);
    for (DataElement el : fields.values()) {
      res.entries.put(el._name, el);
    }
    return res;
  }

  public void removeField(String name) {
    fields.remove(name);
  }

  /** Same as getField. */
  public DataElement getMember(String name) {
    return getField(name);
  }

  /** The single field a one-field container wraps; any other container is returned as is. */
  public DataElement unwrap() {
    return size() == 1 ? getValues()[0] : this;
  }
}
