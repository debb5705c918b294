// Stand-in for a JSON REST service as the AutoREST driver reads it: collections served in pages (with next links), a plain array, an API-key check and JSON error answers, all in memory.
package standin.autorest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves, on a local port (a free one unless given):
 * <ul>
 * <li>GET /people?page=N&amp;pageSize=M: {"data": [...], "next": "/people?page=N+1&amp;pageSize=M"}
 * (no next on the last page; pageSize defaults to 2), each person with a nested address and a
 * list of tags;</li>
 * <li>GET /countries: a plain JSON array (each flag in base64);</li>
 * <li>GET /health: {"status": "up"};</li>
 * <li>any other path: 404 with {"error": {"message": ...}}.</li>
 * </ul>
 * When made with an API key, every request must carry it in the X-API-Key header, else 401 with
 * {"message": "Invalid API key"}. failNext makes a path's next requests fail with a given status.
 */
public class AutoRESTStandIn implements AutoCloseable {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private final HttpServer server;
	private final String apiKey;
	private final Map<String, ArrayNode> collections = new LinkedHashMap<>();
	private final List<String> requests = new ArrayList<>();
	private final Map<String, int[]> failures = new HashMap<>();

	public AutoRESTStandIn(String apiKey) throws IOException {
		this(apiKey, 0);
	}

	public AutoRESTStandIn(String apiKey, int port) throws IOException {
		this.apiKey = apiKey;
		ArrayNode people = MAPPER.createArrayNode();
		person(people, 1, "Ada", 36, "London", 91.5, true, "1815-12-10", "math", "poetry");
		person(people, 2, "Alan", 41, "Wilmslow", 88.0, false, "1912-06-23", "logic");
		person(people, 3, "Grace", 85, "New York", 95.25, true, "1906-12-09");
		person(people, 4, "Edsger", 72, "Nuenen", 79.75, false, "1930-05-11", "algorithms", "structured");
		person(people, 5, "Barbara", 60, "Boston", 99.0, true, "1939-11-03", "abstraction");
		collections.put("people", people);
		ArrayNode countries = MAPPER.createArrayNode();
		countries.addObject().put("code", "GB").put("name", "United Kingdom").put("population", 67000000L).put("flag", "R0I=");
		countries.addObject().put("code", "NL").put("name", "Netherlands").put("population", 17800000L).put("flag", "Tkw=");
		countries.addObject().put("code", "US").put("name", "United States").put("population", 333000000L).put("flag", "VVM=");
		collections.put("countries", countries);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Runs the stand-in on PORT (0: any free one) with no API key and prints the driver's URL. */
	public static void main(String[] args) throws IOException {
		AutoRESTStandIn s = new AutoRESTStandIn(null, Integer.parseInt(args[0]));
		System.out.println("jdbc:welrovo:autorest://localhost:" + s.getPort() + ";RESTSamplePath=/people");
	}

	private static void person(ArrayNode people, int id, String name, int age, String city, double score, boolean active,
			String born, String... tags) {
		ObjectNode p = people.addObject();
		p.put("id", id).put("name", name).put("age", age).put("score", score).put("active", active).put("born", born);
		p.putObject("address").put("city", city);
		ArrayNode t = p.putArray("tags");
		for (String tag : tags) {
			t.add(tag);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Makes the next requests of a path fail with a status (e.g. 429 Too Many Requests), as many times as given. */
	public synchronized void failNext(String path, int status, int times) {
		failures.put(path, new int[] {status, times});
	}

	/** The paths and queries of the requests so far. */
	public synchronized List<String> getRequests() {
		return new ArrayList<>(requests);
	}

	private void handle(HttpExchange x) throws IOException {
		try (HttpExchange ex = x) {
			String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
			Map<String, String> query = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
				}
			}
			int[] failure;
			synchronized (this) {
				requests.add(path + (raw == null ? "" : "?" + raw));
				failure = failures.get(path);
				if (failure != null && --failure[1] <= 0) {
					failures.remove(path);
				}
			}
			if (failure != null) {
				send(ex, failure[0], MAPPER.createObjectNode().put("message", "Failing as told: " + failure[0]));
				return;
			}
			if (apiKey != null && !apiKey.equals(ex.getRequestHeaders().getFirst("X-API-Key"))) {
				send(ex, 401, MAPPER.createObjectNode().put("message", "Invalid API key"));
				return;
			}
			if (!ex.getRequestMethod().equals("GET")) {
				send(ex, 405, MAPPER.createObjectNode().put("message", "Only GET is served"));
				return;
			}
			if (path.equals("/health")) {
				send(ex, 200, MAPPER.createObjectNode().put("status", "up"));
				return;
			}
			ArrayNode all = collections.get(path.replaceFirst("^/", ""));
			if (all == null) {
				ObjectNode error = MAPPER.createObjectNode();
				error.putObject("error").put("message", "No collection at " + path);
				send(ex, 404, error);
				return;
			}
			if (path.equals("/countries")) {
				send(ex, 200, all);
				return;
			}
			int page = Integer.parseInt(query.getOrDefault("page", "1"));
			int size = Integer.parseInt(query.getOrDefault("pageSize", "2"));
			ObjectNode answer = MAPPER.createObjectNode();
			ArrayNode data = answer.putArray("data");
			int from = (page - 1) * size;
			for (int i = from; i < Math.min(all.size(), from + size); i++) {
				data.add(all.get(i));
			}
			if (from + size < all.size()) {
				answer.put("next", path + "?page=" + (page + 1) + "&pageSize=" + size);
			}
			send(ex, 200, answer);
		}
	}

	private static void send(HttpExchange ex, int status, Object body) throws IOException {
		byte[] bytes = MAPPER.writeValueAsString(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
