package com.welrovo.jdbc.mongodb.portal.impl.show;

/**
 * How {@link ValueQuoter#quoteValue} quotes a display value.
 */
public enum QuoteStyle
{
		/** Double quotes around, inner double quotes and backslashes escaped with a backslash. */
		ESCAPED,
		/** Double quotes around, inner double quotes doubled. */
		DOUBLED,
		/** Text in brackets, e.g. [1,2]: the brackets are kept as the delimiters. */
		ARRAY,
		/** Binary text between bars, as BinaryColumns writes it: the bars are kept, inner bars escaped. */
		BINARY,
		/** A JSON object in braces: the braces are kept as the delimiters. */
		JSON;

		/**
		 * The style for a value: text that is delimited as binary, array or JSON text keeps its
		 * delimiters; any other text, and null, gets the given default.
		 */
		public static QuoteStyle styleFor(String text, QuoteStyle dflt)
		{
			// One character cannot be both the opening and the closing delimiter, so text shorter
			// than two characters takes the default.
			if (text == null || text.length() < 2)
				return dflt;
			char first = text.charAt(0), last = text.charAt(text.length() - 1);
			// Only the first and last characters are checked, so "[a] [b]" also counts as array
			// text.
			if (first == '|' && last == '|')
				return BINARY;
			if (first == '[' && last == ']')
				return ARRAY;
			if (first == '{' && last == '}')
				return JSON;
			return dflt;
		}
}
