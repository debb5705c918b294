/*
 * Turns a filter expression tree into query text by double dispatch. generateExpression calls
 * accept on the root, each node calls back the matching visit method, and every visit appends its
 * piece to the one StringBuilder this object owns. Column and relationship visits decide whether
 * to prefix names with an object name. They share the suppressQualifier flag, which a relationship
 * sets while its operand is written and then clears. Values are converted through the QueryContext
 * given at construction and formatted by the column's OracleServiceCloudMetaField. Text
 * accumulates across calls, so clear must run before an instance is reused for another expression.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.QueryContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaRelationship;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.AndFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.ColumnExpression;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.ComparisonFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.EmptyFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.Expression;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.ExpressionVisitor;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.InFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.IsNotNullFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.IsNullFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.NotFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.OrFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.RelationshipExpression;

import java.util.ArrayList;
import java.util.List;

public class OracleServiceCloudExpressionGenerator extends ExpressionVisitor {
	private final StringBuilder sql;

	private final QueryContext context;

	/**
	 * True while a relationship's operand is being written, so that nested column and relationship
	 * names are not prefixed a second time.
	 */
	private boolean suppressQualifier;

	public OracleServiceCloudExpressionGenerator(QueryContext context) {
		sql = new StringBuilder();
        this.context = context;
	}

	@Override
	public void visit(AndFilter filter) throws PhoenixException {
		// Wraps each child in parentheses and joins them with AND, so children A and B give "(A)
		// AND (B)"; a filter with no children adds nothing.
		boolean first = true;
		for (int i = 0, count = filter.getChildCount(); i < count; i++) {
			if (!first) {
				sql.append(" AND ");
			}

			Expression childFilter = filter.getChild(i);
			sql.append('(');
			childFilter.accept(this);
			sql.append(')');

			first = false;
		}
	}

	/**
	 * Same as the AND visit but with OR; the parentheses keep each child's own grouping intact.
	 */
	@Override
	public void visit(OrFilter filter) throws PhoenixException {
		boolean first = true;
		for (int i = 0; i < filter.getChildCount(); i++) {
			if (!first) {
				sql.append(" OR ");
			}

			Expression childFilter = filter.getChild(i);
			sql.append("(");
			childFilter.accept(this);
			sql.append(")");

			first = false;
		}
	}

	@Override
	public void visit(ComparisonFilter filter) throws PhoenixException {
		Expression topExpression = filter.getOperand();

		OracleServiceCloudMetaField column = (OracleServiceCloudMetaField)topExpression.getColumnReference().getMetaField();

		// The value is converted to the column's HSQL type before the operand is written, so if
		// getValue throws, nothing has been appended yet.
		Object element = filter.getValue(context, column.getHSqlType());
		topExpression.accept(this);

		// A null value turns = and != into IS and IS NOT, which are then followed by whatever
		// formatValueForNativeCommand writes for null.
		sql.append(getCompareOperator(filter.getOperator(), element));

		// Special values TODAY and NOW
		if (filter.hasSpecialValue(661)) {
			sql.append("TODAY");
		} else if (filter.hasSpecialValue(716)) {
			sql.append("NOW");
		} else {
			column.formatValueForNativeCommand(sql, element);
		}
	}

	@Override
	public void visit(InFilter filter) throws PhoenixException {
		Expression topExpression = filter.getOperand();
		topExpression.accept(this);

		OracleServiceCloudMetaField column = (OracleServiceCloudMetaField)topExpression.getColumnReference().getMetaField();
		Object[] values = filter.getValues(context, column.getHSqlType());

		// Find negative values in the list.  For these we will generate some "OR
		// X IS NULL" or "OR X = <negative value>" clauses after the "IN (...)".
		List<Object> negatives = findNegativeValues(values);

		// If all values are negative, don't generate an "IN" clause.
		if (negatives.size() != values.length || values.length == 0) {
			sql.append(" IN (");
			if (values.length == 0) {
				sql.append("NULL");
			} else {
				boolean first = true;
				for (Object value : values) {
					if (!negatives.contains(value)) {
						if (!first) {
							sql.append(",");
						}
						column.formatValueForNativeCommand(sql, value);
						first = false;
					}
				}
			}
			sql.append(")");
		}

		// If there are negative values, generate extra OR clauses.
        for (int i = 0; i < negatives.size(); i++) {
            if ((negatives.size() != values.length || values.length == 0) || i > 0) {
                sql.append(" OR ");
                filter.getOperand().accept(this);
            }
            Object negativeValue = negatives.get(i);
            if (negativeValue == null) {
                sql.append(" IS ");
            } else {
                sql.append(" = ");
            }
            // Negative values are written with their own toString rather than
            // formatValueForNativeCommand, and a null value appends the text null.
            sql.append(negativeValue);
        }
	}

	private List<Object> findNegativeValues(Object[] values) {
		List<Object> negatives = new ArrayList<Object>();
		for (Object value : values) {
			// Null counts as negative, and so does an Integer, Long or Double below zero; other
			// types such as BigDecimal never do, and duplicate values are kept.
			if (value == null 
                    || (value instanceof Integer && ((Integer)value).intValue() < 0)
                    || (value instanceof Long && ((Long)value).longValue() < 0L)
                    || (value instanceof Double && ((Double)value).doubleValue() < 0D)) {
				negatives.add(value);
			}
		}
		return negatives;
	}

	@Override
	public void visit(IsNullFilter filter) throws PhoenixException {
		Expression childFilter = filter.getOperand();
		childFilter.accept(this);
		sql.append(" IS NULL");
	}

	@Override
	public void visit(EmptyFilter filter) throws PhoenixException {
		// Do nothing.
	}

	@Override
	public void visit(NotFilter filter) throws PhoenixException {
		sql.append("NOT (");
		Expression childFilter = filter.getOperand();
		childFilter.accept(this);
		sql.append(")");
	}

	private static String getCompareOperator(int operator, Object element) {
		// Operator codes 21 to 27 map to the operator text; any other code returns null, which
		// StringBuilder.append writes as "null".
		switch (operator) {
            case 21:
                return (element == null) ? " IS " : " = ";
            case 22:
                return " >= ";
            case 23:
                return " > ";
            case 24:
                return " < ";
            case 25:
                return " <= ";
            case 26:
                return (element == null) ? " IS NOT " : " != ";
            case 27:
                return " LIKE ";
            default:
                break;
		}
		return null;
	}

	@Override
	public void visit(RelationshipExpression filter) throws PhoenixException {
		MetaRelationship relationship = filter.getRelationshipReference().getRelationship();
		String aliasName = relationship.getName();
		OracleServiceCloudMetaObject relMetaObject = (OracleServiceCloudMetaObject)relationship.getObject();
		String primaryClassName = relMetaObject.getPrimaryObjectName();
		if (primaryClassName == null) {
			// Falls back to the related object's own name when it has no primary object name.
			primaryClassName = relationship.getObject().getName();
		}

		// If the outer relationship is not the same as the inner, then we need to
		// qualify the inner relationship names.
		suppressQualifier = suppressQualifier || aliasName.equals(primaryClassName);
		if (!suppressQualifier) {
			sql.append(primaryClassName);
			sql.append(".");
			suppressQualifier = true;
		}

		sql.append(aliasName);
		sql.append(".");
		filter.getOperand().accept(this);
		// Reset to false rather than restored, so whatever is visited after this relationship is
		// again checked for qualification.
		suppressQualifier = false;
	}

	@Override
	public void visit(ColumnExpression filter) throws PhoenixException {
		OracleServiceCloudMetaField column
                = (OracleServiceCloudMetaField)filter.getColumnReference().getMetaField();
        OracleServiceCloudMetaObject mco
                = (OracleServiceCloudMetaObject)column.getOwner();

        String warehouseName = mco.getName();
        String queryString = column.getName();

		// The column name may already contain the table name as a prefix
		String primaryClassName = mco.getPrimaryObjectName();
		// Inside a relationship the prefix is already written, so only the column's query-safe
		// name follows.
		if (suppressQualifier) {
			// do nothing
		} else {
			if (!isQualified(primaryClassName, warehouseName, queryString)) {
				sql.append(warehouseName);
				sql.append(".");
			}
		}
		sql.append(column.getQuerySafeName());
	}

	/**
	 * Tests the column's raw name, not its query-safe name, for a "<primary name>." prefix or,
	 * when there is no primary name, a "<object name>." prefix. For example, "Org.Name" under
	 * primary name "Org" is not prefixed again.
	 */
	private boolean isQualified(String primaryClassName, String warehouseName, String queryName) {
		if (primaryClassName != null) {
			return (queryName.startsWith(primaryClassName + "."));
		} else {
			return (queryName.startsWith(warehouseName + "."));
		}
	}

	@Override
	public void visit(IsNotNullFilter filter) throws PhoenixException {
		Expression topExpr = filter.getOperand();
		topExpr.accept(this);
		sql.append(" IS NOT NULL");
	}

	/**
	 * Appends to whatever earlier calls left in the buffer and returns the whole buffer.
	 */
	public String generateExpression(Expression expression) throws PhoenixException {
		expression.accept(this);
		return sql.toString();
	}

	/**
	 * Empties the buffer only; suppressQualifier is left as it is.
	 */
	public void clear() {
		sql.setLength(0);
	}
}
