/*
 * Turns a driver's command-line arguments into calls on that driver. run finds the registered
 * driver instance of the given class, dispatches on the first argument with the rest passed along,
 * and answers an exit status. --config starts a loopback HTTP server that forwards GET and POST to
 * the driver's UI handlers and keeps it where getPortal answers it.
 */
package com.welrovo.jdbc.autorest.portal.impl.command;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.ResponseAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Arrays;

/**
 * The command line of a driver:
 * <pre>
 *   --options                  list the connection properties
 *   --typemetadata             print the native types as JSON
 *   --config [--port N]        run the config portal on this machine (port 0: any free port)
 * </pre>
 */
public class CommandRunner {
	private final Class<?> driverClass;
	private final PrintStream out;
	private HttpServer portal;

	public CommandRunner(Class<?> driverClass) {
		this(driverClass, System.out);
	}

	public CommandRunner(Class<?> driverClass, PrintStream out) {
		this.driverClass = driverClass;
		this.out = out;
	}

	/**
	 * Loading the class with initialization runs its static setup before DriverManager is
	 * searched. The first registered instance of the class is answered, else
	 * IllegalStateException.
	 */
	private DriverAPI driver() {
		try {
			Class.forName(driverClass.getName(), true, driverClass.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		for (Driver d : java.util.Collections.list(DriverManager.getDrivers())) {
			if (driverClass.isInstance(d)) {
				return (DriverAPI) d;
			}
		}
		throw new IllegalStateException(driverClass.getName() + " is not registered");
	}

	/** Runs a command; answers the exit status (0 for success). */
	public int run(String[] args) {
		if (args == null || args.length == 0) {
			return usage();
		}
		DriverAPI d = driver();
		// With only a command, rest is empty, so every optional argument below reads as absent or
		// null.
		String[] rest = Arrays.copyOfRange(args, 1, args.length);
		try {
			switch (args[0]) {
			case "--options":
				d.commandOptions(Caller.JDBC, out);
				return 0;
			case "--typemetadata":
				out.println(d.commandTypeMetadata());
				return 0;
			case "--dita":
				if (rest.length < 1) {
					return usage();
				}
				d.commandDitaModel(rest[0], rest.length > 1 ? rest[1] : null, rest.length > 2 ? rest[2] : null, null);
				return 0;
			case "--rectozip":
				if (rest.length < 2) {
					return usage();
				}
				d.commandRecToZip(rest[0], rest[1], rest.length > 2 ? rest[2] : null, out);
				return 0;
			case "--config":
				int port = 0;
				// Only the exact form --port N is accepted: --config --port 8080 binds 8080, and
				// --config alone binds 0 so the system picks a free port. A non-numeric N throws
				// NumberFormatException, which the catch below reports.
				if (rest.length == 2 && rest[0].equals("--port")) {
					port = Integer.parseInt(rest[1]);
				} else if (rest.length != 0) {
					return usage();
				}
				startPortal(d, port);
				// The port is read back from the server because port 0 lets the system choose it.
				out.println("Config portal of " + d.getDriverFullName() + " at http://localhost:" + portal.getAddress().getPort() + "/");
				return 0;
			case "--server":
				d.commandServer(rest);
				return 0;
			default:
				return usage();
			}
		} catch (IllegalArgumentException | IOException e) {
			out.println(e.getMessage());
			return 1;
		}
	}

	/** The running config portal, or null. */
	public HttpServer getPortal() {
		return portal;
	}

	/** Serves the driver's UI requests: GET and POST /PATH go to executeGetForUI / executePostForUI. */
	private void startPortal(DriverAPI d, int port) throws IOException {
		portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		portal.createContext("/", exchange -> {
			try (HttpExchange x = exchange) {
				String path = x.getRequestURI().getPath();
				ResponseAPI r;
				if (x.getRequestMethod().equals("POST")) {
					r = d.executePostForUI(path, x.getRequestBody().readAllBytes());
				} else if (x.getRequestMethod().equals("GET")) {
					r = d.executeGetForUI(path);
				} else {
					x.sendResponseHeaders(405, -1);
					return;
				}
				// It is set before the driver's headers, so a Content-Type among them replaces it.
				x.getResponseHeaders().set("Content-Type", r.getMIME());
				r.getHeaders().forEach((k, v) -> x.getResponseHeaders().set(k, v));
				byte[] entity = r.getEntity();
				// A length of -1 means no body follows, while 0 would start a chunked body of
				// unknown length, so an empty entity must use -1.
				x.sendResponseHeaders(r.getStatus(), entity.length == 0 ? -1 : entity.length);
				try (OutputStream os = x.getResponseBody()) {
					os.write(entity);
				}
			}
		});
		portal.start();
	}

	private int usage() {
		out.println("usage: java " + driverClass.getName()
				+ " --options | --typemetadata | --config [--port N]");
		return 1;
	}
}
