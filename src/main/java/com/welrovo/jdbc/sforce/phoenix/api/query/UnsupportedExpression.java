package com.welrovo.jdbc.sforce.phoenix.api.query;

public class UnsupportedExpression {
}
