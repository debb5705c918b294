/*
 * Renders any supported BSON value as Java text, rendering embedded documents and arrays
 * recursively. toJava passes the context's buffer and offsets to getStringForBSONType, which
 * dispatches on the type byte at ndx[0]. The object and array helpers walk each element, fill a
 * fresh offsets array for it and call back into getStringForBSONType. After rendering, toJava
 * compares the text length with the column's precision and applies the session's
 * StringTruncationMethod option. A BSON null gives a null string.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.util.StreamUtils;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.wireprotocol.MessageVisitor;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Arrays;

public class MongoDBAccessorToString extends MongoDBAccessor<String> {

   public static MongoDBAccessorToString stringAccessor = new MongoDBAccessorToString();
   
   /**
    * These are the fixed texts returned for the BSON min key and max key types.
    */
   private static String minKeyText = "{$minKey: 1}";
   private static String maxKeyText = "{$maxKey: 1}";
   private final static String nullText = "null";

   private final static String nativeStringToString(MongoDBAccessorContext accessorCtx, MongoDBMetaField metaField, byte buf[], int[] ndx) {
      int subnativeOffsets = ndx[1];
      try {
         return accessorCtx.session.getTransliterator().toText(buf, subnativeOffsets + 4, ndx[2] - 5);
      } catch (BufferException be) {
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToString.nativeStringToString", getBsonType(buf, ndx), be.getMessage());
      }
      return null;
   }

   private final static String nativeDoubleToString(byte buf[], int[] ndx) {
      String s = String.valueOf(Double.longBitsToDouble(readS64(buf, ndx[1])));
      // isNumberOnly is true when the text uses exponent notation, and in that case the zero
      // stripping below is skipped.
      boolean isNumberOnly = (s.indexOf('E') != -1);
      // Remove trailing 0s after the decimal point
      int dpIndex = s.indexOf('.');
      // For example, 1.0 renders as "1.0": the loop backs up from the final '0' to the point,
      // which is then dropped, giving "1". 2.5 stays "2.5", and NaN or Infinity have no point and
      // are returned unchanged.
      if(dpIndex != -1) {
         int lastZero = s.length() - 1;
         if(!isNumberOnly) {
            // Don't strip zeros from exponent notation such as
            // -8.880482290136146E18
            while(s.charAt(lastZero) == '0')
               --lastZero;
         }
         // Drop the decimal point when no digits follow it
         if(lastZero == dpIndex)
            --lastZero;
         s = s.substring(0, lastZero + 1);                
     }
     return s;
   }
   
   private final static String nativeMinKeyToString() {
      return minKeyText;
   }

   private final static String nativeMaxKeyToString() {
      return maxKeyText;
   }

   private final static String nativeBinDataToString(byte buf[], int[] ndx) {
      // The 4-byte length and the subtype byte are skipped, so ndx[2]-5 data bytes remain to
      // convert.
      return StreamUtils.bytesToString(buf, ndx[1] + 4 + 1, ndx[2] - 4 - 1);
   }

   private final static String nativeTimestampToString(byte buf[], int[] ndx, MongoDBFormat formatter) {
      return formatter.formatTimestamp(readS64(buf, ndx[1]));
   }

   private final static String nativeObjectIdToString(byte buf[], int[] ndx) {
      return StreamUtils.bytesToString(buf, ndx[1], ndx[2]);
   }

   private final static String nativeBooleanToString(byte buf[], int[] ndx) {
      return Boolean.toString(0 != buf[ndx[1]]);
   }

   private final static String nativeIntegerToString(byte buf[], int[] ndx) {
      return Integer.toString(readS32(buf, ndx[1]));
   }

   private final static String nativeLongToString(byte buf[], int[] ndx) {
      return Long.toString(readS64(buf, ndx[1]));
   }

   private final static String nativeDateToString(byte buf[], int[] ndx) {
      long datetime = readS64(buf, ndx[1]);
      // java.sql.Timestamp reads the value as milliseconds since the epoch and prints it in the
      // JVM's default time zone.
      return (new Timestamp(datetime).toString());
   }

   private final static String nativeObjectToString(MongoDBAccessorContext accessorCtx, MongoDBMetaField metaField, byte lbuf[], int[] ndx) {
      // The output looks like {a:1,b:x}: each name and value is joined by a colon, and string
      // values are not quoted.
      StringBuilder lresult = new StringBuilder(ndx[2]).append('{');
      int startpos = ndx[1];
      // endpos points at the document's closing zero byte, worked out from its start and its
      // ndx[2] byte length. The loop starts after the 4-byte length header.
      int endpos = startpos + ndx[2] - 1;
      byte ltype;
      String obj;
      int[] subnativeOffsets = new int[3];

      for (startpos += 4; startpos < endpos;) {
         subnativeOffsets[0] = startpos;
         ltype = lbuf[startpos++];
         int start = startpos;

         // This steps past the NUL-terminated element name. startpos ends one byte past the zero,
         // which is why the name length has a -1.
         while (0 != lbuf[startpos++]) {
            ;
         }
         try {
            lresult.append(accessorCtx.session.getTransliterator().toText(lbuf, start, startpos - start - 1)).append(':');
         } catch (BufferException e) {
            handleConversionError(accessorCtx, metaField, "MongoDBAccessorToString.nativeObjectToString", getBsonType(lbuf, ndx), e.getMessage());
            return null;
         }

         subnativeOffsets[1] = startpos;
         // skipValue's return moves startpos to the next element. The same offsets array, now
         // holding this element's type and value positions, is passed to getStringForBSONType,
         // which recurses for nested documents and arrays. A BSON null element comes back as null,
         // and StringBuilder appends that as the text null.
         startpos += MessageVisitor.skipValue(ltype, lbuf, subnativeOffsets, startpos);
         obj = getStringForBSONType(accessorCtx, metaField, lbuf, subnativeOffsets);
         lresult.append(obj);
         // A comma is added only when another element follows, so the output never ends with a
         // trailing comma.
         if (startpos < endpos)
            lresult.append(',');
      }
      lresult.append('}');

      return lresult.toString();
   }

   private final static String nativeArrayToString(MongoDBAccessorContext accessorCtx, MongoDBMetaField metaField, byte lbuf[], int[] ndx) {
      StringBuilder lresult = new StringBuilder(ndx[2]).append('[');
      int startpos = ndx[1];
      int endpos = startpos + ndx[2] - 1;
      byte ltype;
      String obj;
      int[] subnativeOffsets = new int[3];

      for (startpos += 4; startpos < endpos;) {
         subnativeOffsets[0] = startpos;

         ltype = lbuf[startpos++];

         // An array's element names are its index keys. They are skipped and not written, so the
         // output looks like [1,2,3].
         while (0 != lbuf[startpos++]) {
            ;
         }
         subnativeOffsets[1] = startpos;
         startpos += MessageVisitor.skipValue(ltype, lbuf, subnativeOffsets, startpos);
         obj = getStringForBSONType(accessorCtx, metaField, lbuf, subnativeOffsets);
         lresult.append(obj);

         if (startpos < endpos)
            lresult.append(',');
      }
      lresult.append(']');

      return lresult.toString();
   }

   private static String nativeRegexToString(byte buf[], int[] ndx) {
      int offset = ndx[1];
      int trail = 0;
      StringBuilder regexOut = new StringBuilder();
      // A regex value is two NUL-terminated strings, the pattern and then the options, and each is
      // decoded as UTF-8.
      while (buf[offset + trail] != 0x00) {
         trail++;
      }
      regexOut.append('/');
      // Forward slashes are escaped because the output uses the /pattern/options form. For
      // example, pattern a/b with options "mi" becomes /a\/b/im once the options are sorted.
      String regex = new String(buf, offset, trail, StandardCharsets.UTF_8).replace("/", "\\/");
      if (regex.isEmpty()) {
         // An empty pattern is written as (?:)
         regexOut.append("(?:)");
      } else {
         regexOut.append(regex);
      }
      regexOut.append('/');
      offset = offset + trail + 1;
      trail = 0;
      while (buf[offset + trail] != 0x00) {
         trail++;
      }
      char[] options = new String(buf, offset, trail, StandardCharsets.UTF_8).toCharArray();
      Arrays.sort(options);
      regexOut.append(options);
      return regexOut.toString();
   }

   private final static String getStringForBSONType(MongoDBAccessorContext accessorCtx, MongoDBMetaField metaField, byte lbuf[], int[] ndx) {
      // ndx[0] is the element's type byte, and ndx[1] is where its value begins.
      final byte ltype = lbuf[ndx[0]];
      String lresult = null;

      switch (ltype) {
      case 10: // null
         break;
      case 2: // string
      // Type 13 (JavaScript code) has the same length-prefixed layout as a string and is read the
      // same way.
      case 13:
         lresult = nativeStringToString(accessorCtx, metaField, lbuf, ndx);
         break;

      case 16: // int32
         lresult = nativeIntegerToString(lbuf, ndx);
         break;

      case 9: // date
         lresult = nativeDateToString(lbuf, ndx);
         break;

      case 8: // boolean
         lresult = nativeBooleanToString(lbuf, ndx);
         break;

      case 1: // double
         lresult = nativeDoubleToString(lbuf, ndx);
         break;

      case 18: // int64
         lresult = nativeLongToString(lbuf, ndx);
         break;

      case 17: // timestamp
         lresult = nativeTimestampToString(lbuf, ndx, accessorCtx.session.getFormatter());
         break;

      case 7: // object id
         lresult = nativeObjectIdToString(lbuf, ndx);
         break;

      case 5: // binary data
         lresult = nativeBinDataToString(lbuf, ndx);
         break;

      case 3: // embedded document
         lresult = nativeObjectToString(accessorCtx, metaField, lbuf, ndx);
         break;

      case 4: // array
         lresult = nativeArrayToString(accessorCtx, metaField, lbuf, ndx);
         break;

      case 11: // regular expression
         lresult = nativeRegexToString(lbuf, ndx);
         break;

      case 19: // decimal128
         lresult = MongoDBDecimal128.fromReturnedBytes(lbuf, ndx[1]).toString();
         break;
         
      // The min key type byte 0xFF reads as -1 because Java bytes are signed.
      case -1: // min key
         lresult = nativeMinKeyToString();
         break;

      case 127: // max key
         lresult = nativeMaxKeyToString();
         break;

      default:
         handleConversionError(accessorCtx, metaField, "MongoDBAccessorToString.toJava", ltype, null);
      }

      return lresult;
   }

   /**
    * Get the java String representation of the field
    *  Java Type: String
    */
   @Override
   public String toJava(Object col, MongoDBMetaField metaField, MongoDBAccessorContext accessorCtx) {
      byte buf[] = accessorCtx.nativeData;
      int[] ndx = accessorCtx.nativeOffsets;

      String str = getStringForBSONType(accessorCtx, metaField, buf, ndx);
      if (null != str) {
         int lPrecision = str.length();
         // A precision of 0 means there is no limit, and the length is counted in Java chars.
         int colLen = accessorCtx.column.getPrecision();
         if (colLen != 0 && lPrecision > colLen) {
            // Option 1 reports a warning and returns null. Option 2 warns and keeps the first
            // colLen chars, so abcdef with precision 4 gives abcd. Option 3 warns and throws error
            // 9958, and any other value keeps the full string.
            switch (accessorCtx.session.getSessionOptions().getInteger("StringTruncationMethod")) {
            case 1:
               handleTruncationWarning(accessorCtx, metaField, "MongoDBAccessorToString.toJava", lPrecision, colLen);
               str = null;
               break;
            case 2:
               handleTruncationWarning(accessorCtx, metaField, "MongoDBAccessorToString.toJava", lPrecision, colLen);
               str = str.substring(0, colLen);
               break;
            case 3:
               handleTruncationWarning(accessorCtx, metaField, "MongoDBAccessorToString.toJava", lPrecision, colLen);
               throw ErrorFactory2.newException(9958, lPrecision, colLen);
            default:
               break;
            }
         }
      }
      return str;
   }

   /**
    * get the string representation of the field
    *  effectively - a no-op
    */
   @Override
   public String toString(String value, MongoDBMetaField metaField, MongoDBAccessorContext accessorCtx)
            throws ConversionException {
      return value;
   }


}
