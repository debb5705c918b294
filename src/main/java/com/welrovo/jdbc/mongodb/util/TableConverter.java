/*
 * Converts between chars and single bytes using a 256-entry decode table (byte to char) and encode
 * tables derived from it. Each constructor first looks for a TableState for the codeset in a
 * static cache shared by all instances; on a miss it reads or accepts the decode table, derives
 * the encode side with buildTables and stores the result with cacheTables, so later instances for
 * that codeset share the same arrays. Encoding sends chars below 0x100 through encodeTable and the
 * rest through a binary search of the sorted extraChars, falling back to defaultByte; decoding
 * just indexes decodeTable. Work buffers and chunkSize come from the inherited CharsetConverter
 * and are sized with ensureCapacity before use.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.security.PrivilegedActionException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Character set converter that implements conversion using tables.  The tables
 * are loaded as resources.
 *
 * Tables are loaded once, stored in a static map and reused.
 */
public class TableConverter extends CharsetConverter
{

    //////////////////////////////////////////////////////////////////////////////
    //
    // CONSTANTS
    //
    //////////////////////////////////////////////////////////////////////////////

    private static String footprint =
        "$Revision$";

    //////////////////////////////////////////////////////////////////////////////
    //
    // STATE
    //
    //////////////////////////////////////////////////////////////////////////////
    
    /**
     * Maps a character below 0x100 directly to its byte value.
     **/
    private byte[]    encodeTable;

    /**
     * Maps each byte value (0 - 255) to its unicode character.
     **/
    private char[]    decodeTable;

    /**
     * Chars at or above 0x100 that some byte decodes to, kept in ascending order by buildTables,
     * with extraBytes holding each char's byte at the same index; extraCount is how many there
     * are.
     */
    private byte[]       extraBytes;
    private char[]    extraChars;
    private int                    extraCount;
    
    /**
     * Byte written for any char the tables cannot map; it also fills each encodeTable slot that no
     * decode entry claims.
     */
    private byte     defaultByte;

    // Holds the output length filled in by encodeWithLength(String, int[])
    private int[]       lengthOut;

    // Map to cache encoding and decoding tables
    private static HashMap tableCache;

    // byte input stream
    private InputStream      input;

    /**
     * Per-codeset snapshot kept in tableCache; restoreState assigns these array references, not
     * copies, so every instance for a codeset shares them.
     */
    private class TableState {
        byte[]           encodeTable;
        char[]              decodeTable;
        byte[]         extraBytes;
        char[]         extraChars;
        int            extraCount;
        byte           defaultByte;
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTOR
    //
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Create a TableConverter for the specified character set. The decoding
     * table is read from the resource named by the codeset, unless the tables
     * for that codeset are already cached.
     */
    public TableConverter(String codeset) throws BufferException
    {
        TableState state;
        // Only the lookup is locked, so two threads that both miss build their own tables and the
        // later cacheTables put replaces the earlier entry.
        synchronized (TableConverter.class) {
            if(tableCache == null) {
                tableCache = new HashMap();
            }
            state = (TableState) tableCache.get(codeset);
        }

        if (state != null) {
            restoreState(state);
        } else {
            // This local shadows the input field, which only the stream getters set.
            InputStream   input = null;

            // Allocated here because readTable fills it in place; it is private to this instance
            // until cacheTables shares it.
            decodeTable = new char[256];

            // The resource is named by the codeset and resolved relative to ResourceAnchor's
            // class.
            PropertiesLoader loader = new PropertiesLoader(new ResourceAnchor().getClass(),codeset);
            
        	try {
				input = loader.openStream();
			} catch (PrivilegedActionException e) {
				throw new BufferException(1005,codeset);
			}

            // A null stream gets the same error code, 1005, as a failed privileged open.
            if (input == null)
                throw new BufferException(1005, codeset);

            // Order matters: buildTables needs decodeTable and defaultByte filled by readTable,
            // and cacheTables must follow buildTables so the cache holds the derived arrays.
            readTable(input, codeset);

            buildTables();

            cacheTables(codeset);

            // A close failure is ignored because the tables are already built and cached by this
            // point.
            try { input.close(); } catch(Exception ex) {;}
        }

        // Runs on both the cached and the freshly built path, after the tables are in place.
        resetBuffers();
    }

    /**
     * Create a TableConverter for the specified character set using the 
     * specified 256 entry decoding table and default byte, unless the tables
     * for that codeset are already cached.
     */
    public TableConverter(String codeset, char[] decodeTab, byte defaultByte ) throws BufferException
    {

        TableState state;
        synchronized (TableConverter.class) {
            if(tableCache == null) {
                 tableCache = new HashMap();
            }

            state = (TableState) tableCache.get(codeset);
        }

        // On a cache hit the decodeTab and defaultByte arguments are ignored, even when they
        // differ from the cached tables.
        if (state != null) {

            restoreState(state);

        } else {

            // Anything other than exactly one entry per byte value is rejected with error 1008.
            if( decodeTab.length != 256 )
                throw new BufferException( 1008, "ctor 2" );
     
            // The caller's array is stored by reference and, through cacheTables, shared with
            // every later instance for this codeset.
            this.decodeTable = decodeTab;
            this.defaultByte       = defaultByte;

            buildTables();

            cacheTables(codeset);
        }
        resetBuffers();
    }

    /**
     * Returns a converter for an encoding whose tables are already cached.
     * @param encoding
     * @return the converter, or null if the tables are not cached
     * @throws BufferException
     */
    public static synchronized TableConverter lookup(String encoding) throws BufferException {
      // Creates an instance only on a cache hit, so the resource-reading path of the constructor
      // is not reached from here; the class lock held here is the same one the constructor takes,
      // and it can be taken again because it is reentrant.
      if (tableCache == null)
        return null;

      if (tableCache.get(encoding) != null) {
        return new TableConverter(encoding);
      }
      return null;

    }
    //////////////////////////////////////////////////////////////////////////////
    //
    // SUPPORT METHODS
    //
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Read the decoding table and the default byte from the stream.
     */
    private void readTable(InputStream input, String codeset)
         throws BufferException
    {
        // The stream must hold exactly 513 bytes: 256 two-byte chars, high byte first, then one
        // default byte; a stream that ends early or has a byte left over becomes error 1008.
        int bite = -1;
            
        try {

            for ( int i = 0; i < 256; i++ ) {
                bite = input.read();

                if ( bite == -1 ) {
                    throw    new IOException();
                }

                // Example: bytes 0x20 then 0xAC give hi = 0x2000 and the entry 0x2000 + 0xAC =
                // 0x20AC.
                int hi = bite * 0x100;

                bite = input.read();

                if ( bite == -1 ) {
                    throw    new IOException();
                }

                decodeTable[ i ] = (char) (hi + bite);
            }

            bite = input.read();

            if ( bite == -1 ) {
                throw    new IOException();
            }
            
            defaultByte = (byte) bite;
            
            // Any further byte means the table is longer than expected.
            bite = input.read();
            if ( bite != -1 ) {
                throw    new IOException();
            }
        } catch (IOException e) {
            throw new BufferException(1008,
                                      codeset);
        }
    }
    

    /**
     * The first pass fills encodeTable with defaultByte and counts decode entries with a nonzero
     * high byte, which sizes the extra arrays; the second pass records the byte for each low char
     * in encodeTable and appends each high char with its byte.
     */
    private void buildTables() {

        extraCount = 0;
        encodeTable = new byte[256];
        for(int i = 0; i < 256; i++) {

            encodeTable[i] = defaultByte;

            if((decodeTable[i] & 0xFF00) != 0) extraCount++;

        }

        extraBytes = new byte[extraCount];
        extraChars = new char[extraCount];

        extraCount = 0;

        for(int i = 0; i < 256; i++) {

            // When two bytes decode to the same low char, the later (higher) byte index overwrites
            // the earlier one in encodeTable.
            char c = decodeTable[i];
            
            // Characters below 0x100 map directly; the others go to the extra tables.
            if ((c & 0xFF00) == 0)
                encodeTable[c] = (byte)i;
            else {

                extraChars[extraCount] = c;
                extraBytes[extraCount] = (byte)i;
                extraCount++;

            }

        }

        //
        // The char[] table must be sorted and the byte[]
        // table must track the chars through the sort
        //

        char[] chars2 = new char[extraCount];
        // Unsorted copies of the pairs let each byte follow its char to the new position after
        // sorting.
        for(int n = 0; n < extraCount; n++)
            chars2[n] = extraChars[n];

        byte[] bytes2 = new byte[extraCount];
        for(int n = 0; n < extraCount; n++)
            bytes2[n] = extraBytes[n];

        Arrays.sort(extraChars);

        for(int n = 0; n < extraCount; n++) {
            // Each original char is found again in the sorted array and its byte is placed at that
            // index; e.g. chars [0x0500, 0x0300] with bytes [0x81, 0x82] become chars [0x0300,
            // 0x0500] with bytes [0x82, 0x81].
            int x = Arrays.binarySearch(extraChars, chars2[n]);
            extraBytes[x] = bytes2[n];
        }

        
    }
    
    /**
     * Stores this instance's array references under key, which both constructors pass as the
     * codeset string.
     */
    private void cacheTables(Object key) {
        
        TableState state = new TableState();
        
        state.encodeTable = encodeTable;
        state.decodeTable = decodeTable;
        state.extraBytes = extraBytes;
        state.extraChars = extraChars;
        state.extraCount = extraCount;
        state.defaultByte = defaultByte;
        
        synchronized (TableConverter.class) {
            tableCache.put(key, state);
        }
        
    }
    
    /**
     * Assigns the shared cached arrays directly, so nothing is rebuilt on a cache hit.
     */
    private void restoreState(TableState state) {
        
        encodeTable = state.encodeTable;
        decodeTable = state.decodeTable;
        extraBytes  = state.extraBytes;
        extraChars  = state.extraChars;
        extraCount  = state.extraCount;
        defaultByte = state.defaultByte;
        
    }
    /**
     * Called only for chars at or above 0x100; a char that no byte decodes to gets a negative
     * search result and maps to defaultByte.
     */
    private byte lookupByte(char _char) {

        int x = Arrays.binarySearch(extraChars, _char);

        if(x >= 0)
            return extraBytes[x];
        else
            return defaultByte;

    }

    /**
     * Each char encodes to exactly one byte and each byte decodes to one char, so all three
     * answers are fixed.
     */
    public boolean isSingleByte() { return true; }  

    public int getMaxBytesPerChar() { return 1; }

    public int getMaxCharsPerByte() { return 1; }

    /**
     * Copies value into the inherited charBuffer and writes one byte per char starting at offset;
     * buffer needs value.length() free bytes from offset, and that count is returned.
     */
    public int encodeStringInto(String value, byte buffer[], int offset)
         throws BufferException
    {
        int length = value.length();

        ensureCharCapacity( length );
        value.getChars( 0, length, charBuffer, 0 );
        char c;

        for ( int i = 0; i < length; i++ ) {
            c = charBuffer[i];
            if((c & 0xFF00) == 0) {
                buffer[offset + i] = encodeTable[c]; 
            } else {
                buffer[offset + i] = lookupByte(c);

            }
        }
        
        return length;
    }

    /**
     * lengthOut is a one-slot array created on first use and reused; encodeWithLength returns the
     * inherited byteBuffer, which ensureCapacity may make longer than the string, so it is passed
     * to ByteArrays.copyOf with the string length.
     */
    public byte[]       encodeString( String value ) throws BufferException {
    	if(lengthOut == null)
    		lengthOut =new int[1];
        return ByteArrays.copyOf( encodeWithLength( value ,lengthOut), value.length() ); }

    /**
     * Works directly between the caller's arrays: reads length chars from value starting at
     * offset, writes bytes from byteOffset, and uses no inherited buffer.
     */
    public int encodeInto( char[] value, int offset, int length, byte[] buffer,int byteOffset )
         throws BufferException
    {

        char c;
        
        for(int i = 0; i < length; i++) {
            c = value[ offset++ ];
            if((c & 0xFF00) == 0) {
                buffer[byteOffset + i] = encodeTable[c]; 
            } else {
                buffer[byteOffset + i] = lookupByte(c);

            }
        }
        
        return length;
    }
    
    /**
     * Encodes into the inherited byteBuffer, then passes it to ByteArrays.copyOf with length so
     * the result holds one byte per char.
     */
    public byte[]       encode( char[] value, int offset, int length ) throws BufferException {

        ensureCapacity( length );

        char c;
        
        for(int i = 0; i < length; i++) {
            c = value[ offset++ ];
            if((c & 0xFF00) == 0) {
                byteBuffer[ i ] = encodeTable[c]; 
            } else {
                byteBuffer[ i ] = lookupByte(c);
            }
        }
        
        return ByteArrays.copyOf( byteBuffer, length );
        
    }

    /**
     * Both arrays are indexed from zero, so callers pass buffers that start with the data.
     */
    private void encodeCharsToBytes( char[] chars, byte[] bites, int length )
    {

        char c;
        
        for(int i = 0; i < length; i++)  {
            c = chars[ i ];
            if((c & 0xFF00) == 0) {
                bites[ i ] = encodeTable[c]; 
            } else {
                bites[ i ] = lookupByte(c);

            }
        }
        
    }

    /**
     * Treats each byte as a char code from 0 to 255 and replaces it through encodeTable; such
     * codes never reach the extra tables.
     */
    private void encodeInPlace(byte[] buffer, int length) {

        for(int i = 0; i < length; i++) {
            int bite = buffer[i] & 0xFF;
            buffer[i] = encodeTable[bite];

        }

    }

    /**
     * Returns the inherited byteBuffer itself: only the first lengthOut[0] bytes hold this string,
     * and the next encoding call on this converter overwrites them.
     */
    public byte[] encodeWithLength( String value, int[] lengthOut ) throws BufferException {
        int length = value.length();

        ensureCapacity( length );
        value.getChars( 0, length, charBuffer, 0 );
        encodeCharsToBytes( charBuffer, byteBuffer, length );
        lengthOut[ 0 ] = length;
        return byteBuffer;
    }

    /**
     * Copies length bytes from input to output in chunks of at most chunkSize, converting each
     * byte with encodeInPlace; a stream that ends before length bytes raises error 1002.
     */
    public void transferBytes( InputStream input, int length, OutputStream output )
         throws BufferException
    {

        int    remainingLength = length;
        int    blockLength;
        int    bytesRead;

        ensureCapacity( chunkSize );

        try {

            while (remainingLength > 0) {

                // Read the the data into the buffer as bytes. Re-use
                // the byteBuffer here. 

                blockLength = Math.min( remainingLength, chunkSize );

                // A read can return fewer than blockLength bytes; only bytesRead is converted,
                // written and subtracted, so short reads just take more passes.
                bytesRead = input.read( byteBuffer, 0, blockLength );

                if ( bytesRead == -1 ) {
                    throw new BufferException( 1002 );
                }
            
                // Encode the round of bytes in place.
                encodeInPlace(byteBuffer, bytesRead);

                // Now write out the encoded length of bytes.
                output.write( byteBuffer, 0, bytesRead );
                remainingLength -= bytesRead;

            }

        } catch (IOException e) {
        
            // Any I/O failure, on reading or writing, is rethrown as a BufferException carrying
            // its message.
            throw BufferException.fromMessage( e.getMessage() );

        }
        
    }
    
    /**
     * Same chunked loop as transferBytes but reading chars from reader; length counts chars, and
     * each pass writes exactly as many bytes as chars read.
     */
    public void encodeChars( Reader reader, int length, OutputStream out ) throws BufferException {

        int    remainingLength = length;
        int    blockLength;
        int    charsRead;

        ensureCapacity( chunkSize );

        try {

            while (remainingLength > 0) {

                blockLength = Math.min( remainingLength, chunkSize );

                // read the stream for requested length.
                charsRead = reader.read( charBuffer, 0, blockLength );

                if ( charsRead == -1 ) {
                    throw new BufferException( 1002 );
                }
                
                encodeCharsToBytes(charBuffer, byteBuffer, charsRead);

                // Now write out the encoded length of bytes.
                out.write( byteBuffer, 0, charsRead );
                remainingLength -= charsRead;

            }

        } catch (IOException e) {
            throw BufferException.fromMessage( e.getMessage() );
        }

    }
    
    
    /**
     * Decodes byteBuffer[0..charsRead) into charBuffer starting at offset; the first loop handles
     * ten bytes per pass and the second the rest, e.g. charsRead 23 gives two passes (i = 20) and
     * then three single steps.
     */
    private void decodeBytesToChars(byte[] byteBuffer, char[] charBuffer, int offset, int charsRead) {
        int bite;
        int remainingLength = charsRead;
        int blockLength;
        int i = 0;

        while(remainingLength >= 10) {
            blockLength = 10;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i + offset]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i + offset]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i + offset]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i + offset]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i + offset]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i + offset]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i + offset]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i + offset]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i + offset]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i + offset]   = decodeTable[bite];
            i++;
            remainingLength -= blockLength;
        }
        while(i < charsRead) {
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i + offset]   = decodeTable[bite];
            i++;
        }
    }
    /**
     * Byte count is always doubled in this method.
     * offset: start of bytes to convert
     * offsetOut: start of generated bytes
     * lengthIn: byte count
     */
    private void expandToUtf16(byte[] bbuf, int offset, int lengthIn, byte[] destBuf, int offsetOut ) {
        char   firstByte;
        
        // end: ending offset in the input
        int end = lengthIn + offset;
        
        // ipos: start reading data from offset ( [in] offset )
        for(int ipos = offset; ipos < end; ipos++)  {
            // Each byte becomes its decoded char written as two bytes, e.g. a byte that decodes to
            // 0x20AC writes 0x20 and then 0xAC.
            int bite = bbuf[ ipos ] & 0xFF;
            firstByte = decodeTable[bite];
            
            // Start writing to offsetOut   ( [out] offset ), high byte first
            destBuf[ offsetOut++ ] = (byte)(firstByte >> 8);
            destBuf[ offsetOut++ ] = (byte)firstByte;
        }        
    }

    private void decodeBytesAtOffset(byte[] byteBuffer, int offset, char[] charBuffer, int charsRead) {
        int bite;
        int remainingLength = charsRead;
        int blockLength;
        int i = 0;

        while(remainingLength >= 10) {
            blockLength = 10;
            bite = byteBuffer[i + offset] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i + offset] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i + offset] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i + offset] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i + offset] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i + offset] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i + offset] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i + offset] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i + offset] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i + offset] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            remainingLength -= blockLength;
        }
        while(i < charsRead) {
            bite = byteBuffer[i + offset] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
        }  
    }

    private void decodeAllBytes(byte[] byteBuffer, char[] charBuffer, int charsRead) {
        int bite;
        int remainingLength = charsRead;
        int blockLength;
        int i = 0;

        while(remainingLength >= 10) {
            blockLength = 10;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
            remainingLength -= blockLength;
        }
        while(i < charsRead) {
            bite = byteBuffer[i] & 0xFF;
            charBuffer[i]   = decodeTable[bite];
            i++;
        }
    }

    /**
     * Zero length returns EMPTY_STRING without touching the buffers; otherwise the bytes are
     * decoded into the inherited charBuffer and a new String is built from its first length chars.
     */
    public String decode( byte[] value, int offset, int length ) throws BufferException
    {
        if ( length == 0 ) { return EMPTY_STRING; }

        ensureCapacity( length );
        
        // The offset-0 variant only skips adding the offset; both produce the same chars.
        if (offset == 0)
        	decodeAllBytes(value, charBuffer, length);
        else
        	decodeBytesAtOffset(value, offset, charBuffer, length);
        
        return new String(charBuffer , 0, length);
    }
    
    /**
     * Writes two bytes per input byte, high byte first, and returns length * 2, so out needs 2 *
     * length free bytes from offsetOut.
     */
    public int decodeToBytes( byte[] value, int start, int length, byte[] out, int offsetOut ) throws BufferException
    {
        if ( length == 0 ) { return 0; }
        char firstByte;
        
        int    charsEncoded = 32;
        
            for(int i = 0; i < length; i++)  {
                int bite = value[ start++ ] & 0xFF;
                firstByte = decodeTable[bite];
            
                // High byte first
                out[ offsetOut++ ] =(byte)( firstByte >> 8);
                out[ offsetOut++ ] = (byte)(firstByte & 0xFF);
            }
        
        return length * 2;
    }    

    public int  decodeInto( byte[] value, int offs, int length, char[] out, int offsetOut ) throws BufferException {

        if ( length == 0 ) { return 0; }

        char[]    table = decodeTable;

        // Fills from the last position backward to the first; the two branches differ only in
        // adding offsetOut.
        int i = length;
        if (0 == offsetOut) {
            while (i-- > 0)
                out[i] = table[value[offs + i] & 0xFF];
        } else {
            while (i-- > 0)
                out[offsetOut + i] = table[value[offs + i] & 0xFF];
        }

        return length;
    }

    /**
     * This method is different than decodeInto(byte[] value, int offs, int length, char[] out, int offsetOut)
     * in following ways:
     *    - Its offset is byte offset in the input array.
     *    - decodeInto() copies 0th char to offset in output array. This method copies
     *         0th char to 0th posn in output array.
     */
    public int decodeChars( byte[] byteBuffer, int offset, int length, char[] out) throws BufferException {
        // out needs room for length chars from index 0.
        if (length == 0)
            return 0;
        
        if (offset == 0)
            decodeAllBytes(byteBuffer, out, length);
        else
            decodeBytesAtOffset(byteBuffer, offset, out, length);        
        
        return length;
    }    
    
    /**
     * Decodes length bytes and pads with spaces up to totalLength, e.g. length 3 and totalLength 5
     * give the three chars plus two spaces; when totalLength is less than length, the string is
     * cut to totalLength chars.
     */
    public String decodePadded( byte[] value, int offset, int length, int totalLength ) throws BufferException
    {
        // Just ensure capacity for as much as we allocate for.
        ensureCapacity( Math.max(length, totalLength ) );

        if (offset == 0)
        	decodeAllBytes(value, charBuffer, length);
        else
        	decodeBytesAtOffset(value, offset, charBuffer, length);

        for(int i = length; i < totalLength; i++) { charBuffer[ i ] = ' ';   }

        return new String(charBuffer , 0, totalLength);
    }

    public synchronized Reader getDecodingReader( InputStream input ) throws BufferException
    {

        // The field only carries input into the anonymous Reader, whose initializer copies it at
        // creation; the method lock keeps another call from replacing the field first.
        this.input = input;

        return new Reader() {

                InputStream    in = TableConverter.this.input;

                int            length;

                // Grows to the largest read length seen so far and is then reused.
                byte[]         cache;

            public int read() throws IOException
            {
                int bite = in.read();

                if ( bite == -1 ) { return -1; }
            
                return decodeTable[ bite & 0xFF ];
            }

            public int read( char[] _charBuffer, int offset, int length ) throws IOException {
                if(cache == null || cache.length < length) 
                    cache = new byte[ length ];

                int bytesRead = in.read( cache, 0, length );
                // A read of 0 or -1 bytes is passed back unchanged.
                if ( bytesRead <= 0 ) {
                    return bytesRead;
                }
                
                decodeBytesToChars(cache, _charBuffer, offset, bytesRead);
                
                // One char per byte, so the byte count is also the char count.
                return bytesRead;
            }

            public void close() throws IOException
            {
                in.close();
            }
            
        };
    }

    /**
     * Returns InputStream derivative which expects to do double length reads.
     * Each byte read is decoded and written as two bytes (high byte first).
     * Clients must pass a buffer which is at least twice the length of the
     * bytes read; the returned count is twice the number of bytes read.
     */
    public synchronized InputStream getDoublingInputStream( InputStream input, int length ) throws BufferException
    {

        this.input = input;

        return new InputStream() {

                InputStream    in = TableConverter.this.input;

            public int read() throws IOException
            {
                throw new IOException( "Single byte reads are not supported by this InputStream derivative" );
            }

            public int read( byte[] buffer, int offset, int length ) throws IOException {
                // Example: length 7 becomes 6 and is then halved to 3 raw bytes, which expand to 6
                // output bytes.
                length -= length & 0x01;    // round down to nearest multiple of 2
                if ( length == 0 ) { return 0; }

                length = length >> 1;

                // Read the raw bytes into the tail of the buffer, then expand them in place.
                int start = buffer.length - length;
                int remaining = in.read( buffer, start, length );

                if ( remaining <= 0 ) { return remaining; }

                // The raw bytes sit in the last length bytes of buffer; when offset plus the
                // caller's length fits in buffer, the write position offset + 2k + 1 stays below
                // the next unread byte at start + k + 1, so expanding in the same array never
                // overwrites input before it is read.
                expandToUtf16( buffer, start, length, buffer, offset );
                return remaining * 2;
            }

            public void close() throws IOException
            {
                in.close();
            }
        };

    }

    /**
     * The decoder receives decodeTable and the encoder the derived tables, as the same array
     * references this instance holds.
     */
    protected Decoder       createDecoder() throws BufferException { return new TableByteToCharConverter( decodeTable ); }
    protected Encoder       createEncoder()  throws BufferException{ return new TableCharToByteConverter( encodeTable, extraBytes, extraChars, defaultByte ); }

}
