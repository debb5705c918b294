package com.welrovo.jdbc.sforce.phoenix.api;

public interface QueryResult {
}
