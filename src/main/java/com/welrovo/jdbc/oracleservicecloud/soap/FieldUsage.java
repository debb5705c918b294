package com.welrovo.jdbc.oracleservicecloud.soap;

/** Whether an attribute may, must or may not be given in a create/update/destroy/get. */
public enum FieldUsage {
	ALLOWED("Allowed"), IGNORED("Ignored"), NOT_ALLOWED("NotAllowed"), REQUIRED("Required");

	private final String value;

	FieldUsage(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/** Accepts the service's spelling ("NotAllowed") and the constant name ("NOT_ALLOWED"). */
	public static FieldUsage fromValue(String v) {
		for (FieldUsage u : values()) {
			// Matching ignores case. A null argument matches nothing and ends in
			// IllegalArgumentException.
			if (u.value.equalsIgnoreCase(v) || u.name().equalsIgnoreCase(v)) {
				return u;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
