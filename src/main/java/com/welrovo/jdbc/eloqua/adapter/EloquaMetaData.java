/*
 * Builds the driver's table catalogue from configuration property keys and from custom object and
 * field definitions read over the REST service, turning each field's JSON into a column
 * descriptor. initializeNativeMetaData drives the order: tables declared by property keys come
 * first, then addCustomObjects, then custom fields are added to the Account, Contact and Campaign
 * tables, which must already be in the package by then. makeCustomColumn maps each field to a
 * comma-separated attribute string, and fixIdentifier cleans names according to the
 * SpecialCharBehavior option. One option-list map, created only when FetchOptionLists is set, is
 * shared by every call so that each list id is fetched at most once.
 */
package com.welrovo.jdbc.eloqua.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import org.apache.http.client.methods.HttpGet;
import com.welrovo.jdbc.eloqua.phoenix.api.Session;
import com.welrovo.jdbc.eloqua.phoenix.api.core.RequestKind;
import com.welrovo.jdbc.eloqua.phoenix.api.core.DriverProperties;
import com.welrovo.jdbc.eloqua.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.eloqua.phoenix.api.core.RestUtil;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverException;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverFactory;
import com.welrovo.jdbc.eloqua.phoenix.api.RestMetaData;
import com.welrovo.jdbc.eloqua.phoenix.api.RestMetaObject;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaContext;
import com.welrovo.jdbc.eloqua.phoenix.api.RestPackage;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.RestPath;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ColumnMetadata;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.RestTable;
import com.welrovo.jdbc.eloqua.portal.impl.props.DriverOptions;
import com.welrovo.jdbc.eloqua.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

@SuppressWarnings("serial")
public class EloquaMetaData extends RestMetaData {

  @Override
  protected MetaPackage createNativePackage()  {
    // Both factory methods build a RestTable bound to this package; the MetaObject and caller
    // arguments play no part in the result.
    return new RestPackage(this) {

      @Override
      public RestMetaObject createNativeMetaObject()  {
        return new RestTable(this);
      }

      @Override
      public MetaObject createNativeMetaObject(MetaObject metaObject, MetaContext caller)  {
        return new RestTable(this);
      }

    };
  }

  private final boolean checkboxAsText;
  private final boolean useIntegrationNames;
  private final int specialCharBehavior;

  public EloquaMetaData(com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaSchema nativeSchema, DriverFactory factory,
      DriverOptions options)  {
    super(nativeSchema, factory, options);
    this.checkboxAsText = options.getBoolean("CheckboxAsText");
    this.useIntegrationNames = options.getBoolean("UseIntegrationNames");
    // A missing SpecialCharBehavior option becomes 0, so by default fixIdentifier drops every
    // character that is not an ASCII letter, digit or underscore.
    Integer sc = options.getInteger("SpecialCharBehavior");
    this.specialCharBehavior = sc == null ? 0 : sc.intValue();
  }

  @Override
  protected void initializeNativeMetaData(Session connection)  {
    
    RestPackage nativePackage = new RestPackage(this);
    // The single package takes the driver name in upper case, and every table built below belongs
    // to it.
    nativePackage.setName(getFactory().getDriver().toUpperCase());
    ArrayList<MetaPackage> nativePackages = new ArrayList<MetaPackage>(1);
    nativePackages.add(nativePackage);

    ArrayList<MetaObject> nativeEntities = new ArrayList<MetaObject>();
    final Set<String>
      pathKeys = new HashSet<String>();
    final DriverProperties
      properties = getFactory().getProperties();
    // Each key ending in "*path1" or "*bulk" declares a table named by its prefix; the set keeps
    // one table per prefix, so "Contact*path1" and "Contact*bulk" together yield a single Contact
    // table.
    for (final Map.Entry<?, ?>
        entry : properties.entrySet()) {
      String key = (String) entry.getKey();
      if (key.endsWith("*path1") || key.endsWith("*bulk")) {
        // indexOf finds the first asterisk, so a key such as "A*x*bulk" declares table "A".
        key = key.substring(0, key.indexOf('*'));
        if (!pathKeys.contains(key)) {
          pathKeys.add(key);
          nativeEntities.add(new RestTable(nativePackage,
                                               properties, key));
        }
      }
    }

    // A null map turns option-list lookups off in makeCustomColumn; a non-null map caches every
    // list fetched, including null results.
    Map<Integer,OptionList>
      optionLists = null;
    if (getConfigOptions().getFlag("FetchOptionLists")) {
      optionLists = new HashMap<Integer,OptionList>();
    }
    addCustomObjects(connection, nativePackage, nativeEntities, optionLists);

    // The lookups below find Account, Contact and Campaign by name in the package, so those tables
    // must have been declared by the property keys. Campaign passes false, so its columns get no
    // 'b' depth flag and no query clause.
    nativePackage.addMetaObjects(nativeEntities);
    addCustomColumns(connection, nativePackage, "", "Account", optionLists, true);
    addCustomColumns(connection, nativePackage, "", "Contact", optionLists, true);
    addCustomColumns(connection, nativePackage, "", "Campaign", optionLists, false);

    setPackages(nativePackages);

  }

  void addCustomObjects(Session connection, RestPackage nativePackage,
      ArrayList<MetaObject> nativeEntities, Map<Integer,OptionList> optionLists) throws DriverException {
    EloquaRequest
      eloquaRequest = ((EloquaSession)connection).getRequest();
    // When this prefix is non-empty, fixIdentifier joins it to each custom object name with an
    // underscore.
    String customPrefix = getConfigOptions().getString("CustomPrefixName");
    int page = 1;
    // custom objects are fetched page by page until an empty page comes back
    while (true) {
      // The service returns at most 1000 objects per page, ordered by id, and pages are counted
      // from 1. The loop ends at the first response whose elements are missing or empty.
      RestResponse response = connection.doREST(
          new HttpGet(eloquaRequest.getRestURI("assets/customObjects")
                + "?depth=complete&orderBy=id&count=1000&page=" + page), RequestKind.API, null,
                "addCustomObjects");
      ArrayNode objects = (ArrayNode)RestUtil.getNode(response.getJson(), "elements");
      if (objects == null || objects.size() == 0) break;
      for (JsonNode objDef : objects) {
        String
          objectName = fixIdentifier(customPrefix, RestUtil.getText(objDef, "name")),
          objId = RestUtil.getText(objDef, "id");
        RestPath[] paths = {new RestPath(connection.getFactory(),
            "/../1.0/data/customObject/" + objId, false)};
        RestTable
          metaObject = new RestTable(nativePackage, objectName, paths);
        metaObject.setAttribute("isCustomObject","true");
        // Get and update share the "{id}" template, while insert posts to the same path without an
        // instance id.
        String path = "/data/customObject/" + objId + "/instance/{id}";
        metaObject.setGetPath(path);
        metaObject.setInsertPath("/data/customObject/" + objId + "/instance");
        metaObject.setUpdatePath(path);
        // makeCustomColumn recognises this "customObjects/" prefix and builds each field's query
        // clause as CustomObject[objId].Field[fieldId].
        metaObject.setAssetPath("customObjects/" + objId);
        ArrayList<MetaColumn> nativeColumns = new ArrayList<MetaColumn>();
        // Every custom object first gets fixed id and contactid columns, whose attribute strings
        // use the same ",type,flags,name,..." layout that makeCustomColumn builds.
        nativeColumns.add(new ColumnMetadata(metaObject, "id",
            ",long,nprucw,,depth=mb,query=CustomObject[" + objId + "].Id"));
        nativeColumns.add(new ColumnMetadata(metaObject, "contactid",
                ",long,r,ContactId,depth=b,query=CustomObject[" + objId + "].Contact.Id"));
        metaObject.addColumns(nativeColumns);

        nativeColumns.clear();
        for (JsonNode fld : (ArrayNode)objDef.get("fields")) {
          MetaColumn col = makeCustomColumn(connection, fld, metaObject,
              "", optionLists, true, false);
          if (null != col) {
            nativeColumns.add(col);
          }
        }
        // Only objects that produced at least one field column are added to the table list.
        if (!nativeColumns.isEmpty()) {
          metaObject.addColumns(nativeColumns);
          nativeEntities.add(metaObject);
        }
      }
      ++page;
    }

  }

  /**
   * Records the longest option value (length) and the length of all values joined with one
   * separator between them (joinedLength); makeCustomColumn uses these numbers to size text
   * columns.
   */
  private class OptionList {
    int length, joinedLength;
    Map<String,String> optionMap;
    OptionList(JsonNode list) {
      this.optionMap = new HashMap<String,String>();
    }
    void add(JsonNode option) {
      String
        value = RestUtil.getText(option, "value"),
        displayName = RestUtil.getText(option, "displayName");
      if (value == null) value = "";
      // Example: adding values "a" and then "bcd" gives length 3, and joinedLength 1 and then
      // 1+1+3=5.
      this.length = Math.max(this.length, value.length());
      // one separator character between consecutive values
      this.joinedLength += (this.joinedLength == 0 ? 0 : 1) + value.length();
      this.optionMap.put(value, displayName);
    }
  }

  /**
   * Returns null when the response has no JSON or no option elements. The caller caches that null,
   * so an empty list is not requested again.
   */
  private OptionList fetchOptionList(Session connection, int id)  {
    EloquaRequest
      eloquaRequest = ((EloquaSession)connection).getRequest();
    RestResponse response =
        connection.doREST(
            new HttpGet(eloquaRequest.getRestURI("assets/optionList/" + id)
                + "?depth=complete"), RequestKind.API, null, "fetchOptionList");
    if (response.getJson() == null) {
      return null;
    }
    ArrayNode options =
        (ArrayNode)response.getJson().get("elements");
    if (options == null || options.size() == 0) {
      return null;
    }
    OptionList list = new OptionList(response.getJson());

    for (JsonNode option : options) {
      list.add(option);
    }
    return list;
  }

  private void addCustomColumns(Session connection, RestPackage nativePackage,
      String prefix, String entityName,
      Map<Integer,OptionList> optionLists, boolean isQueryable)
      throws DriverException {
    EloquaRequest
      eloquaRequest = ((EloquaSession)connection).getRequest();
    RestTable
      metaObject= (RestTable)nativePackage.getMetaObject(entityName);
    ArrayNode fields =
      (ArrayNode)RestUtil.getNode(connection.doREST(
          new HttpGet(eloquaRequest.getRestURI("assets/" + entityName.toLowerCase() + "/fields")
                                               + "?depth=complete"), RequestKind.API, null, "addCustomColumns").getJson(),
                    "elements");
    if (fields == null || fields.size() == 0) {
      return;
    }
    ArrayList<MetaColumn> nativeColumns = new ArrayList<MetaColumn>();

    for (JsonNode field : fields) {
      MetaColumn col = makeCustomColumn(connection, field, metaObject,
          prefix, optionLists, isQueryable, false);
      if (col != null) {
        nativeColumns.add(col);
      }
    }
    metaObject.addColumns(nativeColumns);

  }

  private MetaColumn makeCustomColumn(Session connection, JsonNode field,
      RestTable entity, String prefix,
      Map<Integer,OptionList> optionLists, boolean isQueryable, boolean isKey)
      throws DriverException {
    String
      fieldId = RestUtil.getText(field, "id"),
      dataType = RestUtil.getText(field, "dataType"),
      displayType = RestUtil.getText(field, "displayType"),
      name = RestUtil.getText(field, "name"),
      internalName = RestUtil.getText(field, "internalName");
    boolean
      caseSen = TextUtil.toBoolean( RestUtil.getText(field, "isCaseSensitive")),
      readOnly = TextUtil.toBoolean( RestUtil.getText(field, "isReadOnly")),
      required = TextUtil.toBoolean( RestUtil.getText(field, "isRequired"));
    int
      optionsId = RestUtil.toInt(RestUtil.getText(field, "optionListId"));
    String
      checkedValue = RestUtil.getText(field, "checkedValue"),
      uncheckedValue = RestUtil.getText(field, "uncheckedValue"),
      defaultValue = RestUtil.getText(field, "defaultValue");
    name = fixIdentifier(prefix, name);

    if(logger.isFinerLoggable()) {
      logger.startLogMessage();
      logger.addLogPair("id", fieldId);
      logger.addLogPair("name", RestUtil.getText(field, "name"));
      logger.addLogPair("internalName", RestUtil.getText(field, "internalName"));
      logger.addLogPair("fixedName", name);
      logger.addLogPair("dataType", RestUtil.getText(field, "dataType"));
      logger.addLogPair("displayType", RestUtil.getText(field, "displayType"));
      logger.log(Level.FINER, "makeCustomColumn");
    }

    if (internalName == null) {
      internalName = name;
    }
    // A field whose name equals "ID" or "CONTACTID" in any case, so that it would clash with a
    // custom object's fixed columns, takes its internal name, as every field does when
    // UseIntegrationNames is set. The internal name does not pass through fixIdentifier.
    if (useIntegrationNames
            || name.toUpperCase().equals("ID")
            || name.toUpperCase().equals("CONTACTID")) {
      name = internalName;
    }

    // The checks run in order, so the first match wins. For example, a field with dataType "text"
    // and displayType "checkbox" becomes boolean, and "multiSelect" is reached only when the
    // dataType matched none of the earlier cases.
    String type = "text";
    if (dataType.equals("date")) {
      type = "datetime";
    } else if (dataType.equals("largeText")) {
      type = "largetext";
    } else if (dataType.equals("numeric")) {
      type = "decimal";
    } else if (dataType.equals("number")) {
        type = "integer";
    } else if (dataType.startsWith("bool") || displayType.startsWith("check")) {
        type = "boolean";
    } else if (dataType.startsWith("int")) {
      type = "integer";
    } else if (dataType.equals("long")) {
      type = "long";
    } else if (displayType.equals("multiSelect")) {
        type = "text(1000)";
    } 

    OptionList optionList = null;
    if (optionsId > 0 &&  optionLists != null) {
      if (optionLists.containsKey(optionsId)) {
        optionList = optionLists.get(optionsId);
      } else {
        optionList = fetchOptionList(connection, optionsId);
        optionLists.put(optionsId, optionList);
      }
    }
    // Text columns backed by an option list are sized from it. With values "a" and "bcd", a
    // multiSelect field becomes text(5) because several values are joined, and any other text
    // field becomes text(3).
    if (optionList != null && type.startsWith("text")) {
      if (displayType.equals("multiSelect")) {
        type = "text(" + optionList.joinedLength + ")";
      } else {
        type ="text(" + optionList.length + ")";
      }
    }
    // CheckboxAsText is applied last, so it overrides the boolean mapping and any size taken from
    // an option list.
    if (checkboxAsText && displayType.startsWith("check")) {
      type = "text";
    }
    // The attribute string has the layout
    // ",type,flags,name,depth=c[b][,search=mdy][,true=..][,false=..][,default=..],id=..[,query=..]".
    // Example: a required date field named Birth with id 100 on the queryable Contact table gives
    // ",datetime,n,Birth,depth=cb,search=mdy,id=100,query=Contact.Field[100]".
    StringBuilder attrs = new StringBuilder();

    attrs.append(',');
    attrs.append(type);
    attrs.append(',');
    if (caseSen)
      attrs.append('I');

    // The key flag set replaces the read-only and required flags, and every caller shown passes
    // false.
    if (isKey)  {
      attrs.append("nrpuwc");
    } else {
      if (readOnly)
        attrs.append('r');
      if (required)
       attrs.append('n');
    }

    attrs.append(",");
    attrs.append(name);
    attrs.append(",depth=c");
    if (isQueryable)
      attrs.append('b');

    if (type.equals("datetime"))
      attrs.append(",search=mdy");

    if (type.equals("boolean")) {
      if (!RestUtil.isEmpty(checkedValue)) {
        attrs.append(",true=").append(checkedValue);
      }
      if (!RestUtil.isEmpty(uncheckedValue)) {
        attrs.append(",false=").append(uncheckedValue);
      }
    }

    // a default containing a comma would break the comma-separated attribute list
    if ( !RestUtil.isEmpty(defaultValue) && defaultValue.indexOf(',') == -1) {
      attrs.append(",default=").append(defaultValue);
    }
    attrs.append(",id=").append(fieldId);

    if (isQueryable) {
      attrs.append(",query=");
      if (entity.getAssetPath() != null && entity.getAssetPath().startsWith("customObjects/")) {
        // 14 is the length of "customObjects/"
        attrs.append("CustomObject["). 
          append(entity.getAssetPath().substring(14)).
          append("].Field[").append(fieldId).append(']');
      } else {
        attrs.append(entity.getName()).append(".Field[").append(fieldId).append(']');
      }
    }

    if(logger.isFinerLoggable()) {
      logger.startLogMessage();
      logger.addLogPair("table", entity.getName());
      logger.addLogPair("fixedName", name);
      logger.addLogPair("attrs", attrs.toString());
      logger.log(Level.FINER, "makeCustomColumn");
    }

    return new ColumnMetadata(entity, name, attrs.toString());
  }

  // specialCharBehavior: 2 replaces other characters with '_', 0 drops them, anything else keeps the name as is
  private String fixIdentifier(String prefix, String name) {
    // Example: prefix "CO" and name "My Field!" give "CO_My_Field_" under behaviour 2,
    // "CO_MyField" under 0, and "CO_My Field!" otherwise. An empty prefix adds no underscore.
    StringBuilder sb = new StringBuilder(prefix);
    if (prefix.length() > 0) sb.append('_');
    if (this.specialCharBehavior == 2) {
      for (int i = 0; i < name.length(); ++i) {
        char c = name.charAt(i);
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') ||
            (c >= '0' && c <= '9') || c == '_') {
          sb.append(c);
        } else {
          sb.append('_');
        }
      }
    } else if (this.specialCharBehavior == 0) {
      for (int i = 0; i < name.length(); ++i) {
        char c = name.charAt(i);
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') ||
            (c >= '0' && c <= '9') || c == '_') {
          sb.append(c);
        }
      }
    } else {
      sb.append(name);
    }
    return sb.toString();
  }

  @Override
  public int getExpectedVersion() {
      return 1;
  }

  @Override
  public String getRowIdColumnName() {
    return null;
  }

  @Override
  public String getDatabaseVersion() {
    return null;
  }

  @Override
  public String getNativeAdapterVersion() {
    return null;
  }

  @Override
  public Integer getTypeMaxScale(int type) {
    // A scale from the type factory is reported only for the listed SQL type codes, and every
    // other type reports null.
    switch (getTypeSqlType(type)) {
    case 2:
    case 3:
    case 4:
    case 25:
      return factory.getTypeFactory().getType(type).getMaxScale();
    default:
      return null;
    }
  }

  @Override
  public Integer getTypeMinScale(int type) {
    switch (getTypeSqlType(type)) {
    case 2:
    case 3:
    case 4:
    case 25:
      return factory.getTypeFactory().getType(type).getMinScale();
    default:
      return null;
    }
  }

}
