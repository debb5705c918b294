package com.welrovo.jdbc.autorest.phoenix.api.query;

/**
 * Turns a query's conditions into the service's request; drivers that push no conditions into
 * their requests have none.
 */
public interface QueryExpressionVisitor {
}
