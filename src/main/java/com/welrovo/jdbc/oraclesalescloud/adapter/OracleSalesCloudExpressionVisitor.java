/*
 * Turns a query's WHERE condition into one or more REST request URIs. generateExpressions builds a
 * base URI from the session request and the table's metadata constants, then walks the filter with
 * the visit methods. Those methods record key column values, finder candidates and one "q" filter
 * term in fields shared across calls. generateExpressions then applies the best finder or falls
 * back to the "q" term, and rejects any URI that still holds a {placeholder}. OR and IN conditions
 * either substitute parent key values into the path (parentKeyMode) or fan out into one URI per
 * value, each with its own "q" parameter.
 */
package com.welrovo.jdbc.oraclesalescloud.adapter;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.Session;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.Query;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.NotCondition;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.AndCondition;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.Condition;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.LikeCondition;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.CompareCondition;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.InCondition;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.BetweenCondition;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.IsNullCondition;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.ConstantCondition;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.OrCondition;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.ConditionVisitor;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.MetadataConstant;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.Column;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.Table;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.PathField;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class OracleSalesCloudExpressionVisitor extends ConditionVisitor {

	/**
	 * Raw finderList property of the FROM table, in the form "name:col1:col2;name2:col1". It is
	 * captured on the first equality comparison and parsed in generateExpressions.
	 */
	private String finderSpec = null;

	/**
	 * Maps a select-column index to the value compared against a key column. indexOf yields -1
	 * when the key column is not selected, so -1 can appear as a key.
	 */
	private Map<Integer, String> keyColValues = new HashMap<Integer, String>();

	public Map<Integer, String> getKeyColValueMap() {
		return keyColValues;
	}

	/**
	 * Caller-supplied set that this visitor clears and refills in place. Every visit reads its
	 * first element as the current template URI, so the set must hold at least one URI while
	 * visiting.
	 */
	private LinkedHashSet<OracleSalesCloudURI> uris = null;

	/**
	 * Session used to evaluate value expressions into constants.
	 */
	private Session evalContext = null;

	protected static final Map<String, String> defaultParams = new HashMap<String, String>();

	/**
	 * Set by canHandleOR or canHandleIN when the URI still holds a {placeholder}. OR and IN visits
	 * then write values into the path instead of adding "q".
	 */
	private boolean parentKeyMode;
	/**
	 * Select columns in select order; positions in this array are the keys of every key-value map
	 * built here.
	 */
	private Column[] columns;
	/**
	 * Set when an OR or IN fan-out has already put "q" on each URI, so the single fallback "q"
	 * does not overwrite those values.
	 */
	private boolean orQueryApplied = false;
	/**
	 * Exposed through hasFixup; set whenever a key value is recorded or a parent key is written
	 * into a path.
	 */
	private boolean fixupRequired = false;

	public OracleSalesCloudExpressionVisitor(Session evalContext, LinkedHashSet<OracleSalesCloudURI> uris) {
		this.evalContext = evalContext;
		this.uris = uris;
	}

	/**
	 * populateQueryFields must run first, because the visit methods look up column positions in
	 * "columns".
	 */
	public void generateExpressions(Query query, OracleSalesCloudSession session) {
		populateQueryFields(query);
		OracleSalesCloudRequest request = session.getRequest();

		StringBuilder uri = new StringBuilder();
		uri.append(request.getRestURI());

		MetadataConstant[] es = ((Table) query.getFromTable().getMetaObject()).getMetadataConstants();
		Map<PathField, Object> restParams = new HashMap<PathField, Object>();
		OSaCURIBuilder builder = new OSaCURIBuilder(query, session);
		// The builder produces the relative path, which may still contain {name} placeholders for
		// path keys. restParams is passed in and not read again here.
		uri.append(builder.generateExpression(restParams, es).getRelativeURI());
		OracleSalesCloudURI osacURI = new OracleSalesCloudURI(uri);
		uris.add(osacURI);
		// Only queryColumns is reset here; finders, finderValues, keyColValues and the flags keep
		// whatever an earlier call on this instance left in them.
		queryColumns.clear();
		Condition filter = query.getWhereCondition();
		// Comparisons and AND conditions are always visited. IN and OR conditions are visited only
		// when the check methods accept them. Other top-level condition types add no filter.
		if (filter instanceof CompareCondition || filter instanceof AndCondition) {
			filter.accept(this);
			osacURI.setKeyColValue(keyColValues);
		} else if (filter instanceof InCondition) {
			if (canHandleIN((InCondition) filter))
				filter.accept(this);
		} else if (filter instanceof OrCondition) {
			if (canHandleOR((OrCondition) filter))
				filter.accept(this);
		}

		if (filter instanceof AndCondition || filter instanceof CompareCondition) {
			// finder spec format: name:col1:col2;name2:col1...
			String[] finderVals = finderSpec == null ? null : finderSpec.split(";");
			if (finderVals != null) {
				for (String val : finderVals) {
					int pos = val.indexOf(':');
					if (pos != -1) {
						String cols = val.substring(pos + 1);
						String finderName = val.substring(0, pos);
						String[] split = cols.split(":");
						if (split != null) {
							ArrayList<String> vals = new ArrayList<String>(Arrays.asList(split));
							finderValues.put(finderName, vals);
						}
					}
				}

				// getOptimalFinder returns only names present in finderValues, so the list fetched
				// below is non-null.
				Map.Entry<String, ArrayList<OracleSalesCloudExpressionVisitor.FinderColumn>> optimalFinder = getOptimalFinder();
				if (optimalFinder != null) {
					this.finderApplied = true;
					ArrayList<String> arrayList = finderValues.get(optimalFinder.getKey());
					if (arrayList != null && !arrayList.isEmpty()) {
						ArrayList<OracleSalesCloudExpressionVisitor.FinderColumn> value = optimalFinder.getValue();
						StringBuilder finderParameter = new StringBuilder();
						// The parameter has the form name;term,term. For example, PrimaryKey with
						// one term gives "PrimaryKey;Id=5".
						finderParameter.append(optimalFinder.getKey()).append(';');
						boolean first = true;
						for (OracleSalesCloudExpressionVisitor.FinderColumn s : value) {
							if (first)
								first = false;
							else
								finderParameter.append(',');
							finderParameter.append(s.toString());
						}

						for (OracleSalesCloudURI newUri : uris) {
							newUri.setParameter("finder", finderParameter.toString());
						}
					}
				}
			}
			// Fallback when no finder or OR/IN fan-out applies. The single recorded comparison,
			// e.g. "Amount>=100", becomes "q" on every URI.
			if (!finderApplied && !orQueryApplied && !queryColumns.isEmpty()) {
				for (OracleSalesCloudURI newUri : uris) {
					newUri.setParameter("q", queryColumns.get(0).toString());
				}
			}
		}
		// a remaining {placeholder} means a required path key was not supplied
		for (OracleSalesCloudURI newUri : uris) {
			String s = newUri.toString();
			// For "/accounts/{PartyId}/contacts", the text between the braces, "PartyId", is
			// reported with schema.table in error 10700.
			int i = s.indexOf('{');
			if (i != -1) {
				Table metadataObject = (Table) query.getFromTable().getMetaObject();
				int j = s.indexOf('}', i + 1);
				throw com.welrovo.jdbc.oraclesalescloud.phoenix.api.ErrorFactory.create(10700,
						new Object[] { query.getFromTable().getMetaObject().getSchema().getName() + '.' + metadataObject.getName(),
								s.substring(i + 1, j) });
			}
		}
	}

	/**
	 * The select-column order fixed here is what the key-value maps index into.
	 */
	private void populateQueryFields(Query query) {
		int colCount = query.getColumnCount();

		int index = 0;
		this.columns = new Column[colCount];
		for (int i = 0; i < colCount; i++)
			this.columns[(index++)] = ((Column) query.getSelectColumn(i).getColumn());
	}

	private boolean finderApplied = false;
	private final LinkedHashMap<String, ArrayList<FinderColumn>> finders = new LinkedHashMap<String, ArrayList<FinderColumn>>();
	private final HashMap<String, ArrayList<String>> finderValues = new HashMap<String, ArrayList<String>>();

	/**
	 * A finder qualifies when its collected term count equals the column count in finderSpec; only
	 * counts are compared, not column names. PrimaryKey wins at once, and names containing ALTKEY
	 * are skipped. Otherwise the finder with the most terms wins, and ties go to the first one
	 * seen in insertion order. Example: ByName with 1 of 1 term and ByNameType with 2 of 2 terms
	 * gives ByNameType.
	 */
	private Map.Entry<String, ArrayList<FinderColumn>> getOptimalFinder() {
		Map.Entry<String, ArrayList<FinderColumn>> optimalFinder = null;
		Set<Map.Entry<String, ArrayList<FinderColumn>>> entrySet = finders.entrySet();
		for (Map.Entry<String, ArrayList<FinderColumn>> entry : entrySet) {
			if (finderValues.get(entry.getKey()) != null
					&& finderValues.get(entry.getKey()).size() == entry.getValue().size()) {
				if (entry.getKey().equalsIgnoreCase("PrimaryKey"))
					return entry;
				else if (!entry.getKey().toUpperCase().contains("ALTKEY")) {
					if (optimalFinder == null || entry.getValue().size() > optimalFinder.getValue().size()) {
						optimalFinder = entry;
					}
				}
			}
		}
		return optimalFinder;
	}

	@Override
	public void visit(AndCondition andExpr) {
		for (int i = 0; i < andExpr.getConditionCount(); i++) {
			Condition expr = andExpr.getCondition(i);
			if ((expr instanceof OrCondition)) {
				if (canHandleOR((OrCondition) expr))
					expr.accept(this);
			} else if ((expr instanceof InCondition)) {
				if (canHandleIN((InCondition) expr))
					expr.accept(this);
			} else {
				expr.accept(this);
				OracleSalesCloudURI firstUri = uris.iterator().next();
				firstUri.setKeyColValue(keyColValues);
			}
		}
	}

	@Override
	public void visit(OrCondition orExpr) {
		ArrayList<Column> arrColumns = new ArrayList<Column>(Arrays.asList(columns));
		String uri = uris.iterator().next().toString();
		// With no placeholder left, an earlier OR or IN has already split the paths.
		if (parentKeyMode && uri.indexOf('{') == -1) {
			// an earlier OR or IN already put the parent keys into the paths, one URI per key
			return;
		}
		if (parentKeyMode) {
			int i = uri.indexOf('{');
			int j = uri.indexOf('}', i + 1);
			// Substitution happens only when the OR column matches the placeholder name, ignoring
			// case.
			if (!((Column) ((CompareCondition) orExpr.getCondition(0)).getColumnReference().getColumn()).getName()
					.equalsIgnoreCase(uri.substring(i + 1, j)))
				return;
			uris.clear();
			for (int k = 0; k < orExpr.getConditionCount(); k++) {
				CompareCondition comp = (CompareCondition) orExpr.getCondition(k);
				if (comp.getValueExpression().evaluate(evalContext) != null) {
					String value = comp.getValueExpression().evaluate(evalContext).toString();
					// Index i-1 is the slash before '{'. "/accounts/{PartyId}/contacts" with value
					// 300 becomes "/accounts/300/contacts". Null values add no URI.
					String uriStr = uri.substring(0, i - 1) + '/' + value + uri.substring(j + 1);
					OracleSalesCloudURI newUri = new OracleSalesCloudURI(uriStr);
					Map<Integer, String> colValue = new HashMap<>();
					colValue.put(arrColumns.indexOf(comp.getColumnReference().getColumn()), value);
					newUri.setKeyColValue(colValue);
					fixupRequired = true;
					uris.add(newUri);
				}
			}
		} else {
			// Each non-null value gives a copy of the template with "q" set to name=value. All the
			// copies share the same key map. This path uses the column name, while
			// visit(CompareCondition) uses the column path. Example: Status = A OR Status = B
			// gives two URIs.
			Map<Integer, String> keyColValMap = uris.iterator().next().getKeyColValue();
			uris.clear();
			for (int k = 0; k < orExpr.getConditionCount(); k++) {
				CompareCondition comp = (CompareCondition) orExpr.getCondition(k);
				OracleSalesCloudURI newUri = new OracleSalesCloudURI(uri);
				String value = null;
				if (comp.getValueExpression().evaluate(evalContext) != null) {

					value = comp.getValueExpression().evaluate(evalContext).toString();
					StringBuilder restQueryValue = new StringBuilder();
					restQueryValue.append(comp.getColumnReference().getColumn().getName()).append('=').append(value);
					newUri.setParameter("q", restQueryValue.toString());
					newUri.setKeyColValue(keyColValMap);
					uris.add(newUri);
					orQueryApplied = true;
				}
			}
		}
	}

	boolean hasFixup() {
		return fixupRequired;
	}

    /**
     * Holds at most one term, because visit(CompareCondition) adds one only while the list is
     * empty.
     */
    private final ArrayList<FinderColumn> queryColumns = new ArrayList<FinderColumn>();

	@Override
	public void visit(CompareCondition comp) {
		ArrayList<Column> arrColumns = new ArrayList<Column>(Arrays.asList(columns));
		Column col = (Column) comp.getColumnReference().getColumn();
		// A key column's compared value is stored under its select position for the URIs.
		if (col.isKey()) {
			keyColValues.put(arrColumns.indexOf(comp.getColumnReference().getColumn()), comp.getValueExpression().evaluate(evalContext).toString());
			fixupRequired = true;
		}
		StringBuilder restQueryValue = new StringBuilder();
		restQueryValue.append(((Column) comp.getColumnReference().getColumn()).getPath());
		String val = null;
		if (comp.getValueExpression().evaluate(evalContext) != null) {
			val = comp.getValueExpression().evaluate(evalContext).toString();

		}
		// Type 21 is the one getOperator maps to "="; only equality feeds finders.
		if (comp.getCompareType() == 21) {
			String finderList = ((Column) comp.getColumnReference().getColumn()).getProperty("finderList");
			if (((Column) comp.getColumnReference().getColumn()).getTypeName().contains("DECIMAL")) {
				// Normalises decimals. "100.50" becomes "100.5" and "100.00" becomes "100".
				val = String.valueOf(new BigDecimal(val).stripTrailingZeros().toPlainString());
			}
			if (finderSpec == null) {
				finderSpec = ((Table) comp.getColumnReference().getTableReference().getMetaObject()).getProperty("finderList");
			}
			if (finderList != null) {
				// The column's finderList names every finder it belongs to. Each finder gets one
				// path=value term, and a repeated path (ignoring case) is not added twice.
				String[] split = finderList.split(":");
				for (String s : split) {
					FinderColumn finderColumn = new FinderColumn(restQueryValue.toString(), val, "=");
					if (finders.get(s) == null) {
						ArrayList<FinderColumn> value = new ArrayList<FinderColumn>();
						value.add(finderColumn);
						finders.put(s, value);
					} else {
						if (!finders.get(s).contains(finderColumn)) {
							finders.get(s).add(finderColumn);
						}
					}
				}
			}
		}
		String isQueryable = col.getProperty("queryable");
		String operator = getOperator(comp);
		int compOp = comp.getCompareType();
		// A term is recorded only when the operator is known, the type check passes, no term
		// exists yet and the column's queryable property is "true".
		if (operator != null && canPushDownQueryParameter(compOp, col) && queryColumns.isEmpty()) {
			FinderColumn fc = new FinderColumn(restQueryValue.toString(), val, operator);
			if (isQueryable != null && isQueryable.equalsIgnoreCase("true"))
				queryColumns.add(fc);
		}
	}

	/**
	 * Boolean columns are never pushed. Types 25, 22 and 26 (<=, >=, != per getOperator) are not
	 * pushed for VARCHAR or LONGVARCHAR columns.
	 */
	private boolean canPushDownQueryParameter(int compOp, Column col) {
		if (col.getDataType().getSqlType() == Types.BOOLEAN)
			return false;
		if ((compOp == 25
				|| compOp == 22
				|| compOp == 26) && (col.getDataType().getSqlType() == Types.VARCHAR || col.getDataType().getSqlType() == Types.LONGVARCHAR))
			return false;
		return true;
	}

	@Override
	public void visit(InCondition inExpr) {
		ArrayList<Column> arrColumns = new ArrayList<Column>(Arrays.asList(columns));
		String uri = uris.iterator().next().toString();
		Column col = (Column) inExpr.getColumnReference().getColumn();
		if (parentKeyMode && uri.indexOf('{') == -1) {
			// an earlier OR or IN already put the parent keys into the paths, one URI per key
			return;
		}
		if (parentKeyMode) {
			int i = uri.indexOf('{');
			int j = uri.indexOf('}', i + 1);
			uris.clear();
			for (Object objValue : inExpr.getValues(evalContext)) {
				// Same splice as in the OR visit. Every IN value yields one path URI keyed by the
				// column's select position.
				String uriStr = uri.substring(0, i - 1) + '/' + objValue.toString() + uri.substring(j + 1);
				OracleSalesCloudURI newUri = new OracleSalesCloudURI(uriStr);
				Map<Integer, String> colValue = new HashMap<Integer, String>();
				colValue.put(arrColumns.indexOf(col), objValue.toString());
				newUri.setKeyColValue(colValue);
				fixupRequired = true;
				uris.add(newUri);
			}
		} else {
			Map<Integer, String> keyColValMap = uris.iterator().next().getKeyColValue();
			uris.clear();
			// Each IN value becomes a URI with "q" set to name=value, sharing the first URI's key
			// map.
			for (int k = 0; k < inExpr.getValues(evalContext).length; k++) {
				OracleSalesCloudURI newUri = new OracleSalesCloudURI(uri);
				StringBuilder restQueryValue = new StringBuilder();
				restQueryValue.append(col.getName()).append('=').append(inExpr.getValues(evalContext)[k].toString());
				newUri.setParameter("q", restQueryValue.toString());
				newUri.setKeyColValue(keyColValMap);
				uris.add(newUri);
				orQueryApplied = true;
			}
		}
	}

	/**
	 * IS NULL, BETWEEN, constant, EXISTS, LIKE and NOT conditions leave the URIs unchanged.
	 */
	@Override
	public void visit(IsNullCondition expr) {
	}

	@Override
	public void visit(BetweenCondition expr) {
	}

	@Override
	public void visit(ConstantCondition expr) {
	}

	@Override
	public void visit(com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.ExistsCondition expr) {
	}

	@Override
	public void visit(LikeCondition expr) {
	}

	@Override
	public void visit(NotCondition expr) {
	}

	/**
	 * Accepts only when every branch is a type 21 comparison on the same column name, matched with
	 * case, and queryable is "true". The parentKeyMode side effect takes place even when a later
	 * check rejects the condition.
	 */
	private boolean canHandleOR(OrCondition orExpr) {
		boolean valid = true;
		for (int i = 0; i < orExpr.getConditionCount(); i++) {
			if (!(orExpr.getCondition(i) instanceof CompareCondition))
				return false;
		}
		Condition expr = orExpr.getCondition(0);
		String colName = expr.getColumnReference().getColumn().getName();
		if (((Table) expr.getColumnReference().getColumn().getTable()).getProperty("parent") != null) {
			if (uris.iterator().next().toString().indexOf('{') != -1)
				parentKeyMode = true;
		}
		for (int i = 0; i < orExpr.getConditionCount(); i++) {
			expr = orExpr.getCondition(i);
			if (!(expr instanceof CompareCondition))
				return false;
			CompareCondition comp = (CompareCondition) expr;
			if (comp.getCompareType() != 21) {
				return false;
			}
			Column col = (Column) expr.getColumnReference().getColumn();
			if (!col.getName().equals(colName))
				return false;
			String isQueryable = col.getProperty("queryable");
			if (!"true".equalsIgnoreCase(isQueryable))
				return false;
		}
		return valid;
	}

	/**
	 * With a placeholder present, it enters parentKeyMode and accepts only when the IN column name
	 * equals the placeholder and the table has a "parent" property. Without one, a missing
	 * queryable property is accepted, unlike in canHandleOR.
	 */
	private boolean canHandleIN(InCondition filter) {
		String uri = uris.iterator().next().toString();
		int i = uri.indexOf('{');
		int j = uri.indexOf('}', i + 1);
		Column col = (Column) filter.getColumnReference().getColumn();
		Table tObj = (Table) col.getTable();
		if (i != -1 && j != -1) {
			parentKeyMode = true;
			return uri.substring(i + 1, j).equals(col.getName()) && tObj.getProperty("parent") != null;
		}
		String isQueryable = col.getProperty("queryable");
		if (isQueryable != null && !isQueryable.equalsIgnoreCase("true"))
			return false;
		return true;
	}

	/**
	 * One filter term, rendered as path+operator+value, e.g. "Name=Smith". Equality compares paths
	 * only and ignores case, so contains() rejects a second term for the same path.
	 */
	class FinderColumn {
		private final String path;
		private final String value;
		private final String operator;

		public FinderColumn(String path, String value, String operator) {
			this.path = path;
			this.value = value;
			this.operator = operator;
		}

		@Override
		public String toString() {
			return path + operator + value;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof FinderColumn) || path == null || ((FinderColumn) o).path == null)
				return false;
			return path.equalsIgnoreCase(((FinderColumn) o).path);
		}

	}

	/**
	 * Any other compare type returns null, so visit(CompareCondition) records no "q" term for it.
	 */
	private String getOperator(CompareCondition expr) {
		switch (expr.getCompareType()) {
		case 21:
			return "=";
		case 23:
			return ">";
		case 22:
			return ">=";
		case 25:
			return "<=";
		case 24:
			return "<";
		case 26:
			return "!=";
		default:
			break;
		}
		return null;
	}
}
