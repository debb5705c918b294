/*
 * Represents one table column and builds it in one of three ways: from a type name, by copying a
 * template column, or by parsing a compact definition string against DEFINITION_PATTERN. The
 * definition constructor fills in the path, parameter, flag letters, label or export name,
 * precision and scale, and extended attributes, then rebuilds the native type to carry that
 * precision and scale. parseNativeAttributes and persistNativeAttributes read and write the same
 * fields as namespaced XML attributes. Extended attributes make the round trip as comma-separated
 * key=value text through parseAttributes and formatAttributes. isSame compares these fields on top
 * of the base comparison, and formatValue hands values to the type's converter.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.ApiEndpoint;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.FieldContainer;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaElement;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.AbstractTypeConverter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class ZephyrColumn
  extends BaseColumn
{
  private String exportName;
  private String path;
  private String parameter;
  private String definition;
  private Map<String, String> extendedAttributes;
  
  /**
   * The name doubles as the external native type name for the lookup, and an unknown name falls
   * back to the default string type; insert and update rights come straight from the parent table.
   */
  protected ZephyrColumn(ZephyrTable parent, String name)
  {
    super(parent, name);
    ZephyrTypeFactory typeRegistry = (ZephyrTypeFactory)this.factory.getTypeFactory();
    ZephyrType type = (ZephyrType)typeRegistry.getTypeByExternalNativeName(name);
    this.nativeType = (type == null ? typeRegistry.getDefaultString(null) : type);
    this.hsqlType = this.nativeType.getTypeTemplate();
    this.extendedAttributes = null;
    setCreateable(parent.canInsert());
    setUpdateable(parent.canUpdate());
  }
  
  public ZephyrColumn(FieldContainer parent, String name)
  {
    super(parent, name);
    ZephyrTypeFactory typeRegistry = (ZephyrTypeFactory)this.factory.getTypeFactory();
    // Unlike the table constructor, the type is looked up by the inherited nativeTypeName field
    // rather than by the name argument.
    ZephyrType type = (ZephyrType)typeRegistry.getTypeByExternalNativeName(this.nativeTypeName);
    this.nativeType = (type == null ? typeRegistry.getDefaultString(null) : type);
    this.hsqlType = this.nativeType.getTypeTemplate();
    this.extendedAttributes = null;
    setCreateable(parent.getObject().canInsert());
    setUpdateable(parent.getObject().canUpdate());
  }
  
  public ZephyrColumn(ApiEndpoint parent, ZephyrColumn template)
  {
    super(parent, template);
    this.definition = template.definition;
    this.exportName = template.exportName;
    this.nativeType = template.nativeType;
    this.path = template.path;
    this.parameter = template.parameter;
    if (template.extendedAttributes != null) {
      // The attribute map is copied into a new LinkedHashMap, so edits to the copy do not reach
      // the template, while nativeType itself is shared.
      this.extendedAttributes = new LinkedHashMap<>(template.extendedAttributes);
    }
    this.hsqlType = this.nativeType.getTypeTemplate();
  }
  
  @Override
  protected ZephyrColumn copyOf(Map<MetaElement, String> ids, boolean preservePK, int options)
  {
    // The copy constructor carries the Zephyr-specific fields, and copyOfImpl then applies the
    // ids, key and option handling.
    ZephyrColumn copy = new ZephyrColumn((ApiEndpoint)this.owner, this);
    
    return (ZephyrColumn)copyOfImpl(copy, ids, preservePK, options);
  }
  
  // Definition format: [parameter=]path,type[(precision[.scale])][,flags[,label or `exportName`]][,key=value...]
  public ZephyrColumn(ZephyrTable parent, String name, String definition)
  {
    // No statement can come before super, so the static externalNameOf parses the definition
    // separately to hand the base class the type's external name; setName below then assigns the
    // real column name.
    super(parent, externalNameOf((ZephyrTypeFactory)parent.getFactory().getTypeFactory(), definition));
    
    this.definition = definition;
    // Example: "id=ident,integer(10),pr,`ID`,k=v" gives group 1 "id", group 2 "ident", group 3
    // "integer", group 4 "10", group 5 null, group 6 "pr", group 7 "`ID`" and group 8 ",k=v".
    Matcher match = DEFINITION_PATTERN.matcher(definition.trim());
    if (!match.matches()) {
      throw new RuntimeException("Internal error in metadata definition for \"" + parent.getName() + '.' + name + '=' + definition + '"');
    }
    setName(name);
    this.parameter = (match.group(1) == null ? null : match.group(1).trim());
    
    String field = match.group(2).trim();
    // An empty path segment, as in ",integer", makes the path default to the column name.
    this.path = (field.length() == 0 ? name : field);
    
    ZephyrTypeFactory typeRegistry = (ZephyrTypeFactory)this.factory.getTypeFactory();
    String typeName = match.group(3).trim();
    ZephyrType type = (ZephyrType)typeRegistry.getTypeByInternalNativeName(typeName);
    // Unknown type names do not fail; the column silently becomes the default string type.
    if (type == null) {
      type = (ZephyrType)typeRegistry.getDefaultString(null);
    }
    setFormatting(type.getFormatting());
    String attributes = "";
    if (match.group(6) != null) {
      attributes = match.group(6).trim();
    }
    // Each letter in the flags group switches on one column property
    setFromHttpContent(attributes.contains("b"));
    // contains ignores order and repetition, and letters not tested here have no effect.
    setGenerated(attributes.contains("c"));
    setDeleteFlag(attributes.contains("d"));
    setEchoed(attributes.contains("e"));
    setFromHttpHeader(attributes.contains("h"));
    setErrorIgnorable(attributes.contains("g"));
    setMandatory(attributes.contains("m"));
    // The 'n' letter works in reverse: columns are nullable unless it is present.
    setNullable(!attributes.contains("n"));
    // An ordinal of 0 marks the column as a key, and -1 means it is not one.
    this.primaryKeyOrdinal = (attributes.contains("p") ? 0 : -1);
    // 'r' and generated columns block both insert and update, while 'o' blocks only update; the
    // parent table's rights still apply on top.
    setUpdateable((!attributes.contains("r")) && (!isGenerated()) && (!attributes.contains("o")) && (parent.canUpdate()));
    setCreateable((!attributes.contains("r")) && (!isGenerated()) && (parent.canInsert()));
    this.filterable = (attributes.contains("s") ? 0 : 1023);
    setLastUpdated(attributes.contains("t"));
    setUnique(attributes.contains("u"));
    setRowId(attributes.contains("w"));
    
    String remainder = null;
    if (match.group(7) != null) {
      remainder = match.group(7).trim();
    }
    // A remainder wrapped in backticks with at least one character inside becomes exportName;
    // anything else, including null or "``", is stored as the label.
    if ((remainder != null) && (remainder.length() > 2) && (remainder.charAt(0) == '`') && (remainder.charAt(remainder.length() - 1) == '`'))
    {
      this.exportName = remainder.substring(1, remainder.length() - 1);
    }
    else
    {
      this.label = remainder;
      this.exportName = null;
    }
    String precisionString = null;
    String scaleString = null;
    
    int intValue = 0;
    if (match.group(4) != null) {
      precisionString = match.group(4).trim();
    }
    if (match.group(5) != null) {
      scaleString = match.group(5).trim();
    }
    int length = type.getLength();
    int precision = type.getJDBCPrecision();
    int scale = type.getJDBCScale();
    // When the type's precision source is 3, any precision text in the definition is ignored and
    // the type's defaults stay.
    if ((precisionString != null) && (type.getPrecisionSource() != 3)) {
      // The pattern only accepts the upper-case "MAX", which maps to 16777215; in "MAX.2" the
      // scale is not parsed.
      if (precisionString.toUpperCase().equals("MAX")) {
        intValue = 16777215;
      } else if (StringUtils.isNullOrEmpty(scaleString)) {
        intValue = Integer.parseInt(precisionString);
      } else {
        // Scale uses a dot because commas separate fields, so "decimal(10.2)" gives precision 10
        // and scale 2.
        intValue = Integer.parseInt(precisionString);
        scale = Integer.parseInt(scaleString);
      }
      // With source 2, "varchar(50)" sets both length and precision to 50; otherwise only
      // precision changes and length keeps the type default.
      if (type.getPrecisionSource() == 2)
      {
        length = intValue;
        precision = intValue;
      }
      else
      {
        precision = intValue;
      }
    }
    this.length = length;
    this.precision = precision;
    this.scale = scale;
    // The registered type is replaced by a copy carrying this column's precision and scale, and
    // hsqlType is then derived from that copy.
    this.nativeType = typeRegistry.copyType(type.getNativeTypeId(), type
      .getNativeTypeId(), Long.valueOf(this.precision), Integer.valueOf(this
      .scale), type.getTypeAttributes());
    this.hsqlType = this.nativeType.getTypeTemplate();
    // Group 8 always takes part in a successful match, so a definition without extras yields an
    // empty map rather than null.
    this.extendedAttributes = parseAttributes(match.group(8));
  }
  
  public ZephyrType getDataType()
  {
    return (ZephyrType)this.nativeType;
  }
  
  public boolean isArray()
  {
    return this.nativeType.isArray();
  }
  
  /**
   * This mirrors the constructor's type lookup; it returns null on a mismatch, and the constructor
   * then throws its own error once its body runs.
   */
  private static String externalNameOf(ZephyrTypeFactory typeRegistry, String definition)
  {
    Matcher match = DEFINITION_PATTERN.matcher(definition.trim());
    if (!match.matches()) {
      return null;
    }
    String typeName = match.group(3).trim();
    ZephyrType type = (ZephyrType)typeRegistry.getTypeByInternalNativeName(typeName);
    if (type == null) {
      type = (ZephyrType)typeRegistry.getDefaultString(null);
    }
    return type.getExternalNativeName();
  }
  
  /**
   * This is the inverse of parseAttributes and keeps map order; an empty or null map gives null,
   * so nothing is persisted for it.
   */
  private String formatAttributes(Map<String, String> attributes)
  {
    if ((attributes == null) || (attributes.size() == 0)) {
      return null;
    }
    StringBuilder b = new StringBuilder();
    for (Map.Entry<String, String> entry : attributes.entrySet())
    {
      if (b.length() > 0) {
        b.append(',');
      }
      b.append(entry.getKey()).append('=').append(entry.getValue());
    }
    return b.toString();
  }
  
  /**
   * Only pairs split into exactly two parts by '=' are kept, so "flag" and "a=b=c" are dropped; a
   * duplicate key keeps its last value, and spaces around '=' stay in the key and value.
   */
  private Map<String, String> parseAttributes(String defn)
  {
    if (defn == null) {
      return null;
    }
    String[] pairs = defn.trim().split(",");
    Map<String, String> result = new LinkedHashMap<>();
    for (String pair : pairs)
    {
      String[] parts = pair.trim().split("=");
      if (parts.length == 2) {
        result.put(parts[0], parts[1]);
      }
    }
    return result;
  }
  
  @Override
  protected void parseNativeAttributes(XMLStreamReader reader)
    throws XMLStreamException
  {
    // Missing attributes read back as null, so strings that were never written restore to null.
    this.exportName = reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "exportName");
    this.path = reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "path");
    this.parameter = reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "parameter");
    setMandatory(getAttributeValue(reader, "http://datadirect.com/cloud/native/zephyr", "mandatory", false));
    setFromHttpContent(getAttributeValue(reader, "http://datadirect.com/cloud/native/zephyr", "content", false));
    setFromHttpHeader(getAttributeValue(reader, "http://datadirect.com/cloud/native/zephyr", "header", false));
    setErrorIgnorable(getAttributeValue(reader, "http://datadirect.com/cloud/native/zephyr", "ignorance", false));
    this.extendedAttributes = parseAttributes(reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "extendedAttributes"));
    

    // The length fix runs after the base class has read its attributes; a zero length on a CHAR
    // (1), VARCHAR (12) or LONGVARCHAR (-1) column is replaced by the type's precision.
    super.parseNativeAttributes(reader);
    int type = this.nativeType.getSqlType();
    if ((this.length == 0) && ((type == 1) || (type == 12) || (type == -1))) {
      this.length = this.nativeType.getJDBCPrecision();
    }
  }
  
  @Override
  protected void persistNativeAttributes(XMLStreamWriter writer)
    throws XMLStreamException
  {
    // Strings are written only when non-empty, so null and "" both read back as null, while
    // booleans are always written.
    writeStringAttribute(writer, "exportName", exportName);
    writeStringAttribute(writer, "path", path);
    writeStringAttribute(writer, "parameter", parameter);
    writeBooleanAttribute(writer, "mandatory", isMandatory());
    writeBooleanAttribute(writer, "content", fromHttpContent());
    writeBooleanAttribute(writer, "header", fromHttpHeader());
    writeBooleanAttribute(writer, "ignorance", canIgnoreError());
    writeStringAttribute(writer, "extendedAttributes", formatAttributes(extendedAttributes));
   
     super.persistNativeAttributes(writer);
  }
  
  private void writeStringAttribute(XMLStreamWriter writer, String key, String value)
    throws XMLStreamException
  {
    if (!StringUtils.isNullOrEmpty(value)) {
      writer.writeAttribute("z", "http://datadirect.com/cloud/native/zephyr", key, value);
    }
  }
  
  private void writeBooleanAttribute(XMLStreamWriter writer, String key, boolean flag)
    throws XMLStreamException
  {
    writer.writeAttribute("z", "http://datadirect.com/cloud/native/zephyr", key, flag ? "true" : "false");
  }
  
  @Override
  public boolean isSame(BaseMetaField column)
  {
    if (!(column instanceof ZephyrColumn)) {
      return false;
    }
    ZephyrColumn other = (ZephyrColumn)column;
    // Extended attributes are compared as formatted text, so insertion order matters and a null
    // map equals an empty one.
    return (super.isSame(column)) && (areObjectsEquivalent(this.exportName, other.exportName)) && (areObjectsEquivalent(this.path, other.path)) && (areObjectsEquivalent(this.parameter, other.parameter)) && (areObjectsEquivalent(formatAttributes(this.extendedAttributes), formatAttributes(other.extendedAttributes)));
  }
  
  public AbstractTypeConverter<?> getTypedAccessor()
  {
    return (AbstractTypeConverter)this.nativeType.getAccessor();
  }
  
  public String formatValue(Object value, AbstractPhoenixSession session) throws ConversionException
  {
    if (value == null) {
      // A null value renders as the literal text null without consulting the converter.
      return "null";
    }
    AbstractTypeConverter accessor = (AbstractTypeConverter)this.nativeType.getAccessor();
    

    // The converter builds the query form of the value using this column and the session, and its
    // result is turned into text.
    return accessor.asQuery(value, this, session).toString();
  }
  
  public String getExportName()
  {
    return this.exportName;
  }
  
  boolean hasLongData()
  {
    return ((ZephyrType)this.nativeType).isLongData();
  }
  
  String getDefaultValueExpression()
  {
    return null;
  }
  
  public String getPath()
  {
    return this.path;
  }
  
  public String getParameter()
  {
    return this.parameter;
  }
  
  @Override
  public String toString()
  {
    return this.name + " " + this.nativeType;
  }
  
  public String getDefinition()
  {
    return this.definition;
  }
  
  public Map<String, String> getExtendedAttributes()
  {
    return this.extendedAttributes;
  }
  
  public String getExtendedAttribute(String key)
  {
    return this.extendedAttributes == null ? null : this.extendedAttributes.get(key);
  }
  
  @Override
  public BaseType getNativeType()
  {
    return getDataType();
  }
  
  /**
   * The groups are: 1 parameter, 2 path, 3 type name, 4 precision or MAX, 5 scale, 6 flag letters,
   * 7 label or backticked export name, and 8 the trailing ",key=value" pairs.
   */
  static final Pattern DEFINITION_PATTERN = Pattern.compile("(?:([^=,]+)(?:=))?([^,]*),([^,(]+)(?:\\((\\d+|MAX)(?:\\.(\\d+))?\\))?(?:,([^,=]*)(?:(?:,)([^,=]+))?)?((?:,[^=]+=[^,]+)*)");
  
  static class NameValue
  {
    String value;
    String text;
  }
}
