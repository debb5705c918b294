package com.welrovo.jdbc.sforce.phoenix.api.query;

public abstract class ExpressionVisitor {
}
