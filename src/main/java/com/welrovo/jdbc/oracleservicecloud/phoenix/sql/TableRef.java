package com.welrovo.jdbc.oracleservicecloud.phoenix.sql;

public class TableRef {
}
