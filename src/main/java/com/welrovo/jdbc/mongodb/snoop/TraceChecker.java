package com.welrovo.jdbc.mongodb.snoop;

import com.welrovo.jdbc.mongodb.util.logging.JitRecord;
import com.welrovo.jdbc.mongodb.util.logging.LogHandler;
import com.welrovo.jdbc.mongodb.util.logging.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedList;
import java.util.Properties;

/**
 * Socket that traces the protocol bytes sent and received through the socket it wraps (snoop).
 * It is switched on by the DDTDBG.PROTOCOLTRACE* connection properties: the trace goes to a file
 * (PROTOCOLTRACEFILE, named PROTOCOLTRACEPREFIX in PROTOCOLTRACELOCATION), to a Snoop Scope
 * window (PROTOCOLTRACESCOPE) or to standard output, as hex lines with an ASCII (and optionally
 * EBCDIC) column. Where a JIT logger is named (JIT_LOGGER), each traced packet also goes to its
 * circular dump queue.
 */
public class TraceChecker extends Socket {
	private static String footprint = "$Revision$";

	public static final String ENABLE_PROPERTY = "DDTDBG.PROTOCOLTRACEENABLE";
	public static final String LOCATION_PROPERTY = "DDTDBG.PROTOCOLTRACELOCATION";
	public static final String PREFIX_PROPERTY = "DDTDBG.PROTOCOLTRACEPREFIX";
	public static final String SHOWTIME_PROPERTY = "DDTDBG.PROTOCOLTRACESHOWTIME";
	public static final String MAXBYTES_PROPERTY = "DDTDBG.PROTOCOLTRACEMAXBYTES";
	public static final String MAXLINE_PROPERTY = "DDTDBG.PROTOCOLTRACEMAXLINE";
	public static final String EBCDIC_PROPERTY = "DDTDBG.PROTOCOLTRACEEBCDIC";
	public static final String SCOPE_PROPERTY = "DDTDBG.PROTOCOLTRACESCOPE";
	public static final String SCOPEEXIT_PROPERTY = "DDTDBG.PROTOCOLTRACESCOPEEXIT";
	public static final String FILE_PROPERTY = "DDTDBG.PROTOCOLTRACEFILE";
	/**
	 * Only isSnoopEnabled reads this key; the constructor does not.
	 */
	public static final String JIT_ENABLE_PROPERTY = "DDTDBG.JITENABLE";

	/** Direction code of bytes sent to the server. */
	public static final int SEND = 1;
	/** Direction code of bytes received from the server. */
	public static final int RECEIVE = 2;

	/** Trace modes of setTraceLevel: bit 0 writes the file, bit 1 shows the scope. */
	public static final int MODE_FILE = 1;
	public static final int MODE_SCOPE = 2;

	private static final int DEFAULT_LINE = 16;
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();
	/**
	 * Built once when the class loads; every byte maps either to a printable character or to '.'.
	 */
	private static final char[] EBCDIC_TABLE = buildEbcdicTable();

	/**
	 * Something to note in the trace at a given byte offset of an outgoing packet: a text line,
	 * and with kind 1 a number of following bytes shown as '*' (such as a password).
	 */
	public static class SnoopEvent implements Cloneable {
		public static final int KIND_TEXT = 0;
		public static final int KIND_MASK = 1;

		public final int offset;
		public final int kind;
		public final int length;
		public final String text;
		public final boolean flushFirst;

		public SnoopEvent(int offset, int kind, int length, String text, boolean flushFirst) {
			this.offset = offset;
			this.kind = kind;
			this.length = length;
			this.text = text;
			this.flushFirst = flushFirst;
		}
	}

	final Socket socket;
	final InputStream input;
	final OutputStream output;
	private final SnoopInputStream snoopInput;
	private final SnoopOutputStream snoopOutput;

	/** Byte offset within the packet being traced, which events are matched against. */
	public int offset;

	/**
	 * Level 1 traces from the start. A level of 0 or less silences println and traceBytes.
	 */
	private int traceLevel = 1;
	/**
	 * 0 matches neither SEND nor RECEIVE, so the first packet always gets a header.
	 */
	private int lastDirection = 0;
	private boolean flushing;
	private boolean showTime;
	private boolean ebcdic;
	private int maxBytes;
	private int lineSize = DEFAULT_LINE;
	private PrintWriter writer;
	private boolean writerIsStdout;
	private SnoopScope scope;
	private LogHandler jitLogger;
	/**
	 * traceBytes and dropEvents look only at the head, so events must be added in ascending offset
	 * order. An event added after one with a higher offset is dropped without being shown.
	 */
	private final LinkedList<SnoopEvent> events = new LinkedList<SnoopEvent>();

	public TraceChecker(Socket socket, Properties props) throws IOException {
		this.socket = socket;
		this.input = socket.getInputStream();
		this.output = socket.getOutputStream();
		this.snoopInput = new SnoopInputStream(this);
		this.snoopOutput = new SnoopOutputStream(this);
		// Null properties act as an empty set: no trace output and default settings throughout.
		if (props == null) {
			props = new Properties();
		}
		showTime = isTrue(props, SHOWTIME_PROPERTY);
		ebcdic = isTrue(props, EBCDIC_PROPERTY);
		// 0, the default, traces every packet in full.
		maxBytes = getInt(props, MAXBYTES_PROPERTY, 0);
		int line = getInt(props, MAXLINE_PROPERTY, 0);
		// A MAXLINE of 0, a negative one or unparsable text keeps 16 bytes per line.
		if (line > 0) {
			lineSize = line;
		}
		if (isTrue(props, ENABLE_PROPERTY)) {
			// A prefix or a location alone is enough to pick a file; FILE need not be true.
			if (isTrue(props, FILE_PROPERTY) || !isEmpty(props.get(PREFIX_PROPERTY))
					|| !isEmpty(props.get(LOCATION_PROPERTY))) {
				writer = openFile(traceFileName(props), true);
			}
			if (isTrue(props, SCOPE_PROPERTY)) {
				scope = SnoopScope.createScope(isTrue(props, SCOPEEXIT_PROPERTY));
			}
			// Tracing was asked for but neither a file nor a scope was chosen, so standard output
			// is used.
			if (writer == null && scope == null) {
				writer = stdout();
			}
		}
		// The JIT logger is taken even when ENABLE is not set, but only if its handler has a
		// logger.
		Object jitName = props.get(LoggerFactory.LOGGER_NAME_PROPERTY);
		if (jitName != null) {
			LogHandler handler = LoggerFactory.getLogHandler(jitName.toString());
			if (handler != null && handler.getLogger() != null) {
				jitLogger = handler;
			}
		}
	}

	/** True when the properties ask for protocol tracing or JIT tracing. */
	public static boolean isSnoopEnabled(Properties props) {
		// Any non-null logger name turns this on, even an empty one.
		return props != null && (isTrue(props, ENABLE_PROPERTY) || isTrue(props, JIT_ENABLE_PROPERTY)
				|| props.get(LoggerFactory.LOGGER_NAME_PROPERTY) != null);
	}

	/** Same as isSnoopEnabled. */
	public static boolean isTraceEnabled(Properties props) {
		return isSnoopEnabled(props);
	}

	public static char[] byteToHex(byte b) {
		// High nibble first, e.g. 0xA5 gives 'A', '5'. The masks make negative bytes work.
		return new char[] { HEX[(b >> 4) & 0x0F], HEX[b & 0x0F] };
	}

	/** The byte as a printable ASCII char, '.' where it is not printable. */
	public static char byteToASCII(byte b) {
		// & 0xFF turns the signed byte into 0..255 before the range check.
		int c = b & 0xFF;
		return (c >= 0x20 && c < 0x7F) ? (char) c : '.';
	}

	/** The byte read as EBCDIC (code page 037), '.' where it is not printable. */
	public static char byteToEBCDIC(byte b) {
		return EBCDIC_TABLE[b & 0xFF];
	}

	private static char[] buildEbcdicTable() {
		char[] table = new char[256];
		Charset cs = null;
		// A runtime without this charset gets a table of '.' only, not an error.
		try {
			cs = Charset.forName("IBM037");
		} catch (Exception e) {
			cs = null;
		}
		for (int i = 0; i < 256; i++) {
			char c = '.';
			if (cs != null) {
				String s = new String(new byte[] { (byte) i }, cs);
				// Only single printable ASCII results are kept, so the EBCDIC column never holds
				// control or non-ASCII characters.
				if (s.length() == 1 && s.charAt(0) >= 0x20 && s.charAt(0) < 0x7F) {
					c = s.charAt(0);
				}
			}
			table[i] = c;
		}
		return table;
	}

	/**
	 * Turns tracing on at the given level, writing to fileName (standard output when null);
	 * override replaces the file instead of appending to it.
	 */
	public synchronized void enableTrace(int level, String fileName, boolean override) {
		traceLevel = level;
		// The old writer is flushed and closed before the new one replaces it; standard output is
		// only flushed.
		closeWriter();
		try {
			// override false appends. A file that cannot be opened leaves tracing without a writer
			// instead of throwing.
			writer = fileName == null ? stdout() : openFile(fileName, !override);
		} catch (IOException e) {
			writer = null;
		}
	}

	/**
	 * Changes the trace level and where the trace goes (MODE_FILE, MODE_SCOPE); level 0 stops
	 * tracing.
	 */
	public synchronized void setTraceLevel(int level, int mode, String file) {
		traceLevel = level;
		// MODE_FILE without a file name keeps the current writer.
		if ((mode & MODE_FILE) != 0 && file != null) {
			closeWriter();
			try {
				writer = openFile(file, true);
			} catch (IOException e) {
				writer = null;
			}
		} else if ((mode & MODE_FILE) == 0) {
			closeWriter();
		}
		if ((mode & MODE_SCOPE) != 0 && scope == null) {
			// The scope created here always gets false for its flag; only the constructor reads
			// SCOPEEXIT.
			scope = SnoopScope.createScope(false);
		} else if ((mode & MODE_SCOPE) == 0 && scope != null) {
			scope.cancel();
			scope = null;
		}
	}

	/** The next trace starts a new packet, with a header line, even in the same direction. */
	public synchronized void setFlushing(boolean flushing) {
		this.flushing = flushing;
		if (flushing) {
			// Forgetting the last direction forces a header on the next traceBytes call.
			lastDirection = 0;
			if (writer != null) {
				writer.flush();
			}
		}
	}

	/** Notes an event at the given offset of the outgoing data, shown when its bytes are traced. */
	public synchronized void addEvent(SnoopEvent event) {
		events.add(event);
	}

	/** Waits while the Snoop Scope window is paused, so traffic stops with the trace. */
	void checkRunning() {
		SnoopScope s = scope;
		// Polls every 100 ms and stops when the scope is resumed, disposed or removed, or when the
		// socket closes.
		while (s != null && s.isDisplayable() && !s.isRunning() && !socket.isClosed()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// The interrupt flag is restored so later blocking calls still see it, and the
				// wait ends.
				Thread.currentThread().interrupt();
				return;
			}
			s = scope;
		}
	}

	/** Traces bytes going through the snoop streams: direction SEND or RECEIVE. */
	void trace(int direction, byte[] data, int off, int len) {
		if (len <= 0) {
			return;
		}
		if (jitLogger != null) {
			LinkedList<SnoopEvent> pending = null;
			// The events are copied under the lock because traceBytes, called next, removes the
			// ones it shows.
			synchronized (this) {
				if (direction == SEND && !events.isEmpty()) {
					pending = new LinkedList<SnoopEvent>(events);
				}
			}
			// The dump uses the logger's own level, or INFO when the logger has none.
			jitLogger.logDump(jitLogger.getLogger().getLevel() == null ? java.util.logging.Level.INFO
					: jitLogger.getLogger().getLevel(), direction == SEND ? JitRecord.DataRecord.DIRECTION_SEND : JitRecord.DataRecord.DIRECTION_RECEIVE, data, off, len, pending);
		}
		// The JIT dump runs first, so it sees the events before traceBytes removes them.
		traceBytes(direction, data, off, len);
	}

	/** Writes a line of text to the trace. */
	public synchronized void println(String text) {
		if (traceLevel <= 0) {
			return;
		}
		if (writer != null) {
			writer.println(text);
			// Each line is flushed, so the file stays current up to the last traced line.
			writer.flush();
		}
		if (scope != null) {
			scope.println(text);
		}
	}

	/** Writes bytes to the trace as hex lines, with a header when the direction changes. */
	public synchronized void traceBytes(int direction, byte[] data, int off, int len) {
		// With nowhere to write, offset and events still advance, so events stay matched to the
		// right bytes once tracing resumes.
		if (traceLevel <= 0 || (writer == null && scope == null)) {
			offset += len;
			dropEvents(direction);
			return;
		}
		// flushing forces a header even when the direction repeats, and it is cleared once used.
		if (direction != lastDirection || flushing) {
			StringBuilder header = new StringBuilder();
			header.append(direction == SEND ? "Send :" : "Receive :");
			Date now = new Date();
			header.append(now.toString()).append(" : ").append(now.getTime());
			println("");
			println(header.toString());
			lastDirection = direction;
			flushing = false;
		}
		// Only the first maxBytes bytes are shown, e.g. maxBytes 100 on a 250-byte packet shows
		// 100 and notes 150 more; offset still moves by all 250.
		int count = (maxBytes > 0 && len > maxBytes) ? maxBytes : len;
		StringBuilder line = new StringBuilder();
		byte[] shown = new byte[lineSize];
		int fill = 0;
		int stars = 0;
		for (int i = 0; i < count; i++) {
			if (direction == SEND) {
				// Several events may share one offset; all of them are handled before this byte.
				while (!events.isEmpty() && events.getFirst().offset == offset + i) {
					SnoopEvent ev = events.removeFirst();
					if (ev.text != null) {
						// flushFirst ends the partial hex line so the event text appears at its
						// byte position.
						if (fill > 0 && ev.flushFirst) {
							println(formatLine(line, shown, fill));
							fill = 0;
						}
						println(ev.text);
					}
					if (ev.kind == SnoopEvent.KIND_MASK) {
						// The next ev.length bytes print as '*' instead of their values. stars is
						// local, so a mask longer than the rest of this packet ends with the
						// packet.
						stars = ev.length;
					}
				}
			}
			if (stars > 0) {
				shown[fill++] = (byte) '*';
				stars--;
			} else {
				shown[fill++] = data[off + i];
			}
			if (fill == lineSize) {
				println(formatLine(line, shown, fill));
				fill = 0;
			}
		}
		if (fill > 0) {
			println(formatLine(line, shown, fill));
		}
		if (count < len) {
			println("*** " + (len - count) + " more bytes not traced ***");
		}
		// offset counts the bytes of both directions, and this class never resets it.
		offset += len;
		dropEvents(direction);
	}

	/** Events whose offset has passed can no longer be shown. */
	private void dropEvents(int direction) {
		if (direction == SEND) {
			// Events for bytes already passed are discarded, e.g. those beyond maxBytes or added
			// out of order.
			while (!events.isEmpty() && events.getFirst().offset < offset) {
				events.removeFirst();
			}
		}
	}

	private String formatLine(StringBuilder line, byte[] bytes, int count) {
		// The builder is reused for every line, so it is cleared first.
		line.setLength(0);
		if (showTime) {
			line.append(System.currentTimeMillis()).append(' ');
		}
		for (int i = 0; i < count; i++) {
			char[] h = byteToHex(bytes[i]);
			line.append(h[0]).append(h[1]).append(' ');
		}
		// Short lines get three blanks per missing byte to keep the ASCII column aligned, e.g. 10
		// of 16 bytes adds 18 blanks.
		for (int i = count; i < lineSize; i++) {
			line.append("   ");
		}
		line.append("    ");
		for (int i = 0; i < count; i++) {
			line.append(byteToASCII(bytes[i]));
		}
		if (ebcdic) {
			// The ASCII column is padded to lineSize as well, so the EBCDIC column lines up.
			for (int i = count; i < lineSize; i++) {
				line.append(' ');
			}
			line.append("    ");
			for (int i = 0; i < count; i++) {
				line.append(byteToEBCDIC(bytes[i]));
			}
		}
		return line.toString();
	}

	private static String traceFileName(Properties props) {
		Object location = props.get(LOCATION_PROPERTY);
		Object prefix = props.get(PREFIX_PROPERTY);
		String name = isEmpty(prefix) ? "snoop" : prefix.toString();
		// The name is the prefix (default "snoop"), the current thread's identity hash, '_', the
		// current millis and ".log".
		name = name + System.identityHashCode(Thread.currentThread()) + "_" + System.currentTimeMillis() + ".log";
		// A location is used as the directory that holds the file.
		return isEmpty(location) ? name : new File(location.toString(), name).getPath();
	}

	private PrintWriter stdout() {
		// The mark makes closeWriter only flush this writer, so System.out is never closed.
		writerIsStdout = true;
		return new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8), true);
	}

	private PrintWriter openFile(String fileName, boolean append) throws IOException {
		// Autoflush is on; append false truncates an existing file.
		return new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName, append), StandardCharsets.UTF_8),
				true);
	}

	private void closeWriter() {
		if (writer != null) {
			writer.flush();
			if (!writerIsStdout) {
				writer.close();
			}
			writer = null;
			writerIsStdout = false;
		}
	}

	private static boolean isEmpty(Object value) {
		return value == null || value.toString().isEmpty();
	}

	private static boolean isTrue(Properties props, String key) {
		Object v = props.get(key);
		// Only the text "true", in any case, counts; "yes" or "1" do not.
		return v != null && "true".equalsIgnoreCase(v.toString());
	}

	private static int getInt(Properties props, String key, int def) {
		Object v = props.get(key);
		if (v == null) {
			return def;
		}
		try {
			return Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			// Unparsable text falls back to the default, like a missing key.
			return def;
		}
	}

	// ---- Socket methods, passed to the wrapped socket ----

	@Override
	public InputStream getInputStream() {
		// Callers get the tracing streams, never the wrapped socket's own.
		return snoopInput;
	}

	@Override
	public OutputStream getOutputStream() {
		return snoopOutput;
	}

	@Override
	public synchronized void close() throws IOException {
		// The writer is closed even if closing the socket throws.
		try {
			socket.close();
		} finally {
			closeWriter();
		}
	}

	@Override
	public boolean isClosed() {
		return socket.isClosed();
	}

	@Override
	public boolean isConnected() {
		return socket.isConnected();
	}

	@Override
	public boolean isBound() {
		return socket.isBound();
	}

	@Override
	public boolean isInputShutdown() {
		return socket.isInputShutdown();
	}

	@Override
	public boolean isOutputShutdown() {
		return socket.isOutputShutdown();
	}

	@Override
	public void shutdownInput() throws IOException {
		socket.shutdownInput();
	}

	@Override
	public void shutdownOutput() throws IOException {
		socket.shutdownOutput();
	}

	@Override
	public InetAddress getInetAddress() {
		return socket.getInetAddress();
	}

	@Override
	public InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}

	@Override
	public int getPort() {
		return socket.getPort();
	}

	@Override
	public int getLocalPort() {
		return socket.getLocalPort();
	}

	@Override
	public SocketAddress getRemoteSocketAddress() {
		return socket.getRemoteSocketAddress();
	}

	@Override
	public SocketAddress getLocalSocketAddress() {
		return socket.getLocalSocketAddress();
	}

	@Override
	public void setSoTimeout(int timeout) throws SocketException {
		socket.setSoTimeout(timeout);
	}

	@Override
	public int getSoTimeout() throws SocketException {
		return socket.getSoTimeout();
	}

	@Override
	public void setTcpNoDelay(boolean on) throws SocketException {
		socket.setTcpNoDelay(on);
	}

	@Override
	public boolean getTcpNoDelay() throws SocketException {
		return socket.getTcpNoDelay();
	}

	@Override
	public void setSoLinger(boolean on, int linger) throws SocketException {
		socket.setSoLinger(on, linger);
	}

	@Override
	public int getSoLinger() throws SocketException {
		return socket.getSoLinger();
	}

	@Override
	public void setKeepAlive(boolean on) throws SocketException {
		socket.setKeepAlive(on);
	}

	@Override
	public boolean getKeepAlive() throws SocketException {
		return socket.getKeepAlive();
	}

	@Override
	public void setSendBufferSize(int size) throws SocketException {
		socket.setSendBufferSize(size);
	}

	@Override
	public int getSendBufferSize() throws SocketException {
		return socket.getSendBufferSize();
	}

	@Override
	public void setReceiveBufferSize(int size) throws SocketException {
		socket.setReceiveBufferSize(size);
	}

	@Override
	public int getReceiveBufferSize() throws SocketException {
		return socket.getReceiveBufferSize();
	}

	@Override
	public String toString() {
		return "TraceChecker[" + socket + "]";
	}
}
