package com.welrovo.jdbc.oracleservicecloud.soap;

/**
 * Data type of an attribute of a service object. The order is that of the driver's native type
 * codes 0 to 24 (see OracleServiceCloudDataTypes), which are read as ordinals.
 */
public enum AttributeType {
	/**
	 * Declaration order is the native type code, so moving or inserting a constant changes those
	 * codes.
	 */
	BASE_64_BINARY("base64Binary"), BOOLEAN("boolean"), DATE("date"), DATETIME("dateTime"), DECIMAL("decimal"),
	ID("ID"), INTEGER("int"), LONG("long"), STRING("string"), TEXT("text"), BOOLEAN_LIST("BooleanList"),
	DATE_LIST("DateList"), DATETIME_LIST("DateTimeList"), DECIMAL_LIST("DecimalList"), ID_LIST("IDList"),
	INTEGER_LIST("IntegerList"), LONG_LIST("LongList"), NAMED_ID("NamedID"), NAMED_ID_DELTA_LIST("NamedIDDeltaList"),
	NAMED_ID_LIST("NamedIDList"), NAMED_ID_HIERARCHY("NamedIDHierarchy"),
	NAMED_ID_HIERARCHY_LIST("NamedIDHierarchyList"), OBJECT("Object"), OBJECT_LIST("ObjectList"),
	STRING_LIST("StringList");

	private final String xmlName;

	AttributeType(String xmlName) {
		this.xmlName = xmlName;
	}

	/** The type's name in the service's metadata. */
	public String xmlName() {
		return xmlName;
	}

	/**
	 * The type for a name as the service or a DESCRIBE result gives it: the constant name in any
	 * case ("Integer", "DATETIME", "NAMED_ID"), or the metadata name ("int", "NamedID"). Other
	 * names are object types.
	 */
	public static AttributeType forNativeName(String name) {
		// A missing name is taken as STRING.
		if (name == null) {
			return STRING;
		}
		String n = name.trim();
		// The first match in declaration order wins. A constant name also matches with its
		// underscores removed.
		for (AttributeType t : values()) {
			if (t.name().equalsIgnoreCase(n) || t.xmlName.equalsIgnoreCase(n)
					|| t.name().replace("_", "").equalsIgnoreCase(n)) {
				return t;
			}
		}
		if (n.equalsIgnoreCase("LONGTEXT") || n.equalsIgnoreCase("TEXT")) {
			return STRING;
		}
		// Any other name is taken as an object type.
		return OBJECT;
	}
}
