package com.welrovo.jdbc.oracleservicecloud.phoenix.api.auth;

public class SimpleAuthenticationModel {
}
