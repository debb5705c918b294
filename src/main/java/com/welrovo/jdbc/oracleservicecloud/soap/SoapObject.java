package com.welrovo.jdbc.oracleservicecloud.soap;

public class SoapObject {
}
