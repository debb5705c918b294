/*
 * Holds one KEY setting: either a typed string or a char array from a masked prompt. Either can be
 * written as a ${name} reference, which getValue looks up each time in the environment for names
 * starting with 'env.' or else in the system properties. A trailing '*' after a reference marks a
 * string value as masked, so toString shows '<masked>' while getValue still returns the real text.
 */
package com.welrovo.jdbc.mongodb.portal.impl.isql;

class Setting {

  final String plainValue;
  final char[] secret;
  final String reference;
  final boolean masked;

  /**
   * Values from a masked prompt are always masked.
   */
  Setting(char[] value) {
    this.plainValue = null;
    this.secret = value;
    this.masked = true;
    String type = parseValue(value);
    reference = type == null ? null : type.substring(1);
  }

  Setting(String value) {
    this.plainValue = value;
    this.secret = null;
    String type = parseValue(value.toCharArray());

    masked = type != null && type.charAt(0) == 'Y';
    reference = type == null ? null : type.substring(1);
  }

  @Override
  public String toString() {
    return masked ? "<masked>" : plainValue;
  }

  String getValue() {
    // A reference is looked up afresh on every call and yields null when the variable or property
    // is not set.
    return reference != null ? resolveReference() : (masked ? new String(secret) : plainValue);
  }

  static Setting maskedPrompt(String prompt) {
    return new Setting(ISQL.promptPassword(prompt));
  }

  static Setting plainPrompt(String prompt) {
    return new Setting(ISQL.promptLine(prompt));
  }


  private String resolveReference() {
    if (reference.startsWith("env.")) {
      return System.getenv(reference.substring(4));
    }
    return System.getProperty(reference);
  }


  // Recognises a ${name} reference, optionally followed by '*' for a masked value.
  // Returns 'Y' (masked) or 'N' followed by the name, or null if the value is no reference.
  private String parseValue(char[] value) {
    // '${env.HOME}*' moves ix to 1 at '$' and 2 at '{', counts eight name characters, then reaches
    // 3 at '}' and 4 at '*', returning 'Yenv.HOME'. 'abc' returns null at its first character.
    int count = 0;
    int ix = 0;
    for (Character c : value) {
      switch (c) {
        case '$':
          if (ix == 0) {
            ++ix;
          }
          break;
        case '{':
          if (ix == 1) {
            ++ix;
          }
          break;
        case '}':
          if (ix == 2) {
            ++ix;
          }
          break;
        case '*':
          if (ix == 3) {
            ++ix;
          }
          break;
        default:
          if (ix == 2) {
            ++count;
          } else {
            return null;
          }
          break;
      }
    }
    if (ix > 2) {
      char type = ix > 3 ? 'Y' : 'N';
      return type + new String(value, 2, count);
    }
    return null;
  }
}
