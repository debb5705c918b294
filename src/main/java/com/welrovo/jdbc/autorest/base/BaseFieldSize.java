package com.welrovo.jdbc.autorest.base;

/**
 * The largest size a column's values may have (characters or bytes); 0 for no limit.
 */
public class BaseFieldSize {
	private final int size;

	public BaseFieldSize(int size) {
		// Not checked. A negative size also means no limit, since BaseData cuts only above 0.
		this.size = size;
	}

	public int getSize() {
		return size;
	}
}
