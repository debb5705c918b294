package com.welrovo.jdbc.postgresql.postcore.wp;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Outgoing protocol messages, built one after another in a single buffer and sent together by
 * {@link WireProtocol#flush()}. Each message is a type byte and a length that covers itself and
 * the body; the length is filled in when the next message starts or the buffer is sent. Type 0
 * writes a message without type byte (startup, SSL and cancel requests).
 */
public class WireMessage
{
  private byte[] buf = new byte[256];
  private int size;
  private int lengthAt = -1;

  void reset()
  {
    size = 0;
    lengthAt = -1;
  }

  private void ensure(int more)
  {
    if (size + more > buf.length)
    {
      // Grows to at least double: a 256-byte buffer holding 250 bytes becomes 512 for a 10-byte
      // write.
      buf = Arrays.copyOf(buf, Math.max(buf.length * 2, size + more));
    }
  }

  private void finishCurrent()
  {
    if (lengthAt >= 0)
    {
      // The length covers its own 4 bytes and the body but not the type byte, so a Sync with no
      // body has length 4.
      int len = size - lengthAt;
      buf[lengthAt] = (byte) (len >>> 24);
      buf[lengthAt + 1] = (byte) (len >>> 16);
      buf[lengthAt + 2] = (byte) (len >>> 8);
      buf[lengthAt + 3] = (byte) len;
      // Cleared so a second finish does not rewrite the length.
      lengthAt = -1;
    }
  }

  /** Ends the current message and starts one of the given type. */
  public WireMessage nextMessage(char type)
  {
    finishCurrent();
    if (type != 0)
    {
      ensure(1);
      buf[size++] = (byte) type;
    }
    lengthAt = size;
    // Placeholder, patched by finishCurrent.
    writeInt32(0);
    return this;
  }

  public WireMessage writeByte(byte b)
  {
    ensure(1);
    buf[size++] = b;
    return this;
  }

  public WireMessage writeBytes(byte[] b)
  {
    return writeBytes(b, 0, b.length);
  }

  public WireMessage writeBytes(byte[] b, int off, int len)
  {
    ensure(len);
    System.arraycopy(b, off, buf, size, len);
    size += len;
    return this;
  }

  public WireMessage writeInt16(int v)
  {
    ensure(2);
    buf[size++] = (byte) (v >>> 8);
    buf[size++] = (byte) v;
    return this;
  }

  public WireMessage writeInt32(int v)
  {
    ensure(4);
    buf[size++] = (byte) (v >>> 24);
    buf[size++] = (byte) (v >>> 16);
    buf[size++] = (byte) (v >>> 8);
    buf[size++] = (byte) v;
    return this;
  }

  /** Writes a string in UTF-8 followed by a zero byte. */
  public WireMessage writeString(String s)
  {
    writeBytes(s.getBytes(StandardCharsets.UTF_8));
    return writeByte((byte) 0);
  }

  /** The finished messages. */
  byte[] toBytes()
  {
    finishCurrent();
    // A copy, so the buffer can be reused after reset.
    return Arrays.copyOf(buf, size);
  }

  int size()
  {
    return size;
  }
}
