/*
 * Walks a query condition tree and writes a filter string where each column appears as '{{query
 * property}}' with an operator and a quoted value, sibling terms wrapped in parentheses and joined
 * by AND or OR. canEvaluate runs the walk to learn whether every node could be translated, and
 * generateEloquaExpressionLanguage runs it on a fresh buffer to get the text. Both share the
 * supported flag and the output buffer, and an untranslatable node clears the flag instead of
 * throwing.
 */
package com.welrovo.jdbc.eloqua.adapter;

import com.welrovo.jdbc.eloqua.phoenix.api.DriverException;
import com.welrovo.jdbc.eloqua.phoenix.api.query.AndExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.ComparisonExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.ConditionExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.ContainsExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.EmptyExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.EqualsExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.ExpressionGroup;
import com.welrovo.jdbc.eloqua.phoenix.api.query.ExpressionVisitor;
import com.welrovo.jdbc.eloqua.phoenix.api.query.GreaterThanExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.IsNullExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.NotExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.OrExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.UnsupportedExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ColumnMetadata;

import java.text.SimpleDateFormat;

public class BulkExpressionVisitor extends ExpressionVisitor {

	/**
	 * SimpleDateFormat is not thread-safe, so each use of this shared instance is synchronized on
	 * it.
	 */
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Starts true and is only ever cleared, so once any walk meets an untranslatable node this
	 * instance keeps reporting false.
	 */
	private boolean supported = true;
	private final EloquaSession session;
	private boolean orMode;
	private StringBuilder expression;

	BulkExpressionVisitor(EloquaSession session) {
		this.session = session;
		this.expression = new StringBuilder();
	}

	String generateEloquaExpressionLanguage(ConditionExpression expression, boolean orMode) throws DriverException {
		this.orMode = orMode;
		this.expression = new StringBuilder();
		expression.accept(this);
		return this.expression.length() == 0 ? null : this.expression.toString();
	}

	@Override
	public void visit(AndExpression expression) throws DriverException {
		andor(expression, "AND");
	}

	@Override
	public void visit(OrExpression expression) throws DriverException {
		if (orMode) {
			supported = false;
		} else {
			// The flag is checked after the walk and never reset, so an earlier failure also
			// discards this OR's output.
			int orig = this.expression.length();
			andor(expression, "OR");
			if (!supported) {
				// n.b. partial translations of OR should be discarded entirely
				this.expression.setLength(orig); // revert to a stable state
			}
		}
	}

	private void andor(ExpressionGroup expression, String logicalOperator) throws DriverException {
		boolean success = false;
		for (int i = 0; i < expression.size(); i++) {
			int revert = this.expression.length();
			// Only the first written term opens with a bare parenthesis; two comparisons give
			// ('{{a}}'='1') AND ('{{b}}'='2').
			this.expression.append(success ? " "+logicalOperator+" (" : "(");
			int position = this.expression.length();
			// Nested groups and other non-comparison children are not descended into; they clear
			// the flag and write nothing.
			if (expression.get(i) instanceof ComparisonExpression) {
				expression.get(i).accept(this);
			} else {
				supported = false;
			}
			// If the child added nothing, the opening parenthesis and joiner are removed so no
			// empty () remains.
			if (position == this.expression.length()) {
				this.expression.setLength(revert);
			} else {
				this.expression.append(')');
				success = true;
			}
		}
	}

	@Override
	public void visit(ComparisonExpression expression) throws DriverException {
		final ConditionExpression condition = expression.getCondition();
		final ColumnMetadata column = (ColumnMetadata)condition.getColumn().getMetadata();
		// Converts the operand to the column's value type; null means it cannot, and the term is
		// refused.
		final Object value = expression.evaluate(session, column.getValue());

		// Columns whose select property is "-" cannot be filtered on, nor can a value that is not
		// one of the column's type.
		if ("-".equals(column.getProperty("select")) || value == null) {
			supported = false; // even in OR mode
			return;
		}

		String stringValue;
		if (value instanceof Boolean) {
			boolean b = ((Boolean)value).booleanValue();
			// Booleans take the column's true or false property, falling back to True or False,
			// with single quotes doubled.
			stringValue = b ? column.getProperty("true") : column.getProperty("false");
			if (stringValue == null) {
				stringValue = b ? "True" : "False";
			} else if (stringValue.indexOf('\'') > -1) {
				stringValue = stringValue.replace("'", "''");
			}
		} else if (value instanceof TimestampValue) {
			final TimestampValue timeStamp = (TimestampValue)value;
			// 1 second and 500000000 nanos give 1500 ms; the session's zone offset at that instant
			// is then subtracted before formatting.
			final long date = timeStamp.getSeconds()*1000L + timeStamp.getNanos()/1000000;
			final long adjusted = date-session.getTimeZoneOffset(date);
			synchronized (timestampFormat) {
				stringValue = timestampFormat.format(adjusted);
			}
		} else {
			stringValue = column.formatValue(value, session);
			// Other values are not escaped, so any single quote refuses the term.
			if (stringValue.indexOf('\'') > -1) {
				supported = false;
				return;
			}
		}

		String operator = null;
		// Codes 21 to 27 map to symbols; any other code writes nothing, so andor drops the
		// parentheses without clearing the flag.
		switch (expression.getOperator()) {
		case 21: operator = "="; break;
		case 22:  operator = ">="; break;
		case 23: operator = ">"; break;
		case 24: operator = "<"; break;
		case 25: operator = "<="; break;
		case 26: operator = "!="; break;
		case 27: operator = "~"; break;
		}

		if (operator != null) {
			this.expression.append(column(column)).append(operator).append('\'').append(stringValue).append('\'');
			// The wrapped condition is visited after the term is written, so its own visitor can
			// append to the same buffer.
			condition.accept(this);
		}
	}

	@Override
	public void visit(IsNullExpression expression) throws DriverException {
		supported = false;
	}

	@Override
	public void visit(EqualsExpression expression) throws DriverException {
		final ConditionExpression next = expression.getCondition();
		final ColumnMetadata column = (ColumnMetadata)next.getColumn().getMetadata();
		this.expression.append(column(column)).append("=''");
		next.accept(this);
	}

	@Override
	public void visit(GreaterThanExpression expression) throws DriverException {
		final ConditionExpression next = expression.getCondition();
		final ColumnMetadata column = (ColumnMetadata)next.getColumn().getMetadata();
		this.expression.append(column(column)).append(">''");
		next.accept(this);
	}

	@Override
	public void visit(UnsupportedExpression expression) throws DriverException {
		supported = false; // implementation does not support this feature
	}

	@Override
	public void visit(ContainsExpression expression) throws DriverException {
		supported = false; // implementation does not support this feature
	}

	@Override
	public void visit(EmptyExpression expression) throws DriverException {
		// nothing to translate
	}

	@Override
	public void visit(NotExpression expression) throws DriverException {
		supported = false; // implementation does not support this feature
	}

	/**
	 * A query property of x is written as '{{x}}'.
	 */
	private StringBuilder column(ColumnMetadata column) {
		final StringBuilder builder = new StringBuilder();
		builder.append("'{{").append(column.getProperty("query")).append("}}'");
		return builder;
	}

	/**
	 * Appends to the current buffer, which generateEloquaExpressionLanguage later replaces; the
	 * result also reflects failures from earlier calls.
	 */
	public boolean canEvaluate(ConditionExpression expression, boolean orMode) {
		this.orMode = orMode;
		expression.accept(this);
		return supported;
	}

}
