package com.welrovo.jdbc.oracleservicecloud.base;

public class BaseImplDatabaseMetaData {
}
