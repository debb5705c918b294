package com.welrovo.jdbc.sforce.adapter;

class SfQueryInfo {
	private String soqlCommand;

	/**
	 * Both indexes start at -1, meaning the column is absent, until set.
	 */
	private int isDeletedColumnIndex = -1;
	private int lastModifiedTimeColumnIndex = -1;

	SfQueryInfo () {
		super ();
	}

	String getSoqlCommand () {
		return soqlCommand;
	}

	int getSoqlCommandLength () {
		// Throws if no command has been set yet.
		return soqlCommand.length ();
	}

	void setSoqlCommand (String soqlCommand) {
		this.soqlCommand = soqlCommand;
	}

	/**
	 * Index of the query's IsDeleted column, or -1 if there is none.
	 */
	int getIsDeletedColumnIndex () {
		return isDeletedColumnIndex;
	}

	void setIsDeletedColumnIndex (int isDeletedColumnIndex) {
		this.isDeletedColumnIndex = isDeletedColumnIndex;
	}

	/**
	 * Index of the query's last-modified time column, or -1 if there is none.
	 */
	int getLastModifiedTimeColumnIndex () {
		return lastModifiedTimeColumnIndex;
	}

	void setLastModifiedTimeColumnIndex (int lastModifiedTimeColumnIndex) {
		this.lastModifiedTimeColumnIndex = lastModifiedTimeColumnIndex;
	}
}
