/*
 * Holds a schema's settable name and the owned list of its objects; addMetaObjects appends without
 * checking for duplicates, and getMetaObjects returns the live list, so callers see later
 * additions.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A schema: a name and the objects (tables) in it. */
public class PMetaPackage {
	private String name;
	private final List<PObjMetaObject> objects = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addMetaObjects(Collection<? extends PObjMetaObject> objs) {
		objects.addAll(objs);
	}

	public List<PObjMetaObject> getMetaObjects() {
		return objects;
	}
}
