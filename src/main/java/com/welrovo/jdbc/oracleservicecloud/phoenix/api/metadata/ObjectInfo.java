/*
 * Stores which operations the service allows on a native object, each through a getter and a
 * setter of the same name that takes a boolean. Querying starts allowed, while insert, update and
 * delete start disallowed until they are set.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

/** A native object with what the service allows on it. */
public abstract class ObjectInfo extends ContainerObject {
	private boolean query = true;
	private boolean insert;
	private boolean update;
	private boolean delete;

	public boolean canQuery() {
		return query;
	}

	public void canQuery(boolean b) {
		query = b;
	}

	public boolean canInsert() {
		return insert;
	}

	public void canInsert(boolean b) {
		insert = b;
	}

	public boolean canUpdate() {
		return update;
	}

	public void canUpdate(boolean b) {
		update = b;
	}

	public boolean canDelete() {
		return delete;
	}

	public void canDelete(boolean b) {
		delete = b;
	}
}
