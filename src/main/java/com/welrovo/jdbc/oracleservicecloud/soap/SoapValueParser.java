package com.welrovo.jdbc.oracleservicecloud.soap;

public interface SoapValueParser {
}
