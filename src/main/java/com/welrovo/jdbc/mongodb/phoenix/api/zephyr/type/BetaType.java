package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

/**
 *	Type equivalent to String.
 */
public class BetaType extends StringType {

	/**
	 * Shared singleton instance of this type.
	 */
	public static final BetaType INSTANCE = new BetaType();
}
