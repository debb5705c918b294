package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.util.Arrays;

/** A hashable key built from the characters of a StringBuilder */
public abstract class CharKey {
  /**
   * One shared instance serves every empty key; EmptyKey equals only other EmptyKeys.
   */
  private static final EmptyKey EMPTY = new EmptyKey();

  /** returns a key for a char array */
  public static CharKey of(StringBuilder data) {
    switch (data.length()) {
      case 0:
        return EMPTY;
      case 1:
        return new SingleCharKey(data.charAt(0));
      default:
        return new CharArrayKey(data);
    }
  }

  /** represents an empty key */
  static class EmptyKey extends CharKey {
    private EmptyKey() {
      super();
    }

    @Override
    public int hashCode() {
      return 0;
    }

    @Override
    public boolean equals(Object obj) {
      return (obj instanceof EmptyKey);
    }
  }

  /** represents a key that is a single char */
  static class SingleCharKey extends CharKey {
    final char value;

    private SingleCharKey(char value) {
      super();
      this.value = value;
    }

    @Override
    public int hashCode() {
      // The char value itself is the hash, so distinct single chars never collide.
      return value;
    }

    @Override
    public boolean equals(Object obj) {
      return (obj instanceof SingleCharKey) && value == ((SingleCharKey) obj).value;
    }
  }

  /** represents multiple chars, which must be stored explicitly */
  static class CharArrayKey extends CharKey {
    final char[] chars;
    int hashCode = 0;

    private CharArrayKey(StringBuilder data) {
      int len = data.length();
      chars = new char[len];
      data.getChars(0, len, chars, 0);
    }

    @Override
    public int hashCode() {
      // Computed lazily; an array hashing to zero is recomputed each call but gives the same
      // result.
      if (hashCode == 0) hashCode = Arrays.hashCode(chars);
      return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof CharArrayKey)) return false;
      return Arrays.equals(chars, ((CharArrayKey) obj).chars);
    }
  }
}
