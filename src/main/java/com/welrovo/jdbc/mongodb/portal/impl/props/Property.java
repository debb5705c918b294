package com.welrovo.jdbc.mongodb.portal.impl.props;

import com.welrovo.jdbc.mongodb.portal.impl.util.Strings;

import java.util.Arrays;

/**
 * Class that stores information about a property, such as the label, keywords
 * and allowed input. Also included is a possible default values and the actual
 * value.
 */
public class Property implements PropertyDef {
	static String footprint = "$Revision$"; //NOI18N
	
	// property flag bits
	public static final int FLAG_1 = 0x00001;
	
	public static final int FLAG_2 = 0x0002;
	
	public static final int FLAG_4 = 0x0004;
	
	public static final int FLAG_8 = 0x0008;
	
	// check if the property is mandatory
	public static final int FLAG_16 = 0x0010;
	
	public static final int FLAG_32 = 0x0020;
	
	public static final int FLAG_64 = 0x0040;

	
	private final String name;
	
	
	private final String[] keywords;
	
	
	private final String label;
	
	
	private final PropertyType type;
	
	
	private final Object value;
	
	
	private final Object minimum;
	
	
	private final Object maximum;
	
	
	private final PropertyHandler validator;
	
	
	private final int flags;
	

	
	/**
	 * Constructor
	 * 
	 * @param name Name of the property  
	 * @param keywordText String containing the keywords of the property
	 * @param flags Combination of the FLAG_ constants
	 * @param messages Messages where to find the property label text
	 * @param type Property type
	 * @param value Default value of the property
	 * @param minimum Minimal value, defined on the property definition
	 * @param maximum Maximum value, defiend on the property definition
	 * @param validator Possible external validator of the property
	 */
	public Property(
			final String name,
			final String keywordText,
			int flags,
			final PropertySource messages,
			final PropertyType type,
			final Object value,
			final Object minimum,
			final Object maximum,
			final PropertyHandler validator) {
		this.name = name;
		this.keywords = split( keywordText);
		this.label = messages.lookupMessage( this.name, null);
		this.type = type;
		this.minimum = minimum;
		this.maximum = maximum;
		this.validator = validator;
		
		// if no value is specified, set it to null to indicate that no value has been specified
		if( value == null) {
			this.value = null;
		} else {
			// only secret and string values are converted
			if( type == PropertyType.SECRET ||
		    		 type == PropertyType.STRING) {
				// A char[] given for SECRET is kept by reference, not copied, so later changes to
				// the caller's array show through.
				if( value instanceof char[]) {
					// secrets stay a char[], strings are converted to a String
					this.value = type == PropertyType.SECRET ? 
							(char[])value : new String( (char[])value);
				} else {
					// convert the value otherwise to a char[] or a String
					this.value = type == PropertyType.SECRET ? 
							value.toString().toCharArray() : value.toString();
				}					
			} else {
				// all other values are stored in their native format
				this.value = value;			
			}
		}
		
		// for a secret, the flags FLAG_2 and FLAG_4 are ignored
		if( type == PropertyType.SECRET) {
			// force FLAG_2 and FLAG_4 to zero
			flags &= ~( FLAG_2 | FLAG_4);
		}
		
		this.flags = flags;
	}
	
	/**
	 * Split text into keywords.
	 *     
	 * @param keywordText String to split
	 * @return Array of Strings that contains the keywords. If no keywords have been
	 * 			specified, <code>null</code> will be returned.
	 */
	private static String[] split( final String keywordText) {
		// Stays null for empty text or text with no keyword characters, such as ",;".
		String[] result = null;
		
		// check if the text has been specified.
		if( !Strings.isEmptySequence( keywordText)) {			
			// the trailing space makes sure that the last keyword is stored as well
			StringBuilder sb = new StringBuilder();			
			final String text = keywordText.trim() + ' ';
			
			// iterate over all characters
			for( int index = 0, hits = text.length(); index < hits; index++) {
				final char c = text.charAt( index);
				// Keyword characters are ASCII letters, digits, '.' and '_'. Any other character
				// ends the current keyword, and runs of separators add no empty entries: " a, b.c
				// ;d" yields ["a", "b.c", "d"].
				if(( c >= 'a' && c <= 'z') ||
						( c >= 'A' && c <= 'Z') ||
						( c >= '0' && c <= '9') ||
						c == '.' || c == '_') {
					sb.append( c);
				} else if( sb.length() > 0){
					// the character does not fall within the keyword definition, now store it.
					if( result == null) {
						// no keywords yet, therefore only an array of length 1 can be created
						result = new String[] {sb.toString()};
					} else {
						// expand the array with one entry
						result = Arrays.copyOf( result, result.length + 1);
						result[result.length-1] = sb.toString();
					}
					
					// next
					sb.setLength( 0);
				}
			}
		}
		
		return result;
	}

	
	/**
	 * Return the property name
	 * @return	Property name
	 */
	public String getName() {
		return name;
	}
	
	
	/**
	 * Verify if the property matches with the keyword
	 * @param keyword	Keyword to match with
	 * @return	True if the property matches with the specified keyword
	 */
	public boolean hasKeyword( final String keyword) {
		// A property built without keywords never matches.
		if( keyword == null || keywords == null) {
			return false;
		}
		
		// check if the property matches with one of the keywords (case independent)
		for( final String key: keywords) {
			if( key.equalsIgnoreCase( keyword)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Retrieve property keywords
	 * @return Keywords
	 */
	public String[] getKeywords() {
		// The internal array is returned, so writing into it changes this property's keywords.
		// Without keywords, a shared empty array is returned instead of null.
		return keywords == null ? EMPTY_KEYWORDS : keywords;
	}
	
	
	private static final String[] EMPTY_KEYWORDS = new String[0];
	
	/**
	 * Retrieve property label
	 * @return Label
	 */
	public String getLabel() {
		return label;
	}


	public boolean isFlag1() {
		return( flags & FLAG_1) != 0;
	}
	
	/**
	 * For SECRET properties, isFlag2 and isFlag4 always return false because the constructor
	 * clears those bits.
	 */
	public boolean isFlag2() {
		return( flags & FLAG_2) != 0;
	}
	
	public boolean isFlag4() {
		return( flags & FLAG_4) != 0;
	}
	
	public boolean isFlag8() {
		return( flags & FLAG_8) != 0;
	}
	
	
	public boolean isMandatory() {
		return( flags & FLAG_16) != 0;
	}
		
	
	public boolean isFlag32() {
		return( flags & FLAG_32) != 0;
	}
	
	public boolean isFlag64Clear() {
		return ( flags & FLAG_64) == 0;
	}
	
	public boolean isFlag64() {
		return( flags & FLAG_64) != 0;
	}

	// The persisted configuration strings each property goes into.
	public boolean isInUserConfig() {
		return isFlag32();
	}

	public boolean isInInternalConfig() {
		return isFlag4();
	}

	public boolean isInFullConfig() {
		return isFlag64();
	}
	
	/**
	 * Retrieve property type
	 * @return Property type
	 */
	public PropertyType getType() {
		return type;
	}
	
	
	/**
	 * Retrieve the property value.
	 * @return	Property value or <code>null</code> if notthing has been specified.
	 */
	public Object getValue() {
		return value;
	}

	@Override
	public Object getDefaultValue() {
		return getValue();
	}

	/**
	 * Config options carry FLAG_64; a definition without it is part of the connection string.
	 */
	@Override
	public boolean isConnectionPart() {
		return isFlag64Clear();
	}
	
	
	/**
	 * Retrieve the special validator for this property, if any.
	 * @return	Special validator that was created specifically for this property or <code>null</code>
	 * 			if no special validator is available.
	 */
	public PropertyHandler getValidator() {
		return validator;
	}
	
	
	/**
	 * Retrieve the minimum value that was set for this
	 * @return	Minimum value.
	 */
	public Object getMinimum() {
		return minimum;
	}
	
	/**
	 * Retrieve the maximum value that was set for this
	 * @return	Maximum value.
	 */
	public Object getMaximum() {
		return maximum;
	}
}
