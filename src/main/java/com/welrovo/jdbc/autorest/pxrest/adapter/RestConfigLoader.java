package com.welrovo.jdbc.autorest.pxrest.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welrovo.jdbc.autorest.phoenix.api.core.PhoenixAction;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyBag;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the tables of a REST driver: those of a REST configuration file (RESTConfigFile or
 * Config), and the one sampled from RESTSamplePath (or Sample) named by Table. A configuration
 * file is a JSON object whose members are tables, each a path or an object with "path", "root"
 * (where the rows sit), "columns" (name: type or {"type", "path"}) and "onStatus" (status:
 * "retry", "empty" or "fail"); members starting with # are settings ("#version"). A table without
 * columns gets them by sampling its first page: nested objects flatten into columns named by
 * their path, arrays become JSON text, and each column takes the narrowest type all its sampled
 * values fit.
 */
public class RestConfigLoader {
	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
	private static final Pattern TIMESTAMP = Pattern.compile("\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?(Z|[+-]\\d{2}:?\\d{2})?");
	private static final Pattern TYPE = Pattern.compile("(\\w+)\\s*(?:\\(\\s*(\\d+)\\s*\\))?");

	protected final RestMetaData metaData;
	private String version;

	protected RestConfigLoader(final RestMetaData metaData) {
		this.metaData = metaData;
	}

	/** The version the configuration file names, or null. */
	public String getVersion() {
		return version;
	}

	private static SQLException configError(RestSession session, String message) {
		return session.error(message, "08001", session.getConfigErrorCode());
	}

	public List<RestTable> load(RestSession session, PropertyBag props) throws SQLException {
		List<RestTable> tables = new ArrayList<>();
		URI config = props.getURI("RESTConfigFile") != null ? props.getURI("RESTConfigFile") : props.getURI("Config");
		if (config != null) {
			JsonNode root = read(session, config);
			for (Iterator<Map.Entry<String, JsonNode>> it = root.fields(); it.hasNext();) {
				Map.Entry<String, JsonNode> e = it.next();
				if (e.getKey().equals("#version")) {
					version = e.getValue().asText();
				} else if (!e.getKey().startsWith("#")) {
					tables.add(configured(session, props, e.getKey(), e.getValue()));
				}
			}
		}
		URI sample = props.getURI("RESTSamplePath") != null ? props.getURI("RESTSamplePath") : props.getURI("Sample");
		if (sample != null) {
			String name = props.getString("Table");
			if (name == null) {
				String[] segments = sample.getPath().split("/");
				name = segments.length == 0 ? "SAMPLE" : segments[segments.length - 1];
			}
			RestTable t = new RestTable(identifier(props, name), sample.toString(), props.getString("JSONRoot"));
			sampleColumns(session, props, t);
			tables.add(t);
		}
		if (tables.isEmpty()) {
			throw configError(session, "No tables: give a REST configuration file (RESTConfigFile) or a sample path (RESTSamplePath)");
		}
		String subtract = props.getString("SubtractTables");
		if (subtract != null) {
			Set<String> names = new HashSet<>();
			for (String n : subtract.split(",")) {
				names.add(identifier(props, n));
			}
			tables.removeIf(t -> names.contains(t.getName()));
		}
		Set<String> names = new HashSet<>();
		for (RestTable t : tables) {
			if (!names.add(t.getName()) || metaData.getRoutineNames().contains(t.getName())) {
				throw configError(session, "Table name " + t.getName() + " is used twice");
			}
		}
		return tables;
	}

	/** The configuration file: a local file (a path or file: URI) or a document the service serves. */
	private JsonNode read(RestSession session, URI config) throws SQLException {
		JsonNode root;
		if (config.getScheme() == null || config.getScheme().equalsIgnoreCase("file")) {
			try {
				byte[] content = Files.readAllBytes(config.getScheme() == null ? Paths.get(config.getPath()) : Paths.get(config));
				root = new ObjectMapper().readTree(content);
			} catch (IOException e) {
				throw configError(session, "Cannot read the REST configuration file " + config + ": " + e.getMessage());
			}
		} else {
			root = session.fetch(config.toString(), null);
		}
		if (root == null || !root.isObject()) {
			throw configError(session, "The REST configuration file " + config + " is not a JSON object");
		}
		return root;
	}

	private RestTable configured(RestSession session, PropertyBag props, String name, JsonNode def) throws SQLException {
		if (def.isTextual()) {
			RestTable t = new RestTable(identifier(props, name), def.asText(), props.getString("JSONRoot"));
			sampleColumns(session, props, t);
			return t;
		}
		if (!def.isObject() || !def.path("path").isTextual()) {
			throw configError(session, "Table " + name + " of the REST configuration has no path");
		}
		RestTable t = new RestTable(identifier(props, name), def.get("path").asText(),
				def.path("root").isTextual() ? def.get("root").asText() : props.getString("JSONRoot"));
		for (Iterator<Map.Entry<String, JsonNode>> it = def.path("onStatus").fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			PhoenixAction action;
			switch (e.getValue().asText().toLowerCase(Locale.ROOT)) {
			case "retry":
				action = PhoenixAction.RETRY_ACTION;
				break;
			case "empty":
				action = PhoenixAction.EMPTY_ACTION;
				break;
			case "fail":
				action = PhoenixAction.FAIL_ACTION;
				break;
			default:
				throw configError(session, "Unknown action " + e.getValue() + " for status " + e.getKey() + " of table " + name);
			}
			try {
				t.getActions().put(Integer.valueOf(e.getKey()), Collections.singletonList(action));
			} catch (NumberFormatException ex) {
				throw configError(session, "Status " + e.getKey() + " of table " + name + " is not a number");
			}
		}
		if (!def.has("columns")) {
			sampleColumns(session, props, t);
			return t;
		}
		for (Iterator<Map.Entry<String, JsonNode>> it = def.get("columns").fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			JsonNode c = e.getValue();
			String typeText = c.isTextual() ? c.asText() : c.path("type").asText("VARCHAR");
			String[] path = c.path("path").isTextual() ? c.get("path").asText().split("\\.") : new String[] {e.getKey()};
			Matcher m = TYPE.matcher(typeText.trim());
			RestType type = m.matches() ? RestTypeFactory.INSTANCE.getType(m.group(1)) : null;
			if (type == null) {
				throw configError(session, "Unknown type " + typeText + " of column " + e.getKey() + " in table " + name);
			}
			int size = !type.isSized() ? 0 : m.group(2) != null ? Integer.parseInt(m.group(2))
					: props.getInt(type.getSqlType() == Types.VARCHAR ? "MaxVarcharSize" : "MaxBinarySize");
			t.getColumns().add(new RestColumn(identifier(props, e.getKey()), type.getSqlType(), size, path));
		}
		return t;
	}

	/** A name as an identifier: special characters stripped (SpecialCharBehavior) and upper-cased (UppercaseIdentifiers). */
	protected String identifier(PropertyBag props, String name) {
		String id = "Strip".equals(props.getString("SpecialCharBehavior")) ? name.replaceAll("[^\\p{Alnum}_]", "") : name;
		if (id.isEmpty()) {
			id = "COLUMN";
		}
		return props.getBoolean("UppercaseIdentifiers") ? id.toUpperCase(Locale.ROOT) : id;
	}

	/** What the sampled values of one column were. */
	private static final class Observed {
		final String[] path;
		boolean integer, bigint, number, bool, text, date, timestamp, json;
		int longest;

		Observed(String[] path) {
			this.path = path;
		}

		void add(JsonNode v) {
			if (v.isNull()) {
				return;
			}
			if (v.isContainerNode()) {
				json = true;
				longest = Math.max(longest, v.toString().length());
				return;
			}
			String s = v.asText();
			longest = Math.max(longest, s.length());
			if (v.isIntegralNumber()) {
				if (v.canConvertToInt()) {
					integer = true;
				} else {
					bigint = true;
				}
			} else if (v.isNumber()) {
				number = true;
			} else if (v.isBoolean()) {
				bool = true;
			} else if (DATE.matcher(s).matches()) {
				date = true;
			} else if (TIMESTAMP.matcher(s).matches()) {
				timestamp = true;
			} else {
				text = true;
			}
		}

		/** The narrowest type all values fit; text where they are of different kinds. */
		int type(PropertyBag props) {
			boolean numeric = integer || bigint || number;
			int kinds = (numeric ? 1 : 0) + (bool ? 1 : 0) + (date ? 1 : 0) + (timestamp ? 1 : 0) + (text ? 1 : 0);
			if (json) {
				return "Varchar".equals(props.getString("JSONType")) ? Types.VARCHAR : Types.LONGVARCHAR;
			}
			if (kinds != 1) {
				return (kinds == 2 && date && timestamp) ? Types.TIMESTAMP : Types.VARCHAR;
			}
			if (numeric) {
				return number ? Types.DOUBLE : bigint ? Types.BIGINT : Types.INTEGER;
			}
			return bool ? Types.BOOLEAN : date ? Types.DATE : timestamp ? Types.TIMESTAMP : Types.VARCHAR;
		}
	}

	private void sampleColumns(RestSession session, PropertyBag props, RestTable table) throws SQLException {
		Map<String, Observed> observed = new LinkedHashMap<>();
		for (JsonNode row : session.sample(table)) {
			observe(row, new String[0], observed, props.getInt("SchemaDepth"));
		}
		if (observed.isEmpty()) {
			throw configError(session, "The sample of table " + table.getName() + " (" + table.getPath() + ") has no rows to build columns from");
		}
		Set<String> names = new HashSet<>();
		for (Observed o : observed.values()) {
			String name = identifier(props, String.join("_", o.path));
			for (int n = 2; !names.add(name); n++) {
				name = identifier(props, String.join("_", o.path)) + n;
			}
			int type = o.type(props);
			int size = type != Types.VARCHAR ? 0
					: SizeValidators.size(props.getString("DefaultVarcharSize"), o.longest, props.getInt("MinVarcharSize"), props.getInt("MaxVarcharSize"));
			table.getColumns().add(new RestColumn(name, type, size, o.path));
		}
	}

	/** Notes a row's members: objects flatten into their members down to SchemaDepth levels. */
	private static void observe(JsonNode node, String[] path, Map<String, Observed> observed, int depth) {
		for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			String[] p = Arrays.copyOf(path, path.length + 1);
			p[path.length] = e.getKey();
			if (e.getValue().isObject() && path.length < depth) {
				observe(e.getValue(), p, observed, depth);
			} else {
				observed.computeIfAbsent(String.join("\u0000", p), k -> new Observed(p)).add(e.getValue());
			}
		}
	}
}
