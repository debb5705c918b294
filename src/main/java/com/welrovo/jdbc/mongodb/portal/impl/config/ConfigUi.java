package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import org.json.JSONObject;
import com.ellefen.portal.api.Caller;

import java.awt.Desktop;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.concurrent.CountDownLatch;

public class ConfigUi extends Thread {
    private int timeoutSeconds = 120;
    final static int MAX_SESSION_SECONDS = 3600;

    final BaseDriver driver;
    final String driverRootName;
    final Caller caller;

    public ConfigUi(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
        this.driverRootName = driver.getDriverRootName();
    }

    final CountDownLatch doneLatch = new CountDownLatch(1);
    volatile boolean stopped = false;
    InetAddress localAddress = null;

    ServerSocket serverSocket = null;
    long expiryMillis;
    int requestId;
    String token;
    JSONObject parameters = new JSONObject();

    private static final int PORT_MIN = 49152;
    private static final int PORT_MAX = 61000;

    public int startServer(int optionPort, int optionTimeout,
                           String optionLaunchPath) {
        timeoutSeconds = optionTimeout > 0 ? optionTimeout : timeoutSeconds;
        try {
            // Only listen on the loopback interface.
            localAddress = InetAddress.getByName(null);
        } catch (UnknownHostException ex) {
            ex.printStackTrace(System.err);
        }
        while (serverSocket == null) {
            try {
                serverSocket = new ServerSocket((optionPort == 0) ?
                        randomPort() : optionPort, 0, localAddress);
                serverSocket.setSoTimeout(getTimeoutSeconds() * 1000);
            } catch (Exception ex) {
                // a random port is retried until a socket is bound; a given port fails at once
                if (optionPort != 0) {
                    throw new IllegalStateException(ex);
                }
            }
        }

        // Make sure we initialize and save the server port.
        driver.enableOAuthForUI(serverSocket.getLocalPort());

        extendExpiry(getTimeoutSeconds());
        start();

        openBrowser(resolveLaunchPath(driver, caller, optionLaunchPath));
        return serverSocket.getLocalPort(); // get the dynamically generated
        // port if needed.
    }

    /**
     * Use SecureRandom to get a semi-random port number in the dynamic port
     * range.
     *
     * @return a more random port number.
     */
    private static int randomPort() {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[8]);
        buffer.putLong(System.currentTimeMillis());
        SecureRandom random = new SecureRandom(buffer.array());
        // Choose a number from the appropriate range
        return random.nextInt(PORT_MAX - PORT_MIN + 1) + PORT_MIN;
    }

    /**
     * Server loop: accepts requests until stopped or expired.
     */
    @Override
    public void run() {
        Thread.currentThread().setName(driverRootName + ' ' +
                (caller == Caller.ODBC ? "ODBC" : "JDBC") + " Portal");
        boolean last = false;
        while (!last) {
            if (remainingSeconds() <= 0) {
                break;
            }
            try {
                Socket socket = serverSocket.accept();
                // the first request accepted after the quit is the last one served
                last = stopped;
                new PortalRequestHandler(this, socket)
                        .start();
            } catch (IOException ex) {
                break;
            }
        }
        doneLatch.countDown();
    }

    /**
     * Wait for the thread to finish execution before returning to the caller.
     */
    public void awaitCompletion() {
        try {
            doneLatch.await();
        } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Perform best-efforts to launch the OS browser to the appropriate page.
     *
     * @param launchPath the path to the config page.
     */
    private void openBrowser(String launchPath) {
        try {
            URI uri = new URI(String.format("http://%s:%d/%s",
                    localAddress.getHostAddress(), serverSocket.getLocalPort(),
                    launchPath));
            Desktop.getDesktop().browse(uri);
        } catch (UnsupportedOperationException ex) {
            // Browsing is not supported (no desktop): the user opens the page
            // at the address the command prints, and the server runs until the
            // page's quit or its time-out.
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        } catch (URISyntaxException ex) {
            ex.printStackTrace(System.err);
        }
    }

    private synchronized int remainingSeconds() {
        return (int) ((expiryMillis - System.currentTimeMillis()) / 1000);
    }

    /**
     * Extends (only) the expiry time by the given number of seconds, as long
     * as less than the maximum session time remains.
     */
    synchronized void extendExpiry(int timeoutSecs) {
        if (remainingSeconds() < MAX_SESSION_SECONDS) {
            expiryMillis = Math.max(
                    expiryMillis,
                    System.currentTimeMillis() + timeoutSecs * 1000L);
        }
    }

    /**
     * Attempt to apply the timeout.
     *
     * @param timeoutSecs the timeout to apply
     * @param attempts    the number of attempts to try before giving up.
     * @return whether the timeout was successfully applied.
     */
    synchronized boolean applyTimeout(int timeoutSecs, int attempts) {
        while (attempts >= 0) {
            boolean ok = false;
            try {
                // Only reset the timeout when the value changes.
                if (timeoutSecs * 1000 != serverSocket.getSoTimeout()) {
                    serverSocket.setSoTimeout(timeoutSecs * 1000);
                }
                ok = true; // success
            } catch (Exception ignore) {
                sleepUninterruptibly(100);
            }
            if (ok) {
                return true;
            }
            --attempts;
        }
        return false;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * Basic utility to perform a wait without interruption.
     *
     * @param millis The time to wait
     */
    public static void sleepUninterruptibly(long millis) {
        long deadline = System.currentTimeMillis() + millis;

        while (millis > 0) {
            try {
                Thread.sleep(millis);
                millis = 0;
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                millis = deadline - System.currentTimeMillis();
            }
        }
    }

    public void parseData(int requestId, char[] token, char[] data) {
        this.requestId = requestId;
        this.token = new String(token);

        // data holds NUL-separated name/value pairs
        StringBuilder b = new StringBuilder();
        String paramName = null;
        for (char c : data) {
            if (c == 0) {
                if (paramName == null) {
                    paramName = b.toString();
                } else {
                    this.parameters.put(paramName, b.toString());
                    paramName = null;
                }
                b.setLength(0);
                continue;
            }
            b.append(c);
        }
    }

    public static String resolveLaunchPath(BaseDriver driver, Caller caller,
                                           String launchPath) {
        if (launchPath == null) {
            launchPath = driver.getUILaunchPath();
        }
        if (launchPath == null) {
            launchPath = caller == Caller.ODBC
                    ? "odbc.html" : "jdbc.html";
        }
        return launchPath;
    }
}
