/*
 * Column metadata for a report. The constructor looks up the native type id once through the type
 * factory to fix the SQL type and accessor. Display name, value, description, default, precision,
 * scale and nullability are filled in later through the setters.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnBase;

/**
 * Column Metadata for a report returned from SFORCE
 * 
 *
 */
class SfMetaReportColumn extends ColumnBase {
	static String footprint = "$Revision$";

	private final String actualName;
	private String displayName;
	/**
	 * Starts as an empty string rather than null, so getValue returns "" until setValue is called.
	 */
	private String value = "";

	SfAccessor<?> accessor;

	private final int nativeTypeId;

	SfMetaReportColumn (String name, int dataType, SfTypeFactory typeFactory) {
		super ();
		actualName = name;
		nativeTypeId = dataType;
		SfType t = typeFactory.getType (nativeTypeId);
		sqlType = t.getSqlType ();
		accessor = (SfAccessor<?>) t.getAccessor ();
	}

	int getNativeTypeId () {
		return nativeTypeId;
	}

	String getDisplayName () {
		return displayName;
	}

	void setDisplayName (String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Appends each piece to the current display name; when no name is set yet, the piece becomes
	 * the name.
	 */
	void appendDisplayName (String displayName) {
		if (this.displayName == null) {
			this.displayName = displayName;
		} else {
			this.displayName = this.displayName + displayName;
		}
	}

	void setDefaultValue (String value) {
		defaultValue = value;
	}

	String getActualName () {
		return actualName;
	}

	void setDescription (String description) {
		this.description = description;
	}

	String getValue () {
		return value;
	}

	void setValue (String value) {
		this.value = value;
	}

	/**
	 * For a given parameter name, append or increment a numeric to make it
	 * unique
	 * 
	 * @param name
	 *            The parameter name input
	 */
	static String fixDuplicateName (String name) {
		// An empty name makes charAt(-1) throw StringIndexOutOfBoundsException.
		char lastChar = name.charAt (name.length () - 1);
		if (!Character.isDigit (lastChar)) {
			return name + '1';
		}
		int lastDigit = Character.digit (lastChar, 10);
		// A trailing 9 gets a 1 appended instead of carrying, so "NAME9" becomes "NAME91". By
		// contrast "NAME3" becomes "NAME4" and "NAME" becomes "NAME1".
		if (lastDigit == 9) {
			return name + '1';
		}
		return (name.substring (0, name.length () - 1) + (lastDigit + 1));
	}

	public void setPrecision (Integer value) {
		precision = value;
	}

	public void setScale (Integer value) {
		scale = value;
	}

	public void setIsNullable (boolean value) {
		nullable = value;
	}

	public SfAccessor<?> getAccessor () {
		return accessor;
	}

}
