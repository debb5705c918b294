package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

public class FieldDef {
}
