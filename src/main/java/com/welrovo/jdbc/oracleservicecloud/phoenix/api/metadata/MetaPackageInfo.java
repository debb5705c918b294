/*
 * Keeps a package's objects in a list that callers fill through addMetaObjects and then read by
 * index or by exact, case-sensitive name, where the first match wins. A separate flag marks the
 * default package.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.MetaObject;

import java.util.ArrayList;
import java.util.List;

/** A package (schema) of native objects. */
public abstract class MetaPackageInfo extends MetaPackage {
	protected final List<MetaObject> objects = new ArrayList<>();
	private boolean isDefault;

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public int getObjectCount() {
		return objects.size();
	}

	public MetaObject getMetaObject(int i) {
		return objects.get(i);
	}

	/** The object of that name, or null. */
	public MetaObject getMetaObject(String objectName) {
		for (MetaObject o : objects) {
			if (o.getName().equals(objectName)) {
				return o;
			}
		}
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addMetaObjects(List list) {
		// Elements are added unchecked, so an element that is not a MetaObject only fails when it
		// is read back.
		objects.addAll(list);
	}
}
