/*
 * Answers binary request buffers with binary reply buffers. Each request has a command byte at
 * offset 0 and a big-endian message length at offsets 1 to 4, which execute checks before parsing.
 * Command 31 opens a session through Session.connect and keeps it in a field, and any other
 * command is read and run against that stored session, so a connect must come first. Results and
 * caught errors are both written as replies into a reusable output buffer, while malformed headers
 * return the fixed ABORT buffer. The constructor sets up logging and tries to load the listed
 * driver classes.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;

import com.welrovo.jdbc.mongodb.phoenix.sql.DatabaseManager;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowWriter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JniCommunicator {
    /**
     * Source revision marker.
     */
    static String footprint = "$Revision$";

    private final ErrorFactory2 error;

    /**
     * Reused across execute calls: each reply is built from this array and the builder's final
     * buffer is stored back, so a caller should finish with one returned array before calling
     * execute again.
     */
    private byte[] outputBuffer = new byte[4096];
    private final AsyncLogger logBuilder;
    private static final byte[] ABORT = new byte[37];
    private static final int SANITY_LENGTH = 5;

    static {
        // The length field at offsets 1 to 4 reads 37 through extractInt, matching the array size.
        ABORT[0] = 2; ABORT[4] = 37; ABORT[9] = 5;
        ABORT[20] = 65; ABORT[21] = 66; ABORT[22] = 79; ABORT[23] = 82; ABORT[24] = 84;	// "ABORT"
    }

    private final GregorianCalendar calendar = new GregorianCalendar();
    private Session session;

    private static final String[] LegacyDrivers = { "com.welrovo.jdbc.autorest.AutoRESTDriver", "com.welrovo.jdbc.googlebigquery.GoogleBigQueryDriver",
            "com.welrovo.jdbc.sforce.SForceDriver","com.welrovo.jdbc.snowflake.SnowflakeDriver"};


    public JniCommunicator(String driver, String vendor) {
        Session.initLogging(vendor, driver);
        String driverType = Session.getCanonicalName(driver);
        // The logger name ends in the canonical driver name, so each driver type logs under its
        // own category; the error factory shares this AsyncLogger.
        Logger logger = Logger.getLogger("datadirect.cloud.drivercommunication." + driverType);
        logBuilder = new AsyncLogger(logger);
        error = new ErrorFactory2(null, logBuilder);
        loadLegacyDrivers();
    }

    private void loadLegacyDrivers() {
        for (String l : LegacyDrivers) {
            try {
                Class.forName(l);
            } catch (ClassNotFoundException e) {
                // stay quiet when the driver class is simply absent
                boolean complain = true;
                // A ClassNotFoundException counts as plain absence only when the system class
                // loader finds no .class resource for the name and the exception message is
                // exactly the class name; otherwise a warning is logged.
                if (ClassLoader.getSystemResource(l.replace('.', '/') + ".class") == null && l.equals(e.getMessage())) {
                    complain = false;
                }
                if (complain)
                    complain(l, e);
            } catch (Throwable t) {
                // Catches failures other than ClassNotFoundException, such as errors raised while
                // the class initializes, so one bad entry does not stop the rest from loading.
                complain(l, t);
            }
        }
    }

    private void complain(String l, Throwable t) {
        logBuilder.startLogMessage().addLogPair("class", l).addException(t, true).log(Level.WARNING,
                "JniCommunicator.ctor");
    }

    /**
     * Loads the class by name and logs the outcome at CONFIG or SEVERE; the reply text holds three
     * CRLF-separated lines ending in "status: success" or the exception's message.
     */
    public byte[] loadDriver(String className) {
        StringBuilder responseMsg;
        int responseType = 1; // LDR_RC_SUCCESS
        responseMsg = new StringBuilder();

        responseMsg.append("loadDriver");
        responseMsg.append("\r\n").append("packaged name: ").append(className).append("\r\n");

        responseMsg.append("status: ");
        logBuilder.startLogMessage().addLogPair("class", className);
        try {
            Class.forName(className);
            responseMsg.append("success");
            logBuilder.addLogPair("status", "success");
            logBuilder.log(Level.CONFIG, "JniCommunicator.jniLoadDriver");
        } catch (Exception | LinkageError e) {
            responseType = 0; // LDR_RC_ERROR
            responseMsg.append(e.getMessage());
            logBuilder.addLogPair("status", "fail").addException(e, true);
            logBuilder.log(Level.SEVERE, "JniCommunicator.jniLoadDriver");
        }
        return serializeLoadDriverResponse(responseType, responseMsg.toString());
    }

    static final int LDR_RC_ERROR = 0;
    static final int LDR_RC_SUCCESS = 1;

    private byte[] serializeLoadDriverResponse(int type, String msg) {
        byte[] resbuf = new byte[16];
        // Writes one status byte and then the message, starting from a 16-byte array that the
        // writer may replace with a larger one.
        try (RowWriter writer = new RowWriter(resbuf)) {
            writer.writeByte(type);
            writer.writeString(msg);
            resbuf = writer.getBuffer();
        } catch (IOException e) {
            // on failure the initially allocated buffer is returned
        }
        return resbuf;
    }

    public byte[] execute(byte[] request) {
        // A request shorter than five bytes cannot hold the command byte and the length field, and
        // a declared length below five or above the array size is also rejected; these cases
        // return ABORT without touching the session.
        if (request == null || request.length <= 0) {
            return abort("Invalid request buffer");
        }

        if (request.length < SANITY_LENGTH) {
            return abort("Invalid request buffer length");
        }

        // Example: length bytes 00 00 00 3C give 60, so a 100-byte request passes but only its
        // first 60 bytes are parsed, and at finest level the surplus is logged.
        int commandLen = extractInt(request, 1);

        // Reject message lengths that are too short or exceed the buffer
        if (commandLen < SANITY_LENGTH || commandLen > request.length) {
            return abort("Invalid request message length");
        }
        if (logBuilder.isFinestLoggable()) {
            logBytes(request, true);
            if (commandLen < request.length) {
                String msg = "buffer length (" + request.length + ") is greater than message length (" + commandLen + ")";
                logBuilder.startLogMessage(msg).log(Level.CONFIG, "JniCommunicator.inputBytes");
            }
        }
        try {
            QueryResult response;
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(request, 0, commandLen);
                DataInputStream dis = new DataInputStream(bais);
                int command = dis.read();
                // Any exception checkForOldConnect throws lands in the inner catch and becomes an
                // error reply.
                if (command == 0 && request.length > 20) {
                    checkForOldConnect(request);
                }

                // Offset 1 with length commandLen - 1, so for a 60-byte message the reader covers
                // the 59 bytes after the command byte.
                RequestReader commandBuffer = new RequestReader(request, 1, commandLen - SANITY_LENGTH + 4, calendar);
                commandBuffer.setNativeMode(true);
                // Command 31 is parsed without a session because none exists yet; other commands
                // use the session from the last successful connect, and before one exists the null
                // session makes the call fail into the inner catch.
                if (command == 31) {
                    QueryResult query = QueryResult.readMessage(null, null, command, dis, commandBuffer, true);
                    response = connect(query);
                } else {
                    QueryResult query = QueryResult.readMessage(session, null, command, dis, commandBuffer, true);
                    response = session.execute(query);
                }

                ReplyBuilder replyBuffer = new ReplyBuilder(outputBuffer, calendar);
                replyBuffer.setNativeMode(true);
                response.writeTo(replyBuffer, false);
                outputBuffer = replyBuffer.getBuffer();
            } catch (Throwable rx) {
                response = QueryResult.fromError(rx);
                ReplyBuilder replyBuffer = new ReplyBuilder(outputBuffer, calendar);
                response.writeTo(replyBuffer, false);
                outputBuffer = replyBuffer.getBuffer();
            }
        } catch (Throwable t) {
            // Reached only when writing the error reply itself fails.
            return abort(t.getMessage());
        }

        if (logBuilder.isFinestLoggable()) {
            logBytes(outputBuffer, false);
            logMemoryUsage("JNI after");
        }
        return outputBuffer;
    }

    private void checkForOldConnect(byte[] request) {
        // Reads the header as a length at offset 0 and a command at offset 4; when that command is
        // 17, the int at offset 16 must be 14 or a protocol version mismatch is thrown.
        int messageLength = extractInt(request, 0);
        if (messageLength > 20) {
            int command = extractInt(request, 4);
            if (command == oldSQLCONNECT) {
                int protocolVersion = extractInt(request, 16);
                if (protocolVersion != 14) {
                    throw ErrorFactory2.protocolVersionMismatch(14, protocolVersion);
                }
            }
        }
    }

    private static final int oldSQLCONNECT = 17;

    /**
     * Callers get the shared static array, so its bytes must not be changed.
     */
    private byte[] abort(String msg) {
        logBuilder.startLogMessage("ProtocolError").addLogPair("message", msg).log(Level.CONFIG,
                "JniCommunicator.abort");

        if (logBuilder.isFinestLoggable()) {
            logBytes(ABORT, false);
        }
        return ABORT;
    }

    private QueryResult connect(QueryResult msg) throws SqlException {
        if (logBuilder.isFinerLoggable()) {
            String timezone = calendar.getTimeZone().toString();
            logBuilder.startLogMessage().addLogPair("TimeZone", timezone).log(Level.FINER, "JniCommunicator.connect");
        }

        // On error the stored session is kept, so later commands still run on the earlier session.
        QueryResult ret = Session.connect(logBuilder, error, msg);
        if (!ret.isError()) {
            // the session the connect opened, found by the ids of its reply
            session = DatabaseManager.getSession(ret.getDatabaseId(), ret.getSessionId());
        }

        return ret;
    }

    public static int extractInt(byte[] buf, int index) {
        // Big-endian with each byte masked to avoid sign extension: bytes 00 00 01 02 give 1*256 +
        // 2 = 258. index + 3 must lie inside buf.
        return ((buf[index++] & 0xFF) << 24) + ((buf[index++] & 0xFF) << 16)
                + ((buf[index++] & 0xFF) << 8) + (buf[index] & 0xFF);
    }

    // Dump messages in a nice hexadecimal format.

    void logBytes(byte[] data, boolean sending) {
        // Prints rows of 32 bytes, hex on the left and printable ASCII on the right, and stops
        // after 32 rows (1024 bytes).
        int i, j, k;
        StringBuilder line = new StringBuilder();
        byte cmd = data[0];
        int buflen = extractInt(data, 1);
        int bind1BufStart = Integer.MAX_VALUE;
        int bind1BufEnd = Integer.MAX_VALUE;

        if (cmd == 0) {
            // For command 0 at most the first 20 bytes are shown.
            if (buflen > 20) {
                buflen = 20;
            }
        }
        // For command 31 the bind buffer is masked: its size is the int at offset 9 and it starts
        // at offset 13, so a size of 8 hides bytes 13 to 20.
        if (cmd == 31) {
            bind1BufStart = 9 + 4 + 0;
            int bind1BufSize = extractInt(data, 9);
            bind1BufEnd = bind1BufStart + bind1BufSize;
        }
        line.append(QueryResult.commandName(cmd));
        line.append(" ");
        if (sending) {
            line.append(" request: ");
        } else {
            line.append(" reply: ");
        }
        line.append(buflen);
        line.append(" bytes\r\n");
        i = 0;
        while (true) {
            for (j = i; j < i + 32; ++j) {
                if (j < buflen) {
                    byte b;
                    if (j >= bind1BufStart && j < bind1BufEnd)
                        b = (byte) 0xCC; // (or '-52'), masks the bind buffer contents
                    else
                        b = data[j];
                    line.append(byteToHex(b));
                } else
                    line.append("  ");
                line.append(' ');
            } /* for */
            line.append("        ");
            for (k = i; k < i + 32; ++k) {
                if (k < buflen) {
                    byte b;
                    if (k >= bind1BufStart && k < bind1BufEnd)
                        b = (byte) 0x2A; // '*'
                    else
                        b = data[k];
                    line.append(byteToASCII(b));
                } else
                    line.append(' ');
            } /* for */
            line.append("\r\n");
            i += 32;
            // When buflen is a multiple of 32, e.g. 64, a blank third row is printed before i
            // reaches 96 and the loop ends.
            if (i > buflen) {
                line.append("\r\n");
                break;
            }
            if (i >= 32 * 32) {
                line.append("(truncating output)\r\n");
                break;
            }
        } /* while */
        logBuilder.startLogMessage(line.toString()).log(Level.CONFIG, "JniCommunicator.logBytes");
    } /* logBytes */

    void logExtraBytes(byte[] data, int bufLength) {
        int i, j, k;
        StringBuilder line = new StringBuilder();
        int buflen = data.length;
        // Shows only bytes from bufLength to the end, starting at the 32-byte row that holds that
        // offset; for bufLength 70 the first row starts at 64 with six blank columns.
        int start = bufLength - (bufLength % 32);

        line.append("offset: " + bufLength);
        line.append("  full length: " + buflen + "\r\n");
        i = start;
        do {
            for (j = i; j < i + 32; ++j) {
                if (j >= bufLength && j < buflen)
                    line.append(byteToHex(data[j]));
                else
                    line.append("  ");
                line.append(' ');
            }
            line.append("        ");
            for (k = i; k < i + 32; ++k) {
                if (k >= bufLength && k < buflen)
                    line.append(byteToASCII(data[k]));
                else
                    line.append(' ');
            }
            line.append("\r\n");
            i += 32;
        } while (i <= buflen);
        line.append("\r\n");
        logBuilder.startLogMessage(line.toString()).log(Level.CONFIG, "JniCommunicator.logExtraBytes");
    } /* logExtraBytes */

    static char[] hex_map = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    // Returns a length-2 char array, which should be appended to various string buffers.
    static char[] byteToHex(byte b) {
        char[] result = new char[2];

        // Masking after the shift removes sign extension: 0xCC is -52, which shifts to -4, and -4
        // & 0x0f is 12, giving 'C'.
        result[0] = hex_map[(b >> 4) & 0x0f];
        result[1] = hex_map[b & 0x0f];
        return result;
    }

    static char byteToASCII(byte b) {
        // Negative bytes fail the first test, so they print as '.'.
        if (b > 0x1F && b < 0x7F) {
            return (char) b;
        } else {
            return '.';
        }
    }

    private void logMemoryUsage(String label) {
        final int MBYTES = (1024 * 1024);
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        long totalMemory = rt.totalMemory();
        long freeMemory = rt.freeMemory();

        logBuilder.startLogMessage("Memory Usage");
        // Integer division truncates each figure to whole mebibytes, so anything under 1 MiB logs
        // as 0.
        logBuilder.addLogPair("max", maxMemory / MBYTES);
        logBuilder.addLogPair("total", totalMemory / MBYTES);
        logBuilder.addLogPair("free", freeMemory / MBYTES);
        logBuilder.addLogPair("inUse", (totalMemory - freeMemory) / MBYTES);
        logBuilder.log(Level.FINE,label);
    }
}
