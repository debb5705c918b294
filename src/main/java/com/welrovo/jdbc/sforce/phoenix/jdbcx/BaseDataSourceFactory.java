package com.welrovo.jdbc.sforce.phoenix.jdbcx;

public class BaseDataSourceFactory {
}
