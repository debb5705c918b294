package com.welrovo.jdbc.mongodb.portal.impl.show;

/**
 * Quoting and escaping of display values. Null is displayed as NULL. The style is 
 * usually chosen using {@link QuoteStyle#styleFor}. 
 */
public class ValueQuoter
{
		/**
		 * Do not construct for this utility class.
		 */
		private ValueQuoter()
		{
			super();
		}
		
		/**
		 * Quote a string with the style returned by {@link QuoteStyle#styleFor} given 
		 * {@link QuoteStyle#ESCAPED}. Equivalent to calling {@link #quoteValue} with that 
		 * style. 
		 * 
		 * @param text the text to quote
		 * 
		 * @return the quoted and escaped form
		 */
		public static String escapeValue(String text)
		{
			// Same as quoteValue with the style that styleFor picks when ESCAPED is the default.
			return quoteValue(text, QuoteStyle.styleFor(text, QuoteStyle.ESCAPED));
		}
		
		/**
		 * Quote a string to escape its meaning. Control characters and characters outside 
		 * the accepted Unicode ranges are written as backslash escapes. 
		 * 
		 * @param text the text to quote
		 * 
		 * @param sty the style to use; {@link QuoteStyle#ESCAPED} adds double quotes and 
		 * escapes double quotes and backslashes with a backslash, {@link QuoteStyle#DOUBLED} 
		 * adds double quotes and doubles inner double quotes, {@link QuoteStyle#ARRAY}, 
		 * {@link QuoteStyle#BINARY} and {@link QuoteStyle#JSON} keep the first and last 
		 * character of the text as the delimiters, and {@link QuoteStyle#BINARY} also 
		 * escapes bars
		 * 
		 * @return "NULL" for null text, otherwise the quoted and escaped value
		 */
		public static String quoteValue(String text, QuoteStyle sty)
		{
			// NULL is returned without any quotes, whatever the style.
			if (text == null)
				return "NULL";
			// Only ESCAPED marks empty text with quotes; every other style, DOUBLED included,
			// returns an empty string.
			if (text.length() == 0)
				return (sty == QuoteStyle.ESCAPED) ? "\"\"" : "";
			// 20 extra characters leave room for escapes; the builder grows past that as needed.
			StringBuilder bld = new StringBuilder(text.length() + 20);
			// delim stays -1 when no closing character is to be appended.
			int delim = -1, ctStart = 0, ctEnd = text.length();
			if (sty == QuoteStyle.DOUBLED || sty == QuoteStyle.ESCAPED)
			{
				bld.append('"');
				delim = '"';
			}
			// These styles take the first and last characters of the text as delimiters and copy
			// them unescaped; only the characters between them are processed.
			if (sty == QuoteStyle.ARRAY || sty == QuoteStyle.BINARY || sty == QuoteStyle.JSON)
			{
				bld.append(text.charAt(ctStart++));
				ctEnd--;
				delim = text.charAt(ctEnd);
			}
			for (int ind = ctStart; ind < ctEnd; ind++)
			{
				char utfCh = text.charAt(ind);
				if (utfCh == '"' && sty == QuoteStyle.DOUBLED)
					bld.append("\"\"");
				else if ((utfCh == '"' || utfCh == '\\') && sty == QuoteStyle.ESCAPED)
				{
					bld.append('\\');
					bld.append(utfCh);
				}
				else if (utfCh == '|' && sty == QuoteStyle.BINARY)
				{
					bld.append('\\');
					bld.append(utfCh);
				}
				else if (utfCh >= ' ' && utfCh < (char)127)
					bld.append(utfCh);	// ASCII
				else if (utfCh >= '\u00a1' && utfCh <= '\u02ff' && utfCh != '\u00ad')
					bld.append(utfCh);	// Latin-1 and extended Latin
				else if (utfCh >= '\u0370' && utfCh <= '\u03ff' && utfCh != '\u0378' && 
						utfCh != '\u0379' && utfCh != '\u037f' && utfCh != '\u0380' && 
						utfCh != '\u0381' && utfCh != '\u0382' && utfCh != '\u0383' && 
						utfCh != '\u038b' && utfCh != '\u038d' && utfCh != '\u03a2')
					bld.append(utfCh);	// greek
				else if (utfCh >= '\u0400' && utfCh <= '\u0527' && 
					(utfCh < '\u0483' || utfCh > '\u0489'))
					bld.append(utfCh);	// Cyrillic
				else if (utfCh >= '\u0531' && utfCh <= '\u058a' && 
						utfCh != '\u0557' && utfCh != '\u0558' && utfCh != '\u0588')
					bld.append(utfCh);	// Armenian
				else if (utfCh == '\u058f' || utfCh == '\u05c6')
					bld.append(utfCh);	// Armenian dram sign, Hebrew punctuation nun hafukha
				else if (utfCh >= '\u05d0' && utfCh <= '\u05ea')
					bld.append(utfCh);	// Hebrew
				else if (utfCh >= '\u05f0' && utfCh <= '\u05f4')
					bld.append(utfCh);	// Hebrew ligatures and punctuation
				else if (utfCh >= '\u0606' && utfCh <= '\u060f')
					bld.append(utfCh);	// Arabic punctuation
				else if (utfCh == '\u061b')
					bld.append(utfCh);	// Arabic semicolon
				else if (utfCh >= '\u061e' && utfCh <= '\u064a')
					bld.append(utfCh);	// Arabic
				else if (utfCh >= '\u0660' && utfCh <= '\u066f')
					bld.append(utfCh);	// Arabic numbers
				else if (utfCh >= '\u0671' && utfCh <= '\u06d5')
					bld.append(utfCh);	// Arabic
				else if (utfCh >= '\u06dd' && utfCh <= '\u06de')
					bld.append(utfCh);	// end of ayah, start of rub el hizb
				else if (utfCh >= '\u06e5' && utfCh <= '\u06e6')
					bld.append(utfCh);	// small waw, small yeh
				else if (utfCh == '\u06e9')
					bld.append(utfCh);	// place of sajdah
				else if (utfCh >= '\u06ee' && utfCh <= '\u070d')
					bld.append(utfCh);	// Arabic extra
				else if (utfCh == '\u0710')
					bld.append(utfCh);	// Syriac
				else if (utfCh >= '\u0712' && utfCh <= '\u072f')
					bld.append(utfCh);	// Syriac extra
				else if (utfCh >= '\u074d' && utfCh <= '\u07a5')
					bld.append(utfCh);	// Syriac, Arabic supplement, Thaana
				else if (utfCh == '\u07b1')
					bld.append(utfCh);	// Thaana
				else if (utfCh >= '\u07c0' && utfCh <= '\u07ea')
					bld.append(utfCh);	// nko
				else if (utfCh >= '\u07f4' && utfCh <= '\u07fa')
					bld.append(utfCh);	// nko
				else if (utfCh >= '\u0800' && utfCh <= '\u0815')
					bld.append(utfCh);	// Samaritan
				else if (utfCh == '\u0828')
					bld.append(utfCh);	// Samaritan
				else if (utfCh >= '\u0830' && utfCh <= '\u083e')
					bld.append(utfCh);	// Samaritan
				else if (utfCh >= '\u0840' && utfCh <= '\u0858')
					bld.append(utfCh);	// Mandaic/Mandaean
				else if (utfCh == '\u085e')
					bld.append(utfCh);	// Mandaic/Mandaean
				else if (utfCh == '\u08a0')
					bld.append(utfCh);	// Arabic extra
				else if (utfCh >= '\u08a2' && utfCh <= '\u08ac')
					bld.append(utfCh);	// Arabic extra
				else if (utfCh >= '\u2010' && utfCh <= '\u2027' && utfCh != '\u2011')
					bld.append(utfCh);	// punctuation
				else if (utfCh >= '\u2030' && utfCh <= '\u205e')
					bld.append(utfCh);	// punctuation
				else if (utfCh >= '\u2070' && utfCh <= '\u209c' && utfCh != '\u2072' && 
						utfCh != '\u2073' && utfCh != '\u208f')
					bld.append(utfCh);	// superscripts and subscripts
				else if (utfCh >= '\u20a0' && utfCh <= '\u20ba')
					bld.append(utfCh);	// currency
				else if (utfCh >= '\u2100' && utfCh <= '\u2189')
					bld.append(utfCh);	// letterlike symbols and number forms
				else if (utfCh >= '\u2190' && utfCh <= '\u23f3')
					bld.append(utfCh);	// arrows, math operators, technical symbols
				else if (utfCh >= '\u2400' && utfCh <= '\u2426')
					bld.append(utfCh);	// control pictures
				else if (utfCh >= '\u2440' && utfCh <= '\u244a')
					bld.append(utfCh);	// optical character recognition
				else if (utfCh >= '\u2460' && utfCh <= '\u25ff')
					bld.append(utfCh);	// enclosed alphanumerics, box drawing and geometric shapes
				else if (utfCh == '\b')		// backspace
					bld.append("\\b");
				else if (utfCh == '\f')		// formfeed
					bld.append("\\f");
				else if (utfCh == '\t')		// tab
					bld.append("\\t");
				else if (utfCh == '\n')
					bld.append("\\n");
				else if (utfCh == '\r')
					bld.append("\\r");
				else if (utfCh == '\\')
					bld.append("\\\\");
				else
					bld.append(String.format("\\u%04x", (int)utfCh));
			}
			// Closes with '"' for DOUBLED and ESCAPED, or with the text's own last character for
			// ARRAY, BINARY and JSON.
			if (delim != -1)
				bld.append((char)delim);
			return bld.toString();
		}
}
