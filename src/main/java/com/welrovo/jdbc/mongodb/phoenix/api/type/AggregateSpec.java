package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * Describe an aggregate type
 *
 */
public interface AggregateSpec {
  /**
   * Get the precision of base (native) type.
   *
   * @return
   */
  int getJDBCPrecision();

  /**
   * Get the scale of the base (native) type.
   *
   * @return
   */
  int getJDBCScale();

  /**
   * Counterpart of the JDBC NUM_PREC_RADIX metadata column.
   */
  int getPrecisionRadix();

  /**
   * Get the display size, analogous to JDBC display size
   *
   * @return
   */
  int getDisplaySize();

  /**
   * Get the native (SQL) type id
   *
   * @return
   */
  int getNativeTypeId();

  /**
   * Flag indicating that instances of this type have elements (array)
   *
   * @return
   */
  boolean isArrayType();

  /**
   * Returns true if the type is auto increment.
   *
   * @return
   */
  boolean isAutoIncrement();

  /**
   * Return true if the type is searchable
   *
   * @return
   */
  boolean isSearchable();

  /**
   * Return true if the type is a currency type
   *
   * @return
   */
  boolean isCurrency();

  /**
   * Return true if instances of this type cannot be modified
   *
   * @return
   */
  boolean isReadOnly();

  /**
   * Return true if this type is possibly writable
   *
   * @return
   */
  boolean isWritable();

  /**
   * Return true if this type is definitely writable
   *
   * @return
   */
  boolean isDefinitelyWritable();

  /**
   * A boolean cannot express JDBC's third nullability state, unknown.
   */
  boolean isNullableColumn();

  /**
   * True if base type is signed
   *
   * @return
   */
  boolean isSigned();

  /**
   * True if base type is unsigned
   *
   * @return
   */
  boolean isUnsigned();

  /**
   * Return true if the type has a well defined precision and scale
   *
   * @return
   */
  boolean isFixedPrecision();

  /**
   * Returns true if the type describes a long value
   *
   * @return
   */
  boolean isLongType();

  /**
   * isBinaryType, isTextType and isNumericType are independent methods; the interface does not
   * make them exclusive.
   */
  boolean isBinaryType();

  boolean isTextType();

  boolean isNumericType();
}
