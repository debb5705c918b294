package com.welrovo.jdbc.mongodb.portal.impl.props;

import org.json.JSONException;
import org.json.JSONObject;
import com.ellefen.portal.api.ErrorAPI;
import com.ellefen.portal.api.FactoryAPI;

import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Value types a property definition can have; the type decides the form in which ConfigOptions
 * stores a value and so the getter that reads it.
 */
public enum PropertyType {
	BOOLEAN,
	CHARACTER,
	DOUBLE,
	ENUM,
	INTEGER,
	JSON,
	LONG,
	MAP,
	SECRET,
	STRING,
	URI;

	/**
	 * Converts a value given as text or as an object to the stored form of this type: Boolean,
	 * Character, Double, Short (the index of an ENUM choice), Integer, JSONObject (holding its
	 * text under the "" key), Long, Map or its text, encrypted char[], String, java.net.URI.
	 */
	Object convert(FactoryAPI factory, PropertyRegistry template, String name, Object value,
			AesGcmEncryptor cipher) throws PropertyTypeException {
		// A char[] (a secret) becomes its text and anything else goes through toString, so value
		// must not be null.
		String text = value instanceof char[] ? new String((char[]) value) : value.toString();
		try {
			switch (this) {
			case BOOLEAN:
				if (value instanceof Boolean) {
					return value;
				}
				// The empty string counts as false, so an option given without a value is off.
				switch (text.trim().toLowerCase()) {
				case "true": case "yes": case "on": case "1": case "t": case "y":
					return Boolean.TRUE;
				case "false": case "no": case "off": case "0": case "f": case "n": case "":
					return Boolean.FALSE;
				default:
					throw new PropertyTypeException(null, ErrorAPI.INVALID_BOOLEAN_CONNECTION_OPTION, name, text);
				}
			case CHARACTER:
				if (value instanceof Character) {
					return value;
				}
				if (value instanceof Number) {
					// A number is taken as a character code and cut to 16 bits, e.g. 65 gives 'A'.
					return Character.valueOf((char) ((Number) value).intValue());
				}
				// One character stands for itself; longer text is the character's numeric code.
				return text.length() == 1 ? Character.valueOf(text.charAt(0))
						: Character.valueOf((char) Integer.parseInt(text.trim()));
			case DOUBLE:
				return value instanceof Number ? Double.valueOf(((Number) value).doubleValue())
						: Double.valueOf(text.trim());
			case INTEGER:
				try {
					// toIntExact rejects numbers outside the int range, e.g. 3000000000L, instead
					// of wrapping them.
					return value instanceof Number ? Integer.valueOf(Math.toIntExact(((Number) value).longValue()))
							: Integer.valueOf(text.trim());
				} catch (NumberFormatException | ArithmeticException ex) {
					throw new PropertyTypeException(ex, ErrorAPI.INVALID_INTEGER_CONNECTION_OPTION, name, text);
				}
			case LONG:
				try {
					// longValue truncates a fractional Number, e.g. 2.7 gives 2.
					return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(text.trim());
				} catch (NumberFormatException ex) {
					throw new PropertyTypeException(ex, ErrorAPI.INVALID_LONG_CONNECTION_OPTION, name, text);
				}
			case ENUM:
				return enumIndex(template, name, value, text);
			case JSON:
				if (value instanceof JSONObject) {
					return value;
				}
				// The text must parse as a JSON object. Storing the text under "" replaces any ""
				// member of that object.
				JSONObject json = new JSONObject(text);
				json.put("", text);
				return json;
			case MAP:
				// A Map is copied, so later changes to the caller's map do not reach the option;
				// any other value stays text.
				return value instanceof Map ? new LinkedHashMap<Object, Object>((Map<?, ?>) value) : text;
			case SECRET:
				// Secrets are stored only in encrypted form; cipher must be non-null for this
				// type.
				return cipher.encrypt(value instanceof char[] ? (char[]) value : text.toCharArray());
			case URI:
				return value instanceof java.net.URI ? value : new java.net.URI(text.trim());
			case STRING:
			default:
				return text;
			}
		} catch (NumberFormatException | JSONException | URISyntaxException ex) {
			// DOUBLE, CHARACTER, JSON and URI parse failures get the generic invalid-value code;
			// BOOLEAN, INTEGER and LONG throw their own codes above.
			throw new PropertyTypeException(ex, ErrorAPI.INVALID_CONNECTION_OPTION_VALUE, name, text);
		}
	}

	/**
	 * An ENUM value is its choice's index: a number within the choices, or the text of a choice,
	 * compared without regard to case.
	 */
	private static Short enumIndex(PropertyRegistry template, String name, Object value, String text)
			throws PropertyTypeException {
		// Choices may hold null entries; those indexes are never accepted.
		String[] choices = template.getEnumValues(name);
		int index = -1;
		if (value instanceof Number) {
			// A Number is the index itself; a fractional one is truncated, e.g. 1.9 gives 1.
			index = ((Number) value).intValue();
		} else {
			// The loop stops at the first match, so of two choices that differ only in case the
			// earlier one wins.
			for (int i = 0; i < choices.length && index < 0; i++) {
				if (choices[i] != null && choices[i].equalsIgnoreCase(text.trim())) {
					index = i;
				}
			}
			// Text that names no choice may still be the index written as a number, e.g. "2".
			if (index < 0) {
				try {
					index = Integer.parseInt(text.trim());
				} catch (NumberFormatException ex) {
					index = -1;
				}
			}
		}
		if (index < 0 || index >= choices.length || choices[index] == null) {
			throw new PropertyTypeException(null, ErrorAPI.INVALID_CONNECTION_OPTION_VALUE, name, text);
		}
		return Short.valueOf((short) index);
	}
}
