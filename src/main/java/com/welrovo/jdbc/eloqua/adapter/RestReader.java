package com.welrovo.jdbc.eloqua.adapter;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import org.apache.http.client.methods.HttpGet;
import com.welrovo.jdbc.eloqua.phoenix.api.RequestUrl;
import com.welrovo.jdbc.eloqua.phoenix.api.core.Page;
import com.welrovo.jdbc.eloqua.phoenix.api.core.PageResponse;
import com.welrovo.jdbc.eloqua.phoenix.api.core.CoreUtils;
import com.welrovo.jdbc.eloqua.phoenix.api.core.ResponseType;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverException;
import com.welrovo.jdbc.eloqua.phoenix.api.query.Query;
import com.welrovo.jdbc.eloqua.phoenix.api.type.Aggregate;
import com.welrovo.jdbc.eloqua.phoenix.api.RowReader;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ColumnMetadata;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.TableMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Types;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Row reader that downloads paginated results using the REST API.
 */
public class RestReader extends RowReader {

  /**
   * Controls the depth parameter: 'm' leaves it unset, 'p' requests "partial", and any other value
   * requests "complete".
   */
  private final char fetchMode;
  private final EloquaSession session;
  private long totalCount;

  // Used to provide column value lookup.
  private final String[] rowValues;
  private final Map<String, Integer> columnIndexes;

  private final int firstRow;
  /**
   * The row index at which reading stops.
   */
  private int rowLimit;
  /**
   * The index of the current row.
   */
  private int rowIndex;
  /**
   * The page size, limited by the requested rows.
   */
  private final int pageSize;
  /**
   * The page number of the page returned by pageStream.
   */
  private int pageNumber;
  private int rowsReadInPage;
  private final RequestUrl baseParams;

  /**
   * Debug option: stop reading after the first page.
   */
  private final boolean fetchOnlyOnePage;

  // Current state.
  private InputStream pageStream;
  private JsonParser _parser;
  private final boolean identityLookup;

  /**
   * Creates a reader for the rows of the given query.
   * 
   * @param query
   *          The query used to materialise data.
   * @param session
   *          The session used to issue the requests.
   */
  public RestReader(Query query, EloquaSession session, int firstRow, int rowCount, char fetchMode) {
    super(query, session);
    this.session = session;
    // Fetch the minimum number of pages needed to read requested data.
    int lastRow = (int) Math.min(((long) firstRow) + rowCount, (long) Integer.MAX_VALUE);
    rowIndex = 0;
    this.fetchMode = fetchMode;
    // For performance reasons, don't fetch more rows than requested.
    pageSize = Math.min(lastRow, session.getOptions().getInteger("WSFetchSize"));
    // Row positions are taken relative to the first page fetched. For example, firstRow 25 with
    // pageSize 10 gives firstPage 2, and 5 rows are skipped on that page.
    this.firstRow = firstRow % pageSize;
    // rowLimit is valid when reading results without an identityLookup.
    rowLimit = this.firstRow + rowCount;
    this.firstPage = firstRow / pageSize;
    this.lastPage = (lastRow - 1) / pageSize;
    this.fetchOnlyOnePage = session.getOptions().getBoolean("DebugFetchJustOnePage");
    pageNumber = 0;
    // Starting at pageSize makes readImpl treat the page as exhausted, so the first read fetches a
    // page.
    rowsReadInPage = pageSize; // This will cause the first page to be fetched on first read.
    final RestExpressionVisitor v = new RestExpressionVisitor(session);
    baseParams = new RequestUrl("");
    identityLookup = v.generateParameters(query, baseParams);

    // Calculating the sort order.
    TableMetadata table = (TableMetadata) query.getTableReference().getMetaObject();
    // A factory property named "<table>*order" overrides the default sort column.
    String order = (String) session.getFactory().getProperties().get(table.getName() + "*order");
    if (order == null) {
      // sort using the first column with index type 0.
      for (int i = 0; i < table.getFieldCount(); i++) {
        ColumnMetadata cd = (ColumnMetadata) table.getField(i);
        if (cd.getIndexType() == 0) {
          order = cd.getPath();
          break;
        }
      }
    }
    // This logic handles the use of COUNT(*) SQL statement.
    if (query.aggregate != null && !identityLookup) {
      // always fetch just one row which will contain the total field.
      baseParams.addParameter("depth", "minimal");
      baseParams.addParameter("count", "1");
    } else {
      if (this.fetchMode != 'm') {
        baseParams.addParameter("depth", this.fetchMode == 'p' ? "partial" : "complete");
      }
      baseParams.addParameter("count", identityLookup ? "1" : Integer.toString(pageSize));
    }

    if (identityLookup) {
      // An id lookup returns at most one record, so at most one row is read past firstRow.
      rowLimit = firstRow + Math.min(1, rowCount);
    } else if (!CoreUtils.isEmpty(order)) {
      // The orderBy parameter is only added for collection requests. This keeps the order of rows
      // stable across pages.
      baseParams.addParameter("orderBy", order);
    }

    rowValues = new String[query.getColumnCount()];
    columnIndexes = new LinkedHashMap<String, Integer>();
    for (int i = 0; i < query.getColumnCount(); i++) {
      ColumnMetadata md = (ColumnMetadata) query.getSelectColumn(i).getMetadata();
      // Try to use the metadata column id to drive which parameter will be used to read the
      // value. There is an assumption here that a calculated value naming convention is
      // used to access values in a manner that maps onto table columns. For example, XYZ is
      // the id of a table column, and the calculated value:
      // $.matches {ru:XYZ, pattern:'[1-9]00'}
      // will map onto the table column XYZ.
      String key = md.getAttribute("id");
      if (key == null) {
        key = md.getPath();
      }
      columnIndexes.put(key, i);
    }
  }

  /**
   * Allows the plugin to inspect if a single record request was generated by a query.
   * 
   * @return true if the query is a retrieval by resource id.
   */
  boolean isIdentity() {
    return identityLookup;
  }

  /**
   * Reads the next row from the REST interface.
   * 
   * No recovery is needed from the query as the SQL engine will discard any rows that do not match
   * the WHERE clause, should any be provided. if a condition cannot be represented using the REST
   * API (see canEvaluate), then no request parameters will be generated.
   * 
   * @throws DriverException
   *           Thrown if there is a problem obtaining or parsing a page.
   */
  @Override
  public boolean read() throws DriverException {
    if (getQuery().aggregate != null) {
      // A COUNT(*) query produces exactly one row. pullTotalFromCount advances rowIndex to 1.
      if (rowIndex == 1) {
        return false;
      }
      return readImplCountStar();
    } else {
      // Rows before firstRow on the first fetched page are read and discarded.
      while (rowIndex < firstRow) {
        if (!readImpl()) {
          return false;
        }
        rowIndex++;
      }

      if (rowIndex == rowLimit) {
        return false;
      }
      rowIndex++;
      // The "current row" cursor has now been positioned.
      return readImpl();
    }
  }

  /**
   * Reads the "total" field of a COUNT(*) response.
   * 
   * @throws IOException
   */
  private void pullTotalFromCount() throws IOException {
    // rowIndex is incremented before parsing, so even a response without "total" counts as the
    // single aggregate row.
    rowIndex++;
    JsonToken jToken = null;
    while ((jToken = next()) != null) {
      switch (jToken) {
      case FIELD_NAME:
        if (_parser.getText().equals("total")) {
          jToken = next();
          if (jToken == null)
            return;
          // The value is parsed with Long.parseLong. A JSON null or a non-numeric total throws
          // NumberFormatException, which is not an IOException.
          totalCount = Long.parseLong(value(_parser));
          return;
        }

      }
    }
  }

  /**
   * Fetches a page and reads the total row count from it.
   * 
   * @return false if the page is empty.
   * @throws DriverException
   */
  private boolean readImplCountStar() throws DriverException {
    PageResponse r = page().getResponse();
    if (r.isEmpty()) {
      return false;
    }
    pageStream = r.getContent();
    try {
      _parser = CoreUtils.JSON_MAPPER.getFactory().createParser(pageStream);
      pullTotalFromCount();
    } catch (IOException e1) {
      throw session.getError().createException(e1, 10114, new Object[] { e1.getMessage() });
    }
    return true;
  }

  /**
   * Reads the next row of data. Throws an exception if the row cannot be read.
   * 
   * @throws DriverException
   *           Thrown if there is a problem reading the row.
   */
  private boolean readImpl() throws DriverException {
    Arrays.fill(rowValues, null);

    // While the current page has rows left, the next element must start with an object. Anything
    // else ends the page.
    if (rowsReadInPage < pageSize) {
      Expect e;
      try {
        e = expect(_parser, JsonToken.START_OBJECT, null);
        if (e != Expect.OK) {
          rowsReadInPage = pageSize;
          JsonToken ct = _parser.getCurrentToken();
          // Only after the first page's END_ARRAY, the response total replaces rowLimit. This
          // stops reading when fewer records exist than were requested.
          if (ct == JsonToken.END_ARRAY && pageNumber == 1) {
            // should only be done at the end of the first page.
            pullTotalFromStream();
            if (rowIndex > rowLimit) {
              return false;
            }
          }
        }

      } catch (IOException e1) {
        throw session.getError().createException(e1, 10116, new Object[] { e1.getMessage() });
      }
    }

    if (rowsReadInPage == pageSize) {
      // Close the old page.
      if (pageNumber > 0) {
        CoreUtils.closeQuietly(pageStream);
      }
      pageNumber++;
      rowsReadInPage = 0;

      if (pageNumber > 1 && fetchOnlyOnePage) {
        return false;
      }
      PageResponse r = page().getResponse();

      if (r.isEmpty()) {
        return false;
      }

      pageStream = r.getContent();
      try {
        _parser = CoreUtils.JSON_MAPPER.getFactory().createParser(pageStream);
        if (expect(_parser, JsonToken.START_OBJECT, null) != Expect.OK) {
          return false;
        }
        // Collection responses wrap rows in {"elements":[...]}. An id lookup response is the
        // record object itself.
        if (!identityLookup) {
          if (expect(_parser, JsonToken.FIELD_NAME, "elements") != Expect.OK) {
            return false;
          }
          if (expect(_parser, JsonToken.START_ARRAY, null) != Expect.OK) {
            return false;
          }
          if (expect(_parser, JsonToken.START_OBJECT, null) != Expect.OK) {
            return false;
          }
        }
      } catch (IOException e) {
        throw session.getError().createException(e, 10114, new Object[] { e.getMessage() });
      }
    }

    try {
      for (;;) {
        JsonToken t = next();
        // END_ARRAY here marks the end of the elements array. The page is marked exhausted, but
        // the current row is still returned.
        if (t == JsonToken.END_ARRAY) {
          rowsReadInPage = pageSize;
          return true;
        }
        if (t == JsonToken.FIELD_NAME) {
          if (_parser.getText().equals("fieldValues")) {
            Expect e = expect(_parser, JsonToken.START_ARRAY, null);
            if (e != Expect.OK) {
              return true;
            }

            pullFieldValues();

          } else if (_parser.getText().equals("authenticationScheme")) {
            Expect e = expect(_parser, JsonToken.START_OBJECT, null);
            if (e != Expect.OK) {
              return true;
            }
            pullAuthenticationSchemeValues();
          } else {
            Integer index = columnIndexes.get(_parser.getText());
            if (index == null) {
              // just skip the value.
              skipNestedObjects(next());
            } else {
              pullValues(index);
            }
          }
        }
        // Nested objects are consumed by the pull and skip helpers, so this END_OBJECT closes the
        // row itself.
        if (t == JsonToken.END_OBJECT) {
          rowsReadInPage++;
          return true;
        }
      }
    } catch (IOException e) {
      throw session.getError().createException(e, 10115, new Object[] { e.getMessage() });
    }
  }

  /**
   * Reads the value of the column at the given index from the stream.
   * 
   * @param index
   * @throws JsonParseException
   * @throws IOException
   */
  private void pullValues(Integer index) throws JsonParseException, IOException {
    ColumnMetadata cd = (ColumnMetadata) getQuery().getSelectColumn(index).getMetadata();
    if (cd.isArray()) {
      // Pull array of values separated by commas.
      pullArrayValues(_parser.getText());
    } else {
      next();
      rowValues[index] = value(_parser);
    }
  }

  /**
   * Skips a value on the stream. If the next value is a START_ARRAY or START_OBJECT, then read
   * until the correct closing array or object.
   * 
   * @throws IOException
   */
  private void skipNestedObjects(JsonToken t) throws IOException {
    // Scalar values are already consumed by the caller's next(), so nothing more needs to be
    // skipped.
    if (t == JsonToken.START_ARRAY || t == JsonToken.START_OBJECT) {
      Stack<JsonToken> s = new Stack<JsonToken>();
      s.push(t);
      JsonToken t2 = null;
      for (;;) {
        t2 = next();
        if (t2 == JsonToken.START_ARRAY || t2 == JsonToken.START_OBJECT) {
          s.push(t2);
          continue;
        } else {
          if (t2 == JsonToken.END_ARRAY) {
            // A closing token that does not match the top of the stack stops skipping, rather than
            // popping.
            if (s.peek() != JsonToken.START_ARRAY)
              break;
            s.pop();
          } else if (t2 == JsonToken.END_OBJECT) {
            if (s.peek() != JsonToken.START_OBJECT)
              break;
            s.pop();
          }
        }

        if (s.isEmpty()) {
          break;
        }
      }
    }
  }

  /**
   * Reads the column values of the "authenticationScheme" object.
   * 
   * @throws IOException
   */
  private void pullAuthenticationSchemeValues() throws IOException {
    JsonToken t = null;
    // Each field name is looked up. A field that is not mapped is skipped only by its name token,
    // so a nested value would be walked into.
    while ((t = next()) != JsonToken.END_OBJECT) {
      Integer index = columnIndexes.get(_parser.getText());
      if (index != null) {
        next();
        rowValues[index] = value(_parser);
      }
    }
  }

  /**
   * Reads the id and value pairs of the "fieldValues" array.
   * 
   * @throws IOException
   */
  private void pullFieldValues() throws IOException {
    String value = null;
    Integer index = null;
    while (next() != JsonToken.END_ARRAY) {
      switch (_parser.getCurrentToken()) {
      case START_OBJECT:
        value = null;
        index = null;
        break;
      case FIELD_NAME:
        if (_parser.getText().equals("id")) {
          next();
          index = columnIndexes.get(_parser.getText());
        } else if (_parser.getText().equals("value")) {
          next();
          value = value(_parser);
        }
        break;
      case END_OBJECT:
        // A pair is stored only when both its id matches a column and its value is non-null. A
        // missing id or value leaves the column unset.
        if (index != null && value != null) {
          rowValues[index] = value;
        }
        break;
      }
    }
  }

  /**
   * Reads an array and stores its values separated by commas.
   * 
   * @param fieldName
   * @throws IOException
   */
  private void pullArrayValues(String fieldName) throws IOException {
    StringBuilder v = new StringBuilder();
    String val = "";
    Integer index = columnIndexes.get(fieldName);
    while (next() != JsonToken.END_ARRAY) {
      val = value(_parser);
      // Null elements still produce a separator. For example, [1,null,3] becomes "1,,3".
      if (v.length() > 0) {
        v.append(",");
      }
      if (null != val) {
        v.append(val);
      }
    }
    if (null != index)
      rowValues[index] = v.toString();
  }

  /**
   * Reads the rest of the page for a "total" field, which sets the row limit. Stops at the end of
   * the enclosing object.
   * 
   * @throws IOException
   */
  private void pullTotalFromStream() throws IOException {
    JsonToken t = null;
    while ((t = next()) != null) {
      switch (t) {
      case FIELD_NAME:
        if (_parser.getText().equals("total")) {
          t = next();
          if (t == null) {
            return;
          }
          if (t == JsonToken.VALUE_NUMBER_INT) {
            // The total becomes the absolute row limit. A string total is used only when it parses
            // to 0 or more.
            rowLimit = _parser.getIntValue();
            return;
          } else if (t == JsonToken.VALUE_STRING) {
            int i = CoreUtils.parseInt(_parser.getText());
            if (i >= 0) {
              rowLimit = i;
            }
            return;
          }
        }
        break;
      case END_OBJECT:
        return;
      }
    }
  }

  private JsonToken next() throws JsonParseException, IOException {
    return _parser.nextToken();
  }

  enum Expect {
    OK, EOF, TYPE, NAME;
  }

  private Expect expect(JsonParser parser, JsonToken token, String name) throws IOException {
    JsonToken actual = next();
    if (actual == null) {
      return Expect.EOF;
    }
    if (actual != token) {
      return Expect.TYPE;
    } else {
      if (name != null) {
        if (!name.equals(parser.getText())) {
          return Expect.NAME;
        }
      }
    }
    return Expect.OK;
  }

  private String value(JsonParser parser) throws IOException {
    switch (parser.getCurrentToken()) {
    case VALUE_NUMBER_INT:
    case VALUE_NUMBER_FLOAT:
    case VALUE_STRING:
      return parser.getText();
    case VALUE_NULL:
      return null;
    case VALUE_FALSE:
      return Boolean.FALSE.toString();
    case VALUE_TRUE:
      return Boolean.TRUE.toString();
    default:
      return null;
    }

  }

  /**
   * Converts the text value of a column into a value of the column's type.
   */
  @Override
  public Object getData(int columnIndex) throws DriverException {

    String str = rowValues[columnIndex];
    if (str == null) {
      // No value was read for this column.
      return null;
    }

    ColumnMetadata md = (ColumnMetadata) getMetaField(columnIndex);

    if (str.trim().isEmpty()) {
      // Blank text stays an empty string for text columns and becomes null for any other type.
      return md.getType().isText() ? "" : null;
    }

    if (md.getType().getSqlType() == Types.BOOLEAN) {
      String trueValue = md.getAttribute("true");
      // The column's true and false attributes override the default "true" and "false" text. The
      // match ignores case.
      if (str.equalsIgnoreCase(trueValue == null ? "true" : trueValue)) {
        return true;
      }
      String falseValue = md.getAttribute("false");
      if (str.equalsIgnoreCase(falseValue == null ? "false" : falseValue)) {
        return false;
      }
      // Unrecognised boolean value.
      return null;
    }

    // Convert the value using the column's accessor.
    return this.getAccessor(session, columnIndex).parse(rowValues[columnIndex], md, session);
  }

  /**
   * @return The total value of the count(*) aggregate call.
   */
  @Override
  public Object getDataForAggregatedColumn(int nestedIndex, Aggregate aggregate) throws DriverException {
    return totalCount;
  }

  @Override
  protected boolean canParallelFetch() {
    return true;
  }

  @Override
  public Page createPage() throws DriverException {
    // Each page request copies the base parameters and adds a 1-based page number.
    RequestUrl params = new RequestUrl(baseParams);
    params.addParameter("page", Integer.toString(getCurrentPageNumber() + 1));
    HttpGet get = new HttpGet(params.toString());
    return new Page(session, this, get, ResponseType.STREAM_JSON);
  }
}
