/*
 * Describes a link from an object to one child object. It stores the owning object, owner key
 * fields with matching child field names, two flags, and the child's package and object names.
 * getTargetObject resolves those names through the owner's metadata and caches the result.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractMetaField;

/** A relationship from an object to the child objects that refer to it. */
public class ChildRelationship {
	private final ContainerObject object;
	private final AbstractMetaField[] keyFields;
	private final String[] childFieldNames;
	private String name;
	private String childPackageName;
	private String childObjectName;
	private ContainerObject targetObject;
	private boolean mandatory;
	private boolean canNavigate;

	/**
	 * keyCount fixes the size of both key arrays; setKeyField and setChildFieldName take indexes 0
	 * to keyCount-1 and throw ArrayIndexOutOfBoundsException beyond that.
	 */
	public ChildRelationship(ContainerObject object, int keyCount) {
		this.object = object;
		this.keyFields = new AbstractMetaField[keyCount];
		this.childFieldNames = new String[keyCount];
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

	public void setChildFieldName(int i, String name) {
		childFieldNames[i] = name;
	}

	public void setChildPackageName(String name) {
		this.childPackageName = name;
	}

	public void setChildObjectName(String name) {
		this.childObjectName = name;
	}

	public String getChildObjectName() {
		return childObjectName;
	}

	/** The child object, looked up by package and name when first asked. */
	public ContainerObject getTargetObject() {
		// Looks up only while nothing is cached and metadata exists; if the package or the object
		// is not found, targetObject stays null and the next call tries the lookup again.
		if (targetObject == null && object.getMetaData() != null) {
			MetaPackageInfo p = object.getMetaData().getMetaPackage(childPackageName);
			if (p != null) {
				targetObject = p.getMetaObject(childObjectName);
			}
		}
		return targetObject;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean canNavigate() {
		return canNavigate;
	}

	public void setCanNavigate(boolean canNavigate) {
		this.canNavigate = canNavigate;
	}
}
