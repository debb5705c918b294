/*
 * Turns SQL text of the form CAST_TO_NATIVE('value','type') into a typed BSON element.
 * parseElement splits the text with a regex. createElement then looks the type name up in a map
 * built from the ValueType constants, and the matching constant builds the element. Only objectid
 * is registered.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElementFactory {

	private static enum ValueType {

		OBJECT_ID("objectid"){
			@Override
			public BsonElement create(final String name, final String representation){
				return new ObjectIdElement(name, representation);
			}
		};


		private final String typeName;
		private static Map<String, ValueType> typesByName = new HashMap<String, ValueType>();
		static{
			typesByName.put(OBJECT_ID.typeName, OBJECT_ID);
		}
		
		static Pattern castPattern = null;
		static{
			// Both groups are greedy, so for CAST_TO_NATIVE('a','b','objectid') the value is a','b
			// and the type is objectid.
			castPattern = Pattern.compile("CAST_TO_NATIVE\\('(.+)','(.+)'\\)"); 
		}
		
		public BsonElement create(final String name, final String text){
			return null;
		}
		
		ValueType(final String typeName){
			this.typeName = typeName;
		}
		
		static ValueType forName(final String name){
			ValueType valueType = typesByName.get(name);
			if (valueType == null){
				// An unregistered type name fails with error 9282 instead of returning null.
				throw ErrorFactory2.newException(9282, name);
			}
			return valueType;
		}
	}
	
	public static BsonElement parseElement(final String name, final String exp) {
		BsonElement element = null;
		String[] parts = splitCastExpression(exp);
		// Text that does not match the whole pattern gives null rather than an error, and the text
		// must not be null.
		if (parts != null) {
			element = createElement(name, parts[0], parts[1]);
		}
		return element;
	}

	public static BsonElement createElement(final String name, 
			final String type, final String text) {
		return ValueType.forName(type).create(name, text);
	}

	// Extract type expression from the given SQL expression.
	static String[] splitCastExpression(final String exp) {
		String[] parts = null;
		Matcher matcher = ValueType.castPattern.matcher(exp);
		if (matcher.matches()) {
			parts = new String[2];
			parts[0] = matcher.group(2);	// Type name (second argument of CAST_TO_NATIVE)
			parts[1] = matcher.group(1);	// Value text (first argument of CAST_TO_NATIVE)
		}
		return parts;
	}
}
