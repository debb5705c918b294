/*
 * Runs an HTTP server bound to the loopback address that hands each request to the driver's UI
 * methods and writes back the status, headers and body of the ResponseAPI they return. start must
 * be called first: it binds the server, installs the single handler for every path and prints the
 * port. getPort only works after that. stop, called directly or by POST /shutdown, halts the
 * server and counts down a one-shot latch, which releases every thread blocked in join.
 */
package com.welrovo.jdbc.sforce.phoenix.api;

import com.ellefen.portal.api.ResponseAPI;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

/**
 * The config portal of a driver: an HTTP server on this machine that answers GET and POST through
 * the driver's executeGetForUI and executePostForUI. Arguments: --port N (0 picks a free port);
 * POST /shutdown stops it.
 */
public class PortalServer {
    private final PhoenixDriver driver;
    private HttpServer server;
    /**
     * Counted down once by stop; join waits on it, so join returns even when stop ran before
     * start.
     */
    private final CountDownLatch stopped = new CountDownLatch(1);

    public PortalServer(PhoenixDriver driver) {
        this.driver = driver;
    }

    public PortalServer start(String[] args) throws IOException {
        int port = 0;
        // The loop stops one short of the end so args[i + 1] always exists; a trailing "--port"
        // with no value is ignored, and the last pair wins, e.g. {"--port", "8080"} gives 8080.
        for (int i = 0; args != null && i < args.length - 1; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            }
        }
        // Binding to loopback keeps the portal reachable only from this machine; with port 0 the
        // system picks the port, which getPort then reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            ResponseAPI r;
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body;
                try (InputStream in = ex.getRequestBody()) {
                    body = in.readAllBytes();
                }
                // The body is read for every POST, /shutdown included; the 204 is sent and the
                // exchange closed before stop() so the caller gets its answer.
                if (path.equals("/shutdown")) {
                    ex.sendResponseHeaders(204, -1);
                    ex.close();
                    stop();
                    return;
                }
                r = driver.executePostForUI(path, body);
            } else {
                r = driver.executeGetForUI(path);
            }
            // A null entity counts as empty, and length -1 tells HttpServer there is no body, so
            // the stream is written only when bytes exist.
            byte[] entity = r.getEntity() == null ? new byte[0] : r.getEntity();
            ex.getResponseHeaders().set("Content-Type", r.getMIME());
            // These run after Content-Type is set, so a Content-Type in the driver's headers
            // replaces the MIME value.
            r.getHeaders().forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.sendResponseHeaders(r.getStatus(), entity.length == 0 ? -1 : entity.length);
            if (entity.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(entity);
                }
            }
            ex.close();
        });
        server.start();
        System.out.println(driver.getDriverRootName() + " portal at http://localhost:" + getPort() + "/");
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        // server is null until start, yet the latch still counts down so join callers are
        // released.
        if (server != null) {
            server.stop(0);
        }
        stopped.countDown();
    }

    public void join() throws InterruptedException {
        stopped.await();
    }
}
