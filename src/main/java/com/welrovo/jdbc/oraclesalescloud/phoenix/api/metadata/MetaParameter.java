package com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.DataType;

/** A parameter of a resource path: its name and type; the path template names it as {name}. */
public class MetaParameter {
	private final String name;
	private final DataType type;

	public MetaParameter(String name, DataType type) {
		this.name = name;
		this.type = type;
	}

	public DataType getType() {
		return type;
	}

	/**
	 * Returns the bare name, without the braces the path template writes around it.
	 */
	public String toParameterString() {
		return name;
	}
}
