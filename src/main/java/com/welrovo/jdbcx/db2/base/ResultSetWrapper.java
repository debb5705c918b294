package com.welrovo.jdbcx.db2.base;

public class ResultSetWrapper
{
}
