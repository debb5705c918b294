/*
 * Describes one filter of an analytics report: its name, its prompt, its operator and data type as
 * named IDs, editable and required flags, and a list of values. Operator and data type start as
 * empty NamedId objects rather than null, and both flags start as FALSE. The getters therefore
 * return non-null values until a setter is given null.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsReportFilter {
	/** Whether a filter may be changed and whether it must be given. */
	public static class Attributes {
		private Boolean editable = Boolean.FALSE;
		private Boolean required = Boolean.FALSE;

		public Boolean getEditable() {
			return editable;
		}

		public void setEditable(Boolean editable) {
			this.editable = editable;
		}

		public Boolean getRequired() {
			return required;
		}

		public void setRequired(Boolean required) {
			this.required = required;
		}
	}

	private String name;
	private String prompt;
	private NamedId operator = new NamedId();
	private NamedId dataType = new NamedId();
	private final Attributes attributes = new Attributes();
	/**
	 * The list is final and returned as is, so values are added through getValues().
	 */
	private final List<String> values = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public NamedId getOperator() {
		return operator;
	}

	public void setOperator(NamedId operator) {
		this.operator = operator;
	}

	public NamedId getDataType() {
		return dataType;
	}

	public void setDataType(NamedId dataType) {
		this.dataType = dataType;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public List<String> getValues() {
		return values;
	}
}
