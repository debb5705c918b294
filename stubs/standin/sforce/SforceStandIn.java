// Stand-in for the Salesforce service: SOAP login, partner API (describe, query/queryMore, retrieve,
// create/update/delete), metadata describe, OAuth token endpoint and the bulk API job/batch REST calls,
// served over HTTPS on this machine with the records kept in memory.
package standin.sforce;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An in-memory org with the objects Account and Contact. Logins are checked against one user
 * (password followed by the security token); the session id must accompany every later call.
 * Query results come in pages of pageSize records (queryMore gives the next page).
 */
public class SforceStandIn implements AutoCloseable {
    static final String ORG = "00D000000000001AAA";

    /** A field of an object, as describeSObjects answers it. */
    static final class Field {
        final String name;
        final String type;
        final boolean nillable;
        final boolean createable;
        final boolean updateable;
        final int length;
        final int precision;
        final int scale;
        String referenceTo;
        String relationshipName;
        List<String> picklist;
        boolean custom;

        Field(String name, String type, boolean nillable, boolean createable, boolean updateable, int length, int precision, int scale) {
            this.name = name;
            this.type = type;
            this.nillable = nillable;
            this.createable = createable;
            this.updateable = updateable;
            this.length = length;
            this.precision = precision;
            this.scale = scale;
        }
    }

    /** An object: its fields, key prefix, records and child relationships. */
    static final class SObject {
        final String name;
        final String keyPrefix;
        final Map<String, Field> fields = new LinkedHashMap<>();
        final Map<String, Map<String, String>> records = new LinkedHashMap<>();
        final List<String[]> children = new ArrayList<>();
        final AtomicInteger counter = new AtomicInteger();

        SObject(String name, String keyPrefix) {
            this.name = name;
            this.keyPrefix = keyPrefix;
        }

        Field field(String n) {
            for (Field f : fields.values()) {
                if (f.name.equalsIgnoreCase(n)) {
                    return f;
                }
            }
            return null;
        }

        Field add(Field f) {
            fields.put(f.name, f);
            return f;
        }
    }

    private final Map<String, SObject> objects = new LinkedHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> cursors = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> jobs = new ConcurrentHashMap<>();
    /** The refresh tokens the OAuth endpoint takes, each with the client id it was issued to. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final String user;
    private final String password;
    private final int pageSize;
    private HttpsServer server;
    private File keystore;
    /** What the service was asked, one line per call (operation and its main argument). */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public SforceStandIn(String user, String password, int pageSize) {
        this.user = user;
        this.password = password;
        this.pageSize = pageSize;
        SObject a = new SObject("Account", "001");
        a.add(new Field("Id", "id", false, false, false, 18, 0, 0));
        a.add(new Field("Name", "string", false, true, true, 255, 0, 0));
        Field industry = a.add(new Field("Industry", "picklist", true, true, true, 40, 0, 0));
        industry.picklist = List.of("Agriculture", "Banking", "Technology");
        a.add(new Field("AnnualRevenue", "currency", true, true, true, 0, 18, 2));
        a.add(new Field("NumberOfEmployees", "int", true, true, true, 0, 8, 0));
        Field active = a.add(new Field("Active__c", "boolean", false, true, true, 0, 0, 0));
        active.custom = true;
        addSystemFields(a);
        a.children.add(new String[]{"Contact", "AccountId", "Contacts"});
        objects.put(a.name, a);
        SObject c = new SObject("Contact", "003");
        c.add(new Field("Id", "id", false, false, false, 18, 0, 0));
        c.add(new Field("FirstName", "string", true, true, true, 40, 0, 0));
        c.add(new Field("LastName", "string", false, true, true, 80, 0, 0));
        c.add(new Field("Email", "email", true, true, true, 80, 0, 0));
        Field account = c.add(new Field("AccountId", "reference", true, true, true, 18, 0, 0));
        account.referenceTo = "Account";
        account.relationshipName = "Account";
        c.add(new Field("Birthdate", "date", true, true, true, 0, 0, 0));
        addSystemFields(c);
        objects.put(c.name, c);
        SObject org = new SObject("Organization", "00D");
        org.add(new Field("Id", "id", false, false, false, 18, 0, 0));
        org.add(new Field("Name", "string", false, false, false, 80, 0, 0));
        org.add(new Field("IsSandbox", "boolean", false, false, false, 0, 0, 0));
        org.records.put(ORG, new TreeMap<>(Map.of("Id", ORG, "Name", "Stand-in Org", "IsSandbox", "false")));
        objects.put(org.name, org);
    }

    private static void addSystemFields(SObject o) {
        o.add(new Field("CreatedDate", "datetime", false, false, false, 0, 0, 0));
        o.add(new Field("LastModifiedDate", "datetime", false, false, false, 0, 0, 0));
        o.add(new Field("IsDeleted", "boolean", false, false, false, 0, 0, 0));
    }

    // ---- server

    public SforceStandIn start() throws Exception {
        return start(0);
    }

    public SforceStandIn start(int port) throws Exception {
        keystore = File.createTempFile("standin-sforce", ".p12");
        keystore.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /**
     * Runs the stand-in on the given port (0: any free one) with the user ann@example.com (password
     * secret, security token TOKEN), the OAuth client app with refresh token rt-1 and three
     * accounts; prints the driver's URL.
     */
    public static void main(String[] args) throws Exception {
        SforceStandIn s = new SforceStandIn("ann@example.com", "secretTOKEN", 100).start(Integer.parseInt(args[0])).grant("app", "rt-1");
        s.keystore.deleteOnExit();
        s.insert("Account", Map.of("Name", "Acme", "Industry", "Technology", "NumberOfEmployees", "120"));
        s.insert("Account", Map.of("Name", "Globex", "Industry", "Banking", "NumberOfEmployees", "45"));
        s.insert("Account", Map.of("Name", "Initech", "Industry", "Technology", "NumberOfEmployees", "300"));
        System.out.println("jdbc:welrovo:sforce://" + s.hostPort() + ";ValidateServerCertificate=false;User=ann@example.com;Password=secret;SecurityToken=TOKEN");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
        if (keystore != null) {
            keystore.delete();
        }
    }

    private String base(HttpExchange ex) {
        return "https://localhost:" + getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            if (path.startsWith("/services/Soap/")) {
                soap(ex, path, body);
            } else if (path.startsWith("/services/async/")) {
                bulk(ex, path, body);
            } else if (path.equals("/services/oauth2/token")) {
                token(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.startsWith("/id/") || path.startsWith("/services/data/")) {
                rest(ex, path);
            } else {
                send(ex, 404, "application/json", "[{\"errorCode\":\"NOT_FOUND\",\"message\":\"" + path + "\"}]");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
        ex.close();
    }

    // ---- OAuth

    /** Issues a refresh token to a client (an OAuth app of the org). */
    public SforceStandIn grant(String clientId, String refreshToken) {
        refreshTokens.put(refreshToken, clientId);
        return this;
    }

    private static Map<String, String> form(String form) {
        Map<String, String> f = new TreeMap<>();
        for (String part : form == null ? new String[0] : form.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private void token(HttpExchange ex, String form) throws IOException {
        Map<String, String> f = form(form);
        String client = f.get("client_id");
        // The password grant checks only the user, the password and that the client id holds some
        // refresh token, and the refresh grant checks only the token's client id; client_secret is
        // never read, while Salesforce requires it for the password flow.
        boolean ok = "password".equals(f.get("grant_type")) ? user.equals(f.get("username")) && password.equals(f.get("password"))
                && refreshTokens.containsValue(String.valueOf(client))
                : "refresh_token".equals(f.get("grant_type")) && client != null && client.equals(refreshTokens.get(f.get("refresh_token")));
        if (!ok) {
            send(ex, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"authentication failure\"}");
            return;
        }
        String sid = newSession();
        // The answer has no issued_at or signature fields, which Salesforce's token response
        // includes.
        send(ex, 200, "application/json", "{\"access_token\":\"" + sid + "\",\"instance_url\":\"" + base(ex)
                + "\",\"id\":\"" + base(ex) + "/id/" + ORG + "/005000000000001AAA\",\"token_type\":\"Bearer\"}");
    }

    /** The identity service and the REST query of the organization, for OAuth logins (Bearer token). */
    private void rest(HttpExchange ex, String path) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        if (token == null || !sessions.containsKey(token)) {
            send(ex, 401, "application/json", "[{\"errorCode\":\"INVALID_SESSION_ID\",\"message\":\"Session expired or invalid\"}]");
            return;
        }
        calls.add("rest " + path);
        if (path.startsWith("/id/")) {
            send(ex, 200, "application/json", "{\"organization_id\":\"" + ORG + "\",\"locale\":\"en_US\",\"urls\":{\"partner\":\""
                    + base(ex) + "/services/Soap/u/{version}/" + ORG + "\",\"metadata\":\"" + base(ex) + "/services/Soap/m/{version}/"
                    + ORG + "\",\"rest\":\"" + base(ex) + "/services/data/v{version}/\"}}");
        } else if (path.endsWith("/query/") || path.endsWith("/query")) {
            try {
                Soql q = Soql.parse(String.valueOf(form(ex.getRequestURI().getRawQuery()).get("q")));
                SObject o = object(q.object);
                List<String> records = new ArrayList<>();
                // All matching records come in one response with done true and no nextRecordsUrl,
                // whereas the REST API pages large results; records also lack the attributes
                // object, subqueries are dropped, and a dotted name becomes a flat key such as
                // "Account.Name" instead of a nested object.
                for (Map<String, String> r : select(q, false)) {
                    records.add(q.select.stream().filter(x -> x instanceof String)
                            .map(x -> "\"" + x + "\":" + json(o.field((String) x), r.get((String) x))).collect(Collectors.joining(",", "{", "}")));
                }
                send(ex, 200, "application/json", "{\"totalSize\":" + records.size() + ",\"done\":true,\"records\":["
                        + String.join(",", records) + "]}");
            } catch (Soql.SoqlException | IllegalArgumentException e) {
                send(ex, 400, "application/json", "[{\"errorCode\":\"MALFORMED_QUERY\",\"message\":" + json(null, e.getMessage()) + "}]");
            }
        } else {
            send(ex, 404, "application/json", "[{\"errorCode\":\"NOT_FOUND\",\"message\":\"" + path + "\"}]");
        }
    }

    /** A field value as JSON: numbers and booleans bare, the rest as strings. */
    private static String json(Field f, String v) {
        return v == null ? "null" : f != null && List.of("boolean", "int", "double", "currency", "percent").contains(f.type) ? v
                : "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private String newSession() {
        String sid = ORG + "!" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user);
        return sid;
    }

    // ---- SOAP

    private static Element firstElement(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                return (Element) c;
            }
        }
        return null;
    }

    private static List<Element> children(Element e, String local) {
        List<Element> out = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && (local == null || local.equals(c.getLocalName()))) {
                out.add((Element) c);
            }
        }
        return out;
    }

    private static String text(Element e, String local) {
        List<Element> l = children(e, local);
        return l.isEmpty() ? null : l.get(0).getTextContent();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns=\"urn:partner.soap.sforce.com\" xmlns:sf=\"urn:sobject.partner.soap.sforce.com\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>";
    }

    private static void fault(HttpExchange ex, String code, String message) throws IOException {
        send(ex, 500, "text/xml", envelope("<soapenv:Fault><faultcode>sf:" + code + "</faultcode><faultstring>" + code + ": "
                + esc(message) + "</faultstring></soapenv:Fault>"));
    }

    private void soap(HttpExchange ex, String path, byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element envelope = doc.getDocumentElement();
        Element header = children(envelope, "Header").stream().findFirst().orElse(null);
        Element op = firstElement(children(envelope, "Body").get(0));
        String name = op.getLocalName();
        calls.add(name);
        if (name.equals("login")) {
            String u = text(op, "username");
            String pw = text(op, "password");
            if (!user.equals(u) || !password.equals(pw)) {
                fault(ex, "INVALID_LOGIN", "Invalid username, password, security token; or user locked out.");
                return;
            }
            String sid = newSession();
            // The returned server URLs always name API version 61.0, whatever version the login
            // path asked for, whereas Salesforce answers with the version of the endpoint called.
            send(ex, 200, "text/xml", envelope("<loginResponse><result><metadataServerUrl>" + base(ex) + "/services/Soap/m/61.0/" + ORG
                    + "</metadataServerUrl><passwordExpired>false</passwordExpired><sandbox>false</sandbox><serverUrl>" + base(ex)
                    + "/services/Soap/u/61.0/" + ORG + "</serverUrl><sessionId>" + sid + "</sessionId><userId>005000000000001AAA</userId>"
                    + "<userInfo><organizationId>" + ORG + "</organizationId><organizationName>Stand-in Org</organizationName>"
                    + "<userLocale>en_US</userLocale><userName>" + esc(u) + "</userName></userInfo></result></loginResponse>"));
            return;
        }
        String sid = header == null ? null : header.getElementsByTagNameNS("*", "sessionId").getLength() == 0 ? null
                : header.getElementsByTagNameNS("*", "sessionId").item(0).getTextContent();
        // Sessions never expire here, unlike Salesforce sessions, which time out after a period
        // without use.
        if (sid == null || !sessions.containsKey(sid)) {
            fault(ex, "INVALID_SESSION_ID", "Invalid Session ID found in SessionHeader: Illegal Session");
            return;
        }
        try {
            String result;
            switch (name) {
                case "describeGlobal":
                    result = describeGlobal();
                    break;
                case "describeSObjects":
                    result = describeSObjects(children(op, "sObjectType").stream().map(Element::getTextContent).collect(Collectors.toList()));
                    break;
                case "query":
                case "queryAll":
                    calls.add(text(op, "queryString"));
                    result = query(text(op, "queryString"), name.equals("queryAll"));
                    break;
                case "queryMore":
                    result = queryMore(text(op, "queryLocator"));
                    break;
                case "retrieve":
                    result = retrieve(text(op, "fieldList"), text(op, "sObjectType"),
                            children(op, "ids").stream().map(Element::getTextContent).collect(Collectors.toList()));
                    break;
                case "create":
                case "update":
                    result = save(name, children(op, "sObjects"));
                    break;
                case "delete":
                    result = delete(children(op, "ids").stream().map(Element::getTextContent).collect(Collectors.toList()));
                    break;
                case "getServerTimestamp":
                    result = "<result><timestamp>" + Instant.now().truncatedTo(ChronoUnit.MILLIS) + "</timestamp></result>";
                    break;
                case "describeMetadata":
                    result = "<result><organizationNamespace></organizationNamespace><partialSaveAllowed>true</partialSaveAllowed>"
                            + "<testRequired>false</testRequired></result>";
                    break;
                default:
                    // Partner operations outside this switch, such as upsert, undelete or search,
                    // get an UNKNOWN_EXCEPTION fault here, though Salesforce offers them.
                    fault(ex, "UNKNOWN_EXCEPTION", "Operation not supported by the stand-in: " + name);
                    return;
            }
            send(ex, 200, "text/xml", envelope("<" + name + "Response>" + result + "</" + name + "Response>"));
        } catch (Soql.SoqlException e) {
            fault(ex, "MALFORMED_QUERY", e.getMessage());
        } catch (IllegalArgumentException e) {
            fault(ex, "INVALID_TYPE", e.getMessage());
        }
    }

    private SObject object(String n) {
        for (SObject o : objects.values()) {
            if (o.name.equalsIgnoreCase(n)) {
                return o;
            }
        }
        throw new IllegalArgumentException("sObject type '" + n + "' is not supported.");
    }

    private String describeGlobal() {
        StringBuilder sb = new StringBuilder("<result><encoding>UTF-8</encoding><maxBatchSize>200</maxBatchSize>");
        for (SObject o : objects.values()) {
            // Every object, Organization included, is described as createable, deletable,
            // updateable and not custom, while in Salesforce an Organization record can be neither
            // created nor deleted.
            sb.append("<sobjects><createable>true</createable><custom>false</custom><deletable>true</deletable><keyPrefix>")
                    .append(o.keyPrefix).append("</keyPrefix><label>").append(o.name).append("</label><name>").append(o.name)
                    .append("</name><queryable>true</queryable><retrieveable>true</retrieveable><updateable>true</updateable></sobjects>");
        }
        return sb.append("</result>").toString();
    }

    private String describeSObjects(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            SObject o = object(n);
            sb.append("<result>");
            for (String[] ch : o.children) {
                sb.append("<childRelationships><cascadeDelete>false</cascadeDelete><childSObject>").append(ch[0])
                        .append("</childSObject><field>").append(ch[1]).append("</field><relationshipName>").append(ch[2])
                        .append("</relationshipName></childRelationships>");
            }
            sb.append("<createable>true</createable><custom>false</custom><deletable>true</deletable>");
            for (Field f : o.fields.values()) {
                // Each field is reported as aggregatable, filterable and groupable, with its API
                // name as the label, whereas Salesforce sets these flags per field and gives
                // localized labels.
                sb.append("<fields><aggregatable>true</aggregatable><autoNumber>false</autoNumber><caseSensitive>false</caseSensitive>")
                        .append("<createable>").append(f.createable).append("</createable><custom>").append(f.custom)
                        .append("</custom><filterable>true</filterable><groupable>true</groupable><idLookup>")
                        .append(f.type.equals("id")).append("</idLookup><label>").append(f.name).append("</label><length>")
                        .append(f.length).append("</length><name>").append(f.name).append("</name><nillable>").append(f.nillable)
                        .append("</nillable><precision>").append(f.precision).append("</precision>");
                if (f.picklist != null) {
                    for (String v : f.picklist) {
                        sb.append("<picklistValues><active>true</active><defaultValue>false</defaultValue><label>").append(v)
                                .append("</label><value>").append(v).append("</value></picklistValues>");
                    }
                }
                if (f.referenceTo != null) {
                    sb.append("<referenceTo>").append(f.referenceTo).append("</referenceTo><relationshipName>")
                            .append(f.relationshipName).append("</relationshipName>");
                }
                sb.append("<scale>").append(f.scale).append("</scale><type>").append(f.type).append("</type><unique>false</unique><updateable>")
                        .append(f.updateable).append("</updateable></fields>");
            }
            sb.append("<keyPrefix>").append(o.keyPrefix).append("</keyPrefix><label>").append(o.name).append("</label><name>")
                    .append(o.name).append("</name><queryable>true</queryable><retrieveable>true</retrieveable>")
                    .append("<updateable>true</updateable></result>");
        }
        return sb.toString();
    }

    /** A record as the query sees it: dotted names reach the parent record. */
    private Map<String, String> view(SObject o, Map<String, String> rec) {
        Map<String, String> v = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER) {
            @Override
            public String get(Object key) {
                String k = (String) key;
                int dot = k.indexOf('.');
                if (dot > 0) {
                    Field ref = null;
                    for (Field f : o.fields.values()) {
                        if (k.substring(0, dot).equalsIgnoreCase(f.relationshipName)) {
                            ref = f;
                        }
                    }
                    if (ref == null || super.get(ref.name) == null) {
                        return null;
                    }
                    SObject parent = object(ref.referenceTo);
                    Map<String, String> prec = parent.records.get(super.get(ref.name));
                    return prec == null ? null : view(parent, prec).get(k.substring(dot + 1));
                }
                return super.get(k);
            }
        };
        v.putAll(rec);
        return v;
    }

    private List<Map<String, String>> select(Soql q, boolean all) {
        SObject o = object(q.object);
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (o) {
            for (Map<String, String> rec : o.records.values()) {
                if (!all && "true".equals(rec.get("IsDeleted"))) {
                    continue;
                }
                Map<String, String> v = view(o, rec);
                if (q.where.test(v)) {
                    rows.add(v);
                }
            }
        }
        rows.sort(q.comparator());
        if (q.limit >= 0 && rows.size() > q.limit) {
            rows = new ArrayList<>(rows.subList(0, q.limit));
        }
        return rows;
    }

    private String query(String soql, boolean all) {
        Soql q = Soql.parse(soql);
        SObject o = object(q.object);
        for (Object s : q.select) {
            // Only undotted names are checked, and a miss becomes a MALFORMED_QUERY fault;
            // Salesforce faults with INVALID_FIELD here, and also for an unknown relationship in a
            // dotted name, which here just reads as null.
            if (s instanceof String && !((String) s).contains(".") && o.field((String) s) == null) {
                throw new Soql.SoqlException("No such column '" + s + "' on entity '" + o.name + "'");
            }
        }
        List<Map<String, String>> rows = select(q, all);
        if (q.count) {
            return "<result><done>true</done><queryLocator xsi:nil=\"true\"/><size>" + rows.size() + "</size></result>";
        }
        List<String> rendered = new ArrayList<>();
        for (Map<String, String> r : rows) {
            rendered.add(record(o, q, r));
        }
        return page(rendered, 0, null);
    }

    private String page(List<String> rendered, int from, String locator) {
        // Pages hold pageSize records as given to the constructor, and the QueryOptions batchSize
        // header that Salesforce honours is ignored; with pageSize 100 and 250 rows, the first
        // call gives rows 0 to 99, done false and a cursor that starts at 100.
        int to = Math.min(rendered.size(), from + pageSize);
        StringBuilder sb = new StringBuilder("<result><done>").append(to >= rendered.size()).append("</done>");
        if (to < rendered.size()) {
            String loc = locator == null ? "01g" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) : locator;
            Map<String, String> cursor = new TreeMap<>();
            cursor.put("from", Integer.toString(to));
            List<Map<String, String>> state = new ArrayList<>();
            state.add(cursor);
            for (String s : rendered) {
                state.add(Collections.singletonMap("r", s));
            }
            // Cursors stay until queryMore reads them and never expire here, whereas Salesforce
            // drops a locator after 15 minutes without use and limits the number of cursors a user
            // can hold open.
            cursors.put(loc, state);
            sb.append("<queryLocator>").append(loc).append("</queryLocator>");
        } else {
            sb.append("<queryLocator xsi:nil=\"true\"/>");
        }
        for (int i = from; i < to; i++) {
            sb.append(rendered.get(i));
        }
        return sb.append("<size>").append(rendered.size()).append("</size></result>").toString();
    }

    private String queryMore(String locator) {
        List<Map<String, String>> state = cursors.remove(locator);
        if (state == null) {
            throw new Soql.SoqlException("invalid query locator");
        }
        int from = Integer.parseInt(state.get(0).get("from"));
        List<String> rendered = state.subList(1, state.size()).stream().map(m -> m.get("r")).collect(Collectors.toList());
        return page(rendered, from, locator);
    }

    private String record(SObject o, Soql q, Map<String, String> r) {
        StringBuilder sb = new StringBuilder("<records xsi:type=\"sf:sObject\"><sf:type>").append(o.name).append("</sf:type>");
        sb.append("<sf:Id>").append(r.get("Id")).append("</sf:Id>");
        for (Object s : q.select) {
            if (s instanceof Soql) {
                Soql sub = (Soql) s;
                String[] rel = o.children.stream().filter(c -> c[2].equalsIgnoreCase(sub.object)).findFirst().orElse(null);
                // An unknown child relationship is skipped silently, while Salesforce rejects such
                // a subquery with a fault.
                if (rel == null) {
                    continue;
                }
                SObject child = object(rel[0]);
                List<String> rendered = new ArrayList<>();
                synchronized (child) {
                    for (Map<String, String> c : child.records.values()) {
                        if (r.get("Id").equals(c.get(rel[1])) && !"true".equals(c.get("IsDeleted"))) {
                            rendered.add(record(child, sub, view(child, c)));
                        }
                    }
                }
                sb.append("<sf:").append(rel[2]).append(" xsi:type=\"QueryResult\">")
                        .append(page(rendered, 0, null).replaceFirst("^<result>", "").replaceFirst("</result>$", ""))
                        .append("</sf:").append(rel[2]).append('>');
                continue;
            }
            String f = (String) s;
            String v = r.get(f);
            String tag = f.contains(".") ? f.substring(f.lastIndexOf('.') + 1) : f;
            if (f.contains(".")) {
                String relName = f.substring(0, f.indexOf('.'));
                // Each dotted field gets its own parent element built from only the first and last
                // parts of its name, and a missing parent gives an empty field element; Salesforce
                // nests all fields of one relationship in a single element and marks a missing
                // parent nil.
                sb.append("<sf:").append(relName).append(" xsi:type=\"sf:sObject\"><sf:").append(tag).append('>')
                        .append(v == null ? "" : esc(v)).append("</sf:").append(tag).append("></sf:").append(relName).append('>');
            } else if (!f.equalsIgnoreCase("Id")) {
                sb.append(v == null ? "<sf:" + o.field(f).name + " xsi:nil=\"true\"/>"
                        : "<sf:" + o.field(f).name + ">" + esc(v) + "</sf:" + o.field(f).name + ">");
            }
        }
        return sb.append("</records>").toString();
    }

    private String retrieve(String fieldList, String type, List<String> ids) {
        SObject o = object(type);
        Soql q = Soql.parse("SELECT " + fieldList + " FROM " + type);
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            Map<String, String> rec = o.records.get(id);
            if (rec == null || "true".equals(rec.get("IsDeleted"))) {
                sb.append("<result xsi:nil=\"true\"/>");
            } else {
                sb.append(record(o, q, view(o, rec)).replaceFirst("^<records", "<result").replaceFirst("</records>$", "</result>"));
            }
        }
        return sb.toString();
    }

    private static String error(String code, String message, String field) {
        return "<result><errors>" + (field == null ? "" : "<fields>" + field + "</fields>") + "<message>" + esc(message)
                + "</message><statusCode>" + code + "</statusCode></errors><success>false</success></result>";
    }

    /** Creates or updates one record from field values; answers the save result. */
    String saveOne(String op, SObject o, Map<String, String> values, List<String> toNull) {
        String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        synchronized (o) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (e.getKey().equalsIgnoreCase("Id")) {
                    continue;
                }
                Field f = o.field(e.getKey());
                // An unknown field gives a per-record INVALID_FIELD_FOR_INSERT_UPDATE error here,
                // while Salesforce faults the whole call with INVALID_FIELD for a column that does
                // not exist.
                if (f == null || !(op.equals("create") ? f.createable : f.updateable)) {
                    return error("INVALID_FIELD_FOR_INSERT_UPDATE", "Unable to create/update fields: " + e.getKey(), e.getKey());
                }
                // Every picklist is treated as restricted here, whereas Salesforce refuses
                // unlisted values only on picklists that are marked restricted.
                if (f.type.equals("picklist") && !f.picklist.contains(e.getValue())) {
                    return error("INVALID_OR_NULL_FOR_RESTRICTED_PICKLIST", f.name + ": bad value for restricted picklist field: " + e.getValue(), f.name);
                }
            }
            Map<String, String> rec;
            if (op.equals("create")) {
                rec = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Field f : o.fields.values()) {
                    if (!f.nillable && f.createable && !f.type.equals("boolean") && values.get(f.name) == null) {
                        return error("REQUIRED_FIELD_MISSING", "Required fields are missing: [" + f.name + "]", f.name);
                    }
                }
                // The first Account, for example, gets 001000000000001AAA: the key prefix, the
                // counter in 12 digits and a fixed AAA, not the case-check suffix that Salesforce
                // derives from the first 15 characters.
                String id = o.keyPrefix + String.format("%012d", o.counter.incrementAndGet()) + "AAA";
                rec.put("Id", id);
                rec.put("CreatedDate", now);
                rec.put("IsDeleted", "false");
                for (Field f : o.fields.values()) {
                    if (f.type.equals("boolean") && f.createable) {
                        rec.put(f.name, "false");
                    }
                }
                o.records.put(id, rec);
            } else {
                // A missing Id also ends in ENTITY_IS_DELETED here, whereas Salesforce answers an
                // update without an Id with MISSING_ARGUMENT.
                rec = o.records.get(values.get("Id"));
                if (rec == null || "true".equals(rec.get("IsDeleted"))) {
                    return error("ENTITY_IS_DELETED", "entity is deleted", null);
                }
            }
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (e.getKey().equalsIgnoreCase("Id")) {
                    continue;
                }
                // Values are stored as the text sent, with no check of type or length, whereas
                // Salesforce rejects, for example, text longer than the field with
                // STRING_TOO_LONG.
                rec.put(o.field(e.getKey()).name, e.getValue());
            }
            for (String n : toNull) {
                Field f = o.field(n);
                if (f != null && f.nillable) {
                    rec.remove(f.name);
                }
            }
            rec.put("LastModifiedDate", now);
            return "<result><id>" + rec.get("Id") + "</id><success>true</success></result>";
        }
    }

    private String save(String op, List<Element> sObjects) {
        StringBuilder sb = new StringBuilder();
        for (Element e : sObjects) {
            String type = null;
            Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            List<String> toNull = new ArrayList<>();
            for (Element f : children(e, null)) {
                String n = f.getLocalName();
                if (n.equals("type")) {
                    type = f.getTextContent();
                } else if (n.equals("fieldsToNull")) {
                    toNull.add(f.getTextContent());
                } else {
                    values.put(n, f.getTextContent());
                }
            }
            calls.add(op + " " + type + " " + values);
            sb.append(saveOne(op, object(type), values, toNull));
        }
        return sb.toString();
    }

    private String delete(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            SObject o = objects.values().stream().filter(x -> id.startsWith(x.keyPrefix)).findFirst().orElse(null);
            Map<String, String> rec = o == null ? null : o.records.get(id);
            if (rec == null) {
                sb.append(error("MALFORMED_ID", "malformed id " + id, null));
            } else if ("true".equals(rec.get("IsDeleted"))) {
                sb.append(error("ENTITY_IS_DELETED", "entity is deleted", null));
            } else {
                rec.put("IsDeleted", "true");
                sb.append("<result><id>").append(id).append("</id><success>true</success></result>");
            }
        }
        return sb.toString();
    }

    // ---- bulk API (jobs of CSV batches)

    private static final String ASYNC_NS = "http://www.force.com/2009/06/asyncapi/dataload";

    private String jobInfo(Map<String, Object> job) {
        // Every batch counts as completed and the dates are fixed, because batches run during the
        // upload; Salesforce reports batches as queued or in progress while it processes them, and
        // it gives the actual times.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><jobInfo xmlns=\"" + ASYNC_NS + "\"><id>" + job.get("id") + "</id><operation>"
                + job.get("operation") + "</operation><object>" + job.get("object") + "</object><createdById>005000000000001AAA</createdById>"
                + "<createdDate>2024-01-01T00:00:00.000Z</createdDate><systemModstamp>2024-01-01T00:00:00.000Z</systemModstamp><state>"
                + job.get("state") + "</state><concurrencyMode>Parallel</concurrencyMode><contentType>CSV</contentType>"
                + "<numberBatchesQueued>0</numberBatchesQueued><numberBatchesInProgress>0</numberBatchesInProgress>"
                + "<numberBatchesCompleted>" + ((List<?>) job.get("batches")).size() + "</numberBatchesCompleted>"
                + "<numberBatchesFailed>0</numberBatchesFailed><numberBatchesTotal>" + ((List<?>) job.get("batches")).size()
                + "</numberBatchesTotal><numberRecordsProcessed>" + job.get("processed") + "</numberRecordsProcessed>"
                + "<numberRetries>0</numberRetries><apiVersion>61.0</apiVersion><numberRecordsFailed>" + job.get("failed")
                + "</numberRecordsFailed><totalProcessingTime>0</totalProcessingTime><apiActiveProcessingTime>0</apiActiveProcessingTime>"
                + "<apexProcessingTime>0</apexProcessingTime></jobInfo>";
    }

    private static String batchInfo(Map<String, Object> job, Map<String, Object> batch) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><batchInfo xmlns=\"" + ASYNC_NS + "\"><id>" + batch.get("id") + "</id><jobId>"
                + job.get("id") + "</jobId><state>Completed</state><createdDate>2024-01-01T00:00:00.000Z</createdDate>"
                + "<systemModstamp>2024-01-01T00:00:00.000Z</systemModstamp><numberRecordsProcessed>" + batch.get("processed")
                + "</numberRecordsProcessed><numberRecordsFailed>" + batch.get("failed") + "</numberRecordsFailed>"
                + "<totalProcessingTime>0</totalProcessingTime><apiActiveProcessingTime>0</apiActiveProcessingTime>"
                + "<apexProcessingTime>0</apexProcessingTime></batchInfo>";
    }

    @SuppressWarnings("unchecked")
    private void bulk(HttpExchange ex, String path, byte[] body) throws Exception {
        String sid = ex.getRequestHeaders().getFirst("X-SFDC-Session");
        if (sid == null || !sessions.containsKey(sid)) {
            send(ex, 400, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error xmlns=\"" + ASYNC_NS
                    + "\"><exceptionCode>InvalidSessionId</exceptionCode><exceptionMessage>Invalid session id</exceptionMessage></error>");
            return;
        }
        // Only paths under API version 61.0 are split in the right place; other versions, which
        // Salesforce's bulk API accepts, are cut at the wrong point.
        String[] parts = path.substring("/services/async/61.0/".length()).split("/");
        calls.add("bulk " + ex.getRequestMethod() + " " + String.join("/", parts));
        if (parts.length == 1 && parts[0].equals("job")) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element info = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            Map<String, Object> job = new ConcurrentHashMap<>();
            job.put("id", "750" + String.format("%012d", jobs.size() + 1) + "AAA");
            job.put("operation", text(info, "operation"));
            job.put("externalIdFieldName", text(info, "externalIdFieldName") == null ? "Id" : text(info, "externalIdFieldName"));
            job.put("object", object(text(info, "object")).name);
            job.put("state", "Open");
            job.put("batches", Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
            job.put("processed", 0);
            job.put("failed", 0);
            jobs.put((String) job.get("id"), job);
            send(ex, 201, "application/xml", jobInfo(job));
            return;
        }
        Map<String, Object> job = jobs.get(parts[1]);
        if (job == null) {
            send(ex, 404, "application/xml", "<error xmlns=\"" + ASYNC_NS + "\"><exceptionCode>InvalidJob</exceptionCode><exceptionMessage>no job</exceptionMessage></error>");
            return;
        }
        List<Map<String, Object>> batches = (List<Map<String, Object>>) job.get("batches");
        if (parts.length == 2) {
            if (ex.getRequestMethod().equals("POST")) {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                Element info = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
                job.put("state", text(info, "state"));
            }
            send(ex, 200, "application/xml", jobInfo(job));
            return;
        }
        // Batches are taken whatever the job's state, whereas Salesforce refuses a batch for a
        // closed or aborted job with InvalidJobState.
        if (parts.length == 3 && ex.getRequestMethod().equals("POST")) {
            Map<String, Object> batch = runBatch(job, new String(body, StandardCharsets.UTF_8));
            batch.put("id", "751" + String.format("%012d", batches.size() + 1) + "AAA");
            batches.add(batch);
            job.put("processed", (Integer) job.get("processed") + (Integer) batch.get("processed"));
            job.put("failed", (Integer) job.get("failed") + (Integer) batch.get("failed"));
            send(ex, 201, "application/xml", batchInfo(job, batch));
            return;
        }
        Map<String, Object> batch = batches.stream().filter(b -> b.get("id").equals(parts[3])).findFirst().orElse(null);
        if (batch == null) {
            send(ex, 404, "application/xml", "<error xmlns=\"" + ASYNC_NS + "\"><exceptionCode>InvalidBatch</exceptionCode><exceptionMessage>no batch</exceptionMessage></error>");
        } else if (parts.length == 5 && parts[4].equals("result")) {
            send(ex, 200, "text/csv", (String) batch.get("result"));
        } else {
            send(ex, 200, "application/xml", batchInfo(job, batch));
        }
    }

    /** Runs the rows of a CSV batch (header: field names) by the job's operation; answers counts and the result CSV. */
    private Map<String, Object> runBatch(Map<String, Object> job, String csv) {
        SObject o = object((String) job.get("object"));
        List<List<String>> rows = Csv.parse(csv);
        StringBuilder result = new StringBuilder("\"Id\",\"Success\",\"Created\",\"Error\"\n");
        int processed = 0;
        int failed = 0;
        List<String> header = rows.isEmpty() ? List.of() : rows.get(0);
        for (int r = 1; r < rows.size(); r++) {
            Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            List<String> toNull = new ArrayList<>();
            for (int i = 0; i < header.size() && i < rows.get(r).size(); i++) {
                String v = rows.get(r).get(i);
                if (v.equals("#N/A")) {
                    toNull.add(header.get(i));
                } else {
                    values.put(header.get(i), v);
                }
            }
            String op = job.get("operation").equals("insert") ? "create" : (String) job.get("operation");
            String key = (String) job.get("externalIdFieldName");
            if (op.equals("upsert")) { // the record whose external id matches is updated, else one is created
                // The first record whose key matches is updated here, and any field may serve as
                // the key; Salesforce fails a row that matches several records and allows only Id
                // or fields marked as external ids.
                Map<String, String> match = records(o.name).stream().filter(m -> values.get(key) != null && values.get(key).equals(m.get(key)))
                        .findFirst().orElse(null);
                op = match == null ? "create" : "update";
                values.put("Id", match == null ? null : match.get("Id"));
            }
            String saved = op.equals("delete") || op.equals("hardDelete") ? delete(List.of(String.valueOf(values.get("Id"))))
                    : saveOne(op.equals("update") ? "update" : "create", o, values, toNull);
            if (op.equals("hardDelete") && saved.contains("<success>true")) {
                o.records.remove(values.get("Id"));
            }
            processed++;
            if (saved.contains("<success>true</success>")) {
                String id = saved.replaceAll(".*<id>(.*)</id>.*", "$1");
                result.append('"').append(id).append("\",\"true\",\"").append(op.equals("create")).append("\",\"\"\n");
            } else {
                failed++;
                String code = saved.replaceAll(".*<statusCode>(.*)</statusCode>.*", "$1");
                String msg = saved.replaceAll(".*<message>(.*)</message>.*", "$1");
                result.append("\"\",\"false\",\"false\",\"").append(code).append(':').append(msg.replace("\"", "\"\"")).append("\"\n");
            }
        }
        Map<String, Object> batch = new ConcurrentHashMap<>();
        batch.put("processed", processed);
        batch.put("failed", failed);
        batch.put("result", result.toString());
        return batch;
    }

    /** Adds a record directly (test data). */
    public String insert(String objectName, Map<String, String> values) {
        String r = saveOne("create", object(objectName), new TreeMap<>(values), List.of());
        if (!r.contains("<success>true")) {
            throw new IllegalArgumentException(r);
        }
        return r.replaceAll(".*<id>(.*)</id>.*", "$1");
    }

    /** The live records of an object (test checks). */
    public List<Map<String, String>> records(String objectName) {
        SObject o = object(objectName);
        synchronized (o) {
            return o.records.values().stream().filter(r -> !"true".equals(r.get("IsDeleted"))).map(TreeMap::new)
                    .collect(Collectors.toList());
        }
    }

    /** The login server name (host:port) the driver is pointed at. */
    public String hostPort() {
        return "localhost:" + getPort();
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
