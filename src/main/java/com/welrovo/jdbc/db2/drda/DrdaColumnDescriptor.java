package com.welrovo.jdbc.db2.drda;

public class DrdaColumnDescriptor
{
}
