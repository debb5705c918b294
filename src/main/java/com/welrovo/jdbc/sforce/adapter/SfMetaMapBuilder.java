/*
 * Decides which cloud objects and fields are visible, how they are named as tables and columns,
 * and which object relationships link the visible tables. initialize must run first, because it
 * reads the data store, audit column mode and custom suffix setting that the hide and rename
 * methods use, and it keeps the connection used later to build the report list. Object visibility
 * depends on the text around the last double underscore in the name and on a prefix check per data
 * store. Custom names can lose their suffix unless that would collide with an existing name.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.ServiceContext;
import com.welrovo.jdbc.sforce.phoenix.api.io.DataStoreType;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ChildRelationship;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaContext;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaElement;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaMapBuilder;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ObjectRelationship;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ParentRelationship;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ReportInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SfMetaMapBuilder extends MetaMapBuilder 
{

private static String footprint = "$Revision$";

/*
 * constructor 
 */ 
public SfMetaMapBuilder(ServiceContext sc)
  {
  super(sc);
  }   

/*
 * Token of the custom name suffix ("__c").
 */  

private static String customSuffixToken = "c";

/**
 * Matched in lower case. A table whose last suffix is one of these gets the prefix check only when
 * another double underscore comes before that suffix.
 */
private static Set<String> reservedObjectSuffixes = SfMetaMapBuilder.asSet(
    "Feed",
    "History", 
    "Share", 
    "DataCategorySelection", 
    "ViewStat", 
    "VoteStat", 
    "ka", 
    "kav"
    );

/*
 * Name prefixes accepted for each data store.
 */

private static Set<String> serviceMaxPrefixes    = SfMetaMapBuilder.asSet("");

private static Set<String> veevaPrefixes    = SfMetaMapBuilder.asSet("");

private static Set<String> financialForcePrefixes    = SfMetaMapBuilder.asSet("");

/**
 * Each value is lower-cased so that lookups made with lower-cased names ignore case; duplicates
 * collapse into one entry.
 */
private static Set<String> asSet(String ...  values)
  {
  Set<String> result = new HashSet<String>();
  for (String value : values)
    result.add(value.toLowerCase());
  return (result);
  }


/**
 * General initialization, just grab useful options
 */

private int customSuffixSetting;
private String auditColumns;
private DataStoreType dataStore;
ConnectionContext apiContext;
List<ReportInfo> reportList;
  
@Override
public void initialize(ConnectionContext c)
  {
  // The data store comes from the connection options, while the audit and suffix settings come
  // from configOptions. checkPrefixAgainstDataStore treats a null data store as no known store.
  this.dataStore = DataStoreType.forId(c.getOptions().getInt("D2CDatastoreID"));
  this.auditColumns = this.configOptions.getString("AuditColumns");
  this.customSuffixSetting = this.configOptions.getInt("CustomSuffix");
  this.apiContext = c;
  }


/**
 * With no data store, every prefix passes. SALESFORCE accepts any prefix, the three other named
 * stores accept only prefixes in their own sets, and any other store rejects all prefixes.
 */
private boolean checkPrefixAgainstDataStore(String prefix)
  {
  boolean result = true;  // no data store known

  if (this.dataStore != null)
    {
    switch (this.dataStore)
      {
      case SERVICEMAX : result = serviceMaxPrefixes.contains(prefix.toLowerCase()); break;
      case VEEVACRM : result = veevaPrefixes.contains(prefix.toLowerCase()); break;
      case FINANCIALFORCE : result = financialForcePrefixes.contains(prefix.toLowerCase()); break;
        
      case SALESFORCE : result = true; break;
  
      default : result = false; break;
      }  
    }
  
  return (result);   
  }


/**
 * Only the last double underscore counts. Examples: ns__Obj__c becomes ns__Obj, Foo__c_bar becomes
 * Foo__bar, and Foo__Bar or a name with no double underscore comes back unchanged.
 */
private static String stripCustomSuffix(String name)
  {
  String result = name;
  int suffixStart = name.lastIndexOf("__");
  
  /* absence of double underscore indicates a standard entity type, return unchanged */
  if (suffixStart != -1)
    {
    String prefix    = name.substring(0, suffixStart);
    String suffix    = name.substring(suffixStart + 2);
    boolean noToken  = suffix.equals(customSuffixToken);
    boolean hasToken = suffix.startsWith(customSuffixToken + "_");
    
    if (noToken || hasToken)
      {
      result = prefix;
      
      if (hasToken)
        {
        suffix = suffix.substring(2);
        prefix = prefix + "__";
        result = prefix + suffix;
        }
      }
    }
    
  return (result);
  }

/**
 * Non-queryable tables are always hidden. For a custom or reserved suffix, the prefix is whatever
 * comes before a further double underscore, if there is one. Examples: ns__Widget__c checks ns,
 * Widget__c has no prefix to check, and Foo__Bar checks Foo. A failed prefix check hides the
 * table; otherwise the base class decides.
 */
@Override
protected boolean hideObject(MetaTable table)
  {
  if (!(table.canQuery())) 
    return (true);
  
  String tableName = table.getName();
  String objectName;
  
  int suffixStart = tableName.lastIndexOf("__");
  
  /* absence of double underscore indicates a standard entity type */
  if (suffixStart != -1)
    {
    objectName = tableName.substring(0, suffixStart);
    String suffix = tableName.substring(suffixStart + 2);
    boolean disqualify = reservedObjectSuffixes.contains(suffix.toLowerCase());

    boolean noToken  = suffix.equals(customSuffixToken);
    
    boolean hasToken = suffix.startsWith(customSuffixToken + "_");

    boolean checkPrefix;
    if (!disqualify && !noToken && !hasToken)
      checkPrefix = true;
    else
      {
      /* a prefix is present only if the rest still contains a double underscore */
      suffixStart = objectName.lastIndexOf("__");
      checkPrefix = suffixStart >= 0;
      if (checkPrefix)
        objectName = objectName.substring(0, suffixStart);
      } 

    if (checkPrefix && !checkPrefixAgainstDataStore(objectName))
      return (true);
    }

  return (super.hideObject(table)); 
  }

/**
 * AuditColumns None hides audit fields and MasterRecordId, MasterOnly hides only audit fields,
 * AuditOnly hides only MasterRecordId, and any other value hides neither. Native types 0 and 21
 * are hidden whatever the setting.
 */
@Override
protected boolean hideField(MetaElement mele)
  {
  SfMetaField mfield = (SfMetaField) mele;
  
  /* audit columns - master-only, none, audit-only */
  if (this.auditColumns.equals("None") || this.auditColumns.equals("MasterOnly"))
    {
    if (mfield.isAudit())
      return (true);
    }
  
  if (this.auditColumns.equals("None") || this.auditColumns.equals("AuditOnly"))
    {
    if (mfield.getName().compareTo("MasterRecordId") == 0)
      return (true);
    }
  
  /* these native types are always hidden */
  switch (mfield.getNativeTypeId())
    {
    case 0 :
    case 21 :
      return (true);
    }
  
  return (super.hideField(mele));
  }

/**
 * Stripping applies only when CustomSuffix is 0 and the object is custom. The stripped name is
 * dropped if the first package already holds an object of that name; for example, Invoice__c stays
 * Invoice__c when Invoice exists.
 */
@Override
protected String adjustObjectName(MetaTable mtable)
  {
  String defaultName = mtable.getName();
  String result = defaultName;
  
  boolean strip = this.customSuffixSetting == 0;
  if (strip)
    strip = ((SfMetaObject) mtable).isCustom();
  
  if (strip)
    result = stripCustomSuffix(defaultName);
  
  /* keep the original name if the stripped one already exists */
  if (!result.equals(defaultName))
    {
    MetaPackage mpack = mtable.getMetaData().getPackage(0);
    if (mpack.getMetaObject(result) != null)
      result = defaultName;
    }
   
  return (result);
  }

/**
 * A standard field returns its mapped column name at once and skips every later step. For a custom
 * field with CustomSuffix 0, the stripped name is kept only if no other visible non-custom field
 * ends up with the same column name, compared after standard mapping or fixNameCase. The chosen
 * name then goes through fixName.
 */
@Override
protected String adjustFieldName(MetaElement mele)
  {
  SfMetaData md = (SfMetaData) mele.getOwner().getMetaData();
  String name = mele.getName();
  String result = name;
  
  if (md.isStandardField(name))
    return (md.mapStandardFieldNameToColumnName(name));
  
  boolean strip = this.customSuffixSetting == 0;
  if (strip)
    strip = ((SfMetaField) mele).isCustom();
  
  if (strip)
    result = stripCustomSuffix(name);
  
  /* 
   * keep the original name if the stripped one collides with a visible non-custom field
   */
  if (!result.equals(name))
    {
    MetaTable owner = mele.getOwner();
    int numFields = owner.getFieldCount();
    for (int i = 0; i < numFields; i ++)
      {
      MetaColumn field = owner.getField(i);
      
      if (field == mele) continue;
      if (hideField(field)) continue;

      SfMetaField sfield = (SfMetaField) field;
      
      String candfName = sfield.getName();
      if (sfield.isCustom()) continue;
      
      String candiate;
      if (md.isStandardField(candfName))
        candiate = md.mapStandardFieldNameToColumnName(candfName);
      else
        candiate = fixNameCase(candfName);
      
      if (result.equals(candiate))
        {
        result = name;
        break;
        }
      }   
    }
  
  return (fixName(result));
  }



/**
 * Built once from the connection saved by initialize and then cached, so later calls return the
 * same fixed-size list.
 */
@Override
protected List<ReportInfo> getReportList(MetaContext mc)
  {
  if (this.reportList == null)
    {
    this.reportList = Arrays.asList(this.apiContext.buildReportList());
    }

  return (this.reportList);
  }


/**
 * Maps native system field names to fixed column names; getSystemNameForFieldName returns null for
 * any name not listed here.
 */
private static final HashMap<String,String> systemColumnNames = new HashMap<String,String>();
      
static
  {
  systemColumnNames.put("Id",               "ROWID");
  systemColumnNames.put("Name",             "SYS_NAME");
  systemColumnNames.put("IsDeleted",        "SYS_ISDELETED");
  systemColumnNames.put("CreatedDate",      "SYS_CREATEDDATE");
  systemColumnNames.put("CreatedById",      "SYS_CREATEDBYID");
  systemColumnNames.put("LastModifiedDate", "SYS_LASTMODIFIEDDATE");
  systemColumnNames.put("LastModifiedById", "SYS_LASTMODIFIEDBYID");
  systemColumnNames.put("SystemModstamp",   "SYS_SYSTEMMODSTAMP");
  systemColumnNames.put("LastActivityDate", "SYS_LASTACTIVITYDATE");
  systemColumnNames.put("OwnerId",          "SYS_OWNERID");
  }

@Override
protected String getSystemNameForFieldName(MetaElement mele)
  {
  return (systemColumnNames.get(mele.getName()));
  }


 
/**
 * Relationships
 */
@Override
protected void buildRelationships(MetaContext mc, ArrayList<ObjectRelationship> relList)
  {
  /* built from the child relationships of every visible object */
  int pkgCount = this.catalog.getPackageCount();
  // Hidden packages, objects and child relationships are skipped at each level. A child
  // relationship counts only if its resolver finds the matching parent relationship and at least
  // one side is navigable. Each such pair becomes one ObjectRelationship between the mapped owners
  // of the parent relationship and of the child relationship.
  for (int i = 0; i < pkgCount; i ++)
    {
    MetaPackage mpackage = this.catalog.getPackage(i);
    if (hidePackage(mpackage))
      continue;
    int tableCount = mpackage.getObjectCount();
    for (int j = 0; j < tableCount; j ++)
      {
      MetaTable mtable = mpackage.getMetaObject(j);
      if (hideObject(mtable))
        continue;
      
      for (int k = 0; k < mtable.getChildRelationshipCount(); k ++)
        {
        ChildRelationship childRel = mtable.getChildRelationship(k);
        
        if (hideChildRelationship(childRel))
          continue;
        
        ParentRelationship relnship = childRel.getResolver().getParentRelationship(childRel);
        
        /* no matching parent relationship */
        if (relnship == null) 
          continue;
        
        if (!(relnship.canNavigate() || childRel.canNavigate()))
          continue;
        
        ObjectRelationship reln = new ObjectRelationship(this.mapper, this.mapper.mapObject(relnship.getObject()), this.mapper.mapObject(childRel.getObject()), childRel, relnship);
        relList.add(reln);
        }
      }
    }
  }

}
