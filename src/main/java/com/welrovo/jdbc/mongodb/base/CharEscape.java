package com.welrovo.jdbc.mongodb.base;

/**
 * Description : Char escape class.
 * <p>
 *
 */

public class CharEscape extends EscapeContext {
	private static String footprint = "$Revision$";

	public CharEscape(SqlNode node, BaseExceptions exceptions) {
		super(node, exceptions);
	}

	public final char getEscapedChar() {
		// The quoted literal is the third child of the escape node.
		SqlNode charNode = node.getFirstChild().getNextSibling().getNextSibling();

		// The trailing single quote as well as the leading one is still on the
		// string.
		char result = 0;
		// Only a one-character literal such as 'x' has length 3; any other length gives the char
		// 0.
		if (charNode.value.length() == 3) {
			result = charNode.value.charAt(1);
		}

		return result;
	}

}
