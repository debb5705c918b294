package com.welrovo.jdbc.eloqua.phoenix.api.props;

import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyTemplate;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyValidator;

/** The configuration (schema map) properties of a driver. */
public class ConfigTemplate {
	private final String messagesName;
	private final PropertyTemplate template = new PropertyTemplate();

	public ConfigTemplate(String messagesName) {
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
