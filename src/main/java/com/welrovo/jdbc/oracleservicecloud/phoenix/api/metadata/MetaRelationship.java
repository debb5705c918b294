/*
 * Describes a link from the key fields of one object to a parent object. At construction, keyCount
 * fixes the size of both the key field array and the parent field name array, and the positions
 * are then set one by one. The parent is named by package and object name, while the parent object
 * itself is set separately. Once it is set, getParentField can resolve the first parent field name
 * in that object.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractMetaField;

/**
 * A relationship from key fields of an object to a parent object (by package, object and field
 * names, resolved when needed).
 */
public class MetaRelationship {
	/** A field name of the parent, resolved in the parent object. */
	public static final class FieldPath {
		private final String fieldName;

		FieldPath(String fieldName) {
			this.fieldName = fieldName;
		}

		/**
		 * Looks the name up with getField. When required is true, a missing field throws
		 * IllegalStateException; otherwise the result is null.
		 */
		public Object resolve(ContainerObject object, boolean required) {
			Object f = object.getField(fieldName);
			if (f == null && required) {
				throw new IllegalStateException("No field " + fieldName + " in " + object.getName());
			}
			return f;
		}

		public String getFieldName() {
			return fieldName;
		}
	}

	protected final MetaRelationship owner;
	protected final ContainerObject object;
	protected final AbstractMetaField[] keyFields;
	protected final FieldPath[] parentFieldPath;
	protected String name;
	protected String parentPackageName;
	protected String parentObjectName;
	protected ContainerObject parentObject;
	private boolean canNavigate;

	/**
	 * Setting a key field or a parent field name at an index outside 0 to keyCount-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public MetaRelationship(ContainerObject object, int keyCount) {
		this.owner = this;
		this.object = object;
		this.keyFields = new AbstractMetaField[keyCount];
		this.parentFieldPath = new FieldPath[keyCount];
	}

	public ContainerObject getObject() {
		return object;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setKeyField(int i, AbstractMetaField field) {
		keyFields[i] = field;
	}

	public AbstractMetaField getField() {
		return keyFields.length == 0 ? null : keyFields[0];
	}

	public void setParentPackageName(String name) {
		this.parentPackageName = name;
	}

	public void setParentObjectName(String name) {
		this.parentObjectName = name;
	}

	public void setParentFieldName(int i, String name) {
		parentFieldPath[i] = new FieldPath(name);
	}

	public String getParentObjectName() {
		return parentObjectName;
	}

	public ContainerObject getParentObject() {
		return parentObject;
	}

	public void setParentObject(ContainerObject parentObject) {
		this.parentObject = parentObject;
	}

	/** The first key field of the parent, once the parent is known. */
	public ColumnMetaData getParentField() {
		// Returns null in three cases: before setParentObject is called, for a relationship with
		// no keys, or when position 0 has no parent field name yet. Because the lookup is not
		// required, a name the parent lacks also gives null.
		if (parentObject == null || parentFieldPath.length == 0 || parentFieldPath[0] == null) {
			return null;
		}
		return (ColumnMetaData) parentFieldPath[0].resolve(parentObject, false);
	}

	public boolean canNavigate() {
		return canNavigate;
	}

	public void setCanNavigate(boolean canNavigate) {
		this.canNavigate = canNavigate;
	}
}
