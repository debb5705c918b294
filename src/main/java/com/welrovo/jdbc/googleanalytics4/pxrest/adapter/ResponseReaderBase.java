/*
 * Reads a query's rows one request per page. nextRow loops through openPage, readNextRow and
 * closePage. openPage builds a Paging from the rows read so far, gets the request from the query
 * builder, sends it through the session and calls startPage. By default startPage parses the whole
 * response, records any total count and keeps an iterator over the rows. Without that iterator,
 * readNextRow expects a derived startPage to have left the character reader inside the row array,
 * and it handles the commas and closing bracket between rows. toValues turns each row into an
 * array ordered and typed by the table's columns. openPage resets the per-page reader state.
 */
package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.Errors;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.Paging;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.RequestContext;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.ApiResponse;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.CoreUtils;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.PagingInfo;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.PhoenixLogger;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.RequestType;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.ResponseStream;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.Utils;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.data.DataLossValue;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.data.DataRow;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.data.DataValue;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.data.StringValue;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.io.ResultReader;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.ColumnField;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryExecution;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryExpression;

/**
 * Reads the rows of a query page by page. Each page is one request; a derived reader walks the
 * response character by character (readChar, requires, accepts, readQuotedName, readDataElement),
 * while the default reads the row array at the table's rows path with a JSON parser. Pages follow
 * while the total count (where the response gives it) is not reached, or while pages come back
 * full.
 */
public abstract class ResponseReaderBase implements ResultReader {
    /** The response of one page. */
    protected static final class ResponseCursor {
        private final ResponseStream stream;
        private final boolean first;
        /**
         * The count sent in this page's Paging. Near a known total it can be smaller than the page
         * size.
         */
        private final int count;

        ResponseCursor(ResponseStream stream, boolean first, int count) {
            this.stream = stream;
            this.first = first;
            this.count = count;
        }

        public ResponseStream getStream() {
            return stream;
        }

        /** Whether this is the first page. */
        public boolean first() {
            return first;
        }

        /** The number of rows asked for. */
        public int count() {
            return count;
        }
    }

    /** The page size and the total number of rows, where known. */
    protected static final class Pager {
        private int pageSize;
        /**
         * -1 means the total is unknown; morePages then continues only while pages come back full.
         */
        private int totalRows = -1;

        public int getPageSize() {
            return pageSize;
        }

        public void setTotalRows(int totalRows) {
            this.totalRows = totalRows;
        }

        public int getTotalRows() {
            return totalRows;
        }
    }

    protected final QueryExecution queryContext;
    protected final QueryContext session;
    protected final QueryBuilderBase queryBuilder;
    protected final PhoenixLogger logger;
    protected final Pager pager = new Pager();
    protected ResponseCursor responseCursor;
    protected BufferedReader responseReader;
    protected boolean parseRowCount = true;
    // positions in the current page: byte offset read, and where the row array was noted
    protected int bookmarkBase = -1;
    protected int bookmarkMark = -1;
    protected int _offset;
    protected int charsRead;
    protected int depth;
    protected boolean pushedBack;
    protected boolean rowsStarted;
    protected boolean valuesStarted;
    private int lastChar = -1;
    /**
     * Set only through setTotalRowsResponse and separate from the pager's total, which is the
     * value that drives paging.
     */
    private int totalRowsResponse = -1;
    private boolean pageOpen;
    private boolean finished;
    private int page;
    private int rowsInPage;
    /**
     * Counts rows across all pages and serves as the offset of the next page.
     */
    private int rowsRead;
    /**
     * Counts rows across all pages so that row-id columns keep counting from one page to the next.
     */
    private long rowNumber;
    private Iterator<JsonNode> jsonRows;

    protected ResponseReaderBase(QueryExecution queryExecution, QueryContext session, QueryBuilderBase queryBuilder) {
        this.queryContext = queryExecution;
        this.session = session;
        this.queryBuilder = queryBuilder;
        this.logger = new PhoenixLogger(getClass().getName());
        // the smaller positive value of the table's maximum page size and WSFetchSize
        Integer wsFetchSize = session.getOptions().getInteger("WSFetchSize");
        int size = queryBuilder.getMetaObject().getMaximumPageSize();
        if (wsFetchSize != null && wsFetchSize > 0)
            size = size > 0 ? Math.min(size, wsFetchSize) : wsFetchSize;
        pager.pageSize = size;
    }

    @Override
    public Object[] nextRow() {
        while (!finished) {
            if (!pageOpen) {
                // If startPage reports no rows, the whole read ends, even when a total count
                // promised more.
                if (!openPage()) {
                    finished = true;
                    return null;
                }
                // Goes back to the top of the loop so the new page is read through the same path
                // as every other page.
                continue;
            }
            DataRow row = readNextRow();
            if (row != null) {
                rowsInPage++;
                rowsRead++;
                return toValues(row);
            }
            // The exhausted page is closed before morePages decides, so its reader is released
            // whether or not another page follows.
            closePage();
            if (!morePages())
                finished = true;
            else
                page++;
        }
        return null;
    }

    private boolean openPage() {
        final int offset = rowsRead;
        int total = pager.getTotalRows();
        // With a known total, the last page asks only for what remains: a page size of 100, a
        // total of 250 and 200 rows read give a count of 50. With no total or no page size, the
        // count is the page size itself.
        final int count = total >= 0 && pager.pageSize > 0 ? Math.min(pager.pageSize, total - rowsRead) : pager.pageSize;
        // These finals are captured by the anonymous Paging, so later changes to rowsRead or page
        // cannot alter this page's request.
        final int pageNo = page;
        Paging paging = new Paging() {
            @Override
            public int offset() {
                return offset;
            }

            @Override
            public int count() {
                return count;
            }

            @Override
            public int page() {
                return pageNo;
            }

            @Override
            public boolean first() {
                return pageNo == 0;
            }
        };
        RestRequest request = queryBuilder.getNativeCommandText(session, paging);
        RequestContext requestContext = new RequestContext();
        ApiResponse response = session.executeRequest(request.toHttpRequest(), RequestType.SELECT, requestContext, ResponseFormat.STREAM_JSON, getClass().getSimpleName());
        responseCursor = new ResponseCursor(response.getStream(), pageNo == 0, count);
        // Resets the character reader's state so a derived reader parses the new page's stream
        // from its start.
        _offset = 0;
        charsRead = 0;
        depth = 0;
        pushedBack = false;
        bookmarkBase = 0;
        bookmarkMark = 0;
        rowsStarted = false;
        valuesStarted = false;
        rowsInPage = 0;
        pageOpen = startPage();
        return pageOpen;
    }

    private boolean morePages() {
        // A page that yielded no rows stops paging, whatever the total says.
        if (rowsInPage == 0)
            return false;
        if (pager.getTotalRows() >= 0)
            return rowsRead < pager.getTotalRows();
        PagingInfo info = queryBuilder.getMetaObject().getPagingInfo();
        // With no total, another page is requested only if the table has a limit name and this
        // page came back full. With a page size of 100, 100 rows ask for the next page and 99 rows
        // stop.
        return info != null && info.getLimitName() != null && pager.pageSize > 0 && rowsInPage >= pager.pageSize;
    }

    private DataRow readNextRow() {
        // Default path: rows come from the iterator that startPage built, and the character reader
        // is not used.
        if (jsonRows != null)
            return jsonRows.hasNext() ? processRow() : null;
        int ch = readFirstNonWhiteSpace();
        // After the first row, each row must be preceded by a comma; anything else is a syntax
        // error reported with the byte offset.
        if (rowsInPage > 0) {
            if (ch == ']' || ch == -1)
                return null;
            if (ch != ',')
                throw Errors.create(Errors.SYNTAX, new Object[]{"expected ',' or ']' at " + _offset});
        } else {
            if (ch == ']' || ch == -1)
                return null;
            // Gives back the first character so processRow in a derived reader sees the row from
            // its start.
            pushChar();
        }
        return processRow();
    }

    /** Opens the page at the start of its rows; false where it has none. */
    protected boolean startPage() {
        if (responseCursor == null)
            return false;
        JsonNode root;
        try {
            // readTree loads the whole page into memory, so the byte offsets of the character
            // reader play no part on this path.
            root = CoreUtils.OBJECT_MAPPER.readTree(responseCursor.getStream());
        } catch (IOException e) {
            throw Errors.wrap(e);
        }
        PagingInfo info = queryBuilder.getMetaObject().getPagingInfo();
        if (info != null && info.getTotalCountPath() != null) {
            JsonNode total = Utils.getNode(root, info.getTotalCountPath());
            // Only a total that converts to an int is taken. A page without one keeps the total
            // from an earlier page, because the pager is never reset.
            if (total != null && total.canConvertToInt())
                pager.setTotalRows(total.asInt());
        }
        String rowsPath = queryBuilder.getMetaObject().getRowsPath();
        // With no rows path, the response's root must itself be the non-empty array.
        JsonNode rows = rowsPath == null ? root : Utils.getNode(root, rowsPath);
        if (rows == null || !rows.isArray() || rows.size() == 0)
            return false;
        jsonRows = rows.iterator();
        return true;
    }

    /** Reads the next row of the page. */
    protected DataRow processRow() {
        JsonNode element = jsonRows.next();
        DataRow row = newDataRow();
        for (MetaColumn column : queryContext.getMetaObject().getColumns()) {
            // A RestField's path locates the value inside the row object; any other column is
            // looked up by its own name.
            String path = column.getField() instanceof RestField ? ((RestField) column.getField()).getPath() : column.getName();
            JsonNode value = Utils.getNode(element, path);
            // Missing and null values are not added, so toValues falls back to the request value
            // or the default.
            if (value == null || value.isNull())
                continue;
            if (value.isNumber())
                row.addValue(new DataValue(column.getName(), value.numberValue()));
            else if (value.isBoolean())
                row.addValue(new DataValue(column.getName(), value.booleanValue()));
            else
                row.addValue(new StringValue(column.getName(), value.isValueNode() ? value.asText() : value.toString()));
        }
        return row;
    }

    protected void closePage() {
        // responseReader exists only if the character reader was used on this page.
        CoreUtils.closeQuietly(responseReader);
        responseReader = null;
        jsonRows = null;
        pageOpen = false;
    }

    protected DataRow newDataRow() {
        return new DataRow();
    }

    protected void setTotalRowsResponse(int totalRows) {
        this.totalRowsResponse = totalRows;
    }

    public int getTotalRowsResponse() {
        return totalRowsResponse;
    }

    /** Makes the page size no larger than the number of rows the response says there are. */
    protected void adjustPageSize(int pageSize, int exactRowCount) {
        // Example: an exact count of 30 with a page size of 100, or of 0, sets the size to 30. An
        // exact count of 0 leaves the size unchanged.
        if (exactRowCount > 0 && (pageSize <= 0 || exactRowCount < pageSize))
            pager.pageSize = exactRowCount;
    }

    /** The value of a column the row has none for. */
    protected String getFieldDefaultValue(ColumnField field) {
        return field.getDefaultValue();
    }

    /**
     * The row's values in the order of the table's columns. A column the row has no value for
     * takes the value the request was made with (a condition column = value of the query), else its
     * default; a row-id column numbers the rows from 1.
     */
    private Object[] toValues(DataRow row) {
        List<MetaColumn> columns = queryContext.getMetaObject().getColumns();
        Object[] values = new Object[columns.size()];
        // The counter moves before the columns are filled, so the first row's row-id is 1.
        rowNumber++;
        for (int i = 0; i < values.length; i++) {
            MetaColumn column = columns.get(i);
            DataValue value = row.getValue(column.getName());
            String requested = requestValue(column.getName());
            // The fallbacks run in order: the row's own value, then the row number for a rowid
            // column, then the query's equality value, then the field default.
            if (value != null)
                values[i] = convert(value.getValue(), column.getField().getTypeName());
            else if ("rowid".equals(column.getField().getKind()))
                values[i] = rowNumber;
            else if (requested != null)
                values[i] = convert(requested, column.getField().getTypeName());
            else
                values[i] = convert(getFieldDefaultValue(column), column.getField().getTypeName());
        }
        return values;
    }

    private String requestValue(String columnName) {
        if (queryBuilder.query == null)
            return null;
        String value = null;
        for (QueryExpression e : queryBuilder.query.getExpressions())
            if ("=".equals(e.getOperator()) && e.getColumn().equalsIgnoreCase(columnName))
                value = e.getValue();
        return value;
    }

    private static Object convert(Object value, String typeName) {
        if (value == null)
            return null;
        String text = String.valueOf(value);
        try {
            // A null type name counts as varchar. Under integer, "  42 " becomes 42L and a numeric
            // 3.7 is truncated to 3. Under boolean, any text other than "true" gives false.
            switch (typeName == null ? "varchar" : typeName.toLowerCase()) {
                case "integer":
                    return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text.trim());
                case "double":
                    return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text.trim());
                case "boolean":
                    return value instanceof Boolean ? value : Boolean.valueOf(text.trim());
                default:
                    return text;
            }
        } catch (NumberFormatException e) {
            // Text that does not parse as a number yields null rather than an error.
            return null;
        }
    }

    // ---- the character reader of a page ----

    /** The next character (skipping white space where asked), or -1 at the end. */
    protected int readChar(boolean skipWhiteSpace) {
        int ch;
        do {
            if (pushedBack) {
                pushedBack = false;
                ch = lastChar;
            } else {
                if (responseReader == null)
                    responseReader = new BufferedReader(new InputStreamReader(responseCursor.getStream(), CoreUtils.CHARSET));
                try {
                    ch = responseReader.read();
                } catch (IOException e) {
                    throw Errors.wrap(e);
                }
                if (ch != -1) {
                    charsRead++;
                    // offsets count bytes of the UTF-8 body, so that the stream can go back to them
                    _offset += ch < 0x80 ? 1 : ch < 0x800 || Character.isSurrogate((char) ch) ? 2 : 3;
                }
                // Keeps the last character so pushChar can replay it. Only one character can be
                // pushed back at a time.
                lastChar = ch;
            }
        } while (skipWhiteSpace && ch != -1 && Character.isWhitespace(ch));
        return ch;
    }

    protected int readFirstNonWhiteSpace() {
        return readChar(true);
    }

    /** Gives back the last character read, to be read again. */
    protected void pushChar() {
        pushedBack = true;
    }

    protected void requires(char expected) {
        int ch = readChar(true);
        if (ch != expected)
            throw Errors.create(Errors.SYNTAX, new Object[]{"expected '" + expected + "' but found " + (ch == -1 ? "the end" : "'" + (char) ch + "'") + " at byte " + _offset});
    }

    protected boolean accepts(char expected) {
        int ch = readChar(true);
        if (ch == expected)
            return true;
        // After the push-back, the next readChar returns this same character, including -1 at the
        // end.
        pushChar();
        return false;
    }

    /** Reads a JSON string (after any white space) and returns its text. */
    protected String readQuotedName() {
        requires('"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            int ch = readChar(false);
            // A string left unterminated at the end of the stream is returned as read, without an
            // error.
            if (ch == -1 || ch == '"')
                return sb.toString();
            if (ch == '\\') {
                int esc = readChar(false);
                switch (esc) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': {
                        char[] hex = new char[4];
                        for (int i = 0; i < 4; i++)
                            hex[i] = (char) readChar(false);
                        sb.append((char) Integer.parseInt(new String(hex), 16));
                        break;
                    }
                    case -1: return sb.toString();
                    // Any other escape, such as \" or \\ or \/, appends the escaped character
                    // itself.
                    default: sb.append((char) esc); break;
                }
            } else
                sb.append((char) ch);
        }
    }

    /** Reads the characters of a JSON number. */
    protected String readNumericString() {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int ch = readChar(false);
            // Any mix of these characters is accepted here; readDataElement checks the result when
            // it parses it.
            if (ch != -1 && (Character.isDigit(ch) || ch == '-' || ch == '+' || ch == '.' || ch == 'e' || ch == 'E'))
                sb.append((char) ch);
            else {
                if (ch != -1)
                    pushChar();
                return sb.toString();
            }
        }
    }

    /**
     * Reads a JSON value under a name: text as a StringValue, true as a DataLossValue (a flag the
     * service sets), false and numbers as values, objects and arrays as their JSON text, null as null.
     */
    protected DataValue readDataElement(String name) {
        int ch = readChar(true);
        if (ch == '"') {
            pushChar();
            return new StringValue(name, readQuotedName());
        }
        if (ch == '{' || ch == '[') {
            StringBuilder sb = new StringBuilder().append((char) ch);
            int level = 1;
            while (level > 0) {
                int c = readChar(false);
                if (c == -1)
                    break;
                if (c == '"') {
                    pushChar();
                    // Strings inside nested values are re-encoded through Jackson, so their
                    // escapes stay valid and brackets inside them do not change the nesting level.
                    sb.append(CoreUtils.OBJECT_MAPPER.getNodeFactory().textNode(readQuotedName()).toString());
                    continue;
                }
                if (c == '{' || c == '[')
                    level++;
                else if (c == '}' || c == ']')
                    level--;
                sb.append((char) c);
            }
            return new StringValue(name, sb.toString());
        }
        if (ch == 't' || ch == 'f' || ch == 'n') {
            StringBuilder sb = new StringBuilder().append((char) ch);
            int c;
            while ((c = readChar(false)) != -1 && Character.isLetter(c))
                sb.append((char) c);
            if (c != -1)
                pushChar();
            String word = sb.toString();
            // Any other word, such as null or a misspelling, yields null.
            return word.equals("true") ? new DataLossValue(name) : word.equals("false") ? new DataValue(name, Boolean.FALSE) : null;
        }
        pushChar();
        String number = readNumericString();
        try {
            // Example: "12" gives Long 12 and "1.5e3" gives Double 1500.0. An empty or malformed
            // number becomes a syntax error reported with the byte offset.
            return new DataValue(name, number.contains(".") || number.contains("e") || number.contains("E") ? (Object) Double.valueOf(number) : (Object) Long.valueOf(number));
        } catch (NumberFormatException e) {
            throw Errors.create(Errors.SYNTAX, new Object[]{"bad value for " + name + " at byte " + _offset});
        }
    }

    @Override
    public void close() {
        // Marking the reader finished makes later nextRow calls return null without sending new
        // requests.
        closePage();
        finished = true;
    }
}
