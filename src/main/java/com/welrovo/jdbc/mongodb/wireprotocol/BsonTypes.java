/*
 * Holds BSON type codes with tables that map between code, display name and a dense index, plus
 * wire protocol opcodes, member roles, binary subtypes and a tri-state flag. The static block
 * fills the tables once when the class loads, and the lookup methods only read them. Codes are
 * signed bytes, so tables keyed by code mask with 0xFF to turn a code into 0..255 before indexing.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import java.util.HashMap;

/**
 * Various types and constants to support the wire protocol handling.
 *
 */
public class BsonTypes
{
	static String footprint =  "$Revision$";
	
	/**
	 * Codes 0x01 to 0x13 are BSON element types; 0x00 serves here as the unknown type.
	 */
	public static final  byte TYPE_UNKNOWN                = 0x00;
	public static final  byte TYPE_DOUBLE                 = 0x01;
	public static final  byte TYPE_STRING                 = 0x02;
	public static final  byte TYPE_OBJECT                 = 0x03;
	public static final  byte TYPE_ARRAY                  = 0x04;
	public static final  byte TYPE_BINDATA                = 0x05;
	public static final  byte TYPE_UNDEFINED              = 0x06;
	public static final  byte TYPE_OBJECTID               = 0x07;
	public static final  byte TYPE_BOOLEAN                = 0x08;
	public static final  byte TYPE_DATE                   = 0x09;
	public static final  byte TYPE_NULL                   = 0x0A;
	public static final  byte TYPE_REGEX                  = 0x0B;
	public static final  byte TYPE_DBPOINTER              = 0x0C;
	public static final  byte TYPE_JAVASCRIPT             = 0x0D;
	public static final  byte TYPE_SYMBOL                 = 0x0E;
	public static final  byte TYPE_JAVASCRIPT_WITH_SCOPE  = 0x0F;
	public static final  byte TYPE_INTEGER                = 0x10;
	public static final  byte TYPE_TIMESTAMP              = 0x11;
	public static final  byte TYPE_BIGINT                 = 0x12;
	public static final  byte TYPE_DECIMAL128             = 0x13;
	/**
	 * The cast is needed because 0xFF is outside the byte range; the stored value is -1, and
	 * masking gives back 255.
	 */
	public static final  byte TYPE_MINKEY                 = (byte)0xFF;
	public static final  byte TYPE_MAXKEY                 = 0x7F;

	/**
	 * Equals the highest dense index: the 22 codes use indexes 0 to 21, and TYPE_CODES has
	 * TYPE_COUNT + 1 slots to hold them.
	 */
	public static final int TYPE_COUNT                    = 21;
	/**
	 * Indexed by unsigned code; the slot of any code not listed below stays null.
	 */
	private static final String[] TYPE_NAMES;
	/**
	 * Maps an unsigned code to its dense index 0..21; any code not listed reads 0, the same as
	 * UNKNOWN.
	 */
	public static final int[]     TYPE_INDEXES;
	/**
	 * The inverse of TYPE_INDEXES: it maps a dense index back to the signed type byte.
	 */
	public static final byte[]    TYPE_CODES;
	/**
	 * Maps a type name to its unsigned code as an Integer; more than one name can map to the same
	 * code.
	 */
	public static final HashMap<String, Integer> TYPE_CODE_BY_NAME;

	static // Static initializer for type name and index arrays and map
	{
		// 1 << 8 gives 256 slots, one for every possible byte value.
		TYPE_NAMES = new String[1 << (8 * 1)];
		TYPE_NAMES[ 0xFF & TYPE_UNKNOWN                     ] = "UNKNOWN";
		TYPE_NAMES[ 0xFF & TYPE_DOUBLE                      ] = "DOUBLE";
		TYPE_NAMES[ 0xFF & TYPE_STRING                      ] = "STRING";
		TYPE_NAMES[ 0xFF & TYPE_OBJECT                      ] = "OBJECT";
		TYPE_NAMES[ 0xFF & TYPE_ARRAY                       ] = "ARRAY";
		TYPE_NAMES[ 0xFF & TYPE_BINDATA                     ] = "BINDATA";
		TYPE_NAMES[ 0xFF & TYPE_UNDEFINED                   ] = "UNDEFINED";
		TYPE_NAMES[ 0xFF & TYPE_OBJECTID                    ] = "OBJECTID";
		TYPE_NAMES[ 0xFF & TYPE_BOOLEAN                     ] = "BOOLEAN";
		TYPE_NAMES[ 0xFF & TYPE_DATE                        ] = "DATE";
		TYPE_NAMES[ 0xFF & TYPE_NULL                        ] = "NULL";
		TYPE_NAMES[ 0xFF & TYPE_REGEX                       ] = "REGEX";
		TYPE_NAMES[ 0xFF & TYPE_DBPOINTER                   ] = "DBPOINTER";
		TYPE_NAMES[ 0xFF & TYPE_JAVASCRIPT                  ] = "JAVASCRIPT";
		TYPE_NAMES[ 0xFF & TYPE_SYMBOL                      ] = "SYMBOL";
		TYPE_NAMES[ 0xFF & TYPE_JAVASCRIPT_WITH_SCOPE       ] = "JAVASCRIPT_WITH_SCOPE";
		TYPE_NAMES[ 0xFF & TYPE_INTEGER                     ] = "INTEGER";
		TYPE_NAMES[ 0xFF & TYPE_TIMESTAMP                   ] = "TIMESTAMP";
		TYPE_NAMES[ 0xFF & TYPE_BIGINT                      ] = "BIGINT";
		TYPE_NAMES[ 0xFF & TYPE_DECIMAL128                  ] = "DECIMAL128";
		// 0xFF & (byte)0xFF is 255, so MINKEY sits in the last slot, while MAXKEY uses slot 127.
		TYPE_NAMES[ 0xFF & TYPE_MINKEY                      ] = "MINKEY";
		TYPE_NAMES[ 0xFF & TYPE_MAXKEY                      ] = "MAXKEY";

		TYPE_INDEXES = new int[1 << (8 * 1)];
		TYPE_INDEXES[ 0xFF & TYPE_UNKNOWN                   ] = 0;
		TYPE_INDEXES[ 0xFF & TYPE_DOUBLE                    ] = 1;
		TYPE_INDEXES[ 0xFF & TYPE_STRING                    ] = 2;
		TYPE_INDEXES[ 0xFF & TYPE_OBJECT                    ] = 3;
		TYPE_INDEXES[ 0xFF & TYPE_ARRAY                     ] = 4;
		TYPE_INDEXES[ 0xFF & TYPE_BINDATA                   ] = 5;
		TYPE_INDEXES[ 0xFF & TYPE_UNDEFINED                 ] = 6;
		TYPE_INDEXES[ 0xFF & TYPE_OBJECTID                  ] = 7;
		TYPE_INDEXES[ 0xFF & TYPE_BOOLEAN                   ] = 8;
		TYPE_INDEXES[ 0xFF & TYPE_DATE                      ] = 9;
		TYPE_INDEXES[ 0xFF & TYPE_NULL                      ] = 10;
		TYPE_INDEXES[ 0xFF & TYPE_REGEX                     ] = 11;
		TYPE_INDEXES[ 0xFF & TYPE_DBPOINTER                 ] = 12;
		TYPE_INDEXES[ 0xFF & TYPE_JAVASCRIPT                ] = 13;
		TYPE_INDEXES[ 0xFF & TYPE_SYMBOL                    ] = 14;
		TYPE_INDEXES[ 0xFF & TYPE_JAVASCRIPT_WITH_SCOPE     ] = 15;
		TYPE_INDEXES[ 0xFF & TYPE_INTEGER                   ] = 16;
		TYPE_INDEXES[ 0xFF & TYPE_TIMESTAMP                 ] = 17;
		TYPE_INDEXES[ 0xFF & TYPE_BIGINT                    ] = 18;
		TYPE_INDEXES[ 0xFF & TYPE_DECIMAL128                ] = 19;
		// The dense order puts MINKEY at 20 and MAXKEY at 21, the reverse of their unsigned code
		// values 255 and 127.
		TYPE_INDEXES[ 0xFF & TYPE_MINKEY                    ] = 20;
		TYPE_INDEXES[ 0xFF & TYPE_MAXKEY                    ] = 21;

		TYPE_CODES = new byte[TYPE_COUNT + 1];
		TYPE_CODES[ 0 ] = TYPE_UNKNOWN;
		TYPE_CODES[ 1 ] = TYPE_DOUBLE;
		TYPE_CODES[ 2 ] = TYPE_STRING;
		TYPE_CODES[ 3 ] = TYPE_OBJECT;
		TYPE_CODES[ 4 ] = TYPE_ARRAY;
		TYPE_CODES[ 5 ] = TYPE_BINDATA;
		TYPE_CODES[ 6 ] = TYPE_UNDEFINED;
		TYPE_CODES[ 7 ] = TYPE_OBJECTID;
		TYPE_CODES[ 8 ] = TYPE_BOOLEAN;
		TYPE_CODES[ 9 ] = TYPE_DATE;
		TYPE_CODES[ 10 ] = TYPE_NULL;
		TYPE_CODES[ 11 ] = TYPE_REGEX;
		TYPE_CODES[ 12 ] = TYPE_DBPOINTER;
		TYPE_CODES[ 13 ] = TYPE_JAVASCRIPT;
		TYPE_CODES[ 14 ] = TYPE_SYMBOL;
		TYPE_CODES[ 15 ] = TYPE_JAVASCRIPT_WITH_SCOPE;
		TYPE_CODES[ 16 ] = TYPE_INTEGER;
		TYPE_CODES[ 17 ] = TYPE_TIMESTAMP;
		TYPE_CODES[ 18 ] = TYPE_BIGINT;
		TYPE_CODES[ 19 ] = TYPE_DECIMAL128;
		TYPE_CODES[ 20 ] = TYPE_MINKEY;
		TYPE_CODES[ 21 ] = TYPE_MAXKEY;

		// Values are masked, so MINKEY is stored as 255 rather than -1; this matches the keys of
		// TYPE_INDEXES, not the signed bytes in TYPE_CODES.
		TYPE_CODE_BY_NAME = new HashMap<String, Integer>();
		TYPE_CODE_BY_NAME.put( "UNKNOWN", TYPE_UNKNOWN  & 0xFF);
		TYPE_CODE_BY_NAME.put( "DOUBLE", TYPE_DOUBLE  & 0xFF);
		TYPE_CODE_BY_NAME.put( "STRING", TYPE_STRING & 0xFF);
		// LONGVARCHAR is an alias that resolves to the string code, so the map holds one more
		// entry than there are names in TYPE_NAMES.
		TYPE_CODE_BY_NAME.put( "LONGVARCHAR", TYPE_STRING  & 0xFF);
		TYPE_CODE_BY_NAME.put( "OBJECT", TYPE_OBJECT  & 0xFF);
		TYPE_CODE_BY_NAME.put( "ARRAY",  TYPE_ARRAY  & 0xFF);
		TYPE_CODE_BY_NAME.put( "BINDATA", TYPE_BINDATA & 0xFF);
		TYPE_CODE_BY_NAME.put( "UNDEFINED", TYPE_UNDEFINED & 0xFF);
		TYPE_CODE_BY_NAME.put( "OBJECTID", TYPE_OBJECTID & 0xFF);
		TYPE_CODE_BY_NAME.put( "BOOLEAN", TYPE_BOOLEAN & 0xFF);
		TYPE_CODE_BY_NAME.put( "DATE", TYPE_DATE & 0xFF);
		TYPE_CODE_BY_NAME.put( "NULL", TYPE_NULL & 0xFF);
		TYPE_CODE_BY_NAME.put( "REGEX", TYPE_REGEX & 0xFF);
		TYPE_CODE_BY_NAME.put( "DBPOINTER", TYPE_DBPOINTER & 0xFF);
		TYPE_CODE_BY_NAME.put( "JAVASCRIPT", TYPE_JAVASCRIPT & 0xFF);
		TYPE_CODE_BY_NAME.put( "SYMBOL", TYPE_SYMBOL & 0xFF);
		TYPE_CODE_BY_NAME.put( "JAVASCRIPT_WITH_SCOPE", TYPE_JAVASCRIPT_WITH_SCOPE & 0xFF);
		TYPE_CODE_BY_NAME.put( "INTEGER", TYPE_INTEGER & 0xFF);
		TYPE_CODE_BY_NAME.put( "TIMESTAMP", TYPE_TIMESTAMP & 0xFF);
		TYPE_CODE_BY_NAME.put( "BIGINT", TYPE_BIGINT & 0xFF);
		TYPE_CODE_BY_NAME.put( "DECIMAL128", TYPE_DECIMAL128 & 0xFF);
		TYPE_CODE_BY_NAME.put( "MINKEY", TYPE_MINKEY & 0xFF);
		TYPE_CODE_BY_NAME.put( "MAXKEY", TYPE_MAXKEY & 0xFF);
	}

	/**
	 * Compares signed bytes directly, so no masking is needed; it returns true only for the object
	 * and array codes.
	 */
	public static final  boolean isDocumentOrArray( byte typeByte )
	{
		return ( TYPE_OBJECT == typeByte || TYPE_ARRAY == typeByte );
	}

	/**
	 * Masks first so that negative bytes index correctly: typeName((byte)0xFF) reads slot 255 and
	 * returns "MINKEY", and an unlisted code returns null.
	 */
	public static final String typeName( byte typeByte )
	{
		return TYPE_NAMES[ 0xFF & typeByte ];
	}
	
	/**
	 * The map result is auto-unboxed, so a name missing from the map throws NullPointerException
	 * instead of returning a code. Matching is case-sensitive: "STRING" gives 2, but "string"
	 * throws.
	 */
	public static final int typeCodeOf( String name )
	{
		return TYPE_CODE_BY_NAME. get( name );
	}

	/**
	 * Opcodes carried in the message header to identify the kind of message.
	 */
	public static final int OP_REPLY                   = 1;
	public static final int OP_UPDATE                  = 2001;
	public static final int OP_INSERT                  = 2002;
	public static final int OP_RESERVED                = 2003;
	public static final int OP_QUERY                   = 2004;
	public static final int OP_GET_MORE                = 2005;
	public static final int OP_DELETE                  = 2006;
	public static final int OP_KILL_CURSORS            = 2007;
	public static final int OP_COMMAND                 = 2010;
	public static final int OP_COMMANDREPLY            = 2011;
	public static final int OP_COMPRESSED              = 2012;
	public static final int OP_MSG                     = 2013;

	public static final int ROLE_PRIMARY   = 0;
	public static final int ROLE_SECONDARY = 1;
	public static final int ROLE_ARBITER   = 2;
	public static final String VIEW_KIND = "view";

	/**
	 * BSON binary subtype bytes, written after the length of a binary value.
	 */
	public static final byte SUBTYPE_GENERIC         = 0x00;
	public static final byte SUBTYPE_FUNCTION        = 0x01;
	public static final byte SUBTYPE_BINARY_OLD      = 0x02;
	public static final byte SUBTYPE_UUID_OLD        = 0x03;
	public static final byte SUBTYPE_UUID            = 0x04;
	public static final byte SUBTYPE_MD5             = 0x05;
	/**
	 * 0x80 does not fit in a signed byte, so the cast stores -128, the start of the user-defined
	 * subtype range.
	 */
	public static final byte SUBTYPE_USER_DEFINED    = (byte)0x80;
	
	/**
	 * A tri-state setting: FLAG_UNSET (-1) separates a value that was never given from an explicit
	 * off (0) or on (1).
	 */
	public static final int FLAG_OFF   = 0;
	public static final int FLAG_ON    = 1;
	public static final int FLAG_UNSET = -1;
}
