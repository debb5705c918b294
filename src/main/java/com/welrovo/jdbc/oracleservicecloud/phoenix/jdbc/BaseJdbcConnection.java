package com.welrovo.jdbc.oracleservicecloud.phoenix.jdbc;

public class BaseJdbcConnection {
}
