/*
 * Represents one cloud object as a table in the metadata catalog, filled either from a describe
 * result through initialize or from persisted XML through parse. initialize creates an SfMetaField
 * for each typed field, lets each field add its option sets and relationships, and then sets the
 * whole field list at once. The custom, keyPrefix and canRetrieve attributes round-trip through
 * XML, and only values that differ from the default are written.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.MetaField;
import com.welrovo.jdbc.sforce.phoenix.api.MetaObject;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaOwner;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ParentRelationship;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SfMetaObject extends MetaObject
{

static String footprint = "$Revision$";

private boolean custom;
private String keyPrefix;
private boolean retrievable = true;


SfMetaObject(SfMetaPackage mp)
  {
  super(mp);
  // This is the default for objects loaded from XML; initialize sets it again based on the object
  // name.
  canQueryDeleted(true);
  }

void initialize(SfSession session, MetadataInfo vi)
  {
  setName(vi.getString("name"));
  canQuery(vi.getBoolean("queryable"));
  canInsert(vi.getBoolean("createable"));
  canUpdate(vi.getBoolean("updateable"));
  canDelete(vi.getBoolean("deletable"));

  /* deleted rows are not queried for User */
  canQueryDeleted(!(this.name.equals("User")));
  this.label = vi.getString("label");
  this.custom = vi.getBoolean("custom");
  this.keyPrefix = vi.getString("keyPrefix");
  this.retrievable = vi.getBoolean("retrieveable");
  
  // The describe result must hold a fields list. Each typed entry also receives the object-level
  // describe, which the row id field uses to build child relationships.
  List<?> fields = vi.getList("fields");
  int node = fields.size();
  List<SfMetaField> adjustedFields = new ArrayList<SfMetaField>(node);
  
  for (int i = 0; i < node; i ++)
    {
    MetadataInfo fi = (MetadataInfo) fields.get(i);
    
    /*
     *  fields without a type are skipped
     */
    
    if (fi.getString("type") != null)
      {
      SfType ftype = ((SfMetaData)this.getMetaData()).fromField(fi);
      SfMetaField field = new SfMetaField(this, ftype);
      field.initialize(session, (SfMetaData)this.getMetaData(), fi, vi);
      adjustedFields.add(field);
      }  
    }
  setFields(adjustedFields);
  
  // Set only after the complete field list is in place.
  this.setInOptimization(true);
  }


/**
 * The name argument is used as the external native type name and is resolved through the shared
 * type factory.
 */
@Override
public MetaField createNativeMetaField(MetaOwner owner, String name)
  {
  SfType ftype = SfTypeFactory.INSTANCE.getTypeByExternalNativeName(name);
  SfMetaField result = new SfMetaField(owner, ftype);
  return (result);
  }

@Override
protected ParentRelationship createNativeMetaParentRelationship(int size)
  {
  return (new SfMetaParentRelationship(this, size));
  }

@Override
protected void parse(XMLStreamReader xsr) throws XMLStreamException
  {
  this.custom = getAttributeValue(xsr, "http://vendor.example/cloud/native/sforce", "custom", false);
  this.keyPrefix = xsr.getAttributeValue("http://vendor.example/cloud/native/sforce", "keyPrefix");   /* null and absent are equivalent */
  // canRetrieve defaults to true when absent, which matches persistNativeAttributes writing it
  // only when false.
  this.retrievable = getAttributeValue(xsr, "http://vendor.example/cloud/native/sforce", "canRetrieve", true);
  super.parse(xsr);
  }

@Override
protected void persistNativeAttributes(XMLStreamWriter xsw) throws XMLStreamException
  {
  if (this.custom)
    xsw.writeAttribute("sf", "http://vendor.example/cloud/native/sforce", "custom", "true");
  if (!this.retrievable)
    xsw.writeAttribute("sf", "http://vendor.example/cloud/native/sforce", "canRetrieve", "false");
  if (this.keyPrefix != null)
    xsw.writeAttribute("sf", "http://vendor.example/cloud/native/sforce", "keyPrefix", this.keyPrefix);
  }

boolean isCustom()
  {
  return(custom);
  }


String getKeyPrefix()
  {
  return(this.keyPrefix);
  }

boolean canRetrieve()
  {
  return(this.retrievable);
  }

@Override
public String getLabel()
  {
  return(this.label);
  }  

}
