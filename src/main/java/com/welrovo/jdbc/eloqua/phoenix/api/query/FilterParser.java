/*
 * Splits SQL text into tokens and parses the WHERE part by recursive descent (OR over AND over
 * primary) into condition nodes resolved against one table's columns. Parameter markers are
 * numbered on from the count before the WHERE. A bad token, unknown column, missing parameter or
 * unexpected trailing text makes parse return null.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.query;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.TableHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the WHERE of a statement on one table as a condition the adapter can hand to the service:
 * comparisons of a column with a literal or a parameter, LIKE, IS NULL, joined by AND/OR with
 * parentheses. Anything else gives no condition (the SQL engine then filters all rows).
 */
public class FilterParser {
	private final List<String> tokens;
	private final TableHandle table;
	private final Map<Integer, Object> params;
	private int pos;
	private int paramIndex;

	/**
	 * Fail is thrown only to unwind the recursion to parse; it records no stack trace and allows
	 * no suppression.
	 */
	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail() {
			super(null, null, false, false);
		}
	}

	private FilterParser(List<String> tokens, TableHandle table, Map<Integer, Object> params) {
		this.tokens = tokens;
		this.table = table;
		this.params = params;
	}

	/** The tokens of SQL text: quoted texts and names keep their quotes. */
	public static List<String> tokenize(String sql) {
		List<String> out = new ArrayList<>();
		int i = 0, n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'' || c == '"') {
				int j = i + 1;
				// A doubled quote inside the text counts as an escape: the ++j in the condition
				// steps over the first quote, so 'it''s' stays one token. An unclosed quote takes
				// the rest of the text.
				while (j < n && (sql.charAt(j) != c || (j + 1 < n && sql.charAt(j + 1) == c && ++j > 0))) {
					j++;
				}
				out.add(sql.substring(i, Math.min(j + 1, n)));
				i = j + 1;
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$') {
				int j = i;
				// Names, numbers and qualified names such as t.col run together as one token, so
				// 1.5 is a single token.
				while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || "_.$".indexOf(sql.charAt(j)) >= 0)) {
					j++;
				}
				out.add(sql.substring(i, j));
				i = j;
			} else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
				while (i < n && sql.charAt(i) != '\n') {
					i++;
				}
			} else if ((c == '<' || c == '>' || c == '!') && i + 1 < n && (sql.charAt(i + 1) == '=' || (c == '<' && sql.charAt(i + 1) == '>'))) {
				out.add(sql.substring(i, i + 2));
				i += 2;
			} else {
				out.add(String.valueOf(c));
				i++;
			}
		}
		return out;
	}

	/**
	 * The condition of the WHERE that starts at token whereAt of tokens; params are the statement's
	 * parameters by position, and paramsBefore the count of ? markers before the WHERE.
	 */
	public static ConditionExpression parse(List<String> tokens, int whereAt, int paramsBefore, TableHandle table, Map<Integer, Object> params) {
		FilterParser p = new FilterParser(tokens, table, params);
		// Parsing starts just after the WHERE token. Marker counting starts at paramsBefore, so
		// the first ? here reads key paramsBefore + 1.
		p.pos = whereAt + 1;
		p.paramIndex = paramsBefore;
		try {
			ConditionExpression e = p.or();
			// A full parse must end at the end of the tokens or at a clause keyword; a leftover
			// token such as a stray ')' makes the whole filter null.
			if (p.pos < tokens.size() && !isEnd(tokens.get(p.pos))) {
				return null;
			}
			return e;
		} catch (Fail f) {
			return null;
		}
	}

	private static boolean isEnd(String t) {
		return t.equalsIgnoreCase("ORDER") || t.equalsIgnoreCase("GROUP") || t.equalsIgnoreCase("LIMIT")
				|| t.equalsIgnoreCase("FETCH") || t.equalsIgnoreCase("OFFSET") || t.equals(";");
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : "";
	}

	private String next() {
		if (pos >= tokens.size()) {
			throw new Fail();
		}
		return tokens.get(pos++);
	}

	private ConditionExpression or() {
		List<ConditionExpression> list = new ArrayList<>();
		list.add(and());
		while (peek().equalsIgnoreCase("OR")) {
			pos++;
			list.add(and());
		}
		return list.size() == 1 ? list.get(0) : new OrExpression(list);
	}

	private ConditionExpression and() {
		List<ConditionExpression> list = new ArrayList<>();
		list.add(primary());
		while (peek().equalsIgnoreCase("AND")) {
			pos++;
			list.add(primary());
		}
		return list.size() == 1 ? list.get(0) : new AndExpression(list);
	}

	private ConditionExpression primary() {
		if (peek().equals("(")) {
			pos++;
			ConditionExpression e = or();
			if (!next().equals(")")) {
				throw new Fail();
			}
			return e;
		}
		// After a column, only a comparison, LIKE, IS NULL or IS NOT NULL is accepted; a literal
		// on the left or a function call fails the parse.
		ColumnHandle column = column(next());
		String op = next().toUpperCase();
		switch (op) {
		case "=": return new ComparisonExpression(column, ComparisonExpression.EQ, value());
		case ">=": return new ComparisonExpression(column, ComparisonExpression.GE, value());
		case ">": return new ComparisonExpression(column, ComparisonExpression.GT, value());
		case "<": return new ComparisonExpression(column, ComparisonExpression.LT, value());
		case "<=": return new ComparisonExpression(column, ComparisonExpression.LE, value());
		case "<>":
		case "!=": return new ComparisonExpression(column, ComparisonExpression.NE, value());
		case "LIKE": return new ComparisonExpression(column, ComparisonExpression.LIKE, value());
		// IS NOT NULL parses, but it gives an UnsupportedExpression instead of a column condition.
		case "IS":
			if (peek().equalsIgnoreCase("NOT")) {
				pos++;
				if (!next().equalsIgnoreCase("NULL")) {
					throw new Fail();
				}
				return new UnsupportedExpression();
			}
			if (!next().equalsIgnoreCase("NULL")) {
				throw new Fail();
			}
			return new IsNullExpression(column);
		default:
			throw new Fail();
		}
	}

	private ColumnHandle column(String token) {
		String name = token;
		if (name.startsWith("\"")) {
			// A quoted name drops its quotes and undoubles inner quotes. An unquoted qualified
			// name keeps only the part after its last dot, so a.b.col looks up col.
			name = name.substring(1, name.length() - 1).replace("\"\"", "\"");
		} else if (name.indexOf('.') >= 0) {
			name = name.substring(name.lastIndexOf('.') + 1);
		}
		ColumnHandle c = table.findColumn(name);
		if (c == null) {
			throw new Fail();
		}
		return c;
	}

	private Object value() {
		String t = next();
		if (t.equals("?")) {
			// Each ? takes the next key in order: with two markers before the WHERE, the first one
			// here reads params.get(3). A key with no binding fails the whole filter.
			Integer key = ++paramIndex;
			if (!params.containsKey(key)) {
				throw new Fail();
			}
			return params.get(key);
		}
		// A TIMESTAMP or DATE keyword is skipped, so the quoted literal after it comes back as a
		// plain string.
		if (t.equalsIgnoreCase("TIMESTAMP") || t.equalsIgnoreCase("DATE")) {
			t = next();
		}
		if (t.startsWith("'")) {
			return t.substring(1, t.length() - 1).replace("''", "'");
		}
		if (t.equals("-")) {
			t = "-" + next();
		}
		if (t.equalsIgnoreCase("TRUE") || t.equalsIgnoreCase("FALSE")) {
			return Boolean.valueOf(t);
		}
		if (!t.isEmpty() && (Character.isDigit(t.charAt(0)) || t.charAt(0) == '-')) {
			return new java.math.BigDecimal(t);
		}
		throw new Fail();
	}
}
