package com.welrovo.jdbc.eloqua.adapter;

import com.welrovo.jdbc.eloqua.phoenix.api.RequestUrl;
import com.welrovo.jdbc.eloqua.phoenix.api.core.CoreUtils;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverException;
import com.welrovo.jdbc.eloqua.phoenix.api.query.Query;
import com.welrovo.jdbc.eloqua.phoenix.api.query.NotExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.AndExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.ConditionExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.ComparisonExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.IsNullExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.GreaterThanExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.EqualsExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.ContainsExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.UnsupportedExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.OrExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.ExpressionVisitor;
import com.welrovo.jdbc.eloqua.phoenix.api.query.EmptyExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.type.Timestamps;
import com.welrovo.jdbc.eloqua.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ColumnMetadata;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.TableMetadata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Visits conditions and tries to generate query parameters. If it visits a condition that cannot
 * be represented in the REST API then the pushable flag is cleared.
 */
public class RestExpressionVisitor extends ExpressionVisitor {

  /**
   * SimpleDateFormat is not thread-safe, so each static formatter is only used inside a block
   * synchronized on that formatter.
   */
  private static final SimpleDateFormat usDateFormat = new SimpleDateFormat("M/d/yyyy HH:mm:ss");
  private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

  /**
   * This flag starts true and is only ever cleared. Once any visited condition cannot be expressed
   * as REST parameters, canEvaluate reports false.
   */
  private boolean pushable = true;

  private final EloquaSession session;
  private HashMap<String, ArrayList<String>> pendingValues;
  private Nesting nesting;
  private StringBuilder searchBuilder;
  private String lastUpdatedFilter;

  RestExpressionVisitor(EloquaSession session) {
    this.session = session;
    pendingValues = new HashMap<String, ArrayList<String>>();
    searchBuilder = new StringBuilder();
  }

  static enum Nesting {
    AND, OR
  }

  /**
   * @param query
   *          The query that may drive parameters for the request.
   * @param request
   *          The request that will be adjusted with the correct query parameters.
   * @return true if the query generates a request that will return at most one record (because the
   *         query had a single record id). Returns false otherwise.
   * @throws DriverException
   */
  boolean generateParameters(Query query, RequestUrl request) throws DriverException {
    // The per-query state is reset first so that one visitor can be reused across calls to
    // generateParameters.
    ConditionExpression expression = query.getCondition();
    nesting = null;
    pendingValues.clear();
    searchBuilder.setLength(0);
    lastUpdatedFilter = null;
    if (expression != null && !session.getOptions().getBoolean("DebugDisablePushing")) {
      expression.accept(this);
    }
    TableMetadata metaObject = (TableMetadata) query.getTableReference().getMetaObject();
    ArrayList<String> ids = null;
    // By default the last endpoint is used, which is taken as the collection URI.
    String resource = metaObject.getEndpoints()[metaObject.getEndpoints().length - 1].getUri();
    if (pendingValues.size() > 0) {
      // A single id is requested through the resource URI rather than through a search.
      ids = pendingValues.get("id");
      if (ids != null) {
        // The id form of the URI is used only when there is exactly one id and the table has two
        // endpoints. Otherwise ids is set to null and the method returns false.
        if (ids.size() == 1 && metaObject.getEndpoints().length == 2) {
          resource = metaObject.getEndpoints()[0].getUri().replace("{id}", ids.get(0));
        } else {
          ids = null;
        }
        // The id entry is removed in both cases, so an id is never written into the search
        // parameter.
        pendingValues.remove("id");
      }
      // Each value becomes a space-separated key=value term. An OR on one column therefore
      // produces one term per value, for example "name=a name=b".
      for (Map.Entry<String, ArrayList<String>> entry : pendingValues.entrySet()) {
        for (String value : entry.getValue()) {
          if (searchBuilder.length() > 0) {
            searchBuilder.append(' ');
          }
          searchBuilder.append(entry.getKey()).append('=').append(value);
        }
      }
    }
    request.setPath(session.getRequest().getRestURI(resource));
    if (searchBuilder.length() > 0) {
      request.addParameter("search", searchBuilder.toString());
    }
    if (lastUpdatedFilter != null) {
      request.addParameter("lastUpdatedAt", lastUpdatedFilter);
    }
    return ids != null;
  }

  @Override
  public void visit(AndExpression andExpression) throws DriverException {
    // only use the outermost expression to generate the query, and ignore innermost expressions.
    if (nesting != null) {
      // Nested AND or OR expressions are not walked. Only the top-level comparisons generate
      // parameters.
      return;
    }
    nesting = Nesting.AND;
    // AND statements are fine for pushing unless a column appears more than once.
    ArrayList<String> columnNameList = new ArrayList<String>();
    for (int i = 0; i < andExpression.getOperandCount(); i++) {
      ConditionExpression sub = andExpression.getOperand(i);
      if (sub instanceof ComparisonExpression) {
        ComparisonExpression comp = (ComparisonExpression) sub;
        ColumnMetadata md = (ColumnMetadata) comp.getLeft().getColumnReference().getMetadata();
        // A repeated column clears the flag, and its second comparison is not visited. For
        // example, in "a>1 AND a<5" only "a>1" is recorded.
        if (columnNameList.size() > 0 && columnNameList.contains(md.getName())) {
          pushable = false;
        } else {
          columnNameList.add(md.getName());
          andExpression.getOperand(i).accept(this);
        }
      } else {
        pushable = false;
      }
    }
    // we no longer need the list of column names.
    columnNameList = null;
    // Resetting the nesting lets a later top-level expression be visited in full.
    nesting = null;
  }

  @Override
  public void visit(OrExpression orExpression) throws DriverException {
    // only use the outermost expression to generate the query, and ignore innermost expressions.
    if (nesting != null) {
      return;
    }
    nesting = Nesting.OR;

    // OR operator is not fine for pushing unless they all refer to the same column.
    ArrayList<String> columnNameList = new ArrayList<String>();
    for (int i = 0; i < orExpression.getOperandCount(); i++) {
      ConditionExpression sub = orExpression.getOperand(i);
      // Returning early leaves nesting set. Any further And or Or visits in the same pass then
      // return at once.
      if (!(sub instanceof ComparisonExpression)) {
        pushable = false;
        return;
      }
      ComparisonExpression comp = (ComparisonExpression) sub;
      ColumnMetadata md = (ColumnMetadata) comp.getLeft().getColumnReference().getMetadata();
      if (columnNameList.size() > 0 && !columnNameList.contains(md.getName())) {
        pushable = false;
        return;
      }
      columnNameList.add(md.getName());
    }
    // we no longer need the list of column names.
    columnNameList = null;

    // The operands are only visited after every one has passed the same-column check above. This
    // keeps a partly valid OR from adding values.
    for (int i = 0; i < orExpression.getOperandCount(); i++) {

      if (orExpression.getOperand(i) instanceof ComparisonExpression) {
        orExpression.getOperand(i).accept(this);
      }
    }
    // A comparison may have cleared the flag part way through. Dropping the pending values then
    // stops an incomplete OR from narrowing the search.
    if (!pushable) {
      pendingValues.clear();
    }
    nesting = null;
  }

  @Override
  public void visit(ComparisonExpression comparisonExpression) throws DriverException {
    ConditionExpression e = comparisonExpression.getLeft();
    ColumnMetadata md = (ColumnMetadata) e.getColumnReference().getMetadata();
    String argName = md.getPath();

    // An id comparison marks the condition as not pushable, but the value is still collected below
    // so it can be used in the resource URI.
    if (argName.toLowerCase().equals("id")) {
      pushable = false;
    }

    String searchType = md.getAttribute("select");
    // A select attribute of "-" marks the column as never searchable. Any other value replaces the
    // parameter name.
    if ("-".equals(searchType)) {
      pushable = false;
      return;
    } else if (searchType != null) {
      argName = searchType.toLowerCase();
    }
    Object val = comparisonExpression.evaluateValue(session, md.getDataType());
    if (val == null) {
      pushable = false;
      return;
    }
    String strVal = val.toString();
    boolean lastUpdateSearch = false;
    int invalidWildcards = -1;
    if (val instanceof TimestampValue) {
      TimestampValue tsValue = (TimestampValue) val;
      long millis = Timestamps.toMillis(tsValue);

      String searchFormat = md.getAttribute("search");
      lastUpdateSearch = "last".equals(searchFormat);
      // For "last" columns, operator 22 (>=) is sent in epoch seconds as the lastUpdatedAt filter.
      // Other operators use the ISO text form.
      if (lastUpdateSearch) {
        searchFormat = comparisonExpression.getOperator() == 22 ? "epoch" : "iso";
      }

      if (searchFormat == null) {
        // defaults to epoch seconds.
        strVal = Long.toString(millis / 1000);
      } else if ("epoch".equals(searchFormat)) {
        strVal = Long.toString(millis / 1000);

      } else if ("mdy".equals(searchFormat)) {
        // The session time-zone offset is subtracted before formatting, so the text shows that
        // zone's wall-clock time.
        Date date = new Date(millis - session.getTimeZoneOffset(millis));
        synchronized (usDateFormat) {
          strVal = usDateFormat.format(date);
        }
      } else if ("iso".equals(searchFormat)) {
        Date date = new Date(millis - session.getTimeZoneOffset(millis));
        synchronized (isoDateFormat) {
          strVal = isoDateFormat.format(date);
        }
      } else if ("none".equals(searchFormat)) {
        pushable = false;
        return;
      }
    } else if (val instanceof Boolean) {
      boolean boolVal = ((Boolean) val).booleanValue();
      strVal = boolVal ? md.getAttribute("true") : md.getAttribute("false");
      if (strVal == null) {
        strVal = boolVal ? "True" : "False";
      } else {
        if (strVal.indexOf('\'') > -1) {
          // Single quotes in a configured true or false text are doubled. The quote check below
          // then treats such a value as not pushable.
          strVal = strVal.replace("'", "''");
        }
      }
    }
    if (strVal.indexOf('\'') > -1) {
      // Values containing quotes are not pushed.
      pushable = false;
    }

    if (strVal.contains(" ")) {
      // Values containing spaces are wrapped in single quotes so that the space-separated search
      // terms stay intact.
      strVal = '\'' + strVal.replace("'", "''") + '\'';
    }
    if (lastUpdateSearch) {
      // lastUpdated search is special.
      if (comparisonExpression.getOperator() == 22) {
        lastUpdatedFilter = strVal;
        e.accept(this);
        return;
      } else {
        // other operators need a select name to be pushed.
        if (lastUpdateSearch && searchType == null) {
          pushable = false;
          return;
        }
      }
    }
    // 21 is equality, 27 is LIKE.
    if (comparisonExpression.getOperator() == 21) {
      // Equality values must not contain search wildcard characters, because these would change
      // the match.
      invalidWildcards = CoreUtils.indexOfAny(strVal, "?*[]{}");
      if (invalidWildcards > -1) {
        pushable = false;
        return;
      }
      ArrayList<String> pushedValues = pendingValues.get(argName);
      if (pushedValues == null) {
        pushedValues = new ArrayList<String>();
        pendingValues.put(argName, pushedValues);
      }
      pushedValues.add(strVal);
    } else if (comparisonExpression.getOperator() == 27) {
      // For LIKE, the SQL '_' has no equivalent, so it blocks pushing. The SQL '%' is converted to
      // the REST '*'.
      invalidWildcards = CoreUtils.indexOfAny(strVal, "_?*[]{}");
      if (invalidWildcards > -1) {
        pushable = false;
        return;
      }
      strVal = strVal.replace('%', '*');

      ArrayList<String> pushedValues = pendingValues.get(argName);
      if (pushedValues == null) {
        pushedValues = new ArrayList<String>();
        pendingValues.put(argName, pushedValues);
      }
      pushedValues.add(strVal);
    } else {
      String operand = null;
      switch (comparisonExpression.getOperator()) {
      case 23:
        operand = ">";
        break;
      case 22:
        operand = ">=";
        break;
      case 24:
        operand = "<";
        break;
      case 25:
        operand = "<=";
        break;
      case 26:
        operand = "!=";
        break;
      }
      if (operand != null) {
        // The separator is added before the id check. An id comparison can therefore leave a stray
        // space in the search text.
        if (searchBuilder.length() > 0) {
          searchBuilder.append(' ');
        }
        if (argName.toLowerCase().equals("id")) {
          // Use the GET URI when searching by id.
          return;
        }
        searchBuilder.append(argName).append(operand).append(strVal);
      } else {
        return;
      }
    }
    // The left side is visited so that nested conditions in the column expression are also
    // checked.
    e.accept(this);
  }

  /**
   * Visits the condition to see if it can be represented in REST without information loss.
   * 
   * @param condition
   *          The condition to inspect.
   * @return true if the condition can be pushed to the REST API.
   */
  public boolean canEvaluate(ConditionExpression condition) {
    // The flag is sticky, so this result also reflects any earlier visits on the same instance.
    condition.accept(this);
    return pushable;
  }

  @Override
  public void visit(IsNullExpression isNullExpression) throws DriverException {
    pushable = false;
  }

  @Override
  public void visit(EqualsExpression equalsExpression) throws DriverException {
    pushable = false;
  }

  @Override
  public void visit(GreaterThanExpression greaterThanExpression) throws DriverException {
    pushable = false;
  }

  @Override
  public void visit(UnsupportedExpression unsupportedExpression) throws DriverException {
    pushable = false;

  }

  @Override
  public void visit(ContainsExpression containsExpression) throws DriverException {
    pushable = false;
  }

  @Override
  public void visit(EmptyExpression emptyExpression) throws DriverException {
  }

  @Override
  public void visit(NotExpression notExpression) throws DriverException {
    pushable = false;

  }

}
