/*
 * Turns one discovered object into driver metadata and saves or reloads its service-specific
 * extras. initialize copies an OracleServiceCloudObjectInfo into the base MetaObject: its name,
 * its permissions and one OracleServiceCloudMetaField per field info. parse reads the namespace,
 * the custom flag, the comma-joined class and attribute name lists and the primary object as
 * attributes in the osc XML namespace. persistNativeAttributes writes those same attributes, so a
 * saved schema reloads with the same values. isSubObject and getPrimaryObjectName derive their
 * answers from the class-name list. getParentRelationship searches the relationships built by
 * createNativeMetaParentRelationship.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractMetaField;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.MetaObject;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ColumnMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ContainerObject;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaRelationship;
import com.welrovo.jdbc.oracleservicecloud.soap.ClassFilter;
import com.welrovo.jdbc.oracleservicecloud.soap.ClassReference;
import com.welrovo.jdbc.oracleservicecloud.soap.FieldReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudMetaObject
extends MetaObject
{
  /**
   * Set either by initialize from the object info or by parse from the "namespace" attribute.
   */
  String namespace;
  
  /**
   * Cached result of isCustomNamespace when built by initialize, or the "custom" attribute when
   * parsed (false if absent).
   */
  boolean customNamespace;
  
  /**
   * Name of the root object; initialize leaves it null for an object that has no parent, and
   * getPrimaryObjectName then falls back to the first class name.
   */
  private String primaryObject;
  
  /**
   * One entry per class reference, qualified as "namespace$name" for custom namespaces; its size
   * decides isSubObject.
   */
  private LinkedList<String> metaDataClassNames;
  
  /**
   * Link field names; parse and persistNativeAttributes share the attribute name
   * "metaDataAtributes", so both must change together or saved files stop reloading.
   */
  private LinkedList<String> metaDataAttributeNames;
  
  public OracleServiceCloudMetaObject(OracleServiceCloudMetaPackage oscmp)
  {
    super(oscmp);
  }
  
  /**
   * Requires info.fieldInfos to be non-null; the package's initialize only calls this for infos
   * with at least one field.
   */
  void initialize(OracleServiceCloudObjectInfo info)
  {
    setName(info.name);
    
    ClassReference parentReference = null;
    // A sub-object takes its queryability from its first class reference rather than from
    // info.queryable; getFirst throws NoSuchElementException if such an info has no class
    // references.
    if (info.isSubObject()) {
      parentReference = info.classRefs.getFirst();
    }
    if (parentReference != null)
    {
      canQuery(parentReference.isQueryable());
    }
    else
    {
      canQuery(info.queryable);
    }
    canInsert(info.insertable);
    canUpdate(info.updatable);
    canDelete(info.deletable);
    
    this.namespace = info.namespace;
    customNamespace = OracleServiceCloudMetaHelper.isCustomNamespace(this.namespace);
    
    // getRootObject walks parentInfo to the top, so a child of a child still records the topmost
    // object's name.
    OracleServiceCloudObjectInfo rootObject = info.getRootObject();
    if (rootObject != info) {
      primaryObject = rootObject.name;
    }
    metaDataClassNames = new LinkedList();
    if ((info.classRefs != null) && (!info.classRefs.isEmpty()))
    {
      for (ClassReference relationship : info.classRefs)
      {
        // Classes in a custom namespace are qualified as "namespace$name"
        ClassFilter filter = relationship.getClassFilter();
        String namespace = filter.getNamespace();
        // With a custom namespace N, a class named Item becomes "N$Item"; a non-custom namespace
        // leaves it as "Item".
        String prefix = OracleServiceCloudMetaHelper.isCustomNamespace(namespace) ? namespace + "$" : "";
        String qualifiedName = prefix + filter.getName();
        
        metaDataClassNames.add(qualifiedName);
      }
    }
    metaDataAttributeNames = new LinkedList();
    if ((info.links != null) && (!info.links.isEmpty()))
    {
      for (FieldReference attribute : info.links) {
        metaDataAttributeNames.add(attribute.getName());
      }
    }
    HashMap<String, OracleServiceCloudFieldInfo> fieldInfos = info.fieldInfos;
    List fields = new ArrayList(fieldInfos.size());
    
    for (Map.Entry<String, OracleServiceCloudFieldInfo> entry : fieldInfos.entrySet())
    {
      OracleServiceCloudFieldInfo fieldInfo = entry.getValue();
      
      // The field's native type is looked up by the info's defaultValue; an unknown value makes
      // fromValue throw IllegalArgumentException and aborts initialization.
      OracleServiceCloudNativeType type = OracleServiceCloudNativeType.fromValue(fieldInfo.defaultValue);
      
      OracleServiceCloudMetaField field = new OracleServiceCloudMetaField(this, type);
      
      field.initialize(fieldInfo);
      
      fields.add(field);
    }
    // Fields follow the iteration order of fieldInfos, which is insertion order because the object
    // info stores a LinkedHashMap.
    setFields(fields);
  }
  
  @Override
  protected void parse(XMLStreamReader reader)
    throws XMLStreamException
  {
    // The native attributes are read before super.parse so that these fields are set before the
    // base class processes the rest of the element.
    this.customNamespace = getAttributeValue(reader, "http://datadirect.com/cloud/native/oracleservicecloud", "custom", false).booleanValue();
    this.namespace = reader.getAttributeValue("http://datadirect.com/cloud/native/oracleservicecloud", "namespace");
    
    String attributeValue;
    this.metaDataClassNames = new LinkedList();
    
    attributeValue = reader.getAttributeValue("http://datadirect.com/cloud/native/oracleservicecloud", "metaDataClasses");
    if (attributeValue != null) {
      // The list is split on commas and saved with String.join(","), so a name containing a comma
      // would not survive a save and reload.
      this.metaDataClassNames.addAll(Arrays.asList(attributeValue.split(",")));
    }
    this.metaDataAttributeNames = new LinkedList();
    
    attributeValue = reader.getAttributeValue("http://datadirect.com/cloud/native/oracleservicecloud", "metaDataAtributes");
    if (attributeValue != null) {
      this.metaDataAttributeNames.addAll(Arrays.asList(attributeValue.split(",")));
    }
    this.primaryObject = reader.getAttributeValue("http://datadirect.com/cloud/native/oracleservicecloud", "primaryObject");
    if (this.primaryObject == null) {
      // Root objects are saved without a primaryObject attribute, so after a reload primaryObject
      // holds the first class name instead of null. If metaDataClasses was also absent, getFirst
      // throws NoSuchElementException.
      this.primaryObject = this.metaDataClassNames.getFirst();
    }
    super.parse(reader);
  }
  
  @Override
  protected void persistNativeAttributes(XMLStreamWriter writer)
    throws XMLStreamException
  {
    // Each attribute is written only when set or non-empty; parse reads an absent one as false,
    // null or an empty list.
    if (this.customNamespace) {
      writer.writeAttribute("osc", "http://datadirect.com/cloud/native/oracleservicecloud", "custom", "true");
    }
    if (this.namespace != null) {
      writer.writeAttribute("osc", "http://datadirect.com/cloud/native/oracleservicecloud", "namespace", this.namespace);
    }
    if ((this.metaDataClassNames != null) && (!this.metaDataClassNames.isEmpty())) {
      writer.writeAttribute("osc", "http://datadirect.com/cloud/native/oracleservicecloud", "metaDataClasses", 
        String.join(",", this.metaDataClassNames));
    }
    if ((this.metaDataAttributeNames != null) && (!this.metaDataAttributeNames.isEmpty())) {
      writer.writeAttribute("osc", "http://datadirect.com/cloud/native/oracleservicecloud", "metaDataAtributes", 
        String.join(",", this.metaDataAttributeNames));
    }
    if (this.primaryObject != null) {
      writer.writeAttribute("osc", "http://datadirect.com/cloud/native/oracleservicecloud", "primaryObject", this.primaryObject);
    }
  }
  
  @Override
  public AbstractMetaField createNativeMetaField(MetaPackage metaPackage, String name)
  {
    // Here name is a native type name; an unknown one makes fromValue throw
    // IllegalArgumentException.
    OracleServiceCloudNativeType type = OracleServiceCloudNativeType.fromValue(name);
    return new OracleServiceCloudMetaField(metaPackage, type);
  }
  
  public boolean isCustom()
  {
    return this.customNamespace;
  }
  
  public String getNamespace()
  {
    return this.namespace;
  }
  
  public String getUnqualifiedName()
  {
    return OracleServiceCloudMetaHelper.removeNamespaceIfNeeded(this.name);
  }
  
  public LinkedList<String> getMetaDataClassNames()
  {
    return this.metaDataClassNames;
  }
  
  public LinkedList<String> getMetaDataAttributeNames()
  {
    return this.metaDataAttributeNames;
  }
  
  public boolean isSubObject()
  {
    // True when there are two or more class names, e.g. [Parent, Child]; with one name it is
    // false.
    return this.metaDataClassNames.size() > 1;
  }
  
  public String getPrimaryObjectName()
  {
    // If primaryObject is null and the list is empty, getFirst throws NoSuchElementException.
    return this.primaryObject == null ? this.metaDataClassNames.getFirst() : this.primaryObject;
  }
  
  @Override
  protected MetaRelationship createNativeMetaParentRelationship(int i)
  {
    return new OracleServiceCloudMetaParentRelationship(this, i);
  }
  
  @Override
  public MetaRelationship getParentRelationship(ColumnMetaData field, ContainerObject parentObject, ColumnMetaData firstParentField)
  {
    // Linear scan comparing the field, the parent container and the first parent field by identity
    // (==); it returns null when nothing matches. Each entry is cast to
    // OracleServiceCloudMetaParentRelationship, so every relationship in the list must be of that
    // type.
    for (MetaRelationship relationship : this.parentRelationships)
    {
      ContainerObject parentContainerObject = ((OracleServiceCloudMetaParentRelationship)relationship).getParentContainerObject();
      
      ColumnMetaData firstParentFieldOfRelationship = ((OracleServiceCloudMetaParentRelationship)relationship).getFirstParentField();
      if ((relationship.getField() == field) && (parentContainerObject == parentObject) && (firstParentFieldOfRelationship == firstParentField)) {
        return relationship;
      }
    }
    return null;
  }
}
