/*
 * Adds write paths and write permissions to table metadata. The three permissions start true and
 * subclasses may clear them, while the four paths stay null until their setters run.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.zephyr;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaPackage;

/** A table with the paths and permissions of its writes. */
public class ZephyrTable extends TableMetadata {
	protected boolean insertable = true;
	protected boolean updatable = true;
	protected boolean deletable = true;
	private String getPath;
	private String insertPath;
	private String updatePath;
	private String deletePath;

	public ZephyrTable(MetaPackage owner, String name) {
		super(owner, name);
	}

	public boolean isInsertable() {
		return insertable;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public String getGetPath() {
		return getPath;
	}

	public void setGetPath(String getPath) {
		this.getPath = getPath;
	}

	public String getInsertPath() {
		return insertPath;
	}

	public void setInsertPath(String insertPath) {
		this.insertPath = insertPath;
	}

	public String getUpdatePath() {
		return updatePath;
	}

	public void setUpdatePath(String updatePath) {
		this.updatePath = updatePath;
	}

	/**
	 * With no delete path of its own, the table deletes through its update path: update path set
	 * and delete path null gives the update path, and both null gives null.
	 */
	public String getDeletePath() {
		return deletePath != null ? deletePath : updatePath;
	}

	public void setDeletePath(String deletePath) {
		this.deletePath = deletePath;
	}
}
