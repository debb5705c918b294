package com.welrovo.jdbc.oracleservicecloud.soap;

import java.util.ArrayList;
import java.util.List;

/** A named item in a hierarchy, with the chain of its parents from the top. */
public class NamedIdHierarchy extends NamedId {
	/**
	 * The list is never replaced, so callers fill it in place through getParents.
	 */
	private final List<NamedId> parents = new ArrayList<>();

	public List<NamedId> getParents() {
		return parents;
	}
}
