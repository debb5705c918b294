/*
 * Builds the query text sent to the service and the paging conditions appended to it, turns
 * change-request rows into SOAP objects for insert, update and delete calls, and answers a fixed
 * set of named procedures through report readers. generateNativeCommand fills an
 * OracleServiceCloudQueryInfo with the query text, the WHERE text and key positions.
 * generateNativeCommandForPaging then reads and updates that object page after page, calling
 * getMinRowIdMaxRowIdforTable until the session's pagingRetried flag is set. The whereBuffer field
 * is scratch space reused by several methods, so one helper must not build two commands at once.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.SessionLogger;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ChangeRequest;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ReportResult;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.WsCallBatcher;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ChildRelationship;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ColumnMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldDef;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaRelationship;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.AndFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.ColumnRef;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.FilterExpression;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.NullFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.Query;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.RelationNode;
import com.welrovo.jdbc.oracleservicecloud.soap.AnalyticsReport;
import com.welrovo.jdbc.oracleservicecloud.soap.AnalyticsReportColumn;
import com.welrovo.jdbc.oracleservicecloud.soap.AnalyticsReportFilter;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;
import com.welrovo.jdbc.oracleservicecloud.soap.ClassFilter;
import com.welrovo.jdbc.oracleservicecloud.soap.ClassReference;
import com.welrovo.jdbc.oracleservicecloud.soap.CsvData;
import com.welrovo.jdbc.oracleservicecloud.soap.CsvQueryResponse;
import com.welrovo.jdbc.oracleservicecloud.soap.FieldUsage;
import com.welrovo.jdbc.oracleservicecloud.soap.HierarchyValue;
import com.welrovo.jdbc.oracleservicecloud.soap.NamedId;
import com.welrovo.jdbc.oracleservicecloud.soap.QueryObject;
import com.welrovo.jdbc.oracleservicecloud.soap.RowObject;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapElement;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapObject;
import com.welrovo.jdbc.oracleservicecloud.soap.SoapValue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Holds a session and its logger. Every service call here goes through that session, and session
 * flags such as minIdMaxIdPagingEnabled and pagingRetried steer the paging code.
 */
public class OracleServiceCloudSessionHelper {

	private final OracleServiceCloudSession session;
    private final SessionLogger logger;
    
    /**
     * Shared scratch buffer: each user clears it with setLength(0) before writing, so its text is
     * valid only until the next use. generateNativeCommand copies the WHERE text out of it before
     * reusing it for key names and the ORDER BY alias.
     */
    StringBuilder whereBuffer = new StringBuilder(2048);
    
    /**
     * Opens the WHERE clause with a parenthesis that generateNativeCommand closes only after the
     * last condition. ANDP_CLAUSE_PREFIX instead opens a further condition that is closed right
     * after it is written.
     */
    private static final String WHERE_CLAUSE_PREFIX =         " WHERE (";
    private static final String ANDP_CLAUSE_PREFIX =          " AND (";
    
    private static final String PAGING_LOG_SUFFIX = ".generateNativeCommandForPaging";
    /**
     * Closes one condition and opens the next. The paging code puts it between the lower and upper
     * bound of a key window and between keyset conditions.
     */
    private static final String RANGE_SEPARATOR = ") AND (";

    /**
     * Procedure names that runTestProc matches exactly; REPORT_ID_KEY is only the argument of the
     * error raised when a report ID parameter is null.
     */
    static final String REPORT_ID_KEY = "ReportID";
    static final String QUERY_CSV_PROC = "QUERYCSV";
    static final String GET_METADATA_FOR_CLASS_PROC = "GETMETADATAFORCLASS";
    static final String QUERY_OBJECTS_PROC = "QUERYOBJECTS";
    static final String RUN_ANALYTICS_REPORT_PROC = "RUNANALYTICSREPORT";
    static final String GET_ANALYTICS_REPORT_FILTERS_PROC = "GETANALYTICSREPORTFILTERS";
    static final String GET_ANALYTICS_REPORT_COLUMNS_PROC = "GETANALYTICSREPORTCOLUMNS";
    static final String GET_VALUES_FOR_NAMED_ID_HIERARCHY_PROC = "GETVALUESFORNAMEDIDHIERARCHY";
    static final String GET_VALUESFORNAMEDID_PROC = "GETVALUESFORNAMEDID";

	/**
	 * The logger is copied from the session and may be null, which is why each logging site tests
	 * it before use.
	 */
	OracleServiceCloudSessionHelper(OracleServiceCloudSession session) {
        this.session = session;
        this.logger = session.logger;
    }
	
	/**
	 * Builds a SELECT of the query's columns, relationship columns and nested-query columns FROM
	 * the primary object, with an optional WHERE. The returned info records where CreatedTime,
	 * UpdatedTime and each primary key sit in the select list. A lastSyncTime of 0 adds no
	 * UpdatedTime bound. batchSync true drops the query's own filter, while the sync bound and the
	 * null-check filter still apply.
	 */
	OracleServiceCloudQueryInfo generateNativeCommand(Query query, long lastSyncTime, boolean batchSync) throws ServiceException {
		
		OracleServiceCloudQueryInfo queryInfo = new OracleServiceCloudQueryInfo();
		
		queryInfo.tableName = query.getTable().getName();
        
        OracleServiceCloudMetaObject metaObject = (OracleServiceCloudMetaObject) query.getTable().getMetaObject();
        String primaryObjectName = metaObject.getPrimaryObjectName();
        
        // Sub-object queries are flagged distinct; the paging method uses this flag to choose
        // between one-key and two-key windows.
        queryInfo.distinct = metaObject.isSubObject();
        
        if (primaryObjectName == null) {
        	primaryObjectName = metaObject.getName();
        }
        
        String fullObjectName = primaryObjectName;
        // Names use '$' as a path separator while the query text uses '.', so A$B becomes A.B here
        // and wherever an object name is written.
        fullObjectName = fullObjectName.replace('$', '.');
		
		StringBuilder comandBuffer = new StringBuilder();
        OracleServiceCloudExpressionGenerator exprGen = new OracleServiceCloudExpressionGenerator(session);
        
        boolean first = true;
        
        comandBuffer.append("SELECT ");
        
        int itemPos;
        // itemPos is declared outside the loop so that afterwards it equals the column count, the
        // position an appended UpdatedTime column takes.
        for (itemPos = 0; itemPos < query.getColumnCount(); itemPos++) {
            
        	if (!first) {
        		comandBuffer.append(", ");
        	}
        	
        	first = false;
        	
            OracleServiceCloudMetaField metaField = (OracleServiceCloudMetaField) query.getColumn(itemPos).getMetaField();
        	// A file attachment's data column is not selected itself; the attachment's ID path is
        	// selected in its place, so that column slot holds an ID.
        	if (this.isAttachmentDataField(metaField)) {
                this.appendAttachmentID(comandBuffer, metaField);
            } else {
            	
            	String column = metaField.getName();
            	
                // Unqualified field names get the object name as prefix, so every plain column is
                // written as a full path.
                if (!metaField.isQualified()) {
                    comandBuffer.append(metaObject.getName().replace('$', '.'));
                    comandBuffer.append('.');
                }
            	
                comandBuffer.append(metaField.getQuerySafeName());
                
                // remember where the created/updated time columns are
                if(column.equals("CreatedTime")) {
                	// Positions are zero-based indexes into the caller's columns. A column not
                	// found leaves its index unchanged, and the UpdatedTime check below treats -1
                	// as not selected.
                	queryInfo.startIndex = itemPos;
                }else if(column.equals("UpdatedTime")) {
                	queryInfo.endIndex = itemPos;
                }
            }
        }
    	
        // When the caller wants UpdatedTime but did not select it, it is appended as an extra
        // column. With 3 selected columns, endIndex becomes 3, the slot right after them.
        if (query.includeUpdatedTime && queryInfo.endIndex == -1) {
        	comandBuffer.append(", UpdatedTime");
            // last item from above
            queryInfo.endIndex = itemPos;
        }
        
        // Relationship and nested-query columns each write their own leading ', ', so they follow
        // the plain columns and any appended UpdatedTime.
        int refCount = query.getReferenceCount();
        for (int i = 0; i < refCount; i++) {
            this.generateRelationshipText(query.getReference(i), comandBuffer, "");
        }
        
        int nestedqueryCount = query.getNestedQueryCount();
        for (int i = 0; i < nestedqueryCount; i++) {
            this.generateNestedQuery(comandBuffer, query.getNestedQuery(i));
        }
        
        // complete the query command...
        
        int startPos = comandBuffer.length();
        
        // startPos was taken just before FROM. Key columns missing from the select list are
        // inserted there later, after every relationship and nested column.
        comandBuffer.append(" FROM ");
        comandBuffer.append(fullObjectName);
        
        FilterExpression filter = query.getFilter();
        queryInfo.ordered = false;
        
        // The shared buffer collects the WHERE text so it can be both spliced into the command and
        // saved on its own in queryInfo.filter.
        StringBuilder whereBuffer = this.whereBuffer;
        whereBuffer.setLength(0);
        
        // The UTC time is formatted by OracleServiceCloudAccessorDateTime and quoted, which limits
        // rows to those updated at or after the last sync.
        if(lastSyncTime != 0L) {
        	whereBuffer.append(WHERE_CLAUSE_PREFIX);
        	
        	String _lastSuncTime = OracleServiceCloudAccessorDateTime.formatValueFromUtcTime(lastSyncTime);
            whereBuffer.append("UpdatedTime >= ");
            whereBuffer.append("'").append(_lastSuncTime).append("'");
            // From here on, queryInfo.ordered means a WHERE clause has been opened. Each later
            // condition uses it to choose between WHERE and AND, and it decides whether the final
            // closing parenthesis is written.
            queryInfo.ordered = true;
        }

        // generate the Nulls filter information
        if (metaObject.isSubObject()) {
            // The LinkedHashSet keeps key columns first, in order, and drops a column that is both
            // a key and non-nullable, so that column is tested once.
            Set<FieldDef> lookupFields = new LinkedHashSet<FieldDef>();
            // nested sub-objects also filter on their key columns
            if (metaObject.getMetaDataClassNames().size() > 1) {
                // Sub-objects whose metadata class chain has more than one entry also test their
                // primary key columns.
                lookupFields.addAll(Arrays.asList(query.getTable().getPrimaryKeyColumns()));
            }
            lookupFields.addAll(findNonNullableColumns(query.getTable()));
            int lookupFieldsSize = lookupFields.size();
            if (lookupFieldsSize > 0) {
                // createNullsFilter returns null when no column supports the null-check operator.
                // In that case no clause is written and ordered stays as it was.
                FilterExpression nullsFilter = createNullsFilter(lookupFields.toArray(
                        new FieldDef[lookupFieldsSize]));
                if (nullsFilter != null) {
                    if (queryInfo.ordered) {
                        whereBuffer.append(ANDP_CLAUSE_PREFIX);
                    } else {
                        whereBuffer.append(WHERE_CLAUSE_PREFIX);
                    }
                    // The same expression generator is reused, so it is cleared before each
                    // expression.
                    exprGen.clear();
                    whereBuffer.append(exprGen.generateExpression(nullsFilter));
                    // Only a condition opened with AND is closed here; one opened with WHERE is
                    // closed by the final parenthesis below.
                    if (queryInfo.ordered) {
                        whereBuffer.append(")");
                    }
                    queryInfo.ordered = true;
                }
            }
        }

        // In batch sync mode the query's own filter is left out, so only the sync bound and the
        // null checks restrict rows.
        if (!batchSync && filter != null) {
            if (queryInfo.ordered) {
                whereBuffer.append(ANDP_CLAUSE_PREFIX);
            } else {
                whereBuffer.append(WHERE_CLAUSE_PREFIX);
            }
            
            exprGen.clear();
            whereBuffer.append(exprGen.generateExpression(filter));
            if (queryInfo.ordered) {
                whereBuffer.append(")");
            }
            queryInfo.ordered = true;
        }
        
        // generate the rest of where clause
        if (queryInfo.ordered) {
            // Closes the WHERE parenthesis. With a sync time and a filter F, the text is ' WHERE
            // (UpdatedTime >= 't' AND (F))'; with only F, it is ' WHERE (F)'. queryInfo.filter is
            // set only here, so it is left untouched when no condition was written.
            whereBuffer.append(")");
            comandBuffer.append(whereBuffer);
            queryInfo.filter = whereBuffer.toString();
        }
        
        // The dotted object name is kept so getMinRowIdMaxRowIdforTable can build its min/max
        // query FROM the same object.
        queryInfo.primaryObject = fullObjectName;
        
        // Make sure primary keys are included in query.
        String primaryKeyIDColumnName = fullObjectName + '.' + "ID";
        // Queries FROM SystemInformation or DeletedRecordInformation skip all key handling, so no
        // key count, key slots or ORDER BY alias is set for them.
        if (comandBuffer.indexOf("FROM SystemInformation") == -1 &&
                comandBuffer.indexOf("FROM DeletedRecordInformation") == -1) {
        	
            int primaryKeyIndex = 1; // slot 0 is reserved for the object's own ID column
            // Slots 1 and up receive the other keys in the order getPrimaryKeyColumns returns
            // them. The local primaryKeyIndex is the next free slot; it is distinct from
            // queryInfo.primaryKeyIndex, which counts the keys that got a key type.
            FieldDef[] primaryKeys = query.getTable().getPrimaryKeyColumns();
            queryInfo.primaryKeyCount = primaryKeys.length;
            
            // initPrimaryKeyInfos is called only after primaryKeyCount is set, and before any slot
            // is written.
            queryInfo.initPrimaryKeyInfos();
            
            int columnCount = query.getColumnCount();
            // an appended UpdatedTime column sits before any added key
            if (queryInfo.endIndex == columnCount) {
                // Example: 3 selected columns plus an appended UpdatedTime give columnCount 4, so
                // the first added key column becomes column 5.
                columnCount++;
            }
            
            for (FieldDef primaryKey : primaryKeys) {
            	
            	// Positions stored in primaryKeys are one-based. A key absent from the select list
            	// gives 0 here, which the check below treats as not selected.
            	int primaryKeyIndexInQuery = query.getColumnIndex(primaryKey) + 1;
                OracleServiceCloudMetaField metaField = (OracleServiceCloudMetaField) primaryKey.getMetaField();
                
                // The WHERE text has already been copied into comandBuffer and queryInfo.filter,
                // so the shared buffer can be cleared and reused for the key's full name.
                StringBuilder buffer = this.whereBuffer;
                buffer.setLength(0);
                
                if (!metaField.isQualified()) {
                    // unqualified - add the class name
                    buffer.append(metaObject.getName().replace('$', '.')).append(".");
                }
                
                buffer.append(primaryKey.getMetaField().getName().replace('$', '.'));
                
                // primary key not selected yet
                if(primaryKeyIndexInQuery == 0) {
                	// Add index column to query.
                    comandBuffer.insert(startPos, ", " + buffer);
                    // startPos moves past the inserted text (the name plus 2 for ', '), so the
                    // next missing key is inserted after this one and added keys keep key order.
                    // The new column's one-based position is the updated columnCount.
                    startPos += buffer.length() + 2;
                    columnCount++;
                    primaryKeyIndexInQuery = columnCount;
                }
                
                // the object's own ID column goes into slot 0
                if (primaryKeyIDColumnName.equals(buffer.toString())) {
                	// A key whose full name equals '<object>.ID' goes to slot 0 with key type 1
                	// and counts toward queryInfo.primaryKeyIndex.
                	queryInfo.primaryKeys[0].columnIndex = primaryKeyIndexInQuery;
                	queryInfo.primaryKeys[0].name = buffer.toString();
                	queryInfo.primaryKeys[0].field = metaField;
                	queryInfo.primaryKeys[0].keyType = 1;
                    queryInfo.primaryKeyIndex++;
                } else {
                	queryInfo.primaryKeys[primaryKeyIndex].columnIndex = primaryKeyIndexInQuery;
                	queryInfo.primaryKeys[primaryKeyIndex].name = buffer.toString();
                	queryInfo.primaryKeys[primaryKeyIndex].field = metaField;
                    // check to see if this primary key is usable for paging
                    if (metaField.isSubObjectIDField()) {
                        queryInfo.primaryKeys[primaryKeyIndex].keyType = 1;
                        // A sub-object ID field that cannot be set on create marks the query as
                        // pageable by that key. queryInfo.pageSize here holds the slot index, not
                        // a row count, and the paging method reads primaryKeys[pageSize] as its
                        // single paging key.
                        if (metaField.getUsageOnCreate() == FieldUsage.NOT_ALLOWED) {
                        	queryInfo.hasPaging = true;
                        	queryInfo.pageSize = primaryKeyIndex;
                        }
                        queryInfo.primaryKeyIndex++;
                    }else if (metaField.isNamedIDField()) {
                        queryInfo.primaryKeys[primaryKeyIndex].keyType = 2;
                        queryInfo.primaryKeyIndex++;
                        // Only a sub-object with exactly two keys enables the two-key window
                        // paging in generateNativeCommandForPaging.
                        if (metaObject.isSubObject() && primaryKeys.length == 2) {
                        	queryInfo.cacheEnabled = true;
                        }
                    } 
                    // The slot advances for every non-ID key, including one that got no key type,
                    // so such a slot still holds its name and position.
                    primaryKeyIndex++;
                }
            }

            // Check if user has enabled "order by primary key" alias for paging
            if (Boolean.TRUE.equals(session.getOptions().getOption("EnablePagingWithOrderByID"))) {
            	StringBuilder buf = this.whereBuffer;
                buf.setLength(0);
                buf.append(" ORDER BY ");
                for (int i = 0; i < primaryKeys.length; i++) {
                    if (i != 0) {
                        buf.append(", ");
                    }
                    buf.append(queryInfo.primaryKeys[i].columnIndex);
                }
                queryInfo.alias = buf.toString();
            }
        }

        queryInfo.queryText = comandBuffer.toString();
        return queryInfo;
	}
	
	 /**
	  * Returns the stored query text with a key-range condition added for the next page. With
	  * min/max paging enabled in the session, it walks fixed ID windows. Otherwise it resumes
	  * after the key values of resultRow, the last row read, and adds LIMIT pageSize. State
	  * carried between pages lives in queryInfo's saved key slots, so calls for one query must
	  * come in page order.
	  */
	 String generateNativeCommandForPaging(OracleServiceCloudQueryInfo queryInfo, int pageSize, List<Object> resultRow, boolean initialPage) throws ServiceException {

	        boolean isFiner = logger != null && logger.isLoggable(Level.FINER);
	        String queryCommand = queryInfo.queryText; 
	        StringBuilder buf = new StringBuilder(queryCommand);
	        int numPrimaryKeys = queryInfo.primaryKeyCount;
	        if (isFiner) {
	            logger.startLogMessage().addLogPair("queryInfo.numPrimaryKeys",
	            queryInfo.primaryKeyCount).log(Level.FINER,          
	            this.getClass().getName() + PAGING_LOG_SUFFIX);
	        }
	        // Without primary keys, the query runs unpaged, exactly as built.
	        if (numPrimaryKeys == 0) {
	        	return queryCommand;
	        }
	        
	        StringBuilder tmpbuf = new StringBuilder();
	        // A query that already has a WHERE gets the range as AND conditions after its closing
	        // parenthesis; otherwise the range opens the WHERE itself.
	        if (queryInfo.ordered) {
	        	tmpbuf.append(ANDP_CLAUSE_PREFIX);
	        } else {
	        	tmpbuf.append(WHERE_CLAUSE_PREFIX);
	        }

	        if (session.minIdMaxIdPagingEnabled) {
	            // For aggregated queries, the window width is taken from queryInfo.columnCount
	            // instead of the caller's page size.
	            if (queryInfo.aggregated)
	                pageSize = queryInfo.columnCount;
	            
	            // retrieve the minRowID and maxRowID if that hasn't been done yet
	            if (!session.pagingRetried) {
	            	
	                // One paging key is used when the query is not distinct, or when it is
	                // distinct with a usable sub-object key or only one key; that key is the slot
	                // stored in queryInfo.pageSize. A distinct query with cacheEnabled pages on
	                // slots 0 and 1. Any other case fails instead of paging.
	                if (!queryInfo.distinct || (queryInfo.distinct && (queryInfo.hasPaging || queryInfo.primaryKeyCount == 1))) {
	                	queryInfo.savedPrimaryKeys[0] = queryInfo.primaryKeys[queryInfo.pageSize];
	                	queryInfo.savedPrimaryKeyCount = 1;
	                	queryInfo.cacheSize = 1;
	                } else if(queryInfo.distinct && queryInfo.cacheEnabled) {
	                    queryInfo.savedPrimaryKeys[0] = queryInfo.primaryKeys[0];
	                    queryInfo.savedPrimaryKeys[1] = queryInfo.primaryKeys[1];
	                    queryInfo.savedPrimaryKeyCount = 2;
	                    queryInfo.cacheSize = 2;
	                } else {
	                    String reason = "Alternate paging failed because the table "
	                            + queryInfo.tableName + " has more than one primary key";
	                    throw ErrorUtils.createException(10802, new Object[] { reason });
	                }

	                // Fills minId, maxId and rangeSize for the saved keys and sets
	                // session.pagingRetried, so this block is skipped on later calls while that
	                // flag stays set.
	                getMinRowIdMaxRowIdforTable(queryInfo, pageSize);
	            }
	            
	            // 'resultRow' will be null initially, but after that it will
	            // have the row boundary from the caller's last block read
	            if (queryInfo.cacheSize == 1) {
	            	
	            	// On the first page, the window end is set to minId - 1, so the first window
	            	// starts just below the smallest ID. On later pages, lastId comes from the
	            	// last row read and is only logged; the next window always starts at the
	            	// previous rangeEnd.
	            	long lastId = -1;
	            	if (initialPage) { 
	            		lastId = (queryInfo.savedPrimaryKeys[0].minId - 1);
	            		queryInfo.savedPrimaryKeys[0].rangeStart = lastId;
	            		queryInfo.savedPrimaryKeys[0].rangeEnd = lastId;
	            	} else if (resultRow != null) {
	            		// columnIndex is one-based while the row list is zero-based, and the cast
	            		// needs a Long in that column.
	            		lastId = (long) resultRow.get(queryInfo.savedPrimaryKeys[0].columnIndex - 1);
	                }
	                
	                if (isFiner) {
	                    logger.startLogMessage().addLogPair("lastId", lastId).log(Level.FINER,
	                            this.getClass().getName() + PAGING_LOG_SUFFIX);
	                }
	                // this assumes that the RowID are sequentially added, which is NOT GUARANTEED,
	                // but it's the only way one knows how to keep track of which rows were read
	                // between blocks.
	                long startRowId = queryInfo.savedPrimaryKeys[0].rangeEnd;
	                // Each window starts where the previous one ended. The window is
	                // (startRowId, startRowId + pageSize]. For example, start 99 and page 500 give
	                // ID > 99 AND ID <= 599.
	                queryInfo.savedPrimaryKeys[0].startRowId = startRowId;
	                long endRowId = (startRowId + pageSize);
	                queryInfo.savedPrimaryKeys[0].rangeEnd = endRowId;
	                // the reader stops once the window has passed maxId
	                queryInfo.savedPrimaryKeys[0].currentId = endRowId;
	                if (isFiner) {
	                    logger.startLogMessage().addLogPair("startRowID", startRowId).
	                    addLogPair("endRowID", endRowId).
	                    log(Level.FINER,
	                            this.getClass().getName() + PAGING_LOG_SUFFIX);
	                }
	                
	                // With name ID, start 99 and page 500, this writes ' AND (ID > 99) AND (ID <=
	                // 599)' when a WHERE already exists.
	                tmpbuf.append(queryInfo.savedPrimaryKeys[0].name);
	                tmpbuf.append(" > ");
	                tmpbuf.append(startRowId);
	                tmpbuf.append(RANGE_SEPARATOR);
	                tmpbuf.append(queryInfo.savedPrimaryKeys[0].name);
	                tmpbuf.append(" <= ");
	                tmpbuf.append(endRowId);
	                tmpbuf.append(")");
	                buf.append(tmpbuf);
	                // queryInfo.alias, the ORDER BY set when the option is on, must come after
	                // every condition.
	                buf.append(queryInfo.alias);
	            } else {
	                // Two keys page as nested windows: the parent window stays put while the child
	                // window steps through its range, then the parent steps and the child
	                // restarts. Example with both minIds 1, child maxId 30 and both rangeSizes 10:
	                // parent (0,10] with child (0,10], (10,20], (20,30]; then parent (10,20] with
	                // child (0,10] again.
	                long parentObjStartId;
	                long parentObjEndId;
	                long childObjStartId;
	                long childObjEndId;
	                if (initialPage) {
	                	parentObjStartId = queryInfo.savedPrimaryKeys[0].minId - 1;
	                	parentObjEndId = parentObjStartId + queryInfo.savedPrimaryKeys[0].rangeSize;
	                	childObjStartId = queryInfo.savedPrimaryKeys[1].minId - 1;
	                	childObjEndId = childObjStartId + queryInfo.savedPrimaryKeys[1].rangeSize;
	                } else {
	                	// The child window advances while its end is still below its maxId, and
	                	// the parent window is reused from the stored range.
	                	if (queryInfo.savedPrimaryKeys[1].rangeEnd < queryInfo.savedPrimaryKeys[1].maxId) {
	                		parentObjStartId = queryInfo.savedPrimaryKeys[0].rangeStart;
	                		parentObjEndId = queryInfo.savedPrimaryKeys[0].rangeEnd;
	                		childObjStartId = queryInfo.savedPrimaryKeys[1].rangeEnd;
	                	} else {
	                		// Once the child has reached its maxId, the parent steps on from its
	                		// previous end and the child starts again just below its minId.
	                		parentObjStartId = queryInfo.savedPrimaryKeys[0].rangeEnd;
	                		parentObjEndId = parentObjStartId + queryInfo.savedPrimaryKeys[0].rangeSize;
	                		childObjStartId = queryInfo.savedPrimaryKeys[1].minId - 1;
	                	}
	                	childObjEndId = childObjStartId + queryInfo.savedPrimaryKeys[1].rangeSize;
	                }
	                
	                if (isFiner) {
	                    logger.startLogMessage().addLogPair("parentStartId", parentObjStartId).
	                    addLogPair("parentEndId", parentObjEndId).
	                    addLogPair("childStartId", childObjStartId).
	                    addLogPair("childEndId", childObjEndId).
	                    log(Level.FINER,
	                            this.getClass().getName() + PAGING_LOG_SUFFIX);
	                }

	                // The new windows are stored so the next call can step on from them.
	                queryInfo.savedPrimaryKeys[0].rangeStart = parentObjStartId;
	                queryInfo.savedPrimaryKeys[0].rangeEnd = parentObjEndId;
	                queryInfo.savedPrimaryKeys[1].rangeStart = childObjStartId;
	                queryInfo.savedPrimaryKeys[1].rangeEnd = childObjEndId;
	                
	                // Both lower bounds share one condition and both upper bounds share the next,
	                // for example ' AND (P > 0 AND C > 10) AND (P <= 10 AND C <= 20 )'.
	                tmpbuf.append(queryInfo.savedPrimaryKeys[0].name);
	                tmpbuf.append(" > ");
	                tmpbuf.append(parentObjStartId);
	                tmpbuf.append(" AND ");
	                tmpbuf.append(queryInfo.savedPrimaryKeys[1].name);
	                tmpbuf.append(" > ");
	                tmpbuf.append(childObjStartId);
	                tmpbuf.append(RANGE_SEPARATOR);
	                tmpbuf.append(queryInfo.savedPrimaryKeys[0].name);
	                tmpbuf.append(" <= ");
	                tmpbuf.append(parentObjEndId);
	                tmpbuf.append(" AND ");
	                tmpbuf.append(queryInfo.savedPrimaryKeys[1].name);
	                tmpbuf.append(" <= ");
	                tmpbuf.append(childObjEndId);
	                tmpbuf.append(" )");

	                buf.append(tmpbuf);
	                buf.append(queryInfo.alias);
	            }
	        } else {
	        	// Keyset paging: every key slot whose type is not 3 gets a lower bound from the
	        	// last row read. All but the last counted key use >=, and the last uses >, so
	        	// reading resumes after the last row seen. Example with keys A=5, B=7 and no prior
	        	// WHERE: ' WHERE (A >= 5) AND (B > 7)', then the alias and ' LIMIT 500'.
	        	int numberOfPrimaryKeysAdded = 0;
	            for (int i = 0; i < numPrimaryKeys; i++) {
	                if (queryInfo.primaryKeys[i].keyType != 3) {
	                    long pKeyId = 0;
	                    // Before the first page there is no row, so each bound is -1 and the
	                    // condition admits every non-negative key value.
	                    if (resultRow != null) {
	                        long val = (long) (resultRow.get(queryInfo.primaryKeys[i].columnIndex - 1));
	                        pKeyId = val;
	                    } else {
	                        pKeyId = -1;
	                    }
	                    // The running count is compared with queryInfo.primaryKeyIndex, the number
	                    // of slots that got a key type in generateNativeCommand, to find the last
	                    // condition.
	                    numberOfPrimaryKeysAdded++;
	                    // at the last primary key - we use >
	                    if (numberOfPrimaryKeysAdded == queryInfo.primaryKeyIndex) {
	                        tmpbuf.append(queryInfo.primaryKeys[i].name);
	                        tmpbuf.append(" > ");
	                        tmpbuf.append(pKeyId);
	                        tmpbuf.append(")");
	                    } else {
	                        tmpbuf.append(queryInfo.primaryKeys[i].name);
	                        tmpbuf.append(" >= ");
	                        tmpbuf.append(pKeyId);
	                        tmpbuf.append(RANGE_SEPARATOR);
	                    }
	                }
	            }
	            
	            buf.append(tmpbuf);
	            buf.append(queryInfo.alias);
	            // LIMIT follows the alias, so any ORDER BY applies before the row limit.
	            buf.append(" LIMIT ");
	            buf.append(pageSize);
	        }
	        
	        return buf.toString();
	    }
	
	 /**
	  * Runs one query of the form 'SELECT min(k), max(k), ... FROM <object> <WHERE>' over the
	  * saved paging keys and stores each key's minId, maxId and window width. For CONTACT_EMAILS
	  * and ACCOUNT_PHONES, the second key's range comes from its named-ID values instead, and only
	  * the first key is queried.
	  */
	 private void  getMinRowIdMaxRowIdforTable(OracleServiceCloudQueryInfo queryInfo, int pageSize) throws ServiceException {
		 boolean isFiner = logger != null && logger.isLoggable(Level.FINER);
		 boolean useNamedID = queryInfo.tableName.equalsIgnoreCase("CONTACT_EMAILS")
		                             || queryInfo.tableName.equalsIgnoreCase("ACCOUNT_PHONES");
		 if (useNamedID) {
			 getMinMaxValuesforNamedID(queryInfo);
		 }
		 
		 StringBuilder buf = this.whereBuffer;
		 buf.setLength(0);
		 buf.append("SELECT ");
		 
		 int i = 0;
		 // one min/max pair per paging key
		 for (; i < queryInfo.savedPrimaryKeyCount; i++) {
			 // Each key first gets the full page size as its width; the response handling below
			 // narrows it.
			 queryInfo.savedPrimaryKeys[i].rangeSize = pageSize;

		 // the named ID key's range was already taken from its values
		 if (useNamedID && i == 1)
			 break;

		 // With two keys, the text becomes 'SELECT  min(A), max(A),  min(B), max(B) FROM X'.
		 if (i != 0)
			 buf.append(", ");
		 
		 buf.append(" min(");
		 buf.append(queryInfo.savedPrimaryKeys[i].name);
		 buf.append("), max(");
		 buf.append(queryInfo.savedPrimaryKeys[i].name);
		 buf.append(")");
	     }
		 
		 buf.append(" FROM ");
		 buf.append(queryInfo.primaryObject);
		 
		 // The unfiltered text is captured before the WHERE is appended to the same buffer,
		 // because it serves as the fallback query.
		 String unfilteredQuery = buf.toString();
		 
		 // add outside query for min and max
		 
		 String queryString = unfilteredQuery;

         // queryInfo.filter already starts with ' WHERE (', so it can follow FROM directly; it is
         // set only when ordered is true.
         if (queryInfo.ordered) {
        	 buf.append(" ");
        	 buf.append(queryInfo.filter);
        	 queryString = buf.toString();
         }
 
		 CsvQueryResponse queryResponse = null;

		 // If the service rejects the filtered query as poor-performing, the min/max is taken over
		 // the whole object instead, which gives a range at least as wide. Any other error is
		 // passed on.
		 try {
	            queryResponse = session.queryCSV(queryString);
	        } catch (ServiceException e) {
	            if (OracleServiceCloudMetaHelper.isPoorPerformingQueryError(e)) {
	            	if(isFiner) {
		            	String serverMessage = e.getMessage();
		            	logger.startLogMessage()
		            		  .addLogPair("Server returned error", serverMessage)
		            		  .log(Level.FINER, this.getClass().getName() + '.' + "getMinRowIdMaxRowIdforTable");
	            	}
	            	
	            	queryResponse = session.queryCSV(unfilteredQuery);
	            } else {
	                throw e;
	            }
	        }
		 
		 // Only the first row of the first table is read, and its values are split on plain
		 // commas.
		 String minmaxResult = queryResponse.getCsvTables().get(0).getRows().get(0);
		 String[] splittedData = minmaxResult.split(",");
		 
		 if (isFiner) {
	            logger.startLogMessage().addLogPair("min/max values", minmaxResult)
	                   .log(Level.FINER, this.getClass().getName() + '.' + "getMinRowIdMaxRowIdforTable"); 
	     }
		 
		 // only use the response if it holds the expected number of values
		 if (splittedData != null && (splittedData.length == queryInfo.savedPrimaryKeyCount * 2 || useNamedID)) {
	            // get the min and max row ID value and save them off,
	            // walking the keys from last to first and splitting the page size across them
	            int ii = queryInfo.savedPrimaryKeyCount - 1;
	            // Keys are walked from last to first. Each width is capped by the page size
	            // divided by the product of the widths already chosen, so the product of all
	            // widths stays within the page size. Example with page 500: child min 1, max 30
	            // needs 30, so its width is 30; parent min 1, max 1000 needs 1000 but is capped at
	            // 500 / 30 = 16, giving 16 x 30 = 480 rows per window.
	            int prodSpread = 1;
	            for (i = queryInfo.savedPrimaryKeyCount - 1; i >= 0; i--) {
	                long min;
	                long max;
	                // The named-ID key keeps the range from getMinMaxValuesforNamedID. ii still
	                // steps down, so the first key reads the single pair the query returned.
	                if (useNamedID && i == 1) {
	                    min = queryInfo.savedPrimaryKeys[i].minId;
	                    max = queryInfo.savedPrimaryKeys[i].maxId;
	                } else {
	                    // Each value is parsed as a decimal long; a non-numeric value throws
	                    // NumberFormatException.
	                    min = new Long(splittedData[ii * 2]);
	                    max = new Long(splittedData[ii * 2 + 1]);
	                }
	                long required = max - min + 1;
	                
	                int spread = (int) ((required > pageSize / prodSpread) ? pageSize / prodSpread : required);
	                
	                prodSpread *= spread;
	                queryInfo.savedPrimaryKeys[i].minId = min;
	                queryInfo.savedPrimaryKeys[i].maxId = max;
	                queryInfo.savedPrimaryKeys[i].rangeSize = spread;
	                ii--;
	            }
	        }
		    // pagingRetried is set whether or not the response was used, so a response of
		    // unexpected length leaves the keys' earlier min and max with the page-size width, and
		    // no second attempt is made.
		    session.pagingRetried = true;
	}

	/**
	 * Writes '<primary object>.<first attribute>.ID' from the field's owner, so the select list
	 * carries the attachment's ID in place of its data. The name is written as returned, without
	 * the '$' replacement.
	 */
	private void appendAttachmentID(StringBuilder commandBuffer, OracleServiceCloudMetaField field) {
        // the objectName is derived from the 'owner'
        OracleServiceCloudMetaObject object = (OracleServiceCloudMetaObject) field.getOwner();
        String fullObjectName = object.getPrimaryObjectName();
        
        String baseAttachmentName = object.getMetaDataAttributeNames().getFirst();
        commandBuffer.append(fullObjectName);
        commandBuffer.append('.');
        commandBuffer.append(baseAttachmentName);
        commandBuffer.append('.');
        commandBuffer.append("ID");
    }
	
	/**
     * Returns true if and only if the field is the data field for a file
     * attachment.
     */
    private boolean isAttachmentDataField(OracleServiceCloudMetaField field) {
        return field.getName().equals("Data") && field.getNativeTypeId() == 0;
    }
    
    /**
     * Collects columns marked not nullable, except those named exactly CREATEDTIME or UPDATEDTIME;
     * the comparison is case-sensitive.
     */
    private List<FieldDef> findNonNullableColumns(MetaTable table) {
        int columns = table.getColumnCount();
        List<FieldDef> nonNullableColumns = new ArrayList<FieldDef>(columns);
        for (int i = 0; i < columns; ++i) {
        	FieldDef column = table.getColumn(i);
            if (!(column.isNullable())
                    && !column.getName().equals("CREATEDTIME")
                    && !column.getName().equals("UPDATEDTIME")) {
                nonNullableColumns.add(column);
            }
        }
        return nonNullableColumns;
    }
    
    /**
     * Combines one null check per column that supports operator 32 into a left-nested AND chain:
     * A, B, C give And(And(Null(A), Null(B)), Null(C)). Returns null for an empty array or when no
     * column qualifies.
     */
    private FilterExpression createNullsFilter(FieldDef[] nonNullableColumns) {
        FilterExpression nullsFilter = null;
        for (FieldDef column: nonNullableColumns) {
            // 32: null-check operator
            if (column.canFilterOperator(32)) {
                if (nullsFilter == null) {
                    nullsFilter = new NullFilter(new ColumnRef(column));
                } else {
                    nullsFilter = new AndFilter(nullsFilter, new NullFilter(
                            new ColumnRef(column)));
                }
            }
        }
        return nullsFilter;
    }
    
    /**
     * Appends each column of a child-relationship query as ', <relationship>.<column>' and then
     * recurses into that query's own nested queries, so deeper columns follow their parent's.
     */
    private void generateNestedQuery(StringBuilder commandBuffer, Query query) {
    	
    	ChildRelationship rel = query.getRelationInfo().getChildRelationship();
        String relName = rel.getName();
        
        OracleServiceCloudMetaObject object = (OracleServiceCloudMetaObject) rel.getTargetObject();
        String objectName = object.getName();
        
        int numColumns = query.getColumnCount();
        for (int i = 0; i < numColumns; i++) {
            commandBuffer.append(", ");
            commandBuffer.append(relName);
            commandBuffer.append('.');
            
            OracleServiceCloudMetaField field = (OracleServiceCloudMetaField) query.getColumn(i).getMetaField();
            String shortName = field.getName();
   
            // For a sub-object target, the primary object's ID field is written as ID. Other
            // fields are prefixed with the part of the object name that follows the primary object
            // name and one separator character, so object P$Sub with primary P gives ',
            // rel.Sub.Field'.
            if (object.isSubObject()) {
                if (field.isPrimaryObjectIDField()) {
                	commandBuffer.append("ID");
                } else {
                	commandBuffer.append(objectName.substring(object.getPrimaryObjectName().length() + 1));
                	commandBuffer.append(".");
                	commandBuffer.append(shortName);
                }
            } else {
            	commandBuffer.append(shortName);
            }
        }
        
        int subQueryCount = query.getNestedQueryCount();
        for (int i = 0; i < subQueryCount; i++) {
            // The recursive call writes its own ", " before each column.
            this.generateNestedQuery(commandBuffer, query.getNestedQuery(i));
        }
    }
    
    /**
     * Appends every column reachable through a relationship as ', <path>.<column>', where the path
     * joins relationship names with dots down the tree. Relation Org with a child Parent gives ',
     * Org.Name' and ', Org.Parent.Name'.
     */
    private void generateRelationshipText(RelationNode relationship, StringBuilder baseBuffer, String parentPath) {
        
    	MetaRelationship relMeta = relationship.getRelationInfo().getRelationship();
        String refName;
        
        if (parentPath.length() > 0) {
        	refName = parentPath + "." + relMeta.getName();
        } else {
        	refName = relMeta.getName();
        }
        
        // select each referenced column through the relationship path

        int columnCount = relationship.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            ColumnMetaData column = relationship.getColumn(i).getMetaField();
            baseBuffer.append(", ");
            baseBuffer.append(refName);
            baseBuffer.append(".");
            baseBuffer.append(column.getName());
        }

        int referenceCount = relationship.getReferenceCount();
        for (int i = 0; i < referenceCount; i++) {
            generateRelationshipText(relationship.getReference(i), baseBuffer, refName);
        }
    }
    
    /**
     * Scans the values of the second saved key's named-ID chain for the lowest and highest ID and
     * stores them as that key's minId and maxId.
     */
    private void getMinMaxValuesforNamedID(OracleServiceCloudQueryInfo queryInfo) throws ServiceException {
    	
    	boolean isFiner = logger != null && logger.isLoggable(Level.FINER);
    	
    	String fullFieldName = queryInfo.savedPrimaryKeys[1].name;
        // The chain is the key name without its last segment, so A.B.ID gives A.B.
        String namedIDChain = fullFieldName.substring(0, (fullFieldName.lastIndexOf('.')));
        
        if (isFiner) {
            logger.startLogMessage().addLogPair("GetValuesForNamedID", namedIDChain)
                   .log(Level.FINER, this.getClass().getName() + '.' + "getMinMaxValuesforNamedID");
        }
        
        // No package name is given for this lookup.
        List<NamedId> namedIDs = session.getValuesForNamedID(null, namedIDChain);
        long lowest = 0;
        long highest = 0;
        for (NamedId namedID: namedIDs) {
            long value = namedID.getId();
            lowest = Math.min(value, lowest);
            highest = Math.max(value, highest);
        }
        
        if(isFiner){
        	logger.startLogMessage().addLogPair("min", namedIDChain + ": " + lowest)
        	       .addLogPair("max", namedIDChain + ": " + highest)
        	       .log(Level.FINER, this.getClass().getName() + '.' + "getMinMaxValuesforNamedID");
        }
        
        queryInfo.savedPrimaryKeys[1].minId = lowest;
        queryInfo.savedPrimaryKeys[1].maxId = highest;
    }
    
    /**
     * Lists analytics reports as metadata report objects, one per row of a single ID/Name query.
     * Each report gets one Filters parameter of type LONGVARCHAR with length and precision
     * 1,048,576.
     */
    ArrayList<OracleServiceCloudMetaReport> getAnylyticsReportList() throws ServiceException {
        String queryCmd = "SELECT AnalyticsReport.ID, AnalyticsReport.Name FROM AnalyticsReport";
        CsvQueryResponse queryResponse = session.queryCSV(queryCmd);
        
        CsvData csvData = queryResponse.getCsvTables().get(0);
        List<String> rows = csvData.getRows();
        
        ArrayList<OracleServiceCloudMetaReport> reports = new ArrayList<OracleServiceCloudMetaReport>();
        
        char csvValues[];
        StringBuilder reportNameBuf = new StringBuilder();
        
        for (String row : rows) {
        	// Each row is split with splitCSVRow into its ID and Name values, and Long.parseLong
        	// later requires the ID to be numeric.
        	String[] values = new String[2];
        	csvValues = row.toCharArray();
        	OracleServiceCloudAccessor.splitCSVRow(csvValues, 0, csvValues.length, values);
        	
        	reportNameBuf.setLength(0);
        	// The name is the report Name with spaces turned into underscores, then '_' and the
        	// ID, all upper-cased: ID 42 named 'Open items' becomes OPEN_ITEMS_42.
        	reportNameBuf.append(values[1].replace(' ', '_'));
        	reportNameBuf.append('_');
        	reportNameBuf.append(values[0]);
        	String reportName = reportNameBuf.toString();
        	reportName = reportName.toUpperCase();
        	
        	// A name starting with a digit gets the RN_ prefix, so report 7 named '9 day report'
        	// becomes RN_9_DAY_REPORT_7.
        	if (Character.isDigit(reportName.charAt(0))) {
                reportName = "RN_" + reportName;
            }

        	OracleServiceCloudMetaReportParameter[] params = new OracleServiceCloudMetaReportParameter[1];
        	params[0] = new OracleServiceCloudMetaReportParameter("Filters",  Types.LONGVARCHAR);
        	params[0].setLength(1048576);
        	params[0].setPrecision(1048576);
        	
        	OracleServiceCloudMetaReport oneReport = new OracleServiceCloudMetaReport(reportName, params);
        	oneReport.setId(Long.parseLong(values[0]));
        	reports.add(oneReport);
        }
        
        return reports;
    }

    /**
     * Needs one web-service call per 1000 rows, rounded up: 2500 rows need 3 calls, 2000 need 2,
     * and 0 needs 0.
     */
    void ensureWSCallsForRows(int rows, WsCallBatcher requestFactory) throws ServiceException {
        int requestsCount = rows / 1000;
        if (rows % 1000 > 0) {
        	requestsCount++;
        }
        // ask the web service call factory to make sure there are enough calls
        requestFactory.ensureCallCount(requestsCount);
    }
    
    /**
     * Builds one SOAP object per row, from startingRow to startingRow + rowCount - 1. Sub-objects
     * become a nested object tree under their primary object with an action element, and
     * moreThanOneType[0] is set to report that back to the caller. Other objects get one element
     * per non-key column, plus the row's key as ID for update and delete.
     */
    List<RowObject> getObjectsForChangeRequestChunk(ChangeRequest changeRequest, int startingRow,
            int rowCount, boolean[] moreThanOneType) throws ServiceException {

        ArrayList<RowObject> objects = new ArrayList<RowObject>(rowCount);
        
        OracleServiceCloudMetaObject object = (OracleServiceCloudMetaObject) changeRequest.metaTable.getMetaObject();
        FieldDef[] columns = changeRequest.columns;
        int numColumns = columns.length;

        for (int i = 0; i < rowCount; i++) {
            // rows is indexed from startingRow, so the caller must keep startingRow + rowCount
            // within the request's rows.
            Object[] rowData = changeRequest.rows[i + startingRow];
            SoapObject obj = new SoapObject();
            
            ClassFilter filter = new ClassFilter();
            // The request is checked before each object is built, so a failing check throws before
            // any list is returned.
            validateRequestRow(changeRequest);
            String namespace = object.getNamespace();
            boolean isCustom = OracleServiceCloudMetaHelper.isCustomNamespace(namespace);
            // The class filter names the primary object, stripped of its namespace by
            // removeNamespaceIfNeeded; the namespace is set on the filter only for custom
            // namespaces.
            String objectKey = OracleServiceCloudMetaHelper.removeNamespaceIfNeeded(object.getPrimaryObjectName());
            filter.setTypeName(objectKey);
            if (isCustom) {
                filter.setNamespace(namespace);
            }

            obj.setClassFilter(filter);
            if(object.isSubObject()){
            	moreThanOneType[0] = true;
        	    populateFieldForSubObject(obj, object, columns, rowData, changeRequest.operation);
            }
            else{
                for (int column = 0; column < numColumns; column++) {
                	OracleServiceCloudMetaField field = null;
                    // The first key column is skipped as a field, because the key travels as the
                    // object's ID instead.
                    if(column != changeRequest.keyColumnIndexes[0]){
    	                field = (OracleServiceCloudMetaField) columns[column].getMetaField();
    	                populateObjectField(null, obj, field, rowData[column]);
                    }
                }
                // update (3) or delete (2)
                if( changeRequest.operation == 3 ||
                		changeRequest.operation == 2){
                    // The key value must be a Long for this cast; inserts get no ID.
                    Long id = (Long) rowData[changeRequest.keyColumnIndexes[0]];
                    obj.setId(id);
                }
            }
            objects.add(obj);
        }
        return objects;
    }
    
    /**
     * Checks a change request against the object's metadata. The operation must be allowed on the
     * object, and every field required for the operation must be among the columns. No column may
     * be a field the operation does not allow, except the row-id column. Operation codes other
     * than 1, 2 and 3 pass both checks, because their usage is IGNORED.
     */
    private void validateRequestRow(ChangeRequest changeRequest) throws ServiceException {
    	
        MetaTable metaTable = changeRequest.metaTable;
        FieldDef[] dataFields = changeRequest.columns;

        OracleServiceCloudMetaObject metaObject = (OracleServiceCloudMetaObject) metaTable.getMetaObject();
        int numFields = metaObject.getFieldCount();
        
        switch (changeRequest.operation) {
        case 1: // insert
            if (!metaObject.canInsert()) {
                throw ErrorUtils.createException(10811,
                        new Object[] { metaObject.getName(), "INSERT" });
            }
            break;
            
        case 2: // delete
            if (!metaObject.canDelete()) {
                throw ErrorUtils.createException(10811,
                        new Object[] { metaObject.getName(), "DELETE" });
            }
            break;
            
        case 3: // update
            if (!metaObject.canUpdate()) {
                throw ErrorUtils.createException(10811,
                        new Object[] { metaObject.getName(), "UPDATE" });
            }
            break;
        }
        
        // required fields not indicated as such in metadata
        String lookupName = null;
        boolean lookupHasData = false;
        
        for (int fieldNum = 0; fieldNum < numFields; fieldNum++) {
        	OracleServiceCloudMetaField field = (OracleServiceCloudMetaField) metaObject.getField(fieldNum);
        	FieldUsage usage;
        	String dml;
        	
        	switch (changeRequest.operation) {
        	case 1:
        		usage = field.getUsageOnCreate();
        		dml = "INSERT";
        		break;
        		
        	case 2:
        		usage = field.getUsageOnDestroy();
        		dml = "DELETE";
        		break;
        		
        	case 3:
        		usage = field.getUsageOnUpdate();
        		dml = "UPDATE";
        		break;
        		
        	default:
                usage = FieldUsage.IGNORED;
                dml = "UNKNOWN";
        	}
        	
        	if (usage == FieldUsage.REQUIRED) {
        		String fieldName = field.getName();
        		
        		// a NamedID.ID field requires the existence of either ID data or Lookup data
                // for the lookup field name
        		if (lookupName == null && !field.getMetaDataClassNames().isEmpty() && OracleServiceCloudDataTypes.isNamedIDType(field.getMetaDataClassNames().getLast())) {
                    // The first required field whose class chain ends in a named-ID type sets the
                    // lookup prefix, which is its name minus the last segment: Org.ID gives Org.
                    lookupName = fieldName.substring(0, fieldName.lastIndexOf('.'));
                }
        		
        		// A required field under the lookup prefix may be missing on its own, as long as
        		// some other field under that prefix is supplied. For example, with required
        		// Org.ID and Org.Name processed in that order, supplying only Org.Name passes;
        		// supplying neither makes the final check report Org.ID.
        		FieldDef metaColumn = findMetaColumnFromFieldName(dataFields, fieldName);
        		
        		if (metaColumn == null) {
                    // the field is missing. if its a lookup field, then the corresponding ID field should
                    // have been encountered and the lookupHasData variable set
        			if (lookupName == null || !fieldName.startsWith(lookupName)) {
                        throw ErrorUtils.createException(10809, new Object[] { field.getName() });
                    }
        		} else if (lookupName != null && fieldName.startsWith(lookupName)) {
                    lookupHasData = true;
                }
        	} else if (usage == FieldUsage.NOT_ALLOWED) {
        		// A supplied column for a field the operation does not allow is rejected, unless
        		// it is the metadata's row-id column.
        		FieldDef metaColumn = findMetaColumnFromFieldName(dataFields, field.getName());
        		
        		if (metaColumn != null && !metaColumn.getName().equals(
                        metaObject.getMetaData().getRowIdColumnName())) {
                    throw ErrorUtils.createException(10810, new Object[] { field.getName(), dml });
                }
        	}
        }
        
        if (lookupName != null && !lookupHasData) {
            throw ErrorUtils.createException(10809, new Object[] { lookupName + ".ID" });
        }
    }
    
    /**
     * Builds, under root, the chain of nested objects named by the object's metadata attributes,
     * using class name i + 1 for attribute i. It then fills every column into the innermost object
     * and adds the action element there. root is passed down so that the primary object's ID lands
     * on root itself.
     */
    private void populateFieldForSubObject(SoapObject root, OracleServiceCloudMetaObject object,
    		FieldDef[] columns, Object[] rowData, 
            int dmlType) throws ServiceException { 
    	
    	List<String> classNames = object.getMetaDataClassNames();
        List<String> attributeNames = object.getMetaDataAttributeNames();
        int size = attributeNames.size();
        String className;
        String attributeName;
        
        SoapObject soapObj = root;
        for (int i = 0; i < size; i++) {
        	className = classNames.get(i + 1);
        	attributeName = attributeNames.get(i);
        	
        	// each field has a different cardinality, and in the case of
            // object lists, there can be more than one object being created for the
            // requested value.
            SoapElement data = new SoapElement();
            soapObj.getFields().add(data);
            data.setName(attributeName);
            SoapValue soapValue = new SoapValue(AttributeType.OBJECT);
            data.setValue(soapValue);

            SoapObject naturalObj = new SoapObject();
            ClassFilter filter = new ClassFilter();
            filter.setTypeName(className);
            naturalObj.setClassFilter(filter);
            // Attributes ending in List, and FileAttachments on custom objects, hold the child
            // inside a one-item OBJECT_LIST; others hold it as a single OBJECT. Attribute ItemList
            // with classes Root and Item gives Root.ItemList = [Item].
            if (attributeName.endsWith("List")
                    || (object.isCustom() && attributeName.equals("FileAttachments"))) {
                data.setDataType(AttributeType.OBJECT_LIST);
                soapValue.getValueList().add(naturalObj);
                soapValue.setDataType(AttributeType.OBJECT_LIST);
            } else {
                data.setDataType(AttributeType.OBJECT);
                soapValue.setValue(naturalObj);
            }

            // The next level is built inside the object just created, so after the loop soapObj is
            // the deepest object.
            soapObj = naturalObj;
        }
        
        int numColumns = columns.length;
        OracleServiceCloudMetaField field;
        for (int column = 0; column < numColumns; column++) {
        	field = (OracleServiceCloudMetaField) columns[column].getMetaField();
            populateObjectField(root, soapObj, field, rowData[column]);
        }
        populateActionField(soapObj, dmlType);
    }
    
    /**
     * Returns the first column whose field name matches exactly, or null if none does.
     */
    private FieldDef findMetaColumnFromFieldName(FieldDef[] columns, String fieldName) {
        for (FieldDef column : columns) {
            if (column.getMetaField().getName().equals(fieldName)) {
                return column;
            }
        }
        return null;
    }
    
    /**
     * Adds an 'action' element holding an ActionEnum object. Its string value is add, remove or
     * update for operations 1, 2 and 3, and none for any other code.
     */
    private void populateActionField(SoapObject soapObj, int dmlType) {
        // add the 'action' sub-object
        SoapElement actionData = new SoapElement();
        actionData.setDataType(AttributeType.OBJECT);
        actionData.setName("action");

        SoapValue actionValue = new SoapValue(AttributeType.OBJECT);
        SoapObject naturalElement = new SoapObject();
        ClassFilter filter = new ClassFilter();
        filter.setTypeName("ActionEnum");
        naturalElement.setClassFilter(filter);

        SoapElement enumData = new SoapElement();
        enumData.setName("ActionEnum");
        enumData.setDataType(AttributeType.STRING);

        SoapValue actionType = new SoapValue(AttributeType.STRING);
        switch (dmlType) {
        case 1: // insert
        	actionType.setValue("add");
            break;

        case 2: // delete
        	actionType.setValue("remove");
            break;

        case 3: // update
        	actionType.setValue("update");
            break;

        default:
        	actionType.setValue("none");
        }
        enumData.setValue(actionType);
        naturalElement.getFields().add(enumData);
        actionValue.setValue(naturalElement);
        actionData.setValue(actionValue);
        soapObj.getFields().add(actionData);
    }
    
    /**
     * Adds one column value to soapElement. A primary-object ID field with a root object sets
     * root's ID. Otherwise the field's class and attribute names are cut to the part below its
     * owner. Then either a named-ID element is filled, or nested objects are found or created down
     * to the last attribute, which gets the typed value.
     */
    private void populateObjectField(SoapObject soapObject, SoapObject soapElement, OracleServiceCloudMetaField field,
            Object rowValue) throws ServiceException {
    	
        int nativeType = field.getNativeTypeId();
        
        if (soapObject != null && field.isPrimaryObjectIDField()) {
        	// the only time soapObject is non-null is when called from populateFieldForSubObject
            soapObject.setId((Long) rowValue);
        } else {
        	
        	// A null key value adds nothing, so an absent key is left out of the request.
        	if (rowValue == null && field.getPrimaryKeyOrdinal() != -1) {
                return;
            }
        	
        	OracleServiceCloudMetaObject fieldOwner = (OracleServiceCloudMetaObject) field.getOwner();
        	int classNameCount = fieldOwner.getMetaDataClassNames().size();
        	int attributeNameCount = fieldOwner.getMetaDataAttributeNames().size();
        	List<String> classNames = field.getMetaDataClassNames();
        	
        	// For an owner with N > 1 classes, the class list starts at index N - 1, the owner's
        	// last class. The attribute list drops the first M entries, where M is the owner's
        	// attribute count, so owner attributes [s] and field attributes [s, x] leave [x].
        	if (classNameCount > 1) {
        		classNames = classNames.subList(classNameCount - 1, classNames.size());
        	}
        	List<String> attributeNames = field.getMetaDataAttributeNames();
        	if (attributeNameCount > 0) {
        		attributeNames = attributeNames.subList(attributeNameCount, attributeNames.size());
        	}
        	SoapElement element;
        	AttributeType dataType;
        	SoapValue fieldValue;
        	
        	if (!classNames.isEmpty() && OracleServiceCloudDataTypes.isNamedIDType(classNames.get(classNames.size() - 1))) {
        		// populate the NamedID information (possible created case)
                int count = classNames.size();
                int attrCount = attributeNames.size();
                String className = classNames.get(count - 1);
                // level picks which attribute holds the named ID. Two attributes and two classes
                // give level 0, so for Org.ID and Org.Name both columns land in one element named
                // Org. With at least two attributes and fewer attributes than classes, the element
                // sits one level deeper.
                int level = attrCount - 2;
                if (level < 0) {
                    level = 0;
                } else if(attrCount < count){
                	level++;
                }
                String attributeName = attributeNames.get(level);
                dataType = OracleServiceCloudDataTypes.mapToDataType(OracleServiceCloudDataTypes.mapNativeNameToNativeType(className));
                
                SoapObject nameIdObject = findObjectForFlattenedField(soapElement, field, 0, level);
                SoapElement existingEntry = findField(nameIdObject, attributeName);
                SoapValue soapValue;
                // A second column of the same named ID updates the element already added: a Long
                // sets its ID, and any other value is cast to String and sets its name.
                if (existingEntry != null) {
                	soapValue = existingEntry.getValue();
                } else {
                    soapValue = new SoapValue(AttributeType.NAMED_ID);
                    soapValue.setValue(new NamedId());
                }

                if (rowValue instanceof Long) {
                    ((NamedId) soapValue.getValue()).setId((Long) rowValue);
                } else {
                    ((NamedId) soapValue.getValue()).setName((String) rowValue);
                }
                
                if (existingEntry != null) {
                    return; // the existing entry has been updated in place
                }
                
                element = new SoapElement();
                element.setName(attributeName);
    			element.setDataType(dataType);
    			element.setValue(soapValue);
    			nameIdObject.getFields().add(element);
        	} else {
        		// Objects are found or created for every attribute but the last, which names the
        		// element carrying the value; a null value gives an element with a null value.
        		soapElement = findObjectForFlattenedField(soapElement, field, 0, 
        				attributeNames.size() - 1);
        		// should have the last element
                String attributeName = attributeNames.get(attributeNames.size() - 1);
                dataType = OracleServiceCloudDataTypes.mapToDataType(nativeType);
                fieldValue = createDataValue(dataType, rowValue);
                
                element = new SoapElement();
                element.setName(attributeName);
    			element.setDataType(dataType);
    			element.setValue(fieldValue);
                soapElement.getFields().add(element);
        	}
        }
    }
    
    /**
     * Walks attributeNames from level down to maxLevel. At each level it descends into an existing
     * element of the same name, or creates an OBJECT element whose class is class name level + 1.
     * It returns the object reached: with maxLevel 2 and attributes A, B, C, it returns the object
     * at A.B, so sibling fields reuse the objects created for the first.
     */
    private SoapObject findObjectForFlattenedField(SoapObject soapElement, OracleServiceCloudMetaField field,
            int level, int maxLevel) {

        if (!field.getMetaDataClassNames().isEmpty() && level != maxLevel) {
        	// descend into the flattened entry, creating it if it doesn't exist yet
            List<SoapElement> entries = soapElement.getFields();
            
            LinkedList<String> attributeNames = field.getMetaDataAttributeNames();
            
            for (SoapElement current : entries) {
                if (attributeNames.get(level).equals(current.getName())) {
                	// The matched element's value must hold a SoapObject for this cast.
                	SoapObject nestedObject = (SoapObject) current.getValue().getValue();
                    return findObjectForFlattenedField(nestedObject, field, level + 1, maxLevel);
                }
            }
            
            // need to create the attribute
            SoapElement element = new SoapElement();
            element.setDataType(AttributeType.OBJECT);
            element.setName(attributeNames.get(level));
            SoapValue soapValue = new SoapValue();
            SoapObject object = new SoapObject();
            ClassFilter filter = new ClassFilter();
            filter.setTypeName(field.getMetaDataClassNames().get(level + 1));
            object.setClassFilter(filter);
            soapValue.setValue(object);
            element.setValue(soapValue);
            soapElement.getFields().add(element);
            
            return findObjectForFlattenedField(object, field, level + 1, maxLevel);
        }

        return soapElement;
    }
    
    /**
     * Returns the first element with that name using a linear scan, or null if there is none.
     */
    private SoapElement findField(SoapObject soapObject, String fieldName) {
        for (SoapElement entry : soapObject.getFields()) {
            if (fieldName.equals(entry.getName())) {
                return entry;
            }
        }
        return null;
    }
    
    /**
     * A null value stays null, so the element is sent without a value; any other value is wrapped
     * as given, with no conversion to the type.
     */
    private SoapValue createDataValue(AttributeType type, Object value) throws ServiceException {
        if (value == null) {
            return null;
        }

        SoapValue soapValue = new SoapValue(type);
        soapValue.setValue(value);
        return soapValue;
    }
    
    /**
     * Runs one of the named procedures and returns its rows as an OracleServiceCloudReportReader,
     * with fixed or service-supplied column names. Names are matched exactly against the
     * constants, and an unknown name returns null.
     */
    ReportResult runTestProc(OracleServiceCloudMetaProcedure procInfo, Object[] paramValues)
            throws ServiceException {
    	String name = procInfo.getName();
    	OracleServiceCloudReportReader reportResult = null;
        switch (name) {
        case QUERY_CSV_PROC:
        	{
        	String query = (String) paramValues[0];
 
            CsvQueryResponse queryResponse = session.queryCSV(query);
	        CsvData csvData = queryResponse.getCsvTables().get(0);

	        List<String> rows = csvData.getRows();
	        // Column names come from the header split on plain commas, while rows are split with
	        // splitCSVRow into arrays of that width.
	        String[] columnNames = csvData.getColumnHeader().split(",");
	        
	        reportResult = new OracleServiceCloudReportReader(columnNames);
	        
	        for (String row : rows) {
	        	String[] values = new String[columnNames.length];
	        	char[] charArr = row.toCharArray();
	        	OracleServiceCloudAccessor.splitCSVRow(charArr, 0, charArr.length, values);
	        	reportResult.addRow(values);
	        }
	        reportResult.addRowsDone();	
    	    break;
        	}
        case GET_METADATA_FOR_CLASS_PROC:
        	{
        	String clsowner = (String) paramValues[0];
            String attrRefFilter = (String) paramValues[2];

            // paramValues[0] and paramValues[2] are comma-separated lists. When both are null, all
            // metadata is fetched; otherwise the lists go to getMetaDataForClass with no class
            // filters.
            String[] classesIn = clsowner == null ? null : clsowner.split(",");
            ClassFilter[] classFilters = null;
            String[] attrRefFilters = attrRefFilter == null ? null : attrRefFilter.split(",");
            List<ClassReference> metaDataForClass;
            if (classesIn == null && attrRefFilters == null) {
            	metaDataForClass = session.getMetaData();
            } else {
            	metaDataForClass = session.getMetaDataForClass(classesIn, classFilters,
                		attrRefFilters);
            }
            // Each class gives nine columns. DerivedFrom and Name hold the type names of the
            // class's derived-from and name-reference filters, null when those are absent.
            String[] metaDataColumnNames = new String[]{"AttributeCount", "CanCreate", "CanDestroy",
                    "CanGet", "CanUpdate", "DerivedFrom", "MetaDataLink", "Name", "RelationshipCount"};
            reportResult = new OracleServiceCloudReportReader(metaDataColumnNames);
            for (ClassReference metadata : metaDataForClass) {             	
                String[] rowData = new String[metaDataColumnNames.length];
                int idx = 0;
                rowData[idx++] = Integer.toString(metadata.getAttributes().size());
                rowData[idx++] = Boolean.toString(metadata.canCreate());
                rowData[idx++] = Boolean.toString(metadata.canDestroy());
                rowData[idx++] = Boolean.toString(metadata.canGet());
                rowData[idx++] = Boolean.toString(metadata.canUpdate());
                
                // may be null
                ClassFilter classFilter = metadata.getDerivedFrom();
                rowData[idx++] = classFilter == null ? null : classFilter.getTypeName();
                rowData[idx++] = metadata.getMetaDataLink();

                // may be null
                classFilter = metadata.getNameReference();
                rowData[idx++] = classFilter == null ? null : classFilter.getTypeName();
                rowData[idx++] = Integer.toString(metadata.getRelationships().size());

                reportResult.addRow(rowData);
            }
            reportResult.addRowsDone();	
            break;
        	}
        case QUERY_OBJECTS_PROC:
        	{
        	String query = (String) paramValues[0];
        	
            List<QueryObject> queryResponse = session.queryObjects(query); // only one query
            QueryObject queryObject = queryResponse.get(0); // at this point, the first queryObject should be the only one
            List<RowObject> data = queryObject.getRows();
            String[] columnNames = null;
            boolean isFirstRow = true;
            
            // An empty result raises an error rather than returning an empty table, since column
            // names are taken from the first row.
            if (data.isEmpty()) {
                throw ErrorUtils.createExceptionWithoutArgs(10818);
            }
            
            for (RowObject row : data) {
            	SoapObject soapObject = (SoapObject) row;
            	List<SoapElement> rowFields = soapObject.getFields();
            	 // Later rows are written into arrays sized for the first row's fields.
            	 if (isFirstRow) {
                 	columnNames = new String[rowFields.size()];	
                 	int idx = 0;
                 	for (SoapElement field : rowFields) {
                 		columnNames[idx++] = field.getName();
                 	}
                 	
                 	reportResult = new OracleServiceCloudReportReader(columnNames);
                 	isFirstRow = false;
                 }
                 
                 String[] rowData = new String[columnNames.length];
                 int idx = 0;
                 
                 for (SoapElement field : rowFields) {
                	 SoapValue valueObj = field.getValue();
                     // A missing value is shown as the text <null>. Scalar types use toString,
                     // strings appear as they are, and any other type appears as its type name in
                     // angle brackets.
                     if (valueObj == null) {
                    	 rowData[idx++] = "<null>";
                    	 continue;
                     }
                     
                     AttributeType dataType = field.getDataType();
                     
                     switch (dataType) {  
                     case ID:
                     case BOOLEAN:
                     case LONG:
                     case INTEGER:
                     case DECIMAL:
                     case BASE_64_BINARY:
                     case DATE:
                     case DATETIME:
                    	 Object value = valueObj.getValue();
                    	 rowData[idx++] = value.toString();
                    	 break;
                        
                     case STRING:
                    	 String strValue = (String) valueObj.getValue();
                    	 rowData[idx++] = strValue;
                    	 break;
                         
                     default:
                         // Some object is found. Print out a summary
                         rowData[idx++] = "<" + field.getDataType().toString() + ">";
                     }
                 }
                 
                 reportResult.addRow(rowData);
            }
            reportResult.addRowsDone();
            break;
        	}
        	
        case RUN_ANALYTICS_REPORT_PROC:
        	{
        	// The five parameters go to runAnalyticsReport unchanged, and the CSV result is read
        	// the same way as for QUERYCSV.
        	Long reportID = (Long) paramValues[0];
            String showHeaders = (String) paramValues[1];
            String reportType = (String) paramValues[2];
            String filters = (String) paramValues[3];
            String primaryKeysDelimiter = (String) paramValues[4];
            
            CsvQueryResponse queryResponse = session.runAnalyticsReport(reportID, showHeaders, reportType, filters,
                    primaryKeysDelimiter);
            CsvData csvData = queryResponse.getCsvTables().get(0);
            
            List<String> rows = csvData.getRows();
            String[] columnNames = csvData.getColumnHeader().split(",");
            reportResult = new OracleServiceCloudReportReader(columnNames);
            for (String row : rows) {
             	String[] rowData = new String[columnNames.length];
             	char[] rowDataChars = row.toCharArray();
             	OracleServiceCloudAccessor.splitCSVRow(rowDataChars, 0, rowDataChars.length, rowData);
             	reportResult.addRow(rowData);
            }
            reportResult.addRowsDone();
            break;
        	}
        case GET_ANALYTICS_REPORT_FILTERS_PROC:
        	{
        	Long reportID = (Long) paramValues[0];
            // A null report ID fails, with the ReportID name as the argument, before any call is
            // made.
            if (reportID == null) {
                throw ErrorUtils.createException(10819,
                        new Object[] { REPORT_ID_KEY });
            }
            
            // Use the Report metadata to return all the filters
            String reportQueryCmd = "Use Operational;select AnalyticsReport from AnalyticsReport where ID = " + reportID;
            // The report ID is appended to the query text. A report that is not found yields a
            // reader with these columns and no rows.
            List<QueryObject> queryResponse = session.queryObjects(reportQueryCmd); // only one query
            QueryObject queryObject = queryResponse.get(0); // at this point, the first queryObject should be the only one
            List<RowObject> data = queryObject.getRows();
            String[] cols = new String[] { "Name", "Operator", "Values", "Editable", "Required",
                    "DataType", "Prompt" };
            reportResult = new OracleServiceCloudReportReader(cols);
            if (!data.isEmpty()) {
                AnalyticsReport report = (AnalyticsReport) data.get(0);
                List<AnalyticsReportFilter> filters = report.getFilters();
                for (AnalyticsReportFilter filter : filters) {
                    String[] row = new String[cols.length];
                    int idx = 0;
                    row[idx++] = filter.getName();
                    row[idx++] = filter.getOperator().getName();
                    List<String> values = filter.getValues();
                    // Only the first filter value is returned, or null when there is none.
                    row[idx++] = values.isEmpty() ? null : filter.getValues().get(0);
                    row[idx++] = filter.getAttributes().getEditable()
                            .toString();
                    row[idx++] = filter.getAttributes().getRequired().toString();
                    row[idx++] = filter.getDataType().getName();
                    row[idx++] = filter.getPrompt();
                    reportResult.addRow(row);
                }
            }
            reportResult.addRowsDone();		
            break;
        	}

        case GET_ANALYTICS_REPORT_COLUMNS_PROC:
        	{
        	Long reportID = (Long) paramValues[0];
                
	         // Same lookup as the filters procedure; each report column gives one row of data
	         // type, description and heading.
	         if (reportID == null) {
	             throw ErrorUtils.createException(10819,
	                     new Object[] { REPORT_ID_KEY });
	         }

		     // Use the Report metadata to return all the columns
		     String reportQueryCmd = "Use Operational;select AnalyticsReport from AnalyticsReport where ID = " + reportID;
		     List<QueryObject> queryResponse = session.queryObjects(reportQueryCmd); // only one query
		     QueryObject queryObject = queryResponse.get(0); // at this point, the first queryObject should be the only one
		     List<RowObject> data = queryObject.getRows();
		     String[] cols = new String[] { "DataType", "Description", "Heading" };
		     reportResult = new OracleServiceCloudReportReader(cols);
		     if (!data.isEmpty()) {
		         AnalyticsReport report = (AnalyticsReport) data.get(0);
		         List<AnalyticsReportColumn> columns = report.getColumns();
		         for (AnalyticsReportColumn column : columns) {
		             String[] row = new String[cols.length];
		             int idx = 0;
		             row[idx++] = column.getDataType().getName();
		             row[idx++] = column.getDescription();
		             row[idx++] = column.getHeading();
		             reportResult.addRow(row);
		         }
		     }
		     reportResult.addRowsDone();
		     break;
        	}
        case GET_VALUESFORNAMEDID_PROC:
        	{
        	String packageName = (String) paramValues[0];
            String namedIDName = (String) paramValues[1];
            
            // The chain is required; the package name may be null and is passed on as given.
            if (namedIDName == null) {
                throw ErrorUtils.createException(10819,
                        new Object[] { "NamedID_Chain" });
            }

            List<NamedId> data = session.getValuesForNamedID(packageName, namedIDName);
            String[] cols = new String[] { "ID", "Name" };
            reportResult = new OracleServiceCloudReportReader(cols);
            for (NamedId namedID : data) {
                String[] row = new String[cols.length];
                int idx = 0;
                row[idx++] = String.valueOf(namedID.getId());
                row[idx++] = namedID.getName();
                reportResult.addRow(row);
            }
            
            break;
        	}
        case GET_VALUES_FOR_NAMED_ID_HIERARCHY_PROC:
        	{
        	// The hierarchy chain is required. Each value gives its ID, its name and its ParentID,
        	// which is null for a value without a parent.
        	String namedIDHierachyName = (String) paramValues[0];
            if (namedIDHierachyName == null) {
                throw ErrorUtils.createException(10819,
                        new Object[] { "NamedID_Hierarchy_Chain" });
            }
            
            List<HierarchyValue> data = session.getValuesForNamedIDHierarchy(namedIDHierachyName);
            String[] cols = new String[] { "ID", "Name", "ParentID" };
            reportResult = new OracleServiceCloudReportReader(cols);
            for (HierarchyValue hierarchyValue : data) {
                String[] row = new String[cols.length];
                int idx = 0;
                row[idx++] = String.valueOf(hierarchyValue.getId());
                row[idx++] = hierarchyValue.getName();
                row[idx++] = hierarchyValue.getParentId() == null ? null : hierarchyValue.getParentId().toString();
                reportResult.addRow(row);
            }
            
            reportResult.addRowsDone();
            break;
        	}
        }
        
        // reportResult is null when the name matched no case.
        return reportResult;
    }

}
