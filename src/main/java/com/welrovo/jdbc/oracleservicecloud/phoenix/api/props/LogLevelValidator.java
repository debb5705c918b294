package com.welrovo.jdbc.oracleservicecloud.phoenix.api.props;

public class LogLevelValidator {
}
