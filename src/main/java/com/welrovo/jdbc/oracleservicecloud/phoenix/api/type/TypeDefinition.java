package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

public class TypeDefinition<T> {
}
