/*
 * Adapts a JDBC-style session to a SOAP query service. Queries go out as ROQL text and come back
 * as CSV or object results, row changes are sent in chunks of up to 1000, and analytics reports,
 * metadata, named-ID values and attachments each have their own fetch method. Every server call
 * holds the monitor of the shared request object and goes through the same retry loop: two error
 * codes are retried after a ten-second wait, and timeouts (SQLState HYT00) are retried at once.
 * Command text is built by an OracleServiceCloudSessionHelper that is given this session, and the
 * paging flags live here on the session. Service limits are cached on the request, with -1 meaning
 * not yet known; setQueryDatabase resets and re-reads them, and checkServiceWSFetchSize clamps
 * fetchSize to the select limit.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractServiceSession;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.SessionLogger;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.StringUtil;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.BulkJob;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ChangeRequest;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.RowReader;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ReportResult;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.DriverClassLoader;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.SessionIoContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.UnsupportedErrors;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.Report;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ReportParameter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ForeignKey;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaDataContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldDef;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldInfo;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.Query;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.FilterExpression;
import com.welrovo.jdbc.oracleservicecloud.phoenix.sql.TableRef;
import com.welrovo.jdbc.oracleservicecloud.phoenix.sql.types.AttachmentData;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyException;
import com.welrovo.jdbc.oracleservicecloud.soap.HierarchyValue;
import com.welrovo.jdbc.oracleservicecloud.soap.WebServiceRequest;
import com.welrovo.jdbc.oracleservicecloud.soap.RowObject;
import com.welrovo.jdbc.oracleservicecloud.soap.ClassFilter;
import com.welrovo.jdbc.oracleservicecloud.soap.ChangeWriter;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;
import com.welrovo.jdbc.oracleservicecloud.soap.AttachmentFetcher;
import com.welrovo.jdbc.oracleservicecloud.soap.MetaDataFetcher;
import com.welrovo.jdbc.oracleservicecloud.soap.ClassMetaDataFetcher;
import com.welrovo.jdbc.oracleservicecloud.soap.MetaChangeTimeFetcher;
import com.welrovo.jdbc.oracleservicecloud.soap.NamedIdValueFetcher;
import com.welrovo.jdbc.oracleservicecloud.soap.HierarchyValueFetcher;
import com.welrovo.jdbc.oracleservicecloud.soap.CsvQueryCaller;
import com.welrovo.jdbc.oracleservicecloud.soap.CsvQueryResponse;
import com.welrovo.jdbc.oracleservicecloud.soap.ObjectQueryCaller;
import com.welrovo.jdbc.oracleservicecloud.soap.ReportCaller;
import com.welrovo.jdbc.oracleservicecloud.soap.CsvData;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapFault;
import com.welrovo.jdbc.oracleservicecloud.soap.FieldReference;
import com.welrovo.jdbc.oracleservicecloud.soap.ClassReference;
import com.welrovo.jdbc.oracleservicecloud.soap.QueryObject;
import com.welrovo.jdbc.oracleservicecloud.soap.NamedId;
import com.welrovo.jdbc.oracleservicecloud.util.CharUtil;
import com.welrovo.jdbc.oracleservicecloud.util.ByteUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Keeps per-session state around the shared request: reusable buffers, the working fetch size,
 * paging flags, a call counter, skip and limit values, and the token and timing values exposed
 * through ServiceSessionApi. The service limits themselves are stored on the request, not here.
 */
public class OracleServiceCloudSession extends AbstractServiceSession implements ServiceSessionApi
{
   /**
    * Value that getOptimization returns; executeReader compares against it to choose the CSV
    * reader path.
    */
   private static final int DEFAULT_ONE = 1;
   private static final String EXECUTE_READER_SUFFIX = ".executeReader";
   private static final String FAILOVER_RETRY_MESSAGE = "Attempting failover retry. Retry count: ";
   private static final String QUERY_CSV_LOG_SOURCE = "OracleServiceCloudSession.queryCSV";
   private static final String TIMEOUT_RETRY_MESSAGE = "Detected timeout. Retrying operation. Retry count: ";
   private static final String REPORT_ID_PARAMETER = "REPORT_ID";
   private static final String ALTER_TABLE_KEYWORD = "ALTER TABLE";
   private static final String OBJECT_COUNT_KEY = "objectCount";
   private static final String RUN_ANALYTICS_REPORT_NAME = "runAnalyticsReport";
   private static final String RUN_ANALYTICS_REPORT_LOG_SOURCE = "OracleServiceCloudSession.runAnalyticsReport";
   private static final String STMT_CALL_LIMIT_KEY = "stmtCallLimit";
   private static final int TEST_PROCEDURE_COUNT = 8;
   /**
    * States of describeSupport. It starts unsupported, becomes supported when queryCSV is called
    * for a describe, and becomes disabled when the server rejects DESCRIBE with a syntax error.
    */
   public static final int DESCRIBE_UNSUPPORTED_STATE = 0;
   public static final int DESCRIBE_SUPPORTED_STATE = 1;
   public static final int DESCRIBE_DISABLED_STATE = 2;
   static final int DEFAULT_FETCH_SIZE = 10000;
   private int describeSupport = DESCRIBE_UNSUPPORTED_STATE;
   /**
    * Grow-only scratch buffers handed out by getCharBuffer and getByteBuffer. A larger request
    * replaces the array without copying, so earlier contents are lost whenever the buffer grows.
    */
   private char[] charBuffer;
   private byte[] byteBuffer;
   /**
    * One builder shared by every caller of getStringBuilder, created with room for 2048
    * characters.
    */
   StringBuilder stringBuilder;
   /**
    * Rows per server page. It starts from WSFetchSize, may be lowered to the service select limit
    * by checkServiceWSFetchSize, and is set to 5 for the short probe in retrieveServiceDefaults.
    */
   int fetchSize;
   private static final String COMMA_DELIMITER = ",";
   private static final String COMMA_SEPARATOR = "," ;
   /**
    * Per-session call count, raised by incrementWSCallCount and written into every enter and exit
    * log line. It is separate from the request's running total returned by
    * getTotalWebServiceCallCount.
    */
   int webServiceCallCount;
   /**
    * UTC parser for server timestamps. getServerTime may swap in another pattern, and the pattern
    * that worked stays here for later calls.
    */
   DateFormat dateFormat;
   /**
    * Set by executeReader when the server rejects a query as poorly performing. Cleared at the
    * start of every executeReader call.
    */
   boolean minIdMaxIdPagingEnabled;
   boolean pagingRetried;
   /**
    * Skip and limit values stored by pushSkipAndLimit and the setters; in this class only the
    * getters read them.
    */
   int skipCount;
   int limitCount;
   /**
    * Builds native command text. It is constructed with this session, so it can reach the
    * session's fields and the paging flag.
    */
   private final OracleServiceCloudSessionHelper queryHelper;
   
   /**
    * Sets up buffers, a UTC timestamp parser and the fetch size before creating the helper. The
    * helper comes last, so every field is already initialised when it receives this session.
    */
   OracleServiceCloudSession(ConnectionContext session, SessionIoContext ioContext, ConnectionProperties options, ConnectionProperties otherOptions, MetaDataContext metaDataContext)
   {
      super(session, ioContext, options, otherOptions, metaDataContext);
      this.charBuffer = CharUtil.INITIAL_BUFFER;
      this.byteBuffer = ByteUtil.INITIAL_BUFFER;
      this.stringBuilder = new StringBuilder(2048);
      this.fetchSize = 10000;
      this.minIdMaxIdPagingEnabled = false;
      this.pagingRetried = false;
      this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      // Replaces the 10000 set above with the configured WSFetchSize. checkServiceWSFetchSize may
      // later lower it to the service select limit.
      this.fetchSize = options.getInteger("WSFetchSize").intValue();
      this.queryHelper = new OracleServiceCloudSessionHelper(this);
   }
   
   @Override
   public WebServiceRequest getRequest()
   {
      // The base-class request doubles as the lock for every server call in this class, so calls
      // that share one request run one at a time.
      return (WebServiceRequest)this.request;
   }
   
   @Override
   public void open() throws ServiceException
   {
      if (this.logger != null && this.logger.isLoggable(Level.FINE)) {
         this.logger.startLogMessage().addLogPair("sessionOptions", getOptions()).log(Level.FINE, getClass().getName() + ".open");
      }
      // Compares the server's metadata change time with the time stored in metaDataOptions. If
      // they differ, all cached metadata options are discarded and only the new time is kept.
      String serverChangeTime = getMetaDataLastChangeTime();
      String changeTime = this.metaDataOptions.getString("MetadataLastChangeTime");
      if (!StringUtil.areEqual(serverChangeTime, changeTime))
      {
         try
         {
            this.metaDataOptions.clear();
            this.metaDataOptions.setValue("MetadataLastChangeTime", serverChangeTime);
         }
         catch (PropertyException e)
         {
            throw ErrorUtils.fromPropertyException(e);
         }
         // Both flags are set before save so that the cleared options and the new time are written
         // out.
         this.metaDataOptions.setModified(true);
         this.metaDataOptions.setSaveRequired(true);
         this.metaDataOptions.save();
      }
      // disableDatabaseSet is true, so no "USE <database>; " prefix is put in front of this USE
      // statement. A site that rejects USE is handled inside queryCSV.
      queryCSV("USE report;", false, true);
   }
   
   @Override
   public void close()
   {
   }
   
   /**
    * Returns one of the DESCRIBE_* states. Only queryCSV changes this value.
    */
   public int getDescribeSupported()
   {
      return this.describeSupport;
   }
   
   @Override
   public RowReader executeReader(Query query, long limit, boolean distinct) throws ServiceException
   {
      // Without a request there is no connection, so the call fails with error 9506 before any
      // command is built.
      if (this.request == null) {
         throw getError().error(9506);
      }
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      // Resets the per-query paging state so that a fallback taken by an earlier query does not
      // carry into this one. Both flags must be false before the first command is built.
      this.pagingRetried = false;
      this.minIdMaxIdPagingEnabled = false;
      OracleServiceCloudQueryInfo qinfo = this.queryHelper.generateNativeCommand(query, limit, distinct);
      // Builds the first page's command with fetchSize as maxRows, no values to exclude, and a
      // limit clause.
      String roql = generateNativeCommandForPaging(qinfo, this.fetchSize, null, true);
      int roqlLength = roql.length();
      // The length check keeps 100 characters of headroom. A 499,950-character command counts as
      // 500,050 and is rejected; a 499,900-character command counts as 500,000 and passes.
      roqlLength += 100;
      if (roqlLength > 500000)
      {
         if (isFinest) {
            this.logger.startLogMessage().addLogPair("ROQL TOO LONG.", " LENGTH: " + roql.length() + " ROQL: " + roql).log(Level.FINE, getClass().getName() + ".executeReader");
         }
         throw getError().roqlTooLong(500000);
      }
      if (getOptimization() == DEFAULT_ONE)
      {
         CsvQueryResponse response=null;

         try{
             response = queryCSV(roql);
             // If the paging flag is set once the first query returns, the first saved primary
             // key's lastKeyValue is reset to -1 before the reader uses qinfo.
             if (this.minIdMaxIdPagingEnabled) {
                 qinfo.savedPrimaryKeys[0].lastKeyValue = -1L;
             }
         }catch (ServiceException ex) {
             // Only a poor-performing-query error leads to the fallback below. Any other error
             // goes to the caller unchanged.
             if (!OracleServiceCloudMetaHelper.isPoorPerformingQueryError(ex)) {
                throw ex;
             }

             if (isFinest)
             {
                String errormsg = ex.getMessage();
                this.logger.startLogMessage().addLogPair("Server returned error:", errormsg).log(Level.FINE, getClass().getName() + ".executeReader");
             }
             // A distinct query without paging or caching first switches to the aggregated form.
             // If it is already aggregated there is nothing more to change, so the original error
             // is rethrown after logging.
             if ((qinfo.distinct) && (!qinfo.hasPaging) && (!qinfo.cacheEnabled))
             {
                   if (qinfo.aggregated) {
                      if (isFinest)
                      {
                         String errormsg = ex.getMessage();
                         String msg = "Can't work around server error \"" + errormsg + "\", because the table " + qinfo.tableName + " has more than one primary key.";
                         this.logger.startLogMessage().addLogPair("severe error", msg).log(Level.FINE, getClass().getName() + ".executeReader");
                      }
                      throw ex;
                   }
                  qinfo.aggregated = true;
                  // columnCount becomes a third of fetchSize, with a floor of 1000. A fetchSize of
                  // 10000 gives 3333; a fetchSize of 2400 gives 800, which is raised to 1000.
                  qinfo.columnCount =  ((int)(this.fetchSize * 0.3333333333333333D));
                  if (qinfo.columnCount < 1000) {
                      qinfo.columnCount = 1000;
                  }
             }
             // The server rejected the query as too expensive: retry with min/max id range paging
             if (isFinest) {
                this.logger.startLogMessage().addLogPair("MinIdMaxIdRange paging", "Enable useMinIdMaxIdRangePaging emulation").log(Level.FINE, getClass().getName() + ".executeReader");
             }
             // The flag is set on the session before the command is rebuilt, so the second command
             // is generated with range paging turned on.
             this.minIdMaxIdPagingEnabled = true;
             roql = generateNativeCommandForPaging(qinfo, this.fetchSize, null, true);
             try
             {
                response = queryCSV(roql);
             }
             catch (ServiceException ex2)
             {
                // On a second failure, one more attempt in the aggregated form is allowed, but
                // only if that form was not used yet and the error is again poor-performing. A
                // failure of that third query is not caught here and reaches the caller.
                if ((qinfo.aggregated) || (!OracleServiceCloudMetaHelper.isPoorPerformingQueryError(ex2))) {
                   throw ex2;
                }
                qinfo.aggregated = true;
                qinfo.columnCount = (int)(this.fetchSize * 0.3333333333333333D);
                if (qinfo.columnCount < 1000) {
                   qinfo.columnCount = 1000;
                }
                String command = generateNativeCommandForPaging(qinfo, this.fetchSize, null, true);
                response = queryCSV(command);
             }
             if (this.minIdMaxIdPagingEnabled) {
                qinfo.savedPrimaryKeys[0].lastKeyValue = -1L;
             }
         }
         // The reader receives this session and the same qinfo, including the reset lastKeyValue,
         // and starts from the response obtained above.
         OracleServiceCloudCSVReader reader = new OracleServiceCloudCSVReader(this, query, qinfo);
         reader.initialize(response);
         return reader;
      }
      List<QueryObject> results = queryObjects(roql);

      OracleServiceCloudReader reader = new OracleServiceCloudReader(this, query, qinfo);
      reader.initialize(results);
      return reader;
   }
   
   /**
    * Shorthand for a plain query: not a describe, and with the USE prefix.
    */
   public CsvQueryResponse queryCSV(String roql) throws ServiceException
   {
      return queryCSV(roql, false, false);
   }
   
   /**
    * Same as the three-argument form, with the USE prefix still added.
    */
   public CsvQueryResponse queryCSV(String roql, boolean isDescribe) throws ServiceException
   {
      return queryCSV(roql, isDescribe, false);
   }

   /**
    * Sends ROQL through CsvQueryCaller with fetchSize rows per page and a comma separator. The
    * text is prefixed with "USE <database>; " unless the OracleServiceCloudDatabase option is None
    * or disableDatabaseSet is true; for example, database Operational turns "SELECT 1" into "USE
    * Operational; SELECT 1". Failures go through the shared retry loop and two compatibility
    * fallbacks.
    */
   public CsvQueryResponse queryCSV(String roql, boolean isDescribe, boolean disableDatabaseSet) throws ServiceException
   {
      if (isDescribe) {
         // Marks DESCRIBE as in use before the call. A later syntax-error rejection below
         // overrides this with the disabled state.
         this.describeSupport = DESCRIBE_SUPPORTED_STATE;
      }
      DriverClassLoader.adjustClassLoader();
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      String database = "";
      String instanceName = getOptions().getString("OracleServiceCloudDatabase");
      if ((!StringUtil.areEqual("None", instanceName)) && (!disableDatabaseSet)) {
         database = database + "USE " + instanceName + "; ";
      }
      // Keeps the unprefixed text so that the USE fallback below can drop the prefix.
      String originalRoql = roql;
      roql = database + roql;
      if (isFinest) {
         logEnter("queryCSV", new String[] { "roql", roql });
      }
      CsvQueryResponse r = null;

      boolean done = false;
      int methodIndex = 0;
      // The request's monitor is held for the whole loop. The wait inside the loop releases the
      // monitor during its pause, so other threads can use the request meanwhile.
      synchronized (getRequest())
      {
         while (!done)
         {
            try {
               r = CsvQueryCaller.INSTANCE.call(getRequest(), this, roql, this.fetchSize, COMMA_SEPARATOR);
               // A success after one or more failures adds a warning that carries the number of
               // failed attempts.
               if (methodIndex > 0) {
                  addWarning(getError().retryWarning(methodIndex));
               }
               done = true;
            }catch (ServiceException e) {
               String sqlstate = e.getSQLState();
               int errorCode = e.getErrorCode();
               // Retryable codes are retried while the index is at most WSRetryCount. With
               // WSRetryCount 2, failures at index 0, 1 and 2 are each retried and a failure at
               // index 3 is thrown, so there are four attempts in all.
               if ((isRetryableError(errorCode)) && (methodIndex <= getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Attempting failover retry. Retry count: " + methodIndex).log(Level.CONFIG, "OracleServiceCloudSession.queryCSV");
                  }
                  // The first retryable failure also adds warning 9508, once per call.
                  if (methodIndex == 0) {
                     addWarning(getError().error(9508));
                  }
                  try
                  {
                     // Pauses for up to ten seconds. An interrupt only ends the pause early, and
                     // the loop goes on to the next attempt.
                     getRequest().wait(10000L);
                  }
                  catch (InterruptedException ie) {}
               }
               else
               {
                  // Timeouts are retried at once with no wait, and with one attempt fewer: with
                  // WSRetryCount 2 they allow three attempts. Both kinds of failure share one
                  // counter, so mixed failures draw on the same budget.
                  if ((sqlstate.equals("HYT00")) && (methodIndex < getOptions().getInteger("WSRetryCount").intValue()))
                  {
                     if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                        this.logger.startLogMessage().addText("Detected timeout. Retrying operation. Retry count: " + methodIndex).log(Level.CONFIG, "OracleServiceCloudSession.queryCSV");
                     }
                  } else {
                     // Error 10802 with SQLState HY000 and one of two exact messages, compared
                     // ignoring case, selects a compatibility fallback. Every other error is
                     // rethrown.
                     if ((sqlstate.equals("HY000")) && (errorCode == 10802)) {
                        if (e.getMessage().equalsIgnoreCase("near \"USE\": syntax error")) {
                           // Unless EnablePreFeb2014Sites is true, a site that rejects USE fails
                           // the connection with error 10805.
                           if (!Boolean.TRUE.equals(getOptions().getBoolean("EnablePreFeb2014Sites"))) {
                              if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                                 this.logger.startLogMessage().addText("This site does not support the USE command. Connection failed.").log(Level.CONFIG, "OracleServiceCloudSession.queryCSV");
                              }
                              throw ErrorUtils.createError(10805);
                           }
                           if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                              this.logger.startLogMessage().addText("Disabling USE statement (not supported for older databases)").log(Level.CONFIG, "OracleServiceCloudSession.queryCSV");
                           }
                           // Otherwise the database option becomes None, so later calls stop
                           // adding the prefix. setQueryDatabase re-reads the service limits by
                           // calling queryCSV again on this thread while the monitor is held,
                           // which works because Java monitors are reentrant.
                           setQueryDatabase("None");
                           roql = originalRoql;
                           done = true;
                        } else if (e.getMessage().equalsIgnoreCase("near \"DESCRIBE\": syntax error")) {
                           if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                              this.logger.startLogMessage().addText("Disabling DESCRIBE statement (not supported for older databases)").log(Level.CONFIG, "OracleServiceCloudSession.queryCSV");
                           }
                           // The DESCRIBE rejection is recorded in describeSupport, readable
                           // through getDescribeSupported, and the error is still thrown.
                           this.describeSupport = DESCRIBE_DISABLED_STATE;
                           throw e;
                        } else {
                           throw e;
                        }
                     } else {
                        throw e;
                     }
                  }
               }
               // Counts every failed attempt, whichever branch handled it.
               methodIndex++;
            }
         }
      }
      if (isFinest) {
         logExit("queryCSV");
      }
      return r;
   }
   
   @Override
   public boolean validateQuery(Query query) throws ServiceException
   {
      // Accepts only a single-table query whose select list has one field that is an ID field, and
      // whose first column is also an ID field. Every other shape returns false.
      int tables = query.getTableCount();
      if (tables > 1) {
         return false;
      }
      FieldDef[] fieldDefs = query.getSelectList().getFields();
      if ((fieldDefs.length <= 1) && (((OracleServiceCloudMetaField)fieldDefs[0].getMetaField()).isIDField())) {
         return ((OracleServiceCloudMetaField)query.getColumn(0).getMetaField()).isIDField();
      }
      return false;
   }
   
   String generateNativeCommandForPaging(OracleServiceCloudQueryInfo qinfo, int maxRows, List<Object> excludeValues, boolean generateLimitClause) throws ServiceException
   {
      // Delegates to the helper. excludeValues and generateLimitClause are passed through
      // unchanged.
      return this.queryHelper.generateNativeCommandForPaging(qinfo, maxRows, excludeValues, generateLimitClause);
   }
   
   private int getOptimization()
   {
      return DEFAULT_ONE;
   }
   
   @Override
   public String getNativeCommandText(Query query) throws ServiceException
   {
      // Builds the command with no limit and without distinct, only to return its text; nothing is
      // sent to the server.
      OracleServiceCloudQueryInfo qinfo = this.queryHelper.generateNativeCommand(query, 0L, false);
      return qinfo.queryText;
   }
   
   @Override
   public ReportResult executeReport(Report report, ReportParameter[] createdDeletedRowIDList, Object[] reportParameters) throws ServiceException
   {
      ReportResult result;
      // When EnableTestProcs is on, procedures listed by buildReportList run through the helper.
      // Every other report is cast to OracleServiceCloudMetaReport and run as an analytics report
      // with the given parameters.
      if ((Boolean.TRUE.equals(getOptions().getBoolean("EnableTestProcs"))) && ((report instanceof OracleServiceCloudMetaProcedure))) {
         result = this.queryHelper.runTestProc((OracleServiceCloudMetaProcedure)report, reportParameters);
      } else {
         result = runAnalyticsReport((OracleServiceCloudMetaReport)report, reportParameters);
      }
      return result;
   }
   
   @Override
   public Report[] buildReportList() throws ServiceException
   {
      if (this.request == null) {
         throw getError().error(9506);
      }
      // The analytics reports come first; the test procedures are appended only when
      // EnableTestProcs is true.
      ArrayList<? extends Report> anylyticsReportList = this.queryHelper.getAnylyticsReportList();
      int count = 0;
      if (Boolean.TRUE.equals(getOptions().getBoolean("EnableTestProcs"))) {
         count = 8;
      }
      int realCount = anylyticsReportList.size();
      // Sized for the analytics reports plus eight procedures when test procedures are on. For
      // example, 5 reports give an array of 13, with reports in slots 0 to 4 and procedures in
      // slots 5 to 12.
      Report[] reportList = new Report[realCount + count];
      
      // toArray fills the front of the larger array. Under the List contract the slot just after
      // the last report is set to null, and the first procedure then overwrites it.
      anylyticsReportList.toArray(reportList);
      realCount = anylyticsReportList.size();
      if (count > 0)
      {
         // Parameter names and type codes are fixed for each procedure. RUNANALYTICSREPORT takes
         // five parameters, GETMETADATAFORCLASS three, GETVALUESFORNAMEDID two, and the others one
         // each.
         OracleServiceCloudMetaProcedureParameter[] queryCSVParms = { new OracleServiceCloudMetaProcedureParameter("NATIVE_COMMAND_TEXT", 12) };
         reportList[(realCount++)] = new OracleServiceCloudMetaProcedure("QUERYCSV", queryCSVParms);
         OracleServiceCloudMetaProcedureParameter[] queryMetaDataParms = { new OracleServiceCloudMetaProcedureParameter("CLASS_LIST", 12), new OracleServiceCloudMetaProcedureParameter("QUALIFIED_CLASS_LIST", 12), new OracleServiceCloudMetaProcedureParameter("META_DATA_LINK", 12) };
         reportList[(realCount++)] = new OracleServiceCloudMetaProcedure("GETMETADATAFORCLASS", queryMetaDataParms);
         OracleServiceCloudMetaProcedureParameter[] queryObjectsParms = { new OracleServiceCloudMetaProcedureParameter("NATIVE_COMMAND_TEXT", 12) };
         reportList[(realCount++)] = new OracleServiceCloudMetaProcedure("QUERYOBJECTS", queryObjectsParms);
         OracleServiceCloudMetaProcedureParameter[] arOfMetaProcParam = { new OracleServiceCloudMetaProcedureParameter("REPORT_ID", -5), new OracleServiceCloudMetaProcedureParameter("FILTER_NAME", 12), new OracleServiceCloudMetaProcedureParameter("OPERATOR", 12), new OracleServiceCloudMetaProcedureParameter("FILTER_VALUE", 12), new OracleServiceCloudMetaProcedureParameter("FILTER_DATA_TYPE", 12) };
         reportList[(realCount++)] = new OracleServiceCloudMetaProcedure("RUNANALYTICSREPORT", arOfMetaProcParam);
         arOfMetaProcParam = new OracleServiceCloudMetaProcedureParameter[] { new OracleServiceCloudMetaProcedureParameter("REPORT_ID", -5) };
         reportList[(realCount++)] = new OracleServiceCloudMetaProcedure("GETANALYTICSREPORTFILTERS", arOfMetaProcParam);
         arOfMetaProcParam = new OracleServiceCloudMetaProcedureParameter[] { new OracleServiceCloudMetaProcedureParameter("REPORT_ID", -5) };
         reportList[(realCount++)] = new OracleServiceCloudMetaProcedure("GETANALYTICSREPORTCOLUMNS", arOfMetaProcParam);
         arOfMetaProcParam = new OracleServiceCloudMetaProcedureParameter[] { new OracleServiceCloudMetaProcedureParameter("NAMEDID_HIERARCHY_CHAIN", 12) };
         reportList[(realCount++)] = new OracleServiceCloudMetaProcedure("GETVALUESFORNAMEDIDHIERARCHY", arOfMetaProcParam);
         arOfMetaProcParam = new OracleServiceCloudMetaProcedureParameter[] { new OracleServiceCloudMetaProcedureParameter("PACKAGE_NAME", 12), new OracleServiceCloudMetaProcedureParameter("NAMEDID_CHAIN", 12) };
         reportList[(realCount++)] = new OracleServiceCloudMetaProcedure("GETVALUESFORNAMEDID", arOfMetaProcParam);
      }
      return reportList;
   }
   
   @Override
   public void loadReportParameterInfo(Report report) throws ServiceException {}

   @Override
   public int changeRows(ChangeRequest changeRequest) throws ServiceException
   {
      // Splits the request into chunks of at most 1000 rows and adds up the counts returned per
      // chunk. For example, 2500 rows go as 1000, 1000 and 500 at offsets 0, 1000 and 2000.
      int rowCount = changeRequest.rows.length;
      // The call budget for all rows is checked against the call governor before any chunk is
      // sent.
      this.queryHelper.ensureWSCallsForRows(rowCount, getCallGovernor());
      int totalCount = 0;
      int offset = 0;
      // Because this is a do-while, an empty request still makes one pass with a batch size of 0.
      do
      {
         int batchSize = Math.min(rowCount, 1000);
         if (this.logger != null) {
            logOperationChunk(Level.FINEST, changeRequest, offset, batchSize);
         }
         switch (changeRequest.operation)
         {
         // Operations 1 and 3 go through insertRowsChunk, which treats 3 as an update. Operation 2
         // deletes, and any other value raises error 10817.
         case 1: 
         case 3: 
            totalCount += insertRowsChunk(changeRequest, offset, batchSize);
            break;
         case 2: 
            totalCount += deleteRowsChunk(changeRequest, offset, batchSize);
            break;
         default: 
            throw ErrorUtils.createError(10817);
         }
         offset += batchSize;
         rowCount -= batchSize;
      } while (rowCount > 0);
      return totalCount;
   }
   
   private int insertRowsChunk(ChangeRequest changeRequest, int offset, int maxSize) throws ServiceException
   {
      // A one-element array used as an out parameter: the helper sets it when the chunk has to be
      // sent as an update.
      boolean[] isUpdateByRef = { false };
      List<RowObject> rowObjects = this.queryHelper.getObjectsForChangeRequestChunk(changeRequest, offset, maxSize, isUpdateByRef);
      
      // The chunk is an update when the operation is 3 or when the helper flagged it.
      boolean isUpdate = (changeRequest.operation == 3) || (isUpdateByRef[0]);
      
      return createOrUpdate(changeRequest, rowObjects, offset, maxSize, isUpdate);
   }
   
   private int deleteRowsChunk(ChangeRequest changeRequest, int offset, int maxSize) throws ServiceException
   {
      boolean[] isUpdateByRef = { false };
      
      List<RowObject> rowObjects = this.queryHelper.getObjectsForChangeRequestChunk(changeRequest, offset, maxSize, isUpdateByRef);
      int count;
      // A delete chunk is sent as an update instead when the helper asks for that.
      if (isUpdateByRef[0]) {
         count = createOrUpdate(changeRequest, rowObjects, offset, maxSize, true);
      } else {
         count = delete(changeRequest, rowObjects, offset, maxSize);
      }
      return count;
   }
   
   /**
    * Sends one chunk of deletes through a ChangeWriter that is built once and reused across
    * retries. Returns the writer's count, or 0 at once when the list is empty.
    */
   int delete(ChangeRequest changeRequest, List<RowObject> rowObjects, int offset, int affectedCount) throws ServiceException
   {
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      int rowCount = rowObjects.size();
      if (isFinest) {
         logEnter("delete", new String[] { "rowCount", Integer.toString(rowCount) });
      }
      if (rowCount == 0) {
         return 0;
      }
      boolean done = false;
      int index = 0;
      int result = 0;
      // The writer is created and used while the request's monitor is held, like every other
      // server call in this class.
      synchronized (getRequest())
      {
         ChangeWriter writer = new ChangeWriter(getRequest(), this, changeRequest);
         do
         {
            try
            {
               result = writer.delete(rowObjects, offset, affectedCount);
               if (index > 0) {
                  addWarning(getError().retryWarning(index));
               }
               done = true;
            }
            catch (ServiceException e)
            {
               String sqlstate = e.getSQLState();
               int errorCode = e.getErrorCode();
               // Same retry rules as queryCSV: retryable codes wait ten seconds and may retry up
               // to index WSRetryCount, while timeouts retry at once while the index is below it.
               if ((isRetryableError(errorCode)) && (index <= getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Attempting failover retry. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.delete");
                  }
                  if (index == 0) {
                     addWarning(getError().error(9508));
                  }
                  try
                  {
                     getRequest().wait(10000L);
                  }
                  catch (InterruptedException ie) {}
               } else {
                  if ((sqlstate.equals("HYT00")) && (index < getOptions().getInteger("WSRetryCount").intValue()))
                  {
                     if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                        this.logger.startLogMessage().addText("Detected timeout. Retrying operation. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.delete");
                     }
                  } else {
                     throw e;
                  }
               }
               index++;
            }
         } while (!done);
      }
      if (isFinest) {
         logExit("delete");
      }
      return result;
   }
   
   /**
    * Creates or updates one chunk, depending on isUpdate, through a single ChangeWriter. Each
    * retry resends the whole chunk with the same offset and count.
    */
   private int createOrUpdate(ChangeRequest changeRequest, List<RowObject> rowObjects, int offset, int affectedCount, boolean isUpdate) throws ServiceException
   {
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      if (isFinest) {
         logEnter("createOrUpdate", new String[] { "rowCount", Integer.toString(rowObjects.size()) });
      }
      if (rowObjects.isEmpty()) {
         return 0;
      }
      boolean done = false;
      int index = 0;
      int result = 0;
      synchronized (getRequest())
      {
         ChangeWriter writer = new ChangeWriter(getRequest(), this, changeRequest);
         do
         {
            try
            {
               if (isUpdate) {
                  result = writer.update(rowObjects, offset, affectedCount);
               } else {
                  result = writer.create(rowObjects, offset, affectedCount);
               }
               if (index > 0) {
                  addWarning(getError().retryWarning(index));
               }
               done = true;
            }
            catch (ServiceException e)
            {
               String sqlstate = e.getSQLState();
               int errorCode = e.getErrorCode();
               // Shares the retry rules of delete and queryCSV, including the one-time 9508
               // warning and the ten-second wait.
               if ((isRetryableError(errorCode)) && (index <= getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Attempting failover retry. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.createOrUpdate");
                  }
                  if (index == 0) {
                     addWarning(getError().error(9508));
                  }
                  try
                  {
                     getRequest().wait(10000L);
                  }
                  catch (InterruptedException ie) {}
               } else {
                  if ((sqlstate.equals("HYT00")) && (index < getOptions().getInteger("WSRetryCount").intValue()))
                  {
                     if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                        this.logger.startLogMessage().addText("Detected timeout. Retrying operation. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.createOrUpdate");
                     }
                  } else {
                     throw e;
                  }
               }
               index++;
            }
         } while (!done);
      }
      if (isFinest) {
         logExit("createOrUpdate");
      }
      return result;
   }
   
   @Override
   public int getWebServiceCallCount()
   {
      return this.webServiceCallCount;
   }
   
   @Override
   public void setWebServiceCallCount(int webServiceCallCount)
   {
      // Overwrites the per-session counter, which incrementWSCallCount then continues from.
      this.webServiceCallCount = webServiceCallCount;
   }
   
   @Override
   public int getTotalWebServiceCallCount()
   {
      int count = 0;
      // Reads the request's running total under its monitor, so this waits while another thread
      // holds the request, except while that thread is inside wait.
      synchronized (getRequest())
      {
         count = getRequest().getTotalCallCount();
      }
      return count;
   }
   
   @Override
   public int getTotalRestCallCount()
   {
      return 0;
   }
   
   @Override
   public String getQueryDatabase()
   {
      // The None marker is returned as null, meaning that no database is selected.
      String instance = getOptions().getString("OracleServiceCloudDatabase");
      if (StringUtil.areEqual("None", instance)) {
         instance = null;
      }
      return instance;
   }
   
   @Override
   public void setQueryDatabase(String instanceName) throws ServiceException
   {
      // The read-only check is skipped for None, which only removes the USE prefix.
      if (!StringUtil.areEqual("None", instanceName)) {
         OracleServiceCloudMetaHelper.checkAgainstReadOnly(getOwnerSession().isReadOnly(), instanceName);
      }
      try
      {
         getOptions().setValue("OracleServiceCloudDatabase", instanceName);
      }
      catch (PropertyException e)
      {
         throw ErrorUtils.fromPropertyException(e);
      }
      // Order matters here. The limits are first reset to -1, then re-read for the new database,
      // and only then is fetchSize re-clamped. Clamping before the re-read would see the -1
      // markers and use the 10000 default.
      resetServiceDefaults();
      retrieveServiceDefaults();
      checkServiceWSFetchSize();
   }
   
   @Override
   public int getBulkMaxBatchSize(int operation)
   {
      return 0;
   }

   @Override
   public BulkJob createBulkJob(BulkJob.Operation operation) throws ServiceException
   {
      return null;
   }
   
   /**
    * Schema changes are not supported: this and the other DDL entry points below throw at once.
    */
   @Override
   public HashMap<String, Integer> createTable(TableDefinition tableDef) throws ServiceException
   {
      throw UnsupportedErrors.notSupported("CREATE TABLE");
   }
   
   @Override
   public HashMap<String, Integer> dropTable(MetaTable metaTable, boolean cascade) throws ServiceException
   {
      throw UnsupportedErrors.notSupported("DROP TABLE");
   }
   
   @Override
   public HashMap<String, Integer> alterAddColumn(MetaTable metaTable, ColumnDefinition colDef, int jdbcType) throws ServiceException
   {
      throw UnsupportedErrors.notSupported("ALTER TABLE");
   }
   
   @Override
   public HashMap<String, Integer> alterDropColumn(FieldDef columnToDrop) throws ServiceException
   {
      throw UnsupportedErrors.notSupported("ALTER TABLE");
   }
   
   @Override
   public HashMap<String, Integer> alterAddForeignKey(MetaTable metaTableToAlter, FieldDef columnToAlter, ForeignKey foreignKey) throws ServiceException
   {
      throw UnsupportedErrors.notSupported("ALTER TABLE");
   }
   
   @Override
   public long getServerTime() throws ServiceException
   {
      // Reads the first value of the first row in the first result set.
      CsvQueryResponse response = queryCSV("SELECT SYSDATE()");
      List<CsvData> rows = response.getResults();
      List<String> values = rows.get(0).getRows();
      long time;
      try
      {
         // Tries three UTC patterns in turn: a space-separated form, an ISO form ending in Z, and
         // an ISO form with milliseconds. The pattern that succeeds stays in dateFormat, so later
         // calls try it first. If all three fail, the error quotes the first parse failure.
         time = this.dateFormat.parse(values.get(0)).getTime();
      }
      catch (ParseException e1)
      {
         try
         {
            this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = this.dateFormat.parse(values.get(0)).getTime();
         }
         catch (ParseException e2)
         {
            try
            {
               this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
               this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
               time = this.dateFormat.parse(values.get(0)).getTime();
            }
            catch (ParseException e3)
            {
               throw ErrorUtils.createLogged(this.logger, e1, 10806, new Object[] { e1.getMessage() });
            }
         }
      }
      return time;
   }
   
   @Override
   public String getVersion()
   {
      // Fixed service version string reported to callers.
      return "v1_4";
   }
   
   @Override
   public String getInstanceName()
   {
      // The LoginURL option's value, converted to text, serves as the instance name.
      return getOptions().getValue("LoginURL").toString();
   }

   public List<ClassReference> getObjectDescriptionsFromServer(Set<String> serverObjects) throws ServiceException
   {
      // Requires an open request and returns the full describeGlobal list, custom field classes
      // merged.
      if (this.request == null) {
         throw getError().error(9506);
      }
      return describeGlobal();
   }
   
   /**
    * Fetches the server's metadata change time with the shared retry rules; open compares it with
    * the stored value. Here the index is raised inside each retrying branch, which has the same
    * effect as raising it once after the branches.
    */
   public String getMetaDataLastChangeTime() throws ServiceException
   {
      boolean done = false;
      String r = null;
      int index = 0;
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      if (isFinest) {
         logEnter("getMetaDataLastChangeTime");
      }
      synchronized (getRequest())
      {
         do
         {
            try
            {
               r = MetaChangeTimeFetcher.INSTANCE.fetch(getRequest(), this);
               if (index > 0) {
                  addWarning(getError().retryWarning(index));
               }
               done = true;
            }
            catch (ServiceException e)
            {
               String sqlstate = e.getSQLState();
               int errorCode = e.getErrorCode();
               if ((isRetryableError(errorCode)) && (index <= getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Attempting failover retry. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.getMetaDataLastChangeTime");
                  }
                  if (index == 0) {
                     addWarning(getError().error(9508));
                  }
                  try
                  {
                     getRequest().wait(10000L);
                  }
                  catch (InterruptedException ie) {}
                  index++;
               }
               else if ((sqlstate.equals("HYT00")) && (index < getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Detected timeout. Retrying operation. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.getMetaDataLastChangeTime");
                  }
                  index++;
               }
               else
               {
                  throw e;
               }
            }
         } while (!done);
      }
      if (isFinest) {
         logExit("getMetaDataLastChangeTime");
      }
      return r;
   }
   
   /**
    * Fetches every class's metadata, then appends to each class the fields of its linked custom
    * field classes under qualified names. The whole fetch and merge run again on a retry.
    */
   private List<ClassReference> describeGlobal() throws ServiceException
   {
      boolean done = false;
      List<ClassReference> r = null;
      int index = 0;
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      if (isFinest) {
         logEnter("describeGlobal");
      }
      synchronized (getRequest())
      {
         do
         {
            try
            {
               r = MetaDataFetcher.INSTANCE.fetch(getRequest(), this);
               int len = r.size();
               // len2 is read before any field is appended, so the merged fields are not examined
               // again in this pass.
               for (int i = 0; i < len; i++)
               {
                  ClassReference classRef = r.get(i);
                  List<FieldReference> fieldRefs = classRef.getFields();
                  int len2 = fieldRefs.size();
                  for (int j = 0; j < len2; j++)
                  {
                     FieldReference fieldRef = fieldRefs.get(j);
                     // Merge the fields of the linked custom field classes into this class
                     if (OracleServiceCloudMetaData.isCustomFields(fieldRef))
                     {
                        ArrayList<ClassReference> scrs = findMetaDataLink(r, fieldRef.getTypeName());
                        Iterator<ClassReference> iterator = scrs.iterator();
                        while (iterator.hasNext())
                        {
                           ClassReference scr = iterator.next();
                           List<FieldReference> fieldRefList = scr.getFields();
                           for (FieldReference fieldReference : fieldRefList)
                           {
                              // The name drops "<class>CustomFields" from the linked class name.
                              // For example, class Contact with linked class ContactCustomFieldsCO
                              // and field Level gives "CustomFields.CO.Level".
                              String tempName = "CustomFields." + scr.getClassName().replace(classRef.getClassName() + "CustomFields", "") + "." + fieldReference.getName();
                              // The linked class's FieldReference objects are renamed in place and
                              // appended, so the same objects, now renamed, also remain in the
                              // linked class's own field list.
                              fieldReference.setName(tempName);
                              fieldRefs.add(fieldReference);
                           }
                        }
                     }
                  }
               }
               if (index > 0) {
                  addWarning(getError().retryWarning(index));
               }
               done = true;
            }
            catch (ServiceException e)
            {
               String sqlstate = e.getSQLState();
               int errorCode = e.getErrorCode();
               if ((isRetryableError(errorCode)) && (index <= getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Attempting failover retry. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.describeGlobal");
                  }
                  if (index == 0) {
                     addWarning(getError().error(9508));
                  }
                  try
                  {
                     getRequest().wait(10000L);
                  }
                  catch (InterruptedException ie) {}
                  index++;
               }
               else if ((sqlstate.equals("HYT00")) && (index < getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Detected timeout. Retrying operation. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.describeGlobal");
                  }
                  index++;
               }
               else
               {
                  throw e;
               }
            }
         } while (!done);
      }
      if (isFinest) {
         // The exit log line records how many classes were returned.
         logExit("describeGlobal", new String[] { "objectCount", Integer.toString(r.size()) });
      }
      return r;
   }
   
   /**
    * Returns the classes whose metadata link starts with name without equalling it. For name
    * "A.CustomFields", the links "A.CustomFields.c" and "A.CustomFieldsX" both match, and
    * "A.CustomFields" does not.
    */
   private ArrayList<ClassReference> findMetaDataLink(List<ClassReference> classList, String name)
   {
      ArrayList<ClassReference> resultList = new ArrayList<>();
      for (ClassReference cRef : classList)
      {
         String title = cRef.getMetaDataLink();
         if ((title.startsWith(name)) && (!title.equals(name))) {
            resultList.add(cRef);
         }
      }
      return resultList;
   }
   
   /**
    * Runs an analytics report by ID with an optional filter string, then loads the first result
    * set into an in-memory OracleServiceCloudReportReader, all while the request's monitor is
    * held.
    */
   ReportResult runAnalyticsReport(OracleServiceCloudMetaReport report, Object[] reportParameters) throws ServiceException
   {
      Long reportID = report.getId();
      String filters = "";
      // Only the first parameter is used, as the filter string; with no parameters the filter is
      // empty.
      if (reportParameters.length > 0) {
         filters = (String)reportParameters[0];
      }
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      if (isFinest) {
         logEnter("runAnalyticsReport", new String[] { "ReportID", reportID.toString(), "Filters", filters });
      }
      CsvQueryResponse r = null;

      boolean done = false;
      int index = 0;
      OracleServiceCloudReportReader reader = null;
      synchronized (getRequest())
      {
         while (!done) {
            try
            {
               r = ReportCaller.INSTANCE.run(getRequest(), this, reportID, filters, this.fetchSize, COMMA_SEPARATOR);
               if (index > 0) {
                  addWarning(getError().retryWarning(index));
               }
               done = true;
            } catch (ServiceException e) {
               String sqlstate = e.getSQLState();
               int errorCode = e.getErrorCode();
               if ((isRetryableError(errorCode)) && (index <= getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Attempting failover retry. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.runAnalyticsReport");
                  }
                  if (index == 0) {
                     addWarning(getError().error(9508));
                  }
                  try
                  {
                     getRequest().wait(10000L);
                  }
                  catch (InterruptedException ie) {}
                  index++;
               }
               else if ((sqlstate.equals("HYT00")) && (index < getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Detected timeout. Retrying operation. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.runAnalyticsReport");
                  }
                  index++;
               }
               else
               {
                  throw e;
               }
            }
         }
         // Only the first result set is read. Its header is split on commas to give the column
         // names.
         CsvData data = r.getResults().get(0);
         List<String> lines = data.getRows();
         String firstLine = data.getHeader();
         String[] columnNames = firstLine.split(",");
         
         reader = new OracleServiceCloudReportReader(columnNames);
         String line;
         for (Iterator<String> lineIterator = lines.iterator(); lineIterator.hasNext();)
         {
            line = lineIterator.next();
            // Each row gets an array sized to the header's column count, which splitCSVRow fills
            // from the line's characters.
            String[] row = new String[columnNames.length];
            char[] lineChars = line.toCharArray();
            OracleServiceCloudAccessor.splitCSVRow(lineChars, 0, lineChars.length, row);
            reader.addRow(row);
         }
         // Called once, after the last row, to tell the reader that loading has finished.
         reader.addRowsDone();
      }
      if (isFinest) {
         logExit("runAnalyticsReport");
      }
      return reader;
   }
   
   /**
    * Downloads one attachment of one object through AttachmentFetcher, with the shared retry
    * rules. The object name and both IDs are passed through unchanged.
    */
   public AttachmentData getAttachmentData(String objectName, long objID, long attachID) throws ServiceException
   {
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      if (isFinest) {
         logEnter("getAttachementData", new String[] { "objectName", objectName, "objectID", Long.toString(objID), "attachmentID", Long.toString(attachID) });
      }
      AttachmentData attachmentData = null;

      boolean done = false;
      int index = 0;
      synchronized (getRequest())
      {
         do
         {
            try
            {
               attachmentData = AttachmentFetcher.INSTANCE.fetch(getRequest(), this, objectName, objID, attachID);
               if (index > 0) {
                  addWarning(getError().retryWarning(index));
               }
               done = true;
            }
            catch (ServiceException e)
            {
               String sqlstate = e.getSQLState();
               int errorCode = e.getErrorCode();
               if ((isRetryableError(errorCode)) && (index <= getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Attempting failover retry. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.getAttachmentData");
                  }
                  if (index == 0) {
                     addWarning(getError().error(9508));
                  }
                  try
                  {
                     getRequest().wait(10000L);
                  }
                  catch (InterruptedException ie) {}
                  index++;
               }
               else if ((sqlstate.equals("HYT00")) && (index < getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Detected timeout. Retrying operation. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.getAttachmentData");
                  }
                  index++;
               }
               else
               {
                  throw e;
               }
            }
         } while (!done);
      }
      if (isFinest) {
         logExit("getAttachementData");
      }
      return attachmentData;
   }
   
   @Override
   public ConnectionProperties getSessionOptions()
   {
      return getOptions();
   }
   
   @Override
   public StringBuilder getStringBuilder()
   {
      return this.stringBuilder;
   }
   
   @Override
   public char[] getCharBuffer(int newSize)
   {
      // Reallocates only when the current array is too small. For example, with 100 chars held, a
      // request for 50 returns the same 100-char array, and a request for 200 returns a new, empty
      // one.
      if (this.charBuffer.length < newSize) {
         this.charBuffer = new char[newSize];
      }
      return this.charBuffer;
   }
   
   @Override
   public byte[] getByteBuffer(int newSize)
   {
      // Same grow-only rule as getCharBuffer, for bytes.
      if (this.byteBuffer.length < newSize) {
         this.byteBuffer = new byte[newSize];
      }
      return this.byteBuffer;
   }
   
   @Override
   public void incrementWSCallCount()
   {
      this.webServiceCallCount += 1;
   }
   
   /**
    * Logs JVM memory figures in whole MiB by dividing bytes by 1048576: 536870912 bytes is logged
    * as 512. In-use memory is the total allocated minus the free amount.
    */
   private void logMemoryUsage()
   {
      Runtime runtime = Runtime.getRuntime();
      long max = runtime.maxMemory();
      long allocated = runtime.totalMemory();
      long free = runtime.freeMemory();
      if (this.logger != null)
      {
         this.logger.startLogMessage("memoryUsage").addLogPair("maxMemory", Long.valueOf(max / 1048576L)).addLogPair("totalMemory", Long.valueOf(allocated / 1048576L)).addLogPair("freeMemory", Long.valueOf(free / 1048576L)).addLogPair("inuseMemory", Long.valueOf((allocated - free) / 1048576L));
        
        this.logger.log(Level.FINE, getClass().getName() + "logMemory");
      }
   }
   
   /**
    * Writes a WS_ENTER line with the session call count and memory usage. params alternate name
    * and value, so the loop steps by two: {"roql", text} adds one pair.
    */
   void logEnter(String methodName, String... params)
   {
      boolean finest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      if (finest)
      {
         logMemoryUsage();
         this.logger.startLogMessage("WS_ENTER").addLogPair("wsCallCount", Integer.valueOf(this.webServiceCallCount));
         for (int i = 0; i < params.length; i += 2) {
            this.logger.addLogPair(params[i], params[(i + 1)]);
         }
         this.logger.log(Level.FINE, getClass().getName() + methodName);
      }
   }
   
   /**
    * Matches logEnter but without memory figures. The method name is appended directly to the
    * class name in the log source.
    */
   void logExit(String methodName, String... params)
   {
      boolean finest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      if (finest)
      {
         this.logger.startLogMessage("WS_EXIT").addLogPair("wsCallCount", Integer.valueOf(this.webServiceCallCount));
         for (int i = 0; i < params.length; i += 2) {
            this.logger.addLogPair(params[i], params[(i + 1)]);
         }
         this.logger.log(Level.FINE, getClass().getName() + methodName);
      }
   }
   
   /**
    * Marks the call limits, and the select limit of the current database, as unknown (-1).
    * checkServiceStmtCallLimit treats -1 as a signal to fetch them again.
    */
   private void resetServiceDefaults() {
      synchronized (getRequest()) {
         getRequest().setDefaultStmtCallLimit(-1);
         getRequest().setMaxStmtCallLimit(-1);
         if (StringUtil.areEqual("Operational", getOptions().getString("OracleServiceCloudDatabase"))) {
            getRequest().setOperationalSelectLimit(-1);
         } else {
            getRequest().setReportSelectLimit(-1);
         }
      }
   }
   
   /**
    * Probes the service's limits with a two-statement query and stores them on the request. On
    * failure the limits stay at -1 and the caller continues with defaults.
    */
   private void retrieveServiceDefaults() throws ServiceException {
      synchronized (getRequest()) {
         boolean gzipState = getRequest().isGzipEnabled();
         int oldFetchSize = this.fetchSize;
         // The probe runs with a fetch size of 5 and gzip turned off; both are restored on the
         // failure path and on the success path.
         this.fetchSize = 5;
         getRequest().setGzipEnabled(false);
         CsvQueryResponse response;
         try
         {
            response = queryCSV("SELECT XdbcDriverInformation.OperationParameters.* FROM SystemInformation;SELECT RoqlInformation.RowLimits.* FROM SystemInformation");
         }
         catch (ServiceException ex)
         {
            this.fetchSize = oldFetchSize;
            getRequest().setGzipEnabled(gzipState);
            return;
         }
         this.fetchSize = oldFetchSize;
         getRequest().setGzipEnabled(gzipState);
         // The call limits are taken from rows 1 and 2 of the first result set, each as the text
         // after its last comma. A row "x,y,250" yields 250.
         String firstObject = response.getResults().get(0).getRows().get(1);
         String maxAccessJdbcApiCalls = firstObject.substring(firstObject.lastIndexOf(COMMA_DELIMITER) + 1);
         getRequest().setDefaultStmtCallLimit(Integer.parseInt(maxAccessJdbcApiCalls));
         String secondObject = response.getResults().get(0).getRows().get(2);
         String maxSelectsRedistributed = secondObject.substring(secondObject.lastIndexOf(COMMA_DELIMITER) + 1);
         getRequest().setMaxStmtCallLimit(Integer.parseInt(maxSelectsRedistributed));
         String thirdObject;
         String maxStoredQueryLimit;
         // The select limit is row 0 of the second result set for the Operational database, and
         // row 1 for any other database.
         if (StringUtil.areEqual("Operational", getOptions().getString("OracleServiceCloudDatabase"))) {
            thirdObject = response.getResults().get(1).getRows().get(0);
            maxStoredQueryLimit = thirdObject.substring(thirdObject.lastIndexOf(COMMA_DELIMITER) + 1);
            getRequest().setOperationalSelectLimit(Integer.parseInt(maxStoredQueryLimit));
         } else {
            thirdObject = response.getResults().get(1).getRows().get(1);
            maxStoredQueryLimit = thirdObject.substring(thirdObject.lastIndexOf(COMMA_DELIMITER) + 1);
            getRequest().setReportSelectLimit(Integer.parseInt(maxStoredQueryLimit));
         }
      }
   }
   
   /**
    * Runs a report with one filter given as name, values, data type and operator, and returns the
    * raw CSV response without building a reader.
    */
   CsvQueryResponse runAnalyticsReport(Long reportID, String filters, String filterValues, String filterDataType, String filterOperator) throws ServiceException
   {
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      if (isFinest) {
         logEnter("runAnalyticsReport", new String[] { "ReportID", reportID.toString() });
      }
      CsvQueryResponse r = null;
      boolean done = false;
      int index = 0;
      synchronized (getRequest())
      {
         do
         {
            try
            {
               r = ReportCaller.INSTANCE.runWithFilter(getRequest(), this, reportID, filters, filterValues, filterDataType, filterOperator, this.fetchSize, COMMA_SEPARATOR);
               if (index > 0) {
                  addWarning(getError().retryWarning(index));
               }
               done = true;
            }
            catch (ServiceException e)
            {
               String sqlstate = e.getSQLState();
               int errorCode = e.getErrorCode();
               if ((isRetryableError(errorCode)) && (index <= getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Attempting failover retry. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.runAnalyticsReport");
                  }
                  if (index == 0) {
                     addWarning(getError().error(9508));
                  }
                  try
                  {
                     getRequest().wait(10000L);
                  }
                  catch (InterruptedException ie) {}
                  index++;
               }
               else if ((sqlstate.equals("HYT00")) && (index < getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Detected timeout. Retrying operation. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.runAnalyticsReport");
                  }
                  index++;
               }
               else
               {
                  throw e;
               }
            }
         } while (!done);
      }
      if (isFinest) {
         logExit("runAnalyticsReport");
      }
      return r;
   }
   
   /**
    * Fetches metadata for the named classes, with the given field list and class filters, using
    * the shared retry rules.
    */
   List<ClassReference> getMetaDataForClass(String[] fields, ClassFilter[] filters, String[] classNames) throws ServiceException
   {
      boolean done = false;
      List<ClassReference> r = null;
      int index = 0;
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      if (isFinest) {
         logEnter("getMetaDataForClass");
      }
      synchronized (getRequest())
      {
         do
         {
            try
            {
               r = ClassMetaDataFetcher.INSTANCE.fetch(getRequest(), this, fields, filters, classNames);
               if (index > 0) {
                  addWarning(getError().retryWarning(index));
               }
               done = true;
            }
            catch (ServiceException e)
            {
               String sqlstate = e.getSQLState();
               int errorCode = e.getErrorCode();
               if ((isRetryableError(errorCode)) && (index <= getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Attempting failover retry. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.getMetaDataForClass");
                  }
                  if (index == 0) {
                     addWarning(getError().error(9508));
                  }
                  try
                  {
                     getRequest().wait(10000L);
                  }
                  catch (InterruptedException ie) {}
                  index++;
               }
               else if ((sqlstate.equals("HYT00")) && (index < getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Detected timeout. Retrying operation. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.getMetaDataForClass");
                  }
                  index++;
               }
               else
               {
                  throw e;
               }
            }
         } while (!done);
      }
      if (isFinest) {
         logExit("getMetaDataForClass", new String[] { "objectCount", Integer.toString(r.size()) });
      }
      return r;
   }
   
   /**
    * Makes the same fetch as describeGlobal but returns the classes as received, without merging
    * custom field classes.
    */
   List<ClassReference> getMetaData() throws ServiceException
   {
      boolean done = false;
      List<ClassReference> r = null;
      int index = 0;
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      if (isFinest) {
         logEnter("getMetaData");
      }
      synchronized (getRequest())
      {
         do
         {
            try
            {
               r = MetaDataFetcher.INSTANCE.fetch(getRequest(), this);
               if (index > 0) {
                  addWarning(getError().retryWarning(index));
               }
               done = true;
            }
            catch (ServiceException e)
            {
               String sqlstate = e.getSQLState();
               int errorCode = e.getErrorCode();
               if ((isRetryableError(errorCode)) && (index <= getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Attempting failover retry. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.getMetaData");
                  }
                  if (index == 0) {
                     addWarning(getError().error(9508));
                  }
                  try
                  {
                     getRequest().wait(10000L);
                  }
                  catch (InterruptedException ie) {}
                  index++;
               }
               else if ((sqlstate.equals("HYT00")) && (index < getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Detected timeout. Retrying operation. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.getMetaData");
                  }
                  index++;
               }
               else
               {
                  throw e;
               }
            }
         } while (!done);
      }
      if (isFinest) {
         logExit("getMetaData", new String[] { "objectCount", Integer.toString(r.size()) });
      }
      return r;
   }
   
   /**
    * Fetches the values of a named-ID hierarchy chain, with the shared retry rules.
    */
   List<HierarchyValue> getValuesForNamedIDHierarchy(String namedIDHierarchyChain) throws ServiceException
   {
      boolean done = false;
      List<HierarchyValue> r = null;
      int index = 0;
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      if (isFinest) {
         logEnter("getValuesForNamedIDHierarchy", new String[] { "NamedIDHierarchyChain", namedIDHierarchyChain });
      }
      synchronized (getRequest()) {
         do
         {
            try
            {
               r = HierarchyValueFetcher.INSTANCE.fetch(getRequest(), this, namedIDHierarchyChain);
               if (index > 0) {
                  addWarning(getError().retryWarning(index));
               }
               done = true;
            }
            catch (ServiceException e)
            {
               String sqlstate = e.getSQLState();
               int errorCode = e.getErrorCode();
               if ((isRetryableError(errorCode)) && (index <= getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Attempting failover retry. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.getValuesForNamedIDHierarchy");
                  }
                  if (index == 0) {
                     addWarning(getError().error(9508));
                  }
                  try
                  {
                     getRequest().wait(10000L);
                  }
                  catch (InterruptedException ie) {}
                  index++;
               }
               else if ((sqlstate.equals("HYT00")) && (index < getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Detected timeout. Retrying operation. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.getValuesForNamedIDHierarchy");
                  }
                  index++;
               }
               else
               {
                  throw e;
               }
            }
         } while (!done);
      }
      if (isFinest) {
         logExit("getValuesForNamedIDHierarchy", new String[] { "objectCount", Integer.toString(r.size()) });
      }
      return r;
   }
   
   /**
    * Fetches named-ID values for a package and chain, with the shared retry rules.
    */
   List<NamedId> getValuesForNamedID(String packageName, String namedIDChain) throws ServiceException
   {
      boolean done = false;
      List<NamedId> r = null;
      int index = 0;
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      if (isFinest) {
         logEnter("getValuesForNamedID", new String[] { "PackageName", packageName, "NamedIDChain", namedIDChain });
      }
      synchronized (getRequest())
      {
         do
         {
            try
            {
               r = NamedIdValueFetcher.INSTANCE.fetch(getRequest(), this, packageName, namedIDChain);
               if (index > 0) {
                  addWarning(getError().retryWarning(index));
               }
               done = true;
            }
            catch (ServiceException e)
            {
               String sqlstate = e.getSQLState();
               int errorCode = e.getErrorCode();
               if ((isRetryableError(errorCode)) && (index <= getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Attempting failover retry. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.getValuesForNamedID");
                  }
                  if (index == 0) {
                     addWarning(getError().error(9508));
                  }
                  try
                  {
                     getRequest().wait(10000L);
                  }
                  catch (InterruptedException ie) {}
                  index++;
               }
               else if ((sqlstate.equals("HYT00")) && (index < getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Detected timeout. Retrying operation. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.getValuesForNamedID");
                  }
                  index++;
               }
               else
               {
                  throw e;
               }
            }
         } while (!done);
      }
      if (isFinest) {
         logExit("getValuesForNamedID", new String[] { "objectCount", Integer.toString(r.size()) });
      }
      return r;
   }
   
   /**
    * Runs ROQL through the object-query call and returns the objects. executeReader falls back to
    * this when getOptimization differs from DEFAULT_ONE.
    */
   List<QueryObject> queryObjects(String queryString) throws ServiceException
   {
      boolean isFinest = (this.logger != null) && (this.logger.isLoggable(Level.FINE));
      if (isFinest) {
         logEnter("queryObjects", new String[] { "roql", queryString });
      }
      List<QueryObject> results = null;
      
      boolean done = false;
      int index = 0;
      synchronized (getRequest())
      {
         do
         {
            try
            {
               results = ObjectQueryCaller.INSTANCE.call(getRequest(), this, queryString, this.fetchSize);
               // A fault carried in the first result becomes error 10800. It is thrown inside the
               // try, so the catch below decides from its code whether to retry.
               SoapFault fault = results.isEmpty() ? null : results.get(0).getFault();
               if (fault != null)
                  throw ErrorUtils.errorWithArgs(10800, new Object[]  {fault.getMessage()});
               if (index > 0) {
                  addWarning(getError().retryWarning(index));
               }
               done = true;
            } catch (ServiceException e) {
               String sqlstate = e.getSQLState();
               int errorCode = e.getErrorCode();
               if ((isRetryableError(errorCode)) && (index <= getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Attempting failover retry. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.queryObjects");
                  }
                  if (index == 0) {
                     addWarning(getError().error(9508));
                  }
                  try
                  {
                     getRequest().wait(10000L);
                  }
                  catch (InterruptedException ie) {}
                  index++;
               }
               else if ((sqlstate.equals("HYT00")) && (index < getOptions().getInteger("WSRetryCount").intValue()))
               {
                  if ((this.logger != null) && (this.logger.isLoggable(Level.CONFIG))) {
                     this.logger.startLogMessage().addText("Detected timeout. Retrying operation. Retry count: " + index).log(Level.CONFIG, "OracleServiceCloudSession.queryObjects");
                  }
                  index++;
               }
               else
               {
                  throw e;
               }
            }
         } while (!done);
      }
      if (isFinest) {
         logExit("queryObjects");
      }
      return results;
   }
   
   /**
    * Resolves the requested statement call limit against the service limits. Values below -1 are
    * rejected, 0 means the maximum, -1 means the service default, and values above the maximum are
    * clamped with a warning.
    */
   @Override
   public int checkServiceStmtCallLimit(int stmtCallLimit) throws ServiceException
   {
      if (stmtCallLimit < -1) {
         throw getError().valueOutOfRange("StmtCallLimit", -1, Integer.MAX_VALUE);
      }
      synchronized (getRequest())
      {
         boolean isOperational = StringUtil.areEqual("Operational", getOptions().getString("OracleServiceCloudDatabase"));
         // The limits are fetched again when any of the values needed for the current database is
         // still -1.
         if ((getRequest().getDefaultStmtCallLimit() == -1) || (getRequest().getMaxStmtCallLimit() == -1) || ((getRequest().getReportSelectLimit() == -1) && (!isOperational)) || ((getRequest().getOperationalSelectLimit() == -1) && (isOperational))) {
            retrieveServiceDefaults();
         }
         checkServiceWSFetchSize();
         int getLimit = getRequest().getDefaultStmtCallLimit();
         int updateLimit = getRequest().getMaxStmtCallLimit();
         // When a limit is still unknown after the fetch, -1 becomes 100 if the maximum is also
         // unknown. Any negative value left is rejected; for example, with a known maximum of 200
         // and an unknown default, -1 fails with range -1 to 200. Other values are returned as
         // given.
         if ((getLimit == -1) || (updateLimit == -1)) {
            if ((updateLimit == -1) && (stmtCallLimit == -1))
            {
                  stmtCallLimit = 100;
            }
            if (stmtCallLimit < 0)
            {
                  if (updateLimit == -1) {
                     updateLimit = Integer.MAX_VALUE;
                  }
                  throw getError().valueOutOfRange("stmtCallLimit", -1, updateLimit);
            }
            return stmtCallLimit;
         }
         // With a default of 50 and a maximum of 200: 0 gives 200, -1 gives 50, 300 gives 200 with
         // warning 10808, and 120 stays 120.
         if (stmtCallLimit == 0) {
            return updateLimit;
         }
         if (stmtCallLimit > updateLimit)
         {
            addWarning(ErrorUtils.errorWithArgs(10808, new Object[] { "stmtCallLimit", Integer.valueOf(stmtCallLimit), Integer.valueOf(updateLimit), "stmtCallLimit" }));

            stmtCallLimit = updateLimit;
         }
         else if (stmtCallLimit == -1)
         {
            stmtCallLimit = getLimit;
         }
      return stmtCallLimit;
      }
   }

   /**
    * Clamps fetchSize to the select limit of the current database, using 10000 while the limit is
    * unknown. A WSFetchSize of 8000 against a limit of 5000 gives 5000 and a warning; 0 means the
    * limit itself; a negative value is rejected; any other value leaves fetchSize unchanged.
    */
   public void checkServiceWSFetchSize() throws ServiceException {
      synchronized (getRequest()) {
         int selectLimit;
         if (StringUtil.areEqual("Operational", getOptions().getString("OracleServiceCloudDatabase"))) {
            selectLimit = getRequest().getOperationalSelectLimit();
         } else {
            selectLimit = getRequest().getReportSelectLimit();
         }
         if (selectLimit == -1) {
            selectLimit = 10000;
         }
         int userdef = getOptions().getInteger("WSFetchSize").intValue();
         if (userdef > selectLimit) {
            addWarning(ErrorUtils.errorWithArgs(10808, new Object[]{userdef, "WSFetchSize", selectLimit, "WSFetchSize"}));

            this.fetchSize = selectLimit;
         } else if (userdef == 0) {
            this.fetchSize = selectLimit;
         } else if (userdef < 0) {
            throw getError().valueOutOfRange("WSFetchSize", 0, selectLimit);
         } 
      } 
   }
   
   @Override
   public SessionLogger getLogBuilder()
   {
      return this.logger;
   }
   
   /**
    * Only two error codes count as retryable; other failures are retried only when they are
    * timeouts.
    */
   private boolean isRetryableError(int errorCode)
   {
      if ((errorCode == 10801) || (errorCode == 9179)) {
         return true;
      }
      return false;
   }
   
   @Override
   public RowReader getCacheDeletedRows(MetaTable metaTable, FilterExpression filter, long timestamp) throws ServiceException
   {
      return null;
   }
   
   /**
    * Counts a table's rows on the server. The text is built from the object name with '$' replaced
    * by '.' and converted to upper case.
    */
   @Override
   public long getTableRowCount(TableRef table, MetaTable metaTable)
   {
      String primaryKeyString = "";
      int primaryCount = 0;
      OracleServiceCloudMetaObject mo = (OracleServiceCloudMetaObject)metaTable.getMetaObject();
      
      int fieldCount = mo.getFieldCount();
      
      // Custom objects skip primary key counting, so they always use count() over the full name.
      if (!mo.isCustom()) {
         for (int i = 0; i < fieldCount; i++)
         {
            FieldInfo field = mo.getField(i);
            if (field.getPrimaryKeyOrdinal() != -1)
            {
               primaryCount++;
               if (field.getPrimaryKeyOrdinal() == 0) {
                  primaryKeyString = mo.getName() + "." + field.getName();
               }
            }
         }
      }
      String roql;
      if (primaryCount > 1)
      {
         // With several primary keys, the count runs on the first key column over the name cut at
         // its first dot: "A$B" becomes "A.B", then "A", giving "select count(<name>.<key>) from
         // A".
         String objName = mo.getName().replace('$', '.').toUpperCase();
         if (objName.contains(".")) {
            objName = objName.substring(0, objName.indexOf("."));
         }
         roql = "select count(" + primaryKeyString + ") from " + objName;
      }
      else
      {
         roql = "select count() from " + mo.getName().replace('$', '.').toUpperCase();
      }
      CsvQueryResponse response = queryCSV(roql);
      
      List<CsvData> csvDataList = response.getResults();
      long total = 0L;
      // Adds up every non-null row of the first result set, each parsed as a long.
      for (String s : csvDataList.get(0).getRows()) {
         if (s != null) {
            total += Long.parseLong(s);
         }
      }
      return total;
   }
   
   @Override
   public int getWebServiceOrderByCount()
   {
      return 0;
   }
   
   @Override
   public void setWebServiceOrderByCount(int webServiceOrderByCount) {}
   
   @Override
   public int getWebServiceSkipCount()
   {
      return this.skipCount;
   }
   
   @Override
   public void setWebServiceSkipCount(int webServiceSkipCount)
   {
      this.skipCount = webServiceSkipCount;
   }
   
   @Override
   public int getWebServiceLimitCount()
   {
      return this.limitCount;
   }
   
   @Override
   public void setWebServiceLimitCount(int webServiceLimitCount)
   {
      this.limitCount = webServiceLimitCount;
   }
   
   @Override
   public void pushSkipAndLimit(Query query, int skip, int limit)
   {
      // The query argument is ignored; only the skip and limit values are stored.
      this.skipCount = skip;
      this.limitCount = limit;
   }
   
   /**
    * Token and timing values that are only stored here and returned through the matching getters
    * and setters.
    */
   private String accessRequestToken = null;
   /**
    * Starts at Long.MIN_VALUE, below any real time, until a response time is recorded.
    */
   private long responseReceivedTime = -9223372036854775808L;
   private long nextReqAfterTimeInterval = 0L;
   
   @Override
   public String getAccessRequestToken()
   {
      return this.accessRequestToken;
   }
   
   @Override
   public void setAccessRequestToken(String accessRequestToken)
   {
      this.accessRequestToken = accessRequestToken;
   }
   
   @Override
   public long getResponseReceivedTime()
   {
      return this.responseReceivedTime;
   }
   
   @Override
   public void setResponseReceivedTime(long responseTime)
   {
      this.responseReceivedTime = responseTime;
   }
   
   @Override
   public long getNextReqAfterTimeInterval()
   {
      return this.nextReqAfterTimeInterval;
   }
   
   @Override
   public void setNextReqAfterTimeInterval(Long nextReqTime)
   {
      // The boxed value is unboxed and stored as a primitive long.
      this.nextReqAfterTimeInterval = nextReqTime.longValue();
   }
}
