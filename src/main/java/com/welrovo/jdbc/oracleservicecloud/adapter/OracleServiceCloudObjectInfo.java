/*
 * Mutable holder for one object found in the service metadata, filled within the package and
 * consumed by OracleServiceCloudMetaObject.initialize. It carries the name, namespace, permission
 * flags, class references, links, fields and sub-objects. parentInfo links a sub-object up to its
 * root.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.soap.ClassReference;
import com.welrovo.jdbc.oracleservicecloud.soap.FieldReference;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class OracleServiceCloudObjectInfo
{
  int sequence = 0;
  
  String name;
  
  String namespace;
  
  OracleServiceCloudObjectInfo parentInfo;
  
  LinkedList<ClassReference> classRefs = new LinkedList();
  
  LinkedList<FieldReference> links = new LinkedList();
  
  boolean deletable = false;
  boolean updatable = false;
  boolean insertable = false;
  boolean queryable = false;
  
  /**
   * Declared as HashMap but created as LinkedHashMap, so iteration follows insertion order.
   */
  HashMap<String, OracleServiceCloudFieldInfo> fieldInfos = new LinkedHashMap();
  HashMap<String, OracleServiceCloudObjectInfo> subObjectInfos = new LinkedHashMap();
  
  OracleServiceCloudObjectInfo()
  {
  }
  
  public boolean isSubObject()
  {
    return this.parentInfo != null;
  }
  
  OracleServiceCloudObjectInfo getRootObject()
  {
    OracleServiceCloudObjectInfo info = this;
    // Follows parentInfo until it is null and returns this for a root object; a cycle in
    // parentInfo would never end.
    while (info.parentInfo != null) {
      info = info.parentInfo;
    }
    return info;
  }
  
  @Override
  public String toString()
  {
    return this.name;
  }
}
