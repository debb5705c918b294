package com.welrovo.jdbc.mongodb.phoenix.api.type.json;

import com.fasterxml.jackson.databind.JsonNode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import com.welrovo.jdbc.mongodb.phoenix.api.core.CharRangeReader;
import com.welrovo.jdbc.mongodb.phoenix.api.core.CharSequenceReader;
import com.welrovo.jdbc.mongodb.phoenix.api.data.CollectionField;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ContainerField;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataHolder;
import com.welrovo.jdbc.mongodb.phoenix.api.data.FieldUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * An implementation of JSON path for {@link JSONObject} and {@link JSONArray}.
 */
public class JsonPath {

	private static final int NO_FIRST_CHAR = Integer.MIN_VALUE;

	private JsonPath() {
		// static use only
	}

	/**
	 * Accepts parsed trees, data elements and several raw JSON sources. Raw input is parsed fully
	 * before the path is applied.
	 */
	public static Object read(Object value, String path) {
		if (value == null) {
			// A null document yields null in lax mode; in strict mode it throws.
			if (new PathTokenizer(path).isLax()) {
				return null;
			}

			throw new JsonPathException(value);
		} else if (value instanceof JSONArray || value instanceof JSONObject) {
			return navigateObject(value, path);
		} else if (value instanceof JsonNode) {
			return navigateNode((JsonNode) value, path);
		} else if (value instanceof DataElement) {
			return navigateData((DataElement) value, path);
		} else if (value instanceof CharSequence) {
			return readCharSequence((CharSequence) value, path);
		} else if (value instanceof BinaryValue) {
			return readBuffer((BinaryValue) value, path);
		} else if (value instanceof InputStream) {
			return readStream((InputStream) value, path);
		} else if (value instanceof Reader) {
			return readReader((Reader) value, path);
		} else if (value instanceof byte[]) {
			return readBytes((byte[]) value, path);
		} else if (value instanceof char[]) {
			return readChars((char[]) value, path);
		}

		throw new JsonPathException(value);
	}

	/**
	 * Counts elements or keys; null and scalar values count as 0.
	 */
	public static int sizeOf(Object value) {
		if (value == null) {
			return 0;
		} else if (value instanceof JSONArray) {
			return ((JSONArray) value).length();
		} else if (value instanceof JSONObject) {
			return ((JSONObject) value).length();
		} else if (value instanceof JsonNode) {
			return ((JsonNode) value).size();
		} else if (value instanceof CollectionField) {
			return ((CollectionField) value).size();
		} else if (value instanceof ContainerField) {
			return ((ContainerField) value).size();
		} else {
			return 0;
		}
	}

	public static Object readObject(JSONObject object, String path) {
		return navigateObject(object, path);
	}

	public static Object readArray(JSONArray array, String path) {
		return navigateObject(array, path);
	}

	public static Object readNode(JsonNode node, String path) {
		return navigateNode(node, path);
	}

	public static Object readData(DataElement element, String path) {
		return navigateData(element, path);
	}

	/**
	 * Reads a {@link JSONObject} or {@link JSONArray} from the given byte[]
	 * initializing readers in UTF-8.
	 *
	 * @param bytes byte[] containing a serialized JSON object or array.
	 * @param path  Serialized path rooted in {@code $}.
	 * @return the element at the given {@code path}.
	 */
	public static Object readBytes(byte[] bytes, String path) {
		// Inputs shorter than two units are rejected, because the smallest JSON container, "{}" or
		// "[]", has two characters.
		if (bytes.length < 2) {
			throw new JSONException("byte[] does not contain a proper JSON document");
		}
		try (Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8)) {
			// The first character after any leading whitespace or byte order mark decides between
			// an array and an object.
			return parseReader(reader, bytes[0], path);
		} catch (IOException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Reads a {@link JSONObject} or {@link JSONArray} from the given BinaryValue
	 * initializing readers in UTF-8.
	 *
	 * @param buffer BinaryValue containing a serialized JSON object or array.
	 * @param path   Serialized path rooted in {@code $}.
	 * @return the element at the given {@code path}.
	 */
	public static Object readBuffer(BinaryValue buffer, String path) {
		return readBytes(buffer.getBytes(), path);
	}

	public static Object readChars(char[] chars, String path) {

		if (chars.length < 2) {
			throw new JSONException("char[] does not contain a proper JSON document");
		}
		try (Reader reader = new CharRangeReader(chars)) {
			return parseReader(reader, chars[0], path);
		} catch (IOException e) {
			throw new JSONException(e);
		}
	}

	public static Object readCharSequence(CharSequence charSequence, String path) {
		if (charSequence.length() < 2) {
			throw new JSONException("CharSequence does not contain a proper JSON document");
		}
		try (CharSequenceReader reader = new CharSequenceReader(charSequence)) {
			return parseReader(reader, charSequence.charAt(0), path);
		}
	}

	/**
	 * Uses an UTF-8 reader to stream-read a {@link JSONObject} or {@link JSONArray}
	 * from the given {@link InputStream}.
	 *
	 * @param stream the input stream to read from
	 * @param path   Serialized path rooted in {@code $}.
	 * @return the element at the given {@code path}.
	 */
	public static Object readStream(InputStream stream, String path) {

		// When the stream cannot be marked, parseReader peeks at the first character after
		// decoding instead.
		int first = NO_FIRST_CHAR;
		if (stream.markSupported()) {
			try {
				// One byte is enough because '[' and '{' are single bytes in UTF-8.
				stream.mark(1);
				if ((first = stream.read()) == -1) {
					throw new JSONException("Reader does not contain a proper JSON document");
				}
				stream.reset();
			} catch (IOException e) {
				throw new JSONException(e);
			}
		}

		try (Reader streamReader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			return parseReader(streamReader, first, path);
		} catch (IOException e) {
			throw new JSONException(e);
		}
	}

	public static Object readReader(Reader reader, String path) {
		return parseReader(reader, NO_FIRST_CHAR, path);
	}

	/**
	 * Any first non-whitespace character other than '[' is parsed as an object, so a scalar or
	 * malformed document fails in the JSONObject parser.
	 */
	private static Object parseReader(Reader reader, int first, String path) {

		if (first == NO_FIRST_CHAR) {

			// Find out whether this is a JSONArray or a different JSON element.
			// We do this because the JSONTokener to be used needs to know which type of JSON
			// element will be decoded.

			// try to wrap the reader in a buffer in order to be able to reset
			if (!reader.markSupported()) {
				// The first character must be peeked and then pushed back, which needs mark
				// support; BufferedReader supplies it.
				reader = new BufferedReader(reader);
			}

			try {
				reader.mark(1);
				if ((first = reader.read()) == -1) {
					throw new JSONException("Reader does not contain a proper JSON document");
				}
				reader.reset();
			} catch (IOException e) {
				throw new JSONException(e);
			}
		}

		JSONTokener tokener = new JSONTokener(reader);
		char next = tokener.nextClean();
		if (next == '\uFEFF') {
			next = tokener.nextClean();
		}
		tokener.back();
		if (next == '[') {
			return navigateObject(new JSONArray(tokener), path);
		}
		return navigateObject(new JSONObject(tokener), path);
	}

	/**
	 * The root element matches none of the branches, so "$" alone returns the input itself. In lax
	 * mode a missing key, a missing index or a type mismatch returns null; in strict mode it
	 * throws.
	 */
	private static Object navigateObject(Object value, String path) {

		PathTokenizer tokenizer = new PathTokenizer(path);
		while (tokenizer.hasNext()) {
			PathElement element = tokenizer.nextElement();

			if (element.isIndex()) {
				if (!(value instanceof JSONArray)) {
					if (tokenizer.isLax()) {
						return null;
					} else {
						throw new JsonPathException(tokenizer, JsonPathException.EXPECTED_ARRAY_ERROR);
					}
				}
				JSONArray array = (JSONArray) value;
				// Only the upper bound is checked, because tokenized indexes are not negative.
				if (element.index() >= array.length()) {
					if (tokenizer.isLax()) {
						return null;
					} else {
						throw new JsonPathException(tokenizer, element.index());
					}
				}
				value = array.get(element.index());
			}

			if (element.isKey()) {
				if (value instanceof JSONObject) {
					JSONObject object = (JSONObject) value;
					if (!object.has(element.getKey())) {
						if (tokenizer.isLax()) {
							return null;
						} else {
							throw new JsonPathException(tokenizer, JsonPathException.NO_OBJECT_ERROR);
						}
					}
					value = object.get(element.getKey());
				} else {
					if (tokenizer.isLax()) {
						return null;
					} else {
						throw new JsonPathException(tokenizer, JsonPathException.EXPECTED_OBJECT_ERROR);
					}
				}
			}
		}

		// JSON null becomes Java null, so a stored null and a missing path look the same in lax
		// mode.
		return value == JSONObject.NULL ? null : value;
	}

	private static Object navigateNode(JsonNode node, String path) {

		PathTokenizer tokenizer = new PathTokenizer(path);
		while (tokenizer.hasNext()) {
			PathElement element = tokenizer.nextElement();

			if (element.isIndex()) {
				if (!node.isArray()) {
					if (tokenizer.isLax()) {
						return null;
					} else {
						throw new JsonPathException(tokenizer, JsonPathException.EXPECTED_ARRAY_ERROR);
					}
				}
				if (element.index() >= node.size()) {
					if (tokenizer.isLax()) {
						return null;
					} else {
						throw new JsonPathException(tokenizer, element.index());
					}
				}
				node = node.get(element.index());
			}

			if (element.isKey()) {
				if (node.isObject()) {
					if (!node.has(element.getKey())) {
						if (tokenizer.isLax()) {
							return null;
						} else {
							throw new JsonPathException(tokenizer, JsonPathException.NO_OBJECT_ERROR);
						}
					}
					node = node.get(element.getKey());
				} else {
					if (tokenizer.isLax()) {
						return null;
					} else {
						throw new JsonPathException(tokenizer, JsonPathException.EXPECTED_OBJECT_ERROR);
					}
				}
			}
		}

		// Leaf nodes are unwrapped to Java values; objects and arrays come back as JsonNode.
		// Numbers other than int, long, short, double and float are returned as BigDecimal.
		return node == null || node.isNull() ? null
				: node.isTextual() ? node.asText()
						: node.isObject() || node.isArray() ? node
								: node.isBoolean() ? node.asBoolean()
										: node.isLong() ? node.asLong()
												: node.isInt() || node.isShort() ? node.asInt()
														: node.isDouble() || node.isFloat() ? node.asDouble()
																: node.isNumber() ? node.decimalValue() : node.asText();
	}

	private static Object navigateData(DataElement element, String path) {

		PathTokenizer tokenizer = new PathTokenizer(path);
		while (tokenizer.hasNext()) {
			PathElement step = tokenizer.nextElement();

			if (step.isIndex()) {
				if (!(element instanceof CollectionField)) {
					if (tokenizer.isLax()) {
						return null;
					} else {
						throw new JsonPathException(tokenizer, JsonPathException.EXPECTED_ARRAY_ERROR);
					}
				}
				CollectionField collection = ((CollectionField) element);
				if (step.index() >= collection.size()) {
					if (tokenizer.isLax()) {
						return null;
					} else {
						throw new JsonPathException(tokenizer, step.index());
					}
				}
				element = collection.getElement(step.index());
			}

			if (step.isKey()) {
				if (element instanceof ContainerField) {
					// getField returning null counts as a missing key.
					element = ((ContainerField) element).getField(step.getKey());
					if (element == null) {
						if (tokenizer.isLax()) {
							return null;
						} else {
							throw new JsonPathException(tokenizer, JsonPathException.NO_OBJECT_ERROR);
						}
					}
				} else {
					if (tokenizer.isLax()) {
						return null;
					} else {
						throw new JsonPathException(tokenizer, JsonPathException.EXPECTED_OBJECT_ERROR);
					}
				}
			}
		}

		// A FieldUtils element is treated like null. Other holders are unwrapped to their data,
		// and containers are returned as they are.
		if (element == null || element instanceof FieldUtils) {
			return null;
		} else if (element instanceof CollectionField || element instanceof ContainerField) {
			return element;
		} else if (element instanceof DataHolder) {
			return ((DataHolder) element).getData();
		}

		return element;
	}
}
