package com.welrovo.jdbc.eloqua.phoenix.api.metadata;

import com.welrovo.jdbc.eloqua.phoenix.api.NativeMetaData;

import java.util.ArrayList;
import java.util.List;

/** A group of tables of the service (one schema of the SQL engine). */
public class MetaPackage {
	protected final NativeMetaData metaData;
	/**
	 * Null until setName is called.
	 */
	private String name;
	private final List<MetaObject> objects = new ArrayList<>();

	public MetaPackage(NativeMetaData metaData) {
		this.metaData = metaData;
	}

	public NativeMetaData getMetaData() {
		return metaData;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addMetaObjects(List<MetaObject> more) {
		for (MetaObject o : more) {
			// Names already present, in any case, are skipped, including repeats within more.
			if (getMetaObject(o.getName()) == null) {
				objects.add(o);
			}
		}
	}

	public List<MetaObject> getMetaObjects() {
		// The live list; adding through it skips the name check.
		return objects;
	}

	/** The table of a name, in any case; null where there is none. */
	public MetaObject getMetaObject(String name) {
		for (MetaObject o : objects) {
			if (o.getName().equalsIgnoreCase(name)) {
				return o;
			}
		}
		return null;
	}
}
