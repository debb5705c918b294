/*
 * Builds the request for one page of a query on a REST table. The constructor takes the HTTP
 * method from the last of the table's paths. getNativeCommandText merges the session's default
 * options with the query's equality conditions and fills the last path's placeholders from that
 * merged map. It then passes the same map and the page to a visitor that the subclass supplies,
 * which writes the parameters or the body. A new visitor is created on each call, and every
 * expression is visited before build runs.
 */
package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.Errors;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.Paging;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.HttpMethod;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.FieldMeta;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.Query;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryExecution;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryExpression;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryModel;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.zephyr.RestPath;

/**
 * Turns a query of a REST table into the request of one page: the table's last path with the
 * query options and the equality conditions of the query, and the body or query parameters its
 * visitor writes.
 */
public abstract class QueryBuilderBase {
    protected final Query query;
    protected final QueryContext context;
    protected HttpMethod requestMethod;

    public QueryBuilderBase(Query query, QueryContext context) {
        this.query = query;
        this.context = context;
        RestPath[] paths = getMetaObject().getPaths();
        // Only the last path counts, both here for the method and later for the address. A table
        // with no paths still gets GET here, but getNativeCommandText rejects it.
        this.requestMethod = paths == null || paths.length == 0 ? HttpMethod.GET : paths[paths.length - 1].getMethod();
    }

    protected abstract PxRESTQueryExpressionVisitor getPxRESTQueryExpressionVisitor(QueryContext context);

    /** Whether the offset and limit of a page go into the POST body. */
    public boolean validPostBodyPaging() {
        return false;
    }

    /**
     * The query's table must carry a RestMetaObject; any other meta object makes this cast fail.
     */
    public RestMetaObject getMetaObject() {
        return (RestMetaObject) query.getTable().getMetaObject();
    }

    public QueryExecution getQueryContext() {
        return (QueryExecution) query;
    }

    public QueryContext getSession() {
        return context;
    }

    public MetaColumn[] getActualQueryColumns() {
        // A QueryModel supplies its own actual columns; any other query falls back to all of its
        // query columns.
        return query instanceof QueryModel ? ((QueryModel) query).getActualQueryColumns() : query.getQueryColumns().toArray(new MetaColumn[0]);
    }

    /**
     * The session's query options, overridden by the query's conditions column = value on columns
     * that are neither dimensions nor metrics (those the service takes as request values).
     */
    public Map<String, QueryParam> getQueryOptions() {
        Map<String, QueryParam> options = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : context.getQueryOptions().entrySet())
            options.put(e.getKey(), new QueryParam(e.getKey(), e.getValue()));
        for (QueryExpression expression : query.getExpressions()) {
            FieldMeta field = getMetaObject().getField(expression.getColumn());
            // Example: session options {limit=10} and a condition propertyId = 42 on a parameter
            // field give {limit=10, propertyId=42}. A condition on a dimension, or one using
            // another operator such as >, is left out.
            if (field != null && "=".equals(expression.getOperator()) && !"dimension".equals(field.getKind()) && !"metric".equals(field.getKind()))
                options.put(field.getName(), new QueryParam(field.getName(), expression.getValue()));
        }
        return options;
    }

    public RestRequest getNativeCommandText(QueryContext session, Paging paging) {
        RestPath[] paths = getMetaObject().getPaths();
        if (paths == null || paths.length == 0)
            throw Errors.create(Errors.UNSUPPORTED, new Object[]{"table has no request path", getMetaObject().getName()});
        Map<String, QueryParam> options = getQueryOptions();
        Map<String, String> values = new LinkedHashMap<>();
        // Placeholders are filled from plain name-to-value pairs; getAugmentedServiceName matches
        // their names ignoring case.
        for (QueryParam p : options.values())
            values.put(p.getName(), p.getValue());
        RestRequest request;
        try {
            request = new RestRequest(requestMethod, session.getAugmentedServiceName(paths[paths.length - 1].getPath(), values));
        } catch (URISyntaxException e) {
            // The method declares no checked exceptions, so a malformed address is rethrown
            // through Errors.wrap.
            throw Errors.wrap(e);
        }
        PxRESTQueryExpressionVisitor visitor = getPxRESTQueryExpressionVisitor(session);
        for (QueryExpression expression : query.getExpressions())
            visitor.visit(expression);
        // The visitor gets the same options that built the address, so a value can both fill a
        // placeholder and become a query parameter or a body member.
        visitor.build(request, options, this, paging);
        return request;
    }
}
