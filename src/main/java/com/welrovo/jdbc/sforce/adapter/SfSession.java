/*
 * Implements the connection context for a remote record service. It turns parsed SELECT queries
 * into SOQL text and picks a reader for each one: retrieve by id, IN clause, a single SOAP query,
 * or a bulk job. It applies inserts, updates, upserts and deletes either in SOAP chunks of 200 or
 * through bulk jobs, and it drives metadata, report and DDL calls. Query, change, metadata, report
 * and bulk-batch calls synchronize on the shared request object, so they run one at a time per
 * session. Mutable fields carry state between calls: pkChunking is reset by executeReader and
 * cleared while SOQL is generated, bulkV2 is set from options and narrowed by createBulkJob before
 * the batch methods read it, and the skip and limit counts stored by pushSkipAndLimit feed the
 * LIMIT clause.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.sforce.phoenix.api.Checks;
import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.ServerContext;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.core.ErrorResponseParser;
import com.welrovo.jdbc.sforce.phoenix.api.core.JsonUtil;
import com.welrovo.jdbc.sforce.phoenix.api.core.ContentType2;
import com.welrovo.jdbc.sforce.phoenix.api.core.RestMethod;
import com.welrovo.jdbc.sforce.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.sforce.phoenix.api.core.TableSource;
import com.welrovo.jdbc.sforce.phoenix.api.io.BulkJob;
import com.welrovo.jdbc.sforce.phoenix.api.io.CallGovernor;
import com.welrovo.jdbc.sforce.phoenix.api.io.ChangeRequest;
import com.welrovo.jdbc.sforce.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.sforce.phoenix.api.io.ReportResult;
import com.welrovo.jdbc.sforce.phoenix.api.io.ResultReader;
import com.welrovo.jdbc.sforce.phoenix.api.io.ResultSettings;
import com.welrovo.jdbc.sforce.phoenix.api.io.RowError;
import com.welrovo.jdbc.sforce.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.FieldMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ForeignKey;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaContext;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaRoutine;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaStore;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.QueryTarget;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ReferencedTable;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ReportColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ReportParameter;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.sforce.phoenix.api.query.AggregateExpr;
import com.welrovo.jdbc.sforce.phoenix.api.query.ColumnExpr;
import com.welrovo.jdbc.sforce.phoenix.api.query.ColumnRef;
import com.welrovo.jdbc.sforce.phoenix.api.query.CompositeExpr;
import com.welrovo.jdbc.sforce.phoenix.api.query.Expression;
import com.welrovo.jdbc.sforce.phoenix.api.query.OrderByItem;
import com.welrovo.jdbc.sforce.phoenix.api.query.QueryNode;
import com.welrovo.jdbc.sforce.phoenix.api.query.SelectQuery;
import com.welrovo.jdbc.sforce.phoenix.api.query.WrapperExpr;
import com.welrovo.jdbc.sforce.phoenix.sql.ColumnNode;
import com.welrovo.jdbc.sforce.phoenix.sql.NamedExpr;
import com.welrovo.jdbc.sforce.phoenix.sql.OrderItem;
import com.welrovo.jdbc.sforce.phoenix.sql.SqlSource;
import com.welrovo.jdbc.sforce.phoenix.sql.SqlStatement;
import com.welrovo.jdbc.sforce.phoenix.api.parser.ParserNode;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;
import com.welrovo.jdbc.sforce.soap.DescribeMetadataResult;
import com.welrovo.jdbc.sforce.soap.FileProperties;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.SoapFieldType;
import com.welrovo.jdbc.sforce.soap.ParentReference;
import com.welrovo.jdbc.sforce.soap.message.TimestampMessage;
import com.welrovo.jdbc.sforce.soap.structs.CustomField;
import com.welrovo.jdbc.sforce.soap.structs.MetadataObject;
import com.welrovo.jdbc.sforce.soap.structs.SObjectStruct;
import com.welrovo.jdbc.sforce.soap.structs.SoapResultSet;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class SfSession extends ConnectionContext {
   private static String footprint = "$Revision$";
   /**
    * Built lazily by getUrlDateFormat in the user's locale and kept for the rest of the session.
    */
   private DateFormat urlDateFormat;
   /**
    * Set by buildReportList from the user locale. When false, report columns get a fixed native
    * type and report readers keep the column metadata the handlers gave them.
    */
   private boolean localeIsEnglish;
   /**
    * Whether a bulk query may use primary-key chunking. executeReader resets it to true for each
    * query. generateSOQLCommand (when it writes ORDER BY or LIMIT), the big-object path and the
    * row-count check can each clear it, and canDoPkChunk exposes the value left behind.
    */
   private boolean pkChunking;
   /**
    * First taken from the option template's default, then reread from the configured options in
    * open(). Zero sends every query through queryAll instead of select. Only a non-zero value
    * allows retrieve by id in getOptimization and the base refresh mode in getActualRefreshMode.
    */
   private int deletedRowsBehavior;
   /**
    * From the ApplyToLabel option; when set, getFieldName wraps picklist fields in TOLABEL(...).
    */
   private boolean applyToLabel;
   /**
    * Same value as the literal 200 used as the SOAP chunk size in changeRows and
    * ensureWSCallsForRows.
    */
   static final int maxChunkRows = 200;
   /**
    * Rows to skip and rows to return, set through pushSkipAndLimit or the setters. Their sum is
    * the row limit used by executeReader and generateSOQLCommand; zero for both means no limit.
    */
   public int webServiceSkipCount;
   public int webServiceLimitCount;
   /**
    * Upper bound on the length of generated SOQL, from MaxSOQLLength. validateQuery and the SOAP
    * path of executeReader check the generated text against it.
    */
   final int maxSoqlLength;
   final SfError sfError;
   /**
    * Selects version two of the bulk API. It is set from BulkLoadVersion in the constructor and in
    * changeRows, narrowed by createBulkJob, and read by createBulkBatch and restBulkJob to choose
    * doBulkRest over doHttpPost.
    */
   private boolean bulkV2;
   /**
    * Object names that executeReader treats as big objects for bulk fetch; filled in the static
    * initializer and compared ignoring case by isStandardBigObject.
    */
   public static String[] standardBigObjects;
   /**
    * These five indexes match the positions of the first five names in standardBigObjects.
    */
   private static final int apiEventIndex = 0;
   private static final int bulkApiResultEventIndex = 1;
   private static final int fileEventIndex = 2;
   private static final int identityProviderEventIndex = 3;
   private static final int identityVerificationEventIndex = 4;
   /**
    * Names of the test procedures that buildReportList registers when EnableTestProcs is on;
    * runTestProc dispatches on the same strings written as literals.
    */
   public static final String EMPTY_RECYCLE_BIN = "EMPTYRECYCLEBIN";
   private static final String TEST_METADATA_API = "TESTMETADATAAPI";
   private static final String DROP_TABLE = "DROPTABLE";
   private static final String GET_ROW_COUNT = "GETROWCOUNT";
   private static final String GET_TABLE_NATIVE_DDL = "GETTABLENATIVEDDL";
   private static final String GET_TABLE_ANSI_DDL = "GETTABLEANSIDDL";
   private static final String GET_ALL_TABLE_ANSI_DDL = "GETALLTABLEANSIDDL";
   private static final String DESCRIBE_OBJECT = "DESCRIBEOBJECT";
   private static final String CONVERT_LEAD = "CONVERTLEAD";
   private static final String GET_UPDATED_ROWS = "GETUPDATEDROWS";
   private static final String GET_DELETED = "GETDELETED";
   private static final String SLEEP = "SLEEP";
   /**
    * Equal to java.sql.Types.VARCHAR, the SQL type given to the STATUS column and to unmatched
    * report columns.
    */
   private static final int VARCHAR_SQL_TYPE = 12;
   /**
    * buildReportList compares the user locale's string form with this exact value.
    */
   private static final String DEFAULT_LOCALE = "en_US";
   /**
    * Folder label given to reports whose owner id belongs to the organization rather than to a
    * folder.
    */
   private static final String UNFILED_PUBLIC_REPORTS_FOLDER = "Unfiled Public Reports";

   /**
    * ApplyToLabel, MaxSOQLLength and BulkLoadVersion are read once here. DeletedRowsBehavior comes
    * from the template's default value, which must be a Short, and open() replaces it with the
    * configured value.
    */
   SfSession(ServerContext serverContext, ResultSettings resultSettings, ConnectionOptions options, ConnectionOptions configOptions, MetaStore store) {
      super(serverContext, resultSettings, options, configOptions, store);
      this.localeIsEnglish = true;
      this.bulkV2 = false;
      this.sfError = (SfError)this.getError();
      this.maxSoqlLength = options.getInteger("MaxSOQLLength");
      this.pkChunking = true;
      this.applyToLabel = options.getBoolean("ApplyToLabel");
      this.deletedRowsBehavior = ((Short)configOptions.getTemplate().getProperty("DeletedRowsBehavior").getValue()).shortValue();
      // BulkLoadVersion is compared ignoring case, so v2 also selects version two and any other
      // value keeps version one.
      this.bulkV2 = options.getString("BulkLoadVersion").equalsIgnoreCase("V2");
   }

   /**
    * Narrows the inherited request to the web-service session type that the remote calls in this
    * class use.
    */
   @Override
   public SfWebServiceSession getRequest() {
      return (SfWebServiceSession)this.request;
   }

   @Override
   public ErrorFactory createError() {
      // Supplies the SfError type that the constructor's cast of getError() expects.
      return new SfError(this.getLogBuilder());
   }

   /**
    * Opens nothing remote. It only rereads deletedRowsBehavior from the configured options,
    * replacing the template default set in the constructor.
    */
   @Override
   public void open() throws SfException {
      this.deletedRowsBehavior = this.getConfigOptions().getInteger("DeletedRowsBehavior");
   }

   @Override
   public void close() {
   }

   // 0 = plain query, 1 = retrieve by id, 2 to 4 = IN clause on the id (direct, inside a composite filter, or wrapped)
   private int getOptimization(SelectQuery query, long modifiedSince, boolean ignoreFilter) {
      // Any modifiedSince value, an ignored filter, a subquery or a parent reference forces a
      // plain query (0). A filter of kind 28, which executeReader handles as a CompositeExpr,
      // gives 3. A kind 20 wrapper around a kind 30 filter gives 4. A bare kind 30 column filter
      // gives 1 or 2.
      if (modifiedSince == 0L && !ignoreFilter) {
         if (query.getSubqueryCount() == 0 && query.getReferenceCount() == 0) {
            Expression filter = query.getFilter();
            if (filter == null) {
               return 0;
            } else if (filter.getKind() == 28) {
               return 3;
            } else if (filter.getKind() != 30) {
               return filter.getKind() == 20 && ((WrapperExpr)filter).getOperand().getKind() == 30 ? 4 : 0;
            } else {
               ColumnMeta column = ((ColumnRef)((ColumnExpr)filter).getOperand()).getColumnMeta();
               // Retrieve by id (1) needs all of these: deleted rows excluded, a non-zero
               // deletedRowsBehavior, a primary-key column and an object that allows retrieve. If
               // any is missing, including a query that must see deleted rows, the IN-clause path
               // (2) is used instead.
               if (!query.includeDeleted && this.deletedRowsBehavior != 0) {
                  return column.getPrimaryKeyOrdinal() >= 0 && ((SfMetaObject)query.getTableMeta().getMetaObject()).canRetrieve() ? 1 : 2;
               } else {
                  return 2;
               }
            }
         } else {
            return 0;
         }
      } else {
         return 0;
      }
   }

   /**
    * Issues SELECT COUNT() FROM the object and uses the size of that result as the row count. With
    * deletedRowsBehavior 0 the count goes through queryAll.
    */
   @Override
   public long getTableRowCount(SqlSource source, TableMeta table) {
      SfMetaObject metaObject = (SfMetaObject)table.getMetaObject();
      StringBuilder builder = new StringBuilder();
      builder.append("SELECT COUNT() FROM ");
      builder.append(metaObject.getName());
      return (long)this.query(builder.toString(), this.deletedRowsBehavior == 0).getSize();
   }

   /**
    * Returns the flag as last set by executeReader, generateSOQLCommand or setPkChunk.
    */
   public boolean canDoPkChunk() {
      return this.pkChunking;
   }

   public void setPkChunk(boolean pkChunking) {
      this.pkChunking = pkChunking;
   }

   /**
    * Chooses how a query is read. An id filter goes to a retrieve or IN-clause reader, a
    * bulk-capable query over the fetch threshold goes to a bulk job, and everything else runs as
    * one SOAP query. The SOQL text is generated before the optimization check, and generating it
    * can clear pkChunking for ORDER BY or LIMIT, so the later bulk decision sees that change.
    */
   @Override
   public ResultReader executeReader(SelectQuery query, long modifiedSince, boolean ignoreFilter) throws SfException {
      // Reset per query so that an earlier query's ORDER BY or LIMIT does not keep chunking
      // switched off.
      this.pkChunking = true;
      if (this.request == null) {
         throw this.sfError.newError(9506);
      }

      // This text is what a bulk job runs; the SOAP path regenerates its own copy further down.
      String nativeCommandText = this.generateSOQLCommand(query, modifiedSince, ignoreFilter, false).getSoqlCommand();
      int optimization = this.getOptimization(query, modifiedSince, ignoreFilter);
      if (optimization != 0) {
         Expression filter = query.getFilter();
         boolean singleIdFilter = true;
         ColumnExpr idFilter = null;
         // For a composite filter only one child of kind 30 may exist. None leaves idFilter null,
         // and two or more clear singleIdFilter; both cases fall through to the bulk and SOAP
         // paths.
         if (optimization == 3) {
            CompositeExpr composite = (CompositeExpr)filter;

            for(int i = 0; i < composite.getChildCount(); ++i) {
               if (composite.getChild(i).getKind() == 30) {
                  if (idFilter == null) {
                     idFilter = (ColumnExpr)composite.getChild(i);
                  } else {
                     singleIdFilter = false;
                  }
               }
            }
         } else if (optimization == 4) {
            idFilter = (ColumnExpr)((WrapperExpr)filter).getOperand();
         } else {
            idFilter = (ColumnExpr)filter;
         }

         if (idFilter != null && singleIdFilter) {
            // The filter's values are converted to the id column's type before either reader is
            // initialized with them.
            Object[] ids = idFilter.getValues(this, ((ColumnRef)idFilter.getOperand()).getColumnMeta().getField().getHSqlType());
            if (optimization == 1) {
               if (logger.isLoggable(Level.FINE)) {
                  logger.log(Level.FINE, "Querying results using Retrive Reader");
               }

               SfRetrieveReader reader = new SfRetrieveReader(this, query);
               reader.initialize(ids);
               return reader;
            }

            if (logger.isLoggable(Level.FINE)) {
               logger.log(Level.FINE, "Querying results using InClause Reader");
            }

            SfInClauseReader reader = new SfInClauseReader(this, query);
            reader.initialize(ids);
            return reader;
         }
      }

      boolean bulkFetchEnabled = this.getOptions().getBoolean("EnableBulkFetch");
      if (logger.isLoggable(Level.FINE)) {
         logger.log(Level.FINE, "Enable bulk fetch = " + bulkFetchEnabled);
      }

      boolean canDoBulk = this.canDoBulk(query);
      // Example: skip 10 and limit 50 give a row limit of 60. With a BulkFetchThreshold of 2000,
      // such a limited read never uses bulk.
      int rowLimit = this.webServiceSkipCount + this.webServiceLimitCount;
      if (canDoBulk && rowLimit > 0 && rowLimit < this.getOptions().getInteger("BulkFetchThreshold").intValue()) {
         canDoBulk = false;
      }

      // Bulk fetch is also switched off for statement types 82, 81, 19 and 18, which the log
      // message calls DML operations. A missing statement counts as type 0 and leaves bulk fetch
      // on.
      SqlStatement statement = this.getOwnerSession().executionContext.statement;
      int statementType = statement != null ? statement.getStatementType() : 0;
      if (bulkFetchEnabled && statementType != 0 && (statementType == 82 || statementType == 81 || statementType == 19 || statementType == 18)) {
         bulkFetchEnabled = false;
         if (logger.isLoggable(Level.FINE)) {
            logger.startLogMessage("Disabling bulk fetch check for DML operation").addLogPair("statementType", Integer.valueOf(statementType)).log(Level.FINE, "SfSession.executeReader()");
         }
      }

      if (bulkFetchEnabled && canDoBulk) {
         SfMetaObject metaObject = (SfMetaObject)query.getTableMeta().getMetaObject();
         String name;
         if (query.hasLink()) {
            name = query.getLink().getLinkedTable().getName();
         } else {
            name = metaObject.getName();
         }

         // Big objects (custom names ending in __b, or names in standardBigObjects) skip the count
         // query and go straight to bulk without chunking.
         if (metaObject.isCustom() && name.endsWith("__b") || this.isStandardBigObject(name)) {
            this.pkChunking = false;
            if (logger.isLoggable(Level.FINE)) {
               logger.log(Level.FINE, "Choosing bulk with PkChunking = " + this.pkChunking + " for SForce Big Object.");
            }

            return this.queryResultUsingBulk(query, nativeCommandText);
         }

         // A COUNT() form of the same query decides the path; the size of its result is the number
         // of matching rows.
         SfQueryInfo countInfo = this.generateSOQLCommand(query, modifiedSince, ignoreFilter, true);
         SoapResultSet countResult = this.query(countInfo.getSoqlCommand(), this.deletedRowsBehavior == 0);
         if (logger.isLoggable(Level.FINE)) {
            logger.addLogPair("SOQL generated", countInfo.getSoqlCommand());
            logger.addLogPair("rows returned", Integer.valueOf(countResult.getSize()));
            logger.log(Level.FINE, "Determining Bulk or SOAP path:");
         }

         // Bulk is chosen only when the count exceeds BulkFetchThreshold. Chunking then stays on
         // only if EnablePKChunking is on and the count exceeds PKChunkSize. With a threshold of
         // 2000 and a chunk size of 100000, 50000 rows use bulk without chunking and 250000 rows
         // use bulk with chunking.
         if (countResult.getSize() > this.getOptions().getInteger("BulkFetchThreshold").intValue()) {
            if (this.pkChunking && (!this.getOptions().isEnabled("EnablePKChunking") || countResult.getSize() <= this.getOptions().getInteger("PKChunkSize").intValue())) {
               this.pkChunking = false;
            }

            if (logger.isLoggable(Level.FINE)) {
               logger.log(Level.FINE, "Choosing bulk with PkChunking = " + this.pkChunking);
            }

            return this.queryResultUsingBulk(query, nativeCommandText);
         }
      }

      logger.log(Level.FINE, "Querying result using SOAP");
      // The SOAP path regenerates the text and raises a query-too-long error, rather than sending
      // it, when the text exceeds maxSoqlLength.
      SfQueryInfo info = this.generateSOQLCommand(query, modifiedSince, ignoreFilter, false);
      if (info.getSoqlCommandLength() > this.maxSoqlLength) {
         if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "SOQL TOO LONG. LENGTH: " + info.getSoqlCommandLength() + " SOQL: " + info.getSoqlCommand());
         }

         throw this.sfError.queryTooLong(this.maxSoqlLength);
      } else {
         // Deleted rows are requested through queryAll when the query asks for them or
         // deletedRowsBehavior is 0.
         boolean queryAll = query.includeDeleted || this.deletedRowsBehavior == 0;
         SoapResultSet result = this.query(info.getSoqlCommand(), queryAll);
         SfReader reader = new SfReader(this, query, info);
         reader.initialize(result);
         return reader;
      }
   }

   /**
    * Linear scan that ignores case, so apievent matches APIEVENT.
    */
   private boolean isStandardBigObject(String name) {
      String[] names = standardBigObjects;
      int count = names.length;

      for(int i = 0; i < count; ++i) {
         String bigObject = names[i];
         if (bigObject.equalsIgnoreCase(name)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Bulk fetch reads flat rows of one object, so any aggregate, GROUP BY, subquery or parent
    * reference rules it out.
    */
   private boolean canDoBulk(SelectQuery query) {
      boolean canDoBulk = true;
      if (query.aggregates != null || query.groupBy != null || query.getSubqueryCount() != 0 || query.getReferenceCount() != 0) {
         canDoBulk = false;
      }

      if (logger.isLoggable(Level.FINE)) {
         logger.log(Level.FINE, "canDoBulk = " + canDoBulk);
      }

      return canDoBulk;
   }

   /**
    * Builds the message from the parser and adds any faultstring found anywhere in the JSON body.
    * A null message takes the faultstring; a different message gets it appended in parentheses, so
    * Bad request and X give Bad request (X). A status of 500 with a message maps to error 12124,
    * and anything else goes to restHttpError.
    */
   @Override
   public SfException reportHttpFailure(RestMethod method, ErrorResponseParser parser, RestResponse response, HttpRequestBase httpRequest, String context, boolean willRetry) {
      String message = parser.getErrorMessage(response);
      if (response.getJson() != null) {
         String faultString = digForValue(response.getJson(), "faultstring");
         if (!faultString.isEmpty() && !faultString.equals(message)) {
            if (message == null) {
               message = faultString;
            } else {
               message = message + " (" + faultString + ')';
            }
         }
      }

      if (message != null && response.getStatusCode() == 500) {
         return ErrorFactory.newException(12124, new Object[]{message});
      } else {
         return this.getError().restHttpError(httpRequest, response, message);
      }
   }

   /**
    * Depth-first search for the first non-empty value under key. Null, missing and JSON-null nodes
    * give an empty string, and a value node gives its text. When an object has the key, the search
    * continues into that child, so a key holding an object is searched again for the same key.
    * Otherwise fields and array elements are searched in order, descending only into objects and
    * arrays, until one yields a non-empty value.
    */
   static String digForValue(JsonNode node, String key) {
      if (node != null && !node.isMissingNode() && !node.isNull()) {
         if (node.isValueNode()) {
            return node.asText();
         }

         if (node.isArray()) {
            String value = "";

            // The loop stops at the first element that yields a non-empty string; plain value
            // elements of the array are skipped.
            for(int i = 0; i < node.size() && value.isEmpty(); ++i) {
               JsonNode element = node.get(i);
               if (element.isObject() || element.isArray()) {
                  value = digForValue(element, key);
               }
            }

            return value;
         }

         JsonNode child = node.get(key);
         if (child == null) {
            String value = "";
            Iterator names = node.fieldNames();

            while(names.hasNext() && value.isEmpty()) {
               JsonNode field = node.get((String)names.next());
               if (!field.isObject() && !field.isArray()) {
                  continue;
               }

               value = digForValue(field, key);
            }

            return value;
         }

         return digForValue(child, key);
      } else {
         return "";
      }
   }

   /**
    * A query is valid when its full SOQL, built with its filter and no modifiedSince, fits within
    * maxSoqlLength. Building it can also clear pkChunking.
    */
   @Override
   public boolean validateQuery(SelectQuery query) throws SfException {
      return this.generateSOQLCommand(query, 0L, false, false).getSoqlCommandLength() <= this.maxSoqlLength;
   }

   /**
    * Returns the same SOQL text the SOAP path would send; generating it can also clear pkChunking.
    */
   @Override
   public String getNativeCommandText(SelectQuery query) throws SfException {
      return this.generateSOQLCommand(query, 0L, false, false).getSoqlCommand();
   }

   @Override
   public String getInstanceName() {
      return this.getRequest().getInstanceName();
   }

   /**
    * Returns null when there is no call governor or no metadata session; otherwise the metadata
    * session supplies the prefix.
    */
   public String getNamespacePrefix() throws SfException {
      String prefix = null;
      SfWebServiceMetadataSession session = null;
      boolean available = this.getCallGovernor() != null;
      if (available) {
         session = this.getRequest().getMetadataSession(this);
         available = session != null;
      }

      if (available) {
         prefix = session.getNamespacePrefix();
      }

      return prefix;
   }

   /**
    * Bulk load is used when EnableBulkLoad is on, the row count exceeds BulkLoadThreshold, there
    * are fewer than 5000 columns and no column has SQL type LONGVARBINARY. Otherwise the rows go
    * through SOAP in chunks of 200. Operations 1 and 3 share insertRowsChunk, which treats 3 as an
    * update; 2 deletes and 4 upserts.
    */
   @Override
   public int changeRows(ChangeRequest changeRequest) throws SfException {
      int threshold = this.getOptions().getInteger("BulkLoadThreshold");
      boolean bulkLoadEnabled = this.getOptions().getBoolean("EnableBulkLoad");
      int remaining = changeRequest.rows.length;
      if (bulkLoadEnabled && remaining > threshold) {
         boolean bulkAllowed = true;
         ColumnMeta[] columns = changeRequest.columns;
         if (columns.length < 5000) {
            for(int i = 0; i < columns.length; ++i) {
               if (((SfMetaField)columns[i].getField()).getSqlType() == Types.LONGVARBINARY) {
                  bulkAllowed = false;
                  break;
               }
            }

            if (bulkAllowed) {
               // BulkLoadVersion is reread here because createBulkJob may have cleared bulkV2
               // during an earlier job.
               this.bulkV2 = this.getOptions().getString("BulkLoadVersion").equalsIgnoreCase("V2");
               if (this.bulkV2) {
                  return this.changeRowsUsingBulkV2(changeRequest);
               }

               return this.changeRowsUsingBulk(changeRequest);
            }
         }
      }

      // Calls are reserved up front, one per chunk: 450 rows reserve 3 calls and run chunks of
      // 200, 200 and 50.
      this.ensureWSCallsForRows(remaining);
      int offset = 0;
      int changed = 0;

      // A do-while, so zero rows still make one pass with a chunk of 0. The returned total counts
      // only rows the server reported as succeeded.
      do {
         int count = Math.min(remaining, 200);
         this.logOperationChunk(Level.FINEST, changeRequest, offset, count);
         switch(changeRequest.operation) {
         case 1:
         case 3:
            changed += this.insertRowsChunk(changeRequest, offset, count);
            break;
         case 2:
            changed += this.deleteRowsChunk(changeRequest, offset, count);
            break;
         case 4:
            changed += this.upsertRowsChunk(changeRequest, offset, count);
            break;
         default:
            Checks.check(false, "no expecting operation type");
         }

         offset += count;
         remaining -= count;
      } while(remaining > 0);

      return changed;
   }

   /**
    * Splits the request into batches of getBulkMaxBatchSize(-1) rows, at most 10000, adds them all
    * to one job, then ends the job and merges its errors. Keys are returned only for operations 1
    * and 4 with key columns. The job's row ids must match the rows one to one before they are
    * copied into the key columns.
    */
   protected int changeRowsUsingBulk(ChangeRequest changeRequest) throws SfException {
      ArrayList<RowError> errors = new ArrayList<>();
      int[] keyIndexes = changeRequest.keyColumnIndexes;
      ChangeRequest[] batches = changeRequest.split(this.getBulkMaxBatchSize(-1));
      boolean returnKeys = keyIndexes.length > 0 && (changeRequest.operation == 1 || changeRequest.operation == 4);
      BulkJob.JobParams params = new BulkJob.JobParams(changeRequest.table, changeRequest.columns, changeRequest.target, null, changeRequest.operation, -1, returnKeys, 0);
      BulkJob job = this.createBulkJob(params);
      job.startJob();

      int updated;
      try {
         for(int i = 0; i < batches.length; ++i) {
            ChangeRequest batch = batches[i];
            job.addBatch(batch);
            int errorCount = batch.getErrorCount();

            for(int j = 0; j < errorCount; ++j) {
               RowError error = batch.getError(j);
               // Errors from batches after the first are rebuilt with the batch index i before
               // being added to the full request.
               if (i > 0) {
                  error = new RowError(i, error);
               }

               changeRequest.addError(error);
            }
         }

         // endBulk(1) yields the updated count. The finally block ends a job that is still started
         // with endBulk(2), which covers an exception from addBatch or from endBulk(1).
         updated = job.endBulk(1, errors);
      } finally {
         if (job.isStarted()) {
            job.endBulk(2, errors);
         }

      }

      // Errors collected while ending the job are added after the per-batch errors in the
      // request's error list.
      int errorCount = errors.size();

      for(int i = 0; i < errorCount; ++i) {
         changeRequest.addError(errors.get(i));
      }

      if (returnKeys) {
         Object[] rowIds = job.getRowIds();
         Checks.require(rowIds.length == changeRequest.rows.length);

         // A null entry means no keys came back for that row, and its key columns keep their
         // values.
         for(int i = 0; i < rowIds.length; ++i) {
            Object[] row = changeRequest.rows[i];
            Object[] keys = (Object[])rowIds[i];
            if (keys != null) {
               for(int j = 0; j < keyIndexes.length; ++j) {
                  row[keyIndexes[j]] = keys[j];
               }
            }
         }
      }

      return updated;
   }

   /**
    * Runs the load as one or more version-two jobs through performBulkV2Insert, then copies the
    * ending errors and returned keys back onto the request. Keys are copied by position, one entry
    * per row counting from the first row, in the order the jobs returned them.
    */
   protected int changeRowsUsingBulkV2(ChangeRequest changeRequest) throws SfException {
      ArrayList<RowError> errors = new ArrayList<>();
      int[] keyIndexes = changeRequest.keyColumnIndexes;
      boolean returnKeys = keyIndexes.length > 0 && (changeRequest.operation == 1 || changeRequest.operation == 4);
      BulkJob.JobParams params = new BulkJob.JobParams(changeRequest.table, changeRequest.columns, changeRequest.target, null, changeRequest.operation, -1, returnKeys, 0);
      List<Object> rowIds = new ArrayList<>();
      int updated = this.performBulkV2Insert(changeRequest, params, errors, rowIds);
      int errorCount = errors.size();

      for(int i = 0; i < errorCount; ++i) {
         changeRequest.addError(errors.get(i));
      }

      if (returnKeys) {
         for(int i = 0; i < rowIds.size(); ++i) {
            Object[] row = changeRequest.rows[i];
            Object[] keys = (Object[])rowIds.get(i);
            if (keys != null) {
               for(int j = 0; j < keyIndexes.length; ++j) {
                  row[keyIndexes[j]] = keys[j];
               }
            }
         }
      }

      if (logger.isFineLoggable()) {
         logger.startLogMessage("Bulk Load completed").addLogPair("Rows Updated", Integer.valueOf(updated)).log(Level.FINE, "SfBulkRestJobV2.performBulkV2Insert");
      }

      return updated;
   }

   /**
    * Splits the request into parts of at most 1000000 rows, or BulkLoadJobSize when that is
    * non-zero and smaller, and starts one job per part with recordOffset set to the part index.
    * Every job is started and fed before any is ended; only then are they ended in order and their
    * row ids appended. Example: 2500000 rows with BulkLoadJobSize 0 give three jobs of 1000000,
    * 1000000 and 500000 rows.
    */
   private int performBulkV2Insert(ChangeRequest changeRequest, BulkJob.JobParams params, ArrayList<RowError> errors, List<Object> rowIds) {
      SfBulkRestJobV2 job = null;
      int rowsPerJob = 1000000;
      int jobSize = this.getOptions().getInteger("BulkLoadJobSize");
      int updated = 0;
      if (jobSize != 0 && jobSize < rowsPerJob) {
         rowsPerJob = jobSize;
      }

      if (logger.isFineLoggable()) {
         logger.startLogMessage("Using Bulk V2").addLogPair("Rows per job", Integer.valueOf(rowsPerJob)).log(Level.FINE, "SfBulkRestJobV2.performBulkV2Insert");
      }

      ChangeRequest[] parts = changeRequest.split(rowsPerJob);
      ArrayList<BulkJob> jobs = new ArrayList<>();
      boolean allAdded = false;

      try {
         for(int i = 0; i < parts.length; ++i) {
            ChangeRequest part = parts[i];
            job = new SfBulkRestJobV2(this, params);
            job.startJob();
            job.recordOffset = i;
            job.addBatch(part);
            int errorCount = part.getErrorCount();

            for(int j = 0; j < errorCount; ++j) {
               RowError error = part.getError(j);
               // As in changeRowsUsingBulk, errors from later parts are rebuilt with the part
               // index.
               if (i > 0) {
                  error = new RowError(i, error);
               }

               changeRequest.addError(error);
            }

            jobs.add(job);
         }

         allAdded = true;
      } finally {
         // On a failure every started job is ended in mode 2; on success the loop below ends
         // them in mode 1.
         if (!allAdded) {
            // The job being built when the failure hit may not be in the list yet, so it is added
            // to be ended as well.
            if (job != null && !jobs.contains(job)) {
               jobs.add(job);
            }

            for(BulkJob startedJob : jobs) {
               if (startedJob.isStarted()) {
                  startedJob.endBulk(2, errors);
               }
            }
         }

      }

      // Each job is ended in its own try block, so a job still started after its endBulk(1) throws
      // gets endBulk(2).
      for(BulkJob startedJob : jobs) {
         try {
            updated += startedJob.endBulk(1, errors);
            rowIds.addAll(Arrays.asList(startedJob.getRowIds()));
         } finally {
            if (startedJob.isStarted()) {
               startedJob.endBulk(2, errors);
            }

         }
      }

      return updated;
   }

   /**
    * Queries ID and LastModifiedDate, through queryAll, for rows changed after since that are
    * deleted or match the filter. With a filter the condition is (IsDeleted = true OR (filter))
    * AND LastModifiedDate > since. The reader exposes field 0 of the object and LastModifiedDate.
    */
   @Override
   public ResultReader getCacheDeletedRows(TableMeta table, Expression filter, long since) throws SfException {
      StringBuilder builder = new StringBuilder();
      SfMetaObject metaObject = (SfMetaObject)table.getMetaObject();
      builder.append("SELECT ID, LastModifiedDate FROM ");
      builder.append(metaObject.getName());
      builder.append(" WHERE ");
      if (filter != null) {
         SfExpressionGenerator generator = new SfExpressionGenerator(this);
         Expression condition;
         // A filter of kind 20 is unwrapped to its operand, and any other filter is wrapped in a
         // WrapperExpr before generation.
         if (filter.getKind() == 20) {
            condition = ((WrapperExpr)filter).getOperand();
         } else {
            condition = new WrapperExpr(filter);
         }

         builder.append("(IsDeleted = true OR (");
         builder.append(generator.generateExpression(condition));
         builder.append(")) AND LastModifiedDate > ");
      } else {
         builder.append("IsDeleted = true AND LastModifiedDate > ");
      }

      // Strictly later than since, unlike the >= that generateSOQLCommand uses for modifiedSince.
      builder.append(SfAccessorTimestamp.formatValueFromUtcTime(since));
      String soql = builder.toString();
      SfMetaField[] fields = new SfMetaField[]{(SfMetaField)metaObject.getField(0), (SfMetaField)metaObject.getField("LastModifiedDate")};
      SoapResultSet result = this.query(soql, true);
      SfReader reader = new SfReader(this, metaObject, fields);
      reader.initialize(result);
      return reader;
   }

   /**
    * Fetches the server timestamp and parses it in UTC with the pattern below into epoch
    * milliseconds. A string that does not parse raises error 12123 carrying the raw text.
    */
   @Override
   public long getServerTime() throws SfException {
      String timestamp = this.getServerTimestamp().getString("timestamp");

      long time;
      try {
         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
         format.setTimeZone(JsonUtil.UTC);
         time = format.parse(timestamp).getTime();
      } catch (Exception e) {
         throw ErrorFactory.newException(logger, e, 12123, new Object[]{timestamp});
      }

      if (logger.isConfigLoggable()) {
         logger.addLogPair("serverTimestamp", timestamp).addLogPair("epoch", Long.valueOf(time)).log(Level.CONFIG, this.getClass().getName() + ".getServerTime");
      }

      return time;
   }

   /**
    * Appends ", path.field" for each column of a parent reference, then recurses into that
    * reference's own references with the longer path. A reference Parent with column Name, holding
    * a reference Owner with column Email, adds , Parent.Name, Parent.Owner.Email.
    */
   private void generateReferenceText(QueryNode node, StringBuilder builder, String prefix) {
      SfMetaParentRelationship relationship = (SfMetaParentRelationship)node.getLink().getRelationship();
      String path;
      if (prefix.length() > 0) {
         path = prefix + "." + relationship.getSforceName();
      } else {
         path = relationship.getSforceName();
      }

      for(int i = 0; i < node.getColumnCount(); ++i) {
         FieldMeta field = node.getColumn(i).getField();
         builder.append(", ");
         builder.append(path);
         builder.append(".");
         builder.append(field.getName());
      }

      for(int i = 0; i < node.getReferenceCount(); ++i) {
         this.generateReferenceText(node.getReference(i), builder, path);
      }

   }

   /**
    * Returns the id values only when all of these hold: no subqueries or references, an object
    * that allows retrieve, and a single kind-30 filter on a primary-key column. Every other case
    * returns null.
    */
   private Object[] getRetrieveRowIds(SelectQuery query) throws SfException {
      if (query.getSubqueryCount() == 0 && query.getReferenceCount() == 0) {
         if (!((SfMetaObject)query.getTableMeta().getMetaObject()).canRetrieve()) {
            return null;
         } else {
            Expression filter = query.getFilter();
            if (filter == null) {
               return null;
            } else if (filter.getKind() != 30) {
               return null;
            } else {
               ColumnExpr idFilter = (ColumnExpr)filter;
               ColumnMeta column = ((ColumnRef)idFilter.getOperand()).getColumnMeta();
               return column.getPrimaryKeyOrdinal() < 0 ? null : idFilter.getValues(this, column.getField().getHSqlType());
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Builds the SELECT list (columns, aggregates, parent-reference paths, parenthesized
    * subqueries), then FROM, WHERE, GROUP BY, ORDER BY and LIMIT, recording where IsDeleted and
    * LastModifiedDate sit among the output columns. With countOnly it emits SELECT COUNT() and
    * stops after WHERE. Writing ORDER BY or LIMIT clears pkChunking, so the order in which callers
    * generate text matters.
    */
   private SfQueryInfo generateSOQLCommand(SelectQuery query, long modifiedSince, boolean ignoreFilter, boolean countOnly) throws SfException {
      boolean queryAll = query.includeDeleted || this.deletedRowsBehavior == 0;
      SfQueryInfo info = new SfQueryInfo();
      SfMetaObject metaObject = (SfMetaObject)query.getTableMeta().getMetaObject();
      StringBuilder builder = new StringBuilder();
      SfExpressionGenerator generator = (SfExpressionGenerator)provider.createQueryExpressionVisitorClass(this);
      builder.append("SELECT ");
      if (countOnly) {
         builder.append("COUNT() ");
      } else {
         boolean first = true;

         int column;
         for(column = 0; column < query.getColumnCount(); ++column) {
            if (!first) {
               builder.append(',');
            }

            FieldMeta field = query.getColumn(column).getField();
            String fieldName = this.getFieldName(field);
            builder.append(this.getFieldName(field));
            first = false;
            // The comparison uses the name getFieldName returned, possibly wrapped in TOLABEL, so
            // only unwrapped IsDeleted and LastModifiedDate columns are recorded here.
            if (fieldName.equals("IsDeleted")) {
               info.setIsDeletedColumnIndex(column);
            } else if (fieldName.equals("LastModifiedDate")) {
               info.setLastModifiedTimeColumnIndex(column);
            }
         }

         // Missing tracking columns are appended after the selected ones. Three columns with
         // includeDeleted and includeLastModified, and neither already present, put IsDeleted at
         // index 3 and LastModifiedDate at index 4.
         if (query.includeDeleted && info.getIsDeletedColumnIndex() == -1) {
            builder.append(",IsDeleted");
            info.setIsDeletedColumnIndex(column++);
         }

         if (query.includeLastModified && info.getLastModifiedTimeColumnIndex() == -1) {
            builder.append(",LastModifiedDate");
            info.setLastModifiedTimeColumnIndex(column);
         }

         if (query.aggregates != null) {
            Expression[] aggregates = query.aggregates;
            int count = aggregates.length;

            for(int i = 0; i < count; ++i) {
               AggregateExpr aggregate = (AggregateExpr)aggregates[i];
               if (!first) {
                  builder.append(',');
               }

               this.buildAeggregateExpression(builder, aggregate);
               first = false;
            }
         }

         for(int i = 0; i < query.getReferenceCount(); ++i) {
            this.generateReferenceText(query.getReference(i), builder, "");
         }

         // Each subquery is generated recursively with no modifiedSince and with its own filter;
         // an ORDER BY or LIMIT inside it also clears pkChunking.
         for(int i = 0; i < query.getSubqueryCount(); ++i) {
            builder.append(',');
            SfQueryInfo subqueryInfo = this.generateSOQLCommand(query.getSubquery(i), 0L, false, false);
            builder.append('(');
            builder.append(subqueryInfo.getSoqlCommand());
            builder.append(')');
         }
      }

      builder.append(" FROM ");
      // A linked query reads from the linked table's name instead of the query's own object.
      if (query.hasLink()) {
         builder.append(query.getLink().getLinkedTable().getName());
      } else {
         builder.append(metaObject.getName());
      }

      Expression filter = query.getFilter();
      boolean hasWhere = false;
      // With both a modifiedSince and a filter, the clause becomes WHERE LastModifiedDate >= t AND
      // (filter).
      if (modifiedSince != 0L) {
         builder.append(" WHERE LastModifiedDate >= ");
         builder.append(SfAccessorTimestamp.formatValueFromUtcTime(modifiedSince));
         hasWhere = true;
      }

      if (!ignoreFilter && filter != null) {
         if (hasWhere) {
            builder.append(" AND (");
         } else {
            builder.append(" WHERE ");
         }

         builder.append(generator.generateExpression(filter));
         if (hasWhere) {
            builder.append(")");
         }
      }

      if (countOnly) {
         info.setSoqlCommand(builder.toString());
         return info;
      }

      // Grouping expressions are written by their column's field name, without the TOLABEL
      // wrapping the select list may use.
      if (query.groupBy != null) {
         builder.append(" GROUP BY ");
         boolean firstGroup = true;
         Expression[] groupBy = query.groupBy;
         int count = groupBy.length;

         for(int i = 0; i < count; ++i) {
            Expression group = groupBy[i];
            if (!firstGroup) {
               builder.append(",");
            }

            builder.append(group.getColumnMeta().getField().getName());
            firstGroup = false;
         }
      }

      // ORDER BY is written only when orderByPushed is set and items exist, and it turns
      // pkChunking off. An item without a column is matched to an aggregate by alias and written
      // as that aggregate. Every item states ASC or DESC and NULLS FIRST or NULLS LAST explicitly.
      if (query.orderByPushed && !query.getOrderBy().isEmpty()) {
         this.pkChunking = false;
         builder.append(" ORDER BY ");
         boolean firstOrder = true;
         Iterator iterator = query.getOrderBy().iterator();

         while(iterator.hasNext()) {
            OrderByItem item = (OrderByItem)iterator.next();
            if (!firstOrder) {
               builder.append(',');
            }

            ColumnMeta orderColumn = item.getColumnMeta();
            if (orderColumn != null) {
               builder.append(orderColumn.getField().getName());
            } else {
               Expression[] aggregates = query.aggregates;
               int count = aggregates.length;

               for(int i = 0; i < count; ++i) {
                  AggregateExpr aggregate = (AggregateExpr)aggregates[i];
                  if (aggregate.getAlias().equals(item.getAlias())) {
                     this.buildAeggregateExpression(builder, aggregate);
                  }
               }
            }

            if (item.isDescending()) {
               builder.append(" DESC");
            } else {
               builder.append(" ASC");
            }

            if (item.isNullsLast()) {
               builder.append(" NULLS LAST");
            } else {
               builder.append(" NULLS FIRST");
            }

            firstOrder = false;
         }
      }

      // LIMIT skip+limit is added when that sum is positive and either below PKChunkSize or bulk
      // fetch is off; skip 0 and limit 500 with a chunk size of 100000 give LIMIT 500. The limit
      // also covers the skipped rows.
      int pkChunkSize = this.getOptions().getInteger("PKChunkSize");
      boolean bulkFetchEnabled = this.getOptions().getBoolean("EnableBulkFetch");
      int rowLimit = this.webServiceLimitCount + this.webServiceSkipCount;
      if (rowLimit > 0 && (rowLimit < pkChunkSize || !bulkFetchEnabled)) {
         this.pkChunking = false;
         builder.append(" LIMIT ").append(rowLimit);
      }

      info.setSoqlCommand(builder.toString());
      return info;
   }

   /**
    * With ApplyToLabel on, PICKLIST and MULTISELECTPICKLIST fields are selected as TOLABEL(name),
    * so Status becomes TOLABEL(Status). Other fields, or the option off, keep the plain name.
    */
   String getFieldName(FieldMeta field) {
      String name = field.getName();
      if (this.applyToLabel) {
         String nativeTypeName = field.getNativeTypeName();
         boolean picklist = nativeTypeName.equals("PICKLIST") || nativeTypeName.equals("MULTISELECTPICKLIST");
         if (picklist) {
            name = new StringBuilder().append("TOLABEL").append("(").append(name).append(")").toString();
         }
      }

      return name;
   }

   /**
    * Writes function codes 71 to 75 as COUNT (COUNT_DISTINCT when distinct), SUM, MIN, MAX and
    * AVG. The operand is its column's field name, or Id when the operand has no column, as in
    * COUNT(Id). canPushAggregates admits only these five codes; any other code writes no function
    * name.
    */
   private void buildAeggregateExpression(StringBuilder builder, AggregateExpr aggregate) {
      switch(aggregate.getFunction()) {
      case 71:
         if (aggregate.isDistinct()) {
            builder.append("COUNT_DISTINCT(");
         } else {
            builder.append("COUNT(");
         }
         break;
      case 72:
         builder.append("SUM(");
         break;
      case 73:
         builder.append("MIN(");
         break;
      case 74:
         builder.append("MAX(");
         break;
      case 75:
         builder.append("AVG(");
      }

      ColumnMeta column = aggregate.getOperand().getColumnMeta();
      if (column != null) {
         builder.append(column.getField().getName());
      } else {
         builder.append("Id");
      }

      builder.append(")");
   }

   /**
    * Fails with error 9506 when there is no request; otherwise a new SfSessionMeta bound to the
    * current web-service session does the work.
    */
   List<MetadataInfo> getObjectDescriptionsFromServer(Set<String> names) throws SfException {
      if (this.request == null) {
         throw this.sfError.newError(9506);
      } else {
         return new SfSessionMeta(this, (SfWebServiceSession)this.request).getObjectDescriptionsFromServer(names);
      }
   }

   /**
    * Converts rows offset to offset+count-1 into one record each of the table's object type. The
    * column at keyColumnIndexes[0] is never sent as a field, and null values are listed by name in
    * fieldsToNull instead. Columns the target maps to a foreign key are sent as a ParentReference
    * through the parent relationship and parent field. For operation 3 the key column's value
    * becomes the record id.
    */
   private List<SObjectStruct> getSObjectsForChangeRequestChunk(ChangeRequest changeRequest, int offset, int count) {
      List<SObjectStruct> objects = new ArrayList<>(count);
      int columnCount = changeRequest.columns.length;
      SfAccessorContext context = new SfAccessorContext(this);

      for(int i = 0; i < count; ++i) {
         Object[] row = changeRequest.rows[i + offset];
         SObjectStruct object = new SObjectStruct();
         object.setType(changeRequest.table.getMetaObject().getName());
         List fields = object.getFields();
         List fieldsToNull = object.getFieldsToNull();

         for(int j = 0; j < columnCount; ++j) {
            // keyColumnIndexes must hold at least one entry; a value of -1 there excludes no
            // column.
            if (j != changeRequest.keyColumnIndexes[0]) {
               ColumnMeta column = changeRequest.columns[j];
               SfMetaField field = (SfMetaField)column.getField();
               Object value = row[j];
               if (value == null) {
                  fieldsToNull.add(field.getName());
               } else {
                  ForeignKey foreignKey;
                  if (changeRequest.target == null) {
                     foreignKey = null;
                  } else {
                     foreignKey = changeRequest.target.getForeignKey(column);
                  }

                  if (foreignKey == null) {
                     fields.add(field.toNativePair(value, context));
                  } else {
                     SfMetaParentRelationship relationship = (SfMetaParentRelationship)foreignKey.getParentLink().getRelationship();
                     SfMetaField parentField = (SfMetaField)foreignKey.getParentColumn().getField();
                     fields.add(new ParentReference(relationship.getSforceName(), relationship.getParentObject().getName(), parentField.toNativePair(value, context)));
                  }
               }
            }
         }

         if (changeRequest.operation == 3) {
            object.setId((String)row[changeRequest.keyColumnIndexes[0]]);
         }

         objects.add(object);
      }

      return objects;
   }

   /**
    * Upserts one chunk keyed on the upsertKeyColumn's field and counts the successes. Results are
    * matched to rows by position, so result i belongs to row offset+i. A successful row gets the
    * returned id in its key column when keyColumnIndexes[0] is not -1, and a failed row records
    * its first error as a RowError.
    */
   private int upsertRowsChunk(ChangeRequest changeRequest, int offset, int count) throws SfException {
      List<SObjectStruct> objects = this.getSObjectsForChangeRequestChunk(changeRequest, offset, count);
      List<MetadataInfo> results = this.upsert(changeRequest.upsertKeyColumn.getField().getName(), objects);
      int succeeded = 0;
      int keyIndex = changeRequest.keyColumnIndexes[0];

      for(int i = 0; i < results.size(); ++i) {
         MetadataInfo result = results.get(i);
         if (result.getBoolean("success")) {
            ++succeeded;
            if (keyIndex != -1) {
               changeRequest.rows[i + offset][keyIndex] = result.getString("id");
            }
         } else {
            List errors = result.getList("errors");
            MetadataInfo error = errors != null && !errors.isEmpty() ? (MetadataInfo)errors.get(0) : null;
            if (error != null) {
               RowError rowError = this.sfError.getRowError(changeRequest.getSource(), i + offset, error);
               changeRequest.addError(rowError);
               // Failure details are logged only when CONFIG is loggable: the row failure is
               // passed at FINER and each error is logged at CONFIG.
               if (logger.isLoggable(Level.CONFIG)) {
                  this.logOperationFailure(Level.FINER, changeRequest, i, rowError);
                  this.logChangeErrors(result.getList("errors"));
               }
            }
         }
      }

      return succeeded;
   }

   /**
    * Creates a chunk, or updates it for operation 3, and counts the successes. Only inserts write
    * the returned id back into the key column; for updates keyIndex is forced to -1 because the id
    * was sent with the record.
    */
   private int insertRowsChunk(ChangeRequest changeRequest, int offset, int count) throws SfException {
      List<SObjectStruct> objects = this.getSObjectsForChangeRequestChunk(changeRequest, offset, count);
      boolean update = changeRequest.operation == 3;
      int succeeded = 0;
      List<MetadataInfo> results = this.createOrUpdate(objects, update);
      int keyIndex = changeRequest.keyColumnIndexes[0];
      if (update) {
         keyIndex = -1;
      }

      for(int i = 0; i < results.size(); ++i) {
         MetadataInfo result = results.get(i);
         if (result.getBoolean("success")) {
            ++succeeded;
            if (keyIndex != -1) {
               changeRequest.rows[i + offset][keyIndex] = result.getString("id");
            }
         } else {
            List errors = result.getList("errors");
            MetadataInfo error = errors != null && !errors.isEmpty() ? (MetadataInfo)errors.get(0) : null;
            if (error != null) {
               RowError rowError = this.sfError.getRowError(changeRequest.getSource(), i + offset, error);
               String statusCode = error.getString("statusCode");
               // On update, a row rejected with MALFORMED_ID, INVALID_CROSS_REFERENCE_KEY or
               // INVALID_ID_FIELD has its error code replaced with 9564; deleteRowsChunk does the
               // same.
               if (update && ("MALFORMED_ID".equals(statusCode) || "INVALID_CROSS_REFERENCE_KEY".equals(statusCode) || "INVALID_ID_FIELD".equals(statusCode))) {
                  rowError.setErrorCode(9564);
               }

               changeRequest.addError(rowError);
               if (logger.isLoggable(Level.CONFIG)) {
                  this.logOperationFailure(Level.FINER, changeRequest, i, rowError);
                  this.logChangeErrors(result.getList("errors"));
               }
            }
         }
      }

      return succeeded;
   }

   /**
    * Deletes by the id held in column 0 of each row in the chunk. A row already deleted
    * (ENTITY_IS_DELETED) counts as succeeded, and malformed or unknown ids get error code 9564 as
    * in insertRowsChunk.
    */
   private int deleteRowsChunk(ChangeRequest changeRequest, int offset, int count) throws SfException {
      String[] ids = new String[count];

      for(int i = 0; i < count; ++i) {
         ids[i] = (String)changeRequest.rows[i + offset][0];
      }

      List<MetadataInfo> results = this.delete(ids);
      int succeeded = 0;

      for(int i = 0; i < results.size(); ++i) {
         MetadataInfo result = results.get(i);
         if (result.getBoolean("success")) {
            ++succeeded;
         } else {
            List errors = result.getList("errors");
            MetadataInfo error = errors != null && !errors.isEmpty() ? (MetadataInfo)errors.get(0) : null;
            if (error != null) {
               String statusCode = error.getString("statusCode");
               if ("ENTITY_IS_DELETED".equals(statusCode)) {
                  ++succeeded;
               } else {
                  RowError rowError = this.sfError.getRowError(changeRequest.getSource(), i + offset, error);
                  if ("MALFORMED_ID".equals(statusCode) || "INVALID_CROSS_REFERENCE_KEY".equals(statusCode) || "INVALID_ID_FIELD".equals(statusCode)) {
                     rowError.setErrorCode(9564);
                  }

                  changeRequest.addError(rowError);
                  if (logger.isLoggable(Level.CONFIG)) {
                     if (logger.isLoggable(Level.FINER)) {
                        this.logOperationFailure(Level.FINER, changeRequest, i, rowError);
                     }

                     this.logChangeErrors(result.getList("errors"));
                  }
               }
            }
         }
      }

      return succeeded;
   }

   /**
    * Reserves one call per started chunk of 200 rows, which is the ceiling of rowCount/200: 401
    * rows reserve 3 calls and 0 rows reserve none.
    */
   private void ensureWSCallsForRows(int rowCount) throws SfException {
      int calls = rowCount / 200;
      if (rowCount % 200 > 0) {
         ++calls;
      }

      this.getCallGovernor().reserveCalls(calls);
   }

   /**
    * Reserves one call, plus one per started group of maxItems items, plus an estimate of
    * follow-up calls: 1 + ceil(40/limit) + ceil(10/limit), where limit is the metadata sync array
    * limit. Example: 25 items with maxItems 10 and a limit of 10 give 1 + 3 = 4 calls and 1 + 4 +
    * 1 = 6 extra, 10 in all. Without a metadata session the limit is 1 and the extra is 51. Zero
    * items reserve a single call.
    */
   void ensureWSCallsForCreate(int itemCount) throws SfException {
      int calls = 1;
      double extraCalls = 0.0D;
      CallGovernor callGovernor = this.getCallGovernor();
      synchronized(this.request) {
         if (itemCount > 0) {
            int maxItems = this.getMaxMetaItemsPerCall();
            calls += itemCount / maxItems;
            if (itemCount % maxItems > 0) {
               ++calls;
            }

            SfWebServiceMetadataSession session = this.getRequest().getMetadataSession(this);
            int limit = 1;
            if (session != null) {
               limit = session.getSyncArrayLimit();
            }

            double estimate = 40.0D;
            extraCalls = 1.0D + Math.ceil(estimate / (double)limit) + Math.ceil(estimate * 0.25D / (double)limit);
         }
      }

      callGovernor.reserveCalls(calls + (int)extraCalls);
   }

   /**
    * One item per call unless SerializeCreateColumns is disabled and a metadata session is
    * available; in that case the session's sync array limit applies.
    */
   int getMaxMetaItemsPerCall() throws SfException {
      int maxItems = 1;
      SfWebServiceMetadataSession session = null;
      if (this.getOptions().isDisabled("SerializeCreateColumns")) {
         boolean available = this.getCallGovernor() != null;
         synchronized(this.request) {
            if (available) {
               session = this.getRequest().getMetadataSession(this);
               available = session != null;
            }

            if (available) {
               maxItems = session.getSyncArrayLimit();
            }
         }
      }

      return maxItems;
   }

   private void logChangeErrors(List<MetadataInfo> errors) {
      if (errors != null) {
         for(int i = 0; i < errors.size(); ++i) {
            this.logError(errors.get(i));
         }

      }
   }

   /**
    * Writes one CONFIG line as status:CODE|message followed by |field for each field, for example
    * status:REQUIRED_FIELD_MISSING|Required fields are missing|Name.
    */
   private void logError(MetadataInfo error) {
      StringBuilder builder = new StringBuilder();
      builder.append("status:");
      builder.append(error.getString("statusCode"));
      builder.append("|");
      builder.append(error.getString("message"));
      String[] fields = error.getStringArray("fields");
      if (fields != null) {
         for(int i = 0; i < fields.length; ++i) {
            builder.append('|').append(fields[i]);
         }
      }

      logger.log(Level.CONFIG, builder.toString());
   }

   /**
    * Formats metadata errors as status: CODE | message: text | fields: A, B, leaving out the
    * fields part when there are none.
    */
   private void logErrorMetadata(MetadataInfo error) {
      StringBuilder builder = new StringBuilder();
      builder.append("status: ");
      builder.append(error.getString("statusCode"));
      builder.append(" | message: ");
      builder.append(error.getString("message"));
      String[] fields = error.getStringArray("fields");
      if (fields != null && fields.length > 0) {
         builder.append(" | fields: ");

         for(int i = 0; i < fields.length; ++i) {
            if (i > 0) {
               builder.append(", ");
            }

            builder.append(fields[i]);
         }
      }

      logger.log(Level.CONFIG, builder.toString());
   }

   /**
    * The counter is read under the request lock, as the request-based calls in this class are.
    */
   @Override
   public int getTotalWebServiceCallCount() {
      synchronized(this.request) {
         return this.getRequest().getWSCallCount();
      }
   }

   /**
    * Retrieves records by id under the request lock and adds the number of returned records to the
    * web-service fetch count.
    */
   List<SObjectStruct> retrieve(String fieldList, String objectType, List<String> ids) throws SfException {
      List objects;
      synchronized(this.request) {
         objects = this.getRequest().retrieve(this, fieldList, objectType, ids);
         this.addWebServiceFetchCount(objects.size());
      }

      return objects;
   }

   /**
    * The same count as getTableRowCount; runTestProc uses it for GETROWCOUNT.
    */
   int getRowCount(SfMetaObject object) throws SfException {
      return this.query("select count() from " + object.getName(), this.deletedRowsBehavior == 0).getSize();
   }

   /**
    * Runs one SOQL query through queryAll or select and adds that page's record count to the fetch
    * count. The returned set holds one page; further pages are read with queryMore using its query
    * locator, as buildReportList does.
    */
   SoapResultSet query(String soql, boolean queryAll) throws SfException {
      SfQuery sfQuery = new SfQuery();
      sfQuery.soqlCommand = soql;
      SfResult result;
      synchronized(this.request) {
         if (queryAll) {
            result = (SfResult)this.getRequest().queryAll(this, sfQuery);
         } else {
            result = (SfResult)this.getRequest().select(this, sfQuery);
         }

         this.addWebServiceFetchCount(result.queryMetadata.getRecords().size());
      }

      return result == null ? null : result.queryMetadata;
   }

   /**
    * The records travel in the query's columns slot, and the per-record results come back in
    * thirdRecordList, which the chunk methods read by position. An empty list returns an empty
    * result without a call.
    */
   List<MetadataInfo> createOrUpdate(List<SObjectStruct> objects, boolean update) throws SfException {
      if (objects.isEmpty()) {
         return new ArrayList<>();
      } else {
         SfQuery sfQuery = new SfQuery();
         sfQuery.columns = objects;
         SfResult result;
         synchronized(this.request) {
            if (update) {
               result = (SfResult)this.request.update(this, sfQuery);
            } else {
               result = (SfResult)this.request.insert(this, sfQuery);
            }
         }

         return result == null ? null : result.thirdRecordList;
      }
   }

   /**
    * The external-id field name travels in the queryLocator slot and the results come from
    * recordList. Unlike createOrUpdate and delete, an empty list is still sent.
    */
   List<MetadataInfo> upsert(String externalIdField, List<SObjectStruct> objects) throws SfException {
      SfQuery sfQuery = new SfQuery();
      sfQuery.columns = objects;
      sfQuery.queryLocator = externalIdField;
      SfResult result;
      synchronized(this.request) {
         result = (SfResult)this.getRequest().upsert(this, sfQuery);
      }

      return result == null ? null : result.recordList;
   }

   /**
    * Ids travel in the fieldNames slot and results come from secondRecordList; no ids means no
    * call.
    */
   List<MetadataInfo> delete(String[] ids) throws SfException {
      if (ids.length == 0) {
         return new ArrayList<>();
      } else {
         SfQuery sfQuery = new SfQuery();
         sfQuery.fieldNames = ids;
         SfResult result;
         synchronized(this.request) {
            result = (SfResult)this.request.delete(this, sfQuery);
         }

         return result == null ? null : result.secondRecordList;
      }
   }

   /**
    * An empty name list returns an empty result without a call; otherwise the descriptions come
    * from one call under the request lock.
    */
   private List<MetadataInfo> describeSObjects(List<String> names) {
      if (names.isEmpty()) {
         return new ArrayList<>();
      } else {
         List descriptions;
         synchronized(this.request) {
            descriptions = this.getRequest().describeSObjects(this, names);
         }

         return descriptions;
      }
   }

   /**
    * Counts one web-service call, then executes a timestamp message under the request lock and
    * closes the message whether or not execute succeeded. A close failure after an execute failure
    * is kept as a suppressed exception, and I/O errors become a web-service exception.
    */
   private FileProperties getServerTimestamp() {
      FileProperties timestamp;
      synchronized(this.request) {
         this.incrementWebServiceCallCount(true);

         try {
            TimestampMessage message = new TimestampMessage(this, this.getRequest());
            Throwable failure = null;

            try {
               timestamp = message.execute();
            } catch (Throwable e) {
               failure = e;
               throw e;
            } finally {
               if (message != null) {
                  if (failure != null) {
                     try {
                        message.close();
                     } catch (Throwable closeError) {
                        failure.addSuppressed(closeError);
                     }
                  } else {
                     message.close();
                  }
               }

            }
         } catch (IOException e) {
            throw this.sfError.webServiceException(e, false);
         }
      }

      return timestamp;
   }

   /**
    * Fetches the next page for a query locator, passed in the objectName slot, and adds its record
    * count to the fetch count.
    */
   SoapResultSet queryMore(String queryLocator) throws SfException {
      SfQuery sfQuery = new SfQuery();
      sfQuery.objectName = queryLocator;
      SfResult result;
      synchronized(this.request) {
         result = (SfResult)this.getRequest().queryMore(this, sfQuery);
         this.addWebServiceFetchCount(result.queryMetadata.getRecords().size());
      }

      return result.queryMetadata;
   }

   /**
    * Grants read and edit on the given custom fields to every profile with ViewAllData or
    * ModifyAllData enabled. It lists all profiles and reads them in chunks of the sync array
    * limit, keeping the qualifying ones. Each kept profile is replaced by an update holding only
    * its fullName and field permissions, and the updates are written back in chunks of the same
    * size. The method returns true or throws error 10013, which a null or empty field list, a
    * missing governor or session, a short read or a failed update all lead to.
    */
   boolean enableFieldAccess(List<CustomField> fields) throws SfException {
      SfWebServiceMetadataSession session = null;
      List<CustomField> accessibleFields = new ArrayList<>();
      MetadataInfo[] profiles = null;
      List<MetadataInfo> adminProfiles = null;
      int fieldCount = 0;
      int profileCount = 0;
      int limit = 0;
      boolean ok = fields != null;
      if (ok) {
         ok = this.getCallGovernor() != null;
      }

      synchronized(this.request) {
         if (ok) {
            fieldCount = fields.size();
            ok = fieldCount > 0;
         }

         if (ok) {
            for(int i = 0; i < fieldCount; ++i) {
               CustomField field = fields.get(i);
               // required and master-detail fields are always accessible
               if (!(field.getRequired() == Boolean.TRUE || field.getType() == SoapFieldType.MASTER_DETAIL)) {
                  accessibleFields.add(field);
               }
            }

            // If every field is required or master-detail there is nothing to grant, and no
            // profile is listed or touched.
            if (accessibleFields.isEmpty()) {
               return true;
            }
         }

         if (ok) {
            session = this.getRequest().getMetadataSession(this);
            ok = session != null;
         }

         if (ok) {
            profiles = this.metadataList("Profile");
            ok = profiles != null;
         }

         if (ok) {
            limit = session.getSyncArrayLimit();
            List<String> profileNames = new ArrayList<>();
            adminProfiles = new ArrayList<>();
            int length = profiles.length;

            for(int i = 0; i < length; ++i) {
               profileNames.add(profiles[i].getString("fullName"));
            }

            int size = profileNames.size();

            // Example: 25 profiles with a limit of 10 are read as 10, 10 and 5. A read that
            // returns fewer profiles than asked fails the whole operation.
            for(int start = 0; ok && start < size; start += limit) {
               int chunk = size - start;
               if (chunk > limit) {
                  chunk = limit;
               }

               List<MetadataInfo> read = this.metadataRead("Profile", profileNames.subList(start, start + chunk));
               ok = read != null;
               if (ok) {
                  profileCount = read.size();
                  ok = profileCount == chunk;
               }

               if (ok) {
                  for(int i = 0; ok && i < profileCount; ++i) {
                     MetadataInfo profile = read.get(i);
                     if (this.locateAllDataPermission(profile)) {
                        adminProfiles.add(profile);
                     }
                  }
               }
            }
         }

         if (ok) {
            profileCount = adminProfiles.size();

            for(int i = 0; ok && i < profileCount; ++i) {
               MetadataInfo profile = adminProfiles.get(i);
               // A fresh record with only fullName is sent, so the update carries the field
               // permissions and none of the other profile settings that were read.
               MetadataInfo update = new DescribeMetadataResult();
               update.put("fullName", profile.getString("fullName"));
               ok = this.enableProfileFieldAccess(update, accessibleFields);
               if (ok) {
                  adminProfiles.set(i, update);
               }
            }
         }

         if (ok) {
            for(int start = 0; ok && start < adminProfiles.size(); start += limit) {
               // profileCount equals adminProfiles.size() here, so the last chunk is the
               // remainder: 12 profiles with a limit of 10 update 10, then 2.
               int chunk = profileCount - start;
               if (chunk > limit) {
                  chunk = limit;
               }

               List<MetadataInfo> updates = adminProfiles.subList(start, start + chunk);
               if (ok) {
                  ok = this.metadataUpdate(updates);
               }
            }
         }

         if (!ok) {
            throw this.sfError.newException(null, "Failed to enable access for requested fields.", "HY000", 10013);
         } else {
            return ok;
         }
      }
   }

   /**
    * Adds a fieldPermissions entry per field, or reuses one matched by the field's full name, and
    * sets readable and editable to true. Returns false and changes nothing when the profile is
    * null or the field list is null or empty.
    */
   boolean enableProfileFieldAccess(MetadataInfo profile, List<CustomField> fields) {
      boolean ok = profile != null & (fields != null && !fields.isEmpty());
      if (ok) {
         List permissions = profile.getOrCreateList("fieldPermissions");
         int size = fields.size();

         for(int i = 0; i < size; ++i) {
            String fullName = fields.get(i).getFullName();
            MetadataInfo permission = this.locateFieldPermissionsEntry(permissions, fullName);
            if (permission == null) {
               permission = new DescribeMetadataResult();
               permission.put("field", fullName);
               permissions.add(permission);
            }

            permission.put("readable", true);
            permission.put("editable", true);
         }
      }

      return ok;
   }

   /**
    * True when a ViewAllData or ModifyAllData entry, matched ignoring case, is enabled. The scan
    * continues past a disabled match, so either permission being enabled is enough.
    */
   boolean locateAllDataPermission(MetadataInfo profile) {
      boolean allData = false;
      if (profile != null) {
         List permissions = profile.getList("userPermissions");
         int size = permissions.size();

         for(int i = 0; !allData && i < size; ++i) {
            MetadataInfo permission = (MetadataInfo)permissions.get(i);
            String name = permission.getString("name");
            if (name.equalsIgnoreCase("ViewAllData") || name.equalsIgnoreCase("ModifyAllData")) {
               allData = permission.getBoolean("enabled");
            }
         }
      }

      return allData;
   }

   /**
    * Returns the first entry whose field equals the name exactly, case included. A null or empty
    * list or name returns null.
    */
   MetadataInfo locateFieldPermissionsEntry(List<MetadataInfo> permissions, String field) {
      MetadataInfo entry = null;
      if (permissions != null && !permissions.isEmpty() && field != null && field.length() > 0) {
         int size = permissions.size();

         for(int i = 0; entry == null && i < size; ++i) {
            MetadataInfo permission = permissions.get(i);
            if (permission.getString("field").equals(field)) {
               entry = permission;
            }
         }
      }

      return entry;
   }

   /**
    * Lists reports as routines when the catalog has both Report and Folder objects; otherwise it
    * returns none. Folder and organization names are loaded first so each report can be named
    * folder_developerName. Reports in the multiblock format are left out, and the report query is
    * paged with queryMore until done. Any failure while querying becomes error 12122, and with
    * EnableTestProcs the 12 test procedures are appended after the reports.
    */
   @Override
   public MetaRoutine[] buildReportList() throws SfException {
      if (this.request == null) {
         throw this.sfError.newError(9506);
      }

      SfMetaData data = (SfMetaData)metaStore.getMetaData();
      if (data.getPackage(0).getMetaObject("Report") != null && data.getPackage(0).getMetaObject("Folder") != null) {
         ArrayList<MetaRoutine> routines;
         synchronized(this.request) {
            // The locale captured here decides later whether report columns get typed metadata
            // (see addToReportColumnMetadata and the report runners).
            this.localeIsEnglish = this.getRequest().getUserLocale().toString().equals("en_US");
            routines = new ArrayList<>();

            try {
               SoapResultSet folders = this.query("SELECT ID, NAME FROM FOLDER", false);
               List folderRecords = folders.getRecords();
               HashMap<String, String> folderNames = new HashMap<>();

               for(int i = 0; i < folders.getSize(); ++i) {
                  SObjectStruct entry = (SObjectStruct)folderRecords.get(i);
                  // Field positions follow the SELECT list with ID at index 0, so index 1 is NAME
                  // here. In the report query, positions 1 to 4 are DESCRIPTION, DEVELOPERNAME,
                  // OWNERID and FORMAT.
                  Object name = entry.getFields().get(1);
                  folderNames.put(entry.getId(), name != null ? name.toString() : null);
               }

               SoapResultSet organizations = this.query("SELECT ID, NAME FROM ORGANIZATION", false);
               List organizationRecords = organizations.getRecords();
               HashMap<String, String> organizationNames = new HashMap<>();

               for(int i = 0; i < organizations.getSize(); ++i) {
                  SObjectStruct entry = (SObjectStruct)organizationRecords.get(i);
                  Object name = entry.getFields().get(1);
                  organizationNames.put(entry.getId(), name != null ? name.toString() : null);
               }

               SoapResultSet reports = this.query("SELECT ID, DESCRIPTION, DEVELOPERNAME, OWNERID, FORMAT FROM REPORT", false);
               HashSet<String> usedNames = new HashSet<>();

               boolean more;
               do {
                  List reportRecords = reports.getRecords();

                  for(int i = 0; i < reportRecords.size(); ++i) {
                     if (((SObjectStruct)reportRecords.get(i)).getFields().get(4).toString().equalsIgnoreCase("multiblock")) {
                        if (logger.isLoggable(Level.FINER)) {
                           logger.log(Level.FINER, "The report: " + ((SObjectStruct)reportRecords.get(i)).getFields().get(2).toString() + ", is of format: " + ((SObjectStruct)reportRecords.get(i)).getFields().get(4).toString() + ", which is an unsupported format.  This report is being excluded from the list of reports.");
                        }
                     } else {
                        SfMetaReport report = new SfMetaReport();
                        String id = ((SObjectStruct)reportRecords.get(i)).getId();
                        SObjectStruct entry = (SObjectStruct)reportRecords.get(i);
                        // The owner id is looked up as a folder. An owner that is the organization
                        // gets the Unfiled Public Reports label, and any other owner leaves the
                        // name without a folder prefix.
                        String folder = folderNames.get(entry.getFields().get(3));
                        if (folder == null && organizationNames.get(entry.getFields().get(3)) != null) {
                           folder = "Unfiled Public Reports";
                        }

                        String name = entry.getFields().get(2).toString();
                        // The URL points at the report's analytics resource under the provider's
                        // API version; describeReportMetadata appends /describe to it.
                        String url = this.getRequest().getBaseURL() + "/services/data/v" + provider.getVersion() + "/analytics/reports/" + id;
                        if (folder != null) {
                           name = folder + "_" + name;
                        }

                        // Names are cleaned by nameCheck and made distinct with the smallest free
                        // numeric suffix: a second SALES_PIPELINE becomes SALES_PIPELINE_1 and a
                        // third SALES_PIPELINE_2.
                        String uniqueName = nameCheck(name);
                        if (i < 1) {
                           usedNames.add(uniqueName);
                        } else if (usedNames.contains(uniqueName)) {
                           int suffix = 0;

                           String candidate;
                           do {
                              ++suffix;
                              candidate = uniqueName + "_" + Integer.toString(suffix);
                           } while(usedNames.contains(candidate));

                           uniqueName = candidate;
                           usedNames.add(uniqueName);
                        } else {
                           usedNames.add(uniqueName);
                        }

                        report.setName(uniqueName);
                        report.setURL(url);
                        report.setID(id);
                        Object description = entry.getFields().get(1);
                        report.setDescription(description == null ? "" : description.toString());
                        routines.add(report);
                     }
                  }

                  if (reports.isDone()) {
                     more = false;
                  } else {
                     more = true;
                     reports = this.queryMore(reports.getQueryLocator());
                  }
               } while(more);
            } catch (Exception e) {
               throw ErrorFactory.newException(null, e, 12122);
            }
         }

         // Reports fill the front of the array and the 12 test procedures fill the slots after
         // them.
         int testProcCount = this.getOptions().isEnabled("EnableTestProcs") ? 12 : 0;
         int size = routines.size();
         MetaRoutine[] result = new MetaRoutine[size + testProcCount];
         routines.toArray(result);
         if (testProcCount > 0) {
            // Parameter types are java.sql.Types codes: 4 is INTEGER, 12 VARCHAR, 16 BOOLEAN and
            // 93 TIMESTAMP.
            SfMetaProcedureParameter testNum = new SfMetaProcedureParameter("TESTNUM", 4);
            result[size++] = new SfMetaProcedure("TESTMETADATAAPI", new SfMetaProcedureParameter[]{testNum});
            SfMetaProcedureParameter dropTableName = new SfMetaProcedureParameter("TABLENAME", 12);
            result[size++] = new SfMetaProcedure("DROPTABLE", new SfMetaProcedureParameter[]{dropTableName});
            SfMetaProcedureParameter rowCountTableName = new SfMetaProcedureParameter("TABLENAME", 12);
            result[size++] = new SfMetaProcedure("GETROWCOUNT", new SfMetaProcedureParameter[]{rowCountTableName});
            SfMetaProcedureParameter nativeDdlTableName = new SfMetaProcedureParameter("TABLENAME", 12);
            result[size++] = new SfMetaProcedure("GETTABLENATIVEDDL", new SfMetaProcedureParameter[]{nativeDdlTableName});
            SfMetaProcedureParameter ansiDdlTableName = new SfMetaProcedureParameter("TABLENAME", 12);
            result[size++] = new SfMetaProcedure("GETTABLEANSIDDL", new SfMetaProcedureParameter[]{ansiDdlTableName});
            result[size++] = new SfMetaProcedure("GETALLTABLEANSIDDL", new SfMetaProcedureParameter[0]);
            SfMetaProcedureParameter objectName = new SfMetaProcedureParameter("OBJECTNAME", 12);
            result[size++] = new SfMetaProcedure("DESCRIBEOBJECT", new SfMetaProcedureParameter[]{objectName});
            SfMetaProcedureParameter[] convertLeadParameters = new SfMetaProcedureParameter[9];
            convertLeadParameters[0] = new SfMetaProcedureParameter("ACCOUNTID", 12);
            convertLeadParameters[1] = new SfMetaProcedureParameter("CONTACTID", 12);
            convertLeadParameters[2] = new SfMetaProcedureParameter("CONVERTEDSTATUS", 12);
            convertLeadParameters[3] = new SfMetaProcedureParameter("DONOTCREATEOPPORTUNITY", 16);
            convertLeadParameters[4] = new SfMetaProcedureParameter("LEADID", 12);
            convertLeadParameters[5] = new SfMetaProcedureParameter("OPPORTUNITYNAME", 12);
            convertLeadParameters[6] = new SfMetaProcedureParameter("OVERWRITELEADSOURCE", 16);
            convertLeadParameters[7] = new SfMetaProcedureParameter("OWNERID", 12);
            convertLeadParameters[8] = new SfMetaProcedureParameter("SENDNOTIFICATIONEMAIL", 16);
            result[size++] = new SfMetaProcedure("CONVERTLEAD", convertLeadParameters);
            SfMetaProcedureParameter[] rangeParameters = new SfMetaProcedureParameter[3];
            rangeParameters[0] = new SfMetaProcedureParameter("TABLENAME", 12);
            rangeParameters[1] = new SfMetaProcedureParameter("STARTDATE", 93);
            rangeParameters[2] = new SfMetaProcedureParameter("ENDDATE", 93);
            // GETUPDATEDROWS and GETDELETED share one parameter array.
            result[size++] = new SfMetaProcedure("GETUPDATEDROWS", rangeParameters);
            result[size++] = new SfMetaProcedure("GETDELETED", rangeParameters);
            SfMetaProcedureParameter seconds = new SfMetaProcedureParameter("SECONDS", 4);
            result[size++] = new SfMetaProcedure("SLEEP", new SfMetaProcedureParameter[]{seconds});
            SfMetaProcedureParameter ids = new SfMetaProcedureParameter("IDS", 12);
            result[size++] = new SfMetaProcedure("EMPTYRECYCLEBIN", new SfMetaProcedureParameter[]{ids});
         }

         return result;
      } else {
         return new MetaRoutine[0];
      }
   }

   /**
    * Test procedures run locally when EnableTestProcs is on. A report with no parameters that
    * describes in one trip runs as a GET. Otherwise its parameter info is described first if not
    * yet initialized, and it runs as a POST with the given values.
    */
   @Override
   public ReportResult executeReport(MetaRoutine routine, ReportParameter[] parameters, Object[] values) throws SfException {
      ReportResult result;
      if (this.getOptions().isEnabled("EnableTestProcs") && routine instanceof SfMetaProcedure) {
         result = this.runTestProc((SfMetaProcedure)routine, parameters, values);
      } else {
         SfMetaReport report = (SfMetaReport)routine;
         if ((parameters == null || parameters.length <= 0) && !report.reportRequiresTwoTripsToDescribe()) {
            result = this.runReportAsGet(report);
         } else {
            if (!report.isParametersInitialized()) {
               this.describeAndUpdateReportParamterInfo(report);
            }

            result = this.runReportAsPost(report, parameters, values);
         }
      }

      return result;
   }

   /**
    * Converts epoch milliseconds to an XML calendar in UTC; a factory configuration failure is
    * rethrown unchecked, keeping only its message.
    */
   private XMLGregorianCalendar getXmlGregorianCalendarFromTimestamp(Long timestamp) {
      DatatypeFactory factory;
      try {
         factory = DatatypeFactory.newInstance();
      } catch (DatatypeConfigurationException e) {
         throw new RuntimeException(e.getMessage());
      }

      GregorianCalendar calendar = new GregorianCalendar();
      calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
      calendar.setTimeInMillis(timestamp);
      return factory.newXMLGregorianCalendar(calendar);
   }

   /**
    * Returns ok whenever the call returns normally; a failure surfaces as the call's exception.
    */
   private String emptyRecycleBin(String[] ids) throws SfException {
      String status = "ok";
      this.getRequest().emptyRecycleBin(this, ids);
      return status;
   }

   /**
    * Dispatches a test procedure by name and returns its outcome as a one-row STATUS result;
    * GETALLTABLEANSIDDL instead returns one TABLE_DEFINITION row per custom table. TESTMETADATAAPI
    * and DROPTABLE return ok and do nothing else. Names with no branch here, CONVERTLEAD,
    * GETUPDATEDROWS and GETDELETED among them, return procedure not found.
    */
   private ReportResult runTestProc(SfMetaProcedure procedure, ReportParameter[] parameters, Object[] values) throws SfException {
      String status = "ok";
      String name = procedure.getName();
      if (!name.equals("TESTMETADATAAPI") && !name.equals("DROPTABLE")) {
         if (name.equals("GETROWCOUNT")) {
            String tableName = (String)values[0];
            // Tables are looked up in catalog 0, and an unknown name raises error 6620.
            TableMeta table = this.getMetaMap().getCatalog(0).findTable(tableName);
            if (table == null) {
               throw this.sfError.newError(6620);
            }

            status = Integer.toString(this.getRowCount((SfMetaObject)table.getMetaObject()));
         } else if (name.equals("GETTABLENATIVEDDL")) {
            String tableName = (String)values[0];
            TableMeta table = this.getMetaMap().getCatalog(0).findTable(tableName);
            if (table == null) {
               throw this.sfError.newError(6620);
            }

            status = SfTableDefinition.generateNativeDDL(table);
         } else if (name.equals("GETTABLEANSIDDL")) {
            String tableName = (String)values[0];
            TableMeta table = this.getMetaMap().getCatalog(0).findTable(tableName);
            if (table == null) {
               throw this.sfError.newError(6620);
            }

            status = SfTableDefinition.generateAnsiDDL(table);
         } else if (name.equals("GETALLTABLEANSIDDL")) {
            SfReportReader reader = new SfReportReader(new String[]{"TABLE_DEFINITION"}, this.sfError);
            MetaContext catalog = this.getMetaMap().getCatalog(0);
            int tableCount = catalog.getTableCount();

            for(int i = 0; i < tableCount; ++i) {
               TableMeta table = catalog.getTable(i);
               // Only custom objects are included.
               if (((SfMetaObject)table.getMetaObject()).isCustom()) {
                  String ddl = SfTableDefinition.generateAnsiDDL(table);
                  reader.addRow(new String[]{ddl});
               }
            }

            reader.addRowsDone();
            return reader;
         } else if (name.equals("DESCRIBEOBJECT")) {
            String objectName = (String)values[0];
            ArrayList<String> names = new ArrayList<>();
            names.add(objectName);
            // The status is the number of descriptions returned for the single name, not the
            // description itself.
            status = Integer.toString(this.describeSObjects(names).size());
         } else if (name.equals("SLEEP")) {
            Integer seconds = (Integer)values[0];
            // The deadline is fixed from the start time, so after an interrupt only the rest is
            // slept: 5 seconds interrupted at 2000 ms sleep 3000 ms more.
            long remaining = seconds.intValue() * 1000L;
            long total = remaining;
            long start = System.currentTimeMillis();

            // an interrupt keeps sleeping until the requested time has passed
            while(true) {
               try {
                  Thread.sleep(remaining);
               } catch (InterruptedException e) {
                  Thread.currentThread().interrupt();
                  if ((remaining = total + start - System.currentTimeMillis()) >= 0L) {
                     continue;
                  }
               }

               status = seconds.toString();
               break;
            }
         } else if (name.equals("EMPTYRECYCLEBIN")) {
            // The ids arrive as one comma-separated string, so a,b,c gives three ids; more than
            // 200 are rejected before any call.
            String[] ids = ((String)values[0]).split(",");
            if (ids.length > 200) {
               throw this.getError().newException(null, "Too many ids: " + ids.length + " > 200", "HY000", 0);
            }

            status = this.emptyRecycleBin(ids);
         } else {
            status = "procedure not found";
         }
      }

      SfReportReader reader = new SfReportReader(new String[]{"STATUS"}, this.sfError);
      reader.addRow(new String[]{status});
      reader.addRowsDone();
      // The STATUS column is typed VARCHAR (12) with native type 22 and zero precision and scale.
      reader.setPrecision(0, 0);
      reader.setScale(0, 0);
      reader.setSqlType(0, 12);
      reader.setNativeType(0, 22);
      return reader;
   }

   /**
    * The handler posts the report with the parameter values and builds the reader. In an English
    * locale the reader's column types are then replaced by those from the report describe.
    */
   private SfReportReader runReportAsPost(SfMetaReport report, ReportParameter[] parameters, Object[] values) throws SfException {
      SfHandlePostReport handler = new SfHandlePostReport(this, report, parameters, values);
      SfReportReader reader;
      synchronized(this.request) {
         this.getRequest().doHttpPost(handler);
         reader = handler.reader;
         if (this.localeIsEnglish) {
            this.setResultColumnMetadata(reader, report);
         }
      }

      return reader;
   }

   /**
    * Same as runReportAsPost for a report run without parameters, using the GET handler's reader.
    */
   private SfReportReader runReportAsGet(SfMetaReport report) throws SfException {
      SfHandleGetReport handler = new SfHandleGetReport(this, report);
      SfReportReader reader;
      synchronized(this.request) {
         this.getRequest().doHttpGet(handler);
         reader = handler.reportReader;
         if (this.localeIsEnglish) {
            this.setResultColumnMetadata(reader, report);
         }
      }

      return reader;
   }

   /**
    * Operation 2 caps batches at 200 rows, and every other operation, including the -1 that
    * changeRowsUsingBulk passes, at 10000. A non-zero BulkLoadBatchSize lowers the cap but never
    * raises it: 5000 gives 5000 for inserts and 200 for operation 2.
    */
   @Override
   public int getBulkMaxBatchSize(int operation) {
      int maxSize = operation == 2 ? 200 : 10000;
      int batchSize = this.getOptions().getInteger("BulkLoadBatchSize");
      if (batchSize != 0 && batchSize < maxSize) {
         return batchSize;
      }

      return maxSize;
   }

   /**
    * Job kinds above 1 get the SOAP bulk job. Others get a REST job, which is version two only
    * when bulkV2 is set, the job returns no keys and the operation is not 5. The narrowed value is
    * stored back in bulkV2, so once cleared it also makes createBulkBatch and restBulkJob use
    * doHttpPost until changeRows rereads the option.
    */
   @Override
   public BulkJob createBulkJob(BulkJob.JobParams params) throws SfException {
      if (params.jobKind > 1) {
         return new SfBulkSoapJob(this, params);
      } else {
         this.bulkV2 = this.bulkV2 && !params.returnsKeys() && params.operation != 5;
         SfBulkRestJob job;
         if (this.bulkV2) {
            job = new SfBulkRestJobV2(this, params);
         } else {
            job = new SfBulkRestJob(this, params);
         }

         return job;
      }
   }

   /**
    * Posts one batch of content for the job. The transport follows bulkV2, which createBulkJob set
    * to match the kind of job it built.
    */
   SfBulkRestBatch createBulkBatch(SfBulkRestJob job, SfContent content) throws SfException {
      synchronized(this.request) {
         SfHandlePostBulkBatch handler = new SfHandlePostBulkBatch(this, job, content);
         if (this.bulkV2) {
            this.getRequest().doBulkRest(handler);
            return handler.bulkBatch;
         }

         this.getRequest().doHttpPost(handler);
         return handler.bulkBatch;
      }
   }

   /**
    * Posts a state change for the job, choosing the transport from bulkV2 as createBulkBatch does.
    */
   void restBulkJob(SfBulkRestJob job, String state) throws SfException {
      synchronized(this.request) {
         SfHandlePostBulkJob handler = new SfHandlePostBulkJob(this, job, state);
         if (this.bulkV2) {
            this.getRequest().doBulkRest(handler);
         } else {
            this.getRequest().doHttpPost(handler);
         }

      }
   }

   /**
    * Refreshes the batch through a status GET handler, under the request lock.
    */
   void refreshBatchStatus(SfBulkRestBatch batch) throws SfException {
      SfHandleGetBulkBatchStatus handler = new SfHandleGetBulkBatchStatus(this, batch);
      synchronized(this.request) {
         this.getRequest().doHttpGet(handler);
      }
   }

   /**
    * Reads a batch's results into the report reader that the result handler builds.
    */
   SfReportReader processBatchResults(SfBulkRestBatch batch) throws SfException {
      SfHandleGetBulkBatchResult handler = new SfHandleGetBulkBatchResult(this, batch);
      SfReportReader reader;
      synchronized(this.request) {
         this.getRequest().doHttpGet(handler);
         reader = handler.report;
      }

      return reader;
   }

   /**
    * Reads a bulk query batch's results in two steps: a GET of the result list under the batch
    * URL, then one GET per result id for its CSV stream. All streams go together to one
    * SfReportParser, and the bulk reader it builds is attached to the batch and returned. Each GET
    * is counted as a REST call and carries the session id in the X-SFDC-Session header.
    */
   SfBulkReportReader processBulkQueryBatchResults(SfBulkRestBatch batch) throws SfException {
      SfHandleGetBulkBatchResult handler = new SfHandleGetBulkBatchResult(this, batch);
      SfBulkReportReader bulkReportReader;
      synchronized(this.request) {
         String url = handler.getURL(this.getRequest().getBaseURL());
         HttpGet get = new HttpGet(url);
         get.setHeader("X-SFDC-Session", this.getRequest().sessionId);
         this.getRequest().incrementRestCallCount();
         RestResponse listResponse = this.doREST(get, RestMethod.SELECT, null, ContentType2.XML, "SfSession.processBulkQueryBatchResults_resultList");
         // The result list may be an array or a single entry, each either a text node or an object
         // with a result field: ["a","b"] gives two ids and {"result":"a"} gives one.
         JsonNode resultList = JsonUtil.getNode(listResponse.getJson(), "/result-list");
         JsonNode[] resultIds;
         if (resultList.isArray()) {
            int size = resultList.size();
            resultIds = new JsonNode[size];

            for(int i = 0; i < size; ++i) {
               JsonNode element = resultList.get(i);
               resultIds[i] = element.isTextual() ? element : JsonUtil.getNode(element, "result");
            }
         } else {
            resultIds = new JsonNode[]{resultList.isTextual() ? resultList : JsonUtil.getNode(resultList, "result")};
         }

         InputStream[] streams = new InputStream[resultIds.length];
         int streamIndex = 0;

         for(JsonNode resultId : resultIds) {
            if (resultId == null) {
               // no result id: the response carries an error
               try {
                  // The list response's body is handed to the handler to build the exception that
                  // is thrown, and the body is closed either way.
                  InputStream content = listResponse.getContent();
                  Throwable failure = null;

                  try {
                     throw handler.processErrorResponse(listResponse.getStatusCode(), content);
                  } catch (Throwable e) {
                     failure = e;
                     throw e;
                  } finally {
                     if (content != null) {
                        if (failure != null) {
                           try {
                              content.close();
                           } catch (Throwable closeError) {
                              failure.addSuppressed(closeError);
                           }
                        } else {
                           content.close();
                        }
                     }

                  }
               } catch (IOException e) {
                  throw ErrorFactory.ioException(e);
               } finally {
                  // Streams already opened for earlier ids are closed, since no parser will read
                  // them.
                  for(InputStream opened : streams) {
                     JsonUtil.closeQuietly(opened);
                  }

               }
            }

            String resultIdText = resultId.textValue();
            if (logger.isLoggable(Level.FINE)) {
               logger.log(Level.FINE, "URL invoked for the batch = " + url + "/" + resultIdText);
            }

            HttpGet resultGet = new HttpGet(url + "/" + resultIdText);
            resultGet.setHeader("X-SFDC-Session", this.getRequest().sessionId);
            this.getRequest().incrementRestCallCount();
            RestResponse resultResponse = this.doREST(resultGet, RestMethod.SELECT, null, ContentType2.STREAM_CSV, "SfSession.processBulkQueryBatchResults_result");
            if (logger.isLoggable(Level.FINE)) {
               logger.log(Level.FINE, "HTTP status code = " + resultResponse.getStatusCode());
            }

            // The streams stay open here; the parser reads them after the loop.
            streams[streamIndex++] = resultResponse.getContent();
         }

         SfReportParser parser = new SfReportParser(this.sfError);
         parser.initializeParser(streams);
         parser.parseBulk(0);
         bulkReportReader = parser.getBulkReportreader();
         batch.setBulkReportReader(bulkReportReader);
      }

      return bulkReportReader;
   }

   /**
    * Read under the request lock, like the web-service call count.
    */
   @Override
   public int getTotalRestCallCount() {
      synchronized(this.request) {
         return this.getRequest().getRestCallCount();
      }
   }

   /**
    * Describes the report's columns, then GETs its parameter info, and when the report needs two
    * trips also POSTs for the rest. The two-trip check is made only after the GET.
    */
   private void describeAndUpdateReportParamterInfo(MetaRoutine routine) {
      this.describeReportMetadata((SfMetaReport)routine);
      SfMetaReport report = (SfMetaReport)routine;
      SfHandleGetReportInfo handler = new SfHandleGetReportInfo(this, report);
      synchronized(this.request) {
         this.getRequest().doHttpGet(handler);
      }

      if (report.reportRequiresTwoTripsToDescribe()) {
         this.loadReportParameterInfo2(routine);
      }

   }

   /**
    * With EnableReportParameters disabled, the routine gets an empty parameter list and
    * reportParametersSupported is cleared; otherwise the full describe sequence runs.
    */
   @Override
   public void loadReportParameterInfo(MetaRoutine routine) throws SfException {
      if (this.getOptions().isDisabled("EnableReportParameters")) {
         this.reportParametersSupported = false;
         routine.setParameters(new ReportParameter[0]);
      } else {
         this.describeAndUpdateReportParamterInfo(routine);
      }

   }

   /**
    * The second trip POSTs for the report's parameter info through its own handler.
    */
   private void loadReportParameterInfo2(MetaRoutine routine) throws SfException {
      SfMetaReport report = (SfMetaReport)routine;
      SfHandlePostReportInfo handler = new SfHandlePostReportInfo(this, report);
      synchronized(this.request) {
         this.getRequest().doHttpPost(handler);
      }
   }

   /**
    * Creates the SHORT-style date format (style 3) for the user's locale on first use and returns
    * the same instance afterwards.
    */
   DateFormat getUrlDateFormat() {
      if (this.urlDateFormat == null) {
         synchronized(this.request) {
            this.urlDateFormat = DateFormat.getDateInstance(3, this.getRequest().getUserLocale());
         }
      }

      return this.urlDateFormat;
   }

   /**
    * Table creation and alteration go to a new SfTableWorks per call, whose map is returned
    * unchanged.
    */
   @Override
   public HashMap<String, Integer> createTable(TableDefinition definition) throws SfException {
      return new SfTableWorks(this).createTable((SfTableDefinition)definition);
   }

   @Override
   public HashMap<String, Integer> alterAddColumn(TableMeta table, ColumnDefinition column, int position) throws SfException {
      return new SfTableWorks(this).alterAddColumn(table, (SfColumnDefinition)column, position);
   }

   @Override
   public HashMap<String, Integer> alterDropColumn(ColumnMeta column) throws SfException {
      return new SfTableWorks(this).alterDropColumn(column);
   }

   /**
    * The map starts with the standard affected tables from the metadata and is passed, with the
    * cascade flag, to SfTableWorks for the drop before being returned.
    */
   @Override
   public HashMap<String, Integer> dropTable(TableMeta table, boolean cascade) throws SfException {
      SfMetaObject metaObject = (SfMetaObject)table.getMetaObject();
      SfTableWorks works = new SfTableWorks(this);
      HashMap<String, Integer> affectedTables = new HashMap<>();
      ((SfMetaData)metaStore.getMetaData()).addStandardAffectedTables(affectedTables);
      works.dropTable(metaObject, cascade, affectedTables);
      return affectedTables;
   }

   @Override
   public HashMap<String, Integer> alterAddForeignKey(TableMeta table, ColumnMeta column, ReferencedTable referencedTable) throws SfException {
      return new SfTableWorks(this).alterAddForeignKey(table, column, referencedTable);
   }

   /**
    * Returns mode 4 unless deletedRowsBehavior is non-zero and the object can be queried for
    * deleted rows; in that case the base class decides.
    */
   @Override
   public int getActualRefreshMode(int mode, TableSource source) {
      if (this.deletedRowsBehavior != 0 && source.getTableMeta().getMetaObject().canQueryDeleted()) {
         return super.getActualRefreshMode(mode, source);
      } else {
         return 4;
      }
   }

   /**
    * Tries a fresh login only when all of these hold: the error has SQLSTATE 08S01, attempt is
    * between 1 and maxAttempts, and a call governor exists. OAuth2.0 sessions reauthenticate and
    * others reopen the request. Success adds warning 9508 and returns true; a failed login returns
    * false instead of throwing. With maxAttempts 1, as the metadata methods pass, only the first
    * failure triggers a reconnect.
    */
   boolean reconnectAfterException(SfException error, int attempt, int maxAttempts) {
      boolean reconnected = error != null & attempt > 0 & maxAttempts > 0;
      if (reconnected) {
         reconnected = attempt <= maxAttempts;
      }

      if (reconnected) {
         reconnected = error.getSqlState().equals("08S01");
      }

      if (reconnected) {
         reconnected = this.getCallGovernor() != null;
      }

      if (reconnected) {
         try {
            logger.log(Level.CONFIG, "Attempting failover login");
            this.incrementWebServiceCallCount(true);
            if (this.getOptions().getString("authenticationMethod").equals("OAuth2.0")) {
               this.getAuthenticationModel().reauthenticate(this);
            } else {
               this.request.openRequest(this);
            }

            this.addWarning(this.sfError.newError(9508));
         } catch (SfException e) {
            reconnected = false;
         }
      }

      return reconnected;
   }

   /**
    * Lists metadata entries of a type, retrying once after a reconnect. The first failure calls
    * reconnectAfterException with attempt 1; a second failure has attempt 2, above the limit of 1,
    * and is rethrown, as is any failure that does not reconnect. Returns null when the type is
    * empty or no governor or session exists.
    */
   public MetadataInfo[] metadataList(String type) throws SfException {
      MetadataInfo[] entries = null;
      boolean done = false;
      int attempts = 0;
      SfWebServiceMetadataSession session = null;
      synchronized(this.request) {
         boolean ok = type != null && type.length() > 0;
         if (ok) {
            ok = this.getCallGovernor() != null;
         }

         if (ok) {
            session = this.getRequest().getMetadataSession(this);
            ok = session != null;
         }

         if (ok) {
            while(!done) {
               try {
                  this.incrementWebServiceCallCount(true);
                  entries = session.listMetadata(this, type);
                  done = true;
               } catch (SfException e) {
                  ++attempts;
                  if (!this.reconnectAfterException(e, attempts, 1)) {
                     throw e;
                  }
               }
            }
         }
      }

      return entries;
   }

   /**
    * Creates metadata objects in one call, which must fit within the session's sync array limit;
    * otherwise false is returned and no call is made. The call is retried once after a reconnect,
    * as in metadataList. A failed result that carries errors throws its first error through
    * metadataProcessResultErrors.
    */
   public boolean metadataCreate(List<? extends MetadataObject> objects) throws SfException {
      boolean done = false;
      int attempts = 0;
      SfWebServiceMetadataSession session = null;
      List results = null;
      boolean ok = objects != null && !objects.isEmpty();
      if (ok) {
         ok = this.getCallGovernor() != null;
      }

      synchronized(this.request) {
         if (ok) {
            session = this.getRequest().getMetadataSession(this);
            ok = session != null;
         }

         if (ok) {
            int syncArrayLimit = session.getSyncArrayLimit();
            ok = objects.size() <= syncArrayLimit;
         }

         if (ok) {
            while(!done) {
               try {
                  this.incrementWebServiceCallCount(true);
                  results = session.createMetadata(this, objects);
                  done = true;
               } catch (SfException e) {
                  ++attempts;
                  if (!this.reconnectAfterException(e, attempts, 1)) {
                     throw e;
                  }
               }
            }

            // An empty or missing result list counts as failure.
            ok = results != null && !results.isEmpty();
         }

         if (ok) {
            for(int i = 0; i < results.size(); ++i) {
               MetadataInfo result = (MetadataInfo)results.get(i);
               if (!result.getBoolean("success")) {
                  logger.log(Level.CONFIG, "Errors detected during createMetadata() for object: " + result.getString("fullName"));
                  this.metadataProcessResultErrors(result.getList("errors"));
                  ok = false;
               }
            }
         }
      }

      return ok;
   }

   /**
    * Reads named entries of a type in one call of at most the sync array limit, with the same
    * single retry. Returns the records list, or null when a precondition fails or no result comes
    * back.
    */
   public List<MetadataInfo> metadataRead(String type, List<String> names) throws SfException {
      List records = null;
      boolean done = false;
      int attempts = 0;
      SfWebServiceMetadataSession session = null;
      DescribeMetadataResult result = null;
      boolean ok = type != null && type.length() > 0;
      if (ok) {
         ok = this.getCallGovernor() != null;
      }

      synchronized(this.request) {
         if (ok) {
            session = this.getRequest().getMetadataSession(this);
            ok = session != null;
         }

         if (ok) {
            int syncArrayLimit = session.getSyncArrayLimit();
            ok = names.size() <= syncArrayLimit;
         }

         if (ok) {
            while(!done) {
               try {
                  this.incrementWebServiceCallCount(true);
                  result = session.readMetadata(this, type, names);
                  done = true;
               } catch (SfException e) {
                  ++attempts;
                  if (!this.reconnectAfterException(e, attempts, 1)) {
                     throw e;
                  }
               }
            }

            ok = result != null;
         }

         if (ok) {
            records = result.getList("records");
         }
      }

      return records;
   }

   /**
    * Follows the metadataCreate pattern for updates: one call within the sync array limit, one
    * retry after a reconnect, and an exception for the first error of a failed result.
    */
   public boolean metadataUpdate(List<MetadataInfo> entries) throws SfException {
      boolean done = false;
      int attempts = 0;
      SfWebServiceMetadataSession session = null;
      List results = null;
      boolean ok = entries != null && !entries.isEmpty();
      if (ok) {
         ok = this.getCallGovernor() != null;
      }

      synchronized(this.request) {
         if (ok) {
            session = this.getRequest().getMetadataSession(this);
            ok = session != null;
         }

         if (ok) {
            int syncArrayLimit = session.getSyncArrayLimit();
            ok = entries.size() <= syncArrayLimit;
         }

         if (ok) {
            while(!done) {
               try {
                  this.incrementWebServiceCallCount(true);
                  results = session.updateMetadata(this, entries);
                  done = true;
               } catch (SfException e) {
                  ++attempts;
                  if (!this.reconnectAfterException(e, attempts, 1)) {
                     throw e;
                  }
               }
            }

            ok = results != null && !results.isEmpty();
         }

         if (ok) {
            for(int i = 0; i < results.size(); ++i) {
               MetadataInfo result = (MetadataInfo)results.get(i);
               if (!result.getBoolean("success")) {
                  logger.log(Level.CONFIG, "Errors detected during updateMetadata() for object: " + result.getString("fullName"));
                  this.metadataProcessResultErrors(result.getList("errors"));
                  ok = false;
               }
            }
         }
      }

      return ok;
   }

   /**
    * Follows the same pattern for deletes; the type must be non-empty and at least one name given,
    * or false is returned without a call.
    */
   public boolean metadataDelete(String type, List<String> names) throws SfException {
      boolean done = false;
      int attempts = 0;
      SfWebServiceMetadataSession session = null;
      List results = null;
      boolean ok = (type != null && type.length() > 0) & (names != null && !names.isEmpty());
      if (ok) {
         ok = this.getCallGovernor() != null;
      }

      synchronized(this.request) {
         if (ok) {
            session = this.getRequest().getMetadataSession(this);
            ok = session != null;
         }

         if (ok) {
            int syncArrayLimit = session.getSyncArrayLimit();
            ok = names.size() <= syncArrayLimit;
         }

         if (ok) {
            while(!done) {
               try {
                  this.incrementWebServiceCallCount(true);
                  results = session.deleteMetadata(this, type, names);
                  done = true;
               } catch (SfException e) {
                  ++attempts;
                  if (!this.reconnectAfterException(e, attempts, 1)) {
                     throw e;
                  }
               }
            }

            ok = results != null && !results.isEmpty();
         }

         if (ok) {
            for(int i = 0; i < results.size(); ++i) {
               MetadataInfo result = (MetadataInfo)results.get(i);
               if (!result.getBoolean("success")) {
                  logger.log(Level.CONFIG, "Errors detected during deleteMetadata() for object: " + result.getString("fullName"));
                  this.metadataProcessResultErrors(result.getList("errors"));
                  ok = false;
               }
            }
         }
      }

      return ok;
   }

   /**
    * Logs every error at CONFIG when that level is enabled, then throws a metadata error built
    * from the first entry's status code and message. A null list does nothing.
    */
   private void metadataProcessResultErrors(List<MetadataInfo> errors) throws SfException {
      if (errors != null) {
         if (logger.isLoggable(Level.CONFIG)) {
            int size = errors.size();

            for(int i = 0; i < size; ++i) {
               this.logErrorMetadata(errors.get(i));
            }
         }

         MetadataInfo first = errors.get(0);
         if (first != null) {
            throw this.sfError.metaDataError(first.getString("statusCode"), first.getString("message"));
         }
      }

   }

   /**
    * GETs the report's /describe resource with a bearer token and, for each top-level element,
    * collects column metadata from aggregate, detail and grouping column info, in that order. A
    * 403 response returns without setting any columns.
    */
   private void describeReportMetadata(SfMetaReport report) {
      String url = report.getURL() + "/describe";
      HttpGet get = new HttpGet(url);
      get.setHeader("Authorization", "Bearer " + this.getRequest().sessionId);
      this.getRequest().incrementRestCallCount();
      RestResponse response = this.doREST(get, RestMethod.API, null, "describeReportMetadata");
      if (response.getStatusCode() == 403) {
         return;
      }

      Iterator iterator = response.getJson().elements();
      ArrayList<ReportColumnMeta> columns = new ArrayList<>();

      while(iterator.hasNext()) {
         JsonNode node = (JsonNode)iterator.next();
         JsonNode aggregateColumns = node.findValue("aggregateColumnInfo");
         if (aggregateColumns != null) {
            this.addToReportColumnMetadata(aggregateColumns, columns);
         }

         JsonNode detailColumns = node.findValue("detailColumnInfo");
         if (detailColumns != null) {
            this.addToReportColumnMetadata(detailColumns, columns);
         }

         JsonNode groupingColumns = node.findValue("groupingColumnInfo");
         if (groupingColumns != null) {
            this.addToReportColumnMetadata(groupingColumns, columns);
         }
      }

      report.setColumns(columns.toArray(new ReportColumnMeta[columns.size()]));
   }

   /**
    * Builds one column per element of a column-info node, with both name and display name set to
    * its label. In an English locale the type comes from the element's dataType through the type
    * factory, and precision, scale and nullability come from the catalog's type tables; other
    * locales use a fixed type.
    */
   private void addToReportColumnMetadata(JsonNode node, ArrayList<ReportColumnMeta> columns) {
      Iterator iterator = node.elements();
      SfMetaData data = (SfMetaData)metaStore.getMetaData();

      while(iterator.hasNext()) {
         JsonNode columnNode = (JsonNode)iterator.next();
         // The label's JSON text form includes its quotes, which the substring strips: "Amount"
         // becomes Amount.
         String label = columnNode.findValue("label").toString().substring(1, columnNode.findValue("label").toString().length() - 1);
         SfMetaReportColumn column;
         if (this.localeIsEnglish) {
            String dataType = columnNode.findValue("dataType").toString().replace("\"", "");
            Integer nativeTypeId = provider.getTypeFactory().getTypeByInternalNativeName(dataType).getNativeTypeId();
            // Native types 15 and 16 are remapped to 22 before precision, scale and nullability
            // are looked up.
            if (nativeTypeId.intValue() == 15 || nativeTypeId.intValue() == 16) {
               nativeTypeId = 22;
            }

            column = new SfMetaReportColumn(label, nativeTypeId, (SfTypeFactory)provider.getTypeFactory());
            column.setPrecision(data.getTypePrecision(nativeTypeId));
            Integer maxScale = data.getTypeMaxScale(nativeTypeId);
            if (maxScale != null) {
               column.setScale(maxScale);
            }

            column.setIsNullable(data.getTypeNullable(nativeTypeId.intValue()).intValue() == 1);
         } else {
            // In other locales every column gets native type 22, with no precision or scale set.
            column = new SfMetaReportColumn(label, 22, (SfTypeFactory)provider.getTypeFactory());
         }

         column.setDisplayName(label);
         column.setName(label);
         columns.add(column);
      }

   }

   /**
    * Matches each reader column to the report's column info by name and copies precision, scale,
    * types and accessor. An unmatched column becomes VARCHAR (12) with native type 22 and the
    * string accessor.
    */
   private void setResultColumnMetadata(SfReportReader reader, SfMetaReport report) throws SfException {
      for(int i = 0; i < reader.getFieldCount(); ++i) {
         SfMetaReportColumn columnInfo = report.getColumnInfo(reader.getName(i));
         if (columnInfo != null) {
            reader.setPrecision(i, columnInfo.getPrecision());
            reader.setScale(i, columnInfo.getScale());
            reader.setSqlType(i, columnInfo.getSqlType());
            reader.setNativeType(i, columnInfo.getNativeTypeId());
            reader.setAccessor(i, columnInfo.getAccessor());
         } else {
            reader.setPrecision(i, 0);
            reader.setScale(i, 0);
            reader.setSqlType(i, 12);
            reader.setNativeType(i, 22);
            reader.setAccessor(i, SfAccessorString.INSTANCE);
         }
      }

   }

   /**
    * Turns # into number and spaces and dots into underscores, drops every character other than
    * letters, digits and underscore, collapses runs of underscores and upper-cases the result:
    * Sales Q1 #2.v gives SALES_Q1_NUMBER2_V.
    */
   private static String nameCheck(String name) {
      String checked = name.replace("#", "number").replace(' ', '_').replace('.', '_').replaceAll("[^a-zA-Z0-9_]", "");

      // Replacement repeats until no double underscore remains, so a run of four underscores
      // becomes __ and then _.
      do {
         checked = checked.replace("__", "_");
      } while(checked.indexOf("__") > -1);

      return checked.toUpperCase();
   }

   @Override
   public int getWebServiceSkipCount() {
      return this.webServiceSkipCount;
   }

   @Override
   public void setWebServiceSkipCount(int webServiceSkipCount) {
      this.webServiceSkipCount = webServiceSkipCount;
   }

   @Override
   public int getWebServiceLimitCount() {
      return this.webServiceLimitCount;
   }

   @Override
   public void setWebServiceLimitCount(int webServiceLimitCount) {
      this.webServiceLimitCount = webServiceLimitCount;
   }

   /**
    * Stores the counts on the session rather than on the query; the next generateSOQLCommand and
    * executeReader use them until they are changed.
    */
   @Override
   public void pushSkipAndLimit(SelectQuery query, int webServiceSkipCount, int webServiceLimitCount) {
      this.webServiceSkipCount = webServiceSkipCount;
      this.webServiceLimitCount = webServiceLimitCount;
   }

   /**
    * Translates each ORDER BY node into an OrderByItem on the query. A column item is rejected
    * when it has no column index, has a long character or binary type, or is a string while
    * StringCollationMode is non-zero. An alias item is rejected when it is a string under the same
    * mode, and any other node kind is rejected. A rejection clears every item already added and
    * returns false; acceptance counts one pushed ORDER BY.
    */
   @Override
   public boolean canPushOrderBy(SelectQuery query, ParserNode[] orderNodes) {
      for(ParserNode node : orderNodes) {
         ParserNode[] children = node.getChildren();
         OrderItem orderItem = (OrderItem)node;
         OrderByItem item;
         if (children[0] instanceof ColumnNode) {
            int columnIndex = children[0].getColumnIndex();
            if (columnIndex < 0 || orderItem.getDataType().sqlType == Types.LONGVARCHAR || orderItem.getDataType().sqlType == Types.LONGVARBINARY || orderItem.getDataType().sqlType == Types.LONGNVARCHAR) {
               query.clearOrderBy();
               return false;
            }

            if (orderItem.getDataType().isString() && this.getConfigOptions().getInteger("StringCollationMode").intValue() != 0) {
               query.clearOrderBy();
               return false;
            }

            item = new OrderByItem(query.getTableMeta().getColumn(columnIndex), orderItem.isDescending(), orderItem.isNullsLast());
         } else {
            if (!(children[0] instanceof NamedExpr)) {
               query.clearOrderBy();
               return false;
            }

            NamedExpr named = (NamedExpr)children[0];
            if (named.getDataType().isString() && this.getConfigOptions().getInteger("StringCollationMode").intValue() != 0) {
               query.clearOrderBy();
               return false;
            }

            String alias = named.getAlias();
            item = new OrderByItem(alias, orderItem.isDescending());
         }

         query.addOrderBy(item);
      }

      this.incrementWebServiceOrderByCount();
      return true;
   }

   /**
    * Starts a bulk query job over all the table's columns, submits the SOQL as its batch and wraps
    * the resulting bulk reader, together with the job, in an SfBulkReader. The cast needs
    * createBulkJob to take its REST branch, where operation 5 sets bulkV2 to false. A version-one
    * job is therefore built, and later batch and job posts go through doHttpPost.
    */
   SfBulkReader queryResultUsingBulk(SelectQuery query, String soql) throws SfException {
      if (logger.isLoggable(Level.FINE)) {
         logger.log(Level.FINE, "SOQL generated for creating job  = " + soql);
      }

      QueryTarget target = new QueryTarget(query.getTableMeta());
      SfBulkRestJob job = (SfBulkRestJob)this.createBulkJob(new BulkJob.JobParams(query.getTableMeta(), query.getTableMeta().getColumns(), target, null, 5, -1, false, 0));
      job.startJob();
      job.addBatchBulkSelect(soql);
      SfBulkReportReader reader = job.processBulkQuery();
      return new SfBulkReader(query, this, reader, job);
   }

   @Override
   public boolean supportsParamBatchUpdate() {
      return true;
   }

   @Override
   public boolean supportsParamBatchDelete() {
      return true;
   }

   /**
    * A null filter is reported as not pushable; otherwise the expression generator decides.
    */
   @Override
   public boolean canPushFullWhereFilter(SelectQuery query, Expression filter) {
      if (filter != null) {
         return new SfExpressionGenerator(this).canEvaluateFullFilter(filter);
      }

      return false;
   }

   /**
    * With PushDownAggregates disabled nothing is pushed. Code 71 is accepted with any operand, and
    * codes 72 to 75 only with a column operand; any other function rejects the whole set. A count
    * without a column can therefore be pushed and is written as COUNT(Id).
    */
   @Override
   public boolean canPushAggregates(SelectQuery query, Expression[] aggregates) {
      if (this.getOptions().isDisabled("PushDownAggregates")) {
         return false;
      } else {
         Expression[] expressions = aggregates;
         int count = expressions.length;

         for(int i = 0; i < count; ++i) {
            AggregateExpr aggregate = (AggregateExpr)expressions[i];
            switch(aggregate.getFunction()) {
            case 71:
               break;
            case 72:
            case 73:
            case 74:
            case 75:
               if (aggregate.getOperand().getColumnMeta() == null) {
                  return false;
               }
               break;
            default:
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Rejects the set when PushDownAggregates is disabled, when a grouping column is not groupable,
    * or when a grouping column is also the operand of an aggregate. Groups without a column pass
    * the groupable check.
    */
   @Override
   public boolean canPushGroupBy(SelectQuery query, Expression[] groupBy) {
      if (this.getOptions().isDisabled("PushDownAggregates")) {
         return false;
      } else {
         for(Expression group : groupBy) {
            ColumnMeta column = group.getColumnMeta();
            if (column != null && !column.getField().isGroupable()) {
               return false;
            }

            if (query.aggregates != null) {
               Expression[] aggregates = query.aggregates;

               for(Expression aggregate : aggregates) {
                  if (((AggregateExpr)aggregate).getOperand().getColumnMeta() == group.getColumnMeta()) {
                     return false;
                  }
               }
            }
         }

         return true;
      }
   }

   public boolean isBulkV2() {
      return this.bulkV2;
   }

   /**
    * StringCollationMode 2 makes no string operation filterable, mode 1 keeps only the 0x3c3 bits
    * of the field's flags, and any other mode keeps all of them.
    */
   int getStringFilterableFlags(SfMetaField field) {
      Integer mode = this.getConfigOptions().getInteger("StringCollationMode");
      if (mode.intValue() == 2) {
         return 0;
      } else if (mode.intValue() == 1) {
         return field.getFilterable() & 0x3c3;
      } else {
         return field.getFilterable();
      }
   }

   static {
      // Names are stored upper-case; isStandardBigObject compares them ignoring case.
      standardBigObjects = new String[]{"APIEVENT", "BULKAPIRESULTEVENTSTORE", "FILEEVENTSTORE", "IDENTITYPROVIDEREVENTSTORE", "IDENTITYVERIFICATIONEVENT", "LIGHTNINGURIEVENT", "LISTVIEWEVENT", "LOGINASEVENT", "LOGINEVENT", "LOGOUTEVENT", "PERMISSIONSETEVENTSTORE", "REPORTEVENT", "URIEVENT"};
   }
}
