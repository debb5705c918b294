/*
 * Turns Java values into DataElement instances through one shared instance. A null input becomes a
 * per-name cached null element. False, true and unnamed strings are also cached, in synchronized
 * weak maps keyed by name or by text. Every other value gets a fresh element. forceValue picks the
 * element class from a DataType, wrap picks it from the Java class, and the many other methods are
 * aliases that delegate to these.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ElementFactory {
  public final static ElementFactory INSTANCE = new ElementFactory();
  /** The same factory, under the names the readers use. */
  public final static ElementFactory ELEMENTS = INSTANCE;
  public final static ElementFactory instance = INSTANCE;
  /**
   * Each cache is a WeakHashMap wrapped by synchronizedMap. Single get or put calls are
   * synchronized, but a get followed by a put is not one atomic step.
   */
  private final Map<String, DataElement> nullValues;
  private final Map<String, DataElement> simpleValues;
  private final Map<String, DataElement> falseValues;
  private final Map<String, DataElement> emptyStringValues;

  private ElementFactory() {
    nullValues = Collections.synchronizedMap(new WeakHashMap<>());
    simpleValues = Collections.synchronizedMap(new WeakHashMap<>());
    falseValues = Collections.synchronizedMap(new WeakHashMap<>());
    emptyStringValues = Collections.synchronizedMap(new WeakHashMap<>());
  }

  /**
   * While an entry is kept, the same name yields the same shared element, so callers should not
   * change it.
   */
  public DataElement nullValue(final String name) {
    DataElement el = nullValues.get(name);
    if (el == null) {
      el = new FieldUtils(name);
      nullValues.put(name, el);
    }
    return el;
  }

  /**
   * Example: false gives the cached BooleanValue, true gives the cached BooleanField from
   * simpleValue, and null gives the null element.
   */
  public DataElement boolValue(final String name, final Boolean val) {
    if (val == null)
      return nullValue(name);
    return val ? simpleValue(name) : falseValue(name);
  }

  /**
   * The cache holds BooleanField elements; this is the true case of boolValue and forceValue.
   */
  public DataElement simpleValue(final String name) {
    DataElement el = simpleValues.get(name);
    if (el == null) {
      el = new BooleanField(name);
      simpleValues.put(name, el);
    }
    return el;
  }

  public DataElement falseValue(final String name) {
    DataElement el = falseValues.get(name);
    if (el == null) {
      el = new BooleanValue(name);
      falseValues.put(name, el);
    }
    return el;
  }

  public DataElement guid(final String name, final String val) {
    if (val == null)
      return nullValue(name);
    return new GuidValue(name, val);
  }

  public DataElement doubleValue(final String name, final Double val) {
    if (val == null)
      return nullValue(name);
    return new DoubleField(name, val);
  }

  public DataElement intValue(final String name, final Integer val) {
    if (val == null)
      return nullValue(name);
    return new IntegerValue(name, val);
  }

  public DataElement longValue(final String name, final Long val) {
    if (val == null)
      return nullValue(name);
    return new BigIntValue(name, val);
  }

  public DataElement decimalValue(final String name, final BigDecimal val) {
    if (val == null)
      return nullValue(name);
    return new DecimalField(name, val);

  }

  public DataElement stringValue(final String name, final CharSequence val) {
    if (val == null)
      return nullValue(name);
    // Null or empty names go to the cache keyed by text; a non-empty name gets a new StringField
    // on every call.
    if ((name == null) || name.isEmpty()) {
      return unnamedString(val);
    }
    return new StringField(name, val.toString());
  }

  /**
   * Example: two calls with the text "a" return the same element. A null value gives
   * nullValue("").
   */
  public DataElement unnamedString(final CharSequence value) {
    if (value == null)
      return nullValue("");
    final String val = value.toString();
    DataElement el = emptyStringValues.get(val);
    if (el == null) {
      // The element gets its own String copy, so it does not refer to the weak map's key object.
      el = new StringField("", new String(val));
      emptyStringValues.put(val, el);
    }
    return el;
  }

  public DataElement binaryValue(final String name, final BinaryValue blob) {
    if (blob == null)
      return nullValue(name);
    return new RawField(name, blob);
  }

  public DataElement rawValue(final String name, final CharSequence val) {
    if (val == null)
      return nullValue(name);

    // Produces an element of type JSON that keeps the text as given.
    return new RawValue2(name, val.toString());
  }

  @SuppressWarnings("unchecked")
  public DataElement forceValue(String name, DataType type, Object data) {
    DataElement res = null;
    // Null data overrides any requested type. Boolean true switches to Simple, so both boolean
    // cases land in the same caches as falseValue and simpleValue.
    if (data == null) {
      type = DataType.Null;
    } else if ((type == DataType.Boolean) && ((Boolean) data)) {
      type = DataType.Simple;
    }
    switch (type) {
      case Hierarchy:
        res = new HierarchyValue(name, (String) data);
        break;
      case GUID:
        res = new GuidValue(name, (String) data);
        break;
      case VarCharIgnoreCase:
      case LongVarChar:
      case Clob:
      case Char:
      case NVarChar:
        res = new ValueField<>(name, type, (String) data);
        break;
      case VarChar:
        res = new StringField(name, (String) data);
        break;
      // All three types become IntegerValue, which reports Integer from getDataType. Any Number is
      // accepted and narrowed, so forceValue("a", TinyInt, 5L) yields an Integer element holding
      // 5.
      case SmallInt:
      case TinyInt:
      case Integer:
        res = new IntegerValue(name, (Number) data);
        break;
      case BigInt:
        // Unlike the integer cases, this needs exactly a Long.
        res = new BigIntValue(name, (Long) data);
        break;
      case Decimal:
      case Numeric:
        res = new DecimalField(name, (BigDecimal) data);
        break;
      case Time:
        res = new TimeField(name, (TimeValue) data);
        break;
      case TimeWithTimeZone:
        res = new ValueField<>(name, type, (TimeValue) data);
        break;
      case Date:
        res = new DateField(name, (TimestampValue) data);
        break;
      case Timestamp:
        res = new TimestampField(name, (TimestampValue) data);
        break;
      case TimestampWithTimeZone:
        res = new ValueField<>(name, type, (TimestampValue) data);
        break;
      case Real:
      case Float:
      case Double:
        // All three types need a Double and produce the same DoubleField.
        res = new DoubleField(name, (Double) data);
        break;
      case Binary:
      case Blob:
      case Bit:
      case LongVarBinary:
      case VarBinary:
        res = new BinaryField(name, type, (BinaryValue) data);
        break;
      case Position:
        res = new PositionField(name, (Integer) data);
        break;
      case Null:
        // These three cached cases share their maps with nullValue, falseValue and simpleValue, so
        // either path returns the same instance for a name.
        res = nullValues.computeIfAbsent(name,
          n -> (new FieldUtils(name)));
        break;
      case Boolean:
        res = falseValues.computeIfAbsent(name,
          n -> (new BooleanValue(name)));
        break;
      case Simple:
        res = simpleValues.computeIfAbsent(name,
          n -> (new BooleanField(name)));
        break;
      default:
        // Types with no case, such as List, Map and UDT, throw here; containers come from
        // fromDescriptor.
        throw new RuntimeException("Cannot force value " + type + " into a primitive type");
    }
    return res;
  }

  /**
   * Every result is unnamed, and the instanceof checks run in order. For example, 7 gives an
   * IntegerValue holding 7, and true gives the cached unnamed BooleanField. A DataElement is
   * returned unchanged; any other object becomes a string from toString.
   */
  public DataElement wrap(final Object obj) {
    if (obj == null) {
      return INSTANCE.nullValue("");
    } else if (obj instanceof String) {
      return INSTANCE.stringValue("", (String) obj);
    } else if (obj instanceof Integer) {
      return INSTANCE.intValue("", (Integer) obj);
    } else if (obj instanceof BigDecimal) {
      return INSTANCE.decimalValue("", (BigDecimal) obj);
    } else if (obj instanceof Double) {
      return INSTANCE.doubleValue("", (Double) obj);
    } else if (obj instanceof Long) {
      return INSTANCE.longValue("", (Long) obj);
    } else if (obj instanceof TimestampValue) {
      return INSTANCE.forceValue("", DataType.Timestamp, obj);
    } else if (obj instanceof TimeValue) {
      return INSTANCE.forceValue("", DataType.Time, obj);
    } else if (obj instanceof BinaryValue) {
      return INSTANCE.forceValue("", DataType.VarBinary, obj);
    } else if (obj instanceof Boolean) {
      return INSTANCE.boolValue("", (Boolean) obj);
    }
    if (obj instanceof DataElement)
      return (DataElement) obj;
    return INSTANCE.stringValue("", obj.toString());
  }

  /**
   * Only List, Map and UDT are handled, each giving an empty container with the entry's name. Any
   * other type fails the assertion when assertions are on, and returns null otherwise.
   */
  public DataElement fromDescriptor(MetaPath.MetaEntry desc) {
    DataElement data = null;
    switch (desc.type) {
      case List:
        data = new ListElement(desc.name);
        break;
      case Map:
        data = new MapElement(desc.name);
        break;
      case UDT:
        data = new UdtElement(desc.name);
        break;
      default:
        assert false;
    }
    return data;
  }

  /*
   * The factory methods under the names the readers and the row use. Each is the same as the
   * method it calls.
   */

  public DataElement newElement(final String name, final DataType type, final Object value) {
    return forceValue(name, type, value);
  }

  public DataElement newElement(final String name, final Double value) {
    return doubleValue(name, value);
  }

  public DataElement newElement(final String name, final Long value) {
    return longValue(name, value);
  }

  public DataElement newTrueElement(final String name) {
    // Goes through boolValue, which leads to the cached BooleanField from simpleValue.
    return boolValue(name, Boolean.TRUE);
  }

  public DataElement newFalseElement(final String name) {
    // Skips boolValue and returns the cached BooleanValue directly.
    return falseValue(name);
  }

  public DataElement newInteger(final String name, final Integer value) {
    return intValue(name, value);
  }

  public DataElement newIntegerElement(final String name, final Integer value) {
    return intValue(name, value);
  }

  public DataElement newStringElement(final String name, final String value) {
    return stringValue(name, value);
  }

  public DataElement newText(final String name, final CharSequence value) {
    return stringValue(name, value);
  }

  public DataElement newTyped(final String name, final DataType type, final Object value) {
    return forceValue(name, type, value);
  }

  /** An unnamed element for the value; text stays text. */
  public DataElement newValue(final Object value) {
    return value instanceof CharSequence ? unnamedString((CharSequence) value) : wrap(value);
  }

  public DataElement ofLong(final String name, final long value) {
    // The primitive long is boxed, so the null branch of longValue is never taken here.
    return longValue(name, value);
  }

  public DataElement ofString(final String name, final String value) {
    return stringValue(name, value);
  }

  public DataElement createString(final String name, final String value) {
    return stringValue(name, value);
  }

  public DataElement createTrue(final String name) {
    return boolValue(name, Boolean.TRUE);
  }

  public DataElement createFalse(final String name) {
    return falseValue(name);
  }

  public DataElement createInteger(final String name, final int value) {
    return intValue(name, value);
  }

  public DataElement createLong(final String name, final long value) {
    return longValue(name, value);
  }

  public DataElement createDecimal(final String name, final DataType type, final BigDecimal value) {
    // The type, not the BigDecimal, decides the element; a type with no Decimal or Numeric case
    // may fail its cast or throw.
    return forceValue(name, type, value);
  }

  public DataElement create(final String name, final DataType type, final Object value) {
    return forceValue(name, type, value);
  }

  /** An empty container for a path step (list, map or UDT). */
  public DataElement createField(final MetaPath.MetaEntry entry) {
    return fromDescriptor(entry);
  }

  public DataElement createField(final String name, final DataType type, final Object value) {
    return forceValue(name, type, value);
  }

  public DataElement createField(final String name, final BinaryValue value) {
    return binaryValue(name, value);
  }

  /** A field holding JSON text as is. */
  public DataElement createJsonField(final String name, final String json) {
    return rawValue(name, json);
  }

  /** A raw field holding the bytes. */
  public DataElement newRaw(final String name, final byte[] bytes) {
    // A null name is replaced with DataElement.EMPTY_NAME. Unlike the other factory methods, this
    // one has no null-value branch and always builds a new RawField.
    return new RawField(name == null ? DataElement.EMPTY_NAME : name, com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory.ofBytes(bytes));
  }

  /** A string element; see stringValue. */
  public DataElement fromString(final String name, final String value) {
    return stringValue(name, value);
  }
}
