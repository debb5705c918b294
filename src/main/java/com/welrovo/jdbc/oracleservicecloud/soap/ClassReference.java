/*
 * Holds the metadata of one service class as MetaDataFetcher fills it: its class filter, the class
 * it derives from, a name reference, a metadata link, four permission flags, and its attribute and
 * relationship lists. Several getters are aliases that read the same field: canCreate and
 * isInsertable, getFields and getAttributes, getReferencedClass and getClassFilter.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import java.util.ArrayList;
import java.util.List;

/** Metadata of one service class: its name, what it allows, its attributes and relationships. */
public class ClassReference {
	/**
	 * Starts as an empty filter, so getClassName and toString work before setFilter is called.
	 * After setFilter(null), both would throw a NullPointerException.
	 */
	private ClassFilter filter = new ClassFilter();
	private ClassFilter derivedFrom;
	private ClassFilter nameReference;
	private String metaDataLink;
	private boolean insertable;
	private boolean updatable;
	private boolean deletable;
	private boolean queryable;
	private List<FieldReference> attributes = new ArrayList<>();
	private final List<ObjectRelationship> relationships = new ArrayList<>();

	public ClassFilter getClassFilter() {
		return filter;
	}

	public void setFilter(ClassFilter filter) {
		this.filter = filter;
	}

	/** The class an attribute refers to, for a class that stands for an attribute type. */
	public ClassFilter getReferencedClass() {
		return filter;
	}

	public String getClassName() {
		return filter.getName();
	}

	public ClassFilter getDerivedFrom() {
		return derivedFrom;
	}

	public void setDerivedFrom(ClassFilter derivedFrom) {
		this.derivedFrom = derivedFrom;
	}

	public ClassFilter getNameReference() {
		return nameReference;
	}

	public void setNameReference(ClassFilter nameReference) {
		this.nameReference = nameReference;
	}

	public String getMetaDataLink() {
		// Falls back to the class name when no link was set, so a class read without a
		// MetaDataLink element is identified by its name.
		return metaDataLink != null ? metaDataLink : filter.getName();
	}

	public void setMetaDataLink(String metaDataLink) {
		this.metaDataLink = metaDataLink;
	}

	public boolean isInsertable() {
		return insertable;
	}

	public void setInsertable(boolean insertable) {
		this.insertable = insertable;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public boolean isQueryable() {
		return queryable;
	}

	public void setQueryable(boolean queryable) {
		this.queryable = queryable;
	}

	public boolean canCreate() {
		return insertable;
	}

	public boolean canUpdate() {
		return updatable;
	}

	public boolean canDestroy() {
		return deletable;
	}

	public boolean canGet() {
		return queryable;
	}

	public List<FieldReference> getAttributes() {
		return attributes;
	}

	/**
	 * Replaces the whole attribute list. The relationships list is final and only grows through
	 * addRelationship or the returned list.
	 */
	public void setAttributes(List<FieldReference> attributes) {
		this.attributes = attributes;
	}

	public List<FieldReference> getFields() {
		return attributes;
	}

	public List<ObjectRelationship> getRelationships() {
		return relationships;
	}

	public void addRelationship(ObjectRelationship relationship) {
		relationships.add(relationship);
	}

	@Override
	public String toString() {
		return filter.toString();
	}
}
