package com.welrovo.jdbc.eloqua.phoenix.api.core;

/** The body of a write, with the id of the row where the body already names it. */
public class Payload {
	private String content;
	/**
	 * Null until setRowId is called; nothing here ties it to content.
	 */
	private Object rowId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Object getRowId() {
		return rowId;
	}

	public void setRowId(Object rowId) {
		this.rowId = rowId;
	}
}
