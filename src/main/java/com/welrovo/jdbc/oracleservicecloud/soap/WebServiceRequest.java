/*
 * Builds, sends and decodes SOAP calls for one session. call wraps an operation's body in an
 * envelope carrying an AppID client-info header and a WS-Security user name token, then POSTs it
 * with HttpURLConnection. It counts the call here and on the session, parses the reply into a DOM,
 * and either returns the first Body element or turns it into a ServiceException. The static child,
 * children, text and writeText helpers are what callers use to write request bodies and walk
 * replies. Timeout, compression and four service limits are per-object settings.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractServiceSession;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One SOAP endpoint of the service for one session: the address (LoginURL), the credentials
 * (user, password as a WS-Security user name token), the application id header, and the service
 * limits the session reads at start. Calls are serialized by the session on this object.
 */
public class WebServiceRequest {
	/**
	 * The envelope declares these under the prefixes soapenv, v1, obj, base and xsi, which body
	 * writers then use without declaring them again.
	 */
	public static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String NS_MESSAGES = "urn:messages.ws.rightnow.com/v1_4";
	public static final String NS_OBJECTS = "urn:objects.ws.rightnow.com/v1_4";
	public static final String NS_BASE = "urn:base.ws.rightnow.com/v1_4";
	public static final String NS_GENERIC = "urn:generic.ws.rightnow.com/v1_4";
	public static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";
	/**
	 * Namespace of the WS-Security header and the token type given for the password sent in it.
	 */
	static final String NS_WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	static final String PASSWORD_TEXT = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";

	/** Error of the service (a SOAP fault); its text is the service's own. */
	public static final int SERVICE_ERROR = 10802;
	/** The service is busy or unavailable for a while; the call may be retried. */
	public static final int SERVICE_BUSY = 10801;
	/** The service could not be reached or answered something that is no SOAP response. */
	public static final int TRANSPORT_ERROR = 10803;

	/** Writes the content of the request's body element. */
	public interface Body {
		/**
		 * Runs inside the open operation element and must close every element it opens, since
		 * envelope then closes only the operation, Body and Envelope.
		 */
		void write(XMLStreamWriter writer) throws XMLStreamException;
	}

	/**
	 * Not final, since setSession can swap it; call counts and stamps response times on it only
	 * when it also implements ServiceSessionApi.
	 */
	private AbstractServiceSession session;
	private final URI endpoint;
	private final String user;
	private final String password;
	private final String appId;
	private final int timeoutMillis;
	private boolean gzipEnabled;
	private int totalCallCount;
	/**
	 * These limits stay -1, meaning not set, until a setter stores a value.
	 */
	private int defaultStmtCallLimit = -1;
	private int maxStmtCallLimit = -1;
	private int operationalSelectLimit = -1;
	private int reportSelectLimit = -1;

	public WebServiceRequest(AbstractServiceSession session) {
		this.session = session;
		ConnectionProperties options = session.getOptions();
		// A missing LoginURL is not an error here; call rejects it later with error 6097 and state
		// 08001.
		this.endpoint = options.getURI("LoginURL");
		this.user = options.getString("user");
		this.password = options.getString("password");
		String id = options.getString("SOAPAppIDString");
		this.appId = id == null ? "DataDirect_JDBC" : id;
		Integer timeout = options.getInteger("WSTimeout");
		// WSTimeout is in seconds and serves as both connect and read timeout, so 30 gives 30000
		// ms; unset gives 120000 ms.
		this.timeoutMillis = timeout == null ? 120000 : timeout * 1000;
		// Compression is on unless WSCompressData is "None" in any case; an unset option leaves it
		// on, since equalsIgnoreCase(null) is false.
		this.gzipEnabled = !"None".equalsIgnoreCase(options.getString("WSCompressData"));
	}

	public void setSession(AbstractServiceSession session) {
		this.session = session;
	}

	public AbstractServiceSession getSession() {
		return session;
	}

	public URI getEndpoint() {
		return endpoint;
	}

	/**
	 * Sends one operation and returns the first child of the response body. A fault becomes a
	 * ServiceException with the fault text (SERVICE_ERROR); HTTP 503 is SERVICE_BUSY, a time-out
	 * has state HYT00.
	 */
	public Element call(String operation, Body body) throws ServiceException {
		if (endpoint == null) {
			throw new ServiceException("[6097] LoginURL", "08001", 6097);
		}
		byte[] request;
		try {
			// The envelope is built before anything is counted or sent, so a body-writing failure
			// surfaces as 9917 with no call counted.
			request = envelope(operation, body);
		} catch (XMLStreamException e) {
			throw new ServiceException(e.getMessage(), "HY000", 9917, e);
		}
		// Counted before sending, so calls that then fail or time out are included in both this
		// total and the session's count.
		totalCallCount++;
		if (session instanceof ServiceSessionApi) {
			((ServiceSessionApi) session).incrementWSCallCount();
		}
		HttpURLConnection con = null;
		try {
			URL url = endpoint.toURL();
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(timeoutMillis);
			con.setReadTimeout(timeoutMillis);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			con.setRequestProperty("SOAPAction", operation);
			// Only asks for gzip; the reply is unpacked below only when its Content-Encoding says
			// gzip.
			if (gzipEnabled) {
				con.setRequestProperty("Accept-Encoding", "gzip");
			}
			try (OutputStream out = con.getOutputStream()) {
				out.write(request);
			}
			int status = con.getResponseCode();
			// 503 is reported as SERVICE_BUSY before any body is read, so a busy reply's content
			// is never parsed.
			if (status == 503) {
				throw new ServiceException("Service unavailable", "08S01", SERVICE_BUSY);
			}
			// Other 4xx and 5xx replies are still read, from the error stream, because a SOAP
			// fault arrives with an error status and must reach parseResponse.
			InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
			if (in == null) {
				throw new ServiceException("HTTP " + status, "08S01", TRANSPORT_ERROR);
			}
			if ("gzip".equalsIgnoreCase(con.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			byte[] response = readAll(in);
			// Stamped once the whole body has been read and before parsing, so it is set even when
			// the reply turns out to be a fault.
			if (session instanceof ServiceSessionApi) {
				((ServiceSessionApi) session).setResponseReceivedTime(System.currentTimeMillis());
			}
			return parseResponse(response, status);
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException and ConnectException are caught before IOException because
			// they are subclasses of it; each keeps TRANSPORT_ERROR but gets its own SQL state.
			throw new ServiceException("Timed out: " + e.getMessage(), "HYT00", TRANSPORT_ERROR, e);
		} catch (ConnectException e) {
			throw new ServiceException("Cannot connect to " + endpoint + ": " + e.getMessage(), "08001", TRANSPORT_ERROR, e);
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), "08S01", TRANSPORT_ERROR, e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Builds the whole request in memory as UTF-8 bytes: a Header with ClientInfoHeader/AppID and
	 * wsse Security, then a Body whose operation element in the messages namespace holds what body
	 * writes.
	 */
	private byte[] envelope(String operation, Body body) throws XMLStreamException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(bytes, "UTF-8");
		w.writeStartDocument("UTF-8", "1.0");
		w.writeStartElement("soapenv", "Envelope", NS_SOAP);
		w.writeNamespace("soapenv", NS_SOAP);
		w.writeNamespace("v1", NS_MESSAGES);
		w.writeNamespace("obj", NS_OBJECTS);
		w.writeNamespace("base", NS_BASE);
		w.writeNamespace("xsi", NS_XSI);
		w.writeStartElement("soapenv", "Header", NS_SOAP);
		w.writeStartElement("v1", "ClientInfoHeader", NS_MESSAGES);
		w.writeStartElement("v1", "AppID", NS_MESSAGES);
		w.writeCharacters(appId);
		w.writeEndElement();
		w.writeEndElement();
		w.writeStartElement("wsse", "Security", NS_WSSE);
		w.writeNamespace("wsse", NS_WSSE);
		w.writeStartElement("wsse", "UsernameToken", NS_WSSE);
		w.writeStartElement("wsse", "Username", NS_WSSE);
		// A null user or password is sent as empty text rather than omitted.
		w.writeCharacters(user == null ? "" : user);
		w.writeEndElement();
		w.writeStartElement("wsse", "Password", NS_WSSE);
		w.writeAttribute("Type", PASSWORD_TEXT);
		w.writeCharacters(password == null ? "" : password);
		w.writeEndElement();
		w.writeEndElement();
		w.writeEndElement();
		w.writeEndElement();
		w.writeStartElement("soapenv", "Body", NS_SOAP);
		w.writeStartElement("v1", operation, NS_MESSAGES);
		body.write(w);
		w.writeEndElement();
		w.writeEndElement();
		w.writeEndElement();
		w.writeEndDocument();
		w.close();
		return bytes.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}

	private static Element parseResponse(byte[] response, int status) throws ServiceException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			// DOCTYPE declarations are refused, so a reply carrying one fails to parse; a parser
			// that does not support this feature also fails, and both come out as TRANSPORT_ERROR.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			doc = b.parse(new ByteArrayInputStream(response));
		} catch (Exception e) {
			throw new ServiceException("HTTP " + status + ": not a SOAP response", "08S01", TRANSPORT_ERROR, e);
		}
		// Body and Fault are matched by local name only, whatever their namespace or prefix.
		Element body = child(doc.getDocumentElement(), "Body");
		if (body == null) {
			throw new ServiceException("HTTP " + status + ": no SOAP body", "08S01", TRANSPORT_ERROR);
		}
		Element first = firstChild(body);
		if (first == null) {
			throw new ServiceException("HTTP " + status + ": empty SOAP body", "08S01", TRANSPORT_ERROR);
		}
		if ("Fault".equals(first.getLocalName())) {
			Element text = child(first, "faultstring");
			// The message is faultstring's text, or "SOAP fault" when that child is missing; the
			// fault code is not kept.
			String message = text == null ? "SOAP fault" : text.getTextContent();
			throw new ServiceException(message, "HY000", SERVICE_ERROR);
		}
		return first;
	}

	/** The first child element of that local name, or null. */
	public static Element child(Element parent, String localName) {
		// A null parent yields null, so lookups can be chained on a missing element without
		// checks.
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** All child elements of that local name (or all, for null). */
	public static List<Element> children(Element parent, String localName) {
		List<Element> list = new ArrayList<>();
		// Only element children count; text, whitespace and comments between them are skipped, and
		// document order is kept.
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	public static Element firstChild(Element parent) {
		List<Element> all = children(parent, null);
		return all.isEmpty() ? null : all.get(0);
	}

	/** The text of the child element of that name, or null. */
	public static String text(Element parent, String localName) {
		// getTextContent joins the text of all descendants, so for a structured child this is
		// their concatenated text.
		Element e = child(parent, localName);
		return e == null ? null : e.getTextContent();
	}

	/**
	 * Writes one v1-namespace element with escaped text; null becomes an empty element, not an
	 * omitted one.
	 */
	public static void writeText(XMLStreamWriter w, String localName, String value) throws XMLStreamException {
		w.writeStartElement("v1", localName, NS_MESSAGES);
		w.writeCharacters(value == null ? "" : value);
		w.writeEndElement();
	}

	/**
	 * Counts every call that got past envelope building, across session swaps, apart from the
	 * session's own counter that setWebServiceCallCount can reset.
	 */
	public int getTotalCallCount() {
		return totalCallCount;
	}

	public boolean isGzipEnabled() {
		return gzipEnabled;
	}

	public void setGzipEnabled(boolean gzipEnabled) {
		this.gzipEnabled = gzipEnabled;
	}

	public int getDefaultStmtCallLimit() {
		return defaultStmtCallLimit;
	}

	public void setDefaultStmtCallLimit(int limit) {
		this.defaultStmtCallLimit = limit;
	}

	public int getMaxStmtCallLimit() {
		return maxStmtCallLimit;
	}

	public void setMaxStmtCallLimit(int limit) {
		this.maxStmtCallLimit = limit;
	}

	public int getOperationalSelectLimit() {
		return operationalSelectLimit;
	}

	public void setOperationalSelectLimit(int limit) {
		this.operationalSelectLimit = limit;
	}

	public int getReportSelectLimit() {
		return reportSelectLimit;
	}

	public void setReportSelectLimit(int limit) {
		this.reportSelectLimit = limit;
	}
}
