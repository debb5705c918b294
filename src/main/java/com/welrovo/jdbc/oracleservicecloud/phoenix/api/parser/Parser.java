package com.welrovo.jdbc.oracleservicecloud.phoenix.api.parser;

public class Parser {
}
