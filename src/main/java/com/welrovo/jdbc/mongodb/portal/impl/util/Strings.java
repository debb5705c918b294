package com.welrovo.jdbc.mongodb.portal.impl.util;

import java.util.Arrays;

public class Strings {
	private Strings() {
	}
	
	public static final boolean isEmptySequence (CharSequence chSeq) {
		return chSeq == null || chSeq.length() == 0;
	}

	public static final boolean isEmptyChars (char [] chars) {
		return chars == null || chars.length == 0;
	}

	public static final boolean isEmptyArray (Object [] objects) {
		return objects == null || objects.length == 0;
	}
	
	
	/**
	 * Checks whether the String contains only
	 * whitespace.
	 * <p>Whitespace here is any character up to and including the space character
	 *
	 * @param chSeq  the String to check, may be null
	 * @return true  if the String is null, empty or contains only whitespace
	 */	
	public static final boolean isBlank(CharSequence chSeq) {
		if (chSeq == null) {
			return true;			
		}
		
		final int strLen = chSeq.length();
		for (int i = 0; i < strLen; i++) {
			// Any char at or below U+0020, control characters included, counts as blank;
			// non-breaking and other Unicode spaces do not.
			if (chSeq.charAt(i) > ' ')
				return false;
		}
		return true;
	}

	
	/**
	 * Empty elements are dropped, so "a,,b" and ",a,b," both give ["a","b"], and an empty input
	 * gives an empty array.
	 */
	public static String[] splitOnChar(CharSequence chSeq, char ch)
	{
		int count=1;
        int i=0, smark=0;
        char c;
        
        final int 	len = chSeq.length();

        // count occurrences of separator chars
        for (; i<len; i++) {
            if (chSeq.charAt(i) == ch) {
                count++;
            }
        }
        
        // Sized for the most elements possible, separators plus one, then trimmed below when empty
        // elements were skipped. For "a,,b" that is 3 slots for 2 results.
        final String[] res = new String[count];
        
        /*
         * scan for elements delimited by the separator char
         * surrogate characters are handled ok because if one of the pair matches
         * the separator then its pair can never match:
         * High surrogate range is from D800 to DBFF
         * Low surrogate range is from DC00 to DFFF
         */
        for (i=0, count=0; i<=len; i++) {
            // A virtual separator at the end flushes the last element.
            c = i==len ? ch : chSeq.charAt(i);
            if (c==ch && (count+1<res.length || i==len)) {
                if (smark<i) {
                	res[count++] = chSeq.subSequence(smark, i).toString();
                }
                smark = i+1;
            }
        }

        // check if the returned length is equal to the number of matching separators
        // if not, create a new array and copy results from the old one
        if (res.length!=count) {
            String[] tmp = new String[count];
            System.arraycopy(res, 0, tmp, 0, tmp.length);
            return tmp;
        }
        
        return res;
	}
	
	public static String repeatChar(int count, char ch) {
		// Negative counts yield "".
		final int	lcount = Math.max(0, count);
		
		switch (lcount) {
		case 0:
			return "";
		case 1:
			return Character.toString(ch);
		case 2:
			return String.valueOf (new char[] {ch, ch});
		default:
			final char [] chars = new char [lcount];
			Arrays.fill (chars, ch);
			return String.valueOf(chars);
		}
	}
	
	/**
	 * Pads on the left despite its name: padRight("7", 3, '0') gives "007". Longer input is cut to
	 * its first n chars, null gives n copies of c, and n must not be negative.
	 */
	public static String padRight(String s, int n, char c) {
		if (s != null) {
			if (s.length() == n) {
				return s;
			} else if (s.length() > n) {
				return s.substring(0, n);
			}
		}
		
		final char[] 	chars = new char[n];
		int 			pos = s == null ? n : n - s.length();
		
		while (pos > 0) {
			chars[--pos] = c;
		}
		
		if (s != null) {
			s.getChars(0, s.length(), chars, n - s.length());
		}
		
		return new String (chars);
	}
	
	/**
	 * Pads on the right: padLeft("7", 3, '0') gives "700". Truncation and null handling match
	 * padRight.
	 */
	public static String padLeft(String s, int n, char c) {
		if (s != null) {
			if (s.length() == n) {
				return s;
			} else if (s.length() > n) {
				return s.substring(0, n);
			}
		}
		
		final char [] chars = new char[n];

		if (s != null) {
			s.getChars(0, s.length(), chars, 0);
		}

		int	pos = s == null ? 0 : s.length();
		for (; pos < n; ++pos) {
			chars[pos] = c;
		}
		
		return new String (chars);
	}

	public static String stripLeadingChar (CharSequence s, char c) {
		if (s == null) return null;
		
		final int	len = s.length();
		int			i = 0;
		for (; i<len; ++i) {
			if (s.charAt(i) != c) 
				break;
		}
		
		return i > 0 ? s.subSequence(i, len).toString() : s.toString(); 
	}
	
	
	/**
	 * Removes every leading char that appears in chars, so ("  -5", " -") gives "5". chars must
	 * not be null.
	 */
	public static String stripLeadingChars (CharSequence chSeq, CharSequence chars) {
		if (chSeq == null) return null;
		
		switch (chars.length()) {
		case 0: return chSeq.toString();
		case 1: return stripLeadingChar(chSeq, chars.charAt(0));
		default:
			int			i = 0;
			for (; i < chSeq.length(); ++i) {
				if (indexOfChar(chars, chSeq.charAt(i)) == -1)
					break;
			}
			
			return i > 0 ? chSeq.subSequence(i, chSeq.length()).toString() : chSeq.toString(); 
		}
	}

	
	
	public static String stripTrailingChar (CharSequence s, char c) {
		if (s == null) return null;
		
		int	len = s.length();
		final int	lenOrig = len;
		for (; len > 0; --len) {
			if (s.charAt(len-1) != c) 
				break;
		}
		
		return len < lenOrig ? s.subSequence(0, len).toString() : s.toString(); 
	}


	/**
	 * Same set rule at the end: ("1.500", "0.") gives "1.5".
	 */
	public static String stripTrailingChars (CharSequence chSeq, CharSequence chars) {
		if (chSeq == null) return null;
		
		switch (chars.length()) {
		case 0: return chSeq.toString();
		case 1: return stripTrailingChar(chSeq, chars.charAt(0));
		default:
			int	len = chSeq.length();
			final int	lenOrig = len;
			for (; len > 0; --len) {
				if (indexOfChar(chars, chSeq.charAt(len-1)) == -1) 
					break;
			}
			
			return len < lenOrig ? chSeq.subSequence(0, len).toString() : chSeq.toString(); 
		}
	}

	 
	public static int indexOfChar(CharSequence chSeq, char c) {
		for (int i=0; i < chSeq.length(); ++i)
			if (chSeq.charAt(i) == c)
				return i;
		
		return -1;
	}
	
}
