/*
 * Parses JSON text from a statement's reader into a tree of data elements by recursive descent.
 * readElement looks at the first non-whitespace character and hands off to readList, readObject,
 * readString, a literal check or readNumber, and lists and objects call readElement again for each
 * member. All input passes through readRaw, which tracks line, column and offset and decodes
 * backslash escapes. Before each read it marks the stream, so unread can step back exactly one
 * character. setReaderInitialState must attach a reader before any parsing, and every syntax error
 * goes through fail, which throws with the current position.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.core.CharKey;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ElementFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ListElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.UdtElement;
import com.welrovo.jdbc.mongodb.phoenix.api.io.NativeStatement;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.HexEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public abstract class JsonReader extends FactoryContext {

  public JsonReader(Query query, AbstractPhoenixSession session, AbstractResultSet resultSet) {
    super(query, session, resultSet);
  }

  /**
   * Attached by setReaderInitialState; it must support mark and reset, because readRaw and unread
   * rely on them.
   */
  protected BufferedReader reader;
  /**
   * Counts newline characters read; column goes back to 0 after each newline, and _offset counts
   * every character consumed, including the characters of an escape sequence.
   */
  protected int line;
  protected int column;
  protected int _offset;
  /**
   * Saved by readRaw just before each read, so unread can restore the position of the character it
   * pushes back.
   */
  protected int previousLine;
  protected int previousColumn;
  /**
   * True when the last character returned came from a backslash escape, so readString and readKey
   * do not end a string at an escaped quote.
   */
  protected boolean escaped;

  /**
   * Maps key text to a single String instance, so a key that repeats across many objects shares
   * one instance.
   */
  protected Map<CharKey, String> keyCache = new HashMap <CharKey, String> ();
  
  /**
   * toString runs only when the key is not cached yet; afterwards the cached String is returned
   * for the same text.
   */
  private String intern(StringBuilder sb) {
    CharKey lk = CharKey.of(sb);
    return keyCache.computeIfAbsent(lk, k -> sb.toString());
  }

  int count = 0;
  
  @Override
  public void setReaderInitialState (NativeStatement ns) {
    reader = ns.getReader();
    ++readerCount;
  }

  protected DataElement readNamedElement () {
    if (logger.isFinestLoggable())
      logger.log(Level.FINEST, "readNamedDataElement");
    String name = readKey ();
    expect (':');
    return readElement (name);
  }

  protected DataElement readElement (String name) {
    if (logger.isFinestLoggable()) {
      logger.startLogMessage ();
      logger.addLogPair ("name", name);
      logger.log(Level.FINEST, "readDataElement");
    }
    DataElement e = null;
    char ch = readNonWhitespace ();
    // A JSON null leaves e unset, so the caller gets a null element rather than an element object.
    if (ch == 'n') {
      expectLiteral ("null");
    }
    else if (ch == '"') {
      // Pushes the quote back because readString consumes the opening quote itself through expect.
      unread ();
      String s = readString ();
      e = ElementFactory.ELEMENTS.createString (name, s);
    }
    else if (ch == 't') {
      expectLiteral ("true");
      e = ElementFactory.ELEMENTS.createTrue (name);
    }
    else if (ch == 'f') {
      expectLiteral ("false");
      e = ElementFactory.ELEMENTS.createFalse (name);
    }
    else if (ch == '[') {
      e = readList (name);
    }
    else if (ch == '{') {
      e = readObject (name);
    }
    else {
      // Any other first character is treated as the start of a number; it is pushed back so
      // readNumber also sees a leading '-'.
      unread ();
      String s = readNumber ();
      // Integral text becomes an int when it fits and a long otherwise: "42" gives
      // createInteger(42), while "3000000000" is above 2147483647 and gives createLong. Text
      // beyond the long range makes parseLong throw, which leaves e null.
      if (isInteger)
        try {
          long l = Long.parseLong (s);
          if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
            e = ElementFactory.ELEMENTS.createInteger (name, (int)l);
          }
          else {
            e = ElementFactory.ELEMENTS.createLong (name, l);
          }
        }
        catch (NumberFormatException ex) {
        }
      // Reached for fractions, exponents and integers too large for a long; "1.5e3" becomes
      // BigDecimal 1.5E+3, and text BigDecimal rejects raises an error through fail.
      if (e == null)
        try {
          final BigDecimal d = new BigDecimal (s);
          e = ElementFactory.ELEMENTS.createDecimal (name, DataType.Decimal, d);
        }
        catch (NumberFormatException ex) {
          fail (9948, s);
        }
    }
    return e;
  }

  protected ListElement readList (String name) {
    if (logger.isFinestLoggable()) {
      logger.startLogMessage ();
      logger.addLogPair ("name", name);
      logger.log(Level.FINEST, "readList");
    }
    ListElement e = null;
    e = new ListElement (name);
    // An empty list "[]" returns at once; otherwise each element is read with an empty name, and
    // accept consumes each separating comma.
    if (']' != readNonWhitespace ()) {
      unread ();
      e.add (readElement (""));
      while (accept (','))
        e.add (readElement (""));
      expect (']');
    }
    return e;
  }

  protected UdtElement readObject (String name) {
    if (logger.isFinestLoggable()) {
      logger.startLogMessage ();
      logger.addLogPair ("name", name);
      logger.log(Level.FINEST, "readUDT");
    }
    UdtElement e = new UdtElement (name);
    final char ch = readNonWhitespace ();
    // Each member is read as a quoted key, a colon and a value, and the value is named after its
    // key; "{}" yields an empty element.
    if (ch != '}') {
      unread ();
      do {
        final String key = readKey ();
        expect (':');
        e.put (readElement (key));
      } while (accept (','));
      expect ('}');
    }
    return e;
  }

  /**
   * Skips whitespace, then raises an error through fail, reporting both the expected and the found
   * character, when the next character differs.
   */
  protected void expect (char c) {
    if (logger.isFinestLoggable()) {
      logger.startLogMessage ();
      logger.addLogPair ("expecting", "'" + c + "'");
      logger.log(Level.FINEST, "requires");
    }
    char ch = readNonWhitespace ();
    if (ch != c)
      fail (9949, Character.toString (c), Character.toString (ch));
  }

  /**
   * The caller has already consumed the first character, so only the rest is read, with no
   * whitespace skipping. For "true" it reads 'r', 'u' and 'e'. On a mismatch it reports the
   * expected word and the characters matched before the wrong one, e.g. "tru" for input "trux".
   */
  protected void expectLiteral (String s) {
    if (logger.isFinestLoggable()) {
      logger.startLogMessage ();
      logger.addLogPair ("expecting", '"' + s + '"');
      logger.log(Level.FINEST, "requires");
    }
    int i = 0;
    char[] cs = new char[s.length ()];
    cs[i++] = s.charAt (0);
    while (i < s.length ()) {
      char ch = readChar ();
      cs[i] = ch;
      if (ch != s.charAt (i))
        fail (9949, s, new String (cs, 0, i));
      ++i;
    }
  }

  /**
   * Leading whitespace stays consumed even when the character does not match, because unread only
   * steps back over the last character read.
   */
  protected boolean accept (char ch) {
    if (logger.isFinestLoggable()) {
      logger.startLogMessage ();
      logger.addLogPair ("expecting", "'" + ch + "'");
      logger.log(Level.FINEST, "accepts");
    }
    if (readNonWhitespace () == ch)
      return true;
    unread ();
    return false;
  }

  /**
   * Scratch buffer shared by the token readers; isInteger tells whether the
   * last number read had neither a fraction nor an exponent.
   */
  protected StringBuilder buffer = new StringBuilder ();
  protected boolean isInteger = true;

  /**
   * Accepts an optional '-', one required digit, more digits, an optional fraction and an optional
   * signed exponent. It reads one character past the number and pushes it back: for "-12.5e+3," it
   * returns "-12.5e+3" and leaves the comma unread.
   */
  protected String readNumber () {
    buffer.setLength (0);
    isInteger = true;
    char ch = readChar ();
    if (ch == '-') {
      buffer.append (ch);
      ch = readChar ();
    }
    if (Character.isDigit (ch))
      buffer.append (ch);
    else {
      fail (9950, Character.toString (ch));
    }
    ch = readChar ();
    while (Character.isDigit (ch)) {
      buffer.append (ch);
      ch = readChar ();
    }
    if (ch == '.') {
      isInteger = false;
      buffer.append (ch);
      ch = readChar ();
      while (Character.isDigit (ch)) {
        buffer.append (ch);
        ch = readChar ();
      }
    }
    if (ch == 'e' || ch == 'E') {
      isInteger = false;
      buffer.append (ch);
      ch = readChar ();
      if (ch == '-' || ch == '+') {
        buffer.append (ch);
        ch = readChar ();
      }
      while (Character.isDigit (ch)) {
        buffer.append (ch);
        ch = readChar ();
      }
    }
    unread ();
    return buffer.toString ();
  }

  /**
   * Escapes are already decoded by readRaw, so the buffer holds the literal text. The loop stops
   * only at an unescaped quote, which is consumed.
   */
  protected String readString () {
    expect ('"');
    buffer.setLength (0);
    for (;;) {
      char ch = readChar ();
      if (!escaped && ch == '"')
        break;
      buffer.append (ch);
    }
    return buffer.toString ();
  }

  /**
   * Same scan as readString, but the result is interned through keyCache, because keys repeat far
   * more than values.
   */
  protected String readKey () {
    expect ('"');
    buffer.setLength (0);
    for (;;) {
      char ch = readChar ();
      if (!escaped && ch == '"')
        break;
      buffer.append (ch);
    }
    return intern (buffer);
  }

  protected char readNonWhitespace () {
    char ch;
    do {
      ch = readChar ();
    }
    while (Character.isWhitespace (ch));
    return ch;
  }

  /**
   * Passes true to readRaw, so end of input raises an error instead of returning -1.
   */
  protected char readChar () {
    return (char)readRaw (true);
  }

  protected int readRaw (boolean printErrorForEOF) {
    int nextchar = -1;
    try {
      previousLine = line;
      previousColumn = column;
      // A limit of 6 covers the longest escape, a backslash, 'u' and four hex digits, so reset
      // still works after unread.
      reader.mark (6);
      nextchar = reader.read ();
      ++_offset;

      switch (nextchar) {
        case '\n':
          ++line;
          column = 0;
          break;
        // A carriage return does not move the column, so a CRLF pair counts as one line break.
        case '\r':
          break;
        default:
          ++column;
      }

      //	Process escape sequences into their literal value.  Unknown escapes
      //	keep the escaped character.
      escaped = false;
      if (nextchar == '\\') {
        escaped = true;
        nextchar = reader.read ();
        ++_offset;
        ++column;
        switch (nextchar) {
          case '"':		nextchar = '"';		break;
          case '\\':		nextchar = '\\';	break;
          case '/':		nextchar = '/';		break;
          case 'b':		nextchar = '\b';	break;
          case 'f':		nextchar = '\f';	break;
          case 'n':		nextchar = '\n';	break;
          case 'r':		nextchar = '\r';	break;
          case 't':		nextchar = '\t';	break;
          // Accumulates four hex digits: "0041" gives ((0*16+0)*16+4)*16+1 = 65, the character
          // 'A'.
          case 'u':
            nextchar = 0;
            for (int i = 1; i <= 4; ++i) {
              int nf = reader.read ();
              if (nf == -1)
                fail (9952);
              int d = HexEncoder.digitValue (nf);
              ++ _offset;
              ++ column;
              if (d == -1) {
                fail (9951, Character.toString ((char)nf));
                break;
              }
              nextchar = nextchar * 16 + d;
            }
            break;
          // A backslash at end of input is returned as a literal backslash.
          case -1:  //	Raw backslash
            nextchar = '\\';
            break;
        }
      }
    }
    catch (IOException ex) {
      throw ErrorFactory2.ioException (ex, "read() from PhoenixJSONReader");
    }
    // A caller that passes false gets -1 at end of input instead of an error.
    if (-1 == nextchar && printErrorForEOF)
      fail (9952);
    return nextchar;
  }

  /**
   * Steps back one character, which for an escape means the whole sequence, and restores the line
   * and column saved before it.
   */
  protected void unread () {
    -- _offset;
    line = previousLine;
    column = previousColumn;
    try {
      reader.reset ();
    }
    catch (IOException ex) {
      throw ErrorFactory2.ioException (ex, "Unable to reset data stream");
    }
  }

  /**
   * The argument array holds the line, the column, the zero-based offset of the last character
   * read, and then the message strings; the method always throws.
   */
  protected void fail (int code, String... s) {
    Object[] args = new Object[3 + (s == null ? 0 : s.length)];
    args[0] = line;
    args[1] = column;
    args[2] = _offset - 1;
    if (s != null)
      System.arraycopy (s, 0, args, 3, args.length - 3);
    throw ErrorFactory2.newException (code, args);
  }

  /** Number of statements whose output this reader has read. */
  protected int readerCount;
}
