/*
 * Models one Schema element of the map file: its native and mapped names, its default and passthru
 * flags, and its column families in document order. parse collects the Table, Normalize and Unwind
 * children through ContextFamily.parse. write emits every table of a MetaSchema except those whose
 * filter is NATIVE.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeFactory;
import com.welrovo.jdbc.mongodb.util.DigitWriter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

class FamilyContexts extends FamilyContext implements Iterable<ContextFamily> {
	final String nativeName;
	/**
	 * Read from the default and passthru attributes; write only emits each of them when it is
	 * true.
	 */
	public final boolean isDefault, isPassthru;
	/**
	 * Families are kept in the order they were parsed.
	 */
	private final LinkedList<ContextFamily> tables;

	private FamilyContexts(String nativeName, boolean isDefault, boolean isPassthru) {
		super();
		this.nativeName = nativeName;
		this.isDefault = isDefault;
		this.isPassthru = isPassthru;
		this.tables = new LinkedList<ContextFamily>();
	}

	@Override
	public Iterator<ContextFamily> iterator() {
		return tables.iterator();
	}

	/**
	 * Adds each family's mapped name to the given set, so a name used twice is stored once.
	 */
	public void collectMappedNames(Set<String> names) {
		for (ContextFamily table : tables) {
			names.add(table.mappedName);
		}
	}

	/**
	 * The reader must be on the Schema start element so its attributes can be read. The loop stops
	 * on the schema's matching end tag and ignores children other than the three family tags.
	 */
	static FamilyContexts parse(XMLStreamReader reader, TypeFactory<?> typeFactory) throws XMLStreamException {
		String nativeName = MetaPath.unescape(reader.getAttributeValue(null, "native"));
		FamilyContexts entry = new FamilyContexts(nativeName, DigitWriter.isTrue(reader.getAttributeValue(null, "default")), DigitWriter
				.isTrue(reader.getAttributeValue(null, "passthru")));
		entry.mappedName = MetaPath.unescape(reader.getAttributeValue(null, "rename"));
		String name = reader.getLocalName();
		for (int next = reader.next(); next != XMLEvent.END_ELEMENT || !reader.getLocalName().equals(name); next = reader.next()) {
			if (isStartElementIn(reader, MetaElement.tableTag, "Normalize", "Unwind")) {
				ContextFamily table = ContextFamily.parse(reader, typeFactory);
				entry.tables.add(table);
			}
		}
		return entry;
	}

	static void write(MetaSchema schema, TypeFactory<?> typeFactory, ConfigFileWriter writer) throws XMLStreamException {
		writer.writeStartElement(MetaElement.schemaTag);
		writer.writeAttribute("native", MetaPath.escape(schema.metaPackage.name));
		writer.writeAttribute("rename", MetaPath.escape(schema.name));
		if (schema.defaultFlag)
			writer.writeBooleanAttribute("default", true);
		// The schema's loaded flag is written as the passthru attribute.
		if (schema.loaded)
			writer.writeBooleanAttribute("passthru", true);
		int colCount = schema.getColumnCount();
		for (int ii = 0; ii < colCount; ++ii) {
			TableMeta table = schema.getColumn(ii);
			// Tables with the NATIVE filter are left out, so after a round trip only mapped
			// families appear under the schema.
			if (table.getFilter() != NormalizationHint.NATIVE)
				ContextFamily.write(table, typeFactory, writer);
		}
		writer.writeEndElement();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[package=");
		MetaPath.appendEscapedTo(sb, nativeName, true);
		sb.append("][mapped=");
		MetaPath.appendEscapedTo(sb, mappedName, true);
		if (isDefault)
			sb.append("][default=true");
		if (isPassthru)
			sb.append("][native=true");
		sb.append(']');
		return sb.toString();
	}

	/** Books the families' mapped names as used; see collectMappedNames. */
	public void bookNames(Set<String> names) {
		collectMappedNames(names);
	}
}
