/*
 * Makes tables owned by this package: createNativeMetaObject() gives one with a null name, and the
 * two-argument form gives one named after the given MetaObject, whose other details are not
 * carried over.
 */
package com.welrovo.jdbc.eloqua.phoenix.api;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaContext;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaPackage;

/** A package of REST tables. */
public class RestPackage extends MetaPackage {
	public RestPackage(RestMetaData metaData) {
		super(metaData);
	}

	public RestMetaObject createNativeMetaObject() {
		return new RestMetaObject(this, null);
	}

	public MetaObject createNativeMetaObject(MetaObject metaObject, MetaContext caller) {
		return new RestMetaObject(this, metaObject.getName());
	}
}
