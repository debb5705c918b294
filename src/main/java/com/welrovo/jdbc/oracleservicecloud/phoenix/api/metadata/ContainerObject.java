package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractMetaField;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.BaseMetaData;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * An object of the native metadata with its fields and its relationships to parents; read from
 * and written to the map file (XML).
 */
public abstract class ContainerObject extends MetaPackage implements ObjectMetaData {
	protected final List<AbstractMetaField> fields = new ArrayList<>();
	protected final List<MetaRelationship> parentRelationships = new ArrayList<>();
	protected final List<ChildRelationship> childRelationships = new ArrayList<>();

	public abstract BaseMetaData getMetaData();

	/** The package the object belongs to. */
	public abstract MetaPackageInfo getOwner();

	public int getFieldCount() {
		return fields.size();
	}

	public AbstractMetaField getField(int i) {
		return fields.get(i);
	}

	/** The field of that name, or null. */
	public AbstractMetaField getField(String fieldName) {
		// Exact, case-sensitive match; the first field of that name wins.
		for (AbstractMetaField f : fields) {
			if (f.getName().equals(fieldName)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Replaces the whole field list. The raw List is added unchecked, so an element of the wrong
	 * type fails only when it is read.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setFields(List list) {
		fields.clear();
		fields.addAll(list);
	}

	public void addParentRelationship(MetaRelationship r) {
		parentRelationships.add(r);
	}

	public int getParentRelationshipCount() {
		return parentRelationships.size();
	}

	public MetaRelationship getParentRelationship(int i) {
		return parentRelationships.get(i);
	}

	public void addChildRelationship(ChildRelationship r) {
		childRelationships.add(r);
	}

	public int getChildRelationshipCount() {
		return childRelationships.size();
	}

	public ChildRelationship getChildRelationship(int i) {
		return childRelationships.get(i);
	}

	/** The relationship to parentObject through field, or null. */
	public MetaRelationship getParentRelationship(ColumnMetaData field, ContainerObject parentObject,
			ColumnMetaData firstParentField) {
		// Matched by identity, not equals, on the first key field and the parent object.
		for (MetaRelationship r : parentRelationships) {
			if (r.getField() == field && r.getParentObject() == parentObject) {
				return r;
			}
		}
		return null;
	}

	/** The parent side of a child relationship: the relationship of this object to its owner. */
	public MetaRelationship getParentRelationship(ChildRelationship child) {
		for (MetaRelationship r : parentRelationships) {
			// Compares the parent object name with the name of the child's owning object,
			// case-sensitively. Relationships without a parent name are skipped.
			if (r.getParentObjectName() != null && child.getObject() != null
					&& r.getParentObjectName().equals(child.getObject().getName())) {
				return r;
			}
		}
		return null;
	}

	protected MetaRelationship createNativeMetaParentRelationship(int keyCount) {
		return new MetaRelationship(this, keyCount);
	}

	public abstract AbstractMetaField createNativeMetaField(MetaPackage owner, String nativeTypeName);

	/** Reads the object's attributes from its start tag (name); subclasses read their own first. */
	protected void parse(XMLStreamReader reader) throws XMLStreamException {
		// A missing name attribute keeps the current name.
		String n = reader.getAttributeValue(null, "name");
		if (n != null) {
			setName(n);
		}
	}

	/**
	 * Empty by default. Subclasses write extra attributes here, and this must happen before any
	 * field element, since attributes only follow a start tag.
	 */
	protected void persistNativeAttributes(XMLStreamWriter writer) throws XMLStreamException {
	}

	/** Writes the object with its fields. */
	public void persist(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("object");
		writer.writeAttribute("name", getName());
		persistNativeAttributes(writer);
		for (AbstractMetaField f : fields) {
			f.persist(writer);
		}
		writer.writeEndElement();
	}

	/**
	 * Any value other than "true" (case ignored) reads as false; only a missing attribute takes
	 * dflt.
	 */
	protected static Boolean getAttributeValue(XMLStreamReader reader, String namespace, String name, boolean dflt) {
		String v = reader.getAttributeValue(namespace, name);
		return v == null ? Boolean.valueOf(dflt) : Boolean.valueOf(v);
	}
}
