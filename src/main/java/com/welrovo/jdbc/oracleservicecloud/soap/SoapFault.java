package com.welrovo.jdbc.oracleservicecloud.soap;

public class SoapFault extends Exception {
}
