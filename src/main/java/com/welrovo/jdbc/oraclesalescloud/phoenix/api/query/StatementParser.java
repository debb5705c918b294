/*
 * Splits SQL text into tokens once, in the constructor, recording each token's parenthesis depth
 * and, for ? markers, their ordinal. Callers then locate top-level keywords and names and parse a
 * WHERE or ORDER BY stretch. The parse methods work on a sublist through the shared fields slice,
 * pos and columns, so an instance handles one parse at a time and each parse resets them. WHERE
 * parsing is recursive descent: or over and, and over not, not over predicate, with column and
 * value at the leaves. Unsupported input throws inside, and the public methods turn that into
 * null.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.ColumnReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

/**
 * Reads what the adapter needs from a SQL statement, leaving the statement itself to the SQL
 * engine: its kind, the tables it names, the table it writes, and for one table its WHERE
 * conditions (comparisons, LIKE, IN, IS [NOT] NULL, BETWEEN with AND, OR, NOT and parentheses,
 * values being literals or bound parameters) and its ORDER BY columns.
 */
public class StatementParser {
	/** A token: kind i (identifier), q (quoted identifier), s (string), n (number), p (parameter), o (other). */
	public static final class Token {
		public final char kind;
		public final String text;
		/**
		 * Zero-based ordinal of a ? marker among all markers in the statement, or -1 for other
		 * tokens; it indexes the parameters array.
		 */
		public final int param;
		/**
		 * Number of parentheses open before the token; a ( and its matching ) carry the same,
		 * outer depth.
		 */
		public final int depth;

		Token(char kind, String text, int param, int depth) {
			this.kind = kind;
			this.text = text;
			this.param = param;
			this.depth = depth;
		}

		/**
		 * Words match identifiers in any case and symbols match other tokens exactly. Strings,
		 * quoted names, numbers and parameters never match, so a quoted "AND" is not a keyword.
		 */
		public boolean is(String word) {
			return kind == 'i' && text.equalsIgnoreCase(word) || kind == 'o' && text.equals(word);
		}

		/** The name as the engine folds it: unquoted names upper-cased. */
		public String name() {
			// For example, unquoted customer gives CUSTOMER, while quoted "customer" stays
			// customer.
			return kind == 'q' ? text : text.toUpperCase(Locale.ROOT);
		}
	}

	private final List<Token> tokens = new ArrayList<>();
	/**
	 * Bound values in ? order; may be null, in which case value() rejects every parameter.
	 */
	private final Object[] parameters;

	public StatementParser(String sql, Object[] parameters) {
		this.parameters = parameters;
		int depth = 0;
		int param = 0;
		int i = 0;
		int n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
				// A -- comment runs up to the newline, which the next pass skips as whitespace.
				while (i < n && sql.charAt(i) != '\n') {
					i++;
				}
			} else if (c == '\'' || c == '"') {
				StringBuilder sb = new StringBuilder();
				int j = i + 1;
				// A doubled quote inside stands for one quote, so 'it''s' gives it's. An unclosed
				// literal takes the rest of the text.
				while (j < n) {
					if (sql.charAt(j) == c) {
						if (j + 1 < n && sql.charAt(j + 1) == c) {
							sb.append(c);
							j += 2;
							continue;
						}
						break;
					}
					sb.append(sql.charAt(j++));
				}
				// Single quotes make a string token; double quotes make a quoted identifier whose
				// case is kept.
				tokens.add(new Token(c == '\'' ? 's' : 'q', sb.toString(), -1, depth));
				// Skips the closing quote. On an unclosed literal j equals n, so i passes the end
				// and the loop stops.
				i = j + 1;
			} else if (Character.isLetter(c) || c == '_') {
				int j = i;
				// After a letter or _, an identifier may go on with letters, digits, _ and $.
				while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_' || sql.charAt(j) == '$')) {
					j++;
				}
				tokens.add(new Token('i', sql.substring(i, j), -1, depth));
				i = j;
			} else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))) {
				int j = i;
				// Number text takes only digits, dots and E or e. A leading - or + is its own
				// token, which value() folds in.
				while (j < n && (Character.isDigit(sql.charAt(j)) || sql.charAt(j) == '.' || sql.charAt(j) == 'E'
						|| sql.charAt(j) == 'e')) {
					j++;
				}
				tokens.add(new Token('n', sql.substring(i, j), -1, depth));
				i = j;
			} else if (c == '?') {
				// Markers are numbered in order of appearance, counting those inside parentheses
				// and subqueries too.
				tokens.add(new Token('p', "?", param++, depth));
				i++;
			} else {
				// Two-character operators are tried first, so <= is not read as < then =. At the
				// last character op is empty and the single character is used.
				String op = i + 1 < n ? sql.substring(i, i + 2) : "";
				if (op.equals("<=") || op.equals(">=") || op.equals("<>") || op.equals("!=") || op.equals("||")) {
					tokens.add(new Token('o', op, -1, depth));
					i += 2;
				} else {
					// Depth drops before a ) is added and rises after a ( is added, giving both
					// the outer depth.
					if (c == ')') {
						depth--;
					}
					tokens.add(new Token('o', String.valueOf(c), -1, depth));
					if (c == '(') {
						depth++;
					}
					i++;
				}
			}
		}
	}

	public List<Token> getTokens() {
		return tokens;
	}

	/** The statement's first word, upper-cased (SELECT, INSERT, ...); empty when there is none. */
	public String getKind() {
		// Returns the first token's text upper-cased, whatever its kind.
		return tokens.isEmpty() ? "" : tokens.get(0).text.toUpperCase(Locale.ROOT);
	}

	/** Index of the first top-level token that is one of the words, from start; -1 if none. */
	public int find(int start, String... words) {
		// Only depth-0 tokens count, so words inside parentheses or subqueries are passed over. A
		// start past the end gives -1.
		for (int i = start; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			if (t.depth == 0) {
				for (String w : words) {
					if (t.is(w)) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/** The name at index i, skipping a schema qualifier; sets end[0] past it. */
	public String nameAt(int i, int[] end) {
		// Only an identifier or quoted identifier can start a name; otherwise the result is null
		// and end is left untouched.
		if (i < 0 || i >= tokens.size() || tokens.get(i).kind != 'i' && tokens.get(i).kind != 'q') {
			return null;
		}
		String name = tokens.get(i).name();
		int j = i + 1;
		// Each dot followed by a name replaces the result, so S.T gives T and A.B.C gives C. A
		// trailing dot is not consumed.
		while (j + 1 < tokens.size() && tokens.get(j).is(".")
				&& (tokens.get(j + 1).kind == 'i' || tokens.get(j + 1).kind == 'q')) {
			name = tokens.get(j + 1).name();
			j += 2;
		}
		// For S . T starting at index 0, end[0] becomes 3.
		end[0] = j;
		return name;
	}

	/**
	 * Top-level words that end a WHERE clause; Token.is matches ; as a symbol.
	 */
	private static final String[] CLAUSE_ENDS = { "GROUP", "HAVING", "ORDER", "LIMIT", "OFFSET", "FETCH", "UNION",
			"EXCEPT", "INTERSECT", ";" };

	/**
	 * Parse state shared by the two public parse methods and the private helpers: the token
	 * stretch, the read position in it, and the column resolver.
	 */
	private List<Token> slice;
	private int pos;
	private BiFunction<String, String, ColumnReference> columns;

	/**
	 * The WHERE condition starting after index whereIndex, columns found through the resolver
	 * (qualifier or null, name); null when the clause holds anything this reader does not take.
	 */
	public Condition parseWhere(int whereIndex, BiFunction<String, String, ColumnReference> resolver) {
		// A missing WHERE, as the -1 from find, gives no condition.
		if (whereIndex < 0) {
			return null;
		}
		int end = find(whereIndex + 1, CLAUSE_ENDS);
		// The clause runs up to the first top-level clause end, or else to the end of the
		// statement.
		slice = tokens.subList(whereIndex + 1, end < 0 ? tokens.size() : end);
		pos = 0;
		columns = resolver;
		try {
			Condition c = or();
			// Requiring every token to be consumed makes leftovers, such as a stray ) or
			// unsupported syntax, give null rather than a partial condition.
			return pos == slice.size() ? c : null;
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			// Helpers signal unsupported input with IllegalArgumentException, including
			// NumberFormatException from number text, and running off the slice with
			// IndexOutOfBoundsException. Both give null.
			return null;
		}
	}

	/** The ORDER BY columns after index orderIndex (ORDER), or null when one is not a plain column. */
	public List<ColumnReference> parseOrderBy(int orderIndex, BiFunction<String, String, ColumnReference> resolver) {
		List<ColumnReference> result = new ArrayList<>();
		// No ORDER, or ORDER without BY next, gives an empty list rather than null; null is kept
		// for sort lists this reader cannot take.
		if (orderIndex < 0 || orderIndex + 1 >= tokens.size() || !tokens.get(orderIndex + 1).is("BY")) {
			return result;
		}
		int end = find(orderIndex + 2, "LIMIT", "OFFSET", "FETCH", ";");
		slice = tokens.subList(orderIndex + 2, end < 0 ? tokens.size() : end);
		pos = 0;
		columns = resolver;
		try {
			// Each item is a column, then an optional ASC or DESC that is dropped, then a comma
			// unless the stretch ends. So NULLS FIRST or an expression throws and gives null.
			while (pos < slice.size()) {
				result.add(column());
				if (pos < slice.size() && (peek().is("ASC") || peek().is("DESC"))) {
					pos++;
				}
				if (pos < slice.size()) {
					expect(",");
				}
			}
			return result;
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			return null;
		}
	}

	private Token peek() {
		// Throws IndexOutOfBoundsException at the end of the slice, which the public methods
		// catch.
		return slice.get(pos);
	}

	private boolean accept(String word) {
		// At the end of the slice it returns false instead of throwing.
		if (pos < slice.size() && peek().is(word)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String word) {
		if (!accept(word)) {
			throw new IllegalArgumentException(word);
		}
	}

	/**
	 * Lowest precedence, so a OR b AND c reads as a OR (b AND c). A single operand is returned
	 * unwrapped.
	 */
	private Condition or() {
		List<Condition> list = new ArrayList<>();
		list.add(and());
		while (accept("OR")) {
			list.add(and());
		}
		return list.size() == 1 ? list.get(0) : new OrCondition(list);
	}

	/**
	 * AND binds tighter than OR. A single operand is returned unwrapped.
	 */
	private Condition and() {
		List<Condition> list = new ArrayList<>();
		list.add(not());
		while (accept("AND")) {
			list.add(not());
		}
		return list.size() == 1 ? list.get(0) : new AndCondition(list);
	}

	private Condition not() {
		// NOT takes only the next NOT, group, constant or predicate, so NOT a AND b negates only
		// a.
		if (accept("NOT")) {
			return new NotCondition(not());
		}
		// A ( opens a nested condition unless SELECT follows. A subquery falls through to
		// predicate, where the ( is neither column nor value, so it throws and gives null.
		if (peek().is("(") && !(pos + 1 < slice.size() && slice.get(pos + 1).is("SELECT"))) {
			pos++;
			Condition c = or();
			expect(")");
			return c;
		}
		// Here TRUE and FALSE are whole conditions; as right-hand values they are read by value().
		if (accept("TRUE")) {
			return new ConstantCondition(true);
		}
		if (accept("FALSE")) {
			return new ConstantCondition(false);
		}
		return predicate();
	}

	/**
	 * Operator texts in the index order shared by TYPES and FLIPPED.
	 */
	private static final String[] OPS = { "=", ">=", ">", "<", "<=", "!=" };
	private static final int[] TYPES = { Predicate.EQ, Predicate.GE, Predicate.GT, Predicate.LT, Predicate.LE, Predicate.NE };
	/**
	 * Kinds for a value on the left, mirrored so that 5 < col is stored as col > 5; = and != are
	 * unchanged.
	 */
	private static final int[] FLIPPED = { Predicate.EQ, Predicate.LE, Predicate.LT, Predicate.GT, Predicate.GE, Predicate.NE };

	private static int op(Token t) {
		// <> is mapped to != before lookup; an unknown operator such as || gives -1.
		String s = t.text.equals("<>") ? "!=" : t.text;
		for (int i = 0; i < OPS.length; i++) {
			// Only symbol tokens count, so a string '=' never matches an operator.
			if (t.kind == 'o' && OPS[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}

	private Condition predicate() {
		// A token that is not a name must be a value, giving the form value operator column.
		if (peek().kind != 'i' && peek().kind != 'q') {
			Operand v = value();
			int o = op(peek());
			if (o < 0) {
				throw new IllegalArgumentException("operator");
			}
			pos++;
			return new CompareCondition(column(), FLIPPED[o], v);
		}
		ColumnReference col = column();
		int o = op(peek());
		if (o >= 0) {
			pos++;
			return new CompareCondition(col, TYPES[o], value());
		}
		// Covers IS NULL and IS NOT NULL; negated is passed as true for IS NOT NULL.
		if (accept("IS")) {
			boolean negated = accept("NOT");
			expect("NULL");
			return new IsNullCondition(col, negated);
		}
		// A NOT before LIKE, IN or BETWEEN wraps the result, so col NOT IN (1, 2) becomes NOT(col
		// IN (1, 2)).
		boolean negated = accept("NOT");
		Condition c;
		if (accept("LIKE")) {
			c = new LikeCondition(col, value());
			// An ESCAPE clause is not taken, so its presence makes the whole WHERE give null.
			if (accept("ESCAPE")) {
				throw new IllegalArgumentException("ESCAPE");
			}
		} else if (accept("IN")) {
			// IN needs at least one value inside parentheses; a subquery there fails in value()
			// and gives null.
			expect("(");
			List<Operand> values = new ArrayList<>();
			values.add(value());
			while (accept(",")) {
				values.add(value());
			}
			expect(")");
			c = new InCondition(col, values);
		} else if (accept("BETWEEN")) {
			Operand low = value();
			// The AND between the bounds is consumed here, before and() can see it. So a BETWEEN 1
			// AND 5 AND b = 2 splits after 5.
			expect("AND");
			c = new BetweenCondition(col, low, value());
		} else {
			// A column followed by anything else is unsupported.
			throw new IllegalArgumentException("predicate");
		}
		return negated ? new NotCondition(c) : c;
	}

	private ColumnReference column() {
		Token t = slice.get(pos++);
		if (t.kind != 'i' && t.kind != 'q') {
			throw new IllegalArgumentException("column");
		}
		String qualifier = null;
		String name = t.name();
		// Only the last two parts are kept: the part before the last dot is the qualifier, so
		// S.T.C gives qualifier T and name C.
		while (accept(".")) {
			Token n = slice.get(pos++);
			if (n.kind != 'i' && n.kind != 'q') {
				throw new IllegalArgumentException("column");
			}
			qualifier = name;
			name = n.name();
		}
		// The resolver decides what qualifier and name refer to; a null from it makes the parse
		// give null.
		ColumnReference ref = columns.apply(qualifier, name);
		if (ref == null) {
			throw new IllegalArgumentException("column " + name);
		}
		return ref;
	}

	private Operand value() {
		Token t = slice.get(pos++);
		boolean minus = false;
		// A sign is taken only before a number literal, so - 5 gives -5 even with a space between,
		// and +5 gives 5.
		if (t.is("-") || t.is("+")) {
			minus = t.is("-");
			t = slice.get(pos++);
			if (t.kind != 'n') {
				throw new IllegalArgumentException("value");
			}
		}
		switch (t.kind) {
		case 's':
			return new Operand(t.text);
		case 'n':
			// Numbers become BigDecimal values that keep the scale of their text, so 1.50 has
			// scale 2.
			return new Operand(new java.math.BigDecimal((minus ? "-" : "") + t.text));
		case 'i':
			// Unquoted TRUE or FALSE in any case becomes a Boolean. Any other identifier, such as
			// a column on the right side, is unsupported.
			if (t.is("TRUE") || t.is("FALSE")) {
				return new Operand(Boolean.valueOf(t.is("TRUE")));
			}
			throw new IllegalArgumentException("value");
		case 'p':
			// Bound values are read at parse time. A null array, a marker past its end or a null
			// value makes the parse give null, so col = ? with a null binding does not become a
			// condition.
			if (parameters == null || t.param >= parameters.length || parameters[t.param] == null) {
				throw new IllegalArgumentException("parameter");
			}
			return new Operand(parameters[t.param]);
		default:
			throw new IllegalArgumentException("value");
		}
	}
}
