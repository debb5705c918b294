package com.welrovo.jdbc.db2.drda;

/**
 * A result column as a cursor describes it (DrdaResultSet.columnDescriptors).
 */
public class DrdaColumnDesc extends DrdaColumnDescriptor
{
}
