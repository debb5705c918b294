package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

public class PhoenixException extends java.sql.SQLException {
}
