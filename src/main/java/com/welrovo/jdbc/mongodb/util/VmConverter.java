/*
 * Implements the converter on top of a java.nio Charset. The constructor uses the codeset when the
 * VM supports it; otherwise it loads the ICU charset provider by reflection and tries a few
 * prefixed forms of the name, failing with error 1007 if none resolves. It records the encoder's
 * maximum bytes per char and how many bytes "0" takes, which together answer isSingleByte.
 * Conversions go through String.getBytes and new String with that charset, and the stream methods
 * wrap it in an InputStreamReader or OutputStreamWriter, copying in chunks through the inherited
 * buffers.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.spi.CharsetProvider;
import java.util.Arrays;

/**
 * Character set converter which uses whatever is built into the VM,
 * falling back to the ICU charset provider when it is available.
 */
public class VmConverter extends CharsetConverter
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

    private Charset         charset;

    /**
     * Tried in this order; the first name that yields a charset ends the search.
     */
    private static final String[] prefixes = new String[]{"cp", "ibm-", "windows-" };
    
    int              maxBytesPerChar;

    /**
     * Byte count of the string "0" in this charset; isSingleByte is true only when it equals
     * maxBytesPerChar.
     */
    int              zeroBytes;

    // Save the input stream from the call to getDoublingInputStream();
    private InputStream      input;

    // Size of buffer
    private int bufferSize;
    //////////////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTOR
    //
    //////////////////////////////////////////////////////////////////////////////

    public VmConverter( String codeset ) throws BufferException {
    	if(Charset.isSupported(codeset)) {
    		charset = Charset.forName(codeset);
    	} else {
    		CharsetProvider provider = null;
    		// Any failure here (e.g. ICU missing) leaves charset null and is reported below.
    		try { 
    			Class tmpClass = Class.forName("com.ibm.icu.charset.CharsetProviderICU");
    			provider  = (CharsetProvider) tmpClass.newInstance();
    	
    			String name = codeset;
    			// Example: "CP123" or "cp123" is cut to "123", then tried as cp123, ibm-123 and
    			// windows-123; a name of two chars or fewer is used as given.
    			if (codeset.length() > 2) {
    				char c0 = codeset.charAt(0);
    				char c1 = codeset.charAt(1);
    				if ((c0 == 'c' || c0 == 'C')
    						&& (c1 == 'p' || c1 == 'P'))
    					name = codeset.substring(2);
    			}
    		
    			for(String prefix : prefixes) {
    				String name2 = prefix + name;
    				if(Charset.isSupported(name2) ) {
    					charset =   Charset.forName(name2);
    				} else {
    					// The VM is asked first for each variant, and only when it lacks one is
    					// the ICU provider asked for the same name.
    					charset = provider.charsetForName(name2);
    				}
    				if(charset != null)
    					break;
    			}
    		} catch(Exception ex) { }
    		if(charset == null)
    			throw new BufferException(1007,codeset);
    	}
    	
        CharsetEncoder encoder = charset.newEncoder();
        // The encoder reports a float, which the cast truncates to an int.
        maxBytesPerChar = (int)encoder.maxBytesPerChar();
        zeroBytes = "0".getBytes( charset ).length;
        
        resetBuffers();
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // CharsetConverter BEHAVIOR
    //
    //////////////////////////////////////////////////////////////////////////////
    
    @Override
    public boolean isSingleByte() { return maxBytesPerChar == zeroBytes; }    
    
    @Override
    public int getMaxBytesPerChar() { return maxBytesPerChar; }

    @Override
    public int getMaxCharsPerByte() { return 1; }

    @Override
    public int encodeStringInto( String string, byte[] destination, int offset) throws BufferException {

        // destination needs source.length free bytes from offset; the return is the byte count,
        // which can differ from the char count for multi-byte charsets.
        byte[]    source = string.getBytes(charset);

        System.arraycopy(source, 0, destination, offset, source.length);
        
        return source.length;
    }
    
    @Override
    public byte[]       encodeString( String string ) throws BufferException { return string.getBytes(charset); }

    @Override
    public int  encodeInto( char[] buffer, int offset, int length, byte[] destBuf, int doffs ) throws BufferException {
        byte[]    source = new String( buffer, offset, length ).getBytes(charset);

        System.arraycopy( source, 0, destBuf, doffs, source.length );
        
        return source.length;
    }

    @Override
    public byte[]       encode( char[] value, int offset, int length ) throws BufferException { return new String( value, offset, length ).getBytes(charset);  }

    @Override
    public byte[]    encodeWithLength( String string, int[] lengthOut ) throws BufferException
    {
        // getBytes sizes the array exactly, so lengthOut[0] always equals the returned array's
        // length.
        byte[]    bytes = encodeString( string );

        lengthOut[ 0 ] = bytes.length;

        return bytes;
    }

    @Override
    public void transferBytes( InputStream input, int length, OutputStream output ) throws BufferException
    {

        int     remainingLength = length;
        int     blockLength;
        int     bytesRead;

        ensureCapacity( chunkSize );

        try {

            // The writer buffers internally, so the flush after the loop is needed to push the
            // last chunk into output; the writer is flushed, not closed, so output stays open.
            Writer     writer = new OutputStreamWriter( output, charset );
            
            while (remainingLength > 0) {
                
                blockLength = Math.min( remainingLength, chunkSize );

                bytesRead = input.read( byteBuffer, 0, blockLength );
                // Errors go here...
                if ( bytesRead == -1 ) {
                    throw new BufferException( 1002 );
                }
                
                // Widen each byte to a char so the writer encodes it.
                for (int i = 0; i < bytesRead; i++ ) {
                    // Each byte becomes the char with the same value from 0 to 255, e.g. byte 0xE9
                    // becomes char U+00E9, and the writer then encodes those chars in this
                    // charset.
                    charBuffer[ i ] = (char)(byteBuffer[ i ] & 0xFF);
                }
                
                // Write the byte data as characters.
                writer.write( charBuffer, 0, bytesRead );
                
                remainingLength -= bytesRead;

            }

            writer.flush();

        } catch (IOException e) {
            throw BufferException.fromMessage( e.getMessage() );
        }
 
    }

    @Override
    public void encodeChars( Reader reader, int length, OutputStream out ) throws BufferException {

        int    remainingLength = length;
        int    blockLength;
        int    charsRead;

        ensureCapacity( chunkSize );

        try {
           // Same chunked loop as transferBytes, but the chars from reader go straight to the
           // writer; the final flush pushes out whatever the writer still holds.
           Writer writer = new OutputStreamWriter(out, charset);
	        while (remainingLength > 0) {
	            blockLength = Math.min( remainingLength, chunkSize );
	            
	            // read the stream for requested length.
	            charsRead = reader.read( charBuffer, 0, blockLength );
	            
	            if ( charsRead == -1 ) {
	                throw new BufferException( 1002 );
	            }
	            
	            // Use the character converters to encode and write chars.
	            writer.write(charBuffer, 0, charsRead);
	            
	            remainingLength -= charsRead;
	        }
	        
	        writer.flush();
         } catch (IOException e) {
        	throw BufferException.fromMessage( e.getMessage() );
         }

    }
    
    @Override
    public String decode( byte[] bytes, int offset, int length )
         throws BufferException
    {
        if ( length == 0 ) { return EMPTY_STRING; }

        // Decoding may yield fewer chars than bytes for multi-byte charsets.
        return new String( bytes, offset, length, charset );
    }

    @Override
    public int decodeInto( byte[] buffer, int offset, int length, char[] charBuffer, int coffset )
         throws BufferException
    {
        if ( length == 0 ) { return 0; }

        String    copy = new String( buffer, offset, length, charset );
        int     count = copy.length();
        // If the decoded string is longer than the room after coffset, only what fits is copied
        // and that smaller count is returned.
        if(count > (charBuffer.length - coffset)) {
        	count = (charBuffer.length - coffset);
        }
        copy.getChars(  0, count, charBuffer, coffset );

        return count;
    }

    @Override
    public String decodePadded( byte[] value, int offset, int length, int totalLength ) throws BufferException
    {
    	String    copy = new String( value, offset, length, charset );

        int     count = copy.length();

        // The inherited charBuffer is sized for whichever is larger, the decoded chars or the
        // padded length, before copying and filling with spaces.
        ensureCapacity( Math.max( count, totalLength ) );
        copy.getChars(  0, count, charBuffer, 0 );

        Arrays.fill( charBuffer, count, totalLength, ' ' );

        return new String(charBuffer , 0, totalLength);
    }
    @Override
    public Reader getDecodingReader( InputStream input ) throws BufferException {
        // A new reader for each call; it shares no buffers with this converter.
        return new InputStreamReader( input, charset );
    }

    @Override
    public synchronized InputStream getDoublingInputStream( InputStream inputstream, int length ) throws BufferException
    {
        // Stored in fields so the anonymous stream's initializer can copy input while this method
        // still holds the lock.
        input = inputstream;
        bufferSize = length;
        return new InputStream() {

            InputStream    in = VmConverter.this.input;
            
            // Decoded chars not yet written out: pos is the next one to emit and limit is how many
            // the last reader.read produced.
            char[] chars = new char[8192];
            int pos = 0;
            int limit = 0;
            Reader reader = new InputStreamReader(in, charset);

            public int read() throws IOException
            {
                throw new IOException( "Single byte reads are not supported by this InputStream derivative" );
            }

            private void fillBuffer() throws IOException {
            }
            
            public int read( byte[] buffer, int offset, int length ) throws IOException {
                length -= length & 0x01;    // round down to nearest multiple of 2
                if ( length == 0 ) { return 0; }
				int copied = 0;
                while(copied < length) {
                	// Emits up to (length - copied) / 2 pending chars, two bytes each, high byte
                	// first, and otherwise refills from the reader; e.g. length 10 with 3 pending
                	// chars emits 6 bytes, then after a refill of at least 2 chars emits 2 more to
                	// reach 10.
                	if( (limit > 0) && (pos < limit) ) {
                		int loopTimes = 0;
	                	if(((length - copied)/2) < (limit - pos)) {
	                		loopTimes = (length - copied)/2;
	                	} else {
	                		loopTimes = (limit - pos);
	                	}
	                    // Each decoded char is written as two bytes, high byte first.
	                    for(int k = 0; k < loopTimes; k++, pos++) {
	                        buffer[ offset + copied++ ] = (byte)(chars[ pos ] >> 8);
	                        buffer[ offset + copied++ ] = (byte)chars[ pos ];
	                    }
                	} else {
                		limit = reader.read(chars, 0, chars.length);
                		// At end of input it returns the bytes copied so far, or -1 if this call
                		// copied none.
                		if(limit == -1) {
                			if(copied == 0) {
                				return -1;
                			} else {
                				return copied;
                			}
                		} else {
                			pos = 0;
                		}
                	}
                }

                return copied;
            }

            public void close() throws IOException
            {
                in.close();
            }
            
        };

    }
    
    /**
     * Both are built from this converter's charset.
     */
    protected Decoder       createDecoder()  throws BufferException { return new CharsetEncoderImpl( charset ); }
    protected Encoder       createEncoder()  throws BufferException { return new CharsetStreamEncoder( charset ); }

}
