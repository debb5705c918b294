package com.welrovo.jdbc.oracleservicecloud.phoenix.api.core;

public class StringHelper {
}
