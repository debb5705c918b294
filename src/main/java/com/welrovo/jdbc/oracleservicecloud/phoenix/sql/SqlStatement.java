/*
 * Turns SQL text into a parsed statement in two passes: tokenize splits the text into
 * kind-and-text pairs, then a recursive-descent parser walks them with the cursor pos, filling the
 * kind, table, column and value lists, the WHERE tree and the ORDER BY items. Conditions form a
 * tree of Condition nodes with NOT binding tightest, then AND, then OR. Parameter markers are
 * numbered in order of appearance and resolved later through Value.resolve against the caller's
 * array. Result names and types are not set by parsing; setResult stores them afterwards.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.sql;

import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.List;

/**
 * One SQL statement on one table, parsed: SELECT [DISTINCT] columns|*|COUNT(*) FROM table
 * [WHERE condition] [ORDER BY column [ASC|DESC], ...]; INSERT INTO table (columns) VALUES
 * (values); UPDATE table SET column = value, ... [WHERE condition]; DELETE FROM table [WHERE
 * condition]. Conditions combine comparisons (=, <>, !=, <, <=, >, >=, LIKE), IN lists and IS
 * [NOT] NULL with AND, OR, NOT and parentheses. A value is a literal or a parameter marker (?).
 */
public class SqlStatement {
	public enum Kind {
		SELECT, INSERT, UPDATE, DELETE
	}

	/** A value: a literal, or parameter number index (0-based) when index >= 0. */
	public static final class Value {
		public final Object literal;
		public final int parameterIndex;

		Value(Object literal, int parameterIndex) {
			this.literal = literal;
			this.parameterIndex = parameterIndex;
		}

		public Object resolve(Object[] parameters) throws SQLException {
			if (parameterIndex < 0) {
				return literal;
			}
			// The parameters array must hold at least getParameterCount entries; the third marker,
			// index 2, against a two-element array gives "Parameter 3 is not set" with SQLState
			// 07001.
			if (parameterIndex >= parameters.length) {
				throw new SQLException("Parameter " + (parameterIndex + 1) + " is not set", "07001");
			}
			return parameters[parameterIndex];
		}
	}

	/** A condition node: op is AND, OR, NOT, IN, ISNULL, ISNOTNULL or a comparison operator. */
	public static final class Condition {
		/**
		 * column is null for AND, OR and NOT; values is null for those and for ISNULL and
		 * ISNOTNULL; children is set only for AND, OR and NOT.
		 */
		public final String op;
		public final String column;
		public final List<Value> values;
		public final List<Condition> children;

		Condition(String op, String column, List<Value> values, List<Condition> children) {
			this.op = op;
			this.column = column;
			this.values = values;
			this.children = children;
		}
	}

	/** An ORDER BY item. */
	public static final class Order {
		public final String column;
		public final boolean descending;

		Order(String column, boolean descending) {
			this.column = column;
			this.descending = descending;
		}
	}

	private Kind kind;
	private TableRef table;
	private boolean distinct;
	private boolean countAll;
	private final List<String> columns = new ArrayList<>();
	private final List<Value> values = new ArrayList<>();
	private Condition where;
	private final List<Order> orderBy = new ArrayList<>();
	/**
	 * Empty until setResult is called; parsing never sets them.
	 */
	private String[] resultNames = new String[0];
	private int[] resultTypes = new int[0];

	/**
	 * Each token is a two-element array: the kind letter, then the text, with the quotes already
	 * removed from S and Q tokens.
	 */
	private final List<String[]> tokens = new ArrayList<>();
	private int pos;
	/**
	 * Counts the markers seen so far; each new marker takes the current count as its index.
	 */
	private int parameterCount;

	private SqlStatement() {
	}

	public static SqlStatement parse(String sql) throws SQLException {
		SqlStatement s = new SqlStatement();
		s.tokenize(sql);
		s.parseStatement();
		return s;
	}

	// token kinds: W word/identifier, Q quoted identifier, S string, N number, P parameter, O symbol
	private void tokenize(String sql) throws SQLException {
		int i = 0;
		int n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (Character.isLetter(c) || c == '_' || c == '$') {
				int start = i;
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '$')) {
					i++;
				}
				tokens.add(new String[] { "W", sql.substring(start, i) });
			} else if (Character.isDigit(c) || (c == '-' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)) && lastIsOperator())) {
				int start = i++;
				while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
					i++;
				}
				tokens.add(new String[] { "N", sql.substring(start, i) });
			} else if (c == '\'' || c == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (true) {
					if (i >= n) {
						throw new SQLSyntaxErrorException("Unterminated quote in: " + sql, "42000");
					}
					char d = sql.charAt(i++);
					if (d == c) {
						if (i < n && sql.charAt(i) == c) {
							sb.append(c);
							i++;
							continue;
						}
						break;
					}
					sb.append(d);
				}
				tokens.add(new String[] { c == '\'' ? "S" : "Q", sb.toString() });
			} else if (c == '?') {
				tokens.add(new String[] { "P", "?" });
				i++;
			} else if ((c == '<' || c == '>' || c == '!') && i + 1 < n && (sql.charAt(i + 1) == '=' || (c == '<' && sql.charAt(i + 1) == '>'))) {
				tokens.add(new String[] { "O", sql.substring(i, i + 2) });
				i += 2;
			} else if (c == ';' && sql.substring(i + 1).trim().isEmpty()) {
				i = n;
			} else {
				tokens.add(new String[] { "O", String.valueOf(c) });
				i++;
			}
		}
	}

	private boolean lastIsOperator() {
		if (tokens.isEmpty()) {
			return true;
		}
		String[] t = tokens.get(tokens.size() - 1);
		// A closing parenthesis does not count, so in (a)-1 the minus stays a symbol.
		return t[0].equals("O") && !t[1].equals(")") || (t[0].equals("W") && isKeyword(t[1]));
	}

	private static boolean isKeyword(String w) {
		switch (w.toUpperCase()) {
		case "AND":
		case "OR":
		case "NOT":
		case "WHERE":
		case "VALUES":
		case "IN":
		case "LIKE":
		case "SET":
			return true;
		default:
			return false;
		}
	}

	private String[] peek() {
		// Past the end a kind E token is returned, so checks fail normally and error can say "at
		// end of statement".
		return pos < tokens.size() ? tokens.get(pos) : new String[] { "E", "" };
	}

	private boolean peekWord(String word) {
		String[] t = peek();
		return t[0].equals("W") && t[1].equalsIgnoreCase(word);
	}

	private boolean peekSymbol(String symbol) {
		String[] t = peek();
		return t[0].equals("O") && t[1].equals(symbol);
	}

	private void expectWord(String word) throws SQLException {
		if (!peekWord(word)) {
			throw error("Expected " + word);
		}
		pos++;
	}

	private void expectSymbol(String symbol) throws SQLException {
		if (!peekSymbol(symbol)) {
			throw error("Expected " + symbol);
		}
		pos++;
	}

	private SQLException error(String message) {
		String[] t = peek();
		return new SQLSyntaxErrorException(message + (t[0].equals("E") ? " at end of statement" : " near '" + t[1] + "'"), "42000");
	}

	private String identifier() throws SQLException {
		String[] t = peek();
		// Keywords are not reserved: any word or quoted identifier is accepted as a name.
		if (!t[0].equals("W") && !t[0].equals("Q")) {
			throw error("Expected a name");
		}
		pos++;
		return t[1];
	}

	private TableRef tableName() throws SQLException {
		String first = identifier();
		// At most schema.name; a third part leaves a dot that later fails as unexpected text.
		if (peekSymbol(".")) {
			pos++;
			return new TableRef(first, identifier());
		}
		return new TableRef(null, first);
	}

	private String columnName() throws SQLException {
		String name = identifier();
		// Qualifiers are dropped: t.col and s.t.col both give col.
		while (peekSymbol(".")) {
			pos++;
			name = identifier();
		}
		return name;
	}

	private void parseStatement() throws SQLException {
		if (peekWord("SELECT")) {
			pos++;
			kind = Kind.SELECT;
			if (peekWord("DISTINCT")) {
				pos++;
				distinct = true;
			}
			// SELECT * leaves columns empty; COUNT must be followed by exactly (*).
			if (peekSymbol("*")) {
				pos++;
			} else if (peekWord("COUNT")) {
				pos++;
				expectSymbol("(");
				expectSymbol("*");
				expectSymbol(")");
				countAll = true;
			} else {
				columns.add(columnName());
				while (peekSymbol(",")) {
					pos++;
					columns.add(columnName());
				}
			}
			expectWord("FROM");
			table = tableName();
			parseWhere();
			if (peekWord("ORDER")) {
				pos++;
				expectWord("BY");
				do {
					// Every item after the first starts by skipping the comma that kept the loop
					// going.
					if (!orderBy.isEmpty()) {
						pos++;
					}
					String c = columnName();
					boolean desc = false;
					if (peekWord("DESC")) {
						pos++;
						desc = true;
					} else if (peekWord("ASC")) {
						pos++;
					}
					orderBy.add(new Order(c, desc));
				} while (peekSymbol(","));
			}
		} else if (peekWord("INSERT")) {
			pos++;
			kind = Kind.INSERT;
			expectWord("INTO");
			table = tableName();
			expectSymbol("(");
			columns.add(columnName());
			while (peekSymbol(",")) {
				pos++;
				columns.add(columnName());
			}
			expectSymbol(")");
			expectWord("VALUES");
			expectSymbol("(");
			values.add(value());
			while (peekSymbol(",")) {
				pos++;
				values.add(value());
			}
			expectSymbol(")");
			// Checked after both lists are parsed; a mismatch uses SQLState 21S01.
			if (columns.size() != values.size()) {
				throw new SQLSyntaxErrorException("The number of columns and values differ", "21S01");
			}
		} else if (peekWord("UPDATE")) {
			pos++;
			kind = Kind.UPDATE;
			table = tableName();
			expectWord("SET");
			do {
				if (!columns.isEmpty()) {
					pos++;
				}
				columns.add(columnName());
				expectSymbol("=");
				values.add(value());
			} while (peekSymbol(","));
			parseWhere();
		} else if (peekWord("DELETE")) {
			pos++;
			kind = Kind.DELETE;
			expectWord("FROM");
			table = tableName();
			parseWhere();
		} else {
			throw error("Expected SELECT, INSERT, UPDATE or DELETE");
		}
		// Leftover tokens are rejected, as in SELECT * FROM t x, which fails near 'x'.
		if (pos < tokens.size()) {
			throw error("Unexpected text");
		}
	}

	private void parseWhere() throws SQLException {
		if (peekWord("WHERE")) {
			pos++;
			where = orCondition();
		}
	}

	/**
	 * Each extra OR wraps the tree so far, so a=1 OR b=2 OR c=3 becomes OR(OR(a=1, b=2), c=3);
	 * andCondition builds AND nodes the same way one level below.
	 */
	private Condition orCondition() throws SQLException {
		Condition left = andCondition();
		while (peekWord("OR")) {
			pos++;
			List<Condition> list = new ArrayList<>();
			list.add(left);
			list.add(andCondition());
			left = new Condition("OR", null, null, list);
		}
		return left;
	}

	private Condition andCondition() throws SQLException {
		Condition left = notCondition();
		while (peekWord("AND")) {
			pos++;
			List<Condition> list = new ArrayList<>();
			list.add(left);
			list.add(notCondition());
			left = new Condition("AND", null, null, list);
		}
		return left;
	}

	private Condition notCondition() throws SQLException {
		if (peekWord("NOT")) {
			pos++;
			List<Condition> list = new ArrayList<>();
			list.add(notCondition());
			return new Condition("NOT", null, null, list);
		}
		// Parentheses return the inner tree directly; no node marks the grouping.
		if (peekSymbol("(")) {
			pos++;
			Condition c = orCondition();
			expectSymbol(")");
			return c;
		}
		String column = columnName();
		if (peekWord("IS")) {
			pos++;
			boolean not = false;
			if (peekWord("NOT")) {
				pos++;
				not = true;
			}
			expectWord("NULL");
			return new Condition(not ? "ISNOTNULL" : "ISNULL", column, null, null);
		}
		boolean negated = false;
		// column NOT IN, NOT LIKE or NOT with a comparison yields the positive node wrapped in a
		// NOT node.
		if (peekWord("NOT")) {
			pos++;
			negated = true;
		}
		Condition c;
		if (peekWord("IN")) {
			pos++;
			expectSymbol("(");
			List<Value> list = new ArrayList<>();
			list.add(value());
			while (peekSymbol(",")) {
				pos++;
				list.add(value());
			}
			expectSymbol(")");
			c = new Condition("IN", column, list, null);
		} else if (peekWord("LIKE")) {
			pos++;
			List<Value> list = new ArrayList<>();
			list.add(value());
			c = new Condition("LIKE", column, list, null);
		} else {
			String[] t = peek();
			if (!t[0].equals("O") || !"= <> != < <= > >=".contains(t[1])) {
				throw error("Expected a comparison");
			}
			pos++;
			List<Value> list = new ArrayList<>();
			list.add(value());
			// != is stored as <>, so consumers see one inequality operator.
			c = new Condition(t[1].equals("!=") ? "<>" : t[1], column, list, null);
		}
		if (negated) {
			List<Condition> list = new ArrayList<>();
			list.add(c);
			return new Condition("NOT", null, null, list);
		}
		return c;
	}

	private Value value() throws SQLException {
		String[] t = peek();
		// The cursor moves first and is stepped back on failure, so the error names the offending
		// token.
		pos++;
		switch (t[0]) {
		case "P":
			// Indexes are 0-based in order of appearance across the whole statement: in UPDATE t
			// SET a = ? WHERE b = ? they are 0 and 1.
			return new Value(null, parameterCount++);
		case "S":
			return new Value(t[1], -1);
		case "N":
			if (t[1].contains(".")) {
				return new Value(Double.valueOf(t[1]), -1);
			}
			long l = Long.parseLong(t[1]);
			// Without a dot the number becomes an Integer when it fits an int, else a Long: 5
			// gives Integer, 3000000000 gives Long.
			return new Value(l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l), -1);
		case "W":
			if (t[1].equalsIgnoreCase("NULL")) {
				return new Value(null, -1);
			}
			if (t[1].equalsIgnoreCase("TRUE") || t[1].equalsIgnoreCase("FALSE")) {
				return new Value(Boolean.valueOf(t[1]), -1);
			}
			// Other words, such as a column name on the right of a comparison, are not values.
			break;
		default:
			break;
		}
		pos--;
		throw error("Expected a value");
	}

	public Kind getKind() {
		return kind;
	}

	public TableRef getTable() {
		return table;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public boolean isCountAll() {
		return countAll;
	}

	/** Selected, inserted or updated column names (empty for SELECT *). */
	public List<String> getColumns() {
		// The live internal list is returned, not a copy; the same holds for getValues and
		// getOrderBy.
		return columns;
	}

	/** Inserted values, or the values of SET. */
	public List<Value> getValues() {
		return values;
	}

	public Condition getWhere() {
		return where;
	}

	public List<Order> getOrderBy() {
		return orderBy;
	}

	public int getParameterCount() {
		return parameterCount;
	}

	public void setResult(String[] names, int[] types) {
		this.resultNames = names;
		this.resultTypes = types;
	}

	public String[] getResultNames() {
		return resultNames;
	}

	public int[] getResultTypes() {
		return resultTypes;
	}
}
