package com.welrovo.jdbc.oraclesalescloud.phoenix.api.props;

import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.PropertyTemplate;

/** A driver's property template, with the choice lists its properties use. */
public class ConfigTemplate {
	protected static final String[] CUSTOM_PREFIX_MODE = { "Include", "Strip" };
	protected static final String[] CUSTOM_SUFFIX_MODE = { "Include", "Strip" };
	protected static final String[] DELETED_ROWS_MODE = { "Exclude", "Include" };
	protected static final String[] IDENTIFIER_CASE_MODE = { "Upper", "Lower", "Mixed" };
	protected static final String[] QUALIFY_NAMES_MODE = { "No", "Yes" };
	protected static final String[] SCHEMA_FORMAT_MODE = { "Mixed", "Flat" };
	protected static final String[] SPECIAL_CHAR_MODE = { "Strip", "Include" };

	/**
	 * Handlers shared by the templates. For TABLE_LIST, " A , B ,C " becomes "A,B,C".
	 */
	public static final class Handlers {
		private Handlers() {
		}

		/** A comma-separated list of table names, blanks around the names dropped. */
		public static final PropertyHandler TABLE_LIST = (name, value) -> String.join(",", value.trim().split("\\s*,\\s*"));
	}

	/**
	 * Each template object owns one PropertyTemplate, which getTemplate returns as is.
	 */
	private final PropertyTemplate template = new PropertyTemplate();

	/** messagesBase: the base name of the driver's message classes (its ...LocalMessages). */
	protected ConfigTemplate(String messagesBase) {
	}

	public PropertyTemplate getTemplate() {
		return template;
	}
}
