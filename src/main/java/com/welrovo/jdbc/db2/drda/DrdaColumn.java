package com.welrovo.jdbc.db2.drda;

/**
 * A result column of a cursor or a returned result set (DrdaResultSet.columns).
 */
public class DrdaColumn extends DrdaColumnDesc
{
}
