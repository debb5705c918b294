/*
 * Implements LoggerAPI by assembling one message at a time in a reusable buffer and passing the
 * finished text to LogUtil.log with the wrapped java.util.logging Logger. Callers check a level
 * with an is…Loggable method, call startLogMessage to reset the buffer, append pairs, sections and
 * text, and then call log. Nothing reaches the Logger before that log call. The static helpers
 * format timestamps and escape raw bytes, which BrokerLogStream uses.
 */
package com.welrovo.jdbc.broker.utilities;

import com.welrovo.jdbc.mongodb.util.LogUtil;
import com.ellefen.portal.api.LoggerAPI;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Broker Logger.
 *
 * Builds a log message in a buffer and writes it through the wrapped logger.
 *
 */
public class BrokerLogger implements LoggerAPI {
   /**
    * There is one buffer per instance, and every startLogMessage resets it; StringBuilder is not
    * synchronized, so threads must not build messages through the same instance at the same time.
    */
   private StringBuilder buffer = new StringBuilder(256);

   public final Logger logger;

   public BrokerLogger(Logger logger) {
      this.logger = logger;
   }

   @Override
   public LoggerAPI startLogMessage() {
      buffer.setLength(0);
      return this;
   }

   @Override
   public LoggerAPI startLogMessage(String message) {
      buffer.setLength(0);
      buffer.append(message);
      return this;
   }

   @Override
   public LoggerAPI startLogMessage(boolean success, long startTime) {
      buffer.setLength(0);
      long endTime = System.currentTimeMillis();
      long ms = endTime - startTime;
      addLogPair("success", success);
      addLongPair("ms", ms);
      return this;
   }

   /**
    * Pairs are written as [name=value] with no separator between them, such as [Server
    * ID=7][Server Listener=9000]; names and values are appended unescaped.
    */
   @Override
   public LoggerAPI addLogPair(String name, String value) {
      buffer.append('[');
      buffer.append(name);
      buffer.append('=');
      buffer.append(value);
      buffer.append(']');
      return this;
   }

   public LoggerAPI addIntPair(String name, int value) {
      buffer.append('[');
      buffer.append(name);
      buffer.append('=');
      buffer.append(value);
      buffer.append(']');
      return this;
   }

   public LoggerAPI addLongPair(String name, long value) {
      buffer.append('[');
      buffer.append(name);
      buffer.append('=');
      buffer.append(value);
      buffer.append(']');
      return this;
   }

   @Override
   public LoggerAPI addLogPair(String name, boolean value) {
      buffer.append('[');
      buffer.append(name);
      buffer.append('=');
      buffer.append(value);
      buffer.append(']');
      return this;
   }

   @Override
   public LoggerAPI addLogPair(String name, Object value) {
      buffer.append('[');
      buffer.append(name);
      buffer.append('=');
      buffer.append((value != null) ? value.toString() : "null");
      buffer.append(']');
      return this;
   }

   /**
    * Elements are joined with commas: {"a","b"} gives [name=a,b], an empty array gives [name=],
    * and a null array gives [name=null].
    */
   @Override
   public LoggerAPI addLogPair(String name, String[] values) {
      buffer.append('[');
      buffer.append(name);
      buffer.append('=');
      if (values == null) {
         buffer.append("null");
      } else {
         for (int i = 0; i < values.length; i++) {
            if (i != 0) {
               buffer.append(',');
            }
            buffer.append(values[i]);
         }
      }
      buffer.append(']');
      return this;
   }

   /**
    * Produces the same layout as the array form, taking its elements from a List.
    */
   public LoggerAPI addListPair(String name, List<String> values) {
      buffer.append('[');
      buffer.append(name);
      buffer.append('=');
      if (values == null) {
         buffer.append("null");
      } else {
         for (int i = 0; i < values.size(); i++) {
            if (i != 0) {
               buffer.append(',');
            }
            buffer.append(values.get(i));
         }
      }
      buffer.append(']');
      return this;
   }

   /**
    * Opens a section as name{ that endSection closes with a single }, so nested sections match
    * only by the order of calls.
    */
   @Override
   public LoggerAPI addSection(String name) {
      buffer.append(name);
      buffer.append('{');
      return this;
   }

   @Override
   public LoggerAPI endSection() {
      buffer.append('}');
      return this;
   }

   @Override
   public LoggerAPI addText(CharSequence text) {
      buffer.append(text);
      return this;
   }

   @Override
   public LoggerAPI addText(char c) {
      buffer.append(c);
      return this;
   }

   @Override
   public LoggerAPI addText(long value) {
      buffer.append(value);
      return null;
   }

   @Override
   public LoggerAPI addText(CharSequence... texts) {
      for (CharSequence text : texts) {
         addText(text);
      }
      return null;
   }

   @Override
   public String toString() {
      return buffer.toString();
   }

   @Override
   public boolean isLoggable(Level level) {
      return logger.isLoggable(level);
   }

   @Override
   public boolean isSevereLoggable() {
      return logger.isLoggable(Level.SEVERE);
   }

   @Override
   public boolean isWarningLoggable() {
      return logger.isLoggable(Level.WARNING);
   }

   @Override
   public boolean isInfoLoggable() {
      return logger.isLoggable(Level.INFO);
   }

   @Override
   public boolean isConfigLoggable() {
      return logger.isLoggable(Level.CONFIG);
   }

   @Override
   public boolean isFineLoggable() {
      return logger.isLoggable(Level.FINE);
   }

   @Override
   public boolean isFinerLoggable() {
      return logger.isLoggable(Level.FINER);
   }

   @Override
   public boolean isFinestLoggable() {
      return logger.isLoggable(Level.FINEST);
   }

   /**
    * Writes whatever the buffer holds now and does not clear it, so the next message must begin
    * with startLogMessage.
    */
   @Override
   public void log(Level level, String method) {
      LogUtil.log(level, logger, method, buffer.toString());
   }

   @Override
   public void log(Level level, String method, Throwable ex) {
      LogUtil.log(level, logger, method, buffer.toString(), ex);
   }

   /**
    * Ignores the buffer and logs msg directly.
    */
   @Override
   @Deprecated
   public void log(Level level, String method, CharSequence msg) {
      LogUtil.log(level, logger, method, msg.toString());
   }

   public void logConfig(String method) {
      log(Level.CONFIG, method);
   }

   public void logConfig(Throwable ex, String method) {
      log(Level.CONFIG, method, ex);
   }

   public void logFine(String method) {
      log(Level.FINE, method);
   }

   public void logFine(Throwable ex, String method) {
      log(Level.FINE, method, ex);
   }

   public void logFiner(String method) {
      log(Level.FINER, method);
   }

   public void logFiner(Throwable ex, String method) {
      log(Level.FINER, method, ex);
   }

   public void logFinest(String method) {
      log(Level.FINEST, method);
   }

   public void logFinest(Throwable ex, String method) {
      log(Level.FINEST, method, ex);
   }

   /**
    * Uses the default locale and time zone, with a medium date style and a long time style.
    */
   public static String formatDate(long millis) {
      Date date = new Date(millis);
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
      return df.format(date);
   }

   // Add stack frames of exceptions
   @Override
   public LoggerAPI addException(Throwable ex, boolean addStackTraces) {
      // The frame counter runs across the whole cause chain: with three frames on the outer
      // exception and two on its cause, the cause's frames are numbered 3 and 4.
      int n = 0;
      Set<Throwable> dejaVu = new HashSet<Throwable>();
      // dejaVu stops the walk when a cause chain loops back to an exception already added.
      while (ex != null && !dejaVu.contains(ex)) {
         n = addExceptionFrames(ex, n, addStackTraces);
         dejaVu.add(ex);
         ex = ex.getCause();
      }
      return this;
   }

   protected int addExceptionFrames(Throwable ex, int n, boolean addStackTraces) {
      // Each exception becomes a section headed by its message, so a null message gives null{...}.
      addSection(ex.getMessage());
      if (addStackTraces) {
         for (StackTraceElement frame : ex.getStackTrace()) {
            buffer.append('[').
                  append(n++).append('=').
                  append(frame.toString()).
                  append(']');
         }
      }
      endSection();
      return n;
   }

   public static void appendEscaped(StringBuilder buffer, byte b) {
      // The switch uses the signed byte, so bytes from 0x80 upward are negative and reach the
      // default branch, where b & 0xff prints them as hex; (byte) 0xC3 becomes \xc3.
      switch (b) {
         case 0x00: buffer.append("\\0"); break;
         case 0x09: buffer.append("\\t"); break;
         case 0x0A: buffer.append("\\n"); break;
         case 0x0D: buffer.append("\\r"); break;
         // Brackets and backslash are escaped so logged text cannot be mistaken for [name=value]
         // delimiters or for an escape; [ becomes \[.
         case '[': case ']': case '\\':
            buffer.append('\\').append((char) b); break;
         default:
            // Only printable ASCII from 32 to 126 is copied as is; 0x7F and the remaining control
            // bytes become hex escapes such as \x7f.
            if (b >= 32 && b < 127) {
               buffer.append((char) b);
            } else {
               buffer.append(String.format("\\x%02x", b & 0xff));
            }
      }
   }

}
