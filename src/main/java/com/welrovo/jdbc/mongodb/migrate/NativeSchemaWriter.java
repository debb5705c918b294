/*
 * Streams a native schema document from reader to writer and rebuilds it under a fixed namespace
 * with new version attributes. The private methods mirror the nesting Native, Packages, Package,
 * Object, Fields. Each one opens its output element, hands every child start event to the next
 * level, and closes its element on its own end event. Whitespace text is skipped and any other
 * event is rejected. Fields are buffered rather than streamed: each Field becomes a FieldNode
 * linked to its parent by normalized name, and the tree is written recursively only when Fields
 * closes, with rewritten names, types and meta paths.
 */
package com.welrovo.jdbc.mongodb.migrate;

import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

class NativeSchemaWriter extends AbstractXmlMigrator {

	NativeSchemaWriter(
			XMLStreamReader reader,
			XMLStreamWriter writer,
			AsyncLogger logger) {
		super(reader, writer, logger);
	}

	@Override
	protected String getFileKind() {
		return "native";
	}

	@Override
	protected void process() throws XMLStreamException {
		int eventType;
		while(this.reader.hasNext()) {
			eventType = this.reader.next();
			switch (eventType) {
				case XMLStreamConstants.START_ELEMENT:
					// The document root must be Native, and writeNativeRoot consumes its whole
					// subtree before this loop resumes.
					this.expectElement("Native");
					writeNativeRoot();
					break;

				case XMLStreamConstants.END_ELEMENT:
				// The first end event after the root ends processing, and buffered output is
				// flushed before returning.
				case XMLStreamConstants.END_DOCUMENT:
					writer.flush();
					return;

				case XMLStreamConstants.CHARACTERS:
				case XMLStreamConstants.SPACE:
					break;

				default:
					throw unexpectedEvent(eventType);
			}
		}

	}

	private void writeNativeRoot() throws XMLStreamException {
		// The default namespace is set before the start element so Native is written without a
		// prefix. The m prefix declared next is the one used by the simple attribute on fields.
		writer.setDefaultNamespace("http://vendor.example/cloud/native");
		writer.writeStartElement("http://vendor.example/cloud/native", "Native");
		writer.writeNamespace("m", "http://vendor.example/cloud/native/mongodb");
		// Both version numbers are fixed; no attributes of the input root are read.
		writer.writeAttribute("version", Integer.toString(12));
		writer.writeAttribute("nativeVersion", Integer.toString(3));
		writeNewline();

		int eventType;
		while (reader.hasNext()) {
			eventType = reader.next();
			switch (eventType) {
				case XMLStreamConstants.START_ELEMENT:
					this.expectElement("Packages");
					writePackages();
					break;

				case XMLStreamConstants.END_ELEMENT:
					writer.writeEndElement();
					writeNewline();
					return;

				case XMLStreamConstants.CHARACTERS:
				case XMLStreamConstants.SPACE:
					break;

				default:
					throw unexpectedEvent(eventType);
			}
		}
		
	}

	private void writePackages() throws XMLStreamException {
		// Indentation equals nesting depth: Packages 1, Package 2, Object 3, Fields 4, and
		// top-level Field elements 5.
		writeIndent(1);
		writer.writeStartElement("http://vendor.example/cloud/native", "Packages");
		writeNewline();
		
		int eventType;
		while (reader.hasNext()) {
			eventType = reader.next();
			switch (eventType) {
				case XMLStreamConstants.START_ELEMENT:
					this.expectElement("Package");
					writePackage();
					break;

				case XMLStreamConstants.END_ELEMENT:
					writeIndent(1);
					writer.writeEndElement();
					writeNewline();
					return;

				case XMLStreamConstants.CHARACTERS:
				case XMLStreamConstants.SPACE:
					break;

				default:
					throw unexpectedEvent(eventType);
			}
		}
	}
	
	private void writePackage() throws XMLStreamException {
		writeIndent(2);
		writer.writeStartElement("http://vendor.example/cloud/native", "Package");
		// The package name is copied verbatim, while object names below are unescaped through
		// MetaPath.
		String name = getAttribute("name");
		writer.writeAttribute("name", name);
		writeNewline();

		if (logger.isFineLoggable()) {
			logger.startLogMessage()
				.addLogPair("package", name)
				.log(Level.FINE, "MongoDBMigrateNative2to3.doPackage");
		}

		int eventType;
		while (reader.hasNext()) {
			eventType = reader.next();
			switch (eventType) {
				case XMLStreamConstants.START_ELEMENT:
					this.expectElement("Object");
					writeObject();
					break;

				case XMLStreamConstants.END_ELEMENT:
					writeIndent(2);
					writer.writeEndElement();
					writeNewline();
					return;

				case XMLStreamConstants.CHARACTERS:
				case XMLStreamConstants.SPACE:
					break;

				default:
					throw unexpectedEvent(eventType);
			}
		}
	}

	private void writeObject() throws XMLStreamException {
		writeIndent(3);
		writer.writeStartElement("http://vendor.example/cloud/native", "Object");
		String name = getAttribute("name");
		writer.writeAttribute("name", MetaPath.unescape(name));
		writeNewline();

		if (logger.isFineLoggable()) {
			logger.startLogMessage()
				.addLogPair("object", name)
				.log(Level.FINE, "MongoDBMigrateNative2to3.doObject");
		}

		int eventType;
		while (reader.hasNext()) {
			eventType = reader.next();
			switch (eventType) {
				case XMLStreamConstants.START_ELEMENT:
					this.expectElement("Fields");
					writeFields();
					break;

				case XMLStreamConstants.END_ELEMENT:
					writeIndent(3);
					writer.writeEndElement();
					writeNewline();
					return;

				case XMLStreamConstants.CHARACTERS:
				case XMLStreamConstants.SPACE:
					break;

				default:
					throw unexpectedEvent(eventType);
			}
		}
	}

	private void writeFields() throws XMLStreamException {
		writeIndent(4);
		writer.writeStartElement("http://vendor.example/cloud/native", "Fields");
		writeNewline();

		// records indexes each distinct field by normalized name so that later fields can find
		// their parent, and fields keeps only the top-level ones in document order. A child is
		// attached through a parent that has already been seen, so parents must come before their
		// children in the input.
		Map<String, FieldNode> records = new LinkedHashMap<>();
		List<FieldNode> fields = new LinkedList<>();
		
		int eventType;
		while (reader.hasNext()) {
			eventType = reader.next();
			switch (eventType) {
				case XMLStreamConstants.START_ELEMENT:
					expectElement("Field");
					FieldNode field = new FieldNode();
					// After normalization, duplicate names keep only the first definition; for
					// example tags.1 and tags.2 both become tags.0, so the second is dropped.
					if (!records.containsKey(field.qualifiedName)) {
						records.put(field.qualifiedName, field);
						if (field.parentField == null) {
							fields.add(field);
						}
						else {
							FieldNode parent = records.get(field.parentField);
							parent.addChild(field);
						}
					}
					break;

				case XMLStreamConstants.END_ELEMENT:
					// A Field's data is taken from its attributes at the start event, so its end
					// event is ignored and only the Fields end closes the section.
					if ("Field".equals(reader.getLocalName())) {
						break;
					}
					expectElement("Fields");
					for (FieldNode child : fields) {
						// Top-level fields start at depth 5 with an empty path prefix.
						child.write(writer, 5, "");
					}
					writeIndent(4);
					writer.writeEndElement();
					writeNewline();
					return;

				case XMLStreamConstants.CHARACTERS:
				case XMLStreamConstants.SPACE:
					break;

				default:
					throw unexpectedEvent(eventType);
			}
		}
	}

	/**
	 * Replaces every dot followed by digits with .0, so all array positions collapse into one; for
	 * example a.2.b becomes a.0.b.
	 */
	private String normalizeArrayIndex(String input) {
		if (input == null) { return null; }
	    String output = input.replaceAll("\\.[0-9]+", ".0");
	    return input.equals(output) ? input : output;
	}

	/**
	 * Copies one Field element's attributes at construction, so it must be created while the
	 * reader is positioned on that Field start event.
	 */
	private class FieldNode {
		private final String qualifiedName;
		private final String nativeType;
		private final String nullable;
		private final String length;
		private final String primaryKeyOrdinal;
		private final String parentField;
		private final List<FieldNode> children;
		/**
		 * Set only by addChild; top-level fields keep null, which write uses to start a path.
		 */
		private FieldNode parent;

		private FieldNode() {
			qualifiedName = normalizeArrayIndex(getAttribute("name"));
			nativeType = getAttribute("nativeType");
			nullable = getAttribute("nullable");
			length = getAttribute("length");
			primaryKeyOrdinal = getAttribute("primaryKeyOrdinal");
			parentField = normalizeArrayIndex(getAttribute("parentField"));
			children = new LinkedList<>();
		}

		private void addChild(FieldNode child) {
			children.add(child);
			child.parent = this;
		}

		private boolean isArray() {
			return "ARRAY".equals(nativeType);
		}

		private boolean isObject() {
			return "OBJECT".equals(nativeType);
		}

		/**
		 * True for a field with a scalar type that nevertheless has children; such a field is
		 * written as *UDT and without a length.
		 */
		private boolean hasMembers() {
			return !isObject() && !isArray() && children != null && children.size() > 0;
		}

		private void write(
				XMLStreamWriter writer,
				int depth,
				String prefix) throws XMLStreamException {

			writer.writeCharacters(StringUtils.repeat(depth, '\t'));
			if (children.isEmpty()) {
				writer.writeEmptyElement("http://vendor.example/cloud/native", "Field");
			} else {
				writer.writeStartElement("http://vendor.example/cloud/native", "Field");
			}

			// Derive path from hierarchy
			String simpleName = this.qualifiedName.substring(this.qualifiedName.lastIndexOf('.') + 1);
			String fullPath;
			// Each level extends the parent's path. Under an OBJECT parent it adds /U plus the
			// name, under an ARRAY parent only /L, and otherwise the bare name. Example: root
			// OBJECT address gives address, and its scalar child city gives address/Ucity.
			if (this.parent == null) {
				fullPath = simpleName;
			} else if (this.parent.isObject()) {
				fullPath = prefix + "/U" + simpleName;
			} else if (this.parent.isArray()) {
				fullPath = prefix + "/L";
			} else {
				fullPath = prefix + simpleName;
			}
			
			if (this.isObject() || this.isArray()) {
				// Objects and arrays get no suffix; their members carry it.
			} else if (children != null && children.size() > 0) {
				fullPath += "/U";
			} else {
				fullPath += "/*";
			}

			boolean underObject = false;
			String alternatePath = simpleName;
			// For a scalar directly inside an array, the name is taken from the enclosing array
			// chain. The loop climbs while the node is an array with a parent. If it reaches an
			// array whose parent is an OBJECT, that array's simple name is used; otherwise the
			// topmost array's qualified name is used. Example: a root ARRAY tags with scalar child
			// tags.0 is named tags.
			if (this.parent != null && this.parent.isArray() && !this.isArray() && !this.isObject()) {
				// Walk up through the enclosing arrays to find the name to report
				FieldNode grandParent = this.parent;
				while (grandParent.parent != null && grandParent.isArray()) {
					if (grandParent.parent.isObject()) {
						underObject = true;
						break;
					}
					grandParent = grandParent.parent;
				}
				if (underObject) {
					alternatePath = grandParent.qualifiedName.substring(grandParent.qualifiedName.lastIndexOf('.') + 1);
				}
				else {
					alternatePath = grandParent.qualifiedName;
				}
			}

			if (logger.isFineLoggable()) {
				logger.startLogMessage()
					.addLogPair("field", this.qualifiedName)
					.addLogPair("path", fullPath)
					.log(Level.FINE, "MongoDBMigrateNative2to3$Field.write");
			}

			// When unescaping changes the name, the unescaped form is written and escaped also
			// forces the metaPath attribute below.
			String unescapedPath = MetaPath.unescape(alternatePath);
			boolean escaped = !alternatePath.contentEquals(unescapedPath);
			writer.writeAttribute("name", escaped ? unescapedPath : alternatePath);
			// ARRAY becomes *LIST, and OBJECT or a scalar with children becomes *UDT; every other
			// field keeps its input type.
			writer.writeAttribute("nativeType", isArray() ? "*LIST" : isObject() || hasMembers() ? "*UDT" : nativeType);
			if (length != null && !hasMembers()) {
				writer.writeAttribute("length", length);
			}
			if (nullable != null) {
				writer.writeAttribute("nullable", nullable);
			}
			if (primaryKeyOrdinal != null) {
				writer.writeAttribute("primaryKeyOrdinal", primaryKeyOrdinal);
			}
			// m:simple keeps the field's own last segment whenever the written name differs from
			// it, for example name tags with simple 0.
			if (!alternatePath.equals(simpleName)) {
				writer.writeAttribute("http://vendor.example/cloud/native/mongodb", "simple", simpleName);
			}

			if (children.isEmpty()) {
				if (!fullPath.equals(alternatePath + "/*") || escaped) {
					writer.writeAttribute("metaPath", fullPath);
				}
			} else {
				writeNewline();

				writer.writeCharacters(StringUtils.repeat(depth + 1, '\t'));
				writer.writeStartElement("Members");
				writeNewline();
				// For an array, only children whose name ends in .0 are written, so each array
				// contributes one member definition; for any other node, every child is written.
				if (isArray()) {
					for (FieldNode child : children) {
						if (child.qualifiedName.endsWith(".0")) {
							child.write(writer, depth + 2, fullPath);
						}
					}
				} else {
					for (FieldNode child : children) {
						child.write(writer, depth + 2, fullPath);
					}
				}
				writer.writeCharacters(StringUtils.repeat(depth + 1, '\t'));
				writer.writeEndElement();
				writeNewline();
				writer.writeCharacters(StringUtils.repeat(depth, '\t'));
				writer.writeEndElement();
			}
			writeNewline();
		}
	}
}
