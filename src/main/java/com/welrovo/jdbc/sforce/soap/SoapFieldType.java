package com.welrovo.jdbc.sforce.soap;

public enum SoapFieldType {
;
}
