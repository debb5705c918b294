package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.ParameterBase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameter metadata for a report
 * 
 *
 */
class SfMetaReportParameter extends ParameterBase {
	static String footprint = "$Revision$";

	private final String actualName;
	private String displayName;
	/**
	 * Empty rather than null until set.
	 */
	private String value = "";
	private Map<String, String> choices;

	SfAccessor<?> accessor;

	SfMetaReportParameter (String name) {
		super ();
		actualName = name;
		// VARCHAR until setNativeType replaces it.
		sqlType = java.sql.Types.VARCHAR;
	}

	void setNativeType (int dataType) {
		SfType t = SfTypeFactory.INSTANCE.getType (dataType);
		sqlType = t.getSqlType ();
		accessor = (SfAccessor<?>) t.getAccessor ();
	}

	String getDisplayName () {
		return displayName;
	}

	void setDisplayName (String displayName) {
		this.displayName = displayName;
	}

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

	void addChoice (String displayName, String actualValue) {
		if (choices == null) {
			// Insertion order is kept so getChoice indexes follow the order choices were added; a
			// repeated display name replaces its value in place.
			choices = new LinkedHashMap<String, String> ();
		}
		choices.put (displayName, actualValue);
	}

	@Override
	public int getChoiceCount () {
		if (choices == null) {
			return 0;
		}
		return choices.size ();
	}

	boolean doesChoiceExist (String displayName) {
		if (choices == null) {
			return false;
		}
		return choices.containsKey (displayName);
	}

	/**
	 * Matching the passed-in display name, find and return the corresponding
	 * actual value. First the display name is looked up; if that fails, the
	 * first actual value equal to it ignoring case is returned. If that doesn't
	 * work, we return null.
	 * 
	 * @param displayName
	 *            The string to match for mapping
	 * @return The matching String
	 */
	String mapChoiceDisplayNameToActualValue (String displayName) {
		// choices must be non-null here; a parameter with no choices throws.
		String choice = choices.get (displayName);
		if (choice == null) {
			for (String value : choices.values ()) {
				if (displayName.equalsIgnoreCase (value)) {
					choice = value;
					break;
				}
			}
		}
		return choice;
	}

	@Override
	public String getChoice (int index) {
		// Linear walk in insertion order; an index out of range gives null, but no choices at all
		// throws.
		for (String choice : choices.values ()) {
			if (index-- == 0) {
				return choice;
			}
		}
		return null;
	}

	/**
	 * For a given parameter name, append or increment a numeric to make it
	 * unique
	 * 
	 * @param name
	 *            The parameter name input
	 */
	static String fixDuplicateName (String name) {
		// Same rule as the column version: "A" to "A1", "A1" to "A2", "A9" to "A91"; an empty name
		// throws.
		char lastChar = name.charAt (name.length () - 1);
		if (!Character.isDigit (lastChar)) {
			return name + '1';
		}
		int lastDigit = Character.digit (lastChar, 10);
		if (lastDigit == 9) {
			return name + '1';
		}
		return (name.substring (0, name.length () - 1) + (lastDigit + 1));
	}
}
