package com.welrovo.jdbc.oracleservicecloud.soap;

/** One value of a named-ID hierarchy: ID, name and the ID of its parent (null at the top). */
public class HierarchyValue {
	/**
	 * Fixed at construction; any of the three may be null.
	 */
	private final Long id;
	private final String name;
	private final Long parentId;

	public HierarchyValue(Long id, String name, Long parentId) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Long getParentId() {
		return parentId;
	}
}
