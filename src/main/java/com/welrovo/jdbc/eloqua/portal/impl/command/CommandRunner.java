/*
 * Runs the driver's command-line commands. run takes the command from the first argument, finds
 * the registered instance of the driver class and passes the remaining arguments to that driver's
 * command methods, writing output to the given stream. --config starts a local HTTP server whose
 * handler forwards each GET or POST to the driver and copies its response back; the server is kept
 * for getPortal.
 */
package com.welrovo.jdbc.eloqua.portal.impl.command;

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
import java.util.Collections;

/**
 * The command line of the driver: --options (connection properties), --typemetadata (native
 * types as JSON) and --config [--port N], which serves the config portal (the driver's UI
 * requests) on this machine.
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

	public HttpServer getPortal() {
		return portal;
	}

	/** Runs the command of args; answers 0 where it ran, 1 otherwise. */
	public int run(String[] args) {
		if (args == null || args.length == 0) {
			return usage();
		}
		DriverAPI d = driver();
		// For ["--config", "--port", "8080"], rest is ["--port", "8080"].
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
			case "--server":
				d.commandServer(rest);
				return 0;
			case "--config":
				// Only no arguments or exactly "--port N" pass; "--port" alone or any extra word
				// prints the usage.
				if (rest.length != 0 && !(rest.length == 2 && rest[0].equals("--port"))) {
					return usage();
				}
				// Port 0 lets the system choose a free port, which the printed address reads back
				// from the server; a non-numeric N throws NumberFormatException, which is caught
				// below and gives 1.
				portal = servePortal(d, rest.length == 2 ? Integer.parseInt(rest[1]) : 0);
				out.println("Config portal of " + d.getDriverFullName() + " at http://localhost:" + portal.getAddress().getPort() + "/");
				return 0;
			default:
				return usage();
			}
		} catch (IOException | RuntimeException e) {
			// Each failing command prints only its message and gives exit code 1.
			out.println(e.getMessage());
			return 1;
		}
	}

	private DriverAPI driver() {
		try {
			Class.forName(driverClass.getName(), true, driverClass.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		for (Driver d : Collections.list(DriverManager.getDrivers())) {
			if (driverClass.isInstance(d)) {
				return (DriverAPI) d;
			}
		}
		throw new IllegalStateException(driverClass.getName() + " is not registered");
	}

	/** GET and POST /PATH go to the driver's executeGetForUI / executePostForUI. */
	private static HttpServer servePortal(DriverAPI d, int port) throws IOException {
		// Binding to the loopback address makes the portal reachable only from this machine;
		// backlog 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			// try-with-resources closes the exchange on every path, including the early 405
			// return.
			try (HttpExchange x = exchange) {
				boolean post = x.getRequestMethod().equals("POST");
				if (!post && !x.getRequestMethod().equals("GET")) {
					x.sendResponseHeaders(405, -1);
					return;
				}
				String path = x.getRequestURI().getPath();
				ResponseAPI r = post ? d.executePostForUI(path, x.getRequestBody().readAllBytes()) : d.executeGetForUI(path);
				// Content-Type is set first, so a Content-Type among the driver's own headers
				// replaces it.
				x.getResponseHeaders().set("Content-Type", r.getMIME());
				r.getHeaders().forEach((k, v) -> x.getResponseHeaders().set(k, v));
				byte[] entity = r.getEntity();
				// A length of -1 declares no body, so an empty entity sends headers only;
				// otherwise the exact length is declared before the write.
				x.sendResponseHeaders(r.getStatus(), entity.length == 0 ? -1 : entity.length);
				try (OutputStream os = x.getResponseBody()) {
					os.write(entity);
				}
			}
		});
		server.start();
		return server;
	}

	private int usage() {
		out.println("usage: java " + driverClass.getName()
				+ " --options | --typemetadata | --config [--port N]");
		return 1;
	}
}
