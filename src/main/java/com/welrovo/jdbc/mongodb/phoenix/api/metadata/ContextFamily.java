/*
 * Models one column family (a plain table, or a Normalize or Unwind element) and its column specs,
 * and moves it to and from the map XML. parse and write mirror each other: an unpath makes the
 * family an Unwind, a path alone makes it a Normalize, and neither makes it a plain table. Both
 * pass each column the same path (the path if set, otherwise the unpath), so the columns written
 * can be read back unchanged. getObjectKind turns the stored hint into the kind of object the
 * family produces.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeFactory;

import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

/**
 * Columns are kept in document order and handed out through iterator.
 */
class ContextFamily extends FamilyContext implements Iterable<ColumnSpec> {
	private final LinkedList<ColumnSpec> columns;
	final String nativeName;
	/**
	 * Base path of a Normalize or Unwind family; null for a plain table.
	 */
	MetaPath metaPath;
	/**
	 * The unpath; it is only set for an Unwind family.
	 */
	final MetaPath unpath;
	/**
	 * A null hint stands for a plain table, which getObjectKind maps to TABLE.
	 */
	private final NormalizationHint kind;

	private ContextFamily(String nativeName) {
		// A family with no paths and a null hint is a plain table.
		this(nativeName, null, null, null);
	}

	private ContextFamily(String nativeName, MetaPath path, MetaPath unpath, NormalizationHint kind) {
		super();
		this.nativeName = nativeName;
		this.metaPath = path;
		this.unpath = unpath;
		this.kind = kind;
		this.columns = new LinkedList<ColumnSpec>();
	}

	@Override
	public Iterator<ColumnSpec> iterator() {
		return columns.iterator();
	}

	/**
	 * Maps a null hint to TABLE, NORMALIZE to NORMALIZED and UNWIND to UNWOUND. NATIVE, or any
	 * other hint, gives null, so callers must allow for a null result.
	 */
	public MetaPathKind getObjectKind() {
		if (kind == null)
			return MetaPathKind.TABLE;
		else {
			switch (kind) {
				case NORMALIZE:
					return MetaPathKind.NORMALIZED;
				case UNWIND:
					return MetaPathKind.UNWOUND;
				case NATIVE:
				default:
					return null;
			}
		}
	}

	NormalizationHint getKind() {
		return kind;
	}

	/**
	 * Expects the reader on the family's start element, because attribute values can only be read
	 * there. The kind comes from the attributes, not from the tag name: unpath="x" gives UNWIND
	 * even on a Table tag. path="a" with no unpath gives NORMALIZE.
	 */
	static ContextFamily parse(XMLStreamReader reader, TypeFactory<?> typeFactory) throws XMLStreamException {
		String nativeName = MetaPath.unescape(reader.getAttributeValue(null, "native"));
		String path = reader.getAttributeValue(null, MetaElement.pathAttr);
		String unpath = reader.getAttributeValue(null, "unpath");
		MetaPath basePath = MetaPath.parse(path);
		MetaPath overridePath = MetaPath.parse(unpath);
		ContextFamily entry;
		if (overridePath != null) {
			entry = new ContextFamily(nativeName, basePath, overridePath, NormalizationHint.UNWIND);
		}
		else if (basePath != null) {
			entry = new ContextFamily(nativeName, basePath, null, NormalizationHint.NORMALIZE);
		}
		else {
			entry = new ContextFamily(nativeName);
		}
		// The rename attribute becomes the mapped name inherited from FamilyContext.
		entry.mappedName = MetaPath.unescape(reader.getAttributeValue(null, "rename"));
		String name = reader.getLocalName();
		// Reads events until the end tag with this element's local name, so the reader is left on
		// that end tag. Child elements that are not column tags are passed over.
		for (int next = reader.next(); next != XMLEvent.END_ELEMENT || !reader.getLocalName().equals(name); next = reader.next()) {
			if (isStartElementIn(reader, MetaElement.columnTag, "Jsonify", "RawData", "Position", "Hierarchy")) {
				// Each column gets the path when it is set, otherwise the unpath. For example,
				// path "a" with unpath "a.b" passes "a".
				ColumnSpec column = ColumnSpec.parseColumn(reader, typeFactory, path == null ? unpath : path);
				entry.columns.add(column);
			}
		}
		return entry;
	}

	/**
	 * Writes the element that parse reads back. An override path gives Unwind, which writes its
	 * unpath and a path only if there is one. Otherwise a base path gives Normalize, and with
	 * neither path set it writes a plain Table.
	 */
	static void write(TableMeta table, TypeFactory<?> typeFactory, ConfigFileWriter writer) throws XMLStreamException {
		String path = null;
		String unpath = null;
		if (table.overridePath != null) {
			writer.writeStartElement("Unwind");
			if (table.basePath != null) {
				path = table.basePath.toUnescapedString();
				writer.writeAttribute(MetaElement.pathAttr, path);
			}
			unpath = table.overridePath.toUnescapedString();
			writer.writeAttribute("unpath", unpath);
		}
		else {
			if (table.basePath != null) {
				writer.writeStartElement("Normalize");
				path = table.basePath.toUnescapedString();
				writer.writeAttribute(MetaElement.pathAttr, path);
			}
			else {
				writer.writeStartElement(MetaElement.tableTag);
			}
		}
		writer.writeAttribute("native", MetaPath.escape(table.metaObject.name));
		writer.writeAttribute("rename", MetaPath.escape(table.name));
		ColumnMetadata[] columns = table.getColumns();
		for (ColumnMetadata column : columns) {
			// Uses the same path choice as parse, so the columns keep their paths after being
			// written and read again.
			ColumnSpec.writeColumn(column, typeFactory, writer, path == null ? unpath : path);
		}
		writer.writeEndElement();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[table=");
		MetaPath.appendEscapedTo(sb, nativeName, true);
		sb.append("][mapped=");
		MetaPath.appendEscapedTo(sb, mappedName, true);
		sb.append(']');
		if (metaPath != null)
			sb.append("[path=").append(metaPath.toString()).append(']');
		if (unpath != null)
			sb.append("[path=").append(unpath.toString()).append(']');
		if (kind != null)
			sb.append('[').append(kind.toString()).append(']');
		return sb.toString();
	}

	/** What the family's columns become; see getObjectKind. */
	public MetaPathKind getDestiny() {
		return getObjectKind();
	}

	/** The normalization the family asks for, or null for a plain table. */
	public NormalizationHint getHint() {
		return kind;
	}
}
