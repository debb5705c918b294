/*
 * Holds a schema-level package of endpoint metadata objects built from a catalog. Each new object
 * is created as a ZephyrTable when the catalog's factory is a ZephyrFactory, and as a plain
 * ApiEndpoint otherwise. Removal and existence checks work on the inherited name map
 * metaObjectMap. Removal also drops the object from the metaObjects collection so the two stay in
 * step.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrTable;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ApiSchemaNode extends MetaPackage {

	protected final AbstractPhoenixDriver factory;

	public ApiSchemaNode(NativeMetadataAdapter catalog) {
		super(catalog);
		this.factory = catalog.getFactory();
	}

	@Override
	public ApiEndpoint createNativeMetaObject() {
		// Both createNativeMetaObject overloads choose the class the same way; the second ignores
		// its source object and start field.
		if (factory instanceof ZephyrFactory)
			return (new ZephyrTable(this));
		return (new ApiEndpoint(this));
	}

	public AbstractPhoenixDriver getFactory() {
		return factory;
	}

	public Object removeMetaObject(String fullName) {
		return (removeMetaObject(fullName, false));

	}

	public Object removeMetaObject(String fullName, boolean ignoreCase) {
		MetaObject metaobject = null;
		if (!ignoreCase) {
			metaobject = metaObjectMap.get(fullName);
			metaObjectMap.remove(fullName);
		} else {
			// The case-insensitive path scans entries and removes through the iterator so the map
			// is not modified mid-iteration. The loop stops at the first match, so when names
			// differ only by case just one of them is removed.
			Set<?> tableSet = metaObjectMap.entrySet();
			for (Iterator<?> i = tableSet.iterator(); metaobject == null && i.hasNext();) {
				Map.Entry<?, ?> table = (Map.Entry<?, ?>) i.next();
				if (((String) table.getKey()).equalsIgnoreCase(fullName)) {
					metaobject = (MetaObject) table.getValue();
					i.remove();
				}
			}
		}
		// A null result means nothing matched, and the list is touched only when an object was
		// found; the removed object or null is returned.
		if (metaobject != null)
			metaObjects.remove(metaobject);
		return (metaobject);
	}

	public boolean existsIgnoreCase(String tableName) {
		Set<String> keys = metaObjectMap.keySet();

		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			String localTableName = it.next();

			if (localTableName.equalsIgnoreCase(tableName)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public MetaObject createNativeMetaObject(MetaObject sourceMetaObject, MetaField pseudoStartField) {
		if (factory instanceof ZephyrFactory)
			return (new ZephyrTable(this));
		return (new ApiEndpoint(this));
	}
}
