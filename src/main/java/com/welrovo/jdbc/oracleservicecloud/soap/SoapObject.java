package com.welrovo.jdbc.oracleservicecloud.soap;

import java.util.ArrayList;
import java.util.List;

/** An object of the service: its class, its ID (once it exists) and its elements. */
public class SoapObject implements RowObject {
	private ClassFilter type;
	private Long id;
	/**
	 * getFields and getElements both return this same live list, so adding through either one
	 * changes the object.
	 */
	private final List<SoapElement> fields = new ArrayList<>();

	@Override
	public ClassFilter getType() {
		return type;
	}

	public void setClassFilter(ClassFilter type) {
		this.type = type;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<SoapElement> getFields() {
		return fields;
	}

	public List<SoapElement> getElements() {
		return fields;
	}

	/** The element of that name, or null. */
	public SoapElement getField(String name) {
		// When a name repeats, the first element in read order wins, and names are compared
		// case-sensitively.
		for (SoapElement e : fields) {
			if (e.getName().equals(name)) {
				return e;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return (type == null ? "?" : type.getTypeName()) + (id == null ? "" : "#" + id) + fields;
	}
}
