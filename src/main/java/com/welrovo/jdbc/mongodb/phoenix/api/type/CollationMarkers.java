/*
 * Hands out fixed collation instances. Unknown, text and date come from the sql.types Collation
 * constants. The fallback is a single instance built by createDefaultType when the class loads and
 * made case-insensitive. The static block also files all four in typesById under ids 0 to 3.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type;

import java.util.HashMap;
import java.util.Map;

/**
 *
 *  Shared collation instances, also indexed by id.
 */
public class CollationMarkers  {

  public static Collation getUnknownType() {
    return com.welrovo.jdbc.mongodb.phoenix.sql.types.Collation.UNKNOWN;   
  }

  public static Collation getTextType() {
    return com.welrovo.jdbc.mongodb.phoenix.sql.types.Collation.TEXT;
  }

  public static Collation getDateType( ) {
    return com.welrovo.jdbc.mongodb.phoenix.sql.types.Collation.DATE;
  }

  /**
   * Must stay above the static block, since static initializers run in source order; declared
   * below it, setCaseSensitive there would run on null.
   */
  private static final Collation defaultType = createDefaultType();
  /**
   * Case-insensitive default instance
   *
   * @return
   */
  public static Collation getFallbackType() {
    return defaultType;
  }

  private static final int DEFAULT_TYPE_ID = 2;
  private static final Map<Integer, Collation> typesById;
  static {
    defaultType.setCaseSensitive(false);
    typesById = new HashMap<Integer, Collation>();
    typesById.put(0, getUnknownType());
    typesById.put(1, getTextType());
    typesById.put(DEFAULT_TYPE_ID, defaultType);
    typesById.put(3, getDateType());
  }

  public static com.welrovo.jdbc.mongodb.phoenix.sql.types.Collation createDefaultType() {
    return com.welrovo.jdbc.mongodb.phoenix.sql.types.Collation.create();
  }

  /** The case-sensitive text collation. */
  public static Collation caseSensitive() {
    return getTextType();
  }

  /** The shared case-insensitive collation. */
  public static Collation caseInsensitive() {
    // Returns the one shared fallback instance, so a setCaseSensitive call on the result changes
    // it for every caller.
    return getFallbackType();
  }

  public static Collation textCollation() {
    return getTextType();
  }

  /** Binary values compare exactly, as the case-sensitive unknown type does. */
  public static Collation binaryCollation() {
    return getUnknownType();
  }
}
