package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The message table of a driver: message texts by code, with {n} argument places. A code without
 * a text is shown as its number followed by its arguments.
 */
public class LocalMessages {
	public static final class Message {
		private final int code;
		private final String text;

		Message(int code, String text) {
			this.code = code;
			this.text = text;
		}

		public int getCode() {
			return code;
		}

		public String getText() {
			return text;
		}
	}

	private final Map<Integer, String> texts = new HashMap<>();

	protected void put(int code, String text) {
		texts.put(code, text);
	}

	public Message getMessage(int code) {
		String t = texts.get(code);
		// A code without a text gets "[code]" as its text; code 42 gives "[42]".
		return new Message(code, t != null ? t : "[" + code + "]");
	}

	public String format(int code, Object[] args) {
		String t = texts.get(code);
		if (t != null) {
			// A null args becomes an empty array, so a {0} in the text is left in place unfilled.
			return MessageFormat.format(t, args == null ? new Object[0] : args);
		}
		// Without a text, each argument follows the code after a space; code 7 with "a" and 3
		// gives "[7] a 3", and a null argument shows as "null".
		StringBuilder sb = new StringBuilder("[").append(code).append(']');
		if (args != null) {
			for (Object a : args) {
				sb.append(' ').append(a);
			}
		}
		return sb.toString();
	}
}
