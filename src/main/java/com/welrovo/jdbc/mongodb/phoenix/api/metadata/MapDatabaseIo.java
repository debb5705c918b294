/*
 * Reads and writes the MapDatabase element: the naming options stored as lower-cased attributes, a
 * native metadata timestamp, and the per-schema family mappings. parse builds an instance whose
 * schemas are keyed by native schema name. skip only takes the timestamp and moves past the
 * element. write takes the options from a ConfigOptions and the schemas from the MetaDatabase. The
 * timestamp is read before the reader advances, because attributes are only available on the start
 * element.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.props.PropertyTemplateProvider;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeFactory;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.util.DigitWriter;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public class MapDatabaseIo extends FamilyContext {
	/**
	 * Keyed by native schema name; a second schema with the same native name replaces the first.
	 */
	private final Map<String, FamilyContexts> schemas;
	private boolean uppercaseIdentifiers, useIntegrationNames, mapSystemColumnNames;
	/**
	 * Index into PropertyTemplateProvider.SPECIAL_CHAR_OPTIONS rather than the option text.
	 */
	private int specialCharBehavior;
	private String keywordConflictSuffix;

	private MapDatabaseIo() {
		super();
		schemas = new HashMap<String, FamilyContexts>();
	}

	public FamilyContexts getSchema(String nativeSchema) {
		return schemas.get(nativeSchema);
	}

	public boolean isUppercaseIdentifiers() {
		return uppercaseIdentifiers;
	}

	public boolean isUseIntegrationNames() {
		return useIntegrationNames;
	}

	public boolean isMapSystemColumnNames() {
		return mapSystemColumnNames;
	}

	public int getSpecialCharBehavior() {
		return specialCharBehavior;
	}

	public String getKeywordConflictSuffix() {
		return keywordConflictSuffix;
	}

	/**
	 * Compares against each schema's mapped name by calling equals on it, so every parsed schema
	 * needs a non-null rename attribute or this throws.
	 */
	public boolean containsMappedName(String mappedName) {
		for (FamilyContexts contexts : schemas.values()) {
			if (contexts.mappedName.equals(mappedName))
				return true;
		}
		return false;
	}

	/**
	 * Map iteration order is unspecified, so if several schemas are marked default, which one is
	 * returned is not fixed. With none marked, it returns null.
	 */
	public String getDefaultSchemaName() {
		for (FamilyContexts contexts : schemas.values()) {
			if (contexts.isDefault)
				return contexts.mappedName;
		}
		return null;
	}

	public static MapDatabaseIo parse(XMLStreamReader reader, MetaDatabase metaDatabase) throws XMLStreamException {
		MapDatabaseIo database = new MapDatabaseIo();
		readNativeTimestamp(reader, metaDatabase);
		// Attribute names are the lower-cased option names, for example "uppercaseidentifiers", to
		// match what write emits.
		database.uppercaseIdentifiers = DigitWriter.isTrue(reader.getAttributeValue(null, "UppercaseIdentifiers".toLowerCase()));
		database.useIntegrationNames = DigitWriter.isTrue(reader.getAttributeValue(null, "UseIntegrationNames".toLowerCase()));
		database.mapSystemColumnNames = DigitWriter.isTrue(reader.getAttributeValue(null, "MapSystemColumnNames".toLowerCase()));
		database.keywordConflictSuffix = reader.getAttributeValue(null, "KeywordConflictSuffix".toLowerCase());
		String str = reader.getAttributeValue(null, "SpecialCharBehavior".toLowerCase());
		// The attribute holds option text, which is turned back into its index. A missing or
		// unknown value gives a negative index and falls back to the driver's default, or to 1
		// when the driver has no defaults.
		int iSpecialChar = StringUtils.indexOfElement(PropertyTemplateProvider.SPECIAL_CHAR_OPTIONS, str);
		if (iSpecialChar < 0) {
			PropertyTemplateProvider tDrvSpec = MetaDatabase.getDriverDefaults(metaDatabase.factory.getDriver());
			if (tDrvSpec == null)
				iSpecialChar = 1;
			else
				iSpecialChar = ((Short) tDrvSpec.getTemplate().getDefinition("SpecialCharBehavior").getDefaultValue()).shortValue();
		}
		database.specialCharBehavior = iSpecialChar;
		String name = reader.getLocalName();
		// Reads up to the matching MapDatabase end tag and only takes Schema children.
		for (int next = reader.next(); next != XMLEvent.END_ELEMENT || !reader.getLocalName().equals(name); next = reader.next()) {
			if (isStartElementNamed(reader, MetaElement.schemaTag)) {
				FamilyContexts schema = FamilyContexts.parse(reader, metaDatabase.factory.getTypeFactory());
				database.schemas.put(schema.nativeName, schema);
			}
		}
		return database;
	}

	/**
	 * Moves the reader to the matching end tag without building any mappings, but still records
	 * the timestamp.
	 */
	public static void skip(XMLStreamReader reader, MetaDatabase metaDatabase) throws XMLStreamException {
		readNativeTimestamp(reader, metaDatabase);
		String name = reader.getLocalName();
		for (int next = reader.next(); next != XMLEvent.END_ELEMENT || !reader.getLocalName().equals(name); next = reader.next());
	}

	/**
	 * An empty or missing timestamp changes nothing. Otherwise it is set on the database and, if
	 * one exists, on its meta map too.
	 */
	private static void readNativeTimestamp(XMLStreamReader reader, MetaDatabase metaDatabase) {
		String timestamp = reader.getAttributeValue(null, MetaElement.nativeTimestampAttr);
		if (!StringUtils.isEmpty(timestamp)) {
			MetaMap mapSchema = metaDatabase.getMetaMap();
			metaDatabase.setNativeMetadataTimestamp(timestamp);
			if (mapSchema != null) {
				mapSchema.setNativeMetadataTimestamp(timestamp);
			}
		}
	}

	public static void write(MetaDatabase metaDatabase, ConfigFileWriter writer, ConfigOptions options)
			throws XMLStreamException {
		writer.writeStartElement("MapDatabase");
		boolean uppercaseIdentifiers = options.getBoolean("UppercaseIdentifiers");
		boolean useIntegrationNames = options.getBoolean("UseIntegrationNames");
		boolean mapSystemColumnNames = options.getBoolean("MapSystemColumnNames");
		int specialCharBehavior = options.getInteger("SpecialCharBehavior");
		String keywordConflictSuffix = options.getString("KeywordConflictSuffix");
		writer.writeBooleanAttribute("UppercaseIdentifiers".toLowerCase(), uppercaseIdentifiers);
		writer.writeBooleanAttribute("UseIntegrationNames".toLowerCase(), useIntegrationNames);
		writer.writeBooleanAttribute("MapSystemColumnNames".toLowerCase(), mapSystemColumnNames);
		// Writes the option text at the stored index, which parse turns back into the same index
		// through indexOfElement.
		writer.writeAttribute("SpecialCharBehavior".toLowerCase(), PropertyTemplateProvider.SPECIAL_CHAR_OPTIONS[specialCharBehavior]);
		if (!StringUtils.isEmpty(keywordConflictSuffix)) {
			// An empty suffix is left out, so parse reads it back as null.
			writer.writeAttribute("KeywordConflictSuffix".toLowerCase(), keywordConflictSuffix);
		}
		if (metaDatabase.getMetaMap() != null) {
			// The timestamp is taken from the meta map, so a database without one writes no
			// timestamp.
			String timestamp = metaDatabase.getMetaMap().getNativeMetadataTimestamp();
			if (!StringUtils.isEmpty(timestamp)) {
				writer.writeAttribute(MetaElement.nativeTimestampAttr, timestamp);
			}
		}
		// Schema mappings are written only when a meta map exists and the factory uses the schema
		// tool; otherwise the element holds only the options.
		if (metaDatabase.getMetaMap() != null && metaDatabase.getFactory().usesSchemaTool()) {
			TypeFactory<?> typeFactory = metaDatabase.getFactory().getTypeFactory();
			int schemaCount = metaDatabase.getMetaObjectCount();
			for (int ii = 0; ii < schemaCount; ++ii) {
				MetaSchema schema = metaDatabase.getMetaObjectAt(ii);
				FamilyContexts.write(schema, typeFactory, writer);
			}
		}
		writer.writeEndElement();
	}

	/** Same as getSchema: the families of a native schema, or null. */
	public FamilyContexts getFamilyContexts(String nativeSchema) {
		return getSchema(nativeSchema);
	}

	/** Reads the MapDatabase element into the database's map settings; see parse. */
	public static void readInto(XMLStreamReader reader, MetaDatabase metaDatabase) throws XMLStreamException {
		metaDatabase.mapDatabaseIo = parse(reader, metaDatabase);
	}
}
