/*
 * Converts one BSON value into a Java Integer, using the context's byte buffer and offsets. toJava
 * dispatches on the type byte at ndx[0] to helpers that read from ndx[1]. Each narrowing path
 * (double, int64, string, decimal128) checks that the value is whole and fits in 32 bits. If it
 * does not, the problem is passed to handleConversionError and the result is null. A BSON null
 * yields null without an error, and booleans give 1 or 0.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

public class MongoDBAccessorToInteger extends MongoDBAccessor<Integer> {

   public static MongoDBAccessorToInteger integerAccessor = new MongoDBAccessorToInteger();
   
   /**
    * Decimal digits are parsed by hand from the string's raw bytes, not through the
    * transliterator. The text starts after the 4-byte length and is ndx[2]-5 bytes long.
    */
   private final static Integer nativeStringToInteger(MongoDBAccessorContext accessorCtx, MongoDBMetaField metaField, byte buf[], int[] ndx) {
      int subnativeOffsets = ndx[1];

      int strOffset = subnativeOffsets + 4;
      int strLen = ndx[2] - 5;
      long result = 0;
      if (0 == strLen) {
         // an empty string converts to 0
         return (int) result; 
      }

      int multiplier = 1;
      // Only a leading minus is recognised; a plus sign or spaces fail the digit test below. A
      // lone "-" leaves no digits and returns 0.
      if (buf[strOffset] == '-') {
         multiplier = -1;
         strOffset++;
         strLen--;
      }
      // The sign is applied to each digit, so "-42" accumulates -4 and then -40 + -2 = -42. This
      // lets Integer.MIN_VALUE be reached without first building its positive form, which would
      // exceed the int range.
      for (int i = strOffset; i < strOffset + strLen; i++) {
         if (buf[i] >= '0' && buf[i] <= '9') {
            // accumulating in a long prevents potential overflow
            result = result * 10 + multiplier * (buf[i] - '0');
         } else {
            handleConversionError(accessorCtx, metaField, "MongoDBAccessorToInteger.nativeStringToInteger", buf[ndx[0]], "Value is not an integer.");
            return null;
         }
      }
      // The total is kept as a long, so a value just past the int limits, such as "2147483648", is
      // caught here rather than wrapping.
      if (result > Integer.MAX_VALUE || result < Integer.MIN_VALUE) {
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToInteger.nativeStringToInteger", getBsonType(buf, ndx), "Value out of range for conversion to Integer.");
         return null;
      }
      return (int) result;
   }
   
   private final static Integer nativeDoubleToInteger(MongoDBAccessorContext accessorCtx, MongoDBMetaField metaField, byte buf[], int[] ndx) {
      double fl = Double.longBitsToDouble(readS64(buf, ndx[1]));
      // The range is checked first, because a cast alone would clamp large values to the int
      // limits instead of failing.
      if (fl > Integer.MAX_VALUE || fl < Integer.MIN_VALUE) {
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToInteger.nativeDoubleToInteger", getBsonType(buf, ndx), "Value out of range for conversion to Integer.");
         return null;
      }
      int i = (int)fl;
      // The cast drops any fraction, so a mismatch means the double was not whole; for example,
      // 3.5 casts to 3 and is rejected. NaN also lands here, since it casts to 0 and equals
      // nothing.
      if (i != fl) {
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToInteger.nativeDoubleToInteger", getBsonType(buf, ndx), "Fractional truncation");
         return null;
      }
      return i;
   }

   private final static int nativeIntegerToInteger(byte buf[], int[] ndx) {
      return readS32(buf, ndx[1]);
   }

   private final static Integer nativeLongToInteger(MongoDBAccessorContext accessorCtx, MongoDBMetaField metaField, byte buf[], int[] ndx) {
      long i = readS64(buf, ndx[1]);
      if (i > Integer.MAX_VALUE || i < Integer.MIN_VALUE) {
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToInteger.nativeLongToInteger", buf[ndx[0]], "value out of range");
         return null;
      }
      return (int) i; // i will never be > Integer.MAX_VALUE here.
   }

   private final static Integer nativeBooleanToInteger(byte buf[], int[] ndx) {
      return new Integer((0 != buf[ndx[1]]) ? 1 : 0);
   }

   @Override
   public Integer toJava(Object col, MongoDBMetaField metaField, MongoDBAccessorContext accessorCtx) throws ConversionException {
      Integer result = null;
      byte buf[] = accessorCtx.nativeData;
      int[] ndx = accessorCtx.nativeOffsets;

      switch (buf[ndx[0]]) {
         case 1: // double
            result = nativeDoubleToInteger(accessorCtx, metaField, buf, ndx);
            break;

         case 2: // string
            result = nativeStringToInteger(accessorCtx, metaField, buf, ndx);
            break;

         case 8: // boolean
            result = nativeBooleanToInteger(buf, ndx);
            break;

         case 16: // int32
            result = nativeIntegerToInteger(buf, ndx);
            break;
         
         case 19: // decimal128
            // intValueExact() rejects decimal128 values that are fractional or out of range.
            try {
               result = MongoDBDecimal128.fromReturnedBytes(buf, ndx[1]).intValueExact();
            } catch (ArithmeticException e) {
               handleConversionError(accessorCtx, metaField, "MongoDBAccessorToInteger.toJava", buf[ndx[0]], "Value out of range or fractional for conversion to Integer.");
            }
            break;
            
         case 18: // int64
            result = nativeLongToInteger(accessorCtx, metaField, buf, ndx);
            break;

         case 10: // null
            break;

         default:
            handleConversionError(accessorCtx, metaField, "MongoDBAccessorToInteger.toJava", buf[ndx[0]], null);
      }

      return result;
   }
   
   @Override
   public String toString(Integer value, MongoDBMetaField metaField, MongoDBAccessorContext accessorCtx)
            throws ConversionException {
      return value.toString();
   }

}
