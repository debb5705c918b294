/*
 * A table of a REST package: a TableMetadata built from its owning package and its table name.
 */
package com.welrovo.jdbc.eloqua.phoenix.api;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.TableMetadata;

public class RestMetaObject extends TableMetadata {
	public RestMetaObject(MetaPackage owner, String name) {
		super(owner, name);
	}
}
