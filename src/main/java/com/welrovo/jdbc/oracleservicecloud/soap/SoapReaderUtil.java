package com.welrovo.jdbc.oracleservicecloud.soap;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/** Reading helpers for object XML read with StAX. */
public final class SoapReaderUtil {
	private SoapReaderUtil() {
	}

	/**
	 * Reads the element the reader stands on and leaves the reader on its end tag: an ID element
	 * gives its id as a Long, an element with child elements a SoapObject (a NamedId when it only
	 * holds ID/Name), an element with xsi:nil null, other elements their text.
	 */
	public static Object readValue(XMLStreamReader r, ServiceSessionApi session) throws XMLStreamException {
		// An element with xsi:nil="true" gives null even if it has content; that content is
		// skipped.
		if ("true".equals(r.getAttributeValue(WebServiceRequest.NS_XSI, "nil"))) {
			skipElement(r);
			return null;
		}
		String idAttr = r.getAttributeValue(null, "id");
		// An ID element with an id attribute gives that attribute as a Long; a non-numeric id
		// throws NumberFormatException.
		if ("ID".equals(r.getLocalName()) && idAttr != null) {
			skipElement(r);
			return Long.valueOf(idAttr);
		}
		String xsiType = r.getAttributeValue(WebServiceRequest.NS_XSI, "type");
		StringBuilder text = new StringBuilder();
		SoapObject object = null;
		while (r.hasNext()) {
			int event = r.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				// The object is created at the first child element, so an element without children
				// stays plain text.
				if (object == null) {
					object = new SoapObject();
					if (xsiType != null) {
						ClassFilter type = new ClassFilter();
						// A prefixed xsi:type such as "obj:Contact" keeps only "Contact".
						type.setTypeName(xsiType.contains(":") ? xsiType.substring(xsiType.indexOf(':') + 1) : xsiType);
						object.setClassFilter(type);
					}
				}
				String name = r.getLocalName();
				// The recursive call leaves the reader on the child's end tag, so the loop goes on
				// with the next sibling.
				Object v = readValue(r, session);
				if ("ID".equals(name) && v instanceof Long) {
					object.setId((Long) v);
				}
				SoapElement e = new SoapElement();
				e.setName(name);
				SoapValue value = new SoapValue();
				value.setValue(v);
				e.setValue(value);
				object.getFields().add(e);
			} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
				text.append(r.getText());
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				// Child end tags are taken by the recursion, so this end tag is this element's
				// own.
				break;
			}
		}
		// With no child elements the collected text is returned: an empty element gives "" and not
		// null. Text between child elements is dropped.
		if (object == null) {
			return text.toString();
		}
		if (isNamedId(object)) {
			SoapElement name = object.getField("Name");
			return new NamedId(object.getId(), name == null ? null : (String) name.getValue().getValue());
		}
		return object;
	}

	private static boolean isNamedId(SoapObject o) {
		for (SoapElement e : o.getFields()) {
			if (!e.getName().equals("ID") && !e.getName().equals("Name")) {
				return false;
			}
		}
		// An object with an xsi:type stays a SoapObject even when it holds only ID and Name.
		return o.getType() == null;
	}

	/** Skips the element the reader stands on, leaving the reader on its end tag. */
	public static void skipElement(XMLStreamReader r) throws XMLStreamException {
		// Depth 1 stands for the start tag the reader is on; the loop stops right after its
		// matching end tag.
		int depth = 1;
		while (depth > 0 && r.hasNext()) {
			int event = r.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				depth++;
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				depth--;
			}
		}
	}

	/** Skips the current element and moves on to the next start or end tag. */
	public static void skip(XMLStreamReader r) throws XMLStreamException {
		skipElement(r);
		// Text, comments and other events after the end tag are passed over.
		while (r.hasNext()) {
			int event = r.next();
			if (event == XMLStreamConstants.START_ELEMENT || event == XMLStreamConstants.END_ELEMENT) {
				return;
			}
		}
	}
}
