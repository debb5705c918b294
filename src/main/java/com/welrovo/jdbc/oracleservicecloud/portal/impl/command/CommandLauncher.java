/*
 * Turns a command-line argument into one call on a freshly created driver instance, printing to
 * the given stream and returning an exit status; run exits the JVM only on failure. For --config
 * it starts an HttpServer whose single handler forwards each request path and body to the driver's
 * UI methods and writes back the driver's status, headers and bytes.
 */
package com.welrovo.jdbc.oracleservicecloud.portal.impl.command;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.ResponseAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The command line of a driver: --options lists its connection options, --types its types as JSON,
 * --config [PORT] starts the config portal on this machine (the driver's UI requests over HTTP)
 * until the process ends, --version prints the version.
 */
public class CommandLauncher {
	private final Class<? extends DriverAPI> driverClass;
	private final PrintStream out;

	public CommandLauncher(Class<? extends DriverAPI> driverClass) {
		this(driverClass, System.out);
	}

	public CommandLauncher(Class<? extends DriverAPI> driverClass, PrintStream out) {
		this.driverClass = driverClass;
		this.out = out;
	}

	private DriverAPI driver() {
		try {
			// Needs a no-argument constructor; failure becomes an IllegalStateException, which
			// execute does not catch.
			return driverClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + driverClass.getName(), e);
		}
	}

	public void run(String[] args) {
		int rc = execute(args);
		// Exit is skipped on success because System.exit would also stop a portal that --config
		// just started.
		if (rc != 0) {
			System.exit(rc);
		}
	}

	/** Runs the command; 0 on success, 1 on error, 2 on wrong usage. */
	public int execute(String[] args) {
		if (args.length == 0 || args[0].equals("--help") || args[0].equals("-h")) {
			usage();
			// No arguments is a usage error (2); an explicit --help succeeds (0).
			return args.length == 0 ? 2 : 0;
		}
		DriverAPI driver = driver();
		try {
			switch (args[0]) {
			case "--options":
				driver.commandOptions(Caller.JDBC, out);
				return 0;
			case "--types":
				out.println(driver.commandTypeMetadata());
				return 0;
			case "--version":
				// The driver class must also implement java.sql.Driver here, or the cast throws.
				out.println(driver.getDriverFullName() + " " + ((java.sql.Driver) driver).getMajorVersion() + "."
						+ ((java.sql.Driver) driver).getMinorVersion());
				return 0;
			case "--config":
				// A missing port means 0, letting the system pick a free one, which is then read
				// back from the server's address; a non-numeric port throws NumberFormatException,
				// caught below as an IllegalArgumentException.
				HttpServer server = startConfigPortal(driver, args.length > 1 ? Integer.parseInt(args[1]) : 0);
				out.println("Config portal of " + driver.getDriverFullName() + " at http://localhost:"
						+ server.getAddress().getPort() + "/");
				return 0;
			default:
				usage();
				return 2;
			}
		} catch (IllegalArgumentException e) {
			out.println(e.getMessage());
			return 1;
		} catch (IOException e) {
			out.println("Cannot start the config portal: " + e.getMessage());
			return 1;
		}
	}

	/** Serves the driver's UI requests (GET and POST under /) on the loopback address. */
	public static HttpServer startConfigPortal(DriverAPI driver, int port) throws IOException {
		// Bound to the loopback address only, so other machines cannot reach it; backlog 0 means
		// the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> handle(driver, exchange));
		server.start();
		return server;
	}

	private static void handle(DriverAPI driver, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		ResponseAPI response;
		// Every method other than POST, not only GET, goes to executeGetForUI; a POST body is read
		// whole into memory first.
		if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
			byte[] body;
			try (InputStream in = exchange.getRequestBody()) {
				body = in.readAllBytes();
			}
			response = driver.executePostForUI(path, body);
		} else {
			response = driver.executeGetForUI(path);
		}
		byte[] entity = response.getEntity() == null ? new byte[0] : response.getEntity();
		if (response.getMIME() != null) {
			exchange.getResponseHeaders().set("Content-Type", response.getMIME());
		}
		if (response.getHeaders() != null) {
			response.getHeaders().forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
		}
		// Headers must be set before sendResponseHeaders; a length of -1 tells HttpServer there is
		// no body, otherwise the exact byte count is sent. Driver headers are applied after
		// Content-Type, so they can override it.
		exchange.sendResponseHeaders(response.getStatus(), entity.length == 0 ? -1 : entity.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(entity);
		}
	}

	private void usage() {
		out.println("Usage: java -cp <jar> " + driverClass.getName()
				+ " --options | --types | --version | --config [port]");
	}
}
