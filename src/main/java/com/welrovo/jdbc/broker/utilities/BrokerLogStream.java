/*
 * Acts as a PrintStream that turns printed output into CONFIG log entries instead of writing bytes
 * anywhere. Every print, println, write and append call ends in the buffer, and text is passed
 * byte by byte through BrokerLogger.appendEscaped. flush() emits the whole buffer as one
 * [logName=text] pair through the given LoggerAPI and then empties it. Formatted printing is not
 * supported and throws.
 */
package com.welrovo.jdbc.broker.utilities;

import com.ellefen.portal.api.LoggerAPI;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.logging.Level;

public class BrokerLogStream extends PrintStream {
   private final LoggerAPI api;
   private final String logName;
   private final StringBuilder buffer = new StringBuilder();

   public BrokerLogStream(LoggerAPI api, String logName) {
      // The parent stream discards every byte; it only satisfies PrintStream's constructor,
      // because the write and print methods here are overridden to fill the buffer.
      super(new OutputStream() {
         @Override
         public void write(int b) throws IOException {
            // ignored
         }
      });
      this.api = api;
      this.logName = logName;
   }

   @Override
   public void flush() {
      // If CONFIG is not loggable the text is dropped, so the buffer does not grow.
      if (api.isConfigLoggable() && buffer.length() > 0) {
         api.startLogMessage()
               .addLogPair(logName, buffer.toString())
               .log(Level.CONFIG, "BrokerLogStream.flush");
      }
      // Cleared even when nothing was logged, so text written while CONFIG was disabled is not
      // emitted later once CONFIG is enabled.
      buffer.setLength(0);
   }

   @Override
   public void close() {
      // Closing only flushes; the discarding parent stream is not closed.
      flush();
   }

   @Override
   public boolean checkError() {
      return super.checkError();
   }

   @Override
   protected void setError() {
      super.setError();
   }

   @Override
   protected void clearError() {
      super.clearError();
   }

   @Override
   public void write(int b) {
      // Only the low eight bits are kept, so write(0x141) records the same byte as write(0x41), an
      // 'A'.
      BrokerLogger.appendEscaped(buffer, (byte) b);
   }

   @Override
   public void write(byte[] buf, int off, int len) {
      for (int i = 0; i < len; i++) {
         BrokerLogger.appendEscaped(buffer, buf[i + off]);
      }
   }

   @Override
   public void write(byte[] buf) throws IOException {
      write(buf, 0, buf.length);
   }

   @Override
   public void print(boolean b) {
      buffer.append(b ? "true" : "false");
   }

   @Override
   public void print(char c) {
      if (c < 0x80) {
         BrokerLogger.appendEscaped(buffer, (byte) c);
      } else {
         buffer.append(String.format("\\u%04x", (int) c));
      }
   }

   @Override
   public void print(int i) {
      buffer.append(i);
   }

   @Override
   public void print(long l) {
      buffer.append(l);
   }

   @Override
   public void print(float f) {
      buffer.append(f);
   }

   @Override
   public void print(double d) {
      buffer.append(d);
   }

   @Override
   public void print(char[] s) {
      print(new String(s));
   }

   @Override
   public void print(String s) {
      // Encoded as UTF-8 so every character passes through the byte escaping; a null String
      // prints as "null", as in PrintStream.
      byte[] b = String.valueOf(s).getBytes(StandardCharsets.UTF_8);
      write(b, 0, b.length);
   }

   @Override
   public void print(Object obj) {
      print(String.valueOf(obj));
   }

   @Override
   public void println() {
      // The line separator is escaped like any other text, so it appears in the log as the
      // characters \n (or \r\n on Windows) rather than as a real line break.
      print(System.lineSeparator());
   }

   @Override
   public void println(boolean x) {
      print(x);
      println();
   }

   @Override
   public void println(char x) {
      print(x);
      println();
   }

   @Override
   public void println(int x) {
      print(x);
      println();
   }

   @Override
   public void println(long x) {
      print(x);
      println();
   }

   @Override
   public void println(float x) {
      print(x);
      println();
   }

   @Override
   public void println(double x) {
      print(x);
      println();
   }

   @Override
   public void println(char[] x) {
      print(x);
      println();
   }

   @Override
   public void println(String x) {
      print(x);
      println();
   }

   @Override
   public void println(Object x) {
      print(x);
      println();
   }

   @Override
   public PrintStream printf(String format, Object... args) {
      // Formatted output is rejected outright and nothing is written to the buffer.
      throw new UnsupportedOperationException(getClass().getSimpleName() + ".printf(String,Object...)");
   }

   @Override
   public PrintStream printf(Locale l, String format, Object... args) {
      throw new UnsupportedOperationException(getClass().getSimpleName() + ".printf(java.util.Locale,String,Object...)");
   }

   @Override
   public PrintStream format(String format, Object... args) {
      throw new UnsupportedOperationException(getClass().getSimpleName() + ".format(String,Object...)");
   }

   @Override
   public PrintStream format(Locale l, String format, Object... args) {
      throw new UnsupportedOperationException(getClass().getSimpleName() + ".format(java.util.Locale,String,Object...)");
   }

   @Override
   public PrintStream append(CharSequence csq) {
      // A null sequence records "null", as PrintStream does; in the ranged form below, subSequence
      // cuts the text first, so indices out of range throw before anything is buffered.
      if (csq == null) {
         print("null");
      } else {
         print(csq.toString());
      }
      return this;
   }

   @Override
   public PrintStream append(CharSequence csq, int start, int end) {
      if (csq == null) {
         print("null");
      } else {
         print(csq.subSequence(start, end).toString());
      }
      return this;
   }

   @Override
   public PrintStream append(char c) {
      print(c);
      return this;
   }
}
