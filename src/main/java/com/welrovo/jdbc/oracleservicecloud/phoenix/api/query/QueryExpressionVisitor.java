package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

/** What a driver's factory makes to turn filters into the service's query language. */
public interface QueryExpressionVisitor {
}
