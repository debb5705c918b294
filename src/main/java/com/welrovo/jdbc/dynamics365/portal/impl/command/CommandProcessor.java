/*
 * Turns command-line arguments into calls on the driver whose class it is given, and writes
 * results to a print stream. Each run with arguments first loads the driver class and finds its
 * registered instance, then dispatches on the first argument. An unknown or incomplete command
 * prints usage and yields 1. The --config command starts a loopback HTTP server that passes each
 * request's path, and a POST's body, to the driver's UI methods, then writes the driver's response
 * back.
 */
package com.welrovo.jdbc.dynamics365.portal.impl.command;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.ResponseAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welrovo.jdbc.dynamics365.phoenix.api.PhoenixDriver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.DriverManager;

/**
 * The command line of a driver:
 * <pre>
 *   --options                 list the connection properties
 *   --typemetadata            print the SQL types as JSON
 *   --config [--port N]       run the config portal (GET /properties, /types; POST /test)
 * </pre>
 * Other commands are handed to the driver's command methods; without arguments it prints usage.
 */
public class CommandProcessor {
    /**
     * Class of the driver to load and look up; the registered driver must be an instance of it.
     */
    private final Class<?> driverClass;
    private final PrintStream out;

    public CommandProcessor(Class<?> driverClass) {
        // Output defaults to standard out.
        this(driverClass, System.out);
    }

    public CommandProcessor(Class<?> driverClass, PrintStream out) {
        this.driverClass = driverClass;
        this.out = out;
    }

    private PhoenixDriver driver() {
        try {
            // Loads and initializes the class with its own class loader, so a driver that
            // registers itself in a static initializer is listed by DriverManager before the
            // lookup below.
            Class.forName(driverClass.getName(), true, driverClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Takes the first registered driver that is an instance of driverClass. If none is found,
        // it throws IllegalStateException, which run does not catch.
        return (PhoenixDriver) DriverManager.drivers().filter(driverClass::isInstance).findFirst()
                .orElseThrow(() -> new IllegalStateException("driver not registered"));
    }

    /** Runs the command; answers the exit status (0 for success). */
    public int run(String[] args) {
        // Without arguments the driver is never looked up; only usage is printed.
        if (args == null || args.length == 0) {
            return usage();
        }
        PhoenixDriver d = driver();
        try {
            switch (args[0]) {
                case "--options":
                    d.commandOptions(Caller.JDBC, out);
                    return 0;
                case "--typemetadata":
                    out.println(d.commandTypeMetadata());
                    return 0;
                case "--dita":
                    // The first argument defaults to the current directory and the second to null
                    // when they are absent.
                    d.commandDitaModel(args.length > 1 ? args[1] : ".", args.length > 2 ? args[2] : null, null, null);
                    return 0;
                case "--rectozip":
                    // --rectozip needs at least two arguments after the command; with fewer, usage
                    // is printed.
                    if (args.length < 3) {
                        return usage();
                    }
                    d.commandRecToZip(args[1], args[2], args.length > 3 ? args[3] : null, out);
                    return 0;
                case "--server":
                    // Everything after the command word is passed on.
                    d.commandServer(java.util.Arrays.copyOfRange(args, 1, args.length));
                    return 0;
                case "--config":
                    // A port is read only from the exact form --config --port N; otherwise 0 lets
                    // the system pick a free port, and the printed URL shows the port actually
                    // bound. A non-numeric N throws NumberFormatException, caught below as an
                    // IllegalArgumentException. The method returns 0 while the server keeps
                    // running on its own threads.
                    HttpServer server = startPortal(d, args.length > 2 && args[1].equals("--port") ? Integer.parseInt(args[2]) : 0);
                    out.println("Config portal at http://localhost:" + server.getAddress().getPort() + "/");
                    return 0;
                default:
                    return usage();
            }
        } catch (IllegalArgumentException | IOException e) {
            // Failures print only the exception message and give exit status 1.
            out.println(e.getMessage());
            return 1;
        }
    }

    /** Serves the driver's portal requests on the loopback address; the server runs until stopped. */
    public static HttpServer startPortal(PhoenixDriver d, int port) throws IOException {
        // Binding to the loopback address means the portal is reachable only from the same host; a
        // backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            // Any method other than POST is handled as a GET. A POST's whole body is read into
            // memory before the driver is called.
            ResponseAPI r = "POST".equals(ex.getRequestMethod())
                    ? d.executePostForUI(ex.getRequestURI().getPath(), ex.getRequestBody().readAllBytes())
                    : d.executeGetForUI(ex.getRequestURI().getPath());
            reply(ex, r);
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange ex, ResponseAPI r) throws IOException {
        // A null entity is sent as an empty body.
        byte[] body = r.getEntity() == null ? new byte[0] : r.getEntity();
        // Content-Type is set before the driver's own headers, so a Content-Type among them
        // replaces this one.
        ex.getResponseHeaders().set("Content-Type", r.getMIME());
        r.getHeaders().forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        // A length of -1 tells HttpServer that no body follows; otherwise the exact byte count is
        // declared.
        ex.sendResponseHeaders(r.getStatus(), body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private int usage() {
        out.println("usage: java " + driverClass.getName()
                + " --options | --typemetadata | --config [--port N]");
        return 1;
    }
}
