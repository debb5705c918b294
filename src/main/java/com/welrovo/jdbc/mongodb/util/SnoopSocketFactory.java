package com.welrovo.jdbc.mongodb.util;

import java.net.Socket;
import java.util.Properties;

import com.welrovo.jdbc.mongodb.snoop.TraceChecker;

/**
 * Wraps sockets in TraceChecker for IO tracing; the trace methods below take the Socket returned
 * by createSnoopSocket.
 */
public final class SnoopSocketFactory {

  /**
   * This represent the VCS revision number of this file.
   */
  private static String footprint = "$Revision$";

  /**
   * Creates a snoop socket for MongoDB IO communication.
   * @param mgr original MongoDB socket to copy IO
   * @param prop properties for snoop setup
   * @return snoop socket object initialised as {@link Socket}.
   * @throws BufferException abort operation.
   */
  public static Socket createSnoopSocket(Socket mgr, Properties prop)
      throws BufferException {
    try {
      // Any Throwable, including Errors, from building the trace socket is turned into a
      // BufferException with code 1031, so callers only handle one type.
      return new TraceChecker(mgr, prop);
    } catch (Throwable t) {
      throw new BufferException(1031, t.getMessage());
    }
  }

  /**
   * Sets up tracing on a snoop socket.
   * @param s                     snoop socket to set tracing on.
   * @param droppedTraceLevel     trace level.
   * @param fileName              name of the trace file.
   */
  public static void enableTrace(Socket s, int droppedTraceLevel, String fileName, boolean override) {
    ((TraceChecker) s).enableTrace(droppedTraceLevel, fileName, override);
  }

  /**
   * Changes the trace settings of a snoop socket.
   *
   * @param droppedTraceLevel trace level.
   */
  public static void setTraceLevel(Socket s, int droppedTraceLevel, int mode, String file) {
    ((TraceChecker) s).setTraceLevel(droppedTraceLevel, mode, file);
  }

  /**
   * Notes in the trace that the next count bytes written at position pos of the outgoing message
   * are the collection name.
   */
  public static void trace(TraceChecker s, int pos, int count, String collectionName) {
    s.addEvent(new TraceChecker.SnoopEvent(pos, TraceChecker.SnoopEvent.KIND_TEXT, count,
        "collection: " + collectionName, false));
  }
}
