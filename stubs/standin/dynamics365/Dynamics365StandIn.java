// Stand-in for the Dynamics 365 service: its OAuth2 token endpoint and its OData v4 service ($metadata, entity sets with $filter/$select/$top/$skip and server paging, create/update/delete), records kept in memory.
package standin.dynamics365;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service root is http://localhost:PORT/data/, the token endpoint http://localhost:PORT/oauth2/token
 * (client credentials). Entity sets are those added with {@link #addEntitySet}; the namespace is the
 * one given (the driver picks its service kind from it).
 */
public class Dynamics365StandIn implements AutoCloseable {
    /** A property of an entity type: name and Edm type (e.g. "Edm.String"). */
    public static final class Prop {
        final String name;
        final String type;

        public Prop(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    private static final class EntitySet {
        final String name;
        final String typeName;
        final String key;
        final List<Prop> props;
        final Map<String, ObjectNode> rows = new TreeMap<>();

        EntitySet(String name, String typeName, String key, List<Prop> props) {
            this.name = name;
            this.typeName = typeName;
            this.key = key;
            this.props = props;
        }

        Prop prop(String n) {
            for (Prop p : props) {
                if (p.name.equals(n)) {
                    return p;
                }
            }
            return null;
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final String namespace;
    private final String clientId;
    private final String clientSecret;
    private final int pageSize;
    private final Map<String, EntitySet> sets = new LinkedHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> requests = new ArrayList<>();
    private final HttpServer server;

    public Dynamics365StandIn(String namespace, String clientId, String clientSecret, int pageSize) throws IOException {
        this(namespace, clientId, clientSecret, pageSize, 0);
    }

    public Dynamics365StandIn(String namespace, String clientId, String clientSecret, int pageSize, int port) throws IOException {
        this.namespace = namespace;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.pageSize = pageSize;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oauth2/token", this::token);
        server.createContext("/data/", this::data);
        server.start();
    }

    /** Serves on the given port (0: a free one) a Customers set with the tests' sample records, until the process ends; prints the driver URL. */
    public static void main(String[] args) throws IOException {
        Dynamics365StandIn s = new Dynamics365StandIn("Microsoft.Dynamics.DataEntities", "app", "secret", 2, args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.addEntitySet("Customers", "Customer", "CustomerAccount", new Prop("CustomerAccount", "Edm.String"),
                new Prop("Name", "Edm.String"), new Prop("CreditLimit", "Edm.Decimal"), new Prop("Blocked", "Edm.Boolean"));
        s.addRecord("Customers", "{\"CustomerAccount\":\"C001\",\"Name\":\"Contoso\",\"CreditLimit\":5000,\"Blocked\":false}");
        s.addRecord("Customers", "{\"CustomerAccount\":\"C002\",\"Name\":\"Fabrikam\",\"CreditLimit\":1200.5,\"Blocked\":true}");
        s.addRecord("Customers", "{\"CustomerAccount\":\"C003\",\"Name\":\"Coho Winery\",\"CreditLimit\":800,\"Blocked\":false}");
        System.out.println("jdbc:welrovo:dynamics365:ServiceURL=" + s.getServiceUrl() + ";TokenURI=" + s.getTokenUrl() + ";ClientID=app;ClientSecret=secret");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getServiceUrl() {
        return "http://localhost:" + getPort() + "/data/";
    }

    public String getTokenUrl() {
        return "http://localhost:" + getPort() + "/oauth2/token";
    }

    /** The request lines (method and decoded URI) received so far. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public synchronized void addEntitySet(String name, String typeName, String key, Prop... props) {
        sets.put(name, new EntitySet(name, typeName, key, List.of(props)));
    }

    /** Adds a record given as JSON. */
    public synchronized void addRecord(String set, String json) throws IOException {
        EntitySet s = sets.get(set);
        ObjectNode row = (ObjectNode) mapper.readTree(json);
        s.rows.put(row.get(s.key).asText(), row);
    }

    public synchronized JsonNode getRecord(String set, String key) {
        return sets.get(set).rows.get(key);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ---- token endpoint

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // Only grant_type, client_id and client_secret are read here, and any scope or resource
        // parameter is ignored. The Microsoft identity platform token endpoint requires the
        // requested scope or resource for the client credentials grant and rejects a request
        // without it.
        if (!"POST".equals(ex.getRequestMethod()) || !"client_credentials".equals(form.get("grant_type"))) {
            send(ex, 400, "{\"error\":\"unsupported_grant_type\"}");
        } else if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
            send(ex, 401, "{\"error\":\"invalid_client\",\"error_description\":\"client authentication failed\"}");
        } else {
            String t = UUID.randomUUID().toString();
            // Tokens issued here stay valid until the server stops. The reported expires_in of
            // 3600 seconds is never enforced, unlike Microsoft Entra access tokens, which the
            // service rejects once they have expired.
            tokens.add(t);
            send(ex, 200, "{\"token_type\":\"Bearer\",\"expires_in\":3600,\"access_token\":\"" + t + "\"}");
        }
    }

    // ---- OData service

    private void data(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring("/data/".length());
        String query = ex.getRequestURI().getRawQuery();
        synchronized (this) {
            requests.add(ex.getRequestMethod() + " " + URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8)
                    + (query == null ? "" : "?" + URLDecoder.decode(query, StandardCharsets.UTF_8)));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            error(ex, 401, "Unauthorized", "A valid bearer token is required");
            return;
        }
        try {
            synchronized (this) {
                route(ex, URLDecoder.decode(path, StandardCharsets.UTF_8), parseQuery(query));
            }
        } catch (IllegalArgumentException e) {
            error(ex, 400, "BadRequest", e.getMessage());
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.equals("$metadata")) {
            send(ex, 200, "application/xml", metadata());
            return;
        }
        String setName = path;
        String key = null;
        boolean count = false;
        if (setName.endsWith("/$count")) {
            setName = setName.substring(0, setName.length() - 7);
            count = true;
        }
        int paren = setName.indexOf('(');
        if (paren > 0 && setName.endsWith(")")) {
            key = setName.substring(paren + 1, setName.length() - 1);
            setName = setName.substring(0, paren);
        }
        EntitySet s = sets.get(setName);
        if (s == null) {
            error(ex, 404, "NotFound", "Resource not found for the segment '" + setName + "'");
            return;
        }
        if (key != null) {
            int eq = key.indexOf('=');
            key = literalText(eq > 0 && !key.startsWith("'") ? key.substring(eq + 1) : key);
        }
        switch (ex.getRequestMethod()) {
            case "GET":
                if (count) {
                    // In this stub, $count always returns the size of the whole entity set, and
                    // $filter is ignored. OData v4 applies $filter to a /$count request and
                    // returns the number of matching records.
                    send(ex, 200, "text/plain", String.valueOf(s.rows.size()));
                } else if (key != null) {
                    ObjectNode row = s.rows.get(key);
                    if (row == null) {
                        error(ex, 404, "NotFound", "No " + s.typeName + " with key " + key);
                    } else {
                        send(ex, 200, row.toString());
                    }
                } else {
                    list(ex, s, q);
                }
                return;
            case "POST": {
                ObjectNode row = body(ex, s);
                if (!row.hasNonNull(s.key)) {
                    if (!"Edm.Guid".equals(s.prop(s.key).type)) {
                        error(ex, 400, "BadRequest", "The key property " + s.key + " is required");
                        return;
                    }
                    row.put(s.key, UUID.randomUUID().toString());
                }
                String k = row.get(s.key).asText();
                if (s.rows.containsKey(k)) {
                    error(ex, 400, "BadRequest", "A record with key " + k + " already exists");
                    return;
                }
                for (Prop p : s.props) {
                    if (!row.has(p.name)) {
                        row.putNull(p.name);
                    }
                }
                s.rows.put(k, row);
                ObjectNode out = row.deepCopy();
                out.put("@odata.context", "http://localhost:" + getPort() + "/data/$metadata#" + s.name + "/$entity");
                send(ex, 201, out.toString());
                return;
            }
            case "PATCH": {
                ObjectNode row = key == null ? null : s.rows.get(key);
                if (row == null) {
                    error(ex, 404, "NotFound", "No " + s.typeName + " with key " + key);
                    return;
                }
                ObjectNode changes = body(ex, s);
                changes.remove(s.key);
                row.setAll(changes);
                send(ex, 204, "");
                return;
            }
            case "DELETE":
                if (key == null || s.rows.remove(key) == null) {
                    error(ex, 404, "NotFound", "No " + s.typeName + " with key " + key);
                } else {
                    send(ex, 204, "");
                }
                return;
            default:
                error(ex, 405, "MethodNotAllowed", ex.getRequestMethod());
        }
    }

    /** The request's entity: its known properties, in the stored form. */
    private ObjectNode body(HttpExchange ex, EntitySet s) throws IOException {
        JsonNode in = mapper.readTree(ex.getRequestBody());
        ObjectNode row = mapper.createObjectNode();
        for (Iterator<String> it = in.fieldNames(); it.hasNext(); ) {
            String n = it.next();
            if (n.contains("@")) {
                continue;
            }
            Prop p = s.prop(n);
            if (p == null) {
                throw new IllegalArgumentException("The property '" + n + "' does not exist on type '" + s.typeName + "'");
            }
            row.set(n, in.get(n));
        }
        return row;
    }

    private void list(HttpExchange ex, EntitySet s, Map<String, String> q) throws IOException {
        Filter f = q.containsKey("$filter") ? new Filter(q.get("$filter"), s) : null;
        List<ObjectNode> match = new ArrayList<>();
        // Rows always come back in ascending key order, because they are stored in a TreeMap. Any
        // $orderby option is parsed but ignored, and so are other unhandled options such as
        // $expand. An OData service sorts by $orderby and rejects query options it does not
        // support.
        for (ObjectNode row : s.rows.values()) {
            if (f == null || f.matches(row)) {
                match.add(row);
            }
        }
        int skip = q.containsKey("$skip") ? Integer.parseInt(q.get("$skip")) : 0;
        int skipToken = q.containsKey("$skiptoken") ? Integer.parseInt(q.get("$skiptoken")) : 0;
        int top = q.containsKey("$top") ? Integer.parseInt(q.get("$top")) : Integer.MAX_VALUE;
        List<ObjectNode> window = match.subList(Math.min(skip, match.size()), Math.min(match.size(), (int) Math.min((long) skip + top, match.size())));
        int from = Math.min(skipToken, window.size());
        int to = Math.min(window.size(), from + pageSize);
        ObjectNode out = mapper.createObjectNode();
        out.put("@odata.context", "http://localhost:" + getPort() + "/data/$metadata#" + s.name);
        ArrayNode values = out.putArray("value");
        List<String> select = q.containsKey("$select") ? List.of(q.get("$select").split(",")) : null;
        for (ObjectNode row : window.subList(from, to)) {
            ObjectNode r = mapper.createObjectNode();
            for (Prop p : s.props) {
                // A $select name that is not a property of the type is silently skipped here. An
                // OData service answers such a request with a 400 error.
                if (select == null || select.contains(p.name)) {
                    r.set(p.name, row.get(p.name));
                }
            }
            values.add(r);
        }
        if (to < window.size()) {
            StringBuilder next = new StringBuilder(getServiceUrl()).append(s.name).append('?');
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (!e.getKey().equals("$skiptoken")) {
                    next.append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8).replace("+", "%20")).append('&');
                }
            }
            out.put("@odata.nextLink", next.append("$skiptoken=").append(to).toString());
        }
        send(ex, 200, out.toString());
    }

    private String metadata() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\"><edmx:DataServices>")
                .append("<Schema Namespace=\"").append(namespace).append("\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">");
        for (EntitySet s : sets.values()) {
            b.append("<EntityType Name=\"").append(s.typeName).append("\"><Key><PropertyRef Name=\"").append(s.key).append("\"/></Key>");
            for (Prop p : s.props) {
                b.append("<Property Name=\"").append(p.name).append("\" Type=\"").append(p.type).append('"');
                if (p.name.equals(s.key)) {
                    b.append(" Nullable=\"false\"");
                }
                if (p.type.equals("Edm.Decimal")) {
                    b.append(" Precision=\"32\" Scale=\"6\"");
                }
                b.append("/>");
            }
            b.append("</EntityType>");
        }
        b.append("<EntityContainer Name=\"EntityContainer\">");
        for (EntitySet s : sets.values()) {
            b.append("<EntitySet Name=\"").append(s.name).append("\" EntityType=\"").append(namespace).append('.').append(s.typeName).append("\"/>");
        }
        return b.append("</EntityContainer></Schema></edmx:DataServices></edmx:Edmx>").toString();
    }

    // ---- $filter

    /** A $filter: and/or, parentheses, comparisons, startswith/endswith/contains; eq 'a*' matches a wildcard pattern. */
    private static final class Filter {
        private final List<String> t = new ArrayList<>();
        private final EntitySet set;
        private int pos;
        private ObjectNode row;

        Filter(String text, EntitySet set) {
            this.set = set;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (c == ' ') {
                    i++;
                } else if (c == '\'') {
                    int j = i + 1;
                    while (j < text.length() && !(text.charAt(j) == '\'' && (j + 1 >= text.length() || text.charAt(j + 1) != '\''))) {
                        j += text.charAt(j) == '\'' ? 2 : 1;
                    }
                    t.add(text.substring(i, j + 1));
                    i = j + 1;
                } else if (c == '(' || c == ')' || c == ',') {
                    t.add(String.valueOf(c));
                    i++;
                } else {
                    int j = i;
                    while (j < text.length() && " (),".indexOf(text.charAt(j)) < 0) {
                        j++;
                    }
                    t.add(text.substring(i, j));
                    i = j;
                }
            }
            matches(set.rows.isEmpty() ? new ObjectMapper().createObjectNode() : set.rows.values().iterator().next());
        }

        boolean matches(ObjectNode r) {
            row = r;
            pos = 0;
            boolean v = or();
            if (pos != t.size()) {
                throw new IllegalArgumentException("Syntax error at position " + pos + " in $filter");
            }
            return v;
        }

        private String next() {
            if (pos >= t.size()) {
                throw new IllegalArgumentException("Unexpected end of $filter");
            }
            return t.get(pos++);
        }

        private boolean or() {
            boolean v = and();
            while (pos < t.size() && t.get(pos).equals("or")) {
                pos++;
                v = and() | v;
            }
            return v;
        }

        private boolean and() {
            boolean v = primary();
            while (pos < t.size() && t.get(pos).equals("and")) {
                pos++;
                v = primary() & v;
            }
            return v;
        }

        private boolean primary() {
            String a = next();
            if (a.equals("(")) {
                boolean v = or();
                expect(")");
                return v;
            }
            if (a.equals("not")) {
                return !primary();
            }
            if (a.equals("startswith") || a.equals("endswith") || a.equals("contains")) {
                expect("(");
                String field = text(value(next()));
                expect(",");
                String arg = literalText(next());
                expect(")");
                if (field == null) {
                    return false;
                }
                return a.equals("startswith") ? field.startsWith(arg) : a.equals("endswith") ? field.endsWith(arg) : field.contains(arg);
            }
            String op = next();
            String lit = next();
            JsonNode left = value(a);
            if (lit.equals("null")) {
                boolean isNull = left == null || left.isNull();
                return op.equals("eq") ? isNull : !isNull;
            }
            if (left == null || left.isNull()) {
                return op.equals("ne");
            }
            if (op.equals("eq") && lit.startsWith("'") && lit.contains("*")) {
                return wildcard(left.asText(), literalText(lit));
            }
            int c = compare(left, lit);
            switch (op) {
                case "eq":
                    return c == 0;
                case "ne":
                    return c != 0;
                case "gt":
                    return c > 0;
                case "ge":
                    return c >= 0;
                case "lt":
                    return c < 0;
                case "le":
                    return c <= 0;
                default:
                    throw new IllegalArgumentException("Unknown operator '" + op + "'");
            }
        }

        private void expect(String s) {
            if (!next().equals(s)) {
                throw new IllegalArgumentException("'" + s + "' expected in $filter");
            }
        }

        private JsonNode value(String property) {
            if (set.prop(property) == null) {
                throw new IllegalArgumentException("Could not find a property named '" + property + "' on type '" + set.typeName + "'");
            }
            return row.get(property);
        }

        private static String text(JsonNode n) {
            return n == null || n.isNull() ? null : n.asText();
        }

        private static int compare(JsonNode left, String lit) {
            if (left.isNumber()) {
                return left.decimalValue().compareTo(new BigDecimal(lit));
            }
            if (left.isBoolean()) {
                return Boolean.compare(left.asBoolean(), Boolean.parseBoolean(lit));
            }
            return left.asText().compareTo(literalText(lit));
        }

        private static boolean wildcard(String s, String pattern) {
            StringBuilder re = new StringBuilder();
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                if (c == '\\' && i + 1 < pattern.length()) {
                    re.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
                } else if (c == '*') {
                    re.append(".*");
                } else if (c == '?') {
                    re.append('.');
                } else {
                    re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
                }
            }
            return s.matches(re.toString());
        }
    }

    /** The text of a literal: a quoted string unquoted, anything else as written. */
    static String literalText(String lit) {
        return lit.startsWith("'") && lit.endsWith("'") && lit.length() >= 2 ? lit.substring(1, lit.length() - 1).replace("''", "'") : lit;
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) {
            return m;
        }
        for (String part : q.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private void error(HttpExchange ex, int status, String code, String message) throws IOException {
        ObjectNode e = mapper.createObjectNode();
        e.putObject("error").put("code", code).put("message", message);
        send(ex, status, e.toString());
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; odata.metadata=minimal", json);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("OData-Version", "4.0");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
