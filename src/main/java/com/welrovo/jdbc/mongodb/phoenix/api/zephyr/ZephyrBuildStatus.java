/*
 * Holds vendor, version, build and driver strings, and parses the version into four numeric parts.
 * toString prints the parts joined by dots with trailing zeros dropped, and caches that text until
 * setParts or setVersion change the parts.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;

import java.util.Arrays;

public class ZephyrBuildStatus {

	private String vendor;
	private String version;
	private String build;
	private String driver;

	public ZephyrBuildStatus() {
	}

	public ZephyrBuildStatus(ZephyrFactory factory) {
		this.vendor = null;
		setVersion(factory.getVersion());
		this.build = null;
		this.driver = factory.getDriver();
	}

	private String cachedString = null;
	/**
	 * Always four slots, so setParts accepts at most four entries.
	 */
	private final int[] parts = { 0, 0, 0, 0 };

	public void setParts(int[] parts) {
		Arrays.fill(this.parts, 0);
		System.arraycopy(parts, 0, this.parts, 0, parts.length);
		cachedString = null;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	/**
	 * Each dot-separated segment goes into a part until segments run out, so "10.2.beta" gives 10,
	 * 2, 0, 0, because a segment that is not all digits counts as 0.
	 */
	public void setVersion(String version) {
		Arrays.fill(parts, 0);
		this.version = version;
		CharSequence s;
		for (int i = 0; i < parts.length; i++) {
			s = StringUtils.getNthSegment((CharSequence) version, i, '.');
			if (s == null)
				break;
			parts[i] = parseDigits(s);
		}
		cachedString = null;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getVendor() {
		return vendor;
	}

	public String getVersion() {
		return version;
	}

	public String getBuild() {
		return build;
	}

	public String getDriver() {
		return driver;
	}

	/**
	 * Returns the live array rather than a copy, so writing to it does not clear cachedString the
	 * way setParts does.
	 */
	public int[] getParts() {
		return parts;
	}

	/**
	 * Returns 0 for null, empty or any text with a non-digit character; for example "12" gives 12
	 * and "3a" gives 0.
	 */
	private static int parseDigits(CharSequence str) {
		if (str == null)
			return 0;
		int c;
		int ve = 0;
		for (int i = 0; i < str.length(); i++) {
			c = str.charAt(i);
			if (c < '0' || c > '9')
				return 0;
			ve = (10 * ve) + (c - '0');
		}
		return ve;
	}

	@Override
	public String toString() {
		if (cachedString != null)
			return cachedString;
		if (parts == null)
			return version;
		int max = parts.length;
		// Trailing zero parts are dropped, but the first part is always printed, so 10,0,0,0
		// prints "10" and all zeros print "0".
		while (max > 0 && parts[max - 1] == 0)
			max--;
		StringBuilder sb = new StringBuilder().append(parts[0]);
		for (int i = 1; i < max; i++) {
			sb.append('.').append(parts[i]);
		}
		cachedString = sb.toString();
		return cachedString;
	}

}
