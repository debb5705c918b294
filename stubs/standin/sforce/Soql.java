// Stand-in for the service's SOQL query language: parses and evaluates the queries the driver sends.
package standin.sforce;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * SELECT fields|COUNT() [,(SELECT ... FROM childRelationship)] FROM object [WHERE condition]
 * [ORDER BY field [ASC|DESC] [NULLS FIRST|LAST], ...] [LIMIT n]. Conditions: AND, OR, NOT,
 * parentheses, =, !=, <, <=, >, >=, LIKE, IN (...), with string, number, true/false, null and
 * date/datetime literals. Field names may be relationship paths (Account.Name).
 */
final class Soql {
    final List<Object> select = new ArrayList<>();
    boolean count;
    String object;
    Predicate<Map<String, String>> where = r -> true;
    final List<String[]> orderBy = new ArrayList<>();
    int limit = -1;

    private final List<String> t;
    private int p;

    private Soql(String text) {
        this.t = tokenize(text);
    }

    static final class SoqlException extends RuntimeException {
        SoqlException(String m) {
            super(m);
        }
    }

    static Soql parse(String text) {
        Soql q = new Soql(text);
        q.parseSelect();
        if (q.p != q.t.size()) {
            // Unlike SOQL, this stub accepts no GROUP BY, HAVING, OFFSET or FOR clauses, so any of
            // them ends here with "unexpected token".
            throw new SoqlException("unexpected token: " + q.t.get(q.p));
        }
        return q;
    }

    private static List<String> tokenize(String s) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder sb = new StringBuilder("'");
                i++;
                while (i < s.length() && s.charAt(i) != '\'') {
                    // A backslash keeps only the character after it, so '\n' reads as the letter
                    // n. SOQL instead turns \n, \t and similar into control characters, and there
                    // \_ and \% are literal underscores and percent signs rather than LIKE
                    // wildcards.
                    if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                        i++;
                    }
                    sb.append(s.charAt(i++));
                }
                i++;
                out.add(sb.toString());
            } else if ("(),".indexOf(c) >= 0) {
                out.add(String.valueOf(c));
                i++;
            } else if ("=<>!".indexOf(c) >= 0) {
                int j = i + 1;
                while (j < s.length() && "=<>".indexOf(s.charAt(j)) >= 0) {
                    j++;
                }
                out.add(s.substring(i, j));
                i = j;
            } else {
                int j = i;
                while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "(),=<>!'".indexOf(s.charAt(j)) < 0) {
                    j++;
                }
                out.add(s.substring(i, j));
                i = j;
            }
        }
        return out;
    }

    private String peek() {
        return p < t.size() ? t.get(p) : "";
    }

    private boolean accept(String word) {
        if (peek().equalsIgnoreCase(word)) {
            p++;
            return true;
        }
        return false;
    }

    private void expect(String word) {
        if (!accept(word)) {
            throw new SoqlException("expecting " + word + " at '" + peek() + "'");
        }
    }

    private String next() {
        if (p >= t.size()) {
            throw new SoqlException("unexpected end of query");
        }
        return t.get(p++);
    }

    private void parseSelect() {
        expect("SELECT");
        do {
            if (peek().equals("(")) {
                p++;
                int depth = 1;
                int start = p;
                while (depth > 0) {
                    String x = next();
                    if (x.equals("(")) {
                        depth++;
                    } else if (x.equals(")")) {
                        depth--;
                    }
                }
                select.add(parse(String.join(" ", t.subList(start, p - 1))));
            } else if (peek().equalsIgnoreCase("COUNT")) {
                p++;
                expect("(");
                expect(")");
                count = true;
            } else {
                String f = next();
                // TOLABEL(f) here selects f's raw value, whereas SOQL returns the translated
                // label.
                if (f.equalsIgnoreCase("TOLABEL") && accept("(")) {
                    f = next();
                    expect(")");
                }
                select.add(f);
            }
        } while (accept(","));
        expect("FROM");
        object = next();
        if (accept("WHERE")) {
            where = or();
        }
        if (accept("ORDER")) {
            expect("BY");
            do {
                String f = next();
                String dir = accept("DESC") ? "DESC" : (accept("ASC") ? "ASC" : "ASC");
                String nulls = dir.equals("DESC") ? "LAST" : "FIRST";
                if (accept("NULLS")) {
                    nulls = next().toUpperCase(Locale.ROOT);
                }
                orderBy.add(new String[]{f, dir, nulls});
            } while (accept(","));
        }
        if (accept("LIMIT")) {
            limit = Integer.parseInt(next());
        }
    }

    private Predicate<Map<String, String>> or() {
        Predicate<Map<String, String>> l = and();
        while (accept("OR")) {
            Predicate<Map<String, String>> a = l;
            Predicate<Map<String, String>> b = and();
            l = r -> a.test(r) || b.test(r);
        }
        return l;
    }

    private Predicate<Map<String, String>> and() {
        Predicate<Map<String, String>> l = unary();
        while (accept("AND")) {
            Predicate<Map<String, String>> a = l;
            Predicate<Map<String, String>> b = unary();
            l = r -> a.test(r) && b.test(r);
        }
        return l;
    }

    private Predicate<Map<String, String>> unary() {
        if (accept("NOT")) {
            Predicate<Map<String, String>> x = unary();
            return r -> !x.test(r);
        }
        if (accept("(")) {
            Predicate<Map<String, String>> x = or();
            expect(")");
            return x;
        }
        String field = next();
        if (accept("IN")) {
            expect("(");
            List<String> values = new ArrayList<>();
            do {
                values.add(literal(next()));
            } while (accept(","));
            expect(")");
            return r -> values.stream().anyMatch(v -> compare(r.get(field), v) == 0 && r.get(field) != null);
        }
        String op = next();
        String value = literal(next());
        switch (op.toUpperCase(Locale.ROOT)) {
            case "=":
                return r -> value == null ? r.get(field) == null : r.get(field) != null && compare(r.get(field), value) == 0;
            case "!=":
            case "<>":
                return r -> value == null ? r.get(field) != null : r.get(field) == null || compare(r.get(field), value) != 0;
            case "<":
                return r -> r.get(field) != null && compare(r.get(field), value) < 0;
            case "<=":
                return r -> r.get(field) != null && compare(r.get(field), value) <= 0;
            case ">":
                return r -> r.get(field) != null && compare(r.get(field), value) > 0;
            case ">=":
                return r -> r.get(field) != null && compare(r.get(field), value) >= 0;
            case "LIKE":
                String regex = "(?i)" + value.replace(".", "\\.").replace("%", ".*").replace("_", ".");
                return r -> r.get(field) != null && r.get(field).matches(regex);
            default:
                throw new SoqlException("unknown operator " + op);
        }
    }

    /** A literal as text (null for null). */
    private static String literal(String token) {
        if (token.startsWith("'")) {
            return token.substring(1);
        }
        if (token.equalsIgnoreCase("null")) {
            return null;
        }
        // Date literals such as TODAY or LAST_N_DAYS:n stay plain text and are compared as
        // strings, while SOQL resolves them to date ranges.
        return token;
    }

    /** Compares numbers as numbers, everything else as text without case. */
    static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            // Any two values that both parse as numbers are compared numerically, even on a text
            // field, so '10' sorts after '9'. SOQL compares text fields as text.
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    Comparator<Map<String, String>> comparator() {
        Comparator<Map<String, String>> c = (x, y) -> 0;
        for (String[] o : orderBy) {
            String f = o[0];
            boolean desc = o[1].equals("DESC");
            boolean nullsLast = o[2].equals("LAST");
            Comparator<Map<String, String>> one = (x, y) -> {
                String a = x.get(f);
                String b = y.get(f);
                if (a == null || b == null) {
                    if (a == b) {
                        return 0;
                    }
                    return (a == null) == nullsLast ? 1 : -1;
                }
                int r = compare(a, b);
                return desc ? -r : r;
            };
            c = c.thenComparing(one);
        }
        return c;
    }
}
