/*
 * Base for the named metadata elements, holding the element's name. It also collects the shared
 * XML tag and attribute names, file suffixes, namespaces and flag-bit constants used by the map,
 * native, config and script files. Its static helpers read typed attributes with defaults, check
 * the current start element, and give unnamed fields a generated unique name that isArtificialName
 * can recognise.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.core.SeedSource;
import com.welrovo.jdbc.mongodb.phoenix.api.type.Base64Codec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.ellefen.portal.api.ConstantsAPI;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public abstract class MetaElement implements ConstantsAPI {
	protected String name;

	/**
	 * File suffixes for the config, map, native and script files.
	 */
	public static final String configSuffix = ".config";
	public static final String mapSuffix = ".map";
	public static final String nativeSuffix = ".native";
	public static final String scriptSuffix = ".script";

	public static final String databaseTag = "Database";
	public static final String schemaTag = "Schema";
	public static final String useSchemaTag = "UseSchema";
	public static final String userTag = "User";
	public static final String propertyTag = "Property";
	public static final String defaultSchemaAttr = "defaultSchema";

	public static final String typeAttr = "type";
	public static final String modeAttr = "mode";

	public static final String mappingTag = "Mapping";
	public static final String mapTag = "Map";
	public static final String tableTag = "Table";
	public static final String columnTag = "Column";
	public static final String relationshipTag = "Relationship";
	public static final String exportedKeysTag = "ExportedKeys";
	public static final String importedKeysTag = "ImportedKeys";
	public static final String exportedKeyTag = "ExportedKey";
	public static final String importedKeyTag = "ImportedKey";
	public static final String schemaAttr = "schema";

	public static final String nativeTag = "Native";
	public static final String packageTag = "Package";
	public static final String packagesTag = "Packages";
	public static final String objectTag = "Object";
	public static final String fieldTag = "Field";
	public static final String fieldsTag = "Fields";
	public static final String membersTag = "Members";
	public static final String parentsTag = "Parents";
	public static final String parentTag = "Parent";
	public static final String primaryTableNameTag = "PrimaryTableName";
	public static final String childrenTag = "Children";
	public static final String childTag = "Child";

	public static final String optionsTag = "Options";
	public static final String optionTag = "Option";
	public static final String optionSetTag = "OptionSet";

	public static final String keyPartTag = "KeyPart";

	public static final String canQueryAttr = "canQuery";
	public static final String canInsertAttr = "canInsert";
	public static final String canUpdateAttr = "canUpdate";
	public static final String canDeleteAttr = "canDelete";
	public static final String canQueryDeletedAttr = "canQueryDeleted";
	public static final String optimizeInAttr = "optimizeIN";
	public static final String mustReplaceAttr = "mustReplace";
	public static final String dataPageAttr = "dataPage";

	public static final String nameAttr = "name";
	public static final String nativeTypeAttr = "nativeType";
	public static final String normalizationTypeAttr = "normalizationType";
	public static final String arraySizeAttr = "arraySize";
	public static final String sendIfEmptyAttr = "sendIfEmpty";
	public static final String lowerAttr = "lower";
	public static final String upperAttr = "upper";
	public static final String arraysAttr = "arrays";
	public static final String objectsAttr = "objects";

	public static final String nativeTypeNameAttr = "nativeTypeName";
	public static final String nullableAttr = "nullable";
	public static final String filterableAttr = "filterable";
	public static final String aggregatableAttr = "aggregatable";
	public static final String groupableAttr = "groupable";
	public static final String uniqueAttr = "unique";
	public static final String updateableAttr = "updateable";
	public static final String createableAttr = "createable";
	public static final String generatedAttr = "generated";
	public static final String computedAttr = "computed";
	public static final String echoedAttr = "echoed";
	public static final String lengthAttr = "length";
	public static final String caseSensitiveAttr = "caseSensitive";
	public static final String precisionAttr = "precision";
	public static final String scaleAttr = "scale";
	public static final String refIdAttr = "refid";
	public static final String rowIdAttr = "rowid";
	public static final String primaryKeyOrdinalAttr = "primaryKeyOrdinal";
	public static final String idAttr = "id";
	public static final String externalIdAttr = "externalId";

	public static final String parentComplexAttr = "parentComplex";
	public static final String parentObjectAttr = "parentObject";
	public static final String parentPackageAttr = "parentPackage";
	public static final String parentFieldAttr = "parentField";
	public static final String childComplexAttr = "childComplex";
	public static final String childObjectAttr = "childObject";
	public static final String childPackageAttr = "childPackage";
	public static final String childFieldAttr = "childField";
	public static final String cascadeDeleteAttr = "cascadeDelete";
	public static final String parentAttr = "parent";
	public static final String childAttr = "child";
	public static final String pathAttr = "path";
	public static final String childKeyPathAttr = "childKeyPath";
	public static final String parentKeyPathAttr = "parentKeyPath";
	public static final String keyPartsAttr = "keyParts";

	public static final String optionSetAttr = "optionSet";
	public static final String defaultValueAttr = "defaultValue";
	public static final String labelAttr = "label";
	public static final String remarkAttr = "remark";
	public static final String isDefaultAttr = "isDefault";

	public static final String tableTypeAttr = "tableType";
	public static final String objectNameAttr = "objectName";
	public static final String fieldNameAttr = "fieldName";

	public static final String sqlTypeAttr = "sqlType";
	public static final String primaryKeyAttr = "primaryKey";
	public static final String foreignKeyAttr = "foreignKey";
	public static final String fkSchemaAttr = "fkSchema";
	public static final String pkSchemaAttr = "pkSchema";
	public static final String fkTableAttr = "fkTable";
	public static final String pkTableAttr = "pkTable";
	public static final String fkColumnAttr = "fkColumn";
	public static final String pkColumnAttr = "pkColumn";
	public static final String canNavigateAttr = "canNavigate";
	public static final String parentToChildAttr = "parentToChild";
	public static final String childToParentAttr = "childToParent";
	public static final String versionAttr = "version";
	public static final String migrationVersionAttr = "migrationVersion";
	public static final String nativeVersionAttr = "nativeVersion";
	public static final String nativeTimestampAttr = "nativeTimestamp";
	public static final String valueAttr = "value";
	public static final String expressionAttr = "expression";

	public static final String urlFormattingAttr = "urlFormatting";
	public static final String urlDefaultValueAttr = "urlDefaultValue";
	public static final String postParameterAttr = "postParameter";
	public static final String queryParameterAttr = "queryParameter";
	public static final String fieldListAttr = "fieldList";

	/**
	 * Single-bit masks; each value is two times the one before it.
	 */
	protected static final int flagBit1 = 1;
	protected static final int flagBit2 = 2;
	protected static final int flagBit4 = 4;
	protected static final int flagBit8 = 8;
	protected static final int flagBit16 = 16;
	protected static final int flagBit32 = 32;
	protected static final int flagBit64 = 64;
	protected static final int flagBit128 = 128;
	protected static final int flagBit256 = 256;
	protected static final int flagBit512 = 512;
	protected static final int flagBit1024 = 1024;

	/**
	 * The alt set repeats the first eleven masks and then continues from 2048 upward by shifting
	 * 1024. For example, 1024 << 3 = 8192.
	 */
	protected static final int altFlagBit1 = flagBit1;
	protected static final int altFlagBit2 = flagBit2;
	protected static final int altFlagBit4 = flagBit4;
	protected static final int altFlagBit8 = flagBit8;
	protected static final int altFlagBit16 = flagBit16;
	protected static final int altFlagBit32 = flagBit32;
	protected static final int altFlagBit64 = flagBit64;
	protected static final int altFlagBit128 = flagBit128;
	protected static final int altFlagBit256 = flagBit256;
	protected static final int altFlagBit512 = flagBit512;
	protected static final int altFlagBit1024 = flagBit1024;

	protected static final int altFlagBit2048 = flagBit1024 << 1;
	protected static final int altFlagBit4096 = flagBit1024 << 2;
	protected static final int altFlagBit8192 = flagBit1024 << 3;
	protected static final int altFlagBit16384 = flagBit1024 << 4;
	protected static final int altFlagBit32768 = flagBit1024 << 5;
	protected static final int altFlagBit65536 = flagBit1024 << 6;
	protected static final int altFlagBit131072 = flagBit1024 << 7;
	protected static final int altFlagBit262144 = flagBit1024 << 8;
	protected static final int altFlagBit524288 = flagBit1024 << 9;
	protected static final int altFlagBit1048576 = flagBit1024 << 10;
	protected static final int altFlagBit2097152 = flagBit1024 << 11;
	protected static final int altFlagBit4194304 = flagBit1024 << 12;
	protected static final int altFlagBit8388608 = flagBit1024 << 13;
	/**
	 * 1024 << 15 = 33554432; the shift of 14 does not appear in this set.
	 */
	protected static final int altFlagBit33554432 = flagBit1024 << 15;
	protected static final int altFlagBit67108864 = flagBit1024 << 16;
	protected static final int altFlagBit134217728 = flagBit1024 << 17;
	protected static final int altFlagBit268435456 = flagBit1024 << 18;
	protected static final int altFlagBit536870912 = flagBit1024 << 19;

	/**
	 * These have the same values as the alt constants of the same name, for example 1024 << 3 =
	 * 8192 for both.
	 */
	protected static final int thirdFlagBit8192 = flagBit1024 << 3;
	protected static final int thirdFlagBit16384 = flagBit1024 << 4;
	protected static final int thirdFlagBit32768 = flagBit1024 << 5;
	protected static final int thirdFlagBit65536 = flagBit1024 << 6;
	protected static final int thirdFlagBit131072 = flagBit1024 << 7;
	protected static final int thirdFlagBit524288 = flagBit1024 << 9;

	public static final String nativeNamespace = "http://vendor.example/cloud/native";
	public static final String mapNamespace = "http://vendor.example/cloud/map";
	public static final String configNamespace = "http://vendor.example/cloud/config";
	public static final String scriptNamespace = "http://vendor.example/cloud/script";

	public static final String schemaViewTag = "SchemaView";
	public static final int formatVersion = 2;

	public static final String mappedSchemaTag = "MappedSchema";
	public static final String metaPathAttr = "metaPath";

	public static final String normalizerAttr = "normalizer";

	public static final String refreshMapNewFlag = "REFRESH_MAP_NEW";

	/**
	 * Guillemet characters that begin and end every generated field name.
	 */
	public static final char openGuillemet = 0xAB, closeGuillemet = 0xBB;
	/**
	 * Length of a generated name: index 0 and index 6 hold the guillemets, index 1 holds a type or
	 * digit character, and the call to randomChars is given the span 2 to 6 between them.
	 */
	private static final int artificialNameLength = 7;

	public MetaElement() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Copies only the name from the template; subclasses copy their own state.
	 */
	protected void initialize(MetaElement template) {
		this.name = template.name;
	}

	/**
	 * A missing attribute gives dft. Otherwise Boolean.parseBoolean returns true only for "true"
	 * in any letter case, so "yes" or "1" read as false.
	 */
	protected static boolean getAttributeValue(XMLStreamReader reader, String id, String name, boolean dft) {
		String token = reader.getAttributeValue(id, name);
		if (token == null)
			return dft;
		else
			return Boolean.parseBoolean(token);
	}

	/**
	 * A missing attribute gives dft. A value that is not an integer makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int getAttributeValue(XMLStreamReader reader, String id, String name, int dft) {
		String token = reader.getAttributeValue(id, name);
		if (token == null)
			return dft;
		else
			return Integer.parseInt(token);
	}

	protected static void requireElement(XMLStreamReader reader, String localName) throws XMLStreamException {
		// Throws XMLStreamException unless the current event is a start element with this local
		// name; a null namespace means any namespace is accepted.
		reader.require(XMLEvent.START_ELEMENT, null, localName);
	}

	/**
	 * Gives a field with an empty name a generated, unique name, then registers the field in
	 * nameMap under its distinct name. It returns true only when that put replaced a field already
	 * mapped there. With a null nameMap it only names the field and returns false.
	 */
	protected static final boolean updateNameMap(MetaField field, Map<String, MetaField> nameMap) {
		if (field.name.isEmpty()) {
			// Need to fabricate an internal name
			final char[] prefix = new char[artificialNameLength];
			prefix[0] = openGuillemet;
			prefix[artificialNameLength - 1] = closeGuillemet;
			// A complex field's second character is its complex type's type character, looked up
			// by the type id's position in DataType.values().
			if (field.isComplex())
				prefix[1] = DataType.values()[((ComplexField) field).complexType.getTypeId()].getTypeChar();
			else {
				int iVal = SeedSource.nextInt(0, 35);
				// Values 0 to 9 become the digits '0' to '9'; values of 10 or more become
				// lowercase letters from 'a', since 'W' + 10 is 'a'. For example, 12 gives 'c'.
				prefix[1] = (char) (iVal + (iVal < 10 ? '0' : 'W'));
			}
			// Draws candidates until one is not already a key in nameMap; with no map, the first
			// candidate is taken.
			for (;;) {
				String name = new String(Base64Codec.randomChars(prefix, 2, artificialNameLength - 1));
				if (nameMap == null || !nameMap.containsKey(name)) {
					field.name = name;
					break;
				}
			}
		}
		return nameMap == null ? false : nameMap.put(field.getDistinctName(), field) != null;
	}

	/**
	 * Matches any name of length 7 that starts and ends with the guillemets, the shape
	 * updateNameMap produces.
	 */
	public static boolean isArtificialName(String name) {
		return name.length() == artificialNameLength && name.charAt(0) == openGuillemet && name.charAt(artificialNameLength - 1) == closeGuillemet;
	}
}
