/*
 * Rewrites a config XML document into the Database version 3 layout in the cloud config namespace,
 * using a recursive descent over the input. Each write method first emits its own output element.
 * It then loops over reader events, skipping text, handing child start tags to the next method
 * down and throwing on anything else, and returns once it reads its own END_ELEMENT, so the caller
 * resumes just after that element. ConfigOptions are reset from the old options text, and those
 * values then decide the MapDatabase attributes. Tables and columns are given MetaPath strings
 * built from dotted native names, and writeTable and writeColumn share pathBuilder and keyCounter.
 */
package com.welrovo.jdbc.mongodb.migrate;

import com.welrovo.jdbc.mongodb.adapter.MongoDBTypeFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.props.PropertyConstants;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

class MongoDBConfigMigrator extends AbstractXmlMigrator {
	/**
	 * The type factory is used only to look up a column type's precision source when deciding
	 * whether a length attribute is written.
	 */
	MongoDBConfigMigrator(XMLStreamReader reader, XMLStreamWriter writer, MongoDBTypeFactory typeFactory, ConfigOptions sessionOptions, ConfigOptions configOptions, AsyncLogger logger) {
		super(reader, writer, logger);
		this.typeFactory = typeFactory;
		this.sessionOptions = sessionOptions;
		this.configOptions = configOptions;
		this.keyCounter = 0;
	}

	@Override
	protected String getFileKind() {
		return "config";
	}

	@Override
	protected void process() throws XMLStreamException {
		// The top level accepts only a Database start tag. The first end tag or end of document
		// flushes the writer and stops the loop.
		ProcessEvents: while (reader.hasNext()) {
			int event = reader.next();
			switch (event) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.SPACE:
				break;
			case XMLStreamReader.START_ELEMENT:
				expectElement("Database");
				writeDatabase();
				break;
			case XMLStreamReader.END_ELEMENT:
			case XMLStreamReader.END_DOCUMENT:
				writer.flush();
				break ProcessEvents;
			default:
				throw unexpectedEvent(event);
			}
		}
	}

	// --------------------------------------------------------------------------------------------------------
	// Format/Database
	// --------------------------------------------------------------------------------------------------------

	private void writeDatabase() throws XMLStreamException {
		writer.setDefaultNamespace("http://datadirect.com/cloud/config");
		writer.writeStartElement("http://datadirect.com/cloud/config", "Database");
		// The output version is always 3, and the input's own version attribute is kept as
		// migrationVersion.
		writer.writeAttribute("version", Integer.toString(3));
		writer.writeAttribute("migrationVersion", reader.getAttributeValue(null, "version"));
		writeNewline();

		ProcessEvents: while (reader.hasNext()) {
			int event = reader.next();
			switch (event) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.SPACE:
				break;
			case XMLStreamReader.START_ELEMENT:
				// User goes to writeUser, while Schema and Map both go to writeMap. Any other name
				// fails in expectElement with a message that names Map.
				if ("User".equals(reader.getLocalName()))
					writeUser();
				else {
					if (!"Schema".equals(reader.getLocalName()))
						expectElement("Map");
					writeMap();
				}
				break;
			case XMLStreamReader.END_ELEMENT:
				// Children consume their own end tags, so the first END_ELEMENT reached here
				// closes the output Database element.
				writer.writeEndElement();
				writeNewline();
				break ProcessEvents;
			default:
				throw unexpectedEvent(event);
			}
		}
	}

	// --------------------------------------------------------------------------------------------------------
	// Database/User
	// --------------------------------------------------------------------------------------------------------

	private void writeUser() throws XMLStreamException {
		writeIndent(1);
		writer.writeStartElement("http://datadirect.com/cloud/config", "User");
		writeNewline();

		ProcessEvents: while (reader.hasNext()) {
			int event = reader.next();
			switch (event) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.SPACE:
				break;
			case XMLStreamReader.START_ELEMENT:
				expectElement("UseSchema");
				writeUseSchema();
				break;
			case XMLStreamReader.END_ELEMENT:
				writeIndent(1);
				writer.writeEndElement();
				writeNewline();
				break ProcessEvents;
			default:
				throw unexpectedEvent(event);
			}
		}
	}

	// --------------------------------------------------------------------------------------------------------
	// User/UseSchema
	// --------------------------------------------------------------------------------------------------------

	private void writeUseSchema() throws XMLStreamException {
		writeIndent(2);
		// Attributes written right after writeEmptyElement attach to that empty element. The loop
		// below only consumes the input UseSchema up to its end tag and rejects any child element.
		writer.writeEmptyElement("http://datadirect.com/cloud/config", "UseSchema");
		writer.writeAttribute("name", getAttribute("name"));
		writeNewline();

		ProcessEvents: while (reader.hasNext()) {
			int event = reader.next();
			switch (event) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.SPACE:
				break;
			case XMLStreamReader.END_ELEMENT:
				break ProcessEvents;
			default:
				throw unexpectedEvent(event);
			}
		}
	}

	// --------------------------------------------------------------------------------------------------------
	// Database/Map
	// --------------------------------------------------------------------------------------------------------

	private void writeMap() throws XMLStreamException {
		writeIndent(1);
		writer.writeStartElement("http://datadirect.com/cloud/config", "Map");
		writer.writeAttribute("name", getAttribute("name"));
		writer.writeAttribute("type", "MongoDB");
		writeNewline();

		ProcessEvents: while (reader.hasNext()) {
			int event = reader.next();
			switch (event) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.SPACE:
				break;
			case XMLStreamReader.START_ELEMENT:
				if ("ConfigOptions".equals(reader.getLocalName()))
					writeConfigOptions();
				else
					if ("SessionOptions".equals(reader.getLocalName()))
						writeSessionOptions();
					else {
						// On SchemaView the output Map is closed first, so MapDatabase is written
						// as its sibling at indent 1. The loop then stops without reading the
						// input Map's end tag, which the caller reads next. Because
						// writeMapDatabase reads configOptions, a ConfigOptions element must
						// appear before SchemaView for its values to take effect.
						expectElement("SchemaView");
						writeIndent(1);
						writer.writeEndElement();
						writeNewline();
						writeMapDatabase();
						break ProcessEvents;
					}
				break;
			case XMLStreamReader.END_ELEMENT:
				writeIndent(1);
				writer.writeEndElement();
				writeNewline();
				break ProcessEvents;
			default:
				throw unexpectedEvent(event);
			}
		}
	}

	// --------------------------------------------------------------------------------------------------------
	// Map/ConfigOptions, Map/SessionOptions and Map/MapDatabase
	// --------------------------------------------------------------------------------------------------------

	private void writeConfigOptions() throws XMLStreamException {
		writeIndent(2);
		writer.writeStartElement("http://datadirect.com/cloud/config", "ConfigOptions");

		// getElementText leaves the reader on the ConfigOptions end tag, so no event loop is
		// needed. Upper-casing makes the key search case-insensitive and also upper-cases the
		// value. Example: "a=1;schemaFormat=flat;b=2" gives "FLAT;B=2" after skipping the 13
		// characters of "SCHEMAFORMAT=", and then "FLAT". If the key is absent, the whole
		// upper-cased text becomes SchemaFormat.
		String oldConfigOptions = reader.getElementText().toUpperCase();
		int p = oldConfigOptions.indexOf("SCHEMAFORMAT=");    //$NON-NLS-1$
		if (p != -1) {
			oldConfigOptions = oldConfigOptions.substring(p + 13);
			p = oldConfigOptions.indexOf(';');
			if (p != -1)
				oldConfigOptions = oldConfigOptions.substring(0, p);
		}
		try {
			// The options are reopened for change; these three are set before validation, and a type
			// error becomes error 10216.
			configOptions.reset();
			configOptions.setValue("LegacyVirtualKeys", "1");
			configOptions.setValue("JSONColumns", "1");
			configOptions.setValue("SchemaFormat", oldConfigOptions);
			configOptions.initialize();
		}
		catch (PropertyTypeException ex) {
			throw ErrorFactory2.newException(logger, ex, 10216, new Object[] {ex.getMessage()});
		}
		// The written text is the re-initialised options, not the input text.
		writer.writeCharacters(configOptions.getUserConfig());
		writer.writeEndElement();
		writeNewline();
	}

	private void writeSessionOptions() throws XMLStreamException {
		writeIndent(2);
		writer.writeStartElement("http://datadirect.com/cloud/config", "SessionOptions");
		// The output text always comes from the sessionOptions object. The input element's text is
		// read and dropped, and a child element throws.
		writer.writeCharacters(sessionOptions.getUserConfig());

		ProcessEvents: while (reader.hasNext()) {
			int event = reader.next();
			switch (event) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.SPACE:
				break;
			case XMLStreamReader.END_ELEMENT:
				writer.writeEndElement();
				writeNewline();
				break ProcessEvents;
			default:
				throw unexpectedEvent(event);
			}
		}
	}

	private void writeMapDatabase() throws XMLStreamException {
		// These are read from configOptions in whatever state writeConfigOptions left them, or as
		// passed to the constructor if no ConfigOptions element came first.
		boolean upper = configOptions.getBoolean("UppercaseIdentifiers");
		boolean useIntegrationNames = configOptions.getBoolean("UseIntegrationNames");
		boolean mapSystemColumns = configOptions.getBoolean("MapSystemColumnNames");
		int specialCharBehavior = configOptions.getInteger("SpecialCharBehavior");
		String conflictSuffix = configOptions.getString("KeywordConflictSuffix");
		// Only behavior 1 gets past this check, so the names-table lookup below always uses index
		// 1.
		if (specialCharBehavior != 1)
			throw ErrorFactory2.newException(10218);

		writeIndent(1);
		writer.writeStartElement("http://datadirect.com/cloud/config", "MapDatabase");
		// Attribute names are the option names lower-cased, such as "uppercaseidentifiers".
		writer.writeAttribute("UppercaseIdentifiers".toLowerCase(), Boolean.toString(upper));
		writer.writeAttribute("UseIntegrationNames".toLowerCase(), Boolean.toString(useIntegrationNames));
		writer.writeAttribute("MapSystemColumnNames".toLowerCase(), Boolean.toString(mapSystemColumns));
		writer.writeAttribute("SpecialCharBehavior".toLowerCase(), PropertyConstants.SPECIAL_CHAR_BEHAVIOR_NAMES[specialCharBehavior]);
		if (!StringUtils.isNullOrEmpty(conflictSuffix))
			writer.writeAttribute("KeywordConflictSuffix".toLowerCase(), conflictSuffix);
		writeNewline();

		ProcessEvents: while (reader.hasNext()) {
			int event = reader.next();
			switch (event) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.SPACE:
				break;
			case XMLStreamReader.START_ELEMENT:
				expectElement("MappedSchema");
				writeMappedSchema();
				break;
			case XMLStreamReader.END_ELEMENT:
				writeIndent(1);
				writer.writeEndElement();
				writeNewline();
				break ProcessEvents;
			default:
				throw unexpectedEvent(event);
			}
		}
	}

	// --------------------------------------------------------------------------------------------------------
	// MapDatabase/MappedSchema
	// --------------------------------------------------------------------------------------------------------

	private Set<String> schemaNames = new HashSet<String>();

	private void writeMappedSchema() throws XMLStreamException {
		// Only an exact "false" hides the schema, and an absent attribute means visible. A hidden
		// schema writes nothing, but its tables are still read so that the input keeps advancing.
		boolean visible = !"false".equals(getAttribute("visible"));
		String nativeName = getAttribute("name");
		if (visible) {
			writeIndent(2);
			writer.writeStartElement("http://datadirect.com/cloud/config", "Schema");
			writer.writeAttribute("native", nativeName);
			// The rename is the upper-cased native name, so "sales" becomes "SALES".
			String rename = nativeName.toUpperCase();
			writer.writeAttribute("rename", rename);
			writeNewline();

			if (logger.isFineLoggable())
				logger.startLogMessage()
					.addLogPair("schema", nativeName)
					.addLogPair("rename", rename)
					.log(Level.FINE, "MongoDBMigrateConfig2to3.doMappedSchema");
		}

		ProcessEvents: while (reader.hasNext()) {
			int event = reader.next();
			switch (event) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.SPACE:
				break;
			case XMLStreamReader.START_ELEMENT:
				expectElement("Table");
				writeTable(visible); 
				break;
			case XMLStreamReader.END_ELEMENT:
				if (visible) {
					writeIndent(2);
					writer.writeEndElement();
					writeNewline();
				}
				break ProcessEvents;
			default:
				throw unexpectedEvent(event);
			}
		}
	}

	// --------------------------------------------------------------------------------------------------------
	// MappedSchema/Table
	// --------------------------------------------------------------------------------------------------------

	private StringBuilder pathBuilder = new StringBuilder();

	private void writeTable(boolean parentVisible) throws XMLStreamException {
		// A table is visible only if its schema is visible too. A hidden table still consumes its
		// columns.
		boolean visible = parentVisible & !"false".equals(getAttribute("visible"));
		String nativeName = getAttribute("nativeName");
		int normType = getIntAttribute("normType");
		String[] normals = new String[0];
		String path = "";
		if (visible) {
			String normalBase = getAttribute("normalBase");
			String type = getAttribute("type");
			// A table becomes a Normalize element with a path when its type is not NATIVE and it
			// has a non-empty normalBase; otherwise it stays a plain Table.
			boolean normal = !"NATIVE".equals(type) && normalBase != null && !normalBase.isEmpty();
			writeIndent(3);
			writer.writeStartElement("http://datadirect.com/cloud/config", normal ? "Normalize" : "Table");
			writer.writeAttribute("native", nativeName);
			String rename = getAttribute("mappedName");
			writer.writeAttribute("rename", rename);
			if (logger.isFineLoggable())
				logger.startLogMessage()
					.addLogPair("table", nativeName)
					.addLogPair("rename", rename)
					.log(Level.FINE, "MongoDBMigrateConfig2to3.doTable");
			
			if (normal) {
				// Example: "orders.#.items" builds "orders", then "/L", then "/Uitems", giving
				// "orders/L/Uitems". A numeric segment maps to a one-based index, so
				// "orders.0.items" gives "orders/L1/Uitems". The first named segment gets no "/U"
				// prefix.
				normals = normalBase.split("\\.");
				pathBuilder.setLength(0);
				for (String normal2 : normals) {
					if ("#".equals(normal2))
						pathBuilder.append("/L");
					else
						if (normal2.matches("\\d+"))
							pathBuilder.append("/L").append(Integer.parseInt(normal2) + 1);
					else {
						if (pathBuilder.length() > 0)
							pathBuilder.append("/U");
						pathBuilder.append(normal2);
					}
				}
				// Adjust for unwinding at the top-level table
				if (normType == 1)
					pathBuilder.append("/U");
				// checkPath throws error 10217 if the built string does not parse as a MetaPath,
				// so an invalid path never reaches the output.
				checkPath(true, rename, null, normalBase, pathBuilder);
				path = pathBuilder.toString();
				writer.writeAttribute("path", path);
			}
			writeNewline();
		}

		// Key numbering restarts for each table, so the first key column of every table gets key
		// "1".
		keyCounter = 0;
		ProcessEvents: while (reader.hasNext()) {
			int event = reader.next();
			switch (event) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.SPACE:
				break;
			case XMLStreamReader.START_ELEMENT:
				expectElement("Column");
				// For a hidden table, normals stays empty and path stays "", but writeColumn then
				// writes nothing anyway.
				writeColumn(visible, normals, path, normType);
				break;
			case XMLStreamReader.END_ELEMENT:
				if (visible) {
					writeIndent(3);
					writer.writeEndElement();
					writeNewline();
				}
				break ProcessEvents;
			default:
				throw unexpectedEvent(event);
			}
		}
	}

	/**
	 * Validates a built path by parsing it. When fine logging is on, or on a failure while config
	 * logging is on, it logs the name, purpose, base and path. The level is FINE on success and
	 * CONFIG on failure, with the exception attached on failure. A parse failure is then rethrown
	 * as error 10217, carrying the kind, name, base and path.
	 */
	private void checkPath(boolean isTable, String workingTableMappedName, String workingType, String normalBase, CharSequence path) {
		Exception ex = null;
		try {
			MetaPath.parse(path);
		}
		catch (Exception e) {
			ex = e;
		}
		if (logger.isFineLoggable() || ((ex != null) && logger.isConfigLoggable())) {
			logger.startLogMessage()
				.addLogPair(isTable ? "table" : "column", workingTableMappedName);
			if (workingType != null)
				logger.addLogPair("purpose", workingType);
			logger.addLogPair("base", normalBase)
				.addLogPair("path", path.toString());
			if (ex != null)
				logger.addException(ex, true);
			logger.log((ex == null) ? Level.FINE : Level.CONFIG, "MongoDBMigrateConfig2to3.do" + (isTable ? "doTable" : "doColumn"));
		}
		if (ex != null)
			throw ErrorFactory2.newException(logger, ex, 10217, new Object[] {isTable ? "table" : "column", workingTableMappedName, normalBase, path});
	}

	/**
	 * Boxed running count of key columns within the current table. writeTable resets it and
	 * writeColumn increments it.
	 */
	private Integer keyCounter;

	private final MongoDBTypeFactory typeFactory;
	private final ConfigOptions sessionOptions;
	private final ConfigOptions configOptions;

	// --------------------------------------------------------------------------------------------------------
	// Table/Column
	// --------------------------------------------------------------------------------------------------------

	private void writeColumn(boolean tableVisible, String[] normTable, String tablePath, int normType) throws XMLStreamException {
		// Visibility is inherited from the table. A hidden column writes nothing and only consumes
		// its input element.
		boolean visible = tableVisible & !"false".equals(getAttribute("visible"));
		boolean generated = "true".equals(getAttribute("generated"));
		String fkColumn = getAttribute("fkColumn");
		boolean pk = "true".equals(getAttribute("primaryKeyCol"));
		// TreeMap keeps attribute names sorted, so they are always written in alphabetical order,
		// for example dataType, key, length, rename, tail.
		Map<String, String> columnAttributes = new TreeMap<String, String>();
		if (visible) {
			writeIndent(4);
			String elementName = "Column";
			boolean jsonify = false;

			int mappedLength = StringUtils.toInt(getAttribute("mappedLength"));
			String mappedNativeTypeName = getAttribute("mappedNativeTypeName");
			// Without mappedNativeTypeName, the type comes from mappedSqlType. SQL names not
			// listed pass through unchanged, and if mappedSqlType is also absent the string switch
			// throws NullPointerException.
			if (mappedNativeTypeName == null) {
				// Old migrated file
				mappedNativeTypeName = getAttribute("mappedSqlType");
				switch (mappedNativeTypeName) {
				case "CHAR":
					mappedNativeTypeName = "STRING";
					break;
				case "LONGVARCHAR":
					// 16 * 1024 * 1024 - 12 is 16777204. Only a LONGVARCHAR of exactly that length
					// becomes a Jsonify element, and its type name stays LONGVARCHAR.
					jsonify = (mappedLength == (16 * 1024 * 1024 - 12));
					if (jsonify)
						elementName = "Jsonify";
					break;
				case "BINARY":
				case "VARBINARY":
				case "LONGVARBINARY":
					mappedNativeTypeName = "BINDATA";
					break;
				case "VARCHAR":
					// The && binds before ?:, so only a length of 24 combined with rowid="true"
					// gives OBJECTID; every other VARCHAR gives STRING.
					mappedNativeTypeName = (mappedLength == 24) &&
						"true".equals(getAttribute("rowid")) ? "OBJECTID" : "STRING";
					break;
				case "TIMESTAMP":
					mappedNativeTypeName = "DATE";
					break;
				case "DECIMAL":
					mappedNativeTypeName = "DECIMAL128";
					break;
				}
			}

			String nativeName = getAttribute("nativeName");
			String[] natives = nativeName.split("\\.");
			columnAttributes.put("rename", getAttribute("mappedName"));
			columnAttributes.put("dataType", mappedNativeTypeName);
			// Primary-key columns are numbered in document order within the table, starting at 1.
			if (pk)
				columnAttributes.put("key", (keyCounter = keyCounter + 1).toString());

			// Use precision and length (new) instead of the old mappedLength, anything else?
			switch (typeFactory.getTypeByExternalNativeName(mappedNativeTypeName).getPrecisionSource()) {
			case 1:
			case 2:
				if (mappedLength > 0)
					columnAttributes.put("length", Integer.toString(mappedLength));
				break;
			}

			pathBuilder.setLength(0);
			// Generated and foreign-key columns always get a key number, unless they already got
			// one as a primary key, and their path is synthesised instead of taken from the native
			// name.
			if (generated || (fkColumn != null)) {	// These columns are internally defined, no mapping needed
				if (!pk)
					columnAttributes.put("key", (keyCounter = keyCounter + 1).toString());
				if ("_id".equals(fkColumn) && ((normType == 0) || (normType == 1) || (normType == 2))) {	// Strange PK->PK reference
					pathBuilder.append("_id/*");
					checkPath(false, getAttribute("mappedName"), "fkpk", getAttribute("normalBase"), pathBuilder);
				}
				else
					if (fkColumn != null) {
						switch (normTable.length) {
						case 0:
							// fall through
						case 2:
							pathBuilder.append("_id/*");
							checkPath(false, getAttribute("mappedName"), "top", getAttribute("normalBase"), pathBuilder);
							break;
						case 1:
							// Only supported when the top-level table is unwound
							if (normType == 1)
								pathBuilder.append("/U");
							else
								throw ErrorFactory2.newException(458, new Object[] {"[normalBase=" + String.join("/", normTable) + ']'});
							break;
						default:
							// fkColumn references the immediate parent
							MetaPath base = MetaPath.parse(tablePath);
							MetaPath.MetaEntry[] entries = base.toArray();
							// Starting at the second-to-last entry, tail moves back to the nearest
							// List entry, and one step further if the entry before that is also a
							// List. Entries 0 through tail are rebuilt into a path, and "/H" is
							// appended. With fewer than three entries, tail ends at or below zero
							// and only the first entry is kept.
							int tail = entries.length - 2;
							while (tail > 0 && entries[tail].type != DataType.List)
								--tail;
							if (tail > 0 && entries[tail - 1].type == DataType.List)
								--tail;
							int i = 0;
							MetaPath mast = new MetaPath(entries[i].name, entries[i].type.ordinal());
							while (++i <= tail) {
								mast = new MetaPath(mast, entries[i]);
							}
							String parentPath = mast.toUnescapedString() + "/H";
							pathBuilder.append(parentPath);
							elementName = "Hierarchy";
							checkPath(false, getAttribute("mappedName"), "parent", getAttribute("normalBase"), pathBuilder);
							break;
						}
					}
					else {
						// Self reference for hierarchy records (except for in _id)
						pathBuilder.append(tablePath).append("/H");
						elementName = "Hierarchy";
						checkPath(false, getAttribute("mappedName"), "self", getAttribute("normalBase"), pathBuilder);
					}
			}
			else {
				String parentField = getAttribute("parentField");
				int normLength = normTable.length;
				int nativeLength = natives.length;
				String[] fullPath;
				// For a top-level table, the column's path comes straight from its dotted native
				// name.
				if (normLength == 0)
					fullPath = natives;
				else {
					if (nativeLength < normLength) {
						// When the native name is shorter than the table's normalBase, the column
						// is a value column if it has a parentField, a dotted name or the
						// isNormalizedArray flag. Otherwise it is an _id target and keeps its
						// native segments.
						boolean isVal = (parentField != null) ||
								nativeName.contains(".") ||
								getBooleanAttribute("isNormalizedArray");
						if (isVal) {
							// Val
							fullPath = Arrays.copyOf(normTable, normLength);
							// With a parentField and no isNormalizedArray flag, the last base
							// segment is replaced by the column's simpleName.
							if (parentField != null && !getBooleanAttribute("isNormalizedArray"))
								fullPath[normLength - 1] = getAttribute("simpleName");
							// Check for array indices
							for (int i = 0; i < fullPath.length; ++i) {
								String field = fullPath[i];
								if (field.charAt(0) >= '0' && field.charAt(0) <= '9')
									fullPath[i] = "#";
							}
						}
						else {
							// _id target
							fullPath = natives;
						}
					}
					else
						if (nativeLength == normLength) {
							fullPath = natives;
							// normLength is non-zero in this branch, so equal lengths always make
							// the column a Jsonify element.
							jsonify = nativeLength > 0;
							if (jsonify)
								elementName = "Jsonify";
						}
					else {
						// Val
						fullPath = Arrays.copyOf(normTable, normLength + 1);
						fullPath[normLength] = getAttribute("simpleName");
						// Check for array indices
						for (int i = 0; i < fullPath.length - 1; ++i) {
							String field = fullPath[i];
							if (field.charAt(0) >= '0' && field.charAt(0) <= '9')
								fullPath[i] = "#";
						}
					}
				}
				// "#" becomes "/L". A numeric segment after the first becomes a one-based "/L"
				// index, so "2" gives "/L3". Other segments are joined with "/U". Example:
				// ["orders", "#", "price"] gives "orders/L/Uprice".
				for (int i = 0; i < fullPath.length; ++i) {
					String pathPart = fullPath[i];
					if ("#".equals(pathPart))
						pathBuilder.append("/L");
					else {
						if (pathBuilder.length() > 0 && (pathPart.charAt(0) >= '0' && pathPart.charAt(0) <= '9'))
							// Normalized arrays and index objects do translate to an extra array level
							pathBuilder.append("/L").append(Integer.parseInt(pathPart) + 1);
						else {
							if (pathBuilder.length() > 0)
								pathBuilder.append("/U");
							pathBuilder.append(pathPart);
						}
					}
				}
				pathBuilder.append(jsonify ? "/L" : "/*");
				checkPath(false, getAttribute("mappedName"), jsonify ? "json" : "column", nativeName, pathBuilder);
			}
			String wip = pathBuilder.toString();
			if (tablePath.isEmpty() || !wip.startsWith(tablePath))
				columnAttributes.put("path", wip);
			else
				columnAttributes.put("tail", wip.substring(tablePath.length()));

			writer.writeEmptyElement("http://datadirect.com/cloud/config", elementName);
			for (Map.Entry<String, String> pair : columnAttributes.entrySet())
				writer.writeAttribute(pair.getKey(), pair.getValue());
			writeNewline();
		}
		// Consumes the rest of the input Column up to its end tag; any child element throws.
		ProcessEvents: while (reader.hasNext()) {
			int event = reader.next();
			switch (event) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.SPACE:
				break;
			case XMLStreamReader.END_ELEMENT:
				break ProcessEvents;
			default:
				throw unexpectedEvent(event);
			}
		}
	}

}
