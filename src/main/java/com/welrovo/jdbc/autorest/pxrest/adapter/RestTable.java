package com.welrovo.jdbc.autorest.pxrest.adapter;

import com.welrovo.jdbc.autorest.phoenix.api.core.PhoenixAction;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.MetaTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table read from a REST endpoint: the endpoint's path (or URL), where the rows sit in its JSON
 * (a dotted path, or null to find them), and what to do on given response statuses.
 */
public class RestTable extends MetaTable {
	/**
	 * The endpoint's path or URL, as given; nothing here checks or resolves it.
	 */
	private final String path;
	private final String root;
	/**
	 * Keyed by response status. The map is created empty and returned as is by getActions, so
	 * callers fill it through the getter.
	 */
	private final Map<Integer, List<PhoenixAction>> actions = new HashMap<>();

	public RestTable(String name, String path, String root) {
		super(name);
		this.path = path;
		this.root = root;
	}

	public String getPath() {
		return path;
	}

	public String getRoot() {
		return root;
	}

	public Map<Integer, List<PhoenixAction>> getActions() {
		return actions;
	}
}
