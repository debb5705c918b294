/*
 * Converts one BSON value into a Java Long, located through the context's buffer and offsets.
 * toJava reads the type byte at ndx[0] and calls a helper that reads from ndx[1]. int32 and int64
 * widen directly, booleans become 1 or 0, and strings go through the transliterator and
 * Long.parseLong. Doubles and decimal128 values must be whole and in range. A BSON timestamp is
 * accepted only when the session formatter's isTimestampLong() is true.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.util.BufferException;

public class MongoDBAccessorToLong extends MongoDBAccessor<Long> {

   public static MongoDBAccessorToLong longAccessor = new MongoDBAccessorToLong();

   private final static Long nativeStringToLong(MongoDBAccessorContext accessorCtx, MongoDBMetaField metaField, byte buf[], int[] ndx) {
      int subnativeOffsets = ndx[1];
      try {
         // The text begins after the 4-byte length and spans ndx[2]-5 bytes. A parse or buffer
         // failure is reported with the exception message and gives null.
         return Long.parseLong(accessorCtx.session.getTransliterator().toText(buf, subnativeOffsets + 4, ndx[2] - 5));
      } catch (BufferException | NumberFormatException be) {
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToLong.nativeStringToLong", getBsonType(buf, ndx), be.getMessage());
      }
      return null;
   }

   private final static Long nativeDoubleToLong(MongoDBAccessorContext accessorCtx, MongoDBMetaField metaField, byte buf[], int[] ndx) {
      double fl = Double.longBitsToDouble(readS64(buf, ndx[1]));
      if(fl > Long.MAX_VALUE || fl < Long.MIN_VALUE) {
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToLong.nativeDoubleToLong", getBsonType(buf, ndx), "Value out of range for conversion to Long.");
         return null;
      }
      // The cast drops any fraction, so comparing back catches values that are not whole: 2.5
      // casts to 2 and is rejected. NaN casts to 0 and also fails the comparison.
      long l = (long)fl;
      if(l != fl) {
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToLong.nativeDoubleToLong", getBsonType(buf, ndx), "Fractional truncation.");
         return null;
      }
      return l;
   }

   private final static Long nativeIntegerToLong(byte buf[], int[] ndx) {
      long i = readS32(buf, ndx[1]);
      return i;
   }

   private final static Long nativeLongToLong(byte buf[], int[] ndx) {
      long i = readS64(buf, ndx[1]);
      return i;
   }

   private final static Long nativeBooleanToLong(byte buf[], int[] ndx) {
      return new Long((0 != buf[ndx[1]]) ? 1 : 0);
   }

   @Override
   public Long toJava(Object col, MongoDBMetaField metaField, MongoDBAccessorContext accessorCtx) {
      Long result = null;
      byte buf[] = accessorCtx.nativeData;
      int[] ndx = accessorCtx.nativeOffsets;
      switch (buf[ndx[0]]) {
      case 1: // double
         result = nativeDoubleToLong(accessorCtx, metaField, buf, ndx);
         break;

      case 2: // string
         result = nativeStringToLong(accessorCtx, metaField, buf, ndx);
         break;

      case 8: // boolean
         result = nativeBooleanToLong(buf, ndx);
         break;

      case 16: // int32
         result = nativeIntegerToLong(buf, ndx);
         break;

      case 17: // timestamp
         // When this option is on, the 8 timestamp bytes are returned as one raw 64-bit value.
         // Otherwise the type is reported the same way as an unsupported type.
         if (accessorCtx.session.getFormatter().isTimestampLong()) {
            result = readS64(buf, ndx[1]);
            break;
         }
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToLong.getValue", buf[ndx[0]], null);
         break;
      case 18: // int64
         result = nativeLongToLong(buf, ndx);
         break;

      case 19: // decimal128
         try {
            // longValueExact throws for fractional or out-of-range values, which are reported here
            // and leave the result null.
            result = MongoDBDecimal128.fromReturnedBytes(buf, ndx[1]).longValueExact();
         } catch (ArithmeticException e) {
            handleConversionError(accessorCtx, metaField, "MongoDBAccessorToLong.getValue", buf[ndx[0]], "Value out of range or fractional for conversion to Long.");
         }
         break;

      case 10: // null
         break;

      default:
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToLong.getValue", buf[ndx[0]], null);
      }

      return result;
   }
}
