package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

public interface TypeAccessor<T, F, W> {
}
