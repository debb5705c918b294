package com.welrovo.jdbc.db2.util;

public interface ResultSetLifecycle
{
}
