/*
 * Splits every object info found for a session into metadata packages. One default package holds
 * all non-custom objects, and each custom namespace gets a package named after it. Objects without
 * fields are dropped before grouping. Each package builds its own meta objects through its
 * initialize method.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaPackageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OracleServiceCloudMetaPackageBuilder
{
  OracleServiceCloudMetaPackageBuilder()
  {
  }
  
  ArrayList<MetaPackageInfo> build(OracleServiceCloudMetaData metaData, OracleServiceCloudSession session)
  {
    // The processor queries the session and returns the object infos to be grouped.
    HashMap<String, OracleServiceCloudObjectInfo> dbObjects = new OracleServiceCloudMetaObjectProcessor(session).getDBObjects();
    
    ArrayList<OracleServiceCloudObjectInfo> defaultObjects = new ArrayList();
    HashMap<String, ArrayList<OracleServiceCloudObjectInfo>> namespaceObjects = new HashMap();
    
    for (Map.Entry<String, OracleServiceCloudObjectInfo> entry : dbObjects.entrySet())
    {
      OracleServiceCloudObjectInfo value = entry.getValue();
      // Field-less objects are filtered here and again in the package's initialize.
      if (value.fieldInfos.size() > 0)
      {
        if (OracleServiceCloudMetaHelper.isCustomNamespace(value.namespace)) {
          // E.g. infos a and b in custom namespace N and c in a standard namespace give
          // namespaceObjects {N: [a, b]} and defaultObjects [c].
          namespaceObjects.computeIfAbsent(value.namespace, k -> new ArrayList()).add(value);
        } else {
          defaultObjects.add(value);
        }
      }
    }
    
    ArrayList<MetaPackageInfo> packages = new ArrayList();
    
    OracleServiceCloudMetaPackage oscmp = new OracleServiceCloudMetaPackage(metaData);
    // The default package is always created and placed first, even when defaultObjects is empty.
    oscmp.initialize(defaultObjects, null, true);
    packages.add(oscmp);
    
    // one additional package per custom namespace
    for (Map.Entry<String, ArrayList<OracleServiceCloudObjectInfo>> entry : namespaceObjects.entrySet())
    {
      ArrayList<OracleServiceCloudObjectInfo> value = (ArrayList)entry.getValue();
      
      oscmp = new OracleServiceCloudMetaPackage(metaData);
      oscmp.initialize(value, entry.getKey(), false);
      packages.add(oscmp);
    }
    return packages;
  }
}
