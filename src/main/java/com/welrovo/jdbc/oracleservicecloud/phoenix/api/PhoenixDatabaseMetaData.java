package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

public class PhoenixDatabaseMetaData {
}
