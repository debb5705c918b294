/*
 * Holds one condition of a query as three strings: column, operator and value. They are fixed at
 * construction and none is checked, so any of them may be null.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.query;

/** A condition of a query: column, operator and value. */
public class QueryExpression {
    private final String column;
    private final String operator;
    private final String value;

    public QueryExpression(String column, String operator, String value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    public String getColumn() {
        return column;
    }

    public String getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }
}
