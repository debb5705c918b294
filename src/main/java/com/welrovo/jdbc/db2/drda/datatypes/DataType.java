package com.welrovo.jdbc.db2.drda.datatypes;

public class DataType
{
}
