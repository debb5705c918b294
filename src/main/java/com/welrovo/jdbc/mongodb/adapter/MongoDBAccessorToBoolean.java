/*
 * Converts one BSON value into a Java Boolean. The value is found through the context's byte
 * buffer and offsets array. toJava reads the type byte at ndx[0] and calls a helper that reads the
 * value starting at ndx[1]. The string and binary helpers also use ndx[2] as the value's byte
 * length. Numeric values give true when non-zero, a BSON null gives a null result, and types with
 * no branch are passed to handleConversionError.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.util.BufferException;

public class MongoDBAccessorToBoolean extends MongoDBAccessor<Boolean> {

   /**
    * Shared instance; the class has no instance fields, so one object can serve every conversion.
    */
   public static MongoDBAccessorToBoolean booleanAccessor = new MongoDBAccessorToBoolean();

   private final static Boolean nativeStringToBoolean(MongoDBAccessorContext accessorCtx, MongoDBMetaField metaField, byte buf[], int[] ndx) {
      int subnativeOffsets1 = ndx[1];
      try {
         // The text starts after the 4-byte length prefix and is ndx[2]-5 bytes long, which drops
         // the prefix and the trailing zero byte. parseBoolean gives true only for "true" in any
         // letter case, so "yes" or "1" become false.
         return (Boolean) Boolean.parseBoolean(accessorCtx.session.getTransliterator().toText(buf, subnativeOffsets1 + 4, ndx[2] - 5));
      } catch (BufferException be) {
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToBoolean.nativeStringToBoolean", getBsonType(buf, ndx), be.getMessage());
      }
      return null;
   }

   private final static boolean nativeDoubleToBoolean(byte buf[], int[] ndx) {
      // The comparison is done as doubles, so -0.0 gives false, and NaN gives true because NaN is
      // unequal to everything.
      return 0.0d != Double.longBitsToDouble(readS64(buf, ndx[1]));
   }

   private final static Boolean nativeBinDataToBoolean(MongoDBAccessorContext accessorCtx, MongoDBMetaField metaField, byte buf[], int[] ndx) {
      byte subtype;
      // Byte ndx[1]+4 is the subtype that follows the 4-byte length; only subtype 0 has a
      // conversion.
      switch (subtype = buf[ndx[1] + 4]) {
      case 0:
         // A length of 6 covers the 4-byte length, the subtype and exactly one data byte, and that
         // byte decides the result; if handleConversionError returns, null is the result.
         if (6 == ndx[2])
            return 0 != buf[ndx[1] + 5];
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToBoolean.nativeBinDataToBoolean", getBsonType(buf, ndx), "Unexpected length for conversion");
         break;
      default:
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToBoolean.nativeBinDataToBoolean", getBsonType(buf, ndx),
                  "Unhandled native binary type: " + subtype);
      }
      return null;
   }

   private final static boolean nativeBooleanToBoolean(byte buf[], int[] ndx) {
      return 0 != buf[ndx[1]];
   }

   public final static boolean nativeIntegerToBoolean(byte buf[], int[] ndx) {
      return (0 != readS32(buf, ndx[1]));
   }

   private final static boolean nativeLongToBoolean(byte buf[], int[] ndx) {
      return (0 != readS64(buf, ndx[1]));
   }

   public final static boolean nativeDateToBoolean(byte buf[], int[] ndx) {
      return (0 != readS64(buf, ndx[1]));
   }

   @Override
   public Boolean toJava(Object col, MongoDBMetaField metaField, MongoDBAccessorContext accessorCtx) throws ConversionException {
      Boolean result = null;

      byte buf[] = accessorCtx.nativeData;
      int[] ndx = accessorCtx.nativeOffsets;
      switch (buf[ndx[0]]) {
      case 1: // double
         result = (nativeDoubleToBoolean(buf, ndx));
         break;
      case 2: // string
         result = (nativeStringToBoolean(accessorCtx, metaField, buf, ndx));
         break;
      case 5: // binary data
         result = (nativeBinDataToBoolean(accessorCtx, metaField, buf, ndx));
         break;
      case 8: // boolean
         result = nativeBooleanToBoolean(buf, ndx);
         break;

      case 16: // int32
         result = nativeIntegerToBoolean(buf, ndx);
         break;

      case 18: // int64
         result = nativeLongToBoolean(buf, ndx);
         break;

      case 10: // null
         break;
      default:
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToBoolean.toJava", buf[ndx[0]], null);
      }
      return result;
   }

   @Override
   public String toString(Boolean value, MongoDBMetaField metaField, MongoDBAccessorContext accessorCtx)
            throws ConversionException {
      // A null value is written as false rather than as null.
      return (null != value ? value.toString() : Boolean.FALSE.toString());

   };

}
