package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

public class InFilter {
}
