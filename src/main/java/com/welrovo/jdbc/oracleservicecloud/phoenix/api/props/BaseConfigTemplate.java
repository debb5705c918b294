/*
 * Holds the value lists that configuration options share, and an empty property scope template
 * kept per instance under a local class name. The nested Validators class offers a table list
 * check for the SubtractTables option.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.props;

import com.ellefen.portal.api.FactoryAPI;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyScope;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;

/**
 * Template of the configuration (schema map) options of a driver, with the value lists the
 * drivers share.
 */
public class BaseConfigTemplate {
	public static final String[] CUSTOM_PREFIX_CHOICES = { "Include", "Strip" };
	public static final String[] CUSTOM_SUFFIX_CHOICES = { "Include", "Strip" };
	public static final String[] DELETED_ROWS_BEHAVIOR_CHOICES = { "Exclude", "Include" };
	public static final String[] IDENTIFIER_CASE_CHOICES = { "Upper", "Lower", "Mixed" };
	public static final String[] QUALIFY_NORMALIZED_NAMES_CHOICES = { "No", "Yes" };
	public static final String[] SCHEMA_FORMAT_CHOICES = { "Mixed", "Relational", "Flat" };
	public static final String[] SPECIAL_CHAR_BEHAVIOR_CHOICES = { "Strip", "Include" };

	/** Validators for the shared option kinds. */
	public static final class Validators {
		/** A comma separated list of table names, each optionally qualified by a schema. */
		public static final PropertyValidator TABLE_LIST = new PropertyValidator() {
			@Override
			public void validate(FactoryAPI api, PropertyScope scope, ConnectionProperties props) throws ServiceException {
				// Reads SubtractTables whichever property the validator is attached to; an unset
				// value passes.
				String list = props.getString("SubtractTables");
				if (list == null) {
					return;
				}
				// Each entry between commas is trimmed and must be one part, or two parts joined
				// by a dot, with no dot or whitespace inside a part. For example, "t1, s.t2"
				// passes. "a.b.c", "a b" and "a,,b" fail with error 9087 naming SubtractTables.
				for (String name : list.split(",")) {
					if (!name.trim().matches("[^.\\s]+(\\.[^.\\s]+)?")) {
						throw ErrorUtils.createException(9087, "SubtractTables");
					}
				}
			}
		};

		/**
		 * Only holds static validators, so it is never instantiated.
		 */
		private Validators() {
		}
	}

	private final String localClassName;
	private final PropertyScope template = new PropertyScope();

	protected BaseConfigTemplate(String localClassName) {
		this.localClassName = localClassName;
	}

	public PropertyScope getTemplate() {
		return template;
	}

	public String getLocalClassName() {
		return localClassName;
	}
}
