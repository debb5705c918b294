/*
 * Runs a Google Analytics 4 session on top of QueryContext: it builds readers through
 * GoogleAnalytics4QueryBuilder, authenticating first when the model asks for it. When metadata
 * loads, it fetches the property's metadata document and turns each dimension and each unblocked
 * metric into a column of the DATA object. It then builds the views listed in the AddTables option
 * and can remove DATA from the package. Requests to /v1/ URLs fall back to v1beta and then v1alpha
 * on 404, and the version that answers is cached in resolvedUrls. Row counts for single runReport
 * tables come from one report call's total-count node, and queryOptions is built lazily from
 * DefaultQueryOptions.
 */
package com.welrovo.jdbc.googleanalytics4.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.RequestType;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.PagingInfo;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.ApiResponse;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.Utils;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.HttpMethod;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.SessionContext;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaDataSource;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaPackage;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.Messages;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.io.IoManager;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.io.ResultReader;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.FieldMeta;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.TableDescriptor;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaPackageBase;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.Paging;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.RequestContext;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryModel;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.zephyr.RestPath;
import com.welrovo.jdbc.googleanalytics4.phoenix.sql.SqlStatement;
import com.welrovo.jdbc.googleanalytics4.phoenix.sql.SqlTable;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.Options;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.NodeFormatter;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.RestField;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.QueryBuilderBase;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.QueryContext;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.RestRequest;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.RestMetaObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class GoogleAnalytics4Session extends QueryContext {
    
    /**
     * Null until processQueryOptions first runs; each run replaces it with a new map, so callers
     * that hold an old reference miss later rebuilds.
     */
    private Map<String,String> queryOptions;
    
    public GoogleAnalytics4Session(SessionContext context, IoManager ioManager,
        Options options, Options configOptions, MetaPackageBase metaPackageBase) {
      super(context, ioManager, options, configOptions, metaPackageBase);
    }
    
    @Override
    protected ResultReader createReader(QueryModel queryModel, QueryBuilderBase queryBuilder) {
      return new GoogleAnalytics4Reader(queryModel, this, queryBuilder);
    }
    
    
    /**
     * Authentication and the health check run only when the model reports they are needed, and a
     * new query builder is made for every call.
     */
    @Override
    public ResultReader executeReader(QueryModel queryModel, long oAuthSyncTime,
    		boolean oAuthInitializing) {
    	if (getAuthenticationModel().needsAuthentication()) {
    		getAuthenticationModel().authenticate(this);
    		doHealthCheck();
    	}
    	return createReader(queryModel, new GoogleAnalytics4QueryBuilder(queryModel, this));
    }
    
    @Override
    public URL getRESTConfigUrl() {
      return new GoogleAnalytics4Config().getConfigURL(this);
    }

    /**
     * Adds the columns fetched from the API to the DATA object; any missing option, meta object or
     * path ends the method early and leaves the static metadata as it is.
     */
    @Override
    public void loadDynamicNativeMetaData() {
      if (getOptions().getBoolean("PreventMetadataDiscovery"))
        return;
      
      RestMetaObject metadataObject = getPxRESTMetaObject("METADATA");
      if (metadataObject == null)
        return;

      metadataObject.postInitialize(this);
      RestPath[] metaPaths = metadataObject.getPaths();
      if (Utils.isEmpty(metaPaths))
        return;
      
      RestMetaObject dataMetaObject = getPxRESTMetaObject("DATA");
      if (dataMetaObject == null)
        return;
      
      // Only the last path declared on the METADATA object is used as the metadata endpoint.
      String metadataPath = metaPaths[metaPaths.length - 1].getPath();
      // Runs before any fetched field is added, so DefaultQueryOptions keys are matched only
      // against the DATA fields already declared.
      processQueryOptions();
      String propertyId = queryOptions.getOrDefault("propertyId", "0");
      metadataPath = metadataPath.replace("{propertyId/*}", propertyId);
      String serverName = getOptions().getString("servername");
      if (serverName == null) {
        MetaDataSource metaDataSource = (MetaDataSource)getMetaMap().getDataSource();
        if (metaDataSource != null)
          serverName = metaDataSource.getBaseUri();
      }
      if (!serverName.startsWith("http")) {
        if (getOptions().getString("encryptionMethod").equalsIgnoreCase("NoEncryption")) {
          serverName = "http://" + serverName;
        } else {
          serverName = "https://" + serverName;
        }
      }
      HttpGet request = new HttpGet(serverName + metadataPath);
      // Goes through the executeRequest override below, so a /v1/ metadata path gets the same
      // version fallback and caching.
      ApiResponse response = executeRequest(request, RequestType.API, null, ResponseFormat.AUTO, "metadata");
      JsonNode root = response.getJson();
      // getArrayNode returns null for a missing, non-array or empty array, so an empty list adds
      // no columns.
      ArrayNode dimensions = getArrayNode(root, "dimensions");
      String apiName;
      if (dimensions != null) {
        for (JsonNode dimension : dimensions) {
          apiName = getStringValue(dimension, "apiName");
          if (apiName != null) {
            RestField field = new RestField(dataMetaObject, "varchar");
            // Dimension columns are varchar and named with a leading underscore, for example
            // apiName "city" becomes "_city". processPendingViews and getTableRowCount treat that
            // underscore as the mark of a dimension.
            field.setName('_' + apiName.toLowerCase());
            field.setKind("dimension");
            dataMetaObject.addField(field);
          }
        }
      }
      ArrayNode metrics = getArrayNode(root, "metrics");
      if (metrics != null) {
    	  for (JsonNode metric : metrics) {
        	  apiName = getStringValue(metric, "apiName");
          if (apiName != null) {
            // A metric with a non-empty blockedReasons array gets no column, only warning 10800
            // naming the metric, the property and the reasons.
            ArrayNode blockedReasons = getArrayNode(metric, "blockedReasons");
            if (blockedReasons != null) {
              addWarning(Messages.create(10800, new Object[] { apiName, propertyId, NodeFormatter.format(blockedReasons) }));
              if (logger.isConfigLoggable())
                logger.startLogMessage()
                  .addText("Access is blocked for the metric").addLogPair("metric", apiName).addLogPair("propertyId", propertyId)
                  .addLogPair("Blocked reasons", blockedReasons)
                  .log(Level.CONFIG, "GoogleAnalytics4Session.loadDynamicNativeMetaData");
              continue;
            } 
            String stringValue = getStringValue(metric, "type");
            stringValue = getMetricType(stringValue);
            RestField field = new RestField(dataMetaObject, stringValue);
            // Metric names are lowercased but get no underscore, which keeps them apart from
            // dimensions.
            field.setName(apiName.toLowerCase());
            field.setKind("metric");
            dataMetaObject.addField(field);
          } 
        } 
      } 
      
      // Views must be added first because the internal-tables step removes objects from the same
      // package.
      MetaPackage metaView = processAddTablesOption(dataMetaObject);
      processShowInternalTablesOption(metaView);
    }

    
    /**
     * Reads AddTables, a JSON object mapping each view name to an array of column names, and
     * records each valid view as a pending view with a comma-separated column list. A name that
     * already exists (as a pending view or, ignoring case, as an object) gets warning 10808. A
     * non-string entry gets warning 10810 with its 1-based position. A view with no usable names,
     * or whose value is not an array, gets warning 10809.
     */
    private MetaPackage processAddTablesOption(RestMetaObject dataMetaObject) {
      MetaDataSource metaDataSource = (MetaDataSource)getMetaMap().getDataSource();
      MetaPackage metaView = metaDataSource.getPackage("GOOGLEANALYTICS4");
      JSONObject addTables = getConfigOptions().getJSONObject("AddTables");
      if (addTables != null) {
        StringBuilder sb = new StringBuilder();
        for (String addTable : addTables.keySet()) {
          if (exists(metaView, addTable)) {
            addWarning(Messages.create(10808, new Object[] { addTable }));
            if (logger.isConfigLoggable()) {
              logger.startLogMessage()
                 .addText("View already exists").addLogPair("view name", addTable)
                 .log(Level.CONFIG, "GoogleAnalytics4Session.processAddTablesOption");
            } 
            continue;
          } 
          Object columnsList = addTables.get(addTable);
          if (columnsList instanceof JSONArray) {
            // The builder is reused for each view, so it must be cleared first.
            sb.setLength(0);
            boolean hasColumns = false;
            // Every view starts with rowId and propertyId and ends with the four columns appended
            // below. {"Sales":["Country","sessions"]} yields
            // "rowId,propertyId,country,sessions,startDate,endDate,currencyCode,timeZone".
            sb.append("rowId").append(',').append("propertyId");
            JSONArray columnNames = (JSONArray)columnsList;
            for (int i = 0; i < columnNames.length(); i++) {
              String columnName = (columnNames.get(i) instanceof String) ? (String)columnNames.get(i) : null;
              if (columnName == null) {
                addWarning(Messages.create(10810, new Object[] { addTable, Integer.valueOf(i + 1) }));
                if (logger.isConfigLoggable()) {
                  logger.startLogMessage()
                    .addText("View was expecting column name").addLogPair("view name", addTable)
                    .addLogPair("position", Integer.valueOf(i + 1))
                    .log(Level.CONFIG, "GoogleAnalytics4Session.processAddTablesOption");
                } 
                continue;
              } 
              hasColumns = true;
              sb.append(',').append(columnName.toLowerCase());
            } 
            if (hasColumns) {
              sb.append(',').append("startDate")
                .append(',').append("endDate")
                .append(',').append("currencyCode")
                .append(',').append("timeZone");
              // The meta object is registered with no fields; processPendingViews later gives it
              // columns from the pending column list.
              RestMetaObject viewMeta = new RestMetaObject(metaView, addTable, dataMetaObject);
              metaView.addMetaObject(viewMeta);
              metaDataSource.addPendingView(addTable, sb.toString());
              continue;
            } 
            addWarning(Messages.create(10809, new Object[] { addTable }));
            if (logger.isConfigLoggable()) {
              logger.startLogMessage()
                 .addText("View is missing array of column names.").addLogPair("view name", addTable)
                 .log(Level.CONFIG, "GoogleAnalytics4Session.processAddTablesOption");
            } 
          } else {
            addWarning(Messages.create(10809, new Object[] { addTable }));
            if (logger.isConfigLoggable())
              logger.startLogMessage()
               .addText("View is missing array of column names.").addLogPair("view name", addTable)
               .log(Level.CONFIG, "GoogleAnalytics4Session.processAddTablesOption");
          } 
        } 
      } 
      // Runs even when AddTables is absent, so views already pending in the data source still get
      // their columns.
      processPendingViews(dataMetaObject, metaDataSource, metaView);
      return metaView;
    }
    
    /**
     * Gives each pending view its columns. A name found in DATA becomes a copy of that field under
     * the view; an unknown name becomes a varchar column whose kind is dimension if it starts with
     * '_' and metric otherwise. For example, an unknown "_region" becomes a varchar dimension and
     * an unknown "rowId" becomes a varchar metric.
     */
    private void processPendingViews(RestMetaObject dataMetaObject, MetaDataSource metaDataSource, MetaPackage metaView) {
      Map<String,String> map = metaDataSource.getPendingViews();
      if (logger.isFineLoggable()) {
        logger.startLogMessage()
           .addLogPair("pendingViews", quote(map))
           .log(Level.FINE, "GoogleAnalytics4Session.processPendingViews");
      } 
      if (map != null)
        for (Map.Entry<String,String> entry : map.entrySet()) {
          String tableName = entry.getKey();
          if (logger.isFineLoggable()) {
            logger.startLogMessage()
               .addLogPair("key", quote(tableName))
               .addLogPair("pendingViews", quote(map))
               .log(Level.FINE, "GoogleAnalytics4Session.processPendingViews");
          } 
          RestMetaObject restMetaObject = (RestMetaObject)metaView.getMetaObject(tableName);
          // A pending view with no meta object in the package is only logged at FINE and gets no
          // columns.
          if (restMetaObject == null) {
            if (logger.isFineLoggable())
              logger.startLogMessage()
                 .addLogPair("table", quote(tableName)).addText("missing_pseudo_table")
                 .log(Level.FINE, "GoogleAnalytics4Session.processPendingViews");
            continue;
          } 
          String value = entry.getValue();
          String[] columnNameArray = value.split(",");
          List<FieldMeta> columns = (List)new ArrayList<>(columnNameArray.length);
          for (String columnName : columnNameArray) {
            RestField dataField = (RestField)dataMetaObject.getField(columnName);
            RestField column;
            if (dataField == null) {
              column = new RestField(restMetaObject, "varchar");
              column.setName(columnName);
              if (columnName.charAt(0) == '_') {
                column.setKind("dimension");
              } else {
                column.setKind("metric");
              }
            } else {
              column = new RestField(restMetaObject, columnName, dataField);
            }
            columns.add(column);
          } 
          restMetaObject.addFields(columns);
        }  
    }
    
    /**
     * Removes from the package each comma-separated name that getInternalTables returns, and logs
     * success when the removal returned a non-null object.
     */
    private void processShowInternalTablesOption(MetaPackage metaView) {
      String showInternalTables = getInternalTables();
      if (showInternalTables != null) {
    	for (String tableName : showInternalTables.split(",")) {
    		boolean success = (metaView.removeMetaObject(tableName, true) != null);
    		if (logger.isConfigLoggable())
    			logger.startLogMessage()
    			.addLogPair("ShowInternalTables", tableName)
    			.addLogPair("operation", success ? "succeeded" : "failed")
    			.log(Level.CONFIG, "GoogleAnalytics4Session.processShowInternalTablesOption"); 
      	  }
      } 
    }

    /**
     * Formats values for log output: null gives "null", an empty string gives an empty string, and
     * a map gives its keys only, so keys a and b give "<a,b>". Other character sequences are
     * wrapped in double quotes and any other object in braces.
     */
    private static String quote(Object object) {
      if (object == null)
        return "null"; 
      if (object instanceof String && ((String)object).length() == 0)
        return ""; 
      if (object instanceof Map) {
        // a map is shown by its keys only
        StringBuilder sb = new StringBuilder();
        for (Object key : ((Map<?, ?>)object).keySet())
          sb.append((sb.length() == 0) ? '<' : ',').append(key); 
        return sb.append('>').toString();
      }
      if (object instanceof CharSequence)
        return '"' + object.toString() + '"'; 
      return '{' + object.toString() + '}';
    }
    
    /**
     * A pending view counts as existing before the package check, so one AddTables run cannot
     * queue the same view name twice.
     */
    private boolean exists(MetaPackage objects, String metaObjectName) {
      MetaDataSource metaDataSource = (MetaDataSource)objects.getMetaData();
      if (metaDataSource.hasPendingView(metaObjectName))
        return true; 
      return objects.existsIgnoreCase(metaObjectName);
    }

    /**
     * Returns "DATA" only when ShowInternalTables is enabled, otherwise null, so the removal step
     * does nothing by default.
     */
    private String getInternalTables() {
      String meta = null;
      if (getConfigOptions().isEnabled("ShowInternalTables"))
    	    meta = "DATA"; 
      return meta;
    }
    
    /**
     * Looks the object up by name in the GOOGLEANALYTICS4 package; callers treat a null result as
     * absent.
     */
    private RestMetaObject getPxRESTMetaObject(String objectName) {
    	MetaDataSource srv = (MetaDataSource)getMetaMap().getDataSource();
    	MetaPackage metaView = srv.getPackage("GOOGLEANALYTICS4");
    	return (RestMetaObject)metaView.getMetaObject(objectName);
    }
    
    public Map<String, String> getQueryOptions() {
      if (queryOptions == null)
        processQueryOptions(); 
      return queryOptions;
    }
    
    /**
     * Rebuilds queryOptions from DefaultQueryOptions. When DATA exists, a key is kept only if it
     * matches a DATA field name ignoring case, and it is stored under the field's own spelling;
     * for example "PROPERTYID" -> "9" becomes "propertyId" -> "9" if DATA has that field. Keys
     * that match no field are dropped. Without DATA, every entry is copied as it is.
     */
    @SuppressWarnings("unchecked")
	private void processQueryOptions() {
      queryOptions = new HashMap<>();
      Map<String,String> options = getOptions().getMap("DefaultQueryOptions");
      if (options != null) {
        RestMetaObject dataMetaObject = getPxRESTMetaObject("DATA");
        if (dataMetaObject != null) {
          List<FieldMeta> fields = dataMetaObject.getFields();
          for (Map.Entry entry : options.entrySet()) {
            for (Iterator<FieldMeta> it = fields.iterator(); it.hasNext(); ) {
              FieldMeta field = it.next();
              if (field.getName().equalsIgnoreCase((String)entry.getKey())) {
                ((Map)queryOptions).put(field.getName(), entry.getValue());
                // Stops at the first field that matches, so only one field can take each option.
                break;
              } 
            } 
          } 
        } else {
          queryOptions.putAll(options);
        } 
      } 
    }
    
    /**
     * Maps a metric type to a column type: null, empty or METRIC_TYPE_UNSPECIFIED give varchar and
     * TYPE_INTEGER gives integer, ignoring case. Any other value, such as TYPE_FLOAT, gives
     * double.
     */
    private String getMetricType(String type) {
      if (Utils.isNullOrEmpty(type))
        return "varchar"; 
      switch (type.toUpperCase()) {
        case "TYPE_INTEGER":
          return "integer";
        case "METRIC_TYPE_UNSPECIFIED":
          return "varchar";
      } 
      return "double";
    }
    
    private static ArrayNode getArrayNode(JsonNode node, String key) {
      JsonNode named = (node == null) ? null : node.get(key);
      // An empty array counts as absent, so callers need only a null check.
      return (named == null || !named.isArray() || named.size() == 0) ? null : (ArrayNode)named;
    }
    
    private static String getStringValue(JsonNode node, String key) {
      JsonNode named = (node == null) ? null : node.get(key);
      // Gives an empty string for a missing node, JSON null, an object or an array; for a scalar
      // it gives asText, so the number 5 becomes "5".
      return (named == null || named.isNull() || named.isObject() || named.isArray()) ? "" : named.asText();
    }
    
    @Override
    protected String getServerName(MetaDataSource srv, String serviceName) {
      // Admin API URLs get null here instead of the server name the superclass would produce.
      if (serviceName != null && serviceName.startsWith("https://analyticsadmin.googleapis.com"))
        return null; 
      return super.getServerName(srv, serviceName);
    }
    
    // remembers which API version answered for a given /v1/ URL
    private final Map<String,String> resolvedUrls = new HashMap<>();
    
    /**
     * Tries the request URL and, for an uncached /v1/ URL, up to two more API versions: v1, then
     * v1beta, then v1alpha. It stops at a 200, which is cached under the original URL, or at any
     * status other than 404. A cached URL or one without /v1/ gets exactly one attempt. If v1
     * returns 404 and v1beta returns 200, later calls for that v1 URL go straight to v1beta. The
     * last response is always returned, even when it is a 404.
     */
    @Override
    public ApiResponse executeRequest(HttpRequestBase request, RequestType requestType, RequestContext requestContext, ResponseFormat requestedFormat, String reqName) {
      String v1Path = request.getURI().toString();
      boolean testVersions;
      int attempts;
      ApiResponse response = null;
      if (v1Path.contains("/v1/")) {
        if (resolvedUrls.containsKey(v1Path)) {
          try {
            request.setURI(new URI(resolvedUrls.get(v1Path)));
            if (requestContext != null)
              requestContext.getRequestInfo().setPath(resolvedUrls.get(v1Path)); 
          } catch (URISyntaxException urISyntaxException) {}
          testVersions = false;
          attempts = 1;
        } else {
          testVersions = true;
          attempts = 3;
        } 
      } else {
        testVersions = false;
        attempts = 1;
      } 
      for (int attemptNo = 0; attemptNo < attempts; attemptNo++) {
        String currentPath = null;
        // The second attempt rewrites /v1beta/ in the URL set by the first, which gives /v1alpha/;
        // String.replace changes every occurrence in the URL.
        if (attemptNo != 0) {
          currentPath = request.getURI().toString();
          String toPath;
          if (attemptNo == 1) {
            toPath = currentPath.replace("/v1/", "/v1beta/");
          } else {
            toPath = currentPath.replace("/v1beta/", "/v1alpha/");
          } 
          try {
            request.setURI(new URI(toPath));
            if (requestContext != null)
              requestContext.getRequestInfo().setPath(toPath); 
          } catch (URISyntaxException uRISyntaxException) {}
        } 
        response = doREST(request, requestType, requestContext, requestedFormat, reqName);
        // When versions are not being tested, the loop has one pass and any status is returned.
        if (testVersions) {
          if (response.getStatusCode() == 200) {
            resolvedUrls.put(v1Path, request.getURI().toString());
            break;
          }  
          if (response.getStatusCode() != 404) {
            break;
          }
        }
      } 
      return response;
    }
    
    /**
     * For a table with exactly one path ending in ":runReport", sends one report request and reads
     * the total from the paging info's total-count path. It returns -1 when the response or that
     * node is missing; every other table uses the superclass count.
     */
    @Override
    public long getTableRowCount(SqlStatement statement, TableDescriptor table) {
    	
      RestMetaObject restMetaObject = (RestMetaObject)table.getMetaObject();
      RestPath[] paths = restMetaObject.getPaths();
      if (paths != null && paths.length == 1 && paths[0].getPath().endsWith(":runReport")) {
        try {
          RestRequest restRequest = new RestRequest(HttpMethod.POST, getAugmentedServiceName(paths[paths.length - 1].getPath(), null));
        } catch (URISyntaxException e) {
          // A URISyntaxException from building the service URL is rethrown through Messages.wrap.
          throw Messages.wrap(e);
        } 
        // Only the statement's first table is used to build the query model.
        SqlTable restStatement = statement.getTables()[0];
        QueryModel queryModel = new QueryModel(restStatement);
      	PagingInfo pagingInfo = restMetaObject.getPagingInfo();
        JsonNode response;
        // Only columns whose names start with '_' (dimensions) are added, so the report is grouped
        // by dimensions and requests no metrics.
        for (ColumnMeta restColumn : table.getColumns()) {
          if (restColumn.getName().startsWith("_"))
            queryModel.dimensionColumns.add(restColumn); 
        } 
        ApiResponse result = executeRequest(new GoogleAnalytics4QueryBuilder(queryModel, this).getNativeCommandText(this, new Paging() {

                      @Override
                      public int offset() {
                        return 0;
                      }

                      @Override
                      public int count() {
                        // Page size is the object's maximum page size, capped by a positive
                        // WSFetchSize. A maximum of 100000 with a WSFetchSize of 500 gives 500, a
                        // maximum of 0 with 500 gives 500, and a null or non-positive WSFetchSize
                        // leaves the maximum.
                        Integer wsMaxSize = getOptions().getInteger("WSFetchSize");
                        int queryMaxSize = restMetaObject.getMaximumPageSize();
                        if (wsMaxSize != null && wsMaxSize.intValue() > 0)
                          queryMaxSize = (queryMaxSize > 0) ? Math
                            .min(queryMaxSize, wsMaxSize.intValue()) : wsMaxSize.intValue(); 
                        return queryMaxSize;
                      }

                      @Override
                      public int page() {
                        return 0;
                      }

                      @Override
                      public boolean first() {
                        return true;
                      }
            }).toHttpRequest(), RequestType.SELECT, null, ResponseFormat.STREAM_JSON, "GoogleAnalytics4Session.getTableRowCount");
        response = result.getJson();

        if (response == null)
          return -1L; 
        JsonNode jsonPayload = Utils.getNode(response, pagingInfo.getTotalCountPath());
        if (jsonPayload == null)
          return -1L; 
        // Jackson's asLong parses numeric text and gives 0 for text that is not a number.
        long rowCount = jsonPayload.asLong();
        if (logger.isLoggable(Level.FINE))
          logger.startLogMessage("COUNT(*) optimized")
            .addLogPair(pagingInfo.getTotalCountPath(), Long.valueOf(rowCount)).log(Level.FINE, String.valueOf(getClass().getName()) + ".getTableRowCount"); 
        return rowCount;
      } 
      return super.getTableRowCount(statement, table);
    }
}
