package com.welrovo.jdbc.sforce.phoenix.jdbcx;

public abstract class PhoenixDataSource {
}
