/*
 * Parses a BSON document held in a byte array and finds named elements lazily. readFrom or reset
 * loads the bytes and clears offsetCache. findField then walks elements forward with
 * readElementChecked, using skipValue to jump over each value, and caches every name it passes.
 * Each name maps to three ints: the type-byte offset, the value offset and the value length.
 * Because position persists, later searches resume where the last one stopped, and earlier names
 * come from the cache; nested fields are found by scanning a second visitor placed over the
 * parent's value.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBMetaField;
import com.welrovo.jdbc.mongodb.network.InputBuffer;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.util.ByteArrayPool;

import java.util.HashMap;

/**
 * Handles visiting the fields in a BSON object.
 */

public class MessageVisitor
{
	public static String footprint =  "$Revision$";

	/**
	 * Holds the document bytes; after reset it may be the same array a parent visitor reads, and
	 * readFrom reuses it when it is large enough.
	 */
	byte [] buffer;
	private int bufferSize;
	/**
	 * Index of the next element's type byte; only readElementChecked advances it, so a scan never
	 * revisits an element.
	 */
	private int position;
	private int limit;
	private int documentOffset;

	/**
	 * Maps element names, and for nested fields combined names, to their offset arrays; NOT_FOUND
	 * records a miss so a repeat lookup does not rescan.
	 */
	private HashMap<WireKey, int[]> offsetCache;
	/**
	 * Reused for each element read, and replaced with a fresh array whenever it is stored in the
	 * cache, because the cache keeps the reference.
	 */
	private int[] scratchOffsets;
	private final boolean indexed;

	public MessageVisitor()
	{
		buffer = ByteArrayPool.EMPTY;
		bufferSize = 0;
		position = 0;
		limit = 0;

		scratchOffsets = new int[] { 0, 0, 0 };

		indexed = false;
	}

	MessageVisitor( boolean indexed )
	{
		buffer = ByteArrayPool.EMPTY;
		bufferSize = 0;
		position = 0;
		limit = 0;

		scratchOffsets = new int[] { 0, 0, 0 };

		this.indexed = indexed;
	}

	public byte [] getBuffer()
	{
		return buffer;
	}

	public void readFrom( InputBuffer ib ) throws ConversionException
	{
		// The int32 prefix counts its own four bytes, which are already consumed, so what remains
		// is the element list plus its trailing zero; a length of 20 reads 16 bytes.
		bufferSize = ib.readInt() - 4;
		if ( buffer.length < bufferSize )
			buffer = new byte[ bufferSize ];
		ib.readFully( buffer, 0, bufferSize );
		position = 0;
		documentOffset = 0;
		limit = bufferSize;
		if ( null == offsetCache )
			offsetCache = new HashMap<WireKey, int[]>();
		else
			offsetCache.clear();
	}

	void reset( byte[] bytes, int[] offsets )
	{
		buffer = bytes;
		// offsets[1] is the start of an embedded document value, where its int32 length sits, so
		// elements begin four bytes later and only length minus four bytes belong to them.
		position = offsets[ 1 ] + 4;
		documentOffset = position;
		bufferSize = offsets[ 2 ] - 4;
		limit = position + bufferSize;
		if ( null == offsetCache )
			offsetCache = new HashMap<WireKey, int[]>();
		else
			offsetCache.clear();
	}

	boolean hasMore()
	{
		return position + 1 < limit; // last byte is trailing zero
	}
	
	/**
	 * Fills result for the element at position but leaves position unchanged; readElementChecked
	 * is the form that advances.
	 */
	public boolean readElement( int[] result )
	{
		if ( ! hasMore()) return false;

		int pos = position;
		result[ 0 ] = pos;
		byte type =  buffer[ pos++ ];
		
		// Skips the NUL-terminated element name so that result[1] points at the value.
		while ( 0 != buffer[ pos++ ]){}
		
		result[ 1 ] = pos;
		skipValue( type, buffer, result, pos );
		return true;
	}

	boolean readElementChecked( int[] result ) throws ConversionException
	{
		if ( ! hasMore()) return false;

		result[ 0 ] = position;
		byte type =  buffer[ position++ ];
		while ( 0 != buffer[ position++ ]){}
		result[ 1 ] = position;
		position += skipValue( type, buffer, result, position );
		return true;
	}

	/**
	 * Returns the byte length of the value at position for the given type: fixed-size types use
	 * constants and length-prefixed types read the int32 there. Unknown type codes raise error
	 * 10205.
	 */
	public static final int skipValue( byte type, byte[] buffer, int[] result, int position ) throws ConversionException
	{
		int size;
		int sizes;
		switch ( type )
		{
			case -1: // MINKEY
			case 6:  // UNDEFINED
			case 10: // NULL
			case 127: // MAXKEY
				result[ 2 ] = 0;
				size = 0;
				break;
			case 1: // DOUBLE
			case 9: // DATE
			case 17: // TIMESTAMP
				result[ 2 ] = 8;
				size = 8;
				break;
			case  2: // STRING
			case 13: // JAVASCRIPT
            case 14: // SYMBOL
				sizes = getInt32( buffer, position );
				// A string is an int32 byte count that includes its NUL, then the bytes: "ab"
				// stores 3, giving 7.
				result[ 2 ] = 4 + sizes;
				size = 4 + sizes;
				break;
			case  3:  // SUBDOCUMENT
			case  4:  // ARRAY
			case 15: // JAVASCRIPT_WITH_SCOPE
				sizes = getInt32( buffer, position );
				// An embedded document's length already includes its own prefix and terminator.
				result[ 2 ] = sizes;
				size = sizes;
				break;
			case  5: // BINARY
				sizes = getInt32( buffer, position );
				// Binary is an int32 data length, one subtype byte, then the data.
				result[ 2 ] = 1 + 4 + sizes;
				size = 1 + sizes + 4;
				break;
			case  7: // ID
				result[ 2 ] = 12;
				size = 12;
				break;
			case  8: // BOOLEAN
				result[ 2 ] = 1;
				size = 1;
				break;
			case 11: // REGEX
				// A regex is two NUL-terminated strings, pattern then options; size counts through
				// both terminators, so "a\0i\0" gives 4.
				int zeroes = 2;
				size = 0;
				while( zeroes > 0 )
				{
					if ( 0 ==  buffer[ position + size++ ])
						zeroes--;
				}
				break;
			case 12: // DBPOINTER
				sizes = getInt32( buffer, position );
				// A DBPointer is a string followed by a 12-byte ObjectId.
				result[ 2 ] = 4 + sizes + 12;
				size = 4 + sizes + 12;
				break;
			case 16: // INTEGER
				result[ 2 ] = 4;
				size = 4;
				break;
			case 18: // BIGINT
				result[ 2 ] = 8;
				size = 8;
				break;
			case 19: // DECIMAL128
				result[ 2 ] = 16;
				size = 16;
				break;
			default:
				throw ErrorFactory2.newException( 10205, new Object[]{ type } );
		}
		return size;
	}

	public int[] findValue( WireKey key ) throws ConversionException
	{
		return findField( key, null );
	}
	
	int[] findValueBytes( byte[] key ) throws ConversionException
	{
		return findField( new WireKey( key, 0, key.length ), null );
	}

	private final int typeAt( int[] offsets )
	{
		return 0xFF & buffer[ offsets[ 0 ]];
	}

	public static final int[] NOT_FOUND = new int[]{ -1, -1, -1 };

	/**
	 * Returns the cached or newly found offsets for key, or null when it is absent. With a
	 * descriptor that has an owning field, the parent is located first, recursively, and the child
	 * is searched only inside it and only when it is a document or array.
	 */
	int[] findField( WireKey key, MongoDBMetaField fieldDescriptor ) throws ConversionException
	{
		int[] fulloffsets = offsetCache.get( key );

		if ( null == fulloffsets )
		{
			if ( null != fieldDescriptor )
			{
				MongoDBMetaField parentDescriptor = fieldDescriptor.getOwningField();
				if ( null != parentDescriptor )
				{
					int[] suboffsets = findField( parentDescriptor.getKey(), parentDescriptor );
					if ( null == suboffsets )
					{
						offsetCache.put( key, NOT_FOUND );
						return null;
					}
					else
					if ( ! BsonTypes.isDocumentOrArray( ( byte ) typeAt( suboffsets )))
					{
						offsetCache.put( key, NOT_FOUND );
						return null;
					}
					
	                // Reads the same bytes; scanField stores every child of the parent in this
	                // visitor's cache under combined keys.
	                MessageVisitor subvisitor = new MessageVisitor();
					subvisitor.reset( buffer, suboffsets );
					return scanField( parentDescriptor.getKey(), key, subvisitor );
				}
			}
			
			while ( null == fulloffsets )
			{
				if ( ! readElementChecked(  scratchOffsets ))
				{
					offsetCache.put( key, NOT_FOUND );
					return null;
				}

				// The name length excludes the type byte and the NUL: a type byte at 10 and a
				// value at 14 give 2, for "ab" at 11..12.
				int elen = scratchOffsets[ 1 ] - scratchOffsets[ 0 ] - 1 - 1;

				// A request for firstBatchKey also accepts an element named nextBatchKey, and that
				// match is cached under the requested key.
				if ( key.sameRange( buffer, scratchOffsets[ 0 ] + 1, elen )
				|| ( key.equals( ServerConnection.firstBatchKey )
					 && ServerConnection.nextBatchKey.sameRange
					 (
					    buffer,
	                    scratchOffsets[ 0 ] + 1,
	                    elen
	                 )))
				{
					fulloffsets = scratchOffsets;
					offsetCache.put( key, fulloffsets );
					scratchOffsets =  new int[ 3 ];
					break;
				}
				// Names that do not match are cached as they are passed, so later lookups of them
				// need no scan.
				WireKey saveKey = new WireKey( buffer, scratchOffsets[ 0 ] + 1, elen );				
				offsetCache.put( saveKey, scratchOffsets );
				scratchOffsets = new int[ 3 ];
			}
		}

		// Compares by identity against the shared sentinel array.
		if ( NOT_FOUND == fulloffsets )
			return null;

		return fulloffsets;
	}

	/**
	 * Reads every element of the child visitor without stopping at a match, so all siblings get
	 * cached; it returns the last element whose combined name equals key, or null.
	 */
	private int[] scanField ( WireKey parentKey, WireKey key, MessageVisitor visitor ) throws ConversionException
	{
		int[] result = null;
		int[] subfulloffsets = new int[ 3 ];

		while ( visitor.readElementChecked( subfulloffsets ))
		{
			WireKey fullKey = new WireKey();

			// Names are read from this visitor's buffer, which the child visitor also reads.
			fullKey.concatenate
			(
				buffer,
				subfulloffsets[ 0 ] + 1,
				subfulloffsets[ 1 ] - subfulloffsets[ 0 ] - 2,
				parentKey.getBuffer(),
				parentKey.getStartOffset(),
                parentKey.getLength()
			);

			offsetCache.put( fullKey, subfulloffsets );

			if ( key.sameRange( fullKey.getBuffer(), fullKey.getStartOffset(), fullKey.getLength()))
				result = subfulloffsets;
			subfulloffsets = new int[ 3 ];
		}
		return result;
	}
	
	/**
	 * Reports the flag fixed at construction; the public constructor sets it false.
	 */
	public boolean isIndexed()
	{
		return indexed;
	}

	static final boolean getBoolean( byte[] buffer, int position )
	{
		// Only the low bit is tested, so any odd byte reads as true.
		return 0 != ( buffer[ position ] & 1 );
	}

	static final int getInt32( byte[] buffer, int position )
	{
		// Little-endian; the top byte is left unmasked so its sign carries through: ff ff ff ff
		// gives -1 and 03 00 00 00 gives 3.
		return
			  ( buffer[ position + 3 ]   << 24 )
			| ( ( buffer[ position + 2 ] & 0xFF ) << 16 )
			| ( ( buffer[ position + 1 ] & 0xFF ) <<  8 )
			|   ( buffer[ position     ] & 0xFF );
	}

	protected static final long getInt64( byte[] buffer, int position )
	{
		return
			  ( (long) buffer[ position + 7 ]          << 56)
			| ( (long)(buffer[ position + 6 ] & 0xFF ) << 48)
			| ( (long)(buffer[ position + 5 ] & 0xFF ) << 40)
			| ( (long)(buffer[ position + 4 ] & 0xFF ) << 32)
			| ( (long)(buffer[ position + 3 ] & 0xFF ) << 24)
			| ( (long)(buffer[ position + 2 ] & 0xFF ) << 16)
			| ( (long)(buffer[ position + 1 ] & 0xFF ) <<  8)
			| ( (long)(buffer[ position     ] & 0xFF ));
	}

	static final double getDouble( byte[] buffer, int position )
	{
		// The high word may sign-extend, but the shift by 32 drops those bits; the low word is
		// masked to unsigned so adding it cannot borrow from the high word.
		long bits =
			(
				(long)(((buffer[ position + 7 ]       ) << 24) // sign and exponent bits
			+ (((buffer[ position + 6 ] & 0xff ) << 16))
			+ (((buffer[ position + 5 ] & 0xff ) <<  8))
			+ (((buffer[ position + 4 ] & 0xff ))))
			<< 32 ) // high order word
			+ // low order word
			(
				( ((buffer[ position + 3 ]       ) << 24)
				+ ((buffer[ position + 2 ] & 0xff) << 16)
				+ ((buffer[ position + 1 ] & 0xff) <<  8)
				+ ((buffer[ position     ] & 0xff )))
				& 0xFFFFFFFFL
			);
		return Double.longBitsToDouble( bits );
	}
	
	public int getPosition()
	{
		return position;
	}

	/** Offset in getBuffer() of the first element of the document this visitor reads. */
	public int getDocumentOffset()
	{
		return documentOffset;
	}
}
