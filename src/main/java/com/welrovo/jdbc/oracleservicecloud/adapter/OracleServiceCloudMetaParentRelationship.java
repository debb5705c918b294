/*
 * Parent relationship that can resolve its parent object and first parent field on demand. When
 * the base class has no resolved parent, it looks the parent up by package and object name through
 * the owning object's metadata. OracleServiceCloudMetaObject.getParentRelationship compares
 * relationships by these two results.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ColumnMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ContainerObject;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaPackageInfo;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaRelationship;

public class OracleServiceCloudMetaParentRelationship
extends MetaRelationship
{
  public OracleServiceCloudMetaParentRelationship(ContainerObject containerObject, int i)
  {
    super(containerObject, i);
  }
  
  public ContainerObject getParentContainerObject()
  {
    ContainerObject parentObject = getParentObject();
    if (parentObject == null)
    {
      // Fallback lookup through owner, object, metadata and package by name; it yields null when
      // the package is unknown.
      MetaPackageInfo metaPackage = this.owner.getObject().getMetaData().getMetaPackage(this.parentPackageName);
      if (metaPackage != null) {
        parentObject = metaPackage.getMetaObject(this.parentObjectName);
      }
    }
    return parentObject;
  }
  
  public ColumnMetaData getFirstParentField()
  {
    ColumnMetaData parentField = getParentField();
    if (parentField == null)
    {
      ContainerObject parentContainerObject = getParentContainerObject();
      // Only the first element of parentFieldPath is resolved; an empty path or an unresolved
      // parent leaves the result null.
      if ((parentContainerObject != null) && (this.parentFieldPath.length > 0)) {
        parentField = (ColumnMetaData)this.parentFieldPath[0].resolve(parentContainerObject, false);
      }
    }
    return parentField;
  }
}
