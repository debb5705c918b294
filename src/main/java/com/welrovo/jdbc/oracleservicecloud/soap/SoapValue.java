package com.welrovo.jdbc.oracleservicecloud.soap;

import java.util.ArrayList;
import java.util.List;

/** The value of one element: a single value, or a list for the list types. */
public class SoapValue {
	private AttributeType dataType;
	private Object value;
	private final List<Object> valueList = new ArrayList<>();

	public SoapValue() {
	}

	public SoapValue(AttributeType dataType) {
		this.dataType = dataType;
	}

	public AttributeType getDataType() {
		return dataType;
	}

	public void setDataType(AttributeType dataType) {
		this.dataType = dataType;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * These typed overloads fill the same field as setValue(Object); they only change which method
	 * the compiler picks.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public void setValue(NamedId value) {
		this.value = value;
	}

	public void setValue(SoapObject value) {
		this.value = value;
	}

	public List<Object> getValueList() {
		return valueList;
	}

	public boolean isList() {
		// A value counts as a list once items were added, or when its type name ends in _LIST even
		// while the list is empty.
		return !valueList.isEmpty() || (dataType != null && dataType.name().endsWith("_LIST"));
	}

	@Override
	public String toString() {
		return isList() ? valueList.toString() : String.valueOf(value);
	}
}
