package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractMetaField;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractServiceSession;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.BaseMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.MetaObject;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the relational map from the native metadata: one schema per package, one table per
 * object, one column per field, each unless the driver hides it, with names the driver adjusts
 * and fixName completes (special characters stripped, upper case as the options say).
 */
public abstract class MetaMapBuilder {
	protected final ConnectionContext factory;
	protected ConnectionProperties properties;
	protected BaseMetaData sourceMetaData;
	protected MetaMap metaMap;
	private final List<RelationshipInfo> relationships = new ArrayList<>();

	protected MetaMapBuilder(ConnectionContext factory) {
		this.factory = factory;
	}

	/** Sets the native metadata to map and the configuration options. */
	public void setup(BaseMetaData source, ConnectionProperties configOptions) {
		this.sourceMetaData = source;
		this.properties = configOptions;
		this.metaMap = new MetaMap();
	}

	public void initialize(AbstractServiceSession session) {
	}

	public MetaMap build(AbstractServiceSession session) {
		int packageCount = sourceMetaData.getPackageCount();
		for (int p = 0; p < packageCount; p++) {
			MetaPackage2 metaPackage = sourceMetaData.getPackage(p);
			if (hidePackage(metaPackage)) {
				continue;
			}
			// Schema names get fixName after the adjust hook. Object and field names get it inside
			// their default hooks, so an override of those hooks must call fixName itself.
			String schema = fixName(adjustSchemaName(metaPackage));
			for (int o = 0; o < metaPackage.getObjectCount(); o++) {
				MetaObject object = metaPackage.getMetaObject(o);
				if (hideObject(object)) {
					continue;
				}
				MetaTable table = new MetaTable(schema, adjustObjectName(object), object, sourceMetaData);
				for (int f = 0; f < object.getFieldCount(); f++) {
					AbstractMetaField field = object.getField(f);
					if (!hideField(field)) {
						table.addColumn(new FieldDef(adjustFieldName(field), field));
					}
				}
				// A table whose fields are all hidden is left out of the map.
				if (table.getColumnCount() > 0) {
					metaMap.addTable(table);
				}
			}
		}
		// Relationships are rebuilt on each build; each table's list is gathered separately, then
		// appended in table order.
		relationships.clear();
		for (MetaTable table : metaMap.getTables()) {
			ArrayList<RelationshipInfo> found = new ArrayList<>();
			buildRelationships(table, found);
			relationships.addAll(found);
		}
		return metaMap;
	}

	public List<RelationshipInfo> getRelationships() {
		return Collections.unmodifiableList(relationships);
	}

	public MetaMap getMetaMap() {
		return metaMap;
	}

	/** The reports (procedures) of a schema. */
	protected List<Report> getReportList(TableInfo tableInfo) {
		return Collections.emptyList();
	}

	protected String adjustSchemaName(MetaPackage2 metaPackage) {
		return metaPackage.getName();
	}

	protected String adjustObjectName(ObjectInfo objectInfo) {
		return fixName(objectInfo.getName());
	}

	protected String adjustFieldName(FieldInfo fieldInfo) {
		return fixName(fieldInfo.getName());
	}

	protected boolean hidePackage(MetaPackage2 metaPackage) {
		return false;
	}

	protected boolean hideObject(ObjectInfo objectInfo) {
		return false;
	}

	protected boolean hideField(FieldInfo fieldInfo) {
		return false;
	}

	/** A child relationship is hidden when its target object is unknown or hidden. */
	protected boolean hideChildRelationship(ChildRelationship relationship) {
		// A target that is not an ObjectInfo, including null when it cannot be resolved, counts as
		// hidden.
		ContainerObject target = relationship.getTargetObject();
		return !(target instanceof ObjectInfo) || hideObject((ObjectInfo) target);
	}

	protected void buildRelationships(TableInfo table, ArrayList<RelationshipInfo> relationships) {
	}

	/**
	 * A name made fit for SQL: with SpecialCharBehavior Strip only letters, digits and '_' are
	 * kept; with UppercaseIdentifiers it is upper-cased.
	 */
	protected String fixName(String name) {
		if (name == null) {
			return null;
		}
		String result = name;
		// Anything but SpecialCharBehavior "Include" strips, as does having no properties: "Order
		// Date#1" becomes "OrderDate1".
		if (properties == null || !"Include".equalsIgnoreCase(properties.getString("SpecialCharBehavior"))) {
			StringBuilder sb = new StringBuilder(name.length());
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				// isLetterOrDigit also accepts non-ASCII letters and digits, so "é" is kept.
				if (Character.isLetterOrDigit(c) || c == '_') {
					sb.append(c);
				}
			}
			result = sb.toString();
		}
		// Upper-cases unless UppercaseIdentifiers reads false, and always when there are no
		// properties: "OrderDate1" becomes "ORDERDATE1".
		if (properties == null || !Boolean.FALSE.equals(properties.getBoolean("UppercaseIdentifiers"))) {
			result = result.toUpperCase();
		}
		return result;
	}
}
