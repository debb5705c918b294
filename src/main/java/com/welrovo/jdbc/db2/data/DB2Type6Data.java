package com.welrovo.jdbc.db2.data;

public class DB2Type6Data
{
}
