package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

/** A condition (node of a WHERE tree). */
public abstract class FilterExpression extends Expression {
}
