// Stand-in for the Eloqua service: login (/id), the OAuth2 token endpoint, REST API 2.0 (contacts, accounts, campaigns, custom object instances, field and custom object metadata) and bulk API 2.0 exports and syncs, keeping its records in memory.
package standin.eloqua;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EloquaStandIn implements AutoCloseable {
	private static final ObjectMapper JSON = new ObjectMapper();
	private final String basicCredentials;
	private final String clientCredentials;
	private final String company;
	private final String user;
	private final String password;
	private final HttpServer server;
	private final AtomicLong ids = new AtomicLong(1000);
	private final java.util.Set<String> tokens = ConcurrentHashMap.newKeySet();
	/** Records by kind: contact, account, campaign, customObject/ID, activity. */
	private final Map<String, List<ObjectNode>> records = new ConcurrentHashMap<>();
	/** Field definitions by kind (contact, account, campaign) and custom object definitions. */
	private final Map<String, ArrayNode> fields = new ConcurrentHashMap<>();
	private final ArrayNode customObjects = JSON.createArrayNode();
	private final Map<String, ObjectNode> exports = new ConcurrentHashMap<>();
	private final Map<String, ObjectNode> syncs = new ConcurrentHashMap<>();
	private final Map<String, List<String[]>> exportRows = new ConcurrentHashMap<>();
	/** The method and URI of each request received, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	public EloquaStandIn(String company, String user, String password, String clientId, String clientSecret) throws IOException {
		this(company, user, password, clientId, clientSecret, 0);
	}

	public EloquaStandIn(String company, String user, String password, String clientId, String clientSecret, int port) throws IOException {
		this.company = company;
		this.user = user;
		this.password = password;
		this.basicCredentials = company + '\\' + user + ':' + password;
		this.clientCredentials = clientId + ':' + clientSecret;
		for (String kind : new String[] {"contact", "account", "campaign", "activity"}) {
			records.put(kind, new CopyOnWriteArrayList<>());
			fields.put(kind, JSON.createArrayNode());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Runs the stand-in on PORT (0: any free one) with a few sample records and prints the driver's URL. */
	public static void main(String[] args) throws IOException {
		EloquaStandIn s = new EloquaStandIn("Acme", "ann", "secret", "client1", "csecret", Integer.parseInt(args[0]));
		s.add("contact", "emailAddress", "bob@acme.test", "firstName", "Bob", "lastName", "Smith", "city", "Oslo");
		s.add("contact", "emailAddress", "cy@acme.test", "firstName", "Cy", "lastName", "Jones", "city", "Rome");
		s.add("account", "name", "Acme Ltd", "city", "Oslo");
		s.add("activity", "type", "EmailOpen", "contactId", "1", "emailAddress", "bob@acme.test");
		System.out.println("jdbc:welrovo:eloqua://localhost:" + s.getPort() + ";EncryptionMethod=NoEncryption;Company=Acme;User=ann;Password=secret");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	// ---- data set-up ----

	/** Adds a field definition of contact, account or campaign; answers its id. */
	public String addField(String kind, String name, String dataType) {
		String id = Long.toString(ids.incrementAndGet());
		fields.get(kind).add(JSON.createObjectNode().put("type", "ContactField").put("id", id).put("name", name)
				.put("internalName", "C_" + name.replaceAll("\\W", "")).put("dataType", dataType).put("displayType", "text")
				.put("isReadOnly", "false").put("isRequired", "false"));
		return id;
	}

	/** Adds a custom object with text fields; answers its id and the ids of its fields. */
	public String[] addCustomObject(String name, String... fieldNames) {
		String id = Long.toString(ids.incrementAndGet());
		ArrayNode defs = JSON.createArrayNode();
		String[] out = new String[fieldNames.length + 1];
		out[0] = id;
		for (int i = 0; i < fieldNames.length; i++) {
			out[i + 1] = Long.toString(ids.incrementAndGet());
			defs.add(JSON.createObjectNode().put("type", "CustomObjectField").put("id", out[i + 1]).put("name", fieldNames[i])
					.put("dataType", "text").put("displayType", "text"));
		}
		ObjectNode def = JSON.createObjectNode().put("type", "CustomObject").put("id", id).put("name", name);
		def.set("fields", defs);
		customObjects.add(def);
		records.put("customObject/" + id, new CopyOnWriteArrayList<>());
		return out;
	}

	/** Adds a record of a kind from field/value pairs (custom fields as their field ids); answers its id. */
	public String add(String kind, Object... pairs) {
		ObjectNode r = JSON.createObjectNode();
		String id = Long.toString(ids.incrementAndGet());
		r.put("id", id);
		String now = Long.toString(System.currentTimeMillis() / 1000);
		r.put("createdAt", now).put("updatedAt", now);
		ArrayNode values = JSON.createArrayNode();
		for (int i = 0; i < pairs.length; i += 2) {
			String key = pairs[i].toString();
			if (key.matches("\\d+")) {
				values.add(JSON.createObjectNode().put("type", "FieldValue").put("id", key).put("value", String.valueOf(pairs[i + 1])));
			} else {
				r.put(key, String.valueOf(pairs[i + 1]));
			}
		}
		if (values.size() > 0) {
			r.set("fieldValues", values);
		}
		records.get(kind).add(r);
		return id;
	}

	public List<ObjectNode> records(String kind) {
		return records.get(kind);
	}

	// ---- HTTP ----

	private void handle(HttpExchange x) throws IOException {
		try (HttpExchange ex = x) {
			String method = ex.getRequestMethod();
			URI uri = ex.getRequestURI().normalize();
			requests.add(method + ' ' + ex.getRequestURI());
			String path = uri.getPath();
			Map<String, String> query = query(uri.getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/auth/oauth2/token") && method.equals("POST")) {
				token(ex, body);
				return;
			}
			if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
				send(ex, 401, "[{\"type\":\"AuthenticationError\",\"message\":\"Unauthorized\"}]");
				return;
			}
			if (path.equals("/id")) {
				// The base URL always points back at this local server on its own port, while
				// Eloqua's login service answers with the base URL of the instance that hosts the
				// company.
				String base = "http://localhost:" + getPort();
				ObjectNode urls = JSON.createObjectNode().put("base", base);
				ObjectNode rest = urls.putObject("apis").putObject("rest");
				rest.put("standard", base + "/API/REST/{version}/");
				rest.put("bulk", base + "/API/Bulk/{version}/");
				ObjectNode id = JSON.createObjectNode();
				id.putObject("site").put("name", company);
				id.putObject("user").put("username", user);
				id.set("urls", urls);
				send(ex, 200, id.toString());
			} else if (path.startsWith("/API/REST/")) {
				rest(ex, method, path.replaceFirst("^/API/REST/[0-9.]+/", ""), query, body);
			} else if (path.startsWith("/API/Bulk/2.0/")) {
				bulk(ex, method, path.substring("/API/Bulk/2.0/".length()), query, body);
			} else {
				send(ex, 404, "[{\"type\":\"NotFound\",\"message\":\"No resource " + path + "\"}]");
			}
		} catch (RuntimeException e) {
			send(x, 500, JSON.createArrayNode().add(JSON.createObjectNode().put("message", String.valueOf(e))).toString());
		}
	}

	private boolean authorized(String header) {
		if (header == null) {
			return false;
		}
		if (header.startsWith("Basic ")) {
			return new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).equals(basicCredentials);
		}
		return header.startsWith("Bearer ") && tokens.contains(header.substring(7));
	}

	private void token(HttpExchange ex, byte[] body) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")
				|| !new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).equals(clientCredentials)) {
			send(ex, 401, "{\"error\":\"invalid_client\",\"error_description\":\"Unknown client\"}");
			return;
		}
		JsonNode req = JSON.readTree(body);
		String grant = req.path("grant_type").asText();
		boolean ok = grant.equals("password") ? req.path("username").asText().equals(company + '\\' + user) && req.path("password").asText().equals(password)
				: grant.equals("refresh_token") && tokens.contains("r:" + req.path("refresh_token").asText());
		if (!ok) {
			send(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"The grant is not valid\"}");
			return;
		}
		// Tokens issued here are never expired or dropped, so in this stub an access token stays
		// valid for as long as the server runs. Eloqua's access tokens stop working after the
		// expires_in of 28800 seconds sent below.
		String access = "a" + ids.incrementAndGet(), refresh = "r" + ids.incrementAndGet();
		tokens.add(access);
		tokens.add("r:" + refresh);
		send(ex, 200, JSON.createObjectNode().put("access_token", access).put("token_type", "bearer").put("expires_in", 28800)
				.put("refresh_token", refresh).toString());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String p : raw.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		}
	}

	// ---- REST ----

	private static final Pattern ONE = Pattern.compile("(data/contact|data/account|assets/campaign|data/customObject/(\\d+)/instance)(?:/(\\d+))?");
	private static final Pattern LIST = Pattern.compile("data/contacts|data/accounts|assets/campaigns|data/customObject/(\\d+)");

	private String kindOf(String base, String customId) {
		if (customId != null) {
			return "customObject/" + customId;
		}
		return base.endsWith("contact") || base.endsWith("contacts") ? "contact" : base.endsWith("account") || base.endsWith("accounts") ? "account" : "campaign";
	}

	private void rest(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body) throws IOException {
		Matcher m;
		if (method.equals("GET") && path.equals("assets/customObjects")) {
			ArrayNode page = JSON.createArrayNode();
			// In this stub the custom object list ignores count: page 1 returns every definition
			// and later pages return none. Eloqua pages this list by its page and count
			// parameters.
			if ("1".equals(q.getOrDefault("page", "1"))) {
				page.addAll(customObjects);
			}
			send(ex, 200, list(page, 1, page.size(), page.size()).toString());
		} else if (method.equals("GET") && path.matches("assets/(contact|account|campaign)/fields")) {
			// Field lists likewise ignore page and count here. They always come back whole, with
			// pageSize equal to the total.
			ArrayNode f = fields.get(path.split("/")[1]);
			send(ex, 200, list(f, 1, f.size(), f.size()).toString());
		} else if (method.equals("GET") && (m = LIST.matcher(path)).matches()) {
			List<ObjectNode> rows = new ArrayList<>(records.getOrDefault(kindOf(path, m.group(1)), Collections.emptyList()));
			rows.removeIf(r -> !matches(r, q.get("search"), path));
			if (q.containsKey("lastUpdatedAt")) {
				long since = Long.parseLong(q.get("lastUpdatedAt"));
				rows.removeIf(r -> r.path("updatedAt").asLong() < since);
			}
			String order = q.getOrDefault("orderBy", "id");
			rows.sort(Comparator.comparing((ObjectNode r) -> r.path(order).asText(), EloquaStandIn::compare));
			int count = Integer.parseInt(q.getOrDefault("count", "1000")), page = Integer.parseInt(q.getOrDefault("page", "1"));
			ArrayNode out = JSON.createArrayNode();
			for (int i = (page - 1) * count; i < Math.min(rows.size(), page * count); i++) {
				out.add(rows.get(i));
			}
			send(ex, 200, list(out, page, count, rows.size()).toString());
		} else if ((m = ONE.matcher(path)).matches()) {
			List<ObjectNode> rows = records.get(kindOf(m.group(1), m.group(2)));
			ObjectNode found = null;
			for (ObjectNode r : rows) {
				if (r.path("id").asText().equals(m.group(3))) {
					found = r;
				}
			}
			if (method.equals("POST") && m.group(3) == null) {
				ObjectNode r = (ObjectNode) JSON.readTree(body);
				String missing = rows == records.get("contact") && r.path("emailAddress").asText("").isEmpty() ? "emailAddress"
						: rows == records.get("campaign") && r.path("name").asText("").isEmpty() ? "name" : null;
				if (missing != null) {
					send(ex, 400, "[{\"type\":\"ObjectValidationError\",\"property\":\"" + missing + "\",\"message\":\"" + missing + " is required\"}]");
					return;
				}
				String now = Long.toString(System.currentTimeMillis() / 1000);
				r.put("id", Long.toString(ids.incrementAndGet())).put("createdAt", now).put("updatedAt", now);
				if (r.has("ContactId")) {
					r.put("contactId", r.remove("ContactId").asText());
				}
				rows.add(r);
				send(ex, 201, r.toString());
			} else if (found == null) {
				send(ex, 404, "[{\"type\":\"NotFound\",\"message\":\"No record " + path + "\"}]");
			} else if (method.equals("GET")) {
				send(ex, 200, found.toString());
			} else if (method.equals("PUT")) {
				ObjectNode target = found;
				ObjectNode change = (ObjectNode) JSON.readTree(body);
				change.remove("id");
				change.fields().forEachRemaining(e -> {
					if (!e.getKey().equals("fieldValues")) {
						target.set(e.getKey(), e.getValue());
					}
				});
				for (JsonNode fv : change.path("fieldValues")) {
					ArrayNode values = found.has("fieldValues") ? (ArrayNode) found.get("fieldValues") : found.putArray("fieldValues");
					for (int i = values.size() - 1; i >= 0; i--) {
						if (values.get(i).path("id").asText().equals(fv.path("id").asText())) {
							values.remove(i);
						}
					}
					values.add(fv);
				}
				found.put("updatedAt", Long.toString(System.currentTimeMillis() / 1000));
				send(ex, 200, found.toString());
			} else if (method.equals("DELETE")) {
				rows.remove(found);
				send(ex, 200, null);
			} else {
				send(ex, 405, null);
			}
		} else {
			send(ex, 404, "[{\"type\":\"NotFound\",\"message\":\"No resource " + path + "\"}]");
		}
	}

	private static ObjectNode list(ArrayNode elements, int page, int pageSize, int total) {
		ObjectNode o = JSON.createObjectNode();
		o.set("elements", elements);
		return o.put("page", page).put("pageSize", pageSize).put("total", total);
	}

	private static int compare(String a, String b) {
		if (a.matches("-?\\d+(\\.\\d+)?") && b.matches("-?\\d+(\\.\\d+)?")) {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		}
		return a.compareToIgnoreCase(b);
	}

	/** The value of a record's field: a top field by name (any case) or a custom field by its name or id. */
	private String field(ObjectNode r, String name, String kindPath) {
		for (java.util.Iterator<String> it = r.fieldNames(); it.hasNext();) {
			String k = it.next();
			if (k.equalsIgnoreCase(name)) {
				return r.get(k).asText();
			}
		}
		String id = name;
		String kind = kindPath.contains("contact") ? "contact" : kindPath.contains("account") ? "account" : "campaign";
		for (JsonNode f : fields.get(kind)) {
			if (f.path("name").asText().equalsIgnoreCase(name)) {
				id = f.path("id").asText();
			}
		}
		for (JsonNode v : r.path("fieldValues")) {
			if (v.path("id").asText().equals(id)) {
				return v.path("value").asText();
			}
		}
		return null;
	}

	private static final Pattern TERM = Pattern.compile("([A-Za-z0-9_.]+)(!=|>=|<=|=|>|<)('(?:[^']|'')*'|\\S*)");

	/** The REST search: terms NAME OP VALUE separated by blanks, all of which must hold; '*' is a wildcard. */
	private boolean matches(ObjectNode r, String search, String kindPath) {
		if (search == null || search.isEmpty()) {
			return true;
		}
		Matcher m = TERM.matcher(search);
		while (m.find()) {
			String v = m.group(3);
			if (v.startsWith("'")) {
				v = v.substring(1, v.length() - 1).replace("''", "'");
			}
			if (!compare(field(r, m.group(1), kindPath), m.group(2), v)) {
				return false;
			}
		}
		return true;
	}

	private static boolean compare(String actual, String op, String expected) {
		if (actual == null) {
			return op.equals("!=");
		}
		if (op.equals("=") || op.equals("~")) {
			String regex = ("\\Q" + expected + "\\E").replace("*", "\\E.*\\Q").replace("%", "\\E.*\\Q");
			return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(actual).matches();
		}
		int c = compare(actual, expected);
		switch (op) {
		case "!=": return c != 0;
		case ">": return c > 0;
		case ">=": return c >= 0;
		case "<": return c < 0;
		default: return c <= 0;
		}
	}

	// ---- bulk ----

	private static final SimpleDateFormat BULK_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	static {
		BULK_DATE.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
	}

	private void bulk(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body) throws IOException {
		if (method.equals("POST") && path.endsWith("/exports")) {
			String source = path.substring(0, path.length() - "/exports".length());
			ObjectNode export = (ObjectNode) JSON.readTree(body);
			String uri = "/" + source + "/exports/" + ids.incrementAndGet();
			export.put("uri", uri).put("source", source);
			exports.put(uri, export);
			send(ex, 201, export.toString());
		} else if (method.equals("POST") && path.equals("syncs")) {
			String target = JSON.readTree(body).path("syncedInstanceUri").asText();
			ObjectNode sync = JSON.createObjectNode().put("uri", "/syncs/" + ids.incrementAndGet()).put("syncedInstanceUri", target);
			ObjectNode export = exports.get(target);
			try {
				// The export runs at once, inside the sync request, so the stored sync already
				// holds its final success or error status and its logs. Eloqua processes syncs in
				// the background and reports pending or active until they finish.
				exportRows.put(target, run(export));
				sync.put("status", "success");
				sync.putArray("logs").add(JSON.createObjectNode().put("statusCode", "ELQ-00102").put("count", exportRows.get(target).size())
						.put("message", "Total records exported."));
			} catch (IllegalArgumentException e) {
				sync.put("status", "error");
				sync.putArray("logs").add(JSON.createObjectNode().put("statusCode", "ELQ-00144").put("count", 0).put("message", e.getMessage()));
			}
			syncs.put(sync.get("uri").asText(), sync);
			ObjectNode answer = sync.deepCopy();
			answer.remove("logs");
			// Only this creation answer says pending. In this stub the first GET of the sync
			// already shows success or error, so a client polling for completion sees the result
			// on its first poll.
			answer.put("status", "pending");
			send(ex, 201, answer.toString());
		} else if (method.equals("GET") && syncs.containsKey("/" + path)) {
			ObjectNode answer = syncs.get("/" + path).deepCopy();
			answer.remove("logs");
			send(ex, 200, answer.toString());
		} else if (method.equals("GET") && path.endsWith("/logs") && syncs.containsKey("/" + path.substring(0, path.length() - 5))) {
			ObjectNode logs = JSON.createObjectNode();
			logs.set("items", syncs.get("/" + path.substring(0, path.length() - 5)).get("logs"));
			send(ex, 200, logs.toString());
		} else if (method.equals("GET") && path.endsWith("/data") && exportRows.containsKey("/" + path.substring(0, path.length() - 5))) {
			String uri = "/" + path.substring(0, path.length() - 5);
			List<String[]> rows = exportRows.get(uri);
			int offset = Integer.parseInt(q.getOrDefault("offset", "0")), limit = Integer.parseInt(q.getOrDefault("limit", "1000"));
			if (offset >= rows.size()) {
				send(ex, 200, null);
				return;
			}
			StringBuilder csv = new StringBuilder(String.join(",", fieldNames(exports.get(uri)))).append("\r\n");
			for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) {
				String[] row = rows.get(i);
				for (int j = 0; j < row.length; j++) {
					String v = row[j] == null ? "" : row[j];
					csv.append(j == 0 ? "" : ",").append(v.matches(".*[,\"\r\n].*") ? '"' + v.replace("\"", "\"\"") + '"' : v);
				}
				csv.append("\r\n");
			}
			byte[] b = csv.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/csv");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		} else if (method.equals("DELETE") && (syncs.remove("/" + path) != null | exports.remove("/" + path) != null)) {
			exportRows.remove("/" + path);
			send(ex, 204, null);
		} else {
			send(ex, 404, "{\"failures\":[{\"message\":\"No resource " + path + "\"}]}");
		}
	}

	private static String[] fieldNames(ObjectNode export) {
		List<String> names = new ArrayList<>();
		export.path("fields").fieldNames().forEachRemaining(names::add);
		return names.toArray(new String[0]);
	}

	/** The rows of an export: its fields ({{...}} expressions) of the records its filter selects. */
	private List<String[]> run(ObjectNode export) {
		String source = export.path("source").asText();
		String kind = source.equals("contacts") ? "contact" : source.equals("accounts") ? "account" : source.equals("activities") ? "activity"
				: source.startsWith("customObjects/") ? "customObject/" + source.substring(14) : null;
		if (kind == null || !records.containsKey(kind)) {
			throw new IllegalArgumentException("Unknown export source " + source);
		}
		List<String> exprs = new ArrayList<>();
		export.path("fields").fields().forEachRemaining(e -> exprs.add(e.getValue().asText().replaceAll("^\\{\\{|\\}\\}$", "")));
		String filter = export.path("filter").asText(null);
		List<String[]> out = new ArrayList<>();
		List<ObjectNode> rows = new ArrayList<>(records.get(kind));
		rows.sort(Comparator.comparing((ObjectNode r) -> r.path("id").asText(), EloquaStandIn::compare));
		for (ObjectNode r : rows) {
			if (filter != null && !new Filter(filter, r).eval()) {
				continue;
			}
			String[] row = new String[exprs.size()];
			for (int i = 0; i < row.length; i++) {
				row[i] = value(r, exprs.get(i));
			}
			out.add(row);
		}
		return out;
	}

	private static final Pattern FIELD = Pattern.compile("(?:Contact|Account|Activity|CustomObject\\[\\d+\\])\\.(?:Field\\((\\w+)\\)|Field\\[(\\d+)\\]|(Id|CreatedAt|UpdatedAt|Type|Contact\\.Id))");

	/** The value of a bulk field expression for a record. */
	private static String value(ObjectNode r, String expr) {
		Matcher m = FIELD.matcher(expr);
		if (!m.matches()) {
			throw new IllegalArgumentException("Invalid field expression " + expr);
		}
		if (m.group(2) != null) {
			for (JsonNode v : r.path("fieldValues")) {
				if (v.path("id").asText().equals(m.group(2))) {
					return v.path("value").asText();
				}
			}
			return null;
		}
		String name = m.group(1) != null ? m.group(1).replaceFirst("^[CM]_", "") : m.group(3);
		switch (name) {
		case "CompanyName": name = "name"; break;
		case "Contact.Id": name = "contactId"; break;
		default: name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
		}
		JsonNode v = r.get(name);
		if (v == null || v.isNull()) {
			return null;
		}
		if (name.equals("createdAt") || name.equals("updatedAt")) {
			synchronized (BULK_DATE) {
				return BULK_DATE.format(new Date(v.asLong() * 1000L));
			}
		}
		return v.asText();
	}

	/** The bulk filter language: '{{FIELD}}' OP 'VALUE' terms joined by AND / OR, with parentheses. */
	private static final class Filter {
		private final List<String> tokens = new ArrayList<>();
		private final ObjectNode record;
		private int pos;

		Filter(String text, ObjectNode record) {
			this.record = record;
			Matcher m = Pattern.compile("'(?:[^']|'')*'|!=|>=|<=|[=<>~()]|AND|OR|NOT").matcher(text);
			while (m.find()) {
				tokens.add(m.group());
			}
		}

		boolean eval() {
			boolean v = and();
			while (pos < tokens.size() && tokens.get(pos).equals("OR")) {
				pos++;
				v |= and();
			}
			return v;
		}

		private boolean and() {
			boolean v = term();
			while (pos < tokens.size() && tokens.get(pos).equals("AND")) {
				pos++;
				v &= term();
			}
			return v;
		}

		private boolean term() {
			String t = tokens.get(pos++);
			if (t.equals("(")) {
				boolean v = eval();
				pos++;
				return v;
			}
			if (t.equals("NOT")) {
				return !term();
			}
			String op = tokens.get(pos++);
			String right = tokens.get(pos++);
			String left = unquote(t);
			String actual = left.startsWith("{{") ? value(record, left.substring(2, left.length() - 2)) : left;
			return compare(actual == null ? "" : actual, op, unquote(right));
		}

		private static String unquote(String s) {
			return s.startsWith("'") ? s.substring(1, s.length() - 1).replace("''", "'") : s;
		}
	}
}
