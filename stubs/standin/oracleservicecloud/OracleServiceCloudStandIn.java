// Stand-in for the Oracle Service Cloud Connect Web Services for SOAP endpoint (v1_4): object metadata, ROQL QueryCSV/QueryObjects, Create/Update/Destroy, with the records in memory.
package standin.oracleservicecloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers the SOAP operations the driver sends at /services/soap/connect/soap: GetMetaData,
 * GetMetaDataLastChangeTime, QueryCSV (ROQL: USE, SELECT ... FROM ... WHERE ... ORDER BY ...
 * LIMIT/OFFSET, COUNT(), SYSDATE(), the SystemInformation limits; DESCRIBE is refused as on older
 * sites), Create, Update and Destroy. Objects are tables of typed attributes with an ID each;
 * callers authenticate with the user name token given at start.
 */
public class OracleServiceCloudStandIn implements AutoCloseable {
	public static final String PATH = "/services/soap/connect/soap";
	static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String NS_MESSAGES = "urn:messages.ws.rightnow.com/v1_4";
	static final String NS_OBJECTS = "urn:objects.ws.rightnow.com/v1_4";
	static final String NS_BASE = "urn:base.ws.rightnow.com/v1_4";

	/** One object type: attribute names and types (ID, STRING, INTEGER, BOOLEAN, DATETIME), records by ID. */
	public static final class ObjectType {
		final String name;
		final Map<String, String> attributes = new LinkedHashMap<>();
		final TreeMap<Long, Map<String, Object>> records = new TreeMap<>();
		long nextId = 1;

		ObjectType(String name) {
			this.name = name;
			attributes.put("ID", "ID");
		}

		public ObjectType attribute(String attribute, String type) {
			attributes.put(attribute, type);
			return this;
		}

		/** Adds a record (attribute, value pairs) and returns its ID. */
		public synchronized long add(Object... pairs) {
			Map<String, Object> r = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			long id = nextId++;
			r.put("ID", id);
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				r.put((String) pairs[i], pairs[i + 1]);
			}
			records.put(id, r);
			return id;
		}

		public synchronized Map<String, Object> get(long id) {
			return records.get(id);
		}

		public synchronized int size() {
			return records.size();
		}

		String attribute(String ref) {
			String n = ref.trim().replace("`", "");
			if (n.regionMatches(true, 0, name + ".", 0, name.length() + 1)) {
				n = n.substring(name.length() + 1);
			}
			for (String a : attributes.keySet()) {
				if (a.equalsIgnoreCase(n)) {
					return a;
				}
			}
			throw new Fault("Unknown field " + ref + " of " + name);
		}
	}

	/** A SOAP fault with the service's message. */
	static final class Fault extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fault(String message) {
			super(message);
		}
	}

	private final HttpServer server;
	private final String user;
	private final String password;
	private final Map<String, ObjectType> types = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final List<String> requests = new ArrayList<>();
	private String refused;

	public OracleServiceCloudStandIn(String user, String password) throws IOException {
		this(user, password, 0);
	}

	public OracleServiceCloudStandIn(String user, String password, int port) throws IOException {
		this.user = user;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	/** Runs the stand-in on the given port (0: any free one) for user admin, password secret, with three Contact records; prints the driver's URL. */
	public static void main(String[] args) throws IOException {
		OracleServiceCloudStandIn s = new OracleServiceCloudStandIn("admin", "secret", Integer.parseInt(args[0]));
		ObjectType contact = s.define("Contact").attribute("Name", "STRING").attribute("Age", "INTEGER");
		contact.add("Name", "Ada", "Age", 36L);
		contact.add("Name", "Grace", "Age", 45L);
		contact.add("Name", "Linus", "Age", 28L);
		System.out.println("jdbc:welrovo:oracleservicecloud:;LoginURL=" + s.getLoginURL() + ";User=admin;Password=secret");
	}

	public ObjectType define(String name) {
		ObjectType t = new ObjectType(name);
		types.put(name, t);
		return t;
	}

	public ObjectType type(String name) {
		return types.get(name);
	}

	public String getLoginURL() {
		return "http://localhost:" + server.getAddress().getPort() + PATH;
	}

	/** Refuses from now on, as the service does with a query it finds too costly, each ROQL text that holds the given text. */
	public synchronized void refuseAsPoorPerforming(String text) {
		refused = text;
	}

	/** The ROQL texts of the QueryCSV calls received so far. */
	public synchronized List<String> getQueries() {
		return new ArrayList<>(requests);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		String answer;
		int status = 200;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			Element envelope = doc.getDocumentElement();
			checkLogin(child(envelope, "Header"));
			Element operation = first(child(envelope, "Body"));
			answer = envelope(operation.getLocalName() + "Response", answer(operation));
		} catch (Fault e) {
			status = 500;
			answer = fault(e.getMessage());
		} catch (Exception e) {
			status = 500;
			answer = fault("Bad request: " + e);
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private void checkLogin(Element header) {
		Element token = child(child(header, "Security"), "UsernameToken");
		String u = text(token, "Username");
		String p = text(token, "Password");
		if (!user.equals(u) || !password.equals(p)) {
			throw new Fault("Access Denied");
		}
	}

	private String answer(Element op) {
		switch (op.getLocalName()) {
		case "GetMetaDataLastChangeTime":
			return "<n0:MetaDataLastChangeTime>2026-01-01T00:00:00Z</n0:MetaDataLastChangeTime>";
		case "GetMetaData":
			return metaData();
		case "QueryCSV":
			return queryCsv(text(op, "Query"));
		case "Create":
		case "Update":
		case "Destroy":
			return change(op);
		default:
			throw new Fault("Unsupported operation " + op.getLocalName());
		}
	}

	private String metaData() {
		StringBuilder sb = new StringBuilder("<n0:MetaDataClassSet>");
		for (ObjectType t : types.values()) {
			sb.append("<n0:MetaDataClass><n0:Name>").append(t.name).append("</n0:Name><n0:Namespace>").append(NS_OBJECTS)
					.append("</n0:Namespace><n0:CanCreate>true</n0:CanCreate><n0:CanUpdate>true</n0:CanUpdate>")
					.append("<n0:CanDestroy>true</n0:CanDestroy><n0:CanGet>true</n0:CanGet><n0:Attributes>");
			for (Map.Entry<String, String> a : t.attributes.entrySet()) {
				boolean id = a.getKey().equals("ID");
				sb.append("<n0:MetaDataAttribute><n0:Name>").append(a.getKey()).append("</n0:Name><n0:DataType>")
						.append(a.getValue()).append("</n0:DataType>");
				if (a.getValue().equals("STRING")) {
					sb.append("<n0:MaxLength>80</n0:MaxLength>");
				}
				sb.append("<n0:UsageOnCreate>").append(id ? "NotAllowed" : "Allowed").append("</n0:UsageOnCreate>")
						.append("<n0:UsageOnUpdate>").append(id ? "NotAllowed" : "Allowed").append("</n0:UsageOnUpdate>")
						.append("<n0:UsageOnDestroy>").append(id ? "Required" : "NotAllowed").append("</n0:UsageOnDestroy>")
						.append("<n0:UsageOnGet>Allowed</n0:UsageOnGet></n0:MetaDataAttribute>");
			}
			sb.append("</n0:Attributes></n0:MetaDataClass>");
		}
		return sb.append("</n0:MetaDataClassSet>").toString();
	}

	private synchronized String queryCsv(String roql) {
		requests.add(roql);
		if (refused != null && roql.contains(refused)) {
			throw new Fault("Poor performing query - please narrow the query");
		}
		StringBuilder sb = new StringBuilder("<n0:CSVTableSet><n0:CSVTables>");
		for (String statement : roql.split(";")) {
			String s = statement.trim();
			if (s.isEmpty() || s.toUpperCase(Locale.ROOT).startsWith("USE ")) {
				continue;
			}
			if (s.toUpperCase(Locale.ROOT).startsWith("DESCRIBE")) {
				throw new Fault("near \"DESCRIBE\": syntax error");
			}
			List<String> columns = new ArrayList<>();
			List<List<Object>> rows = new ArrayList<>();
			String table = Roql.run(this, s, columns, rows);
			sb.append("<n0:CSVTable><n0:Name>").append(escape(table)).append("</n0:Name><n0:Columns>")
					.append(escape(String.join(",", columns))).append("</n0:Columns><n0:Rows>");
			for (List<Object> row : rows) {
				StringBuilder line = new StringBuilder();
				for (int i = 0; i < row.size(); i++) {
					if (i > 0) {
						line.append(',');
					}
					line.append(csv(row.get(i)));
				}
				sb.append("<n0:Row>").append(escape(line.toString())).append("</n0:Row>");
			}
			sb.append("</n0:Rows></n0:CSVTable>");
		}
		return sb.append("</n0:CSVTables></n0:CSVTableSet>").toString();
	}

	private static String csv(Object v) {
		if (v == null) {
			return "";
		}
		String s = v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v.toString();
		if (s.indexOf(',') >= 0 || s.indexOf('"') >= 0) {
			return '"' + s.replace("\"", "\"\"") + '"';
		}
		return s;
	}

	private synchronized String change(Element op) {
		String name = op.getLocalName();
		StringBuilder sb = new StringBuilder("<n0:RNObjectsResult>");
		for (Element obj : children(op, "RNObjects")) {
			String xsiType = obj.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
			String typeName = xsiType.contains(":") ? xsiType.substring(xsiType.indexOf(':') + 1) : xsiType;
			ObjectType type = types.get(typeName);
			if (type == null) {
				throw new Fault("Unknown object " + typeName);
			}
			Element idElement = child(obj, "ID");
			Long id = idElement == null ? null : Long.valueOf(idElement.getAttribute("id"));
			Map<String, Object> values = new LinkedHashMap<>();
			for (Element field : children(obj, null)) {
				if (field.getLocalName().equals("ID") || field.getLocalName().equals("action")) {
					continue;
				}
				String attribute = type.attribute(field.getLocalName());
				boolean nil = "true".equals(field.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
				values.put(attribute, nil ? null : Roql.convert(type.attributes.get(attribute), field.getTextContent()));
			}
			if (name.equals("Create")) {
				Map<String, Object> r = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				long newId = type.nextId++;
				r.put("ID", newId);
				r.putAll(values);
				type.records.put(newId, r);
				sb.append("<n0:RNObjects xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"")
						.append(type.name).append("\"><n1:ID xmlns:n1=\"").append(NS_BASE).append("\" id=\"").append(newId)
						.append("\"/></n0:RNObjects>");
			} else {
				if (id == null || !type.records.containsKey(id)) {
					throw new Fault("Invalid ID: No such " + type.name + " with ID " + id);
				}
				if (name.equals("Update")) {
					type.records.get(id).putAll(values);
				} else {
					type.records.remove(id);
				}
			}
		}
		return sb.append("</n0:RNObjectsResult>").toString();
	}

	private static String envelope(String responseName, String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + NS_SOAP
				+ "\"><soapenv:Body><n0:" + responseName + " xmlns:n0=\"" + NS_MESSAGES + "\">" + content + "</n0:"
				+ responseName + "></soapenv:Body></soapenv:Envelope>";
	}

	private static String fault(String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + NS_SOAP
				+ "\"><soapenv:Body><soapenv:Fault><faultcode>soapenv:Sender</faultcode><faultstring>" + escape(message)
				+ "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Element child(Element parent, String localName) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	static List<Element> children(Element parent, String localName) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	static Element first(Element parent) {
		List<Element> all = children(parent, null);
		return all.isEmpty() ? null : all.get(0);
	}

	static String text(Element parent, String localName) {
		Element e = child(parent, localName);
		return e == null ? null : e.getTextContent();
	}

	Map<String, ObjectType> types() {
		return types;
	}

	static Comparator<Object> valueOrder() {
		return Roql::compare;
	}
}
