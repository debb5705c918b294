package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL drivers' {@link com.welrovo.jdbc.postgresql.base.m}.
 */
public interface m extends com.welrovo.jdbc.postgresql.base.m
{
}
