package com.welrovo.jdbcspy.sforce;

public class SpyConnection {
}
