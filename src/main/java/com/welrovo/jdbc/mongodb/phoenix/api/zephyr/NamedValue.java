/*
 * Collects values under a key parsed from a spec of the form key=prefix{}suffix. Appended values
 * are joined with commas, and on output the joined text is wrapped in the prefix and suffix when
 * the spec has a {} placeholder. The column-based constructor reads the spec from the column's
 * parameter and keeps that column as the owner.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;

public class NamedValue {

	private final ColumnMetadata owner;
	private final String key;
	private final String prefix;
	private final String suffix;

	private StringBuilder buffer;

	public NamedValue(ColumnMetadata columnDef) {
		this(columnDef, ((ZephyrColumn) columnDef.getColumnDef()).getParameter());
	}

	public NamedValue(String spec) {
		this(null, spec);
	}

	/**
	 * Splits at the first '=' and then at the first "{}" after it; for example "q=name:{}*" gives
	 * key "q", prefix "name:" and suffix "*", while a spec with no '=' becomes the whole key with
	 * no prefix or suffix.
	 */
	private NamedValue(ColumnMetadata owner, String spec) {
		this.owner = owner;
		int equ = spec.indexOf('=');
		String valSpec;
		if (equ == -1) {
			key = spec;
			valSpec = "";
		} else {
			key = spec.substring(0, equ);
			valSpec = spec.substring(equ + 1);
		}
		// Without a "{}" placeholder, both prefix and suffix stay null, so toString returns the
		// joined values bare.
		int brc = valSpec.indexOf("{}");
		if (brc > -1) {
			prefix = valSpec.substring(0, brc);
			suffix = valSpec.substring(brc + 2);
		} else {
			prefix = null;
			suffix = null;
		}
		buffer = null;
	}

	public String name() {
		return key;
	}

	public ColumnMetadata getOwner() {
		return owner;
	}

	public void append(String val) {
		// The first call only creates the builder, so a comma goes before the second and later
		// values; appending "a" and then "b" gives "a,b".
		buffer = buffer == null ? new StringBuilder() : buffer.append(',');
		buffer.append(val);
	}

	public boolean isEmpty() {
		return buffer == null;
	}

	public String value() {
		// Only valid after at least one append, because buffer stays null until then.
		return buffer.toString();
	}

	@Override
	public String toString() {
		if (buffer == null)
			return "";
		StringBuilder sb;
		// With spec "q=name:{}*" and values "a" and "b", this returns "name:a,b*".
		if (prefix == null && suffix == null)
			sb = buffer;
		else {
			sb = new StringBuilder();
			if (prefix != null)
				sb.append(prefix);
			sb.append(buffer);
			if (suffix != null)
				sb.append(suffix);
		}
		return sb.toString();
	}
}
