package com.welrovo.jdbc.oracleservicecloud.portal.impl.props;

public interface PropertyValidator {
}
