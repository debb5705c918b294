/*
 * Builds the driver's table catalog from each enabled module's REST describe document, with one
 * table per top-level resource and, recursively, one per child resource, all in a single package
 * named after the driver. initializeNativeMetaData drives the walk. For each table it first reads
 * primary-key and finder data from the collection node, then turns the attributes into field
 * definitions, then descends into children. The maps shared between these steps are keyed mostly
 * by upper-cased table name, so a table's key lists must be filled before its columns are built,
 * and a parent's path key must be settled before its children are. Each child endpoint embeds its
 * parent's path key as a parameter, and each child also gets one field per path key of its
 * ancestors.
 */
package com.welrovo.jdbc.oraclesalescloud.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.http.client.methods.HttpGet;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.PConnection;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.Authentication;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.JsonHelper;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.ErrorUtil;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.AdapterException;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.AbstractAdapterFactory;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.AbstractMetaData;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.NativeMetaObject;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PObjMetaObject;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PMetaPackage;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.MetaParameter;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PMetaOptions;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.NativePackage;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.DataType;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrMetaTable;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.ConfigOptions;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OracleSalesCloudMetaData extends AbstractMetaData {
	public static final int expectedVersion = 2;

	/**
	 * Both factory methods of the returned package create a ZephyrMetaTable bound to that package;
	 * the second ignores the metaObject and options passed in.
	 */
	protected PMetaPackage createNativePackage() {
		return new NativePackage(this) {
			public NativeMetaObject createNativeMetaObject() {
				return new ZephyrMetaTable(this);
			}

			public PObjMetaObject createNativeMetaObject(PObjMetaObject metaObject, PMetaOptions options) {
				return new ZephyrMetaTable(this);
			}
		};
	}

	/**
	 * Name and converted type of a key column; the pair ("", "") is the placeholder for a table
	 * with no key, and the ancestor loop in addChildrenTables skips it.
	 */
	class PrimaryKey {

		@Override
		public String toString() {
			return "name :" + _name + " type:" + type;
		}
		public PrimaryKey(String _name,String type) {
			this._name = _name;
			this.type = type;
		}
		private final String _name;
		private final String type;

	}

	/**
	 * The presence of a key (upper-cased table name, parent_child for children) marks the table as
	 * processed. A resource already seen in one module is then skipped in later ones. While
	 * columns are built, the set holds upper-cased column names so duplicates are dropped; it is
	 * cleared afterwards.
	 */
	private final HashMap<String, HashSet<String>> seenColumnsByTable = new HashMap<String, HashSet<String>>();
	/**
	 * 1 keeps only top-level resources, 0 allows any depth, and a larger value caps the nesting
	 * level computed in addChildrenTables.
	 */
	private int objectDiscoveryLevel;
	private int varcharThreshold;
	private String baseUrl;
	private String apiVersion;
	/**
	 * Filled per table by determinePKInfo and read by isPrimaryKeyColumn and isPathKeyColumn;
	 * top-level entries are removed once that table's fields are built.
	 */
	private final HashMap<String, ArrayList<PrimaryKey>> primaryKeysByTable = new HashMap<String, ArrayList<PrimaryKey>>();
	/**
	 * After a table's columns are populated, its list is trimmed to exactly one entry: the first
	 * path-key column, or a blank placeholder.
	 */
	private final HashMap<String, ArrayList<PrimaryKey>> pathKeysByTable = new HashMap<String, ArrayList<PrimaryKey>>();
	/**
	 * Maps a child key (parent name, underscore, child name, case as given) to the parent's native
	 * name; addChildrenTables walks this upward to find ancestors.
	 */
	private final HashMap<String, String> parentTableByTable = new HashMap<String, String>();
	private static final Set<String> excludedTables = new HashSet<String>();

	static {
		excludedTables.add("NEARBYCONTACTS");
	}

	/**
	 * Compared with VarcharThreshold in fixColumnType only when a string attribute has no
	 * precision.
	 */
	private static final int longStringLength = 4000;
	/**
	 * Per table, attribute name to the finders that use it; populateZephyrMetaFieldsForTable looks
	 * this up by the table's native name.
	 */
	private final HashMap<String, HashMap<String, ArrayList<String>>> finderAttributesByTable = new HashMap<String, HashMap<String, ArrayList<String>>>();
	/**
	 * Per table, finder name to its attributes; appendFinderInfoToTable turns this into the table
	 * option string.
	 */
	public HashMap<String, HashMap<String, ArrayList<String>>> finderNamesByTable = new HashMap<String, HashMap<String, ArrayList<String>>>();
	private boolean uppercaseIdentifiers = false;

	public OracleSalesCloudMetaData(com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.MetaPackage metaPackage, AbstractAdapterFactory factory, ConfigOptions configOptions) {
		super(metaPackage, factory, configOptions);
	}

	/**
	 * ObjectDiscoveryLevel and VarcharThreshold are read before any table is built, because
	 * fixColumnType and addChildrenTables depend on them.
	 */
	protected void initializeNativeMetaData(PConnection connection) {
		try {
			baseUrl = connection.getAugmentedServiceName("/", null).toString();
		} catch (URISyntaxException e1) {
			throw ErrorUtil.wrap(e1);
		}
		uppercaseIdentifiers = connection.getConfigOptions().getBoolean("UppercaseIdentifiers");
		apiVersion = connection.getConfigOptions().getString("APIVersion");
		// With EnabledModules "a,b" the module prefixes become "a/" and "b/", each placed between
		// the base URL and "resources/".
		String[] enabledModules = connection.getConfigOptions().getString("EnabledModules").split(",");
		ArrayList<String> modules = new ArrayList<String>();
		for(String temp:enabledModules) {
			modules.add(temp +"/");
		}
		// Integer.parseInt throws NumberFormatException if the option is not numeric.
		objectDiscoveryLevel = Integer.parseInt(connection.getConfigOptions().getString("ObjectDiscoveryLevel"));
		varcharThreshold = connection.getConfigOptions().getInt("VarcharThreshold");
		NativePackage topPackage = new NativePackage(this);
		topPackage.setName(getFactory().getDriver().toUpperCase());
		ArrayList<PMetaPackage> tempPackages = new ArrayList<PMetaPackage>(1);

		tempPackages.add(topPackage);

		ArrayList<ZephyrMetaTable> zephyrMetaObjects = new ArrayList<ZephyrMetaTable>();

		for(String module : modules) {
			// For module "a/" the URL is baseUrl + "a/resources/" + apiVersion + "/describe".
			JsonNode rootNode = getApiResponse(connection,
					Authentication.LOGIN,
					baseUrl + module + "resources/" + apiVersion + "/describe");

			JsonNode resourcesNode = rootNode.get("Resources");

			String prevResourceName = "";

			Iterator<String> iterator = resourcesNode.fieldNames();
			while (iterator.hasNext()) {
				String resourceName = iterator.next();

				// The table is marked as seen before the exclusion and key checks, so an excluded
				// or keyless resource is skipped again if a later module lists it.
				if (seenColumnsByTable.containsKey(resourceName.toUpperCase())) continue;
				seenColumnsByTable.put(resourceName.toUpperCase(), new HashSet<String>());

				String nativeName = resourceName;

				if (excludedTables.contains(resourceName.toUpperCase())) {
					continue;
				}

				JsonNode resourceNode = resourcesNode.get(resourceName);
				JsonNode collectionNode = resourceNode.get("collection");
				primaryKeysByTable.put(resourceName.toUpperCase(), new ArrayList<PrimaryKey>());
				// A resource without a PrimaryKey finder is dropped along with its children;
				// determinePKInfo still leaves a blank placeholder in the list.
				if (!determinePKInfo(collectionNode, primaryKeysByTable.get(resourceName.toUpperCase())))
					continue;

				determineFinderInfo(collectionNode, resourceName);


				// The endpoint path is relative, e.g. "/a/resources/" + apiVersion + "/" +
				// resource name.
				com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrEndPoint metaEndPoint = new com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrEndPoint(getFactory(),
						"/" + module + "resources/" + apiVersion + "/" + nativeName,
						false);

				ZephyrMetaTable metaTable = new ZephyrMetaTable(topPackage,
						nativeName,
						new com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrEndPoint[] { metaEndPoint });


				// The options are, e.g., "finderList=PrimaryKey:PartyId;", or an empty string when
				// the resource has no finders.
				metaTable.setTableOptions(appendFinderInfoToTable(resourceName));


				JsonNode attrNode = resourceNode.get("attributes");

				ArrayList<com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrMetaField> zephyrMetaFields = new ArrayList<com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrMetaField>();

				// This call must follow determinePKInfo, because the key checks read
				// primaryKeysByTable; it also records path-key columns in pathKeysByTable.
				populateZephyrMetaFieldsForTable(attrNode, zephyrMetaFields, metaTable);

				if(pathKeysByTable.get(resourceName.toUpperCase()).size() > 1) {
					// Don't allow more than 1 pathkey
					PrimaryKey temp = pathKeysByTable.get(resourceName.toUpperCase()).get(0);
					pathKeysByTable.get(resourceName.toUpperCase()).clear();
					pathKeysByTable.get(resourceName.toUpperCase()).add(temp);
				} else if (pathKeysByTable.get(resourceName.toUpperCase()).size() == 0) {
					pathKeysByTable.get(resourceName.toUpperCase()).add(new PrimaryKey("", ""));
				}

				// Clearing the set rather than removing the entry keeps the table marked as seen.
				seenColumnsByTable.get(resourceName.toUpperCase()).clear();

				primaryKeysByTable.remove(resourceName.toUpperCase());

				metaTable.setMetaFields(zephyrMetaFields);

				zephyrMetaObjects.add(metaTable);

				// Children are built only after the parent's path key is trimmed, since child
				// paths use index 0 of that list.
				addChildrenTables(module, topPackage, metaTable, zephyrMetaObjects, resourceNode);
			}
		}

		if (zephyrMetaObjects.size() > 0) {
			topPackage.addMetaObjects(zephyrMetaObjects);
		}

		setPackages(tempPackages);
	}

	/**
	 * finderNamesByTable entries {PrimaryKey:[PartyId], ByName:[Name, PartyId]} give
	 * "finderList=PrimaryKey:PartyId;ByName:Name:PartyId;", in HashMap iteration order.
	 */
	private String appendFinderInfoToTable(String resourceName) {
		HashMap<String, ArrayList<String>> finderAttributesPerTable = finderNamesByTable.get(resourceName);
		StringBuilder sb = new StringBuilder();
		if (finderAttributesPerTable != null) {
			sb.append("finderList=");
			for (Map.Entry<String, ArrayList<String>> finderNameEntry : finderAttributesPerTable.entrySet()) {
				sb.append(finderNameEntry.getKey());
				for (String finderAttr : finderNameEntry.getValue()) {
					sb.append(":").append(finderAttr);
				}
				sb.append(";");
			}
		}
		return sb.toString();
	}

	/**
	 * Builds child tables named parent_child whose endpoints nest under the parent's, then
	 * recurses into each child's own children.
	 */
	private void addChildrenTables(String topModule, NativePackage topPackage, ZephyrMetaTable metatable, ArrayList<ZephyrMetaTable> zephyrMetaObjects, JsonNode node) {

		JsonNode childrenNode = node.get("children");
		if(childrenNode == null)
			return;

		if (objectDiscoveryLevel == 1)
			return;

		String prevChildName = "";

		Iterator<String> childNames = childrenNode.fieldNames();

		while (childNames.hasNext()) {
			String childName = childNames.next();
			JsonNode childNode = childrenNode.get(childName);

			JsonNode attributes = childNode.get("attributes");
			JsonNode collectionNode = childNode.get("collection");

			if (attributes == null) {
				continue;
			}
			// Children are deduplicated on the upper-cased parent_child name, the same key that
			// populateZephyrMetaFieldsForTable uses for its column set.
			if (seenColumnsByTable.containsKey(metatable.getName().toUpperCase() + "_" + childName.toUpperCase())) {
				continue;
			}

			seenColumnsByTable.put(metatable.getName().toUpperCase() + "_" + childName.toUpperCase(),
					new HashSet<String>());

			primaryKeysByTable.put((metatable.getName() + "_" + childName).toUpperCase(), new ArrayList<PrimaryKey>());
			// The result is ignored here, so a child without a PrimaryKey finder is still built,
			// with a blank placeholder key.
			determinePKInfo(collectionNode, primaryKeysByTable.get((metatable.getName() + "_" + childName).toUpperCase()));


			determineFinderInfo(collectionNode, metatable.getName()+"_"+childName);


			String prefix = "";

			// The parent's trimmed path key must already exist; otherwise discovery aborts with a
			// RuntimeException.
			ArrayList<PrimaryKey> parentkeys = pathKeysByTable.get(metatable.getName().toUpperCase());
			if (parentkeys == null || parentkeys.size() == 0) {
				throw new RuntimeException("Unable to find pathkey for the table " + metatable.getName() + "" +
						"Please inspect Manually");
			}
			String parentpathkey = new MetaParameter(metatable.getName() + "_"+parentkeys.get(0)._name,DataType.PATH_KEY).toParameterString();
			// The path takes the form parentPath + "/{" + parameter for parentName_keyName +
			// "}/child/" + childName.
			String path = metatable.getEndPoints()[0].getPath() + "/{"+parentpathkey+"}/child/" + childName;

			ZephyrMetaTable childTable = new ZephyrMetaTable(topPackage,
					metatable.getName() + "_" + childName,
					new com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrEndPoint[] { new com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrEndPoint(getFactory(),path.toString(),false)
					});

			// Finder options are followed by ",parent=" and the parent name; with no finders this
			// gives just ",parent=Name".
			childTable.setTableOptions(appendFinderInfoToTable(metatable.getName() + "_" + childName) + ",parent="+ metatable.getName());

			if (uppercaseIdentifiers) {
				childTable.setParentName(metatable.getName().toUpperCase());
			} else {
				childTable.setParentName(metatable.getName());
			}

			String key = metatable.getName() + "_" + childName;
			parentTableByTable.put(key, metatable.getNativeName());

			ArrayList<com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrMetaField> childMetaFields = new ArrayList<com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrMetaField>();

			populateZephyrMetaFieldsForTable(attributes, childMetaFields, childTable);

			if(pathKeysByTable.get(childTable.getName().toUpperCase()).size() > 1) {
				// Don't allow more than 1 pathkey
				PrimaryKey temp = pathKeysByTable.get(childTable.getName().toUpperCase()).get(0);
				pathKeysByTable.get(childTable.getName().toUpperCase()).clear();
				pathKeysByTable.get(childTable.getName().toUpperCase()).add(temp);
			} else if (pathKeysByTable.get(childTable.getName().toUpperCase()).size() == 0) {
				pathKeysByTable.get(childTable.getName().toUpperCase()).add(new PrimaryKey("", ""));
			}

			// pathkeys from ancestor tables
			String currtable = metatable.getNativeName();
			// Level is 2 for a direct child of a top-level table and rises by one for each
			// ancestor found whose pathKeysByTable entry exists; a missing entry takes the
			// continue branch and skips the increment.
			int level = 2;
			for(;;) {
				if (parentTableByTable.get(currtable) == null) {
					break;
				}

				currtable = parentTableByTable.get(currtable);

				if (pathKeysByTable.get(currtable.toUpperCase()) == null)
					continue;

				for(PrimaryKey pk : pathKeysByTable.get(currtable.toUpperCase())) {
					if (pk._name.equals("") || pk.type.equals(""))
						continue;

					// Each ancestor key becomes an extra field named ancestor_key with properties
					// "," + type + ",e".
					childMetaFields.add(new com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrMetaField(childTable, currtable + "_" + pk._name,
							"," + pk.type + ",e"));
				}
				level = level + 1;
			}

			// The immediate parent's key field is added after the ancestor fields.
			for(PrimaryKey pk : pathKeysByTable.get(metatable.getName().toUpperCase())) {
				if (pk._name.equals("") || pk.type.equals(""))
					continue;
				childMetaFields.add(new com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrMetaField(childTable,metatable.getName() + "_" + pk._name , "," + pk.type + ",e"));
			}

			// With level 2, a direct child (level 2) is kept, but a grandchild reaching level 3
			// hits this return. The return ends the loop for the remaining siblings as well, and
			// this child is never added.
			if (objectDiscoveryLevel != 0 && level > objectDiscoveryLevel) {
				return;
			}
			childTable.setMetaFields(childMetaFields);
			zephyrMetaObjects.add(childTable);


			seenColumnsByTable.get(key.toUpperCase()).clear();

			// The child node is passed so that its own "children" object is walked with childTable
			// as the parent.
			addChildrenTables(topModule, topPackage, childTable, zephyrMetaObjects, childNode);
		}
	}

	/**
	 * Collects the attributes of the first finder named "PrimaryKey" (case-insensitive) and
	 * reports whether any key was found.
	 */
	private boolean determinePKInfo(JsonNode node, ArrayList<PrimaryKey> primaryKeys) {
		int index = 0;
		for (; node != null && node.get("finders") != null && node.get("finders").size() > 0  &&
				node.get("finders").get(index) != null;) {
			if (node.get("finders").isArray() && node.get("finders").size() == 0) {
				break;
			}
			JsonNode finderNode = node.get("finders").get(index);

			JsonNode nameNode = finderNode != null ? finderNode.get("name") : null;
			if (nameNode == null || !nameNode.asText().equalsIgnoreCase("PrimaryKey")) {
				// PrimaryKey IS NOT the next one
				index++;
				continue;
			} else {
				// PrimaryKey IS the next one. Assume there is only one
				int index2 = 0;
				if (finderNode.get("attributes") != null && finderNode.get("attributes").size() > 0) {
					JsonNode pkNode = finderNode.get("attributes").get(index2);

					while (pkNode != null) {
						String columnName = pkNode.get("name").asText();
						// A missing type defaults to "string" and a missing precision to "0", so
						// those columns become "string(0)" unless 0 exceeds VarcharThreshold.
						String columnType = fixColumnType(pkNode.get("type") != null ? pkNode.get("type").asText() : "string",
								pkNode.get("precision") != null ? pkNode.get("precision").asText() : "0",
								pkNode.get("scale") != null ? pkNode.get("scale").asText() : null,
								pkNode.get("properties") != null ? pkNode.get("properties") : null);

						primaryKeys.add(new PrimaryKey(columnName, columnType));
						index2++;
						pkNode = finderNode.get("attributes").get(index2);
					}
					break;
				} else {
					break; // no primary keys in finders
				}
			}
		}
		// The placeholder keeps the list non-empty for the get(0) in isPathKeyColumn.
		if (primaryKeys.size() == 0) {
			primaryKeys.add(new PrimaryKey("", ""));
			return false;
		}
		return true;
	}

	/**
	 * Turns each attribute with both a name and a type into a ZephyrMetaField whose
	 * comma-separated property string encodes type, key role, path-key flag, finders and
	 * queryability.
	 */
	private void populateZephyrMetaFieldsForTable(
			JsonNode attrNode,
			ArrayList<com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrMetaField> zephyrMetaFields,
			ZephyrMetaTable metatable) {
		String columnName = null;

		int index2 = 0;

		if (pathKeysByTable.get(metatable.getName().toUpperCase()) == null) {
			pathKeysByTable.put(metatable.getName().toUpperCase(), new ArrayList<PrimaryKey>());
		}

		for (JsonNode node = attrNode.get(index2); node != null; node = attrNode.get(index2)) {
			columnName = JsonHelper.getText(node.get("name"),null);
			String columnType = JsonHelper.getText(node.get("type"), null);
			String precision = JsonHelper.getText(node.get("precision"), null);
			String scale = JsonHelper.getText(node.get("scale"), null);
			JsonNode propsNode = node.get("properties");
			// The value is "false" when the attribute has no queryable entry.
			String queryable = node.get("queryable") != null ? JsonHelper.getText(node.get("queryable"),null): "false";

			if (columnName == null || columnType == null) {
				index2++;
				continue;
			}

			// The table's entry in seenColumnsByTable must already exist; the caller creates it.
			if (seenColumnsByTable.get(metatable.getName().toUpperCase()).contains(columnName.toUpperCase())) {
				index2++;
				continue;
			} else {
				seenColumnsByTable.get(metatable.getName().toUpperCase()).add(columnName.toUpperCase());
			}

			String properties = "";

			columnType = fixColumnType(columnType, precision, scale, propsNode);

			// A primary-key, path-key integer column with precision 18, finder PrimaryKey and
			// queryable true gives
			// ",long(18),npr,,pathkey=true,finderList=PrimaryKey,queryable=true".
			if(isPrimaryKeyColumn(metatable.getName(), columnName)) {
				properties = ',' + columnType + ",npr";
			} else {
				properties = ',' + columnType + ",r";
			}

			if (isPathKeyColumn(metatable.getName(), columnName)) {
				properties += (",,pathkey=true");
				if (pathKeysByTable.get(metatable.getName().toUpperCase()) == null) {
					pathKeysByTable.put(metatable.getName().toUpperCase(), new ArrayList<PrimaryKey>());
				}
				pathKeysByTable.get(metatable.getName().toUpperCase()).add(new PrimaryKey(columnName, columnType));
			} else {
				properties += (",,pathkey=false");
			}

			// Finder data is stored under the name passed to determineFinderInfo but looked up by
			// native name, so it applies only when the two match.
			HashMap<String, ArrayList<String>> finderAttributesByField = finderAttributesByTable.get(metatable.getNativeName());

			if (finderAttributesByField != null) {
				ArrayList<String> finders = finderAttributesByField.get(columnName);
				StringBuilder sb = new StringBuilder();
				sb.append(",finderList=");
				boolean first = true;
				if (finders != null) {
					for (String s : finders) {
						if (s == null) continue;
						if (first) {
							first = false;
						} else {
							sb.append(':');
						}
						sb.append(s);

					}
					properties += sb.toString();
				}
			}
			properties += ",queryable=" + queryable;
			zephyrMetaFields.add(new com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.ZephyrMetaField(metatable, columnName, properties));

			index2++;
		}
	}

	/**
	 * A factory property named after the table overrides the default, which is the first
	 * primary-key column.
	 */
	private boolean isPathKeyColumn(String tablename, String columnName) {
		String pathKeyName = (String)getFactory().getProperties().get(tablename);

		PrimaryKey pathkey = null;

		if(primaryKeysByTable.get(tablename.toUpperCase()) != null) {
			// get(0) relies on the list being non-empty, which the determinePKInfo placeholder
			// ensures.
			pathkey = primaryKeysByTable.get(tablename.toUpperCase()).get(0);
		}
		if(pathKeyName == null && pathkey!= null && pathkey._name.equalsIgnoreCase(columnName)) {
			return true;
		}
		if(pathKeyName != null && pathKeyName.equalsIgnoreCase(columnName)) {
			return true;
		}
		return false;
	}

	/**
	 * Expects the table's primaryKeysByTable entry to exist, so it can only be used while that
	 * table's columns are being built.
	 */
	private boolean isPrimaryKeyColumn(String tableName, String columnName) {
		ArrayList<PrimaryKey> pklist = primaryKeysByTable.get(tableName.toUpperCase());
		boolean isPrimaryKey = false;
		for (PrimaryKey pk : pklist) {
			if(pk._name.equalsIgnoreCase(columnName)) {
				isPrimaryKey = true;
				break;
			}
		}
		return isPrimaryKey;
	}

	/**
	 * Maps an API type to a driver type: integer with precision 18 becomes "long(18)", 9 becomes
	 * "integer(9)", and a currency integer becomes "decimal"; number with precision 10 and scale 2
	 * becomes "decimal(10.2)".
	 */
	private String fixColumnType(String columnType, String precision, String scale, JsonNode propsNode) {
		if (columnType.equalsIgnoreCase("integer")) {
			if (propsNode != null) {
				String attrType, specOsnGadgetType;
				attrType = specOsnGadgetType = null;
				if ((attrType = JsonHelper.getText(propsNode,"AttributeType")) != null &&
						attrType.equalsIgnoreCase("currency")) {
					return "decimal";
				} else if ((specOsnGadgetType = JsonHelper.getText(propsNode, "fnd:OSN_GADGET_TYPE")) != null &&
						specOsnGadgetType.equalsIgnoreCase("currency")) {
					return "decimal";
				}
			}
			// A non-numeric precision throws NumberFormatException.
			if (precision != null && Integer.parseInt(precision) > 9) {
				columnType = "long(" + precision + ")";
			} else if (precision != null && Integer.parseInt(precision) <= 9) {
				columnType = "integer(" + precision + ")";

			} else {
				columnType = "decimal";
			}
		} else if (columnType.equalsIgnoreCase("number")) {
			if (scale != null && precision != null) {
				columnType = "decimal(" + precision + "." + scale + ')';
			} else {
				columnType = "decimal";
			}
		} else if (columnType.equalsIgnoreCase("attachment")) {
			columnType = "string";
		} else if (columnType.equalsIgnoreCase("string")) {
			if (precision != null) {
				// With VarcharThreshold 255, precision 300 becomes "longstring(300)" and 200
				// becomes "string(200)".
				if (Integer.parseInt(precision) > varcharThreshold)
					columnType = "longstring(" + precision + ')';
				else {
					columnType = "string(" + precision + ')';
				}
			} else if (varcharThreshold < longStringLength) {
				columnType = "longstring";
			} else {
				columnType = columnType.toLowerCase();
			}
		} else {
			columnType = columnType.toLowerCase();
		}
		return columnType;
	}


	public int getExpectedVersion() { return expectedVersion; }

	public String getRowIdColumnName(){
		return null;
	}

	/**
	 * Issues an authenticated GET and returns the parsed JSON, or null when doREST returns no
	 * response.
	 */
	private JsonNode getApiResponse(PConnection connection, Authentication authentication, String url) throws AdapterException {
		String result = null;
		RestResponse response = connection.doREST(new HttpGet(url), authentication, null,
				"api");
		if (response == null) {
			return null;
		}

		return response.getJson();
	}

	/**
	 * Builds two inverse maps from the collection's finders. For example, finders
	 * PrimaryKey[PartyId] and ByName[Name, PartyId] give attribute→finders {PartyId:[PrimaryKey,
	 * ByName], Name:[ByName]} and finder→attributes {PrimaryKey:[PartyId], ByName:[Name,
	 * PartyId]}.
	 */
	private void determineFinderInfo(JsonNode node,String tableName){
		HashMap<String,ArrayList<String>> attributeFinders = new HashMap<String, ArrayList<String>>();
		HashMap<String,ArrayList<String>> finderAttributes = new HashMap<String, ArrayList<String>>();
		int index=0;
		for(; node != null && node.get("finders") != null && node.get("finders").get(index) != null;){
			if(node.get("finders").isArray() && node.get("finders").size() == 0)
				break;

			JsonNode finderNode = node.get("finders").get(index);
			JsonNode nameNode = finderNode.get("name");

			if (nameNode != null && finderNode.get("attributes") != null && finderNode.get("attributes").size() > 0) {

				for (int attrsIndex = 0; finderNode.get("attributes").get(attrsIndex) != null; attrsIndex++){
					String attributeName = finderNode.get("attributes").get(attrsIndex).get("name").asText();

					if(attributeFinders.size() > 0 && attributeFinders.get(attributeName) != null)
						attributeFinders.get(attributeName).add(nameNode.asText());
					else{
						ArrayList<String> finderNames = new ArrayList<String>();
						finderNames.add(nameNode.asText());
						attributeFinders.put(attributeName,finderNames);
					}

					if (finderAttributes.size() > 0 && finderAttributes.get(nameNode.asText()) != null)
						finderAttributes.get(nameNode.asText()).add(attributeName);
					else if (! attributeName.trim().equalsIgnoreCase("") ) {
						ArrayList<String> attrs = new ArrayList<String>();
						attrs.add(attributeName);
						finderAttributes.put(nameNode.asText(), attrs);
					}
				}
			}
			index++;
		}

		// Both maps are stored only when at least one attribute was mapped, so a table without
		// finders has no entry, and appendFinderInfoToTable then returns an empty string.
		if(attributeFinders.size() > 0){
			finderAttributesByTable.put(tableName, attributeFinders);
			finderNamesByTable.put(tableName, finderAttributes);
		}
	}

	public String getDatabaseVersion() {
		return null;
	}

	public String getNativeAdapterVersion() {
		return null;
	}
}
