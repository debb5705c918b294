package com.welrovo.jdbc.oracleservicecloud.soap;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/** One named element of an object, with its type and value. */
public class SoapElement {
	private String name;
	private AttributeType dataType;
	private SoapValue value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AttributeType getDataType() {
		return dataType;
	}

	public void setDataType(AttributeType dataType) {
		this.dataType = dataType;
	}

	public SoapValue getValue() {
		return value;
	}

	public void setValue(SoapValue value) {
		this.value = value;
	}

	/**
	 * Writes the element in object XML: a list gives one element per item, a NamedId its ID
	 * and/or Name, an object its own elements, any other value its text. A null value writes
	 * xsi:nil so the service clears the field.
	 */
	public void write(XMLStreamWriter w, ServiceSessionApi session) throws XMLStreamException {
		// A list writes one element per item, so an empty list writes nothing at all, not even
		// xsi:nil.
		if (value != null && value.isList()) {
			List<Object> items = value.getValueList();
			for (Object item : items) {
				writeOne(w, item);
			}
			return;
		}
		writeOne(w, value == null ? null : value.getValue());
	}

	private void writeOne(XMLStreamWriter w, Object v) throws XMLStreamException {
		w.writeStartElement("obj", name, WebServiceRequest.NS_OBJECTS);
		if (v == null) {
			w.writeAttribute("xsi", WebServiceRequest.NS_XSI, "nil", "true");
		} else if (v instanceof NamedId) {
			writeNamedId(w, (NamedId) v);
		} else if (v instanceof SoapObject) {
			writeObject(w, (SoapObject) v, false);
		} else if (v instanceof java.util.Date) {
			// Dates are written as UTC ISO-8601 instants ending in Z.
			w.writeCharacters(java.time.Instant.ofEpochMilli(((java.util.Date) v).getTime()).toString());
		} else if (v instanceof byte[]) {
			// Byte arrays are written as standard Base64 text.
			w.writeCharacters(java.util.Base64.getEncoder().encodeToString((byte[]) v));
		} else {
			w.writeCharacters(v.toString());
		}
		w.writeEndElement();
	}

	static void writeNamedId(XMLStreamWriter w, NamedId id) throws XMLStreamException {
		// Each part is written only when it is set; a NamedId with both parts null leaves the
		// element empty.
		if (id.getId() != null) {
			w.writeStartElement("base", "ID", WebServiceRequest.NS_BASE);
			w.writeAttribute("id", id.getId().toString());
			w.writeEndElement();
		}
		if (id.getName() != null) {
			w.writeStartElement("base", "Name", WebServiceRequest.NS_BASE);
			w.writeCharacters(id.getName());
			w.writeEndElement();
		}
	}

	/** Writes an object's ID (if it has one) and its elements, inside the current element. */
	static void writeObject(XMLStreamWriter w, SoapObject object, boolean typed) throws XMLStreamException {
		// Objects nested through writeOne are written untyped; only callers that pass typed=true
		// get an xsi:type.
		if (typed && object.getType() != null) {
			ClassFilter type = object.getType();
			String ns = type.getNamespace();
			// The type is the namespace and type name joined by a dot: namespace N and type T give
			// "N.T". Without a namespace it is the bare type name.
			w.writeAttribute("xsi", WebServiceRequest.NS_XSI, "type",
					(ns == null || ns.isEmpty() ? "" : ns + ".") + type.getTypeName());
		}
		if (object.getId() != null) {
			w.writeStartElement("base", "ID", WebServiceRequest.NS_BASE);
			w.writeAttribute("id", object.getId().toString());
			w.writeEndElement();
		}
		for (SoapElement e : object.getFields()) {
			// write does not use its session argument, so null is passed.
			e.write(w, null);
		}
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
