package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.AbstractTypeFactory;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.TypeDefinition;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.TypeLimits;

/**
 * Builds the native type for each type id; the first argument of each definition is the id that
 * the accessors and rows use.
 */
public class OracleServiceCloudTypeFactory extends AbstractTypeFactory<OracleServiceCloudNativeType>
{
   /**
    * A shared instance of this class.
    */
   public static final OracleServiceCloudTypeFactory INSTANCE = new OracleServiceCloudTypeFactory();
   
   /**
    * The scale passed to every decimal type below.
    */
   public static final int DECIMAL_PRECISION = 10;
   /**
    * The length given to LONGTEXT, 1024 * 1024 = 1,048,576 characters.
    */
   public static final int LONG_TEXT_LENGTH = 1024 * 1024;
   /**
    * The length given to BASE_64_BINARY, which is the Integer range maximum.
    */
   public static final int MAX_LENGTH = Integer.MAX_VALUE;
   
   /**
    * Constructor.
    */
   public OracleServiceCloudTypeFactory()
   {
   }

   /**
    * Every definition is wrapped with a back-reference to this factory.
    */
   @Override
   public OracleServiceCloudNativeType createType(TypeDefinition typeDef)
   {
      return new OracleServiceCloudNativeType(this, typeDef);
   }

   /**
    * @return An INT64 value that represents the ID of an object.
    */
   public final OracleServiceCloudNativeType idType = newBigInt(
      5,
      "ID",
      "ID",
      OracleServiceCloudAccessorLong.LONG,
      null);
   
   /**
    * @return An array of IDs.
    */
   public final OracleServiceCloudNativeType idListType = newVarChar(
      14,
      "ID_LIST",
      "ID_LIST",
      OracleServiceCloudAccessorString.instance,
      null,
      Long.valueOf(100),
      null);
   
   /**
    * @return An INT64 value.
    */
   public final OracleServiceCloudNativeType longType = newBigInt(
      7,
      "LONG",
      "LONG",
      OracleServiceCloudAccessorLong.LONG,
      null);

   /**
    * @return A array of INT64 values.
    */
   public final OracleServiceCloudNativeType longListType = newBigInt(
      16,
      "LONG_LIST",
      "LONG_LIST",
      null,
      null);

   /**
    * @return A text character string.
    */
   public final OracleServiceCloudNativeType stringType = newVarChar(
      8,
      "STRING",
      "STRING",
      OracleServiceCloudAccessorString.instance,
      TypeLimits.defaultLimit(),
      255L,
      null);

   /**
    * @return A text character string.
    */
   public final OracleServiceCloudNativeType longTextType=  newLongVarChar(
      9,
      "LONGTEXT",
      "LONGTEXT",
      OracleServiceCloudAccessorString.instance,
      null,
      Long.valueOf(LONG_TEXT_LENGTH),
      null);

   /**
    * @return A byte array.
    */
   public final OracleServiceCloudNativeType base64BinaryType = newLongVarBinary(
      0,
      "BASE_64_BINARY",
      "BASE_64_BINARY",
      OracleServiceCloudAccessorBase64Binary.base64Binary,
      Long.valueOf(MAX_LENGTH),
      null);

   /**
    * @return A boolean.
    */
   public final OracleServiceCloudNativeType booleanType = newBoolean(
      1,
      "BOOLEAN",
      "BOOLEAN",
      OracleServiceCloudAccessorBoolean.booleanAccessor,
      null);

   /**
    * @return A boolean list.
    */
   public final OracleServiceCloudNativeType booleanListType = newBoolean(
      10,
      "BOOLEAN_LIST",
      "BOOLEAN_LIST",
      null,
      null);

   /**
    * @return A date/time (GMT) value.
    */
   public final OracleServiceCloudNativeType dateTimeType = newTimestamp(
      3,
      "DATETIME",
      "DATETIME",
      OracleServiceCloudAccessorDateTime.DATE_TIME,
      0,
      null);

   /**
    * @return An array of date/time values.
    */
   public final OracleServiceCloudNativeType dateTimeListType = newTimestamp(
      12,
      "DATETIME_LIST",
      "DATETIME_LIST",
      null,
      0,
      null);

   /**
    * @return A date (GMT) value.
    */
   public final OracleServiceCloudNativeType dateType = newDate(
      2,
      "DATE",
      "DATE",
      OracleServiceCloudAccessorDate.dateAccessor,
      null);

   /**
    * @return An array of date (GMT) values.
    */
   public final OracleServiceCloudNativeType dateListType = newDate(
      11,
      "DATE_LIST",
      "DATE_LIST",
      null,
      null);

   /**
    * @return A double precision floating point value.
    */
   public final OracleServiceCloudNativeType decimalType = newDouble(
      4,
      "DECIMAL",
      "DECIMAL",
      OracleServiceCloudAccessorDouble.INSTANCE,
      null);

   /**
    * @return An array of decimal values.
    */
   public final OracleServiceCloudNativeType decimalListType = newDecimal(
      13,
      "DECIMAL_LIST",
      "DECIMAL_LIST",
      null,
      Long.valueOf(22),
      Integer.valueOf(DECIMAL_PRECISION),
      null);
   
   /**
    * @return A fixed point precision value.
    */
   public final OracleServiceCloudNativeType fixedPointDecimalType = newDecimal(
      25,
      "FIXEDPOINT_DECIMAL",
      "FIXEDPOINT_DECIMAL",
      OracleServiceCloudAccessorDecimal.DECIMAL,
      Long.valueOf(22),
      Integer.valueOf(DECIMAL_PRECISION),
      null);
   
   /**
    * @return A list of fixed point values.
    */
   public final OracleServiceCloudNativeType fixedPointDecimalListType = newDecimal(
      26,
      "FIXEDPOINT_DECIMAL_LIST",
      "FIXEDPOINT_DECIMAL_LIST",
      null,
      Long.valueOf(22),
      Integer.valueOf(DECIMAL_PRECISION),
      null);
   
   /**
    * @return An INT32 value.
    */
   public final OracleServiceCloudNativeType integerType = newInteger(
      6,
      "INTEGER",
      "INTEGER",
      OracleServiceCloudAccessorInteger.INTEGER,
      null);

   /**
    * @return An array of INT32 values.
    */
   public final OracleServiceCloudNativeType integerListType = newInteger(
      15,
      "INTEGER_LIST",
      "INTEGER_LIST",
      null,
      null);

   /**
    * @return A complex NAMED_ID value.
    */
   public final OracleServiceCloudNativeType namedIdType = newVarChar(
      17,
      "NAMED_ID",
      "NAMED_ID",
      OracleServiceCloudAccessorString.instance,
      null,
      Long.valueOf(400),
      null);

   /**
    * @return An array of complex NAMED_ID values.
    */
   public final OracleServiceCloudNativeType namedIdListType = newVarChar(
      19,
      "NAMED_ID_LIST",
      "NAMED_ID_LIST",
      OracleServiceCloudAccessorString.instance,
      null,
      Long.valueOf(400),
      null);

   /**
    * @return A complex NAMED_ID_HIERARCHY  value.
    */
   public final OracleServiceCloudNativeType namedIdHierarchyType = newVarChar(
      20,
      "NAMED_ID_HIERARCHY",
      "NAMED_ID_HIERARCHY",
      OracleServiceCloudAccessorString.instance,
      null,
      Long.valueOf(400),
      null);

   /**
    * @return An array of complex NAMED_ID_HIERARCHY values.
    */
   public final OracleServiceCloudNativeType namedIdHierarchyListType = newVarChar(
      21,
      "NAMED_ID_HIERARCHY_LIST",
      "NAMED_ID_HIERARCHY_LIST",
      OracleServiceCloudAccessorString.instance,
      null,
      Long.valueOf(400),
      null);

   /**
    * @return An array of complex NAMED_ID_DELTA values.
    */
   public final OracleServiceCloudNativeType namedIdDeltaListType = newVarChar(
      18,
      "NAMED_ID_DELTA_LIST",
      "NAMED_ID_DELTA_LIST",
      OracleServiceCloudAccessorString.instance,
      null,
      Long.valueOf(400),
      null);

   /**
    * @return A complex OBJECT value.
    */
   public final OracleServiceCloudNativeType objectType = newVarChar(
      22,
      "OBJECT",
      "OBJECT",
      OracleServiceCloudAccessorString.instance,
      null,
      Long.valueOf(400),
      null);

   /**
    * @return An array of complex OBJECT values.
    */
   public final OracleServiceCloudNativeType objectListType = newVarChar(
      23,
      "OBJECT_LIST",
      "OBJECT_LIST",
      OracleServiceCloudAccessorString.instance,
      null,
      Long.valueOf(400),
      null);

   /**
    * @return An array of String values
    */
   public final OracleServiceCloudNativeType stringListType = newVarChar(
      24,
      "STRING_LIST",
      "STRING_LIST",
      OracleServiceCloudAccessorString.instance,
      null,
      Long.valueOf(400),
      null);
   
}
