package com.welrovo.jdbc.oracleservicecloud.soap;

public enum Cardinality {
}
