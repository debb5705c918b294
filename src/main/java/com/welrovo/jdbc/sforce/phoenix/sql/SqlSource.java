package com.welrovo.jdbc.sforce.phoenix.sql;

public class SqlSource {
}
