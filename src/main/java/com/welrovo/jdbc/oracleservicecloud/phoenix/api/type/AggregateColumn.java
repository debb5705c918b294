package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

public class AggregateColumn {
}
