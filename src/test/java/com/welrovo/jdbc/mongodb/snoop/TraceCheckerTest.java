/*
 * Checks the protocol trace end to end. The properties switch tracing on and give the trace
 * location and file prefix, and a JIT logger is created from the same properties. A socket wrapped
 * by the snoop factory then sends five bytes and gets three back over a loopback pair. Afterwards
 * the test reads the single trace file and the JIT dump, and expects both to hold the traffic as
 * hex under Send and Receive headers.
 */
package com.welrovo.jdbc.mongodb.snoop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrovo.jdbc.mongodb.util.SnoopSocketFactory;
import com.welrovo.jdbc.mongodb.util.logging.LogHandler;
import com.welrovo.jdbc.mongodb.util.logging.LoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceCheckerTest {

	/**
	 * With protocol tracing on, bytes sent and received through the traced socket pass unchanged
	 * and are written to the trace file as hex lines under a Send / Receive header; with a JIT
	 * logger named, an alert dumps the same packets to the JIT file.
	 */
	@Test
	void tracesTrafficToFileAndJitDump(@TempDir Path dir) throws Exception {
		Properties props = new Properties();
		props.setProperty("DDTDBG.PROTOCOLTRACEENABLE", "true");
		props.setProperty("DDTDBG.PROTOCOLTRACELOCATION", dir.toString());
		props.setProperty("DDTDBG.PROTOCOLTRACEPREFIX", "trace");
		props.setProperty(LoggerFactory.ENABLE_PROPERTY, "true");
		props.setProperty(LoggerFactory.ALERT_ERROR_CODES_PROPERTY, "1");
		props.setProperty(LoggerFactory.TRACE_FILE_PROPERTY, dir.resolve("jit").toString());
		LogHandler jit = LoggerFactory.createJitLogger(props); // names itself in props
		assertTrue(TraceChecker.isSnoopEnabled(props));

		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The client connects before accept is called; the backlog of one queues the
			// connection, so the later accept returns this peer.
			Socket raw = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
			Socket traced = SnoopSocketFactory.createSnoopSocket(raw, props);
			try (Socket peer = server.accept()) {
				OutputStream out = traced.getOutputStream();
				out.write("hello".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				byte[] got = new byte[5];
				InputStream pin = peer.getInputStream();
				int n = 0;
				// A single read may return fewer bytes than asked for, so the loop keeps adding to
				// n until all five have arrived.
				while (n < 5) {
					n += pin.read(got, n, 5 - n);
				}
				assertEquals("hello", new String(got, StandardCharsets.US_ASCII));
				// 0xFF goes out as the byte -1 to check that a high byte passes through the
				// wrapper unchanged; the mask below turns it back into 255 for the comparison.
				peer.getOutputStream().write(new byte[] { 1, 2, (byte) 0xFF });
				byte[] reply = new byte[3];
				InputStream tin = traced.getInputStream();
				n = 0;
				while (n < 3) {
					n += tin.read(reply, n, 3 - n);
				}
				assertEquals(0xFF, reply[2] & 0xFF);
			} finally {
				traced.close();
			}
		}

		// Only files whose names start with the configured prefix count, and exactly one is
		// expected for the one traced connection.
		File[] traces = dir.toFile().listFiles((d, name) -> name.startsWith("trace"));
		assertNotNull(traces);
		assertEquals(1, traces.length);
		String trace = new String(Files.readAllBytes(traces[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(trace.contains("Send :"), trace);
		// The sent bytes must appear in the trace both as hex and as text.
		assertTrue(trace.contains("68 65 6C 6C 6F") && trace.contains("hello"), trace);
		assertTrue(trace.contains("Receive :") && trace.contains("01 02 FF"), trace);

		// Logging the dump alert message at SEVERE makes the JIT handler write its packets. The
		// dump is then read from the trace file name with 0.log appended, and it must count the
		// five bytes sent.
		jit.getLogger().severe(LogHandler.DUMP_ALERT_MESSAGE);
		String dump = new String(Files.readAllBytes(dir.resolve("jit0.log")), StandardCharsets.UTF_8);
		assertTrue(dump.contains("Send :") && dump.contains("68 65 6C 6C 6F"), dump);
		assertTrue(dump.contains("Bytes Sent : 5"), dump);
		// Removing the logger by name keeps it from staying registered after this test.
		LoggerFactory.removeLogger(jit.getLogger().getName());
	}
}
