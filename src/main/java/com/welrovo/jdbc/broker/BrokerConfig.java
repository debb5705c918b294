/*
 * Holds the broker's startup settings and fills them from --NAME=value command-line arguments or
 * NAME=value lines, both routed through setOption, which upper-cases the name, parses numbers and
 * range-checks ports. buildBrokerCommand turns the current settings back into a command line that
 * starts Broker in a new JVM with the same options. The static helpers locate a Java executable
 * and the file-system location a class was loaded from. The Logger constructor first loads
 * java.util.logging configuration from the working directory, while the LoggerAPI constructor uses
 * the given wrapper as is.
 */
package com.welrovo.jdbc.broker;

import com.welrovo.jdbc.broker.utilities.BrokerLogger;
import com.ellefen.portal.api.LoggerAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.welrovo.jdbc.broker.BrokerConstants.*;

public class BrokerConfig {

    final public LoggerAPI log;
    final public File userDir;
    public String jvmClasspath = null;
    public File jvmPath = null;
    public String jvmArgs = null;
    /**
     * Defaults apply until an option overrides them; brokerPortNumber -1 means no port has been
     * set, and serverListenerPort 0 lets the server listener take any free port. serverIdleTimeout
     * and brokerPingInterval are in seconds.
     */
    public int brokerIdleTimeout = 60;
    public int brokerPortNumber = -1;
    public int brokerPingInterval = 30;
    public int maxConnectionsPerServer = 5;
    public int serverIdleTimeout = 300;
    public int serverLaunchTimeout = 30;
    public static int defaultServerLaunchTimeout = 30;
    public int serverListenerPort = 0;

    public BrokerConfig(Logger logger) {
        this.userDir = new File(System.getProperty("user.dir"));

        // LogManager.readConfiguration resets the global logging setup, so levels and handlers
        // from the file replace any set before this constructor ran.
        initializeLogging();
        this.log = new BrokerLogger(logger);
    }

    public BrokerConfig(LoggerAPI logWrapper) {
        this.userDir = new File(System.getProperty("user.dir"));
        this.log = logWrapper;
    }

    private void initializeLogging() {

        // Read the logging configuration from the working directory, if present
        File loggingFileToUse = new File(userDir, BROKER_LOGGING_CONFIG_FILE);
        // ddbrokerlogging.properties takes precedence; ddlogging.properties is tried only when the
        // first is not a regular file, and with neither present the logging setup is left as it
        // was.
        if (!(loggingFileToUse.isFile()))
            loggingFileToUse = new File(userDir, LOGGING_CONFIG_FILE);
        if (loggingFileToUse.isFile()) {
            final LogManager logManager = LogManager.getLogManager();
            try (final InputStream inStream = new FileInputStream(loggingFileToUse)){
                // A read or permission error leaves the previous logging configuration in place
                // and construction continues.
                logManager.readConfiguration(inStream);
            } catch (final SecurityException | IOException e) {
            }
        }
    }

    /**
     * Option names are letters only and are upper-cased later, so --brokerPortNumber=8080 sets
     * brokerPortNumber to 8080, while --max-conn=5 does not match and is rejected.
     */
    private static final Pattern optionPattern = Pattern.compile("^--([A-Za-z]+)=(.*)$");
    /**
     * Stops at the first argument that is malformed, unknown or refused by setOption and returns
     * false; settings from earlier arguments stay applied. An invalid JVMPATH throws
     * IllegalArgumentException instead of returning false.
     */
    public boolean parseArguments(String[] args) {
        for (String arg : args) {

            Matcher matcher = optionPattern.matcher(arg);
            boolean isSuccess = matcher.matches();
            if (isSuccess) {
                isSuccess = setOption(matcher.group(1), matcher.group(2));
            }
            if (!isSuccess) {
                if (log.isSevereLoggable()) {
                    log.startLogMessage("Configuration. Unknown option.");
                    log.addLogPair("arg", arg);
                    log.log(Level.SEVERE, "Broker.Initialize");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Produces the java executable, -cp with the classpath, the Broker class name, and each
     * numeric setting as --NAME=value, so the new broker reads the same values back through
     * parseArguments. The three JVM options are appended only when they are non-null.
     */
    public String[] buildBrokerCommand() {
        List<String> command = new ArrayList<String>();
        File binPath = new File(jvmPath, "bin");
        command.add(new File(binPath, findJavaExecutable(jvmPath)).getAbsolutePath());
        command.add("-cp");
        command.add(jvmClasspath);
        command.add(Broker.class.getCanonicalName());
        command.add(String.format("--%s=%d", OPTION_BROKER_IDLE_TIMEOUT, brokerIdleTimeout));
        command.add(String.format("--%s=%d", OPTION_BROKER_PORT_NUMBER, brokerPortNumber));
        command.add(String.format("--%s=%d", OPTION_BROKER_PING_INTERVAL, brokerPingInterval));
        command.add(String.format("--%s=%d", OPTION_MAX_CONNECTIONS_PER_SERVER, maxConnectionsPerServer));
        command.add(String.format("--%s=%d", OPTION_SERVER_IDLE_TIMEOUT, serverIdleTimeout));
        command.add(String.format("--%s=%d", OPTION_SERVER_LAUNCH_TIMEOUT, serverLaunchTimeout));

        if (null != jvmClasspath) {
            command.add(String.format("--%s=%s", OPTION_JVM_CLASSPATH, jvmClasspath));
        }
        if (null != jvmArgs) {
            command.add(String.format("--%s=%s", OPTION_JVM_ARGS, jvmArgs));
        }
        if (null != jvmPath) {
            command.add(String.format("--%s=%s", OPTION_JVM_PATH, jvmPath.getAbsolutePath()));
        }
        return command.toArray(new String[command.size()]);
    }

    //
    // Static methods and constants needed to support the starting the Broker
    //
    private static final boolean backslashSeparator = !File.separator.equals("/");

    public static File findJavaHome() {
        File result;
        // JAVA_HOME is used only when it names an existing directory; otherwise the running JVM's
        // java.home property is used.
        String java_home = System.getenv("JAVA_HOME");
        if (java_home == null || !new File(java_home).isDirectory()) {
            java_home = System.getProperty("java.home");
        }
        File java_home_bin = (java_home == null) ? null : new File(java_home, "bin");
        String binFile = null;
        if (java_home_bin != null && java_home_bin.isDirectory()) {
            binFile = findJavaExecutable(java_home_bin);
        }

        if (binFile != null) {
            result = null;
        } else {
            result = java_home_bin.getParentFile();
        }
        return result;
    }

    /**
     * Looks in the bin subdirectory of the given directory and returns only the file name, or null
     * when no candidate is a regular file. With backslash separators javaw.exe is preferred over
     * java.exe, so the launched process gets no console window.
     */
    public static String findJavaExecutable(File java_home) {
        File binDir = new File(java_home, "bin");
        File javaExe;
        if (backslashSeparator) {
            // Try javaw.exe
            javaExe = new File(binDir, "javaw.exe");
            if (!(javaExe.isFile()))
                // Try java.exe
                javaExe = new File(binDir, "java.exe");
        } else {
            // Try java
            javaExe = new File(binDir, "java");
        }
        return javaExe.isFile() ? javaExe.getName() : null;
    }

    /**
     * Returns the directory or JAR file the class was loaded from, in platform path form. The
     * resource URL path is URL-decoded first, so %20 becomes a space.
     */
    public static String getClassLocation(Class<?> clazz) {
        ClassLoader classLoader = clazz.getClassLoader();
        String className = clazz.getCanonicalName();
        String operatingMode = className;
        String classResourceName = operatingMode.replace('.', '/') + ".class";
        String pathToLoader = classResourceName;
        try {
            pathToLoader = URLDecoder.decode(classLoader.getResource(classResourceName).getPath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Do nothing
        }
        String pathToClass;
        // A JAR resource path looks like file:/opt/lib/b.jar!/com/x/X.class; the part before !/
        // minus file: gives /opt/lib/b.jar, while with backslash separators file:/C:/lib/b.jar
        // loses file:/ and gives C:/lib/b.jar.
        if (pathToLoader.indexOf('!') != -1) {
            // This is a JAR file
            pathToClass = pathToLoader.substring(0, pathToLoader.indexOf("!/"))
                    .substring((backslashSeparator ? "file:/" : "file:").length());
        } else {
            // For a class directory, /opt/classes/com/x/X.class becomes /opt/classes; with
            // backslash separators the leading slash of /C:/classes is dropped as well.
            pathToClass = pathToLoader.replace('/' + classResourceName, "").substring(backslashSeparator ? "/".length() : 0);
        }
        // Converts slashes to the platform separator, so C:/lib/b.jar becomes C:\lib\b.jar.
        if (!(File.separator.equals("/")))
            pathToClass = pathToClass.replace('/', File.separator.charAt(0));
        return pathToClass;
    }

    /**
     * Applies NAME=value lines through setOption, skipping blank lines and lines starting with //
     * or #. Unknown or refused options are only noted in the log text, so reading continues and
     * the result is true unless reading throws.
     */
    private boolean loadConfigFile(Reader reader) throws IOException {
        try (BufferedReader bufferedReader = new BufferedReader(reader)) {
            for (String currentLine = bufferedReader.readLine();
                    currentLine != null; currentLine = bufferedReader.readLine()) {
                currentLine = currentLine.trim();
                if (currentLine.length() == 0 || currentLine.startsWith("//") || currentLine.startsWith("#"))
                    continue;
                int separatorPosition = currentLine.indexOf('=');
                // A line without = yields an empty name and the whole line as the value, which
                // reaches the default case and is reported as unknown.
                String name = currentLine.substring(0, separatorPosition == -1 ? 0 : separatorPosition).toUpperCase().trim();
                String value = currentLine.substring(separatorPosition + 1).trim();
                boolean isSuccess = setOption(name, value);
                if (!isSuccess) {
                    log.addText(name + "=" + value + " - Unknown Broker configuration option");
                }
            }
        }
        return true;
    }

    /**
     * Returns true only for a known name with an acceptable value; an unknown name returns false
     * and changes no setting.
     */
    private boolean setOption(String name, String value) {
        boolean result = false;

        // Numeric options accept only unsigned digit strings: "30" gives 30, while "-5" or "3s"
        // give -1, which makes the option fail. A digit string beyond the int range makes
        // Integer.parseInt throw NumberFormatException.
        int optionValue = value.trim().matches("[0-9]+") ? Integer.parseInt(value.trim()) : -1;
        final String uNameForCompare = name.toUpperCase();
        switch (uNameForCompare) {
            case OPTION_MAX_CONNECTIONS_PER_SERVER:
                if (log.isConfigLoggable()) {
                    log.addLogPair(OPTION_MAX_CONNECTIONS_PER_SERVER, value);
                }
                maxConnectionsPerServer = optionValue;
                result = optionValue > -1;
                break;
            case OPTION_SERVER_IDLE_TIMEOUT:
                if (log.isConfigLoggable()) {
                    log.addLogPair(OPTION_SERVER_IDLE_TIMEOUT, value);
                }
                serverIdleTimeout = optionValue;
                result = optionValue > -1;
                break;
            case OPTION_SERVER_LAUNCH_TIMEOUT:
                if (log.isConfigLoggable()) {
                    log.addLogPair(OPTION_SERVER_LAUNCH_TIMEOUT, value);
                }
                serverLaunchTimeout = optionValue;
                result = optionValue > -1;
                break;
            case OPTION_BROKER_IDLE_TIMEOUT:
                if (log.isConfigLoggable()) {
                    log.addLogPair(OPTION_BROKER_IDLE_TIMEOUT, value);
                }
                brokerIdleTimeout = optionValue;
                result = optionValue > -1;
                break;
            case OPTION_BROKER_PING_INTERVAL:
                if (log.isConfigLoggable()) {
                    log.addLogPair(OPTION_BROKER_PING_INTERVAL, value);
                }
                brokerPingInterval = optionValue;
                result = optionValue > -1;
                break;
            case OPTION_BROKER_PORT_NUMBER:
                if (log.isConfigLoggable()) {
                    log.addLogPair(OPTION_BROKER_PORT_NUMBER, value);
                }
                // Port numbers 1 to 65534 are accepted; 0, 65535 and non-numeric values are logged
                // as severe and return false at once.
                if (optionValue < 1 || optionValue >= 65535) {
                    if (log.isSevereLoggable()) {
                        log.startLogMessage("Configuration");
                        log.addLogPair(OPTION_BROKER_PORT_NUMBER, value);
                        log.addText("Client Listener Port number out of range");
                        log.log(Level.SEVERE, "Broker.Initialize");
                    }
                    return false;
                } else {
                    result = true;
                    brokerPortNumber = optionValue;
                }
                break;
            case OPTION_SERVER_LISTENER_PORT:
                if (log.isConfigLoggable()) {
                    log.addLogPair(OPTION_SERVER_LISTENER_PORT, value);
                }
                if (optionValue < 1 || optionValue >= 65535) {
                    if (log.isSevereLoggable()) {
                        log.startLogMessage("Configuration");
                        log.addLogPair(OPTION_SERVER_LISTENER_PORT, value);
                        log.addText("Server Listener Port number out of range");
                        log.log(Level.SEVERE, "Broker.Initialize");
                    }
                    return false;
                } else {
                    result = true;
                    serverListenerPort = optionValue;
                }
                break;
            // Unlike the other options, a JVM path that is not an existing directory throws
            // IllegalArgumentException instead of returning false.
            case OPTION_JVM_PATH:
                jvmPath = new File(value);
                //
                // The path must name an existing directory
                //
                if (!jvmPath.isDirectory()) {
                    String message = name + " does not specify a valid path to a Java executable";
                    if (log.isLoggable(Level.SEVERE)) {
                        log.startLogMessage(message);
                        log.log(Level.SEVERE, "BrokerClientPlugin.connectToBroker");
                    }
                    throw new IllegalArgumentException(message);
                }
                result = true;
                break;
            // JVMARGS and JVMCLASSPATH are stored exactly as given, with no check, and always
            // succeed.
            case OPTION_JVM_ARGS:
                jvmArgs = value;
                result = true;
                break;
            case OPTION_JVM_CLASSPATH:
                jvmClasspath = value;
                result = true;
                break;
            default:
                break;
        }
        return result;
    }
}
