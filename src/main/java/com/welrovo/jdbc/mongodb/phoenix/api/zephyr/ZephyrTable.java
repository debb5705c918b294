/*
 * Models one REST-backed table: its columns, numbered access paths, insert, update and delete
 * statements, filter, bulk and CSV settings, paging settings and key=value extended attributes. A
 * table is built from connection properties keyed "<object>*<suffix>" and "<object>.<field>",
 * copied from another table, or restored from schema XML by parse. persistNativeAttributes writes
 * the same settings back as namespaced attributes, and parse reads them. When the driver is absent
 * or read-only, the property-based constructors leave insert, update and delete disabled, and
 * singular and plural names fall back to the table name when unset.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.ApiEndpoint;
import com.welrovo.jdbc.mongodb.phoenix.api.ApiSchemaNode;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ConnectionProperties;
import com.welrovo.jdbc.mongodb.phoenix.api.core.Paging;
import com.welrovo.jdbc.mongodb.phoenix.api.core.PagingMode;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.FieldContainer;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaField;
import com.welrovo.jdbc.mongodb.util.DigitWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class ZephyrTable extends ApiEndpoint {

	private String singularName;

	private String pluralName;

	private ApiPath paths[];

	private String insertStatement;

	private String deleteStatement;

	private String updateStatement;

	private String fieldList;

	private String filter;

	private String bulkable;

	private boolean csvHeaders;

	private Paging pagingInfo;

	private Map<String, String> extendedAttributes;

	/**
	 * Sets only the permissions; paths, statements and paging stay unset until parse fills them.
	 */
	public ZephyrTable(ApiSchemaNode parentCollection) {
		super(parentCollection);
		AbstractPhoenixDriver connectionProperties = parentCollection
				.getFactory();

		if (connectionProperties == null || connectionProperties.isReadOnly()) {
			canInsert(false);
			canUpdate(false);
			canDelete(false);
		}
	}

	public ZephyrTable(ApiSchemaNode parentCollection, String singularName,
			ApiPath paths[]) {
		super(parentCollection);
		setName(singularName);
		this.singularName = singularName;
		pluralName = singularName;
		this.paths = paths;
		this.filter = factory == null ? null : (String) factory.getProperties()
				.get(singularName + "*filter");
		this.fieldList = resolveFieldList(singularName);
		this.bulkable = resolveBulkStatement(singularName);
		this.csvHeaders = resolveCsvHeaders(singularName);
		pagingInfo = new ZephyrPagingInfo(factory, singularName);
		// Example: "issue*insert" set to "true" makes statementProperty return "", so insert is
		// enabled while insertStatement stays null; a custom statement is stored as given.
		String statement = statementProperty(singularName, "insert");
		canInsert(statement != null);
		this.insertStatement = statement == null || statement.equals("") ? null
				: statement;
		statement = statementProperty(singularName, "delete");
		canDelete(statement != null);
		this.deleteStatement = statement == null || statement.equals("") ? null
				: statement;
		statement = statementProperty(singularName, "update");
		canUpdate(statement != null);
		this.updateStatement = statement == null || statement.equals("") ? null
				: statement;
		extendedAttributes = parseExtendedAttributes(factory == null ? null
				: (String) factory.getProperties().get(
						singularName + "*extendedprops"));
	}

	public ZephyrTable(ApiSchemaNode schema, ConnectionProperties props,
			String tableName) {
		super(schema);
		setName(tableName);

		String objectKey = tableName;
		// A view value "source:filter" sends every lookup below to the source object's keys; e.g.
		// "bugs*view" = "issue:status=open" makes objectKey "issue". The value must contain a
		// colon, or substring throws StringIndexOutOfBoundsException.
		String tableView = props.getString(objectKey + "*view", (String) null);

		if (tableView != null)
			objectKey = tableView.substring(0, tableView.indexOf(':'));

		ArrayList<MetaField> cols = new ArrayList<MetaField>();
		Set<String> fieldNames = new HashSet<String>();
		String idField = null;

		for (Entry<?, ?> entry : props.entrySet()) {
			// Each property "<objectKey>.<field>" defines one column, and the property value is
			// that column's definition text.
			if (!((String) entry.getKey()).startsWith(objectKey + '.'))
				continue;

			String fieldName = ((String) entry.getKey()).substring(objectKey
					.length() + 1);
			fieldNames.add(fieldName);

			ZephyrColumn col = new ZephyrColumn(this, fieldName,
					(String) entry.getValue());
			cols.add(col);

			// The braces let the id column match a "{name}" placeholder at the end of a path; if
			// several columns are row ids, the last one seen is kept.
			if (col.isRowId())
				idField = '{' + col.getName() + '}';
		}

		setFields(cols);
		ArrayList<ApiPath> pathList = new ArrayList<ApiPath>();

		if (factory != null) {
			int pathNum = 1;

			// Paths are read as "*path1", "*path2" and so on, stopping at the first missing
			// number, so a gap hides every later path.
			for (String pathExpr; (pathExpr = (String) props.get(objectKey
					+ "*path" + pathNum)) != null; ++pathNum) {
				boolean isIdentity = false;

				if (idField != null) {
					int ix = pathExpr.indexOf(' ');

					if (ix == -1)
						ix = pathExpr.length();

					isIdentity = pathExpr.substring(0, ix).endsWith(idField);
				}

				pathExpr = expandPath(pathExpr, fieldNames);
				pathList.add(new ApiPath(factory, pathExpr, isIdentity));
			}
		}

		// Without a driver no paths are read, which leaves an empty array rather than null.
		paths = pathList.toArray(new ApiPath[pathList.size()]);
		filter = (String) props.get(objectKey + "*filter");
		this.fieldList = resolveFieldList(objectKey);
		this.bulkable = resolveBulkStatement(objectKey);
		this.csvHeaders = resolveCsvHeaders(objectKey);
		// Extended attributes are keyed by the table name, not the view source. They default to
		// the name itself, which has no "=" and so parses to null.
		this.extendedAttributes = parseExtendedAttributes(props.getString(
				tableName + "*extendedprops", tableName));

		String stmt = statementProperty(objectKey, "insert");
		canInsert(stmt != null);
		insertStatement = stmt == null || stmt.equals("") ? null : stmt;
		stmt = statementProperty(objectKey, "delete");
		canDelete(stmt != null);
		deleteStatement = stmt == null || stmt.equals("") ? null : stmt;
		stmt = statementProperty(objectKey, "update");
		canUpdate(stmt != null);
		updateStatement = stmt == null || stmt.equals("") ? null : stmt;
		// Singular and plural may stay null; their getters then return the table name.
		singularName = (String) props.get(objectKey + "*singular");
		pluralName = (String) props.get(objectKey + "*plural");
		pagingInfo = new ZephyrPagingInfo(factory, objectKey);
	}

	// Rewrites each {field} placeholder as {field/*} and checks that the field exists.
	private String expandPath(String pathExpr, Set<String> fieldNames) {
		String baseExpr = pathExpr;
		int propStart = pathExpr.indexOf('{');
		int propEnd = pathExpr.indexOf('}', propStart + 1);

		while (propStart > -1 && propEnd > -1) {
			String fieldName = pathExpr.substring(propStart + 1, propEnd);

			if (fieldName.endsWith("/*")) {
				fieldName = fieldName.substring(0, fieldName.length() - 2);
			} else {
				pathExpr = pathExpr.substring(0, propStart + 1) + fieldName
						+ "/*" + pathExpr.substring(propEnd);
				propEnd += 2;
			}

			// An unknown field raises error 9936, naming the field, the unmodified path and the
			// table.
			if (!fieldNames.contains(fieldName))
				throw ErrorFactory2.newException(
						9936,
						new Object[] { "Unknown field \"" + fieldName
								+ "\" in path \"" + baseExpr + "\" in table \""
								+ name + '"' });

			propStart = pathExpr.indexOf('{', propEnd + 1);
			// A "{" without a later "}" ends the loop and leaves the rest of the path unchanged.
			propEnd = pathExpr.indexOf('}', propStart + 1);
		}

		return pathExpr;
	}

	@Override
	public Paging getPagingInfo() {
		return pagingInfo;
	}

	@Override
	public void setFields(Collection<? extends MetaField> fieldCollection) {
		// Columns already marked as keys get consecutive ordinals in collection order; e.g.
		// ordinals -1, 5, 2 become -1, 0, 1.
		int ordinal = 0;

		for (MetaField col : fieldCollection)
			if (col.getPrimaryKeyOrdinal() != -1)
				col.setPrimaryKeyOrdinal(ordinal++);

		super.setFields(fieldCollection);
	}

	/**
	 * Copies every setting of source into a new table under parentCollection. The paths array is
	 * new but shares its ApiPath elements, extended attributes get a new map and paging gets a
	 * copy. Each column is rebuilt with this table as owner. source.paths must not be null.
	 */
	ZephyrTable(ApiSchemaNode parentCollection, ZephyrTable source) {
		super(parentCollection);
		setName(source.name);
		this.singularName = source.singularName;
		this.pluralName = source.pluralName;
		this.fieldList = source.fieldList;
		this.filter = source.filter;
		this.bulkable = source.bulkable;
		this.csvHeaders = source.csvHeaders;
		canInsert(source.canInsert());
		canUpdate(source.canUpdate());
		canDelete(source.canDelete());
		this.insertStatement = source.insertStatement;
		this.updateStatement = source.updateStatement;
		this.deleteStatement = source.deleteStatement;
		this.paths = new ApiPath[source.paths.length];
		this.extendedAttributes = source.extendedAttributes == null ? null
				: new LinkedHashMap<String, String>(source.extendedAttributes);
		System.arraycopy(source.paths, 0, paths, 0, paths.length);
		this.pagingInfo = source.pagingInfo.copy();
		ArrayList<MetaField> cols = new ArrayList<MetaField>(
				source.getFieldCount());

		for (MetaField col : source.getFields())
			cols.add(new ZephyrColumn(this, (ZephyrColumn) col));

		setFields(cols);
	}

	public ZephyrFactory getTableFactory() {
		// Null when the driver is not a ZephyrFactory; the resolve helpers then skip the
		// driver-level fallbacks.
		return factory instanceof ZephyrFactory ? (ZephyrFactory) factory
				: null;
	}

	// Returns null when the operation is disabled, "" when it is enabled
	// without a statement, otherwise the configured statement.
	private String statementProperty(String collectionKey, String typeCode) {
		if (getFactory() == null || getFactory().isReadOnly())
			return null;

		String value = (String) getFactory().getProperties().get(
				collectionKey + '*' + typeCode);

		// A value that DigitWriter.isFalse accepts disables the operation.
		if (DigitWriter.isFalse(value))
			return null;

		return StringUtils.isEmpty(value) || DigitWriter.isTrue(value) ? ""
				: value;
	}

	/**
	 * Null selects the default, while an empty value gives null, so a property set to ""
	 * suppresses the default; e.g. an empty "issue*fields" gives no field list even when the
	 * driver has a fields URI.
	 */
	private static String nonBlankOr(String value, String defaultValue) {
		return value == null ? defaultValue : StringUtils.isEmpty(value) ? null
				: value;
	}

	private String resolveBulkStatement(String objectKey) {
		if (getFactory() == null)
			return null;

		String value = (String) getFactory().getProperties().get(
				objectKey + "*bulk");
		// An empty value gives null, and so does any value when the driver is a ZephyrFactory that
		// is not bulkable.
		return StringUtils.isEmpty(value)
				|| getTableFactory() != null && !getTableFactory().isBulkable() ? null
				: value;
	}

	private boolean resolveCsvHeaders(String objectKey) {
		if (getFactory() == null)
			return false;

		String value = (String) getFactory().getProperties().get(
				objectKey + "*csvheaders");
		// An empty property defers to the driver's hasCsvHeaders, or to false when the driver is
		// not a ZephyrFactory; otherwise DigitWriter.isTrue decides.
		return StringUtils.isEmpty(value) ? getTableFactory() == null ? false
				: getTableFactory().hasCsvHeaders() : DigitWriter
				.isTrue(value);
	}

	private String resolveFieldList(String objectKey) {
		if (getFactory() == null)
			return null;

		String objectPropertyValue = (String) getFactory().getProperties().get(
				objectKey + "*fields");
		return nonBlankOr(objectPropertyValue,
				getTableFactory() == null ? null : getTableFactory()
						.getFieldsUri());
	}

	/**
	 * fieldListExpr has the form "other:f1,f2". The text before the first colon names another
	 * table in parentCollection, and each of that table's fields whose name indexOfToken finds in
	 * the comma-separated rest is copied, with its remark, onto this table. Nothing happens when
	 * that table is missing, and an expression without a colon makes substring throw.
	 */
	public void addFieldsFromTable(ApiSchemaNode parentCollection,
			ZephyrFactory factory, String fieldListExpr) {
		int dotIx = fieldListExpr.indexOf(':');
		String otherName = fieldListExpr.substring(0, dotIx);
		ZephyrTable otherTable = (ZephyrTable) parentCollection
				.getMetaObject(otherName);

		if (otherTable == null)
			return;

		fieldListExpr = fieldListExpr.substring(dotIx + 1);
		ArrayList<MetaField> newFields = new ArrayList<MetaField>(
				otherTable.getFieldCount());

		for (MetaField field : otherTable.getFields())
			if (StringUtils.indexOfToken(fieldListExpr, field.getName(), ',') <= -1)
				continue;
			else {
				ZephyrColumn newCol = new ZephyrColumn(this,
						(ZephyrColumn) field);
				newCol.setRemark(field.getRemark());
				newFields.add(newCol);
			}

		addFields(newFields);
	}

	@Override
	public BaseColumn createNativeMetaField(FieldContainer owner, String colName) {
		return new ZephyrColumn(this, colName);
	}

	private String joinExtendedAttributes(Map<String, String> attrs) {
		if (attrs == null)
			return null;

		StringBuilder sb = new StringBuilder();

		for (Entry<String, String> entry : attrs.entrySet()) {
			if (sb.length() > 0)
				sb.append(',');

			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}

		// Entries are joined as "k=v" with commas in map order, e.g. "a=1,b=2"; an empty map gives
		// null.
		return sb.length() == 0 ? null : sb.toString();
	}

	private Map<String, String> parseExtendedAttributes(String attrString) {
		if (attrString == null)
			return null;

		String terms[] = attrString.trim().split(",");
		Map<String, String> attrs = new LinkedHashMap<String, String>();

		for (String term : terms) {
			// Terms without exactly one "=" are dropped, and a later duplicate overwrites an
			// earlier one; e.g. "a=1, b, c=2=3, a=4" gives {a=4}. Keys and values are not trimmed
			// around the "=", and input with no valid term gives null.
			String parts[] = term.trim().split("=");

			if (parts.length == 2)
				attrs.put(parts[0], parts[1]);
		}

		return attrs.size() == 0 ? null : attrs;
	}

	@Override
	protected void parse(XMLStreamReader reader) throws XMLStreamException {
		AbstractPhoenixDriver factory = ((ApiSchemaNode) owner).getFactory();
		singularName = reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "singular");
		pluralName = reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "plural");
		String pathExpr;
		List<ApiPath> paths = new ArrayList<ApiPath>();
		int pathNum = 1;

		// Paths are read as paths1, paths2 and so on until one is missing. Each is marked as
		// identity when its identityPathN attribute is true, which matches what
		// persistNativeAttributes writes.
		while ((pathExpr = reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "paths"
				+ pathNum)) != null) {
			boolean isIdentity = DigitWriter.isTrue(reader.getAttributeValue(
					"http://datadirect.com/cloud/native/zephyr", "identityPath" + pathNum));
			paths.add(new ApiPath(factory, pathExpr, isIdentity));
			++pathNum;
		}

		// With no paths the field is null rather than an empty array; prependPath and appendPath
		// need it to be non-null.
		this.paths = paths.isEmpty() ? null : paths
				.toArray(new ApiPath[paths.size()]);
		insertStatement = reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "pathsi");
		deleteStatement = reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "pathsd");
		updateStatement = reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "pathsu");
		fieldList = reader
				.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "fieldList");
		this.bulkable = reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "bulkable");
		// A missing attribute reads as true, which matches persistNativeAttributes writing
		// csvHeaders only when it is false.
		this.csvHeaders = !DigitWriter.isFalse(reader.getAttributeValue(
				"http://datadirect.com/cloud/native/zephyr", "csvHeaders"));
		this.extendedAttributes = parseExtendedAttributes(reader
				.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "extendedAttributes"));
		this.filter = reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "filter");
		// Paging is restored from the reader with no global paging info, unlike in the property
		// constructors.
		pagingInfo = new Paging(
				null,
				Paging.read(reader));
		super.parse(reader);
	}

	@Override
	protected void persistNativeAttributes(XMLStreamWriter writer)
			throws XMLStreamException {
		// Names equal to the table name are left out, since the getters fall back to the name
		// anyway.
		if (singularName != null && !getName().equals(singularName))
			writeNativeAttribute(writer, "singular", singularName);

		if (pluralName != null && !getName().equals(pluralName))
			writeNativeAttribute(writer, "plural", pluralName);

		writeNativeAttribute(writer, "fieldList", getFieldList());

		if (pagingInfo != null)
			pagingInfo.persist(writer);

		if (!StringUtils.isEmpty(getFilter()))
			writeNativeAttribute(writer, "filter", getFilter());

		if (getBulkable() != null)
			writeNativeAttribute(writer, "bulkable", getBulkable());

		if (!isCsvHeaders())
			writeNativeAttribute(writer, "csvHeaders", "false");

		if (getPaths() != null)
			for (int pathNum = 1; pathNum <= getPaths().length; ++pathNum) {
				writeNativeAttribute(writer, "paths" + pathNum,
						getPaths()[pathNum - 1].toString());

				if (getPaths()[pathNum - 1].isIdentity())
					writeNativeAttribute(writer, "identityPath" + pathNum,
							"true");
			}

		if (insertStatement != null)
			writeNativeAttribute(writer, "pathsi", getInsertStatement());

		if (deleteStatement != null)
			writeNativeAttribute(writer, "pathsd", getDeleteStatement());

		if (updateStatement != null)
			writeNativeAttribute(writer, "pathsu", getUpdateStatement());

		writeNativeAttribute(writer, "extendedAttributes",
				joinExtendedAttributes(extendedAttributes));
		super.persistNativeAttributes(writer);
	}

	private void writeNativeAttribute(XMLStreamWriter writer,
			String attributeName, String attributeValue)
			throws XMLStreamException {
		// Null and empty values are skipped, so parse reads them back as null.
		if (!StringUtils.isEmpty(attributeValue))
			writer.writeAttribute("z", "http://datadirect.com/cloud/native/zephyr", attributeName,
					attributeValue);
	}

	public PagingMode getPagingDetail() {
		return pagingInfo.getMode();
	}

	public void setSingularName(String singularName) {
		// A name equal to the table name is stored as null, so the getter falls back to the name
		// and persistence leaves it out.
		this.singularName = getName().equals(singularName) ? null : singularName;
	}

	@Override
	public String getSingularName() {
		return singularName == null ? getName() : singularName;
	}

	public void setPluralName(String pluralName) {
		this.pluralName = getName().equals(pluralName) ? null : pluralName;
	}

	public String getPluralName() {
		return pluralName == null ? getName() : pluralName;
	}

	@Override
	public ApiPath[] getPaths() {
		return paths;
	}

	public void setDeleteStatement(String statementPath) {
		this.deleteStatement = statementPath;
	}

	public String getDeleteStatement() {
		return deleteStatement;
	}

	public void setInsertStatement(String statementPath) {
		this.insertStatement = statementPath;
	}

	public String getInsertStatement() {
		return insertStatement;
	}

	public void setUpdateStatement(String statementPath) {
		this.updateStatement = statementPath;
	}

	public String getUpdateStatement() {
		return updateStatement;
	}

	public void setFieldList(String fieldList) {
		this.fieldList = fieldList;
	}

	public String getFieldList() {
		return fieldList;
	}

	public String getFilter() {
		return filter;
	}

	/**
	 * Applies a view definition "source:filter" (the "*view" property): the table reads the
	 * source object's paths, narrowed by the text after the colon when there is one.
	 */
	public void applyView(ApiSchemaNode schema, ZephyrFactory factory, String view) {
		// With no colon, indexOf gives -1 and the whole view becomes the filter; e.g.
		// "issue:status=open" sets the filter "status=open", while "issue:" leaves the current
		// filter.
		int colon = view.indexOf(':');
		String viewFilter = view.substring(colon + 1).trim();
		if (!viewFilter.isEmpty())
			filter = viewFilter;
	}

	/**
	 * When paging came from properties, these getters return the "*startrow", "*pagenumber",
	 * "*pagerows", "*totalresults", "*nextparam", "*hasmore" and "*perpage" settings, in this
	 * order.
	 */
	public String getPagingQueryParam() {
		return pagingInfo.getRowOffsetParameter();
	}

	public String getPagingPageParam() {
		return pagingInfo.getPageNumberParameter();
	}

	public String getPagingRowParam() {
		return pagingInfo.getPageSizeParameter();
	}

	public String getPagingTotalParam() {
		return pagingInfo.getTotalRowsElement();
	}

	public String getPagingNextParam() {
		return pagingInfo.getNextPageParameter();
	}

	public String getPagingHasMoreParam() {
		return pagingInfo.getHasMoreElement();
	}

	public String getPagingPerPageParam() {
		return pagingInfo.getPageSizeElement();
	}

	public void setBulkable(String bulkable) {
		this.bulkable = bulkable;
	}

	public String getBulkable() {
		return bulkable;
	}

	public boolean isCsvHeaders() {
		return csvHeaders;
	}

	public void prependPath(ApiPath path) {
		// Both path methods build an array one element longer; e.g. prepending c to [a, b] gives
		// [c, a, b]. paths must not be null.
		ApiPath newPaths[] = new ApiPath[paths.length + 1];
		newPaths[0] = path;
		System.arraycopy(paths, 0, newPaths, 1, paths.length);
		paths = newPaths;
	}

	public void appendPath(ApiPath path) {
		ApiPath newPaths[] = new ApiPath[paths.length + 1];
		System.arraycopy(paths, 0, newPaths, 0, paths.length);
		newPaths[paths.length] = path;
		paths = newPaths;
	}

	public String getExtendedAttribute(String name) {
		return extendedAttributes == null ? null : extendedAttributes.get(name);
	}

	public void setExtendedAttribute(String name, String value) {
		// A null value removes the key, and a map left empty is set back to null so that joins and
		// persistence see no attributes. The map is created lazily and keeps insertion order.
		if (extendedAttributes == null && value == null)
			return;

		if (value == null) {
			extendedAttributes.remove(name);

			if (extendedAttributes.size() == 0)
				extendedAttributes = null;
		} else {
			if (extendedAttributes == null)
				extendedAttributes = new LinkedHashMap<String, String>();

			extendedAttributes.put(name, value);
		}
	}

	public String getExtendedAttributesText() {
		return joinExtendedAttributes(extendedAttributes);
	}

	public void setExtendedAttributesText(String value) {
		extendedAttributes = parseExtendedAttributes(value);
	}

	/** Whether CSV responses of this table start with a header line. */
	public boolean hasCsvHeaders() {
		return csvHeaders;
	}

	/*
	 * Paging settings of the table; see getPagingInfo.
	 */

	public com.welrovo.jdbc.mongodb.phoenix.api.core.PagingMode getPagingMode() {
		// Without paging info the mode is NONE and the parameter names are null.
		return getPagingInfo() == null ? com.welrovo.jdbc.mongodb.phoenix.api.core.PagingMode.NONE
				: getPagingInfo().getPagingMode();
	}

	public String getNextPageParamName() {
		return getPagingInfo() == null ? null : getPagingInfo().getNextPageParamName();
	}

	public String getFilterParamName() {
		return getPagingInfo() == null ? null : getPagingInfo().getFilterParamName();
	}
}
