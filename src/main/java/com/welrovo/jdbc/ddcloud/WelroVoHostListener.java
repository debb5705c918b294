/*
 * Runs a background thread that binds a plain or SSL server socket on a fixed port and passes each
 * accepted socket to a new WelroVoMakeHostConnection task on the supplied executor. run retries
 * the bind every five seconds until it succeeds or shutdown is set. It then loops on accept until
 * the socket is closed or shutdown is requested, and after that binds again. shutdownServer sets
 * the flag, interrupts the listener thread and closes the socket under syncObject, which ends a
 * blocked accept with an exception. For SSL sockets, any enabled protocol or cipher suite that
 * matches one of the configured regular expressions is removed before the socket is used.
 */
package com.welrovo.jdbc.ddcloud;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public class WelroVoHostListener extends Thread{
    
    /**
     * Set only by shutdownServer and read by both loops in run; it also silences warnings for
     * exceptions that the shutdown close itself causes.
     */
    boolean                     shutdown = false;
    /**
     * Static, so all instances share it; run stores the running thread here so that shutdownServer
     * can interrupt it, which means run must have started before shutdownServer is called.
     */
    static Thread              thread;
    final int                  port;
    SSLServerSocketFactory      sslServerSocketFactory;
    final boolean               usingSSL;
    private ServerSocket        serverSocket;
    /**
     * Lock held whenever serverSocket is replaced or closed, so that the listener thread and
     * shutdownServer never work on the socket at the same time.
     */
    private Object              syncObject = new Object();
    static final int            CONNECT_RETRY_WAIT_SECS = 5;
    private ExecutorService     executorService;
    private final Logger        logger = Logger.getLogger("datadirect.jdbc.ddhybrid.onpremise.common");
    final String                  runningInfo;
    final String                  connectedInfo;
    final String                  waitingInfo;
    /**
     * Both arrays hold regular expressions that must match a whole protocol or cipher name, as
     * String.matches requires.
     */
    String[]                    badProtocols;
    String[]                    badCiphers;
    
    /**
     * Constructs a WelroVoHostListener object.
     * 
     * @param port
     *      TCP port to listen on for incoming on-premise host connections.
     * @param usingSSL
     *      When true an SSL server socket is used.
     */
    public WelroVoHostListener(ExecutorService executorService, int port, boolean usingSSL, String[] badCiphers, String[] badProtocols) {
        this.port = port;
        this.executorService = executorService;
        this.usingSSL = usingSSL;
        this.badCiphers = badCiphers;
        this.badProtocols = badProtocols;
        // Builds the three log messages once, so the retry and accept loops do not rebuild them;
        // for port 9443 with SSL the first reads "...creating server socket
        // [port=9443][usingSSL=true]".
        StringBuilder sb = new StringBuilder();
        sb.append("OnPremiseHostListener.run() creating server socket [port=").append(port).append("][usingSSL=");
        sb.append(usingSSL).append(']');
        runningInfo = sb.toString();
        sb.setLength(0);
        sb.append("OnPremiseHostListener.run() bound server socket and begining to accept connections [port=").append(port);
        sb.append("][usingSSL=").append(usingSSL).append(']');
        connectedInfo = sb.toString();
        sb.setLength(0);
        sb.append("OnPremiseHostListener.run() could not bind to On-Premises port ").append(port);
        sb.append(", waiting ").append(CONNECT_RETRY_WAIT_SECS).append(" seconds before retrying to bind");
        waitingInfo = sb.toString();
    }
    
    /**
     * Shutdown the server thread, this will interrupt the server socket accept and stop accepting
     * new connections.
     */
    public void shutdownServer()
    {
        if (logger.isLoggable(Level.INFO))
            logger.info("WelroVoHostListener shutdownServer called");
        
        // Set before the interrupt and the close, so that when accept throws, the warning is
        // skipped and the loops exit instead of binding again.
        shutdown = true;
        
        // The interrupt ends the five-second retry sleep; a blocked accept is ended by closing the
        // socket below.
        thread.interrupt();
        synchronized(syncObject)
        {
            if (null != serverSocket)
            {
                try
                {
                    serverSocket.close();
                }
                catch (IOException e)
                {}
            }
        }
    }
    
    @Override
    public void run() {
        // Recorded first, so that shutdownServer can reach this thread while it waits or accepts.
        thread = this;
        if (usingSSL)
        {
            // Uses the JVM default SSL context; getSslServerSocket relies on this field being set
            // here before initListenerSocket runs.
            sslServerSocketFactory = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();
        }
        
        while (!shutdown)
        {
            if (logger.isLoggable(Level.INFO))
                logger.log(Level.INFO, runningInfo);
            
            initListenerSocket();

            // A null serverSocket means initListenerSocket could not bind, for example because the
            // port is in use.
            if (shutdown || null != serverSocket)
            {
                if (logger.isLoggable(Level.INFO))
                    logger.log(Level.INFO, connectedInfo);
            }
            else
            {
                if (logger.isLoggable(Level.INFO))
                    logger.log(Level.INFO, waitingInfo);
                try {
                    // Multiplies in long arithmetic: 5 * 1000L gives a 5000 ms wait.
                    Thread.sleep(CONNECT_RETRY_WAIT_SECS * 1000L);
                } 
                catch (InterruptedException e)
                {}
                // Goes back to the loop head, so the shutdown flag is checked again before the
                // next bind attempt.
                continue; 
            }
            
            // Leaves when shutdown is requested or the socket is closed or unbound; the socket is
            // then closed below, and the outer loop binds a new one unless shutting down.
            while (!shutdown && !serverSocket.isClosed() && serverSocket.isBound())
            {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "Starting accept");
                
                try {
                    // For an SSL socket, accept returns before any handshake; the handshake is
                    // done in the task's run on an executor thread, so a slow client does not
                    // block this loop.
                    Socket socket = serverSocket.accept();
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, "Socket accepted, starting new OnPremiseMakeHostConnection thread");
                    
                    try {
                        // Pool.get creates a fresh instance on each call, so no task object is
                        // shared between sockets.
                        WelroVoMakeHostConnection welroVoMakeHostConnection = WelroVoMakeHostConnection.Pool.get();
                        welroVoMakeHostConnection.setSocket(socket);
                        executorService.execute(welroVoMakeHostConnection);
                    }
                    catch (final RejectedExecutionException re)
                    {
                        // The executor refused the task, as an ExecutorService does after it has
                        // been shut down; the warning is skipped during shutdown.
                        if ((!shutdown) && (logger.isLoggable(Level.WARNING)))
                        {
                            logger.log(Level.WARNING, "RejectedExecutionException calling Main.executorService.execute(welroVoMakeHostConnection)", re);
                        }
                    }
                    
                } catch (IOException ex) {
                    // Closing the socket from shutdownServer makes accept throw here; the flag
                    // keeps this from being logged as a warning, and the loop condition then
                    // exits.
                    if ((!shutdown) && (logger.isLoggable(Level.WARNING)))
                    {
                        logger.log(Level.WARNING, "IoException in OnPremiseHostListener.run() calling SSLSocket.accept()", ex);
                    }
                }
            }
            
            // Closed and cleared under the lock, so that the next pass of the outer loop always
            // binds a new socket.
            synchronized(syncObject)
            {
                if (!serverSocket.isClosed())
                {
                    try {
                        serverSocket.close();
                    } catch (IOException e) {}
                    // Cleared only when this code closed the socket; a socket already closed by
                    // shutdownServer keeps its reference until initListenerSocket clears it.
                    serverSocket = null;
                }
            }
        }
        if (logger.isLoggable(Level.INFO))
            logger.info("WelroVoHostListener thread has ended");
    }
    
    /**
     * Creates the server socket, closing any previous one first.
     */
    void initListenerSocket() {
        
        // A non-null reference here is a socket left over from an earlier pass of run.
        if ((null != serverSocket) && logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, "WelroVoHostListener.initSocketListener() serverSocket is not null so cleaning it up.");
        
        // The whole replacement runs under the lock, so shutdownServer cannot close a socket that
        // is halfway through being replaced.
        synchronized(syncObject)
        {
            if (null != serverSocket)
            {
                if (!serverSocket.isClosed())
                {
                    try {
                        serverSocket.close();
                    } catch (IOException e) {}
                }
                serverSocket = null;
            }
        
            try
            {
                // Both forms bind to the port on all local addresses; a bind failure throws, and
                // the catch leaves serverSocket null, which run treats as a signal to wait and
                // retry.
                serverSocket = (usingSSL) ? getSslServerSocket(port) : new ServerSocket(port);
            }
            catch (IOException ex) 
            {
                if ((!shutdown) && logger.isLoggable(Level.SEVERE))
                {
                    logger.log(Level.SEVERE, "IOException in OnPremiseHostListener.run()", ex);
                }
                // When the constructor throws, the assignment never happens, so this keeps the
                // rule that serverSocket is null after any failure.
                if (null != serverSocket)
                {
                    if (!serverSocket.isClosed())
                    {
                        try {
                            serverSocket.close();
                        } catch (IOException e) {}
                    }
                    serverSocket = null;
                }
            }
        }
        return;
    }
    
    /**
     * Needs sslServerSocketFactory, which run sets. Bad protocols and ciphers are removed before
     * the enabled and supported suites are logged, so the log shows the filtered list.
     */
    ServerSocket getSslServerSocket(final int port) throws IOException
    {
        SSLServerSocket sslServerSocket = (SSLServerSocket) sslServerSocketFactory.createServerSocket(port);
        disbleBadProtocolsAndCiphers(sslServerSocket);
        
        boolean logInfo = logger.isLoggable(Level.INFO); 
        if (logInfo){
            StringBuilder sb = new StringBuilder("Enabled CipherSuites - OPAS -> ");
            
            for (String cipher : sslServerSocket.getEnabledCipherSuites())
            {
                sb.append(cipher);
                sb.append(" ");
            }
            logger.log(Level.INFO, sb.toString());

            sb = new StringBuilder("Supported Cipher Suites - OPAS -> ");
            
            for (String cipher : sslServerSocket.getSupportedCipherSuites())
            {
                sb.append(cipher);
                sb.append(" ");
            }
            logger.log(Level.INFO, sb.toString());
        }
        return sslServerSocket;
    }
    /**
     * Check the list of bad protocols and ciphers and disable any found
     */
    void disbleBadProtocolsAndCiphers(final SSLServerSocket sslServerSocket)
    {

        // Handle bad enabled protocols
        String[] enabledProtocols = sslServerSocket.getEnabledProtocols();
        // Logs the list before filtering, so the log shows both the before and after lists.
        logProtocols("getEnabledProtocols()", enabledProtocols);
        // remove any excluded/unsafe protocols
        final List<String> newEnabledProtocols = removeStringsIfExists(enabledProtocols, badProtocols);
        // The number of protocols removed: 4 enabled with 1 matching gives 1. When it is 0 the
        // socket's settings are left untouched.
        int count = enabledProtocols.length - newEnabledProtocols.size();
        if (0 != count)
        {
            if (logger.isLoggable(Level.INFO))
                logger.log(Level.INFO, "Found " + count + " bad protocols that will be removed from enabled protocols");
            
            // If every enabled protocol matches a bad pattern, this sets an empty list.
            sslServerSocket.setEnabledProtocols(newEnabledProtocols.toArray(new String[newEnabledProtocols.size()]));
            // Reads the list back from the socket, so the log shows what the socket actually
            // reports.
            String[] updatedProtocols = sslServerSocket.getEnabledProtocols();
            logProtocols("getEnabledProtocols()", updatedProtocols);
            logRemovedProtocols(enabledProtocols, updatedProtocols);
        }
        
        // Handle bad enabled ciphers
        String[] enabledCiphers = sslServerSocket.getEnabledCipherSuites();
        // The same logging helper is used for ciphers, so the log label says "protocols" even
        // here.
        logProtocols("getEnabledCipherSuites()", enabledCiphers);
        final List<String> newEnabledCiphers = removeStringsIfExists(enabledCiphers, badCiphers);
        count = enabledCiphers.length - newEnabledCiphers.size();
        if (0 != count)
        {
            if (logger.isLoggable(Level.INFO))
                logger.log(Level.INFO, "Found " + count + " bad ciphers that will be removed from the enabled cipher suites");
            
            sslServerSocket.setEnabledCipherSuites(newEnabledCiphers.toArray(new String[newEnabledCiphers.size()]));
            String[] updatedCiphers = sslServerSocket.getEnabledCipherSuites();
            logProtocols("getEnabledCipherSuites()", updatedCiphers);
            logRemovedProtocols(enabledCiphers, updatedCiphers);
        }
    }
    
    /**
     * Finds any string in the array that matches the pattern and removes it from the array.
     * 
     * @param stringArray
     *      A non-null array of strings.
     * @param regularExpressionsStrings
     *      A non-null array of regular expresions to match.
     * @return
     *      A list of remaining strings.
     */
    List<String> removeStringsIfExists(final String[] stringArray, final String[] regularExpressionsStrings)
    {
        // Keeps the original order of the remaining entries, which setEnabledProtocols and
        // setEnabledCipherSuites receive unchanged.
        final List<String> newList = new ArrayList<String>();
        for (String string : stringArray)
        {
            boolean addIt = true;
            for (String regularExpressionString : regularExpressionsStrings)
            {
                // Needs a full match: "TLSv1" does not remove "TLSv1.2", but "TLSv1.*" removes
                // both. A malformed expression throws PatternSyntaxException.
                if (string.matches(regularExpressionString))
                {
                    // matches a regular expression so don't add it to the new list
                    addIt = false;
                    // One matching pattern is enough to drop the entry, so the remaining patterns
                    // are skipped.
                    break;
                }
            }
            if (addIt)
            {
                newList.add(string);
            }
        }
        return newList;
    }

    /**
     * Creates and logs a string containing a list of the strings representing the protocols.
     * 
     * @param prependString
     *      A non-null string value representing the string to prepend to the returned string.
     * @param protocols
     *      A non-null array of strings representing the protocols.
     */
    void logProtocols(final String prependString, final String[] protocols)
    {
        if (logger.isLoggable(Level.INFO))
        {
            final StringBuilder sb = new StringBuilder(prependString).append(" returned [protocols=");
            // Becomes true after the first item, so commas fall only between items: ["a","b"]
            // gives "...[protocols=a,b]", and an empty array gives "[protocols=]".
            boolean firstpass = false;
            for (final String protocol : protocols)
            {
                if (firstpass)
                {
                    sb.append(',');
                }
                else
                {
                    firstpass = true;
                }
                sb.append(protocol);
            }
            sb.append(']');
            logger.log(Level.INFO, sb.toString());
        }
    }

    /**
     * Logs the entries of the old array that are missing from the new array.
     * 
     * @param oldEnabledProtocols
     *      A non-null string array of original enabled protocols or cipher suites.
     * @param newEnabledProtocols
     *      A non-null string array of new enabled protocols or cipher suites.
     */
    public void logRemovedProtocols(final String[] oldEnabledProtocols, final String[] newEnabledProtocols)
    {
        // A set gives constant-time lookup while the old array is scanned.
        final Set<String> set = new HashSet<String>(newEnabledProtocols.length);
        for (final String protocol : newEnabledProtocols)
        {
            set.add(protocol);
        }
        
        final StringBuilder sb = new StringBuilder("Removed [protocols=");
        boolean firstpass = false;
        for (final String oldEnabledProtocol : oldEnabledProtocols)
        {
            // Entries that appear in the old array but not the new one are the removed ones; a
            // duplicate old entry is listed once for each time it appears.
            if (!set.contains(oldEnabledProtocol))
            {
                if (firstpass)
                {
                    sb.append(',');
                }
                else
                {
                    firstpass = true;
                }
                sb.append(oldEnabledProtocol);
            }
        }
        sb.append(']');
        // Logged without an isLoggable check; Logger.log still drops the record below INFO, but
        // the string is built anyway.
        logger.log(Level.INFO, sb.toString());
    }
}
