package com.welrovo.jdbc.oracleservicecloud.soap;

/** A reference to a named item: its ID and its name. */
public class NamedId {
	private Long id;
	private String name;

	public NamedId() {
	}

	public NamedId(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Shows the name when it is set, else the ID; with both null it prints "null".
		return name != null ? name : String.valueOf(id);
	}
}
