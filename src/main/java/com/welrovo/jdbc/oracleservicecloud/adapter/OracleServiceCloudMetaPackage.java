/*
 * Groups OracleServiceCloudMetaObject instances into one named package. initialize sets the
 * default flag and the name, builds an object for every info that has fields, and registers them
 * together. mapNamespaceToPackageName gives the package name that an object's namespace belongs
 * to.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractMetaPackage;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.BaseMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.MetaObject;

import java.util.ArrayList;

public class OracleServiceCloudMetaPackage
extends AbstractMetaPackage
{
  public static final String DEFAULT_PACKAGE_NAME = "ORACLESERVICECLOUD";
  
  public OracleServiceCloudMetaPackage(BaseMetaData metaData)
  {
    super(metaData);
    // Starts as non-default; initialize sets the real value.
    setDefault(false);
  }
  
  @Override
  public MetaObject createNativeMetaObject()
  {
    return new OracleServiceCloudMetaObject(this);
  }
  
  void initialize(ArrayList<OracleServiceCloudObjectInfo> objectInfos, String packageName, boolean isDefault)
  {
    setDefault(isDefault);
    // The default package is always named ORACLESERVICECLOUD and ignores packageName; the builder
    // passes null for it.
    setName(isDefault ? "ORACLESERVICECLOUD" : packageName);
    
    ArrayList objects = new ArrayList(objectInfos.size());
    for (OracleServiceCloudObjectInfo info : objectInfos)
    {
      // Infos without fields produce no object.
      if (info.fieldInfos.size() > 0)
      {
        OracleServiceCloudMetaObject object = new OracleServiceCloudMetaObject(this);
        object.initialize(info);
        objects.add(object);
      }
    }
    addMetaObjects(objects);
  }
  
  static String mapNamespaceToPackageName(String namespace) {
    // A custom namespace becomes a package of its own name; any other namespace maps to the
    // default package name.
    return OracleServiceCloudMetaHelper.isCustomNamespace(namespace) ? namespace : "ORACLESERVICECLOUD";
  }
}
