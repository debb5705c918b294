package com.welrovo.jdbc.oracleservicecloud.portal.impl.props;

public class PropertyException extends Exception {
}
