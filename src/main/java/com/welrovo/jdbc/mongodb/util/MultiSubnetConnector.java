/*
 * Opens a TCP socket to a host name that may resolve to several addresses, by racing connection
 * attempts to the addresses and keeping the first that succeeds. connect resolves the name and,
 * depending on useNioConnect, either hands every address to connectNioAddresses or tries IPv4
 * through the selector first and then IPv6 through a plain socket or connectThreadedAddresses.
 * connectThreadedAddresses runs one ConnectTask per address on a shared pool; each task reports to
 * onConnectResult on a per-call instance whose state, locks and connectedSocket record a single
 * winner. Rounds repeat with a doubling per-round timeout until a socket is found or the budget
 * runs out.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MultiSubnetConnector {
    private static final ThreadPoolExecutor connectExecutor;
    private static final int MAX_ADDRESSES = 64;
    /**
     * stateLock guards the changes to state, failedCount and connectedSocket; waitLock is the
     * monitor the calling thread waits on and tasks notify.
     */
    private final Object stateLock;
    private final Object waitLock;
    /**
     * Volatile so tasks and the waiting caller can check it without a lock; after construction it
     * moves from UNKNOWN to SUCCESS or FAILURE only under stateLock.
     */
    private volatile ConnectState state;
    private int totalAddresses;
    private int failedCount;
    private volatile Socket connectedSocket;
    static final int MIN_TIMEOUT_MS = 1000;

    /**
     * False when either property is unknown or for a version containing 1.6 on Windows, true
     * otherwise.
     */
    private static boolean isJavaVersionSupported(String osName, String javaVersion) {
        if (osName == null)
            return false;
        if (javaVersion == null)
            return false;
        if (javaVersion.contains("1.6") && osName.indexOf("Windows") != -1)
            return false;
        return true;
    }

    /**
     * Reads a system property inside a privileged block; any Throwable, such as a
     * SecurityException, yields null instead of propagating.
     */
    private static String getSystemProperty(final String propertyName) {
        String property;
        try {
            property = (String)AccessController.doPrivileged(new PrivilegedAction() {
                private String readProperty() {
                    return System.getProperty(propertyName);
                }

                public Object run() {
                    return readProperty();
                }
            });
        } catch (Throwable e) {
            property = null;
        }
        return property;
    }

    /**
     * Returns a connected socket with its read timeout taken from LOGINTIMEOUT. Throws
     * BufferException 1021 for an unknown host and 1020 for other failures, including an empty or
     * over-64 DNS answer and exhaustion of all rounds. props can be modified, because a
     * non-positive LOGINTIMEOUT is rewritten to 15.
     */
    public static Socket connect(String host, int port, Properties props) throws BufferException {
        Socket socket = null;
        Exception firstException = null;
        StringBuilder messageBuilder = new StringBuilder();
        // LOGINTIMEOUT is in seconds; an unparsable value throws before the assignment, so the
        // default of 15 stays.
        String str = (String)props.get("LOGINTIMEOUT");
        long loginTimeout = 15L;
        try {
            loginTimeout = (str != null) ? Long.parseLong(str) : 15L;
            if (loginTimeout <= 0L) {
                loginTimeout = 15L;
                props.setProperty("LOGINTIMEOUT", "15");
            }
        } catch (NumberFormatException nfe) {
        }
        long timeoutMillis = loginTimeout * 1000L;
        // Start with the largest halving of the total timeout below one second, doubling it on each round
        long selectExponent;
        for (selectExponent = timeoutMillis; selectExponent >= 1000L; selectExponent /= 2L);
        boolean hasTriedHalfConnectTimeout = false;
        // With the default 15 s budget, 15000 halves down to 937, which runs twice, then 1874,
        // 3748 and 7496; doubling to 14992 exceeds 7500 and ends the loop, so no round gets more
        // than half the budget.
        while (selectExponent <= timeoutMillis / 2L) {
            InetAddress[] inetAddresses;
            try {
                // The name is resolved again on every round, so a changed DNS answer is used on
                // the next round; a resolution error ends the whole call rather than the round.
                inetAddresses = InetAddress.getAllByName(host);
                if (inetAddresses.length == 0)
                    throw new BufferException(1020, new String[] { host,
                            String.valueOf(port),
                            "DNS servers didn't return any IP address corresponding to designated server host." });
                if (inetAddresses.length > 64)
                    throw new BufferException(1020, new String[] { host,
                            String.valueOf(port),
                            "DNS servers returned more than 64 IP addresses corresponding to designated server host. It is not supported." });
            } catch (UnknownHostException unknownHostException) {
                throw new BufferException(1021, host);
            } catch (Exception ex) {
                throw new BufferException(1020, new String[] { host,
                        String.valueOf(port),
                        ex.getMessage() });
            }
            try {
                if (useNioConnect()) {
                    socket = connectNioAddresses(inetAddresses, port,
                            selectExponent, host, messageBuilder);
                } else {
                    // Addresses are split by family so IPv4 is tried first through the selector
                    // and IPv6 only if that produced no socket.
                    LinkedList ipv4Addresses = new LinkedList();
                    LinkedList ipv6Addresses = new LinkedList();
                    for (InetAddress inetAddress : inetAddresses) {
                        if (inetAddress instanceof Inet4Address) {
                            ipv4Addresses.add((Inet4Address)inetAddress);
                        } else if (inetAddress instanceof Inet6Address) {
                            ipv6Addresses.add((Inet6Address)inetAddress);
                        }
                    }
                    if (!ipv4Addresses.isEmpty()) {
                        socket = connectNioAddresses((InetAddress[])ipv4Addresses
                                .toArray(new InetAddress[0]), port, selectExponent, host,
                                messageBuilder);
                    }
                    if (socket == null && !ipv6Addresses.isEmpty())
                        if (ipv6Addresses.size() == 1) {
                            final Socket singleSocket = new Socket();
                            InetSocketAddress inetSocketAddress = new InetSocketAddress(
                                    (InetAddress)ipv6Addresses
                                    .get(0), port);
                            int timeout = (int)selectExponent;
                            try {
                                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                                    public Object run() throws Exception {
                                        singleSocket.connect(inetSocketAddress, timeout);
                                        return null;
                                    }
                                });
                                socket = singleSocket;
                            } catch (Exception connectEx) {
                                try {
                                    singleSocket.close();
                                } catch (IOException ioException) {}
                            }
                        } else {
                            socket = connectThreadedAddresses(ipv6Addresses, port,
                                    selectExponent, host, messageBuilder);
                        }
                }
            } catch (Exception ex) {
                // Failures from any path only add to messageBuilder, which keeps growing across
                // rounds and becomes the root cause text of the final exception.
                messageBuilder.append(" : " + ex.getMessage());
            }
            if (socket != null) {
                // SO_TIMEOUT is set only on the winning socket, just before it is returned.
                applyLoginTimeout(socket, props);
                return socket;
            }
            // A sub-second timeout is tried twice before it is doubled
            if (selectExponent < 1000L) {
                if (!hasTriedHalfConnectTimeout) {
                    hasTriedHalfConnectTimeout = true;
                    continue;
                }
            }
            selectExponent *= 2L;
        }
        String error = "No active server instance found listening on the specified port number within the time designated in AlwaysOn Availability Group.";
        if (messageBuilder.length() > 0)
            error = error + " Root cause " + messageBuilder.toString();
        throw new BufferException(1020, new String[] { host,
                String.valueOf(port), error });
    }

    /**
     * Starts a non-blocking connect to every address, then waits on one Selector until a channel
     * completes, every started channel has failed, or timeout milliseconds pass. Returns a new
     * blocking Socket to the winning endpoint, or null; errors go into messageBuilder and every
     * channel is closed before return.
     */
    private static Socket connectNioAddresses(InetAddress[] inetAddresses, int port, long timeout, String host, StringBuilder messageBuilder) {
        Selector selector = null;
        LinkedList<SocketChannel> allChannels = new LinkedList<>();
        Socket socketToReturn = null;
        SocketChannel channelToReturn = null;
        try {
            selector = Selector.open();
            for (final InetAddress inetAddress : inetAddresses) {
                final SocketChannel newChannel = SocketChannel.open();
                allChannels.add(newChannel);
                newChannel.configureBlocking(false);
                // Interest set 8 is SelectionKey.OP_CONNECT, so select wakes when a pending
                // connect finishes or fails.
                newChannel.register(selector, 8);
                try {
                    AccessController.doPrivileged(new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            newChannel.connect(new InetSocketAddress(inetAddress, port));
                            return null;
                        }
                    });
                } catch (Exception connectEx) {
                    // An address whose connect call throws at once is dropped from allChannels, so
                    // it is neither waited on nor counted in numAddressesLeft.
                    messageBuilder.append(" : " + connectEx.getMessage());
                    allChannels.remove(newChannel);
                    try {
                        newChannel.close();
                    } catch (IOException ignored) {}
                }
            }
            long startTime = System.currentTimeMillis();
            long endTime = startTime + timeout;
            long waitTime = timeout;
            int numAddressesLeft = allChannels.size();
            // Each pass waits only for what remains before endTime; it stops on a winner, at the
            // deadline, or once every started channel has failed.
            while (waitTime > 0L && channelToReturn == null && numAddressesLeft > 0) {
                if (selector.select(waitTime) != 0) {
                    Iterator keys = selector.selectedKeys().iterator();
                    while (keys.hasNext()) {
                        SelectionKey key = (SelectionKey)keys.next();
                        SocketChannel keyChannel = (SocketChannel)key.channel();
                        try {
                            // A throwing finishConnect means that address failed: its channel is
                            // closed, its key cancelled and it is counted off. A normal return is
                            // taken as the winner, and break leaves the other selected keys
                            // unread.
                            keyChannel.finishConnect();
                            channelToReturn = keyChannel;
                            break;
                        } catch (IOException e) {
                            keyChannel.close();
                            key.cancel();
                            keys.remove();
                            numAddressesLeft--;
                        }
                    }
                }
                startTime = System.currentTimeMillis();
                waitTime = endTime - startTime;
            }
        } catch (Exception e) {
            messageBuilder.append(" : " + e.getMessage());
            if (channelToReturn != null) {
                try {
                    if (channelToReturn.socket() != null)
                        channelToReturn.socket().close();
                } catch (IOException ignored) {
                }
                try {
                    channelToReturn.close();
                } catch (IOException ignored) {}
            }
        } finally {
            // Runs on success, failure and exception alike: the selector and every channel except
            // the winner are closed.
            try {
                selector.close();
            } catch (IOException ignored) {}
            for (SocketChannel channel : allChannels) {
                if (channel != channelToReturn) {
                    try {
                        if (channel.socket() != null)
                            channel.socket().close();
                    } catch (IOException ignored) {}
                    try {
                        channel.close();
                    } catch (IOException ignored) {}
                }
            }
        }
        // Only the winner's remote address is kept: a fresh blocking Socket connects to that
        // endpoint with no timeout argument, the channel is then closed, and a failure of this
        // second connect makes the result null.
        if (channelToReturn != null && channelToReturn.socket() != null) {
            InetSocketAddress endpoint = (InetSocketAddress)channelToReturn
                    .socket().getRemoteSocketAddress();
            try {
                socketToReturn = new Socket();
                socketToReturn.connect(endpoint);
            } catch (Exception e) {
                socketToReturn = null;
                messageBuilder.append(" : " + e.getMessage());
            }
            try {
                channelToReturn.socket().close();
            } catch (IOException ignored) {
            }
            try {
                channelToReturn.close();
            } catch (IOException ignored) {}
        }
        return socketToReturn;
    }

    /**
     * Races blocking connects to several IPv6 addresses on the shared pool, bounded by timeout,
     * and returns the first connected socket or null. A new MultiSubnetConnector per call holds
     * the shared result, so concurrent calls do not see each other's tasks.
     */
    private static Socket connectThreadedAddresses(LinkedList<Inet6Address> inetAddresses, int port, long timeout, String host, StringBuilder messageBuilder) {
        LinkedList<Socket> allSockets = new LinkedList<>();
        LinkedList<ConnectTask> allTasks = new LinkedList<>();
        MultiSubnetConnector connector = new MultiSubnetConnector();
        try {
            connector.totalAddresses = inetAddresses.size();
            for (InetAddress inetAddress : inetAddresses) {
                Socket newSocket = new Socket();
                allSockets.add(newSocket);
                InetSocketAddress inetSocketAddress = new InetSocketAddress(inetAddress, port);
                allTasks.add(connector.new ConnectTask(newSocket, inetSocketAddress, timeout, connector));
            }
            // waitLock is held while tasks are submitted, so a task that finishes early blocks in
            // onConnectResult until this thread has checked state or entered wait, and its notify
            // is not lost.
            synchronized (connector.waitLock) {
                for (ConnectTask task : allTasks) {
                    connectExecutor.execute(task);
                }
                long startTime = System.currentTimeMillis();
                long endTime = startTime + timeout;
                // state is checked again after every wake and the remaining time recomputed, so an
                // early or spurious wakeup does not shorten the wait.
                for (long waitTime = timeout;
                        waitTime > 0L && connector.state
                        .equals(ConnectState.UNKNOWN); waitTime = endTime - startTime) {
                    connector.waitLock.wait(waitTime);
                    startTime = System.currentTimeMillis();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            messageBuilder.append(" : " + e.getMessage());
        } catch (Exception e) {
            messageBuilder.append(" : " + e.getMessage());
        } finally {
            // Marking the attempt FAILURE under stateLock stops a task that reports later from
            // installing a socket; the outer check skips the lock when a result already exists.
            if (connector.state.equals(ConnectState.UNKNOWN))
                synchronized (connector.stateLock) {
                    if (connector.state.equals(ConnectState.UNKNOWN))
                        connector.state = ConnectState.FAILURE;
                }
            // Every socket but the winner is closed, including ones whose tasks are still
            // connecting.
            for (Socket socket : allSockets) {
                try {
                    if (socket != connector.connectedSocket)
                        socket.close();
                } catch (IOException ignored) {}
            }
        }
        return connector.connectedSocket;
    }

    /**
     * Records one task's outcome. The first success seen while state is UNKNOWN becomes
     * connectedSocket; once state is decided, later reports change nothing. When state leaves
     * UNKNOWN the caller is notified, with waitLock taken inside stateLock.
     */
    private void onConnectResult(Socket socket, Exception ex) {
        if (this.state.equals(ConnectState.UNKNOWN)) {
            synchronized (this.stateLock) {
                if (this.state.equals(ConnectState.UNKNOWN) &&
                        ex == null &&
                        this.connectedSocket == null) {
                    this.connectedSocket = socket;
                    this.state = ConnectState.SUCCESS;
                }
                // failedCount is raised for every report; with three addresses and three failed
                // reports state becomes FAILURE, which wakes the caller without waiting out the
                // timeout.
                this.failedCount++;
                if (this.failedCount >= this.totalAddresses &&
                        this.state.equals(ConnectState.UNKNOWN))
                    this.state = ConnectState.FAILURE;
                if (!this.state.equals(ConnectState.UNKNOWN))
                    synchronized (this.waitLock) {
                        this.waitLock.notify();
                    }
            }
        }
    }

    /**
     * Parses LOGINTIMEOUT as connect does, using 15 for absent, non-positive or unparsable values;
     * "30" gives an SO_TIMEOUT of 30000 ms. A failure to set it is ignored.
     */
    private static void applyLoginTimeout(Socket socket, Properties info) {
        int iTimeout = 15;
        String sTimeout = (String)info.get("LOGINTIMEOUT");
        try {
            iTimeout = (sTimeout != null) ? Integer.parseInt(sTimeout) : 15;
            if (iTimeout <= 0)
                iTimeout = 15;
        } catch (NumberFormatException e) {
            iTimeout = 15;
        }
        try {
            socket.setSoTimeout(iTimeout * 1000);
        } catch (Exception exception) {}
    }

    /**
     * Selector connects are used unless java.vendor is unreadable or blank, or an Oracle or Sun
     * runtime fails isJavaVersionSupported; other vendors get true.
     */
    private static boolean useNioConnect() {
        String vendor = getSystemProperty("java.vendor");
        if (vendor == null || vendor.trim().equals(""))
            return false;
        if (vendor.contains("Oracle") || vendor.contains("Sun")) {
            String osName = getSystemProperty("os.name");
            String javaVersion = getSystemProperty("java.version");
            return isJavaVersionSupported(osName, javaVersion);
        }
        return true;
    }

    static {
        // Core size 0 with a SynchronousQueue hands each task straight to an idle thread or a new
        // one, so all addresses start at once; idle threads end after 5 seconds.
        connectExecutor = new ThreadPoolExecutor(0, 2147483647, 5L, TimeUnit.SECONDS, new SynchronousQueue());
    }

    public MultiSubnetConnector() {
        this.stateLock = new Object();
        this.waitLock = new Object();
        this.state = ConnectState.UNKNOWN;
        this.totalAddresses = 0;
        this.failedCount = 0;
        this.connectedSocket = null;
    }

    private enum ConnectState {
        UNKNOWN, SUCCESS, FAILURE;
    }

    /**
     * Connects one socket to one address with the given timeout and reports success or the
     * exception to its owner.
     */
    private final class ConnectTask implements Runnable {
        private final Socket socket;
        private final MultiSubnetConnector owner;
        private final InetSocketAddress address;
        private final long timeoutMs;

        ConnectTask(Socket socket, InetSocketAddress address, long timeoutMs, MultiSubnetConnector parent) {
            this.socket = socket;
            this.address = address;
            this.timeoutMs = timeoutMs;
            this.owner = parent;
        }

        public void run() {
            Exception ex = null;
            // An attempt already decided skips the connect entirely and sends no report.
            if (this.owner.state.equals(ConnectState.UNKNOWN)) {
                try {
                    AccessController.doPrivileged(
                            new PrivilegedExceptionAction<Object>() {
                                public Object run() throws Exception {
                                    MultiSubnetConnector.ConnectTask.this.socket.connect(MultiSubnetConnector.ConnectTask.this.address, (int)MultiSubnetConnector.ConnectTask.this.timeoutMs);
                                    return null;
                                }
                            }
                    );
                } catch (Exception e) {
                    ex = e;
                    // A failed socket is closed before reporting, so nothing stays open for it.
                    try {
                        this.socket.close();
                    } catch (IOException ioException) {}
                }
                this.owner.onConnectResult(this.socket, ex);
            }
        }
    }
}
