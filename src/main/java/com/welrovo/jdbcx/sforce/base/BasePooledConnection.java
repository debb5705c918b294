package com.welrovo.jdbcx.sforce.base;

public class BasePooledConnection {
}
