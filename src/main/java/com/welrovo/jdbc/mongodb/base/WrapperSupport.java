package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * The java.sql.Wrapper rules shared by the driver's JDBC objects: an object wraps the interfaces
 * it implements, and unwrapping to anything else fails (message 6003).
 */
public final class WrapperSupport {
	private WrapperSupport() {
	}

	public static boolean isWrapperFor(Class<?> iface, Object obj) {
		// A null interface or a null object gives false.
		return iface != null && iface.isInstance(obj);
	}

	/** Same as isWrapperFor. */
	public static boolean isInstance(Class<?> iface, Object obj) {
		return isWrapperFor(iface, obj);
	}

	/** The object as the interface, or null when it does not implement it. */
	public static Object castOrNull(Class<?> iface, Object obj) {
		// Returns the same object, not a wrapper.
		return isWrapperFor(iface, obj) ? obj : null;
	}

	/** Same as castOrNull. */
	public static Object unwrapObject(Class<?> iface, Object obj) {
		return castOrNull(iface, obj);
	}

	/** The object as the interface; fails when it does not implement it. */
	public static Object unwrap(Class<?> iface, Object obj) throws SQLException {
		if (isWrapperFor(iface, obj)) {
			return obj;
		}
		// Message 6003 names the interface asked for, or "null".
		throw new BaseExceptions().createArgs(6003,
				new String[] { "unwrap(" + (iface == null ? "null" : iface.getName()) + ")" });
	}
}
