package com.welrovo.jdbc.eloqua.phoenix.api.props;

import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyTemplate;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyValidator;

/** The configuration (schema map) properties of a driver. */
public class ConfigTemplate {
	/**
	 * Choice lists read by name from outside; this class never checks a value against them.
	 */
	public static final String[] CUSTOM_PREFIX_VALUES = {"Include", "Strip"};
	public static final String[] CUSTOM_SUFFIX_VALUES = {"Include", "Strip"};
	public static final String[] DELETED_ROWS_BEHAVIOR_VALUES = {"Exclude", "Include"};
	public static final String[] IDENTIFIER_CASE_VALUES = {"Upper", "Lower", "Mixed"};
	public static final String[] QUALIFY_NORMALIZED_NAMES_VALUES = {"No", "Yes"};
	public static final String[] SCHEMA_FORMAT_VALUES = {"Mixed", "Flat", "Normalized"};
	/** Strip drops the characters other than letters, digits and '_' from names; Replace puts '_' for them. */
	public static final String[] SPECIAL_CHAR_BEHAVIOR_VALUES = {"Strip", "Include", "Replace"};
	private final String messagesName;
	/**
	 * Created empty with each template; nothing in this class fills it.
	 */
	private final PropertyTemplate template = new PropertyTemplate();

	public ConfigTemplate(String messagesName) {
		// Only stored and handed back by getMessagesName.
		this.messagesName = messagesName;
	}

	public PropertyTemplate getTemplate() {
		return template;
	}

	public String getMessagesName() {
		return messagesName;
	}

	public static class Validators {
		/** A comma separated list of table names: trimmed. */
		public static final PropertyValidator TABLE_LIST = new TrimValidator();
	}
}
