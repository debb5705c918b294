/*
 * Converts one BSON value into a Java Double, using the context's buffer and offsets. toJava
 * switches on the type byte at ndx[0] and calls a helper that reads from ndx[1]. Numbers convert
 * directly, strings are parsed, booleans become 1.0 or 0.0, and BSON null yields null. Types with
 * no branch, and int64 values that a double cannot hold exactly, go to handleConversionError.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.util.BufferException;

public class MongoDBAccessorToDouble extends MongoDBAccessor<Double> {

   public static MongoDBAccessorToDouble doubleAccessor = new MongoDBAccessorToDouble();
   
   private final static Double nativeStringToDouble(MongoDBAccessorContext accessorCtx, MongoDBMetaField metaField, byte buf[], int[] ndx) {
      int subnativeOffsets = ndx[1];
      try {
         // The text sits after the 4-byte length and is ndx[2]-5 bytes long, leaving out the
         // trailing zero. A parse or buffer failure is reported with the exception message, and
         // null is returned.
         return Double.parseDouble(accessorCtx.session.getTransliterator().toText(buf, subnativeOffsets + 4, ndx[2] - 5));
      } catch (NumberFormatException | BufferException be) {
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToDouble.nativeStringToDouble", getBsonType(buf, ndx), be.getMessage());
      }
      return null;
   }

   private final static double nativeDoubleToDouble(byte buf[], int[] ndx) {
      return Double.longBitsToDouble(readS64(buf, ndx[1]));
   }

   public final static double nativeIntegerToDouble(byte buf[], int[] ndx) {
      return (double) readS32(buf, ndx[1]);
   }

   private final static Double nativeLongToDouble(MongoDBAccessorContext accessorCtx, MongoDBMetaField metaField, byte buf[], int[] ndx) {
      long longVal = readS64(buf, ndx[1]);
      double dblVal = longVal;

      // This is a round-trip check: the long is widened to double and cast back, and it must come
      // back unchanged. For example, 9007199254740993 becomes 9007199254740992.0, which differs,
      // so it is rejected.
      if ((long)dblVal == longVal)
         return dblVal;

      handleConversionError(accessorCtx, metaField, "MongoDBAccessorToDouble.nativeLongToDouble", getBsonType(buf, ndx), "Long value cannot be represented precisely by a double.");
      return null;
  }

   private final static Double nativeBooleanToDouble(byte buf[], int[] subnativeOffsets) {
      return new Double((0 != buf[subnativeOffsets[1]]) ? 1.0d : 0.0d);
   }

   @Override
   public Double toJava(Object col, MongoDBMetaField metaField, MongoDBAccessorContext accessorCtx) throws ConversionException {
      Double result = null;
      
      byte buf[] = accessorCtx.nativeData;
      int[] subnativeOffsets = accessorCtx.nativeOffsets;

      switch (buf[subnativeOffsets[0]]) {
         case 1: // double
            result = nativeDoubleToDouble(buf, subnativeOffsets);
            break;

         case 2: // string
            result = nativeStringToDouble(accessorCtx, metaField, buf, subnativeOffsets);
            break;

         case 8: // boolean
            result = nativeBooleanToDouble(buf, subnativeOffsets);
            break;

         case 16: // int32
            result = nativeIntegerToDouble(buf, subnativeOffsets);
            break;
            
         case 19: // decimal128
            // This value is converted with doubleValue, without the exactness check used on the
            // int64 path.
            result = MongoDBDecimal128.fromReturnedBytes(buf, subnativeOffsets[1]).doubleValue();
            break;            

         case 18: // int64
            result = nativeLongToDouble(accessorCtx, metaField, buf, subnativeOffsets);
            break;

         case 10: // null
            break;

         default:
            handleConversionError(accessorCtx, metaField, "MongoDBAccessorToDouble.toJava", buf[subnativeOffsets[0]], null);
      }
      return result;
   }
   
   @Override
   public String toString(Double value, MongoDBMetaField metaField, MongoDBAccessorContext accessorCtx)
            throws ConversionException {
      // A null value is written as the text NaN.
      return (null != value ? value.toString() : (new Double(Double.NaN)).toString());
   
   };

}
