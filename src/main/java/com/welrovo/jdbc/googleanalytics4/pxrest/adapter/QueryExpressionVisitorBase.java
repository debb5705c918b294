package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.FieldInfo;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.Paging;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.CoreUtils;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.PagingInfo;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.FieldMeta;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryExpression;

/**
 * For requests with a JSON body: the values of the query go into the body, parameter fields
 * without a value take their default, and the page goes into the body where the builder allows it.
 */
public class QueryExpressionVisitorBase extends PxRESTQueryExpressionVisitor {
    public QueryExpressionVisitorBase(QueryContext session) {
        super(session);
    }

    @Override
    public void visit(QueryExpression queryExpression) {
        // conditions reach the request through the query options only
    }

    /** The body: each query option as a member. */
    protected JsonNode createRequestEntity(Map<String, QueryParam> queryOptions, QueryBuilderBase queryBuilder) {
        // Members follow the map's iteration order. build passes a LinkedHashMap, so the query
        // options come first and defaults follow in the table's field order.
        ObjectNode body = CoreUtils.OBJECT_MAPPER.createObjectNode();
        for (QueryParam param : queryOptions.values())
            body.set(param.getName(), getJsonValue(param));
        return body;
    }

    /** The value of a field the query gives none for; null where it has none. */
    protected String getFieldDefaultValue(FieldInfo fieldInfo, int columnIndex) {
        // With this base value no parameter field gets a default. A subclass returns one, given
        // the field's position in the table's fields.
        return null;
    }

    /** A value as JSON: true/false as booleans, whole numbers as numbers, anything else as text. */
    protected JsonNode getJsonValue(QueryParam param) {
        String value = param.getValue();
        if (value == null)
            return null;
        // Case does not matter here: "TRUE" and "False" both become JSON booleans.
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
            return BooleanNode.valueOf(Boolean.parseBoolean(value));
        // At most 18 digits always fits a long, so parsing cannot overflow. "123" becomes 123 and
        // "007" becomes 7, while a 19-digit value, "1.5" or "+5" stays text.
        if (value.matches("-?\\d{1,18}"))
            return LongNode.valueOf(Long.parseLong(value));
        return TextNode.valueOf(value);
    }

    @Override
    public void build(RestRequest request, Map<String, QueryParam> queryOptions, QueryBuilderBase queryBuilder, Paging paging) {
        // Defaults are added to a copy, so they never land in the caller's map. LinkedHashMap
        // keeps the options' order.
        Map<String, QueryParam> options = new LinkedHashMap<>(queryOptions);
        List<FieldMeta> fields = queryBuilder.getMetaObject().getFields();
        for (int i = 0; i < fields.size(); i++) {
            FieldMeta field = fields.get(i);
            // An option that is present counts even when its value is null, so its default is not
            // used.
            if ("parameter".equals(field.getKind()) && !options.containsKey(field.getName())) {
                String value = getFieldDefaultValue(field, i);
                if (value != null)
                    options.put(field.getName(), new QueryParam(field.getName(), value));
            }
        }
        JsonNode body = createRequestEntity(options, queryBuilder);
        PagingInfo info = queryBuilder.getMetaObject().getPagingInfo();
        // Paging members are written after the options, so they replace an option of the same
        // name. Nothing is added where the builder disallows body paging or the table has no
        // paging info.
        if (body instanceof ObjectNode && paging != null && info != null && queryBuilder.validPostBodyPaging()) {
            if (info.getOffsetName() != null)
                ((ObjectNode) body).put(info.getOffsetName(), paging.offset());
            if (info.getLimitName() != null)
                ((ObjectNode) body).put(info.getLimitName(), paging.count());
        }
        request.setEntity(body);
    }
}
