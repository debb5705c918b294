package com.welrovo.jdbc.oracleservicecloud.portal.impl.props;

public class ConnectionProperties {
}
