package com.welrovo.jdbc.autorest.pxrest.adapter;

import com.welrovo.jdbc.autorest.portal.impl.props.PropertyException;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyValidator;

import java.util.Locale;

/**
 * Column sizes given as a number ("200") or as a multiple of the longest sampled value ("1.5x").
 */
public final class SizeValidators {
	private SizeValidators() {
	}

	public static final PropertyValidator SIZE_VALIDATOR = new PropertyValidator() {
		@Override
		public Object validate(String name, Object value) throws PropertyException {
			// Trimmed and lowercased so that " 1.5X" passes. The returned spec then ends in a
			// lowercase "x", which size() tests for.
			String spec = value.toString().trim().toLowerCase(Locale.ROOT);
			try {
				double n = Double.parseDouble(spec.endsWith("x") ? spec.substring(0, spec.length() - 1) : spec);
				// Zero and negative values are rejected. A multiple may be fractional, but a plain
				// size must be whole, so "1.5" fails and "1.5x" passes.
				if (n <= 0 || (!spec.endsWith("x") && n != Math.floor(n))) {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException e) {
				throw new PropertyException(name, value + " is neither a size (200) nor a multiple (1.5x)");
			}
			return spec;
		}
	};

	/** The size a spec gives for the longest sampled length, kept within min..max. */
	public static int size(String spec, int longest, int min, int max) {
		// With "1.5x" and a longest length of 7, ceil(10.5) gives 11. That result, or a plain
		// size, is then clamped to min..max.
		int size = spec.endsWith("x")
				? (int) Math.ceil(Double.parseDouble(spec.substring(0, spec.length() - 1)) * longest)
				: Integer.parseInt(spec);
		return Math.max(min, Math.min(max, size));
	}
}
