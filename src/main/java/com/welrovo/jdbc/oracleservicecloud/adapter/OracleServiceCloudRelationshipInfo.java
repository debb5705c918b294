/*
 * Plain holder for one relationship read from metadata: flags, source and target names, target
 * namespace and cardinality, with TYPE_PARENT and TYPE_CHILD constants; toString returns the
 * relationship name.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

public class OracleServiceCloudRelationshipInfo
{
  boolean mandatory;
  boolean multiValued;
  boolean readOnly;
  boolean hidden;
  String sourceName;
  String targetName;
  String targetNamespace;
  String name;
  int cardinality;
  static final int TYPE_PARENT = 0;
  static final int TYPE_CHILD = 1;
  
  @Override
  public String toString()
  {
    return this.name;
  }
}
