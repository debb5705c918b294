package com.welrovo.jdbc.db2.base;

public class BaseImplResultSetEmpty
{
}
