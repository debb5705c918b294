package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

/** The attributes of a field that a copy of it may replace. */
public enum MetaAttribute {
	NAME, TYPE, LENGTH, PRECISION, SCALE, NULLABLE, PRIMARY_KEY, GENERATED
}
