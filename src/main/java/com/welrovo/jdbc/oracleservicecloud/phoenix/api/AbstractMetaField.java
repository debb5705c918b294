/*
 * Holds one field of a native object: its native type name, the SQL properties inherited from
 * FieldInfo, a set of boolean flags and an integer filter mask. A field is either built fresh from
 * an owner package and a native type name, or copied from a prototype for a new owner, and
 * subclasses supply copyOf. resolveTemplate and postInitialize take a type template from the
 * session's type factory; once a template is set, it decides the SQL type that getHSqlType and
 * getSqlType report. persist writes a field element carrying the name and type, with any subclass
 * attributes added in between.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ContainerObject;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldInfo;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaAttribute;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ObjectInfo;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.TypeInfo;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A field of a native object: name, native type, SQL properties and the flags of the map
 * (nullable, generated, row id, reference id, unique, case sensitive, filter operators).
 */
public abstract class AbstractMetaField extends FieldInfo {
	/**
	 * Null when the owner passed to the first constructor is not a ContainerObject; getOwner then
	 * returns null and getQualifiedName returns the bare name.
	 */
	protected ContainerObject metaObject;
	protected final String nativeTypeName;
	/**
	 * When set, this template's JDBC type overrides dataType; once set, resolveTemplate does not
	 * replace it.
	 */
	protected TypeInfo typeTemplate;
	/**
	 * The template most recently found in the type factory, or the one postInitialize copies from
	 * typeTemplate.
	 */
	protected TypeInfo currentTemplate;
	protected int filterable = 1023;
	private boolean nullable = true;
	private boolean generated;
	private boolean rowId;
	private boolean refId;
	private boolean unique;
	private boolean caseSensitive = true;

	protected AbstractMetaField(MetaPackage owner, String nativeTypeName) {
		this.metaObject = owner instanceof ContainerObject ? (ContainerObject) owner : null;
		this.nativeTypeName = nativeTypeName;
	}

	/**
	 * Copies the prototype's name, key ordinal, SQL properties, flags, filter mask and both
	 * template references, then attaches the copy to the new owner.
	 */
	protected AbstractMetaField(MetaObject owner, AbstractMetaField prototype) {
		this.metaObject = owner;
		this.nativeTypeName = prototype.nativeTypeName;
		this.name = prototype.name;
		this.primaryKeyOrdinal = prototype.primaryKeyOrdinal;
		this.dataType = prototype.dataType;
		this.length = prototype.length;
		this.precision = prototype.precision;
		this.scale = prototype.scale;
		this.nullable = prototype.nullable;
		this.generated = prototype.generated;
		this.rowId = prototype.rowId;
		this.refId = prototype.refId;
		this.unique = prototype.unique;
		this.caseSensitive = prototype.caseSensitive;
		this.filterable = prototype.filterable;
		this.typeTemplate = prototype.typeTemplate;
		this.currentTemplate = prototype.currentTemplate;
	}

	protected abstract AbstractMetaField copyOf(Map<MetaAttribute, String> replaceAttributeValues,
			boolean compareAttributeValues, int version);

	@Override
	public ObjectInfo getOwner() {
		// The cast fails with ClassCastException if the container is not an ObjectInfo; a null
		// container gives null.
		return (ObjectInfo) metaObject;
	}

	protected static boolean getAttributeValue(XMLStreamReader reader, String namespace, String name, boolean dflt) {
		String v = reader.getAttributeValue(namespace, name);
		// A missing attribute yields dflt; any present value other than "true", ignoring case,
		// yields false, for example "yes" gives false.
		return v == null ? dflt : Boolean.parseBoolean(v);
	}

	public String getNativeTypeName() {
		return nativeTypeName;
	}

	public String getQualifiedName() {
		// For example, an owner named "Contact" and a field "Email" give "Contact.Email".
		return metaObject == null ? name : metaObject.getName() + "." + name;
	}

	/** The SQL type the SQL engine holds the values in. */
	public int getHSqlType() {
		// Example: with no template, a dataType of VARCHAR is returned as it is; with a template,
		// the template's JDBC type wins.
		return typeTemplate != null ? typeTemplate.getJDBCType() : dataType;
	}

	@Override
	public int getSqlType() {
		return getHSqlType();
	}

	public int getJdbcPrecision() {
		return jdbcPrecision;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public boolean isGenerated() {
		return generated;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	public boolean isRowId() {
		return rowId;
	}

	public void setRowId(boolean rowId) {
		this.rowId = rowId;
	}

	public boolean isRefId() {
		return refId;
	}

	public void setRefId(boolean refId) {
		this.refId = refId;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public int getFilterable() {
		return filterable;
	}

	public void setFilterable(int filterable) {
		this.filterable = filterable;
	}

	/** Sets the template of the field's declared native type from the driver's type factory. */
	public void resolveTemplate(AbstractServiceSession session) {
		// Looks up the type by its external native name; an unknown name leaves both templates
		// unchanged.
		com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.BaseNativeType type = session.getFactory().getTypeFactory()
				.getTypeByExternalNativeName(nativeTypeName);
		if (type != null) {
			currentTemplate = type.getTypeTemplate();
			// Only the first template found becomes typeTemplate, so a template copied from a
			// prototype or set earlier is kept.
			if (typeTemplate == null) {
				typeTemplate = currentTemplate;
			}
		}
	}

	/** Completes the field once the session is known (types of the driver's factory). */
	protected void postInitialize(AbstractServiceSession session) {
		// Without a template, dataType keeps its value; with one, dataType and currentTemplate are
		// aligned to it, undoing any other template resolveTemplate put in currentTemplate.
		if (typeTemplate != null) {
			currentTemplate = typeTemplate;
			dataType = typeTemplate.getJDBCType();
		}
	}

	/**
	 * Hook that is empty by default; subclasses read their extra XML attributes here.
	 */
	protected void parseNativeAttributes(XMLStreamReader reader) throws XMLStreamException {
	}

	protected void persistNativeAttributes(XMLStreamWriter writer) throws XMLStreamException {
	}

	public void persist(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("field");
		writer.writeAttribute("name", name);
		writer.writeAttribute("type", nativeTypeName);
		// Runs after the start element and its two attributes, so subclass attributes land on the
		// same element; StAX accepts attributes only before any content is written.
		persistNativeAttributes(writer);
		writer.writeEndElement();
	}

	@Override
	public String toString() {
		return getQualifiedName();
	}
}
