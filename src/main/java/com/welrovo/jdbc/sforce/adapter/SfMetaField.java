/*
 * Represents one column of a cloud object in the metadata catalog, built either from a describe
 * result through initialize or from a type name plus persisted XML. initialize fills in flags,
 * dimensions and picklist option sets, and adds the parent and child relationships of the owning
 * object. postInitialize later settles the mapped type, accessor and type template, which the
 * query, bulk and native value formatting methods depend on. The custom flag round-trips through
 * XML attributes, and copies refer to the same mapped type and accessor as their source.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.NameValuePair;
import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.MetaField;
import com.welrovo.jdbc.sforce.phoenix.api.MetaObject;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ChildRelationship;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaKey;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaOwner;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.OptionSet;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.PickListEntry;
import com.welrovo.jdbc.sforce.phoenix.api.type.BaseType;
import com.welrovo.jdbc.sforce.phoenix.sql.types.Collation;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapFieldType;

import java.sql.Types;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SfMetaField extends MetaField implements SfTypes
{

static String footprint = "$Revision$";

/**
 * Type used for value conversion and reported by getNativeTypeId; it equals the declared type
 * until postInitialize remaps it.
 */
BaseType mappedType;

private boolean custom;
private boolean audit;
public SfAccessor<?>accessor;

/**
 * Length and precision both start from the type's JDBC precision; initialize later overwrites them
 * from the describe result for numeric and string types.
 */
SfMetaField(MetaOwner owner, SfType type)
  {
  super(owner, type.getExternalNativeName());

  this.type = type;
  SfType stype = (SfType) this.type; 
 
  this.length = type.getJDBCPrecision();
  this.precision = type.getJDBCPrecision();
  setGenerated(stype.isGenerated());
  setNullable(stype.isNullable());
  setUpdateable(stype.isUpdateable());
  setRowId(stype.isRowId());
  setRefId(stype.isRefId()); 
  setCreateable(stype.isUpdateable());
  this.primaryKeyOrdinal = stype.getPrimaryKeyOrdinal();
  this.filterableFlags = stype.getFilterable();
  }

/**
 * The copy refers to the same mapped type and accessor objects as the source instead of building
 * new ones.
 */
private SfMetaField(SfMetaField source)
  {
  super((MetaObject)source.parentObject, source);  
  this.mappedType = source.mappedType;  
  this.custom = source.custom;
  this.audit = source.audit;
  this.accessor = source.accessor;
  }
  
  
/**
 * Ignores the attribute map and both flags and returns a plain copy of this field.
 */
@Override
protected SfMetaField copyOf(Map<MetaKey,String> attrs, boolean initializeParentRelationships, int copyFlags)
  {
  return (new SfMetaField(this));
  }

@Override
protected void parseNativeAttributes(XMLStreamReader xsr) throws XMLStreamException
  { 
  // A missing attribute reads as false, which matches persistNativeAttributes writing it only when
  // true.
  custom = getAttributeValue(xsr, "http://vendor.example/cloud/native/sforce", "custom", false);
  super.parseNativeAttributes(xsr);
  }
  
@Override
protected void persistNativeAttributes(XMLStreamWriter xsw) throws XMLStreamException
  {
  if (this.custom)
    xsw.writeAttribute("sf", "http://vendor.example/cloud/native/sforce", "custom", "true");
  }

/**
 * Returns the declared type's name, which can differ from the mapped type behind getNativeTypeId
 * once postInitialize remaps a whole number.
 */
@Override
public String getMappedTypeName()
  {
  return (this.type.getExternalNativeName());
  }

/**
 * Order matters here: the mapped type must be settled before the type template and accessor are
 * taken from it, and super.postInitialize runs last on the finished state. Example: with
 * NumberFieldMapping set to EmulateInteger, a type 10 field with precision 8 and scale 0 is mapped
 * to factory type 9 and gets that type's accessor, while precision 10 or any nonzero scale keeps
 * type 10.
 */
@Override  
protected void postInitialize(ConnectionContext c)
  { 
  this.audit = SfMetaData.isAuditField(name);
  SfFactory factory = (SfFactory) c.getFactory();
  SfTypeFactory typeFactory = factory.getTypeFactory();
  // The declared type decides below whether the current length is kept as the custom string
  // length.
  SfType stype = (SfType) this.type;
  
  /* mapping defaults to field's type */
  this.mappedType = this.type;

  /* multi-select picklist */
  if (this.mappedType.getNativeTypeId() == 2)
    this.length = ((SfMetaData)this.parentObject.getMetaData()).getConfigOptions().getInt("MultiSelectPickListLength");

  /* whole numbers may be mapped to an integer type */
  if ((this.mappedType.getNativeTypeId() == 10) 
        && (this.scale == 0) 
        && (this.precision <= 9) 
        && (((SfMetaData) this.parentObject.getMetaData()).getConfigOptions().getString("NumberFieldMapping").equals("EmulateInteger")))
    this.mappedType = typeFactory.getType(9);
  
    /* string types are treated special */
  if (this.type.isString())
    {
    SfMetaData md = (SfMetaData) this.parentObject.getOwner().getMetaData();

    /* if we specified custom length / collation we should keep them */
    Long ccsid = stype.useCustomLengthForDefault() ? Long.valueOf(this.length) : null;
    // Collation follows the case sensitivity that initialize read from the describe result.
    Collation collat = isCaseSensitive() ? md.getSensitiveCollation() : md.getInsensitiveCollation();
    
    // When the type asks for a custom length by default, the current length is passed as ccsid,
    // already replaced by the configured value for multi-select picklists; otherwise null is
    // passed.
    alterStringType(this.type.getNativeTypeId(), ccsid, collat);
    // Re-read right after the call so that mappedType follows whatever type alterStringType leaves
    // in this.type.
    this.mappedType = this.type;
    }

  // Both come from the mapped type, so an emulated whole number formats its values with the
  // integer type's accessor.
  this.typeTemplate = this.mappedType.getTypeTemplate();
  this.accessor = (SfAccessor) this.mappedType.getAccessor();
  
  /* alter precision / scale if decimal-ish type */
  switch (this.type.getSqlType())
    {
    // Decimal-like declared types are re-dimensioned with the precision and scale that initialize
    // took from the describe result.
    case Types.NUMERIC :
    case Types.DECIMAL :
      alterType( this.type.getExternalNativeName(), this.precision, this.scale);
      break;
    }

  super.postInitialize(c);
  }

   
boolean isCustom()
  {
  return (this.custom);
  }
 
boolean isAudit()
  {
  return (this.audit);
  }
 
@SuppressWarnings("unchecked")
SfAccessor<Object> getAccessor()
  {
  return ((SfAccessor<Object>)this.accessor);
  }

/**
 * Needs the accessor from postInitialize or from a copy; a null value is written as the literal
 * null and never reaches the accessor.
 */
void toQuery(StringBuilder sb, Object val, SfAccessorContext sac) throws SfException
  {
  if (val == null)
    sb.append("null");
  else
    {
    sb.append(this.accessor.toQuery(val, this, sac));
    }
  }


/**
 * Null becomes the bulk marker #N/A, and other values go through the accessor's bulk conversion.
 */
void formatValueForBulk(StringBuilder sb, Object val, SfAccessorContext sac) throws SfException
  {
  if (val == null)
    sb.append("#N/A");
  else
    {
    sb.append(this.accessor.toNativeForBulk(val, this, sac));
    }  
  }

  
/**
 * Unlike the two formatters above, this passes null to the accessor unchanged.
 */
NameValuePair toNativePair(Object val, SfAccessorContext sac)
  {
  return (this.accessor.toNative(val, this, sac));
  }  


  
/*
 * these are only needed for Meta Data API
 */
SoapFieldType getMetaDataApiFieldType()
  {
  SoapFieldType result;
  
  /* reference fields are lookups when nullable, master-detail otherwise */
  if (this.mappedType.getNativeTypeId() == 4)
    result = this.isNullable() ? SoapFieldType.LOOKUP : SoapFieldType.MASTER_DETAIL;
  else
    result = ((SfType)this.mappedType).getSOAPType();
  
  return (result);
  }

/**
 * Reports the mapped type, so after integer emulation a field declared as type 10 answers 9.
 */
@Override
public int getNativeTypeId()
  {
  return (this.mappedType.getNativeTypeId());
  }


   
/*
 * Initializes the field from its describe result and creates its parent and child relationships.
 */
private static final String[] EMPTY_STRINGS = new String[]{};

/**
 * fi is the describe entry for this field and vi the describe result of the whole object; vi is
 * read only when this is the row id field. This runs before postInitialize, which relies on the
 * length, precision, scale and case sensitivity set here.
 */
void initialize(SfSession session, SfMetaData md, MetadataInfo fi, MetadataInfo vi)
  {
  setName(fi.getString("name"));
  setNullable(fi.getBoolean("nillable"));
  setUpdateable(fi.getBoolean("updateable"));
  setUnique(fi.getBoolean("unique"));
  setCreateable(fi.getBoolean("createable"));
  setAggregatable(fi.getBoolean("aggregatable"));
  setGroupable(fi.getBoolean("groupable"));
  // A row id field is never marked as an external id, even when idLookup is set.
  setExternalId(fi.getBoolean("idLookup") && !(isRowId()));
  
  switch (this.type.getSqlType())
    {
    case Types.NUMERIC :
    case Types.DECIMAL :
    case Types.DOUBLE :      
      this.precision = fi.getInt("precision");
      this.scale = fi.getInt("scale");
      break;
    }
  
  if (this.type.isString())
    {
    this.length = fi.getInt("length");
    setCaseSensitive(fi.getBoolean("caseSensitive"));
    // Type 13 strings keep the filterable flags of their type instead of asking the session.
    if (this.type.getNativeTypeId() != 13)
      this.filterableFlags = session.getStringFilterableFlags(this);
    }
 
  // This comes after the string branch, so a non-filterable field ends with no flags even when the
  // session supplied some.
  if (fi.getBoolean("filterable") == false)
    this.filterableFlags = 0;
  
  this.custom = fi.getBoolean("custom");
  this.label = fi.getString("label");
  this.defaultValueFormula = fi.getString("defaultValueFormula");
 
  /* 
   * picklistValues
   */
  List<?> picklistValues = fi.getList("picklistValues");
  if ((picklistValues != null) && !picklistValues.isEmpty())
    {
    this.optionSet = new OptionSet();
    // The name joins the object and field names with a dollar sign, e.g. Obj$Field.
    String osName = this.parentObject.getName() + "$" + this.name;
    this.optionSet.setName(osName);
    
    for (MetadataInfo picklistValueInfo: (List<MetadataInfo>) picklistValues)
      {
      PickListEntry pick = new PickListEntry();
      pick.setLabel(picklistValueInfo.getString("label"));
      pick.setValue(picklistValueInfo.getString("value"));
      if (picklistValueInfo.getBoolean("defaultValue"))
        pick.setDefault(true);
      this.optionSet.addEntry(pick);
      }
    
    md.addOptionSet(optionSet);      
    }
  
  
  /* 
   * parent relationships 
   */
  if (isRefId())
    {
    // A missing referenceTo becomes an empty array, so no parent relationship is built.
    String[] pointsTo    = fi.getStringArray("referenceTo");
    if (pointsTo == null) 
      pointsTo = EMPTY_STRINGS;
    
    String canonicalName = fi.getString("relationshipName");
    
    boolean canNavigate = true;

    /*
     * Only a named relationship that points to a single object and is not
     * name pointing can be navigated.
     */
    if (canonicalName == null)               canNavigate = false;
    if (pointsTo.length > 1)                 canNavigate = false;
    if (fi.getBoolean("namePointing"))       canNavigate = false;
    
    // Example: relationshipName What pointing to two objects yields What0 and What1. Each keeps
    // What as its native name and is non-navigable because there is more than one target. The
    // index also counts skipped targets, so the numbers can have gaps.
    for (int i = 0; i < pointsTo.length; i ++)
      {
      String adjustedName = canonicalName;
      boolean adjustedNav = canNavigate;
      boolean adjusted = false;
      
      String ptstr = pointsTo[i];
      if (SfMetaData.extraObjectNames.contains(ptstr))
        {
        // no relationship to these objects
        continue;
        }
      
      // pendingCounter lives on the shared metadata and is incremented before use, so the first
      // generated name is NoNavToParent1 and later names stay distinct across all objects.
      if (adjustedName == null)
        {
        md.pendingCounter++;
        adjustedName = (new StringBuilder("NoNavToParent")).append(Integer.toString(md.pendingCounter)).toString();
        }
      else
        {
        if (pointsTo.length > 1)
          {
          // one relationship per referenced object, numbered
          adjustedName = (new StringBuilder(canonicalName).append(Integer.toString(i))).toString();
          adjusted = true;
          }
        }
      
      SfMetaParentRelationship relnship = new SfMetaParentRelationship((SfMetaObject) this.parentObject, 1);
      relnship.setKeyField(0, this);
      relnship.setName(adjustedName);
      if (adjusted)
        relnship.setSforceName(canonicalName);
      relnship.setParentObjectName(ptstr);
      // Each parent relationship links this field to the target object's Id field.
      relnship.setParentFieldName(0, "Id");
      relnship.setCanNavigate(adjustedNav);
      this.parentObject.addParentRelationship(relnship);
      }
    }
  
  /* 
   * child relationships 
   */
  if (isRowId())
    {
    // The row id field is marked generated, and it is the only field that creates the object's
    // child relationships, using vi.
    this.setGenerated(true);
    
    List<?> childRelations = vi.getList("childRelationships");
    
    // A missing childRelationships list counts as zero entries.
    int numRelations = (childRelations == null) ? 0 : childRelations.size();
    for (int i = 0; i < numRelations; i ++)
      {
      boolean canNav = true;
      MetadataInfo relInfo = (MetadataInfo) childRelations.get(i);
      
      String otherObject = relInfo.getString("childSObject");
      if (SfMetaData.extraObjectNames.contains(otherObject))
        {
        // no relationship to these objects
        continue;
        }
      
      String canonicalName = relInfo.getString("relationshipName");
      String childObjName  = relInfo.getString("childSObject");
      
      /* 
       * A child relationship without a name gets a generated "NoNavToChild" name
       * and cannot be navigated.  Attachment child links are never navigable.
       */
      if (canonicalName == null)
        {
        canNav = false;
        md.pendingCounter++;
        canonicalName = (new StringBuilder("NoNavToChild")).append(Integer.toString(md.pendingCounter)).toString();
        }
      else if (childObjName.equals("Attachment"))
        {
        canNav = false;
        }
        
      // The child field name and the cascade-delete flag are taken as reported in the describe
      // entry.
      ChildRelationship relnship = new ChildRelationship(this.parentObject, 1);
      relnship.setKeyField(0, this);
      relnship.setName(canonicalName);
      relnship.setChildObjectName(childObjName);
      relnship.setChildFieldName(0, relInfo.getString("field"));
      relnship.setCascadeDelete(relInfo.getBoolean("cascadeDelete"));
      relnship.setCanNavigate(canNav);
      this.parentObject.addChildRelationship(relnship);
      }
    }
  }

@Override
public boolean canHandleAggregate(int agg)
  {
  // Codes 71 to 75 are accepted only for aggregatable fields; every other code is refused.
  if (!(this.isAggregatable())) 
    return (false);
  
  switch (agg)
    {
    case 71 : 
    case 72 : 
    case 73 : 
    case 74 : 
    case 75 : 
      return (true);

    default :
      return (false);
    }
  }


@Override
protected void persistDimensions(XMLStreamWriter xsw, MetaColumn ancestor) throws XMLStreamException
  {
  // For DOUBLE, precision and scale are each written only where they differ from the ancestor
  // column, so unchanged dimensions are left out of the XML.
  if (this.type.getSqlType() == Types.DOUBLE)
    {
    if (this.precision != ancestor.getPrecision())
      xsw.writeAttribute("precision", Integer.toString(this.precision));

    if (this.scale != ancestor.getScale())
      xsw.writeAttribute("scale", Integer.toString(this.scale));
    }
  else
    super.persistDimensions(xsw, ancestor);
  }

}
