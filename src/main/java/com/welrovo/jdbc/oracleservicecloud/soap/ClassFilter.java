package com.welrovo.jdbc.oracleservicecloud.soap;

/**
 * Names a class of the service: its name, the namespace of custom objects (empty or null for the
 * standard objects) and the type name used in object XML.
 */
public class ClassFilter {
	private String name;
	private String namespace;
	private String typeName;

	public String getName() {
		// Name and type name stand in for each other, so setting either one is enough. With
		// neither set, both are null.
		return name != null ? name : typeName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getTypeName() {
		return typeName != null ? typeName : name;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/** The name without a dotted prefix ("CO.Item" gives "Item"). */
	public String getLocalName() {
		String n = getName();
		if (n == null) {
			return null;
		}
		int dot = n.lastIndexOf('.');
		// Only the last dot counts: "A.B.C" gives "C".
		return dot < 0 ? n : n.substring(dot + 1);
	}

	@Override
	public String toString() {
		// A namespace, when not empty, is prefixed: "CO" and "Item" give "CO.Item".
		return namespace == null || namespace.isEmpty() ? getName() : namespace + "." + getName();
	}
}
