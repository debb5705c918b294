package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT pushed to the service: columns, filter, aggregates and grouping, ORDER BY items the
 * service sorts by, subqueries of child rows, and whether deleted rows or the modification time
 * are read too.
 */
public class SelectQuery extends Query {
    /**
     * Null until setFilter is called.
     */
    private Expression filter;
    private final List<SelectQuery> subqueries = new ArrayList<>();
    private final List<OrderByItem> orderBy = new ArrayList<>();
    public boolean includeDeleted;
    public boolean includeLastModified;
    /**
     * The aggregates and groupBy arrays stay null until assigned.
     */
    public Expression[] aggregates;
    public Expression[] groupBy;
    public boolean orderByPushed;

    public SelectQuery(TableMeta table) {
        super(table);
    }

    public Expression getFilter() {
        return filter;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public void addSubquery(SelectQuery q) {
        subqueries.add(q);
    }

    public int getSubqueryCount() {
        return subqueries.size();
    }

    public SelectQuery getSubquery(int i) {
        return subqueries.get(i);
    }

    /**
     * Returns the live list; addOrderBy and clearOrderBy change the same list.
     */
    public List<OrderByItem> getOrderBy() {
        return orderBy;
    }

    public void addOrderBy(OrderByItem item) {
        orderBy.add(item);
    }

    /**
     * Also resets orderByPushed, so an emptied list is never reported as pushed.
     */
    public void clearOrderBy() {
        orderBy.clear();
        orderByPushed = false;
    }
}
