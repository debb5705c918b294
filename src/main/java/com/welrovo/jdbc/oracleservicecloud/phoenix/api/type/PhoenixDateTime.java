package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

/** A point in time: seconds since 1970 (UTC), nanoseconds, and the zone offset in seconds. */
public interface PhoenixDateTime {
	long getEpochSeconds();

	/** Same as getEpochSeconds (the name date accessors use). */
	long getSeconds();

	int getNanos();

	int getZoneOffsetSeconds();
}
