package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.HexEncoder;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;
import com.welrovo.jdbc.mongodb.portal.impl.util.DigestProvider;

/**
 * This class implements a parallel to StringBuilder that collects raw bytes; characters and
 * strings that are appended are encoded with the builder's charset.
 *
 * @see StringBuilder
 */
public class ByteStringBuilder implements Appendable, CharSequence, Cloneable {
  /** contains the actual built data */
  private byte[] buffer;

  /** keeps the size of the data within the buffer */
  private int top = 0;

  /**
   * cached result of toString; when changes are made, this string is set null, and newly
   * regenerated if required in toString
   */
  private String cachedString = null;

  /** if non-zero, then the hashcode for the byte buffer */
  private int hash = 0;

  /** creates the builder with the default character buffer */
  public ByteStringBuilder() {
    buffer = new byte[16];
  }

  /** creates the builder with an explicit character buffer size */
  public ByteStringBuilder(int size) {
    buffer = new byte[size];
  }

  /** appends a single byte to the string */
  public ByteStringBuilder appendByte(byte value) {
    // Every mutator clears the cached string and hash first, so toString and hashCode recompute
    // from the new bytes.
    cachedString = null;
    hash = 0;

    ensureCapacity(1);
    buffer[top++] = value;
    return this;
  }

  /** appends multiple bytes to the string */
  public ByteStringBuilder appendBytes(byte[] content) {
    cachedString = null;
    hash = 0;

    // rather than appending one by one, just do a single move
    ensureCapacity(content.length); // check that we have room
    System.arraycopy(content, 0, buffer, top, content.length);
    top = top + content.length;
    return this;
  }

  /** appends multiple bytes to the string */
  public ByteStringBuilder appendByteRange(byte[] content, int start, int length) {
    cachedString = null;
    hash = 0;

    // rather than appending one by one, just do a single move
    ensureCapacity(length); // check that we have room
    // Start and length are checked by System.arraycopy against content only; a bad range throws
    // before top moves.
    System.arraycopy(content, start, buffer, top, length);
    top = top + length;
    return this;
  }

  /** appends a single two-byte value (high byte first) */
  public ByteStringBuilder appendShort(short w) {
    cachedString = null;
    hash = 0;

    ensureCapacity(2);
    // Big-endian order: 0x1234 is stored as 0x12 then 0x34.
    buffer[top++] = (byte) (w >> 8);
    buffer[top++] = (byte) (w & 0xFF);
    return this;
  }

  /**
   * appends a single character; values below 0x80 are stored as a single byte, others are encoded
   * with the builder's charset
   */
  public ByteStringBuilder appendChar(char value) {
    cachedString = null;
    hash = 0;
    // Chars below 0x80 are written directly as one byte; others go through the charset. A lone
    // surrogate char is encoded on its own, not paired with its partner.
    if (value < 0x80) {
      ensureCapacity(1);
      buffer[top++] = (byte) value;
    } else // do the encoding
    {
      appendBytes(Character.toString(value).getBytes(StringUtils.CHARSET));
    }
    return this;
  }

  /** appends a single integer (specifically 4 bytes), high byte first */
  public ByteStringBuilder appendInt(int i) {
    cachedString = null;
    hash = 0;
    ensureCapacity(4);
    // Big-endian order: 0x01020304 is stored as bytes 01, 02, 03, 04.
    buffer[top++] = (byte) (i >> 24);
    buffer[top++] = (byte) (i >> 16);
    buffer[top++] = (byte) (i >> 8);
    buffer[top++] = (byte) (i & 0xFF);
    return this;
  }

  /** appends a single long (specifically 8 bytes), high byte first */
  public ByteStringBuilder appendLong(long i) {
    cachedString = null;
    hash = 0;
    ensureCapacity(8);
    buffer[top++] = (byte) (i >> 56);
    buffer[top++] = (byte) (i >> 48);
    buffer[top++] = (byte) (i >> 40);
    buffer[top++] = (byte) (i >> 32);
    buffer[top++] = (byte) (i >> 24);
    buffer[top++] = (byte) (i >> 16);
    buffer[top++] = (byte) (i >> 8);
    buffer[top++] = (byte) (i & 0xFF);
    return this;
  }

  /** Same as appendByte, for the data elements' writeTo. */
  public ByteStringBuilder writeByte(byte value) {
    return appendByte(value);
  }

  /** Same as appendInt. */
  public ByteStringBuilder writeInt(int value) {
    return appendInt(value);
  }

  /** Same as appendLong. */
  public ByteStringBuilder writeLong(long value) {
    return appendLong(value);
  }

  /** Same as appendChars. */
  public ByteStringBuilder writeString(CharSequence chars) {
    return appendChars(chars);
  }

  /** appends the string to this buffer, encoded with the builder's charset */
  public ByteStringBuilder appendChars(CharSequence chars) {
    return appendBytes(chars.toString().getBytes(StringUtils.CHARSET));
  }

  /** appends part of the string to this buffer; note char encoding is the same as appendChars */
  public ByteStringBuilder appendCharRange(CharSequence chars, int start, int end) {
    // Start and end index chars, not bytes, and follow CharSequence.subSequence bounds.
    return appendBytes(chars.subSequence(start, end).toString().getBytes(StringUtils.CHARSET));
  }

  /**
   * appends a single unsigned byte (0-127) to the stream; throws an IOException if the value
   * exceeds the legal range.
   */
  public ByteStringBuilder appendByteValue(int value) throws IOException {
    // Minus one is reported separately as EOF so callers passing InputStream.read results get a
    // distinct message.
    if (value == -1) // EOF
      throw new IOException("Attempting to append EOF"); //$NON-NLS-1$
    else if (value < 0 || value > 127) // outside byte range
      throw new IOException("Attempting to append a value too large for byte"); //$NON-NLS-1$

    // Only 0 to 127 reach here, so the cast never yields a negative byte.
    appendByte((byte) value);
    return this;
  }

  /** returns an input stream over the current contents of the buffer */
  public ByteArrayInputStream toInputStream() {
    // The stream reads the live buffer, so later appends that stay in place can show through;
    // growth replaces the array.
    return new ByteArrayInputStream(buffer, 0, top);
  }

  /** get the bytes as a byte array, minimized to the actually-used size */
  public byte[] toByteArray() {
    // Returns the internal array itself after trimming, so changes to it also change this builder.
    trimBuffer();
    return buffer;
  }

  /** Ensures that the buffer does not have excess pre-allocated size. */
  public void trimBuffer() {
    if (buffer.length > top) buffer = Arrays.copyOf(buffer, top);
  }

  /**
   * ensures that there is room in the underlying buffer for at least `needed` additional bytes;
   * the buffer may grow more to accomodate growth
   */
  public void ensureCapacity(int needed) {
    // Zero or negative requests leave the buffer untouched.
    if (needed <= 0) return;
    // Grows when the new top would reach or pass the length, so the buffer keeps at least one
    // spare byte. Example: length 16, top 10, needed 6 grows to max(22, 32) = 32.
    if (top + needed >= buffer.length) {
      // Requests over 16384 bytes grow to exactly top + needed, avoiding doubling a large buffer.
      if (needed > 16384) // big, just need it
        buffer = Arrays.copyOf(buffer, top + needed);
      else // small, we double instead
        buffer = Arrays.copyOf(buffer, Math.max(buffer.length + needed, buffer.length * 2));
    }
  }

  /** length is the number of characters in the decoded string */
  @Override
  public int length() {
    // Counts decoded chars, not bytes, and decodes the whole buffer if the cache is empty; size
    // gives the byte count.
    return toString().length();
  }

  /**
   * size is the number of bytes that have been placed in the buffer; often, this should be about
   * the same as length.
   */
  public int size() {
    return top;
  }

  /** retrieve the char at a given position; note this must be in the range 0 - length - 1 */
  @Override
  public char charAt(int index) {
    return toString().charAt(index);
  }

  /** get the subsequence as a string; essentially calls toString and then applies the subseq */
  @Override
  public CharSequence subSequence(int start, int end) {
    return toString().subSequence(start, end);
  }

  /**
   * sets the length of the builder in bytes;
   *
   * <ul>
   *   <li>if the length is decreased from the current length, then we reset the top pointer and
   *       allow the underlying data to be destroyed.
   *   <li>if the length is increased, then we ensure extra capacity for the additional bytes and
   *       fill them with zeros.
   * </ul>
   */
  public void setLength(int len) {
    // Shrinking only moves top; bytes past it stay in the array until overwritten.
    if (len < top) {
      cachedString = null;
      hash = 0;
      top = len;
    } else if (len > top) {
      cachedString = null;
      hash = 0;
      // Growth alone is not enough: reused bytes beyond top may hold old data, so the fill zeros
      // them.
      ensureCapacity(len - top);
      Arrays.fill(buffer, top, len, (byte) 0);
      top = len;
    }
  }

  /** is empty if no bytes have been added */
  public boolean isEmpty() {
    return top == 0;
  }

  /** resets the pointer and drops all content */
  public void clear() {
    top = 0;
    // The empty string is cached directly, since an empty buffer decodes to it.
    cachedString = ""; // constant empty string
    hash = 0;
  }

  /**
   * Creates a complete copy of this string builder, copying the underlying buffer and setting up
   * the string builder to point a the same content.
   */
  protected ByteStringBuilder copyBuilder() throws CloneNotSupportedException {
    // The copy is sized exactly to top, so it has no spare capacity.
    ByteStringBuilder out = new ByteStringBuilder(top);
    System.arraycopy(buffer, 0, out.buffer, 0, top);
    out.top = top;
    out.cachedString = cachedString;
    out.hash = hash;
    return out;
  }

  /** generates a string for the bytes in this builder using the builder's charset. */
  @Override
  public String toString() {
    // The cache is keyed only to the builder charset; toString(Charset) never uses or sets it.
    if (cachedString == null) cachedString = new String(buffer, 0, top, StringUtils.CHARSET);
    return cachedString;
  }

  /** generates a string from this builder with the given charset. */
  public String toString(Charset charset) {
    return new String(buffer, 0, top, charset);
  }

  /** two builders are equal if their bytes are equal */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof ByteStringBuilder) {
      ByteStringBuilder that = (ByteStringBuilder) obj;
      if (this.top != that.top) return false;
      // Only the first top bytes are compared; capacity and bytes past top are ignored.
      for (int i = 0; i < this.top; i++) if (this.buffer[i] != that.buffer[i]) return false;
      return true;
    }
    // allow comparison to string, but we don't bother to include a hashcode case in that
    else if (obj instanceof CharSequence) return toString().equals(obj.toString());
    else return false;
  }

  /** the hashcode is the 31-based polynomial over the bytes, cached once computed */
  @Override
  public int hashCode() {
    int hash = this.hash;
    // Zero doubles as "not computed", so contents hashing to zero are recomputed on every call; an
    // empty builder hashes to 0.
    if (hash == 0 && this.top > 0) {
      // Bytes are signed, so values 0x80 and above add negative terms.
      for (int i = 0; i < this.top; i++) hash = 31 * hash + this.buffer[i];
      this.hash = hash;
    }
    return hash;
  }

  /** converts the contents into a binary value over a copy of the bytes. */
  public BinaryValue toBinaryValue() {
    // Copies only the used bytes, so later appends do not change the returned value.
    byte[] bytes = new byte[top];
    System.arraycopy(buffer, 0, bytes, 0, top);
    return new BinaryBytes(bytes, false);
  }

  /** generates a digest of the bytes as a hex string */
  public String digestHex() {
    MessageDigest md = null;
    try {
      md = DigestProvider.INSTANCE.getAnyDigest();
    } catch (NoSuchAlgorithmException e) {
    }
    md.update(buffer, 0, top);
    byte[] dg = md.digest();

    char[] out = new char[dg.length * 2];
    // Each digest byte becomes two hex chars, so a 32-byte digest gives 64 chars.
    HexEncoder.encode(dg, 0, out, 0, dg.length);
    return new String(out);
  }

  /** clones this builder by copying */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    return copyBuilder();
  }

  /** Appendable: implements single char append method */
  @Override
  public Appendable append(char c) throws IOException {
    return appendChar(c);
  }

  /** Appendable: implements subsequence append method */
  @Override
  public Appendable append(CharSequence csq, int start, int end) throws IOException {
    return appendCharRange(csq, start, end);
  }

  /** Appendable: implements generic char sequence append method */
  @Override
  public Appendable append(CharSequence csq) {
    return appendChars(csq);
  }

  /** Same as toString. */
  public String asText() {
    return toString();
  }

  /** Same as toByteArray. */
  public byte[] toBytes() {
    return toByteArray();
  }

  /** Appends one byte, the low 8 bits of the value (as read by InputStream.read). */
  public ByteStringBuilder append(int b) {
    return appendByte((byte) b);
  }
}
