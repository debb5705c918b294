/*
 * Routes SELECT queries to a REST or Bulk reader, applies single-row writes through its
 * EloquaRequest, and tells the query layer what may be pushed to the server. executeReader reads
 * each column's depth attribute to count REST-readable and Bulk-readable columns. It then picks a
 * reader from those counts, the table kind, the row limit and several options. changeRows drives
 * EloquaRequest.delete, insert and update once per row and records failures per row.
 * canPushFullWhereFilter uses the same activity/custom-object test as executeReader to pick the
 * Bulk or REST expression visitor.
 */
package com.welrovo.jdbc.eloqua.adapter;

import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverError;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverException;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverFactory;
import com.welrovo.jdbc.eloqua.phoenix.api.RowReader;
import com.welrovo.jdbc.eloqua.phoenix.api.Paging;
import com.welrovo.jdbc.eloqua.phoenix.api.Session;
import com.welrovo.jdbc.eloqua.phoenix.api.core.Operation;
import com.welrovo.jdbc.eloqua.phoenix.api.core.Util;
import com.welrovo.jdbc.eloqua.phoenix.api.io.ChangeSet;
import com.welrovo.jdbc.eloqua.phoenix.api.io.IoManager;
import com.welrovo.jdbc.eloqua.phoenix.api.io.RowError;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.TableHandle;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetadataCache;
import com.welrovo.jdbc.eloqua.phoenix.api.query.SelectQuery;
import com.welrovo.jdbc.eloqua.phoenix.api.query.NotExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.ConditionExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ColumnMetadata;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.EloquaError;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ZephyrTable;
import com.welrovo.jdbc.eloqua.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.eloqua.util.Conversions;

import java.util.TimeZone;

public class EloquaSession extends Session {
    private static final TimeZone EST_TIME_ZONE = TimeZone.getTimeZone("EST5EDT");

    /**
     * Table attribute read by isCustomObject; a true value sends both reads and filter checks down
     * the Bulk path.
     */
    public static final String CUSTOM_OBJECT_PROPERTY = "isCustomObject";

    public EloquaSession(DriverFactory driver,
                     IoManager ioManager,
                     ConnectionProperties settings,
                     ConnectionProperties connProps,
                     MetadataCache metaCache) {
        super(driver, ioManager, settings, connProps, metaCache);
    }

    /**
     * Gives, in milliseconds, the owner session's offset minus the EST5EDT offset at that instant;
     * with an owner offset of 0 and a summer timestamp, when EST5EDT is four hours behind UTC, the
     * result is 14,400,000.
     */
    int getTimeZoneOffset(long timestamp) {
        return getOwnerSession().getOffsetSeconds() * 1000 - EST_TIME_ZONE.getOffset(timestamp);
    }

    @Override
    public void open() throws DriverException {
    }

    @Override
    public void close() throws DriverException {
    }

    @Override
    public DriverError createError() {
        return new EloquaError(this.factory.getDriver(), this.getLogBuilder());
    }

    @Override
    public EloquaError getError() {
        return (EloquaError) super.getError();
    }

    @Override
    public EloquaRequest getRequest() {
        return (EloquaRequest) this.request;
    }

    @Override
    public RowReader executeReader(SelectQuery query, long timeout, boolean unhandledExpressionsAllowed) throws DriverException {
        // Without paging, the reader starts at row 0 with no limit, so the threshold branch below
        // is skipped unless BulkTopThreshold is Integer.MAX_VALUE.
        int topStart = 0;
        int topLimit = Integer.MAX_VALUE;
        Paging paging = (Paging) query.getPaging();
        if (null != paging) {
            topStart = paging.getOffset();
            topLimit = paging.getLimit();
        }

        boolean enableBulk = this.getOptions().getBooleanOption("EnableBulkAPI");
        // hasPreferMinimal only moves from 109 to 112 or 99, and from 112 to 99, and is passed to
        // RestReader as a char: depths m then p end at 112, while p then c, or c then p, end at
        // 99.
        int hasPreferMinimal = 109;
        // identityMatches counts columns whose first depth character makes them REST-readable, and
        // bulkNotValuesFound counts columns whose depth contains b; a depth such as "mb" counts in
        // both.
        int identityMatches = 0;
        int bulkNotValuesFound = 0;
        // notFoundDetails lists columns whose depth is exactly b, and bulkFoundDetails lists, with
        // Bulk enabled, the columns without b; both are comma-joined for the error messages below.
        StringBuilder notFoundDetails = new StringBuilder();
        StringBuilder bulkFoundDetails = new StringBuilder();

        String tableName = query.getTableHandle().getName();
        boolean isAroundTableOrCustomTable = this.isCustomObject(query.getTableHandle());
        boolean isActivity = tableName.startsWith("ACTIVITY_");
        boolean useBulk = isActivity || isAroundTableOrCustomTable;
        // If the user is trying to pull activity or custom object tables without enabling Bulk API, do not proceed
        if (useBulk && !enableBulk) {
            throw this.getError().createException(null, 10100, new Object[0]);
        }
        // Column analysis runs unless the query has cached rows and no columns; that remaining
        // case only picks a reader by table kind.
        if (null == query.cachedRows || query.getColumnCount() != 0) {
            int i;
            for (i = 0; i < query.getColumnCount(); ++i) {
                char nativeType = 'c';
                ColumnMetadata column = (ColumnMetadata) query.getColumnHandle(i).getMetadata();
                String depth = column.getAttribute("depth");
                // A column without a depth attribute is treated as c, which is REST-readable.
                if (depth == null) {
                    depth = "c";
                }
                // With Bulk disabled, some depths fail with the same 10100 error and the rest are
                // reduced to the characters m, p and c, so no column counts toward Bulk.
                if (!enableBulk) {
                    if (depth.indexOf(97) > -1) {
                        throw this.getError().createException(null, 10100, new Object[0]);
                    }
                    depth = Util.keepChars(depth, "mpc");
                }
                nativeType = depth.charAt(0);
                if (depth.contains("b")) {
                    ++bulkNotValuesFound;
                } else if (enableBulk) {

                    bulkFoundDetails.append(column.getName()).append(',');

                }
                if (depth.equals("b")) {
                    notFoundDetails.append(column.getName()).append(',');
                }

                switch (nativeType) {
                    case 'a':
                        // An "a" column can only be read through the Bulk API.
                        return new BulkReader(query, this, topStart, topLimit);
                    case 'b':
                        break;
                    case 'm':
                        ++identityMatches;
                        break;
                    case 'p':
                        ++identityMatches;
                        if (hasPreferMinimal == 109) {
                            hasPreferMinimal = 112;
                        }
                        break;
                    default:
                        ++identityMatches;
                        if (hasPreferMinimal == 109 || hasPreferMinimal == 112) {
                            hasPreferMinimal = 99;
                        }
                }
            }
            // Drops the trailing comma left by the loop.
            if (bulkFoundDetails.length() > 0) {
                bulkFoundDetails.setLength(bulkFoundDetails.length() - 1);
            }

            if (notFoundDetails.length() > 0) {
                notFoundDetails.setLength(notFoundDetails.length() - 1);
            }

            RowReader rest = null;
            // A RestReader is built only when every column is REST-readable; if it reports
            // isIdentity it wins before any threshold or Bulk rule, and otherwise the later REST
            // branches reuse it instead of building another.
            if (identityMatches == query.getColumnCount()) {
                rest = new RestReader(query, this, topStart, topLimit, (char) hasPreferMinimal);
                if (((RestReader) rest).isIdentity()) {
                    return rest;
                }
            }

            // If topLimit is within our threshold and we don't have any "b" columns, use REST, except for custom objects.
            if (topLimit <= this.getOptions().getNumberOption("BulkTopThreshold").intValue()
                    && identityMatches == query.getColumnCount()) {
                // Within the threshold, custom objects go to Bulk, while other tables, activity
                // tables included, use REST.
                if (isAroundTableOrCustomTable) {
                    // Custom objects are read through Bulk.
                    return new BulkReader(query, this, topStart, topLimit);
                } else {
                    // Fall back to REST
                    return null != rest ? rest : new RestReader(query, this, topStart, topLimit, (char) hasPreferMinimal);
                }
            }

            // Next, if all columns are "b" type and we are 250 fields or less, then always bulk.
            if (bulkNotValuesFound == query.getColumnCount()
                    && bulkNotValuesFound <= 250) {
                return new BulkReader(query, this, topStart, topLimit);
            }

            // If all the columns are REST, then use REST
            if (identityMatches == query.getColumnCount()) {
                return null != rest ? rest : new RestReader(query, this, topStart, topLimit, (char) hasPreferMinimal);
            }
            // Reached when the columns are neither all REST-readable nor all Bulk-readable within
            // the 250 limit; with FailOnIncompleteData set, the query fails with both counts and
            // both column lists when Bulk is enabled, or with only the REST count and the
            // exactly-b list otherwise.
            if (this.getOptions().getFlagOption("FailOnIncompleteData")) {
                if (enableBulk) {
                    throw this.getError().createException(null, 10102, new Object[]{query.getColumnCount(), identityMatches, bulkNotValuesFound, notFoundDetails, bulkFoundDetails});
                } else {
                    throw this.getError().createException(null, 10101, new Object[]{query.getColumnCount(), identityMatches, notFoundDetails});
                }
            } else {
                // Otherwise CONTACT with an ACCOUNTID column stays on REST. Other tables go to
                // Bulk when the Bulk columns number at most 250 and at least as many as the REST
                // ones, so 1 m and 2 b columns give Bulk. Every other case uses REST.
                if (enableBulk && query.getTableHandle().getName().equals("CONTACT") && query.getTableHandle().findColumn("ACCOUNTID") != null) {
                    return null != rest ? rest : new RestReader(query, this, topStart, topLimit, (char) hasPreferMinimal);
                } else if (enableBulk && bulkNotValuesFound <= 250 && bulkNotValuesFound >= identityMatches) {
                    return new BulkReader(query, this, topStart, topLimit);
                } else {
                    return null != rest ? rest : new RestReader(query, this, topStart, topLimit, (char) hasPreferMinimal);
                }
            }
        } else {
            // With cached rows and no columns, activity and custom-object tables use Bulk and
            // other tables use REST in the fixed mode 'm'.
            if (useBulk) {
                return new BulkReader(query, this, topStart, topLimit);
            } else {
                return new RestReader(query, this, topStart, topLimit, 'm');
            }
        }

    }

    /**
     * A table counts as a custom object when its isCustomObject attribute converts to true through
     * Conversions.isTrue.
     */
    private boolean isCustomObject(TableHandle tableHandle) {
        ZephyrTable zt = (ZephyrTable) tableHandle.getMetaObject();
        Object test = zt.getAttribute(CUSTOM_OBJECT_PROPERTY);
        return Conversions.isTrue(test);
    }

    @Override
    public String getNativeCommandText(SelectQuery sql) throws DriverException {
        return null;
    }

    @Override
    public String getVersion() {
        return this.getFactory().getVersion();
    }

    @Override
    public void adjustHttpMethod(HttpRequestBase request, Operation sender) throws DriverException {
        // A Content-Type already on the request is kept, and otherwise the default one is added;
        // the common header is always set, and both are in place before the base class adjusts the
        // request.
        if (request.getFirstHeader("Content-Type") == null) {
            request.setHeader(Util.CONTENT_TYPE_HEADER);
        }

        request.setHeader(Util.COMMON_HEADER);

        super.adjustHttpMethod(request, sender);
    }

    @Override
    public int changeRows(ChangeSet changes) throws DriverException {
        // One EloquaUpdateInfo serves every row: the table, the columns and the first column index
        // as id column stay fixed while rowValues is swapped per row, so the row arrays are the
        // ChangeSet's own and insert writes new ids into them.
        int len = changes.rows.length;
        int changeCount = 0;
        ZephyrTable table = (ZephyrTable) changes.table.getMetaObject();
        EloquaUpdateInfo info = new EloquaUpdateInfo(table, changes.columns, changes.columnIndexes[0], null);

        for (int i = 0; i < len; ++i) {
            try {
                info.rowValues = changes.rows[i];
                // Operation codes 2, 1 and 3 mean delete, insert and update; any other code raises
                // error 9073.
                if (changes.operation == 2) {
                    this.getRequest().delete(this, info);
                } else if (changes.operation == 1) {
                    this.getRequest().insert(this, info);
                } else {
                    if (changes.operation != 3) {
                        throw this.errors.createException(9073);
                    }
                    this.getRequest().update(this, info);
                }

                ++changeCount;
            } catch (DriverException e) {
                RowError err = new RowError(changes.getSource(), i);
                err.setErrorCode(e.getErrorCode());
                err.setMessage(e.getMessage());
                err.setSqlState(e.getSqlState());
                changes.addError(err);
            }
        }

        return changeCount;
    }

    @Override
    public boolean canPushFullWhereFilter(SelectQuery query, ConditionExpression where) {
        // A null condition or the DebugDisablePushing option stops any push; otherwise the visitor
        // matches the reader executeReader picks, Bulk for activity and custom-object tables and
        // REST for the others.
        if (where != null && !this.getOptions().getBooleanOption("DebugDisablePushing")) {
            boolean isActivity = query.getTableHandle().getName().startsWith("ACTIVITY_");
            boolean customObject = this.isCustomObject(query.getTableHandle());
            if (isActivity || customObject) {
                return (new BulkExpressionVisitor(this)).canEvaluate(where, isActivity);
            } else {
                return (new RestExpressionVisitor(this)).canEvaluate(where);
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean canPushAggregates(SelectQuery query, ConditionExpression[] aggregates) {
        return this.hasCountStar(aggregates);
    }

    /**
     * Every aggregate must be of the COUNT(*) kind for a push; null gives false, while an empty
     * array passes the loop and gives true.
     */
    protected boolean hasCountStar(ConditionExpression[] aggregates) {
        if (aggregates == null) {
            return false;
        } else {
            for (ConditionExpression agg : aggregates) {
                NotExpression func = (NotExpression) agg;
                // 71 is the kind of COUNT(*)
                if (func.getKind() != 71) {
                    return false;
                }
            }

            return true;
        }
    }
}
