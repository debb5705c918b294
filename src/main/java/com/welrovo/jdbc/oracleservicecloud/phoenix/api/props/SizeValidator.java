/*
 * Parses a size property given as a whole number with an optional K or M suffix into a byte count,
 * and returns null for null or unparseable text.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.props;

import com.ellefen.portal.api.FactoryAPI;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;

/** Sizes may be given with a K or M suffix ("10K" is 10240). */
public class SizeValidator implements PropertyValidator {
	public static final SizeValidator INSTANCE = new SizeValidator();

	public static Integer parse(String value) {
		if (value == null) {
			return null;
		}
		// Trimming and upper-casing first lets " 10k " reach the K branch.
		String s = value.trim().toUpperCase();
		int factor = 1;
		if (s.endsWith("K")) {
			factor = 1024;
		} else if (s.endsWith("M")) {
			factor = 1024 * 1024;
		}
		// Only a recognised suffix is cut off; a bare "K" leaves an empty string, which parseInt
		// rejects, so the result is null.
		if (factor != 1) {
			s = s.substring(0, s.length() - 1);
		}
		try {
			// Example: "2M" gives 2 * 1048576 = 2097152, and "-5K" gives -5120.
			return Integer.parseInt(s) * factor;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public Short alsoKnownAs(FactoryAPI api, String value) {
		return null;
	}
}
