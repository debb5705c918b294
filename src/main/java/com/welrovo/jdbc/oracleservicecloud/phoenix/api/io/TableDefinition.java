package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

public class TableDefinition {
}
