/*
 * Builds each SOAP request with StAX into a byte array, posts it with the session's HTTP client
 * and parses the answer's Body into a MetadataInfo tree, which subclasses read through results,
 * toResultSet and toSObject. Every operation goes through call: a BodyWriter lambda writes the
 * operation's content, the session id is added on every endpoint but login, and a Fault element
 * becomes an SfException carrying an SQLSTATE. Each call stores its HttpPost in a field so that
 * close can release its connection.
 */
package com.welrovo.jdbc.sforce.soap.message;

import com.welrovo.jdbc.sforce.phoenix.api.ApiSession;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.phoenix.api.io.XmlFactories;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.ParentReference;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;
import com.welrovo.jdbc.sforce.soap.SoapNamespaces;
import com.welrovo.jdbc.sforce.soap.structs.SObjectStruct;
import com.welrovo.jdbc.sforce.soap.structs.SoapResultSet;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * One SOAP call: writes the envelope (with the session header once logged in), posts it to the
 * endpoint and reads the body's result elements. A SOAP fault becomes an SfException carrying the
 * fault code and text.
 */
public abstract class SoapMessage implements Closeable {
    /**
     * session supplies the HTTP client; webSession supplies the session id and the address of each
     * endpoint.
     */
    protected final ApiSession session;
    protected final WebServiceSessionBase webSession;
    /**
     * Replaced on every call and released by close, so only the most recent request is held.
     */
    private HttpPost post;

    protected SoapMessage(ApiSession session, WebServiceSessionBase webSession) {
        this.session = session;
        this.webSession = webSession;
    }

    /** Writes the content of the body (the operation element). */
    protected interface BodyWriter {
        /**
         * Runs inside the operation element, so it writes only that element's children, using the
         * urn prefix bound on the envelope.
         */
        void write(XMLStreamWriter w) throws XMLStreamException;
    }

    /**
     * Login and partner share the partner namespace; only METADATA maps to a different namespace.
     */
    protected String namespace(SoapEndpoint endpoint) {
        return endpoint == SoapEndpoint.METADATA ? SoapNamespaces.METADATA.getUri() : SoapNamespaces.PARTNER.getUri();
    }

    /** Calls operation on the endpoint and returns the body's first child element (the xxxResponse). */
    protected MetadataInfo call(SoapEndpoint endpoint, String operation, BodyWriter body) throws IOException {
        // ns is bound to the urn prefix on the envelope, so the header, the operation and the body
        // writers can all write with urn.
        String ns = namespace(endpoint);
        byte[] request;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            XMLStreamWriter w = XmlFactories.newXMLOutputFactoryInstance().createXMLStreamWriter(out, "UTF-8");
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("env", "Envelope", SoapNamespaces.SOAPENV.getUri());
            w.writeNamespace("env", SoapNamespaces.SOAPENV.getUri());
            w.writeNamespace("xsi", SoapNamespaces.XSI.getUri());
            w.writeNamespace("urn", ns);
            w.writeNamespace("sobj", SoapNamespaces.SOBJECT.getUri());
            String sid = webSession.getSessionId();
            // Login never carries the header, and no header is written while getSessionId is null;
            // SessionHeader is placed in the endpoint's own namespace, partner or metadata.
            if (endpoint != SoapEndpoint.LOGIN && sid != null) {
                w.writeStartElement("env", "Header", SoapNamespaces.SOAPENV.getUri());
                w.writeStartElement("urn", "SessionHeader", ns);
                writeText(w, ns, "sessionId", sid);
                w.writeEndElement();
                w.writeEndElement();
            }
            w.writeStartElement("env", "Body", SoapNamespaces.SOAPENV.getUri());
            w.writeStartElement("urn", operation, ns);
            body.write(w);
            // These close the operation element, then Body, then Envelope; writeEndDocument then
            // completes the document before the bytes are taken.
            w.writeEndElement();
            w.writeEndElement();
            w.writeEndElement();
            w.writeEndDocument();
            w.close();
            request = out.toByteArray();
        } catch (XMLStreamException e) {
            // Writer errors are rethrown as IOException, so every caller handles one checked
            // exception type.
            throw new IOException(e.getMessage(), e);
        }
        String address = webSession.getSoapAddress(endpoint);
        post = new HttpPost(address);
        post.setHeader("Content-Type", "text/xml; charset=UTF-8");
        // SOAP 1.1 over HTTP carries a SOAPAction header; here it is an empty quoted string.
        post.setHeader("SOAPAction", "\"\"");
        post.setEntity(new ByteArrayEntity(request));
        HttpResponse response = session.getHttpClient().execute(post);
        // The body is read whatever the HTTP status, since SOAP 1.1 sends faults with HTTP 500; a
        // missing entity becomes an empty array, which parseBody rejects.
        byte[] answer = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
        MetadataInfo bodyElement;
        try {
            bodyElement = parseBody(answer);
        } catch (XMLStreamException e) {
            // Broken XML or an answer with no Body ends here, with the HTTP status in the message,
            // e.g. "Invalid SOAP answer (HTTP 503): no SOAP body".
            throw new IOException("Invalid SOAP answer (HTTP " + response.getStatusLine().getStatusCode() + "): "
                    + e.getMessage(), e);
        }
        // Fault is looked up by local name, since readValue keeps only local names. It is checked
        // before any child is picked, so a fault is never returned as a response.
        MetadataInfo fault = (MetadataInfo) bodyElement.get("Fault");
        if (fault != null) {
            throw faultException(fault);
        }
        // Returns the first tree-valued child in getChildren's iteration order and skips text or
        // null children. An empty Body gives an empty MetadataInfo, so callers need no null check.
        for (Object v : bodyElement.getChildren().values()) {
            if (v instanceof MetadataInfo) {
                return (MetadataInfo) v;
            }
        }
        return new MetadataInfo();
    }

    /**
     * Builds the exception for a fault: the namespace prefix is cut from faultcode, the code picks
     * an SQLSTATE (HY000 by default) and an error code, and the message is the fault text, led by
     * the code once.
     */
    static SfException faultException(MetadataInfo fault) {
        String code = fault.getString("faultcode");
        String text = fault.getString("faultstring");
        // E.g. "sf:INVALID_LOGIN" becomes "INVALID_LOGIN"; a code with no colon is kept as it is.
        if (code != null && code.indexOf(':') >= 0) {
            code = code.substring(code.indexOf(':') + 1);
        }
        String state = "HY000";
        int errorCode = 10014;
        // Standard SQLSTATE values follow: 08S01 for an invalid session, 28000 for a failed login,
        // which is the only case that also changes the error code, 42S02 for an unknown object,
        // 42S22 for an unknown field and 42000 for a malformed query.
        if ("INVALID_SESSION_ID".equals(code)) {
            state = "08S01";
        } else if ("INVALID_LOGIN".equals(code) || "LOGIN_MUST_USE_SECURITY_TOKEN".equals(code)) {
            state = "28000";
            errorCode = 10023;
        } else if ("INVALID_TYPE".equals(code)) {
            state = "42S02";
        } else if ("INVALID_FIELD".equals(code)) {
            state = "42S22";
        } else if ("MALFORMED_QUERY".equals(code)) {
            state = "42000";
        }
        // The code is added in front unless the text already starts with it: "INVALID_FIELD: No
        // such column" is kept as it is, text "bad" with MALFORMED_QUERY gives "MALFORMED_QUERY:
        // bad", and no text gives the code alone.
        String message = text == null ? code : (text.startsWith(code + ":") ? text : code + ": " + text);
        return new SfException("[SForce]" + message, state, errorCode, null);
    }

    /** Reads the envelope and returns the Body element as a tree. */
    private static MetadataInfo parseBody(byte[] xml) throws XMLStreamException {
        // Skips to the first element whose local name is Body, in any namespace; readElement then
        // reads that element.
        XMLStreamReader r = XmlFactories.newXMLInputFactoryInstance().createXMLStreamReader(new ByteArrayInputStream(xml));
        while (r.hasNext()) {
            if (r.next() == XMLStreamConstants.START_ELEMENT && "Body".equals(r.getLocalName())) {
                return readElement(r);
            }
        }
        // Reached when the stream ends without a Body, including an empty answer.
        throw new XMLStreamException("no SOAP body");
    }

    /** Reads the element the reader is on: text, nil (null) or a tree of its children. */
    static Object readValue(XMLStreamReader r) throws XMLStreamException {
        // Attributes are read before next moves the reader off the start tag, because StAX exposes
        // them only there.
        String nil = r.getAttributeValue(SoapNamespaces.XSI.getUri(), "nil");
        String type = r.getAttributeValue(SoapNamespaces.XSI.getUri(), "type");
        StringBuilder text = new StringBuilder();
        MetadataInfo node = null;
        // Each nested readValue consumes its element through that element's own END_ELEMENT, so
        // the END_ELEMENT seen here always closes the element being read.
        while (true) {
            int ev = r.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                // The tree is created at the first child element, so an element without children
                // yields text. Text between child elements, such as indentation, is collected but
                // ignored once a tree exists.
                if (node == null) {
                    node = new MetadataInfo();
                    node.setXsiType(type);
                }
                String name = r.getLocalName();
                node.add(name, readValue(r));
            } else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) {
                text.append(r.getText());
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        // nil="true" wins over any content and gives null.
        if ("true".equals(nil)) {
            return null;
        }
        if (node != null) {
            return node;
        }
        // A childless element typed as an sObject or QueryResult becomes an empty tree with that
        // type, so an empty record or result set is not read as text.
        if (type != null && (type.endsWith("sObject") || type.endsWith("QueryResult"))) {
            MetadataInfo empty = new MetadataInfo();
            empty.setXsiType(type);
            return empty;
        }
        // Any other leaf gives its text, e.g. a size element holding 3 gives "3"; an empty leaf
        // without nil gives an empty string.
        return text.toString();
    }

    private static MetadataInfo readElement(XMLStreamReader r) throws XMLStreamException {
        // The Body is wanted as a tree; a Body that reads as text or nil gives an empty
        // MetadataInfo.
        Object v = readValue(r);
        return v instanceof MetadataInfo ? (MetadataInfo) v : new MetadataInfo();
    }

    // ---- helpers for writing and reading the common structures

    protected static void writeText(XMLStreamWriter w, String ns, String name, String value) throws XMLStreamException {
        // A null value writes an empty element rather than skipping it, so one element is written
        // per value given.
        w.writeStartElement("urn", name, ns);
        if (value != null) {
            w.writeCharacters(value);
        }
        w.writeEndElement();
    }

    /** Writes an sObject as the element name (sObjects / objects). */
    protected static void writeSObject(XMLStreamWriter w, String ns, String element, SObjectStruct o)
            throws XMLStreamException {
        String sobj = SoapNamespaces.SOBJECT.getUri();
        // Writes type first, then each fieldsToNull entry, Id only when it is set, then the field
        // values in list order. All of them are in the sobj namespace, under a wrapper element in
        // the call's namespace.
        w.writeStartElement("urn", element, ns);
        w.writeStartElement("sobj", "type", sobj);
        w.writeCharacters(o.getType());
        w.writeEndElement();
        for (Object f : o.getFieldsToNull()) {
            w.writeStartElement("sobj", "fieldsToNull", sobj);
            w.writeCharacters(f.toString());
            w.writeEndElement();
        }
        if (o.getId() != null) {
            w.writeStartElement("sobj", "Id", sobj);
            w.writeCharacters(o.getId());
            w.writeEndElement();
        }
        // Only NameValuePair and ParentReference entries are written; anything else in getFields
        // is skipped. A pair with a null value writes an empty element.
        for (Object f : o.getFields()) {
            if (f instanceof NameValuePair) {
                NameValuePair p = (NameValuePair) f;
                w.writeStartElement("sobj", p.getName(), sobj);
                if (p.getValue() != null) {
                    w.writeCharacters(p.getValue());
                }
                w.writeEndElement();
            } else if (f instanceof ParentReference) {
                // A parent reference nests a record, e.g. relationship Account, parent object
                // Account and pair ExtId__c = A-1 give an Account element holding a type element
                // with Account and an ExtId__c element with A-1.
                ParentReference p = (ParentReference) f;
                w.writeStartElement("sobj", p.getRelationshipName(), sobj);
                w.writeStartElement("sobj", "type", sobj);
                w.writeCharacters(p.getParentObject());
                w.writeEndElement();
                w.writeStartElement("sobj", p.getParentValue().getName(), sobj);
                w.writeCharacters(p.getParentValue().getValue());
                w.writeEndElement();
                w.writeEndElement();
            }
        }
        w.writeEndElement();
    }

    /** Writes a metadata component (its children in order, xsi:type on the element). */
    @SuppressWarnings("unchecked")
    protected static void writeMetadata(XMLStreamWriter w, String ns, String element, MetadataInfo m)
            throws XMLStreamException {
        w.writeStartElement("urn", element, ns);
        // urn: is added in front because urn is bound to the call's namespace on the envelope,
        // e.g. type CustomObject is written as urn:CustomObject.
        if (m.getXsiType() != null) {
            w.writeAttribute("xsi", SoapNamespaces.XSI.getUri(), "type", "urn:" + m.getXsiType());
        }
        for (Map.Entry<String, Object> e : m.getChildren().entrySet()) {
            // A list value repeats the element once per item, a tree recurses with the child name
            // as its element name, and any other value is written as text, with null as an empty
            // element; children come out in getChildren's iteration order.
            List<Object> items = e.getValue() instanceof List ? (List<Object>) e.getValue() : java.util.Collections.singletonList(e.getValue());
            for (Object item : items) {
                if (item instanceof MetadataInfo) {
                    writeMetadata(w, ns, e.getKey(), (MetadataInfo) item);
                } else {
                    writeText(w, ns, e.getKey(), item == null ? null : item.toString());
                }
            }
        }
        w.writeEndElement();
    }

    /** The records of a QueryResult element. */
    protected static SoapResultSet toResultSet(MetadataInfo qr) {
        SoapResultSet rs = new SoapResultSet();
        // A null QueryResult gives an empty result set holding the SoapResultSet defaults.
        if (qr == null) {
            return rs;
        }
        // done counts as true unless it is exactly "false", so a missing done marks the last page.
        rs.setDone(!"false".equals(qr.getString("done")));
        rs.setQueryLocator(qr.getString("queryLocator"));
        // Only tree records are kept; each one becomes an SObjectStruct through toSObject.
        for (Object rec : qr.getList("records")) {
            if (rec instanceof MetadataInfo) {
                rs.getRecords().add(toSObject((MetadataInfo) rec));
            }
        }
        String size = qr.getString("size");
        // The reported size is preferred over the page's record count, e.g. size 2500 with 2000
        // records keeps 2500; the count is used only when size is missing, and a non-numeric size
        // throws NumberFormatException.
        rs.setSize(size == null ? rs.getRecords().size() : Integer.parseInt(size));
        return rs;
    }

    /** A record element: type, Id and the fields (parents as records, children as result sets). */
    @SuppressWarnings("unchecked")
    protected static SObjectStruct toSObject(MetadataInfo rec) {
        SObjectStruct o = new SObjectStruct();
        // type sets the record's type and is not stored as a field; every other child is stored
        // under its own name through setValue.
        for (Map.Entry<String, Object> e : rec.getChildren().entrySet()) {
            String name = e.getKey();
            Object v = e.getValue();
            if (v instanceof List) {
                List<Object> l = (List<Object>) v;
                // For a child held as a List, Id takes the first item and any other name the last,
                // e.g. an Id list [a, b] gives a, a Name list [x, y] gives y, and an empty list
                // gives null.
                if ("Id".equals(name)) {
                    v = l.isEmpty() ? null : l.get(0);
                } else {
                    v = l.isEmpty() ? null : l.get(l.size() - 1);
                }
            }
            if ("type".equals(name)) {
                o.setType((String) v);
                continue;
            }
            if (v instanceof MetadataInfo) {
                MetadataInfo m = (MetadataInfo) v;
                // A tree counts as a nested result set when its xsi type ends in QueryResult or,
                // whatever its type, it has a done child; any other tree becomes a nested parent
                // record.
                boolean isQuery = m.getXsiType() != null && m.getXsiType().endsWith("QueryResult") || m.has("done");
                o.setValue(name, isQuery ? toResultSet(m) : toSObject(m));
            } else {
                o.setValue(name, v);
            }
        }
        return o;
    }

    /**
     * Collects the response's result children that are trees, in order; text or null entries are
     * dropped, and no result gives an empty list.
     */
    protected static List<MetadataInfo> results(MetadataInfo response) {
        List<MetadataInfo> out = new ArrayList<>();
        for (Object r : response.getList("result")) {
            if (r instanceof MetadataInfo) {
                out.add((MetadataInfo) r);
            }
        }
        return out;
    }

    @Override
    public void close() {
        // Releases the connection of the last request and clears the field, so a second close, or
        // a close before any call, does nothing.
        if (post != null) {
            post.releaseConnection();
            post = null;
        }
    }
}
