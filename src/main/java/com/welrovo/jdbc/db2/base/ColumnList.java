package com.welrovo.jdbc.db2.base;

/**
 * The columns of an open result set.
 */
public class ColumnList extends BaseColumnList
{
}
