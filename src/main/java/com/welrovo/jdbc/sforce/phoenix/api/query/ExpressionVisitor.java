package com.welrovo.jdbc.sforce.phoenix.api.query;

/** Base of a part's filter visitor. */
public abstract class ExpressionVisitor implements QueryExpressionVisitor {
}
