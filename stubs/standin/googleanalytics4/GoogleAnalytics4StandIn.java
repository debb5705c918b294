// Stands in for Google's OAuth2 token endpoint and the Google Analytics Data API (v1beta: property metadata and runReport), on this machine.
package standin.googleanalytics4;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Holds one property's daily event records in memory and computes reports from them: rows are
 * grouped by the requested dimensions within the date range, metrics summed, sorted by the
 * dimension values, and paged by offset/limit. Requests need a bearer token from /token
 * (grant_type=refresh_token with the client and refresh token it was made with).
 */
public class GoogleAnalytics4StandIn implements AutoCloseable {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern METADATA = Pattern.compile("/v1beta/properties/([^/]+)/metadata");
    private static final Pattern RUN_REPORT = Pattern.compile("/v1beta/properties/([^/:]+):runReport");
    private static final String[] DIMENSIONS = {"date", "city", "country", "deviceCategory"};
    private static final String[] METRICS = {"activeUsers", "sessions", "screenPageViews"};

    /** One day's figures for a city and device. */
    public static final class Record {
        final LocalDate date;
        final Map<String, String> dimensions = new HashMap<>();
        final Map<String, Long> metrics = new HashMap<>();

        public Record(String date, String city, String country, String device, long activeUsers, long sessions, long views) {
            this.date = LocalDate.parse(date);
            dimensions.put("date", this.date.format(DateTimeFormatter.BASIC_ISO_DATE));
            dimensions.put("city", city);
            dimensions.put("country", country);
            dimensions.put("deviceCategory", device);
            metrics.put("activeUsers", activeUsers);
            metrics.put("sessions", sessions);
            metrics.put("screenPageViews", views);
        }
    }

    private final HttpServer server;
    private final String propertyId;
    private final String clientId;
    private final String clientSecret;
    private final String refreshToken;
    private final List<Record> records = new ArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public GoogleAnalytics4StandIn(String propertyId, String clientId, String clientSecret, String refreshToken, List<Record> data) throws IOException {
        this(propertyId, clientId, clientSecret, refreshToken, data, 0);
    }

    public GoogleAnalytics4StandIn(String propertyId, String clientId, String clientSecret, String refreshToken, List<Record> data, int port) throws IOException {
        this.propertyId = propertyId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.refreshToken = refreshToken;
        this.records.addAll(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Runs the stand-in on PORT (0: any free one) over sampleData() and prints the driver's URL. */
    public static void main(String[] args) throws IOException {
        GoogleAnalytics4StandIn s = new GoogleAnalytics4StandIn("1234", "client-1", "secret-1", "refresh-1", sampleData(), Integer.parseInt(args[0]));
        String base = "localhost:" + s.getPort();
        System.out.println("jdbc:welrovo:googleanalytics4://" + base + ";EncryptionMethod=NoEncryption;ClientID=client-1;ClientSecret=secret-1;RefreshToken=refresh-1"
                + ";TokenURI=http://" + base + "/token;DefaultQueryOptions=(propertyId=1234;startDate=2024-01-01;endDate=2024-01-14)");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The requests received, as "METHOD path body". */
    public List<String> getRequests() {
        return requests;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            requests.add(exchange.getRequestMethod() + " " + path + " " + body);
            if (path.equals("/token") && exchange.getRequestMethod().equals("POST")) {
                token(exchange, body);
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Every token handed out by /token is accepted until close, with no expiry check,
            // whereas real Google access tokens stop working once expires_in has passed.
            if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                error(exchange, 401, "UNAUTHENTICATED", "Request had invalid authentication credentials.");
                return;
            }
            Matcher m = METADATA.matcher(path);
            if (m.matches() && exchange.getRequestMethod().equals("GET")) {
                if (checkProperty(exchange, m.group(1)))
                    send(exchange, 200, metadata());
                return;
            }
            m = RUN_REPORT.matcher(path);
            if (m.matches() && exchange.getRequestMethod().equals("POST")) {
                if (checkProperty(exchange, m.group(1)))
                    runReport(exchange, JSON.readTree(body));
                return;
            }
            error(exchange, 404, "NOT_FOUND", "Not found: " + path);
        } catch (RuntimeException e) {
            error(exchange, 400, "INVALID_ARGUMENT", String.valueOf(e.getMessage()));
        }
    }

    private boolean checkProperty(HttpExchange exchange, String id) throws IOException {
        if (id.equals(propertyId))
            return true;
        error(exchange, 403, "PERMISSION_DENIED", "User does not have sufficient permissions for this property.");
        return false;
    }

    private void token(HttpExchange exchange, String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        if (!"refresh_token".equals(form.get("grant_type")) || !clientId.equals(form.get("client_id"))
                || !clientSecret.equals(form.get("client_secret")) || !refreshToken.equals(form.get("refresh_token"))) {
            send(exchange, 400, JSON.createObjectNode().put("error", "invalid_grant").put("error_description", "Bad Request"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        send(exchange, 200, JSON.createObjectNode().put("access_token", token).put("expires_in", 3599).put("token_type", "Bearer"));
    }

    private ObjectNode metadata() {
        ObjectNode root = JSON.createObjectNode();
        root.put("name", "properties/" + propertyId + "/metadata");
        // The metadata here is fixed to these four dimensions and three metrics plus one blocked
        // metric, whereas the real metadata call lists far more fields, including the property's
        // custom ones.
        ArrayNode dims = root.putArray("dimensions");
        for (String d : DIMENSIONS)
            dims.addObject().put("apiName", d).put("uiName", d).put("category", "Standard");
        ArrayNode metrics = root.putArray("metrics");
        for (String metric : METRICS)
            metrics.addObject().put("apiName", metric).put("uiName", metric).put("type", "TYPE_INTEGER");
        // revenue cannot be read by this user: the service reports why
        ObjectNode revenue = metrics.addObject().put("apiName", "totalRevenue").put("uiName", "Total revenue").put("type", "TYPE_CURRENCY");
        revenue.putArray("blockedReasons").add("NO_REVENUE_METRICS");
        return root;
    }

    private static String apiName(String[] names, String name, String kind) {
        for (String n : names)
            if (n.equalsIgnoreCase(name))
                return n;
        throw new IllegalArgumentException("Field " + name + " is not a valid " + kind + ". For a list of valid dimensions and metrics, see the metadata.");
    }

    private static LocalDate date(String text, LocalDate today) {
        if (text.equals("today"))
            return today;
        if (text.equals("yesterday"))
            return today.minusDays(1);
        if (text.endsWith("daysAgo"))
            return today.minusDays(Long.parseLong(text.substring(0, text.length() - 7)));
        return LocalDate.parse(text);
    }

    private void runReport(HttpExchange exchange, JsonNode request) throws IOException {
        // the driver sends the names in lower case: they are matched ignoring case
        List<String> dims = new ArrayList<>();
        for (JsonNode d : request.path("dimensions"))
            dims.add(apiName(DIMENSIONS, d.path("name").asText(), "dimension"));
        List<String> metrics = new ArrayList<>();
        for (JsonNode mt : request.path("metrics"))
            metrics.add(apiName(METRICS, mt.path("name").asText(), "metric"));
        // Only the first date range is read, whereas the real API accepts several and then adds a
        // dateRange dimension to each row; request fields such as dimensionFilter and orderBys are
        // ignored here, though the real API applies them.
        JsonNode range = request.path("dateRanges").path(0);
        LocalDate today = LocalDate.now();
        LocalDate start = date(range.path("startDate").asText("30daysAgo"), today);
        LocalDate end = date(range.path("endDate").asText("yesterday"), today);
        if (end.isBefore(start))
            throw new IllegalArgumentException("Invalid date range: endDate is before startDate.");
        // group by the dimension values in their order, summing the metrics
        TreeMap<List<String>, long[]> groups = new TreeMap<>((a, b) -> {
            for (int i = 0; i < a.size(); i++) {
                int c = a.get(i).compareTo(b.get(i));
                if (c != 0)
                    return c;
            }
            return 0;
        });
        for (Record r : records) {
            if (r.date.isBefore(start) || r.date.isAfter(end))
                continue;
            List<String> key = new ArrayList<>();
            for (String d : dims)
                key.add(r.dimensions.get(d));
            long[] sums = groups.computeIfAbsent(key, k -> new long[metrics.size()]);
            for (int i = 0; i < metrics.size(); i++)
                sums[i] += r.metrics.get(metrics.get(i));
        }
        int offset = request.path("offset").asInt(0);
        int limit = request.path("limit").asInt(10000);
        ObjectNode root = JSON.createObjectNode();
        ArrayNode dh = root.putArray("dimensionHeaders");
        for (String d : dims)
            dh.addObject().put("name", d);
        ArrayNode mh = root.putArray("metricHeaders");
        for (String mt : metrics)
            mh.addObject().put("name", mt).put("type", "TYPE_INTEGER");
        ArrayNode rows = root.putArray("rows");
        int index = 0;
        for (Map.Entry<List<String>, long[]> g : groups.entrySet()) {
            if (index >= offset && index < offset + limit) {
                ObjectNode row = rows.addObject();
                ArrayNode dv = row.putArray("dimensionValues");
                for (String v : g.getKey())
                    dv.addObject().put("value", v);
                ArrayNode mv = row.putArray("metricValues");
                for (long v : g.getValue())
                    mv.addObject().put("value", String.valueOf(v));
            }
            index++;
        }
        if (rows.size() == 0)
            root.remove("rows");
        root.put("rowCount", groups.size());
        ObjectNode meta = root.putObject("metadata");
        // Currency and time zone are fixed values here, whereas the real API reports those set on
        // the property.
        meta.put("currencyCode", "EUR").put("timeZone", "Europe/Paris");
        root.put("kind", "analyticsData#runReport");
        send(exchange, 200, root);
    }

    private void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        ObjectNode root = JSON.createObjectNode();
        root.putObject("error").put("code", status).put("message", message).put("status", code);
        send(exchange, status, root);
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A small data set: two weeks of January 2024 for a few cities and devices. */
    public static List<Record> sampleData() {
        List<Record> list = new ArrayList<>();
        String[][] places = {{"Paris", "France"}, {"Lyon", "France"}, {"Berlin", "Germany"}};
        String[] devices = {"desktop", "mobile"};
        for (int day = 1; day <= 14; day++)
            for (int p = 0; p < places.length; p++)
                for (int d = 0; d < devices.length; d++)
                    list.add(new Record(String.format("2024-01-%02d", day), places[p][0], places[p][1], devices[d],
                            day + p * 10 + d, 2L * (day + p * 10 + d), 5L * day + p + d));
        return list;
    }
}
