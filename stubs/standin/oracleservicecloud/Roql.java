// Stand-in for the Oracle Service Cloud ROQL engine: evaluates the ROQL the driver sends to QueryCSV against the stand-in's in-memory objects.
package standin.oracleservicecloud;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * SELECT items FROM Object [WHERE condition] [ORDER BY items] [LIMIT n [OFFSET m]], where items
 * are attributes (Object.Attr, optionally in backquotes), *, COUNT(), MIN(a), MAX(a); conditions
 * use =, !=, <>, <, <=, >, >=, LIKE, IS [NOT] NULL, [NOT] IN (...), AND, OR, NOT and parentheses;
 * values are 'text' (backslash escapes), numbers, NULL, TODAY and NOW. SELECT SYSDATE() and the
 * SystemInformation queries of the service limits are answered too.
 */
final class Roql {
	private final List<String> tokens = new ArrayList<>();
	private int pos;

	private Roql(String text) {
		int i = 0;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				StringBuilder sb = new StringBuilder("'");
				i++;
				while (i < n && text.charAt(i) != '\'') {
					if (text.charAt(i) == '\\' && i + 1 < n) {
						i++;
					}
					sb.append(text.charAt(i++));
				}
				i++;
				tokens.add(sb.toString());
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '`' || c == '.' || c == '$'
					|| (c == '-' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
				int start = i++;
				while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || "_`.$*".indexOf(text.charAt(i)) >= 0)) {
					i++;
				}
				tokens.add(text.substring(start, i));
			} else if ((c == '<' || c == '>' || c == '!') && i + 1 < n && (text.charAt(i + 1) == '=' || text.charAt(i + 1) == '>')) {
				tokens.add(text.substring(i, i + 2));
				i += 2;
			} else {
				tokens.add(String.valueOf(c));
				i++;
			}
		}
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : "";
	}

	private boolean is(String word) {
		return peek().equalsIgnoreCase(word);
	}

	private String next() {
		if (pos >= tokens.size()) {
			throw new OracleServiceCloudStandIn.Fault("Unexpected end of query");
		}
		return tokens.get(pos++);
	}

	private void expect(String word) {
		String t = next();
		if (!t.equalsIgnoreCase(word)) {
			throw new OracleServiceCloudStandIn.Fault("near \"" + t + "\": syntax error");
		}
	}

	/** Runs one statement; fills the column names and rows and returns the table's name. */
	static String run(OracleServiceCloudStandIn standIn, String statement, List<String> columns, List<List<Object>> rows) {
		return new Roql(statement).select(standIn, columns, rows);
	}

	private String select(OracleServiceCloudStandIn standIn, List<String> columns, List<List<Object>> rows) {
		expect("SELECT");
		List<String> items = new ArrayList<>();
		do {
			if (!items.isEmpty()) {
				next();
			}
			StringBuilder item = new StringBuilder(next());
			if (is("(")) {
				while (!item.toString().endsWith(")")) {
					item.append(next());
				}
			}
			items.add(item.toString());
		} while (is(","));
		if (pos >= tokens.size()) {
			if (items.size() == 1 && items.get(0).equalsIgnoreCase("SYSDATE()")) {
				columns.add("SYSDATE()");
				rows.add(Arrays.asList((Object) DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(
						OffsetDateTime.now(ZoneOffset.UTC))));
				return "";
			}
			throw new OracleServiceCloudStandIn.Fault("near \"" + items.get(items.size() - 1) + "\": syntax error");
		}
		expect("FROM");
		String tableName = next();
		if (tableName.equalsIgnoreCase("SystemInformation")) {
			return systemInformation(items, columns, rows);
		}
		OracleServiceCloudStandIn.ObjectType type = standIn.types().get(tableName);
		if (type == null) {
			throw new OracleServiceCloudStandIn.Fault("Invalid object: " + tableName);
		}
		Condition where = null;
		if (is("WHERE")) {
			next();
			where = or(type);
		}
		List<String> orderBy = new ArrayList<>();
		if (is("ORDER")) {
			next();
			expect("BY");
			do {
				if (!orderBy.isEmpty()) {
					next();
				}
				String o = next();
				if (is("DESC") || is("ASC")) {
					o += " " + next().toUpperCase(Locale.ROOT);
				}
				orderBy.add(o);
			} while (is(","));
		}
		long limit = Long.MAX_VALUE;
		long offset = 0;
		if (is("LIMIT")) {
			next();
			limit = Long.parseLong(next());
			if (is("OFFSET")) {
				next();
				offset = Long.parseLong(next());
			}
		}
		if (pos < tokens.size()) {
			throw new OracleServiceCloudStandIn.Fault("near \"" + peek() + "\": syntax error");
		}
		List<Map<String, Object>> matched = new ArrayList<>();
		synchronized (type) {
			for (Map<String, Object> r : type.records.values()) {
				if (where == null || where.test(r)) {
					matched.add(r);
				}
			}
		}
		if (items.size() >= 1 && items.get(0).toUpperCase(Locale.ROOT).matches("(COUNT|MIN|MAX)\\(.*")) {
			List<Object> row = new ArrayList<>();
			for (String item : items) {
				String fn = item.substring(0, item.indexOf('(')).toUpperCase(Locale.ROOT);
				String arg = item.substring(item.indexOf('(') + 1, item.length() - 1);
				columns.add(item);
				if (fn.equals("COUNT")) {
					row.add((long) matched.size());
				} else {
					String a = type.attribute(arg);
					Object best = null;
					for (Map<String, Object> r : matched) {
						Object v = r.get(a);
						if (v != null && (best == null || (compare(v, best) < 0) == fn.equals("MIN"))) {
							best = v;
						}
					}
					row.add(best);
				}
			}
			rows.add(row);
			return type.name;
		}
		List<String> attributes = new ArrayList<>();
		for (String item : items) {
			if (item.equals("*")) {
				attributes.addAll(type.attributes.keySet());
			} else {
				attributes.add(type.attribute(item));
			}
		}
		for (int i = orderBy.size() - 1; i >= 0; i--) {
			String[] o = orderBy.get(i).split(" ");
			boolean desc = o.length > 1 && o[1].equals("DESC");
			String key = o[0].matches("\\d+") ? attributes.get(Integer.parseInt(o[0]) - 1) : type.attribute(o[0]);
			matched.sort((a, b) -> desc ? compare(b.get(key), a.get(key)) : compare(a.get(key), b.get(key)));
		}
		for (String a : attributes) {
			columns.add(a);
		}
		long index = 0;
		for (Map<String, Object> r : matched) {
			if (index++ < offset) {
				continue;
			}
			if (rows.size() >= limit) {
				break;
			}
			List<Object> row = new ArrayList<>();
			for (String a : attributes) {
				Object v = r.get(a);
				row.add(v instanceof Instant ? DateTimeFormatter.ISO_INSTANT.format((Instant) v) : v);
			}
			rows.add(row);
		}
		return type.name;
	}

	private static String systemInformation(List<String> items, List<String> columns, List<List<Object>> rows) {
		columns.add("Name");
		columns.add("Value");
		if (items.get(0).contains("OperationParameters")) {
			rows.add(Arrays.asList("MaxObjects", 1000));
			rows.add(Arrays.asList("MaxAccessJdbcApiCalls", 100));
			rows.add(Arrays.asList("MaxSelectsRedistributed", 1000));
		} else {
			rows.add(Arrays.asList("Operational", 10000));
			rows.add(Arrays.asList("Report", 10000));
		}
		return "SystemInformation";
	}

	interface Condition {
		boolean test(Map<String, Object> record);
	}

	private Condition or(OracleServiceCloudStandIn.ObjectType type) {
		Condition left = and(type);
		while (is("OR")) {
			next();
			Condition l = left;
			Condition r = and(type);
			left = rec -> l.test(rec) || r.test(rec);
		}
		return left;
	}

	private Condition and(OracleServiceCloudStandIn.ObjectType type) {
		Condition left = not(type);
		while (is("AND")) {
			next();
			Condition l = left;
			Condition r = not(type);
			left = rec -> l.test(rec) && r.test(rec);
		}
		return left;
	}

	private Condition not(OracleServiceCloudStandIn.ObjectType type) {
		if (is("NOT")) {
			next();
			Condition c = not(type);
			return rec -> !c.test(rec);
		}
		if (is("(")) {
			next();
			Condition c = or(type);
			expect(")");
			return c;
		}
		String attribute = type.attribute(next());
		String attrType = type.attributes.get(attribute);
		if (is("IS")) {
			next();
			boolean negated = false;
			if (is("NOT")) {
				next();
				negated = true;
			}
			expect("NULL");
			boolean n = negated;
			return rec -> (rec.get(attribute) == null) != n;
		}
		boolean negated = false;
		if (is("NOT")) {
			next();
			negated = true;
		}
		boolean n = negated;
		if (is("IN")) {
			next();
			expect("(");
			List<Object> values = new ArrayList<>();
			do {
				if (!values.isEmpty()) {
					next();
				}
				values.add(value(attrType));
			} while (is(","));
			expect(")");
			return rec -> {
				Object v = rec.get(attribute);
				boolean found = false;
				for (Object x : values) {
					found |= v != null && x != null && compare(v, x) == 0;
				}
				return found != n;
			};
		}
		if (is("LIKE")) {
			next();
			Object pattern = value("STRING");
			Pattern p = Pattern.compile(String.valueOf(pattern).replace("\\", "\\\\").replaceAll("([.\\[\\](){}+*?^$|])", "\\\\$1")
					.replace("%", ".*").replace("_", "."), Pattern.CASE_INSENSITIVE);
			return rec -> {
				Object v = rec.get(attribute);
				return (v != null && p.matcher(v.toString()).matches()) != n;
			};
		}
		String op = next();
		Object value = value(attrType);
		return rec -> {
			Object v = rec.get(attribute);
			if (op.equals("=") && value == null) {
				return v == null;
			}
			if ((op.equals("!=") || op.equals("<>")) && value == null) {
				return v != null;
			}
			if (v == null || value == null) {
				return false;
			}
			int c = compare(v, value);
			switch (op) {
			case "=":
				return c == 0;
			case "!=":
			case "<>":
				return c != 0;
			case "<":
				return c < 0;
			case "<=":
				return c <= 0;
			case ">":
				return c > 0;
			case ">=":
				return c >= 0;
			default:
				throw new OracleServiceCloudStandIn.Fault("near \"" + op + "\": syntax error");
			}
		};
	}

	private Object value(String attrType) {
		String t = next();
		if (t.equalsIgnoreCase("NULL")) {
			return null;
		}
		if (t.equalsIgnoreCase("NOW") || t.equalsIgnoreCase("TODAY")) {
			return Instant.now();
		}
		return convert(attrType, t.startsWith("'") ? t.substring(1) : t);
	}

	/** A text value as the attribute type holds it. */
	static Object convert(String attrType, String text) {
		if (text == null) {
			return null;
		}
		try {
			switch (attrType) {
			case "ID":
			case "LONG":
				return Long.valueOf(text.trim());
			case "INTEGER":
				return Long.valueOf(text.trim());
			case "BOOLEAN":
				return text.trim().equals("1") || text.trim().equalsIgnoreCase("true");
			case "DATETIME":
				return text.endsWith("Z") || text.contains("+") ? OffsetDateTime.parse(text.trim()).toInstant()
						: Instant.parse(text.trim() + "Z");
			default:
				return text;
			}
		} catch (RuntimeException e) {
			throw new OracleServiceCloudStandIn.Fault("Invalid value '" + text + "' for a " + attrType + " field");
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		}
		if (a.getClass() == b.getClass() && a instanceof Comparable) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}
}
