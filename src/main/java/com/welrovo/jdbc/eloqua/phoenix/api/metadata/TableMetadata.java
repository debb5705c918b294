/*
 * A MetaObject with no added state or behaviour.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.metadata;

public class TableMetadata extends MetaObject {
	public TableMetadata(MetaPackage owner, String name) {
		super(owner, name);
	}
}
