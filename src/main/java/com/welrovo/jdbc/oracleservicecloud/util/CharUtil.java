package com.welrovo.jdbc.oracleservicecloud.util;

public class CharUtil {
}
