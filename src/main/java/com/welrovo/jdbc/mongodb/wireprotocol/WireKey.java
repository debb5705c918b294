/*
 * Marks a byte range within a buffer and serves as a key that compares and hashes by the range's
 * bytes, not by array identity. setRange points at an existing array without copying it.
 * concatenate either reuses the prefix range or builds a new array holding the prefix, a dot and
 * then the suffix. Changing the range or the buffer while the key is in a hash-based collection
 * breaks lookups.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

public class WireKey {

	static String footprint = "$Revision$";

	private byte[] bytes;
	private int startOffset;
	private int length;
	
	public WireKey(){}
	
	public WireKey(byte[] buffer, int offset, int length){
		setRange(buffer, offset, length);
	}
	
	void setRange(byte[] buffer, int offset, int length){
		bytes = buffer;
		startOffset = offset;
		this.length = length;
	}
	
	void concatenate(byte[] suffix, int suffixOffset, int suffixLength,  
		byte[] prefix, int prefixOffset, int prefixLength)
	{
		if (null == suffix || 0 == suffixLength){
			setRange(prefix, prefixOffset, prefixLength);
		} else {
			// With the prefix a and the suffix bc, length is 4 and the new array holds a.bc
			// starting at offset 0.
			length = prefixLength + suffixLength + 1;
			bytes = new byte[length];
			System.arraycopy(prefix, prefixOffset, bytes, 0, prefixLength);
			bytes[prefixLength] = '.';
			System.arraycopy(suffix, suffixOffset, bytes, prefixLength+1, suffixLength);
			startOffset = 0;
		}
	}
	
	public byte[] getBuffer(){
		return bytes;
	}
	
	public int getStartOffset(){
		return startOffset;
	}
	
	public int getLength(){
		return length;
	}
	
	@Override
	public boolean equals(Object obj){
		if (!(obj instanceof WireKey)){
			return false;
		}
		
		WireKey otherKey = (WireKey)obj;
		return sameRange(otherKey.bytes, otherKey.startOffset, otherKey.length);
	}
	
	boolean sameRange(byte[] buffer, int offset, int length){
		if (length != this.length){
			return false;
		}
		// Two keys with no buffer are equal only if their lengths also match, which is checked
		// above.
		if (null == bytes && null == buffer){
			return true;			
		} else if (null == bytes || null == buffer){
			return false;
		}
		
		for(int i = startOffset, n = offset+length; offset < n;){
			if (bytes[i++] != buffer[offset++]){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public int hashCode(){
		if (null == bytes || 0 == length){
			return 0;
		}
		
		int hash = 1;
		for(int i = startOffset, n = startOffset + length; i < n; ){
			// This 31-based formula over the range's bytes keeps hashCode consistent with equals,
			// and empty keys or keys without a buffer hash to 0.
			hash = 31 * hash + bytes[i++];
		}
		return hash;
	}
	
	@Override
	public String toString(){
		// The bytes are decoded with the platform default charset.
		return null == bytes ? null : new String(bytes, startOffset, length);
	}
}
