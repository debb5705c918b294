package com.welrovo.jdbc.googleanalytics4.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.POJONode;
import com.fasterxml.jackson.databind.util.RawValue;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.CoreUtils;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.Errors;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.FieldInfo;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.TableType;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryExpression;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.QueryBuilderBase;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.QueryExpressionVisitorBase;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.QueryContext;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.QueryParam;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.RequestParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the POST request body for VIEW queries from the selected dimension and metric columns;
 * filter expressions are not translated into the body.
 */
public class GoogleAnalytics4QueryExpressionVisitorForPost
							extends QueryExpressionVisitorBase {

	public GoogleAnalytics4QueryExpressionVisitorForPost(QueryContext queryContext) {
		super(queryContext);
	}

	/**
	 * Builds the JSON request body for VIEW queries; other table types are handled by the base class.
	 * @return The request entity
	 */
	@Override
	protected JsonNode createRequestEntity(Map<String, QueryParam> queryOptions, QueryBuilderBase queryBuilder) {
		// If this is not a VIEW query then call base class handler method
		if (queryBuilder.getMetaObject().getTableType() != TableType.VIEW)
			return super.createRequestEntity(queryOptions, queryBuilder);
		
		List<String> dimensions = new ArrayList<>();
		List<String> metrics = new ArrayList<>();
		
		String metaObjectName = queryBuilder.getQueryContext().getMetaObject().getName();
		// DATA and REALTIMEREPORTS always use the columns actually in the query, never the full
		// meta column list.
		boolean isRealtime = metaObjectName.equals("DATA") ||
							 metaObjectName.equals("REALTIMEREPORTS");
		MetaColumn[] mCols = (!isRealtime && queryBuilder.getQueryContext().getRequestOptions().isUseMetaColumns() ?
				queryBuilder.getQueryContext().getMetaObject().getMetaColumns()
				:
				queryBuilder.getActualQueryColumns());
		
		for (MetaColumn metaColumn : mCols)
		{
			String colCategory = metaColumn.getCategory().getValue();
			if ("dimension".equals(colCategory)) {
				// Dimension column names carry a one-character prefix that is dropped here, so
				// "_city" is sent as "city"; metric names are sent unchanged.
				dimensions.add(metaColumn.getName().substring(1));
			}
			else if ("metric".equals(colCategory)) {
				metrics.add(metaColumn.getName());
			}
		}
		
		// At least 1 dimension or 1 metric is required to fulfill the request
		if (dimensions.size() == 0 && metrics.size() == 0)
			throw Errors.create(10806);
		
		// Now check that the number dimensions and metrics fall within a sensible range
		if (queryBuilder.getMetaObject().getName().equals("REALTIMEREPORTS"))
		{
			// REALTIMEREPORTS allows at most 4 dimensions and has no metric limit here; other
			// views allow at most 9 dimensions and 10 metrics.
			if (dimensions.size() > 4)
				throw Errors.create(10807, new Object[]{4, "dimensions", dimensions.size()});
		}
		else 
		{
			if (dimensions.size() > 9)
				throw Errors.create(10805, new Object[]{9, "dimensions", dimensions.size()});
			if (metrics.size() > 10)
				throw Errors.create(10805, new Object[]{10, "metrics", metrics.size()});
		}
		
		// Construct the initial <dimensions> and <metrics> collections
		ObjectNode requestEntity = CoreUtils.OBJECT_MAPPER.createObjectNode();
		
		// getArrayNode returns null for an empty list, so a query with only metrics or only
		// dimensions still sets that key, with a null value.
		requestEntity.set("dimensions", getArrayNode(dimensions));
		requestEntity.set("metrics", getArrayNode(metrics));
		
		// Now we have to inject the start and end values.  These both go into a single range object
		// inside the ranges collection
		ObjectNode range = CoreUtils.OBJECT_MAPPER.createObjectNode();
		ArrayNode dateRanges = CoreUtils.OBJECT_MAPPER.createArrayNode();
		// A single range object is shared; it is written under minuteRanges for REALTIMEREPORTS
		// and under dateRanges otherwise.
		dateRanges.add(range);
		
		
		if (queryBuilder.getMetaObject().getName().equals("REALTIMEREPORTS")) {
			// Now process the startMinutesAgo parameter
			QueryParam param = queryOptions.get("startMinutesAgo");
			if (param != null) {
				RequestParameter.named("startMinutesAgo").writeTo(range, getJsonValue(param));
			}
			
			// Now process the endMinutesAgo parameter
			param = queryOptions.get("endMinutesAgo");
			if (param != null) {
				RequestParameter.named("endMinutesAgo").writeTo(range, getJsonValue(param));
			}

			// For real-time the ranges are added to the main entity as <minuteRanges>
			requestEntity.set("minuteRanges", dateRanges);
			
			// Now process the limit parameter
			param = queryOptions.get("limit");
			if (param != null) {
				// A limit that is not a number, or is zero or negative, is left out of the body.
				int limit = 0;
				try {
					limit = Integer.parseInt(param.getValue());
				}
				catch (NumberFormatException ex1) {}

				if (limit > 0)
					RequestParameter.named("limit").writeTo(requestEntity, getJsonValue(param));
			}
		}
		else {
			// Now process the startDate parameter
			QueryParam param = queryOptions.get("startDate");
			if (param != null) {
				RequestParameter.named("startDate").writeTo(range, getJsonValue(param));
			}
			
			// Now process the endDate parameter
			param = queryOptions.get("endDate");
			if (param != null) {
				RequestParameter.named("endDate").writeTo(range, getJsonValue(param));
			}

			// For general analytics add the dates then fall through to add other fixed values
			requestEntity.set("dateRanges", dateRanges);
		}
	
		// Add the currencyCode, if set
		QueryParam param = queryOptions.get("currencyCode");
		// A blank currencyCode is treated as not supplied.
		if (param != null && !CoreUtils.isBlank(param.getValue()))
			RequestParameter.named("currencyCode").writeTo(requestEntity, getJsonValue(param));

		// Process the keepEmptyRows option
		if (metaObjectName.equals("DATA")) {
			param = queryOptions.get("keepEmptyRows");
			// DATA sends keepEmptyRows only when the option parses as true, while other
			// non-realtime views always send a raw true and REALTIMEREPORTS never sends it.
			if (param != null && Boolean.parseBoolean(param.getValue())) {
				RequestParameter.named("keepEmptyRows").writeTo(requestEntity, getJsonValue(param));
			}
		}
		else if (!metaObjectName.equals("REALTIMEREPORTS")) {
			RequestParameter.named("keepEmptyRows").writeTo(requestEntity,
							new POJONode(new RawValue("true")));
		}

		// Process the returnPropertyQuota option
		param = queryOptions.get("returnPropertyQuota");
		if (param != null && Boolean.parseBoolean(param.getValue())) {
			RequestParameter.named("returnPropertyQuota").writeTo(requestEntity, getJsonValue(param));
		}

		return requestEntity;
	}
	
	/**
	 * Wraps each name as an object, so ["city","country"] becomes
	 * [{"name":"city"},{"name":"country"}].
	 */
	private ArrayNode getArrayNode(List<String> values) {
		// If null or empty, return null
		if (values == null || values.size() == 0)
			return null;

		List<ObjectNode> nodes = new ArrayList<>(values.size());
		for (String value : values) {
			ObjectNode objectNode = CoreUtils.OBJECT_MAPPER.createObjectNode();
			objectNode.put("name", value);
			nodes.add(objectNode);
		}

		ArrayNode arrayNode = CoreUtils.OBJECT_MAPPER.createArrayNode();
		arrayNode.addAll(nodes);
		
		return arrayNode;
	}
	
	@Override
	protected String getFieldDefaultValue(FieldInfo fieldInfo, int columnIndex) {
		// Order of precedence: 1. session query options, 2. the field's default value,
		// 3. the base class default
		String fieldValue = ((GoogleAnalytics4Session)session).getQueryOptions().get(fieldInfo.getName());
		if (fieldValue != null)
			return fieldValue;
		
		// Otherwise fall back to the field's own default value
		fieldValue = fieldInfo.getDefaultValue();
		if (fieldValue != null)
			return fieldValue;
		
		// If neither are set, delegate to the base class for a default value
		return super.getFieldDefaultValue(fieldInfo, columnIndex);
	}

	/**
	 * Filter expressions produce nothing in the request.
	 */
	@Override
	public void visit(QueryExpression queryExpression) {
		// Intentionally empty - filter expressions are ignored
	}
}
