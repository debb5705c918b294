package com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.AbstractAdapterFactory;

/** The resource path a table is read and written through. */
public class ZephyrEndPoint extends MetadataConstant {
	private final boolean readOnly;

	/**
	 * The path may still hold {name} placeholders; resolve fills them.
	 */
	public ZephyrEndPoint(AbstractAdapterFactory factory, String path, boolean readOnly) {
		super(path);
		this.readOnly = readOnly;
	}

	public String getPath() {
		return getUriText();
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
