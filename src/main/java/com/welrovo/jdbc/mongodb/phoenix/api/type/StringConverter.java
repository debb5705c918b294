/*
 * Turns boxed numbers, booleans, dates, binary values, strings and time values into plain text,
 * writing "null" for any null argument. Strings are escaped only when they hold control
 * characters, backslashes or characters from U+7F up. Binary values become a length-prefixed hex
 * preview. Time and timestamp text is built in three steps: a time or date part, then a nine-digit
 * fraction, then a zone part. The two shared SimpleDateFormat instances are used only inside
 * blocks synchronized on themselves, since that class is not thread-safe. The methods at the end
 * forward to the format methods under other names.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The <code>StringConverter</code> class provides static methods that
 * convert primitive values to strings, without applying formatting options.
 * 
 *
 */
public class StringConverter
{
   /**
    * Built without an explicit time zone, so dates are rendered in the JVM's default zone.
    */
   private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

   /**
    * Holds no fraction or zone fields; formatTimestamp appends those itself after this part.
    */
   private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
   
   public static String formatDecimal(BigDecimal n)
   {
      // toPlainString avoids exponent notation, so a value of 1E+3 prints as "1000".
      return n == null ? "null" : n.toPlainString();
   }
   
   public static String formatBoolean(Boolean b)
   {
      return b == null ? "null" : b.toString();
   }
   
   public static String formatBinary(BinaryValue bdv)
   {
      return formatBinaryWithLimit(bdv, 0);
   }
   
   public static String formatBinaryWithLimit(BinaryValue bdv, int maxLength)
   {
      if (bdv == null)
         return "null";
      if (bdv.isNull())
         return "null";
      // A limit of zero or less means the whole array, which is how formatBinary shows every byte.
      if (maxLength <= 0)
         maxLength = bdv.getBytes().length;
      return hexPreview(bdv, maxLength); 
   }
   
   public static String formatDate(Date date)
   {
      if (date == null)
         return "null";
      synchronized (dateFormat)
      {
         return dateFormat.format(date);
      }
   }
   
   public static String formatDouble(Double d)
   {
      return d == null ? "null" : d.toString(); 
   }
   
   public static String formatInteger(Integer n)
   {
      return n == null ? "null" : n.toString(); 
   }
   
   public static String formatLong(Long n)
   {
      return n == null ? "null" : n.toString();
   }
   
   public static String toString(String s)
   {
      // A limit of -1 means no limit, because escapeString replaces any value of zero or less with
      // the string's length.
      return escapeString(s, -1);
   }
   
   public static String escapeString(String s, int maxLength)
   {
      if (s == null)
         return "null";
      if (maxLength <= 0)
         maxLength = s.length();
      if (!needsEscape(s))
      {
         // Without escapes, the limit simply cuts the string. With escapes, it counts input
         // characters, so the output can be longer than maxLength.
         if (s.length() <= maxLength)
            return s;
         return s.substring(0, maxLength);
      }
      StringBuilder result = new StringBuilder();
      appendEscaped(result, s, maxLength);
      return result.toString();
   }

   public static String formatTime(TimeValue tv)
   {
      if (tv == null)
         return "null";
      StringBuilder builder = new StringBuilder();
      // The value of getFractionDigits is printed as the zone offset in seconds, the same way
      // formatTimestamp uses it.
      appendOffset(builder, tv.toIntValue());
      appendFraction(builder, tv.getNanos());
      appendZone(builder, tv.getFractionDigits());
      return builder.toString();
   }

   public static String formatTimestamp(TimestampValue tv)
   {
      if (tv == null)
         return "null";
      StringBuilder builder = new StringBuilder();
      // getLongValue is taken as seconds since the epoch and scaled to the milliseconds Date
      // expects.
      Date date = new Date(tv.getLongValue() * 1000L);
      synchronized (dateTimeFormat)
      {
         builder.append(dateTimeFormat.format(date));
      }
      appendFraction(builder, tv.getNanos());
      appendZone(builder, tv.getFractionDigits());
      return builder.toString();
   }

//------------------------------------------------------   
// limited utilities

   private static boolean needsEscape(String s)
   {
      // control characters, non-ASCII characters and backslashes need escaping
      for (int ix = 0; ix < s.length(); ++ix)
      {
         char ch = s.charAt(ix);
         // This test must match the check in appendEscaped, or text could go out with no escape
         // applied.
         if (ch < 32 || ch >= 0x7F || ch == '\\')
            return true;
      }
      return false;
   }

   /**
    * Escape backslashes, control characters and characters from U+7F upwards
    * @param builder the builder receiving the escaped text
    * @param s the string to escape
    * @param maxLength the maximum number of characters to process
    * @return the builder
    */
   private static StringBuilder appendEscaped(StringBuilder builder, String s, int maxLength)
   {
      int limit = Math.min(maxLength, s.length());
      for (int ix = 0; ix < limit; ++ix)
      {
         char ch = s.charAt(ix);
         switch (ch)
         {
            case 8:
               builder.append("\\b");
               continue;
            case 9:
               builder.append("\\t");
               continue;
            case '\\':
               builder.append("\\\\");
               continue;
            case 10:
               builder.append("\\n");
               continue;
            case 12:
               builder.append("\\f");
               continue;
            case 13:
               builder.append("\\r");
               continue;
         }
         if (ch < 32 || ch >= 0x7F)
         {
            builder.append("\\u");
            builder.append(hexDigits.charAt((ch >> 12) & 0xF));
            builder.append(hexDigits.charAt((ch >> 8) & 0xF));
            builder.append(hexDigits.charAt((ch >> 4) & 0xF));
            builder.append(hexDigits.charAt(ch & 0xF));
            continue;
         }
         builder.append(ch);
      }
      return builder;
   }
   
   private static String hexPreview(BinaryValue bdv, int maxLength)
   {
      byte[] bytes = bdv.getBytes();
      String size = Integer.toString(bytes.length);
      int chop = Math.min(bytes.length, maxLength);
      // The length is the size digits, plus "|0x", plus two hex digits per byte shown, plus three
      // extra dots when the data is cut. For example, 5 bytes with a limit of 2 gives 1+3+4+3 = 11
      // characters: "5|0x" followed by four hex digits and "...".
      char[] arr = new char[(chop * 2) + (bytes.length > maxLength ? 6 : 3) + size.length()];
      int ix = 0;
      for (int ij = 0; ij < size.length(); ++ij)
         arr[ix++] = size.charAt(ij);
      arr[ix++] = '|';
      arr[ix++] = '0';
      arr[ix++] = 'x';
      for (int ij = 0; ij < chop; ++ij)
      {
         arr[ix++] = hexDigits.charAt((bytes[ij] & 0xF0) >> 4);
         arr[ix++] = hexDigits.charAt(bytes[ij] & 0x0F);
      }
      // This only runs when the bytes were cut short, and it fills the three extra slots with
      // dots.
      while (ix < arr.length)
         arr[ix++] = '.';
      return new String(arr);
   }
   
   private static void appendOffset(StringBuilder builder, int v)
   {
      // Splits seconds into hours, minutes and seconds, with a '.' after the hours. For example,
      // 3725 gives 5 s, 62 % 60 = 2 min and 3600 / 3600 = 1 h, printed as "01.02:05". Hours are
      // not wrapped at 24.
      boolean neg = v < 0;
      if (neg)
         v = -v;
      int seconds = v % 60;
      int minutes = ((v - seconds) / 60) % 60;
      int hours = (v - seconds - (minutes * 60)) / 3600;
      if (neg)
         builder.append('-');
      if (hours < 10)
         builder.append('0');
      builder.append(hours).append('.');
      if (minutes < 10)
         builder.append('0');
      builder.append(minutes).append(':');
      if (seconds < 10)
         builder.append('0');
      builder.append(seconds);
   }
   
   private static void appendFraction(StringBuilder builder, int nanos)
   {
      if (nanos > 0)
      {
         builder.append('.');
         String neStr = Integer.toString(nanos);
         // Left-pads the nanos to nine digits. For example, 5000000 has seven digits, so two zeros
         // are added, giving ".005000000". A value of zero or less prints no fraction.
         builder.append("00000000", 0, 9 - neStr.length()).append(neStr);
      }
   }
   
   private static void appendZone(StringBuilder builder, int value)
   {
      // A zero offset prints nothing. Otherwise the sign comes first, then hh:mm, and ":ss" only
      // when the seconds are non-zero. For example, -19800 prints "-05:30".
      if (value == 0)
         return;
      if (value > 0)
         builder.append('+');
      else
      {
         builder.append('-');
         value = -value;
      }
      int seconds = value % 60;
      int minutes = ((value - seconds) / 60) % 60;
      int hours = (value - seconds - (minutes * 60)) / 3600;
      if (hours < 10)
         builder.append('0');
      builder.append(hours).append(':');
      if (minutes < 10)
         builder.append('0');
      builder.append(minutes);
      if (seconds > 0)
      {
         builder.append(':');
         if (seconds < 10)
            builder.append('0');
         builder.append(seconds);
      }
   }
   

   private final static String hexDigits = "0123456789abcdef";

   /*
    * The same formats under the names the type converters use.
    */

   public static String decimalString(BigDecimal n)
   {
      return formatDecimal(n);
   }

   public static String decimalToString(BigDecimal n)
   {
      return formatDecimal(n);
   }

   public static String doubleToString(Double d)
   {
      return formatDouble(d);
   }

   public static String format(Integer n)
   {
      return formatInteger(n);
   }

   public static String format(Long n)
   {
      return formatLong(n);
   }

   public static String stringOf(Integer n)
   {
      return formatInteger(n);
   }

   public static String stringOf(Long n)
   {
      return formatLong(n);
   }

   public static String timestampToString(TimestampValue tv)
   {
      return formatTimestamp(tv);
   }

   public static String toDisplayString(TimestampValue tv)
   {
      return formatTimestamp(tv);
   }
}
