package com.welrovo.jdbc.oracleservicecloud.phoenix.jdbcx;

public class PhoenixDataSource {
}
