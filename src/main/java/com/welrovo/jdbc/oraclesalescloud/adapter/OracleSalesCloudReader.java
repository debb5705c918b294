/*
 * Turns a query into paged GET requests against a REST service and returns the results one row at
 * a time. The constructor reads paging and URL parameter names from the factory properties, lets
 * an expression visitor fill a set of URIs, and builds a path-to-position map and a field list
 * from the select columns; it then fetches the first page of the first URI. read() steps rowIndex
 * through currentPage and calls readImpl for more pages while rowsRead is under the limit and the
 * service reported more; after that it moves to the next URI. populateRow stores values as
 * strings, and getData converts them on demand.
 */
package com.welrovo.jdbc.oraclesalescloud.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.NullNode;
import org.apache.http.client.methods.HttpGet;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.OperationType;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.RestUtils;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.AdapterException;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.MetaField;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.ColumnReference;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.Query;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.AbstractRowReader;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.Column;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class OracleSalesCloudReader extends AbstractRowReader {

    private final Query query;
    private final OracleSalesCloudSession session;
    /**
     * Start row taken from the limit clause; each URI after the first restarts from it.
     */
    private final int initialOffset;
    /**
     * Holds the "count" field of the latest response; read() treats it as the number of rows in
     * currentPage and adds it to offset to find the next start row.
     */
    private long totalCount;
    private int rowIndex;
    private final int pageSize;
    /**
     * Filled by the expression visitor, and its insertion order decides which URI is read first;
     * uriList is a fixed copy indexed by uriIndex.
     */
    final private LinkedHashSet<OracleSalesCloudURI> uriSet;
    final private List<OracleSalesCloudURI> uriList;
    private JsonNode currentPage;
    private int uriIndex = 0;
    private boolean needsFixup = false;
    OracleSalesCloudExpressionVisitor expressionVisitor = null;

    private final String[] rowValues;
    private final Map<String, Integer> columnIndexes;
    private final int maxUrlLength;
    private final StringBuilder fieldList;
    private static final JsonNode emptyNode = RestUtils.MAPPER.getNodeFactory().arrayNode();

    final private String startRowParam;
    final private String pageRowsParam;
    final private String resultsKey;
    final private String fieldsParam;

    private final int limit;
    private int offset;
    private int rowsRead = 0;
    private boolean finished = false;
    private Map<Integer, String> keyColValues;

    public OracleSalesCloudReader(Query qryArg, OracleSalesCloudSession sessionArg, int offsetArg, int limitArg) {
        super(qryArg, sessionArg);

        query = qryArg;
        session = sessionArg;
        initialOffset = offsetArg;
        limit = limitArg;
        this.rowIndex = 0;

        // The page size is the smaller of the session's WSFetchSize and the factory's *pagesize,
        // so 500 and 200 give 200.
        int maxPageSize = Integer.parseInt((String) session.getFactory().getProperties().get("*pagesize"));
        int sessionPageSize = session.getOptions().getIntOption("WSFetchSize");

        pageSize = (sessionPageSize > maxPageSize) ? maxPageSize : sessionPageSize;
        uriSet = new LinkedHashSet<OracleSalesCloudURI>();

        startRowParam = (String) session.getFactory().getProperties().get("*startrow");
        pageRowsParam = (String) session.getFactory().getProperties().get("*pagerows");
        resultsKey = (String) session.getFactory().getProperties().get("*results");
        String mUrl = (String) session.getFactory().getProperties().get("*maxurl");
        maxUrlLength = RestUtils.isNullOrEmpty(mUrl) ? 8000 : Integer.parseInt(mUrl);
        fieldsParam = (String) session.getFactory().getProperties().get("*fields");

        
        // The visitor adds URIs to uriSet while translating the query, so uriList is copied only
        // afterwards.
        expressionVisitor = new OracleSalesCloudExpressionVisitor(session, uriSet);
        expressionVisitor.generateExpressions(query,session);
        this.needsFixup = expressionVisitor.hasFixup();
        uriList = new ArrayList<OracleSalesCloudURI>(uriSet);

        rowValues = new String[qryArg.getColumnCount()];
        columnIndexes = new LinkedHashMap<String, Integer>();
        fieldList = new StringBuilder();
        Column column;

        // create an index map for data
        for (int i = 0; i < qryArg.getColumnCount(); i++) {
            // Values are looked up in each JSON row by column path, while only non-virtual columns
            // are named in the fields parameter, so columns Name and Id give "Name,Id".
            column = (Column) qryArg.getSelectColumn(i).getColumn();
            columnIndexes.put(column.getPath(), i);
            if (!column.isVirtual()) {
                if (fieldList.length() > 0) {
                    fieldList.append(',');
                }
                fieldList.append(column.getName());
            }
        }
        this.offset = initialOffset;

        // Execute the fetch and populate the data arrays 
        getFirstPage();
    }

    /**
     * Requests at most min(pageSize, limit) rows of the first URI at the initial offset. An empty
     * response leaves totalCount at 0 with finished set, so read() pages no further on that URI.
     */
    private void getFirstPage() {

        // Build url with query columns as the fields param
        // gets pagesize of rows 
        OracleSalesCloudURI url = new OracleSalesCloudURI(this.uriList.get(0));
        url.setParameter(startRowParam, String.valueOf(offset));
        url.setParameter(pageRowsParam, String.valueOf(Math.min(pageSize, limit)));
        url.setParameter("onlyData", "true");
        setOrderbyParam(this.query, url);

        // Only use fields if we can fit under maxlength.
        // use the comma to count for additional & char not included here
        // this estimate can be short for encoding
        int urlLength = url.toString().length() + this.fieldList.toString().length() + this.fieldsParam.length() + 1;
        // Columns are named only when the estimate fits. A 7900-character URL, a 120-character
        // field list and a 6-character parameter name give 8027, which is above the default 8000,
        // so the request is sent without the fields parameter.
        if (urlLength <= this.maxUrlLength) {
            url.setParameter(fieldsParam, fieldList.toString());
        }

        HttpGet get = new HttpGet(url.toString());
        RestResponse response = session.doREST(get, OperationType.SELECT, null, ResponseFormat.AUTO, "rest.read");

        // save the key col value from the URI parms (if any)        
        this.keyColValues = this.uriList.get(0).getKeyColValue();

        // An empty array as content counts as zero rows and no more pages. Otherwise count, the
        // results key and hasMore are read from the object.
        if (response.getContent().equals(emptyNode)) {
            totalCount = 0;
        } else {
            totalCount = (response.getContent().get("count")).asLong();
        }

        if (totalCount == 0) {
            this.currentPage = emptyNode;
        } else {
            this.currentPage = (response.getContent().get(resultsKey));
        }

        // this comes down as hasMore so invert it

        if (response.getContent().equals(emptyNode)) {
            this.finished = true;
        } else {
            this.finished = !response.getContent().get("hasMore").asBoolean();
        }

    }

    /**
     * Joins the order-by column names with commas and adds ":asc" to each, so columns A and B give
     * "A:asc,B:asc". When the query has no order-by columns, no parameter is set.
     */
    private void setOrderbyParam(Query query, OracleSalesCloudURI uri) {

        Object[] orderByArray = query.getOrderBy().getColumns();
        StringBuilder str = new StringBuilder();

        // The syntax is a bit different than sql: comma separated name:asc pairs
        if (orderByArray.length > 1) {
            for (int index = 0; index < orderByArray.length - 1; index++) {
                str.append(((ColumnReference) orderByArray[index]).getColumn().getName() + ":asc,");
            }
            str.append(((ColumnReference) orderByArray[orderByArray.length - 1]).getColumn().getName() + ":asc");
        } else if (orderByArray.length == 1) {
            str.append(((ColumnReference) orderByArray[0]).getColumn().getName() + ":asc");
        }

        if (str.length() > 0) {
            uri.setParameter("orderBy", str.toString());
        }
    }

    /**
     * Returns true after loading the next row into rowValues. The cases are checked in order: rows
     * remain in currentPage, another page of the same URI is allowed, or the current URI is done
     * and the next URI, if any, is started.
     */
    @Override
    public boolean read() throws AdapterException {

        // If there are more rows in current set 
        if (this.rowIndex < this.totalCount) {
            populateRow(this.currentPage);
            this.rowIndex++;
            return true;

        } // keep reading if we don't have the limit of rows desired 
        // and if we are not marked done (hasmore false) and our rowsRead is less than the limit
        else if (this.rowsRead < this.limit && !this.finished) {

            this.rowIndex = 0;

            // The next page starts after the rows just consumed, so offset 0 with a 25-row page
            // gives start row 25. It asks only for the rows still allowed: limit 60 with 50
            // already read gives min(pageSize, 10).
            if (readImpl((int) (this.offset + this.totalCount), Math.min(pageSize, this.limit - this.rowsRead))) {
                populateRow(this.currentPage);
                this.rowIndex++;
                return true;
            }
        } else if (this.rowsRead >= this.limit || this.finished) {
            // we're done with this URI -- either we have all the rows or we've hit the limit
            if (this.uriList.size() > 1 && this.rowsRead < this.limit) {
                this.uriIndex++;
                if (this.uriIndex == this.uriList.size()) {

                    return false; // no more URIs to read
                } else {
                    // set finished to false for new page and restart 
                    this.finished = false;
                    this.rowIndex = 0;
                    this.offset = 0;
                    // Each later URI starts again from the initial offset, while rowsRead carries
                    // over, so the limit spans all URIs.
                    if (this.readImpl(new Integer(this.initialOffset), new Integer(Math.min(pageSize, this.limit - this.rowsRead)))) {
                        populateRow(this.currentPage);
                        this.rowIndex++;
                        return true;
                    }
                    // A URI without rows moves on to the next one.
                    return read();
                }
            } else {
                return false;
            }
        }

        return false;

    }

    @Override
    public Object getData(final int columnIndex) throws AdapterException {
        if (this.rowValues[columnIndex] == null) {
            return null;
        }
        MetaField field = getMetaField(columnIndex);
        com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.Accessor accessor = getAccessor(session, columnIndex);
        return accessor.convert(this.rowValues[columnIndex], field, this.session);

    }

    /**
     * Fetches one page of the current URI from offsetArg and replaces currentPage, totalCount and
     * finished. It returns false for a negative page size, an empty response, or a zero count with
     * no more pages; a zero count with hasMore still returns true.
     */
    private boolean readImpl(int offsetArg, int pageSizeArg) throws AdapterException {

        if (pageSizeArg < 0) {
            this.finished = true;
            return false;
        }

        Arrays.fill(this.rowValues, null);
        this.offset = offsetArg;
        OracleSalesCloudURI url = new OracleSalesCloudURI(this.uriList.get(this.uriIndex));
        url.setParameter(startRowParam, offsetArg);
        url.setParameter(pageRowsParam, pageSizeArg);
        url.setParameter("onlyData", "true");

        setOrderbyParam(this.query, url);

        int urlLength = url.toString().length() + this.fieldList.toString().length() + this.fieldsParam.length() + 1;
        if (urlLength <= this.maxUrlLength) {
            url.setParameter(fieldsParam, fieldList.toString());

        }

        HttpGet get = new HttpGet(url.toString());
        RestResponse response = session.doREST(get, OperationType.SELECT, null, ResponseFormat.AUTO, "rest.read");

        // save the key col value from the URI parms (if any)
        this.keyColValues = this.uriList.get(this.uriIndex).getKeyColValue();

        if (response.getContent().equals(emptyNode)) {
            this.totalCount = 0;
            this.finished = true;
            this.currentPage = emptyNode;
            return false;
        }

        this.totalCount = (response.getContent().get("count")).asLong();

        // this comes down as hasMore so invert it
        this.finished = !response.getContent().get("hasMore").asBoolean();

        this.currentPage = (response.getContent().get(this.resultsKey));

        if (this.totalCount == 0 && finished) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Copies row rowIndex of rowNode into rowValues by column path. A missing row leaves every
     * value null but still adds to rowsRead. Doubles go through BigDecimal, so 1.0E7 is stored as
     * "10000000" and not asText's "1.0E7".
     */
    private void populateRow(JsonNode rowNode) {
        Arrays.fill(this.rowValues, null);
        if (rowNode != null && rowNode.get(this.rowIndex) != null) {

            for (Map.Entry<String, Integer> entry : columnIndexes.entrySet()) {
                JsonNode value;
                if ((value = rowNode.get(this.rowIndex).get(entry.getKey())) != null) {

                    if (value instanceof NullNode) {
                        rowValues[entry.getValue()] = null;
                    } else if (value instanceof DoubleNode) {
                        rowValues[entry.getValue()] = value.decimalValue().toPlainString();
                    } else {
                        rowValues[entry.getValue()] = value.asText();
                    }
                } else {

                    rowValues[entry.getValue()] = null;
                }
            }
        }

        // apply key column values taken from the URI parameters
        if ((this.expressionVisitor != null) && this.needsFixup && this.keyColValues != null) {

            this.doFixup(this.rowValues, this.keyColValues);
        }

        this.rowsRead++;

    }

    void doFixup(Object[] rowValues, Map<Integer, String> keyColValues) {

        for (Integer i : keyColValues.keySet()) {
            rowValues[i] = keyColValues.get(i);
        }

    }

    /**
     * Fetching stays sequential because the paging state (offset, uriIndex, rowsRead) lives in
     * this one reader.
     */
    @Override
    protected boolean canParallelFetch() {
        return false;
    }

}
