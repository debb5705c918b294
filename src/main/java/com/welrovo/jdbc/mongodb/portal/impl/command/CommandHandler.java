/*
 * Turns a command-line argument array into one call on a freshly built driver and returns a
 * process exit status. Each run creates the driver through its no-argument constructor, picks the
 * command from the lower-cased first argument and hands the remaining arguments on. Normal output
 * goes to the stream given at construction, while usage text after a failure and error reports go
 * to System.err. The static JSON helpers are shared with callers outside this class.
 */
package com.welrovo.jdbc.mongodb.portal.impl.command;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.portal.impl.config.ConfigUi;
import com.welrovo.jdbc.mongodb.portal.impl.isql.ISQL;
import org.json.JSONObject;
import com.ellefen.portal.api.Caller;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Command line of a driver: {@code java -cp <jar> <driver class> [command] [arguments]}. Each
 * command hands its arguments to the driver's command method of the same job.
 */
public class CommandHandler {
    /**
     * Printed to out for --help or a bare invocation, and to System.err after an unknown command
     * or bad arguments.
     */
    static final String USAGE = String.join(System.lineSeparator(),
            "Commands:",
            "  --version                          print the driver version",
            "  --config [--port N] [--timeout S] [--launch PAGE] [--odbc]",
            "                                     start the configuration portal on this machine",
            "  --options [odbc|jdbc]              print the driver's connection options as JSON",
            "  --types [FILE]                     print (or write to FILE) the type metadata as JSON",
            "  --dita DITA LONG URL [FILE]        connect with URL and list the data model text",
            "  --rec2zip RECFILE ZIPFILE [PASSWORD] convert a debug record into a zip file",
            "  --server [ARGS...]                 run the driver in server mode",
            "  --isql [SCRIPT]                    interactive SQL, or run the SQL script",
            "  --help                             print this text");

    /**
     * Instantiated on every call to run, so it needs an accessible no-argument constructor.
     */
    private final Class<? extends BaseDriver> driverClass;
    private final PrintStream out;

    public CommandHandler(Class<? extends BaseDriver> driverClass) {
        // Command output goes to standard output unless a stream is supplied.
        this(driverClass, System.out);
    }

    public CommandHandler(Class<? extends BaseDriver> driverClass, PrintStream out) {
        this.driverClass = driverClass;
        this.out = out;
    }

    /**
     * Runs the command named by the first argument; without arguments prints the version and
     * the commands. Returns the exit status: 0 when done, 1 for an unknown command or wrong
     * arguments.
     */
    public int run(String[] args) {
        BaseDriver driver;
        try {
            // A driver that cannot be constructed ends the run with status 1 before any argument
            // is looked at.
            driver = driverClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            ex.printStackTrace(System.err);
            return 1;
        }
        // No arguments behaves like --version, and only then is USAGE printed too; lower-casing
        // lets "--HELP" match "--help".
        String command = args.length == 0 ? "--version" : args[0].toLowerCase();
        // With no arguments, rest is the empty args array itself, not a copy.
        String[] rest = args.length == 0 ? args : Arrays.copyOfRange(args, 1, args.length);
        switch (command) {
            case "--version":
                BaseDriver.printVersion(driver);
                if (args.length == 0) {
                    out.println(USAGE);
                }
                return 0;
            case "--help":
                out.println(USAGE);
                return 0;
            case "--config":
                return config(driver, rest);
            case "--options":
                // Only a first argument equal to "odbc" in any case selects ODBC; "jdbc", any
                // other word or no argument gives JDBC.
                driver.commandOptions(rest.length > 0 && "odbc".equalsIgnoreCase(rest[0]) ? Caller.ODBC : Caller.JDBC, out);
                out.flush();
                return 0;
            case "--types":
                // Without a file argument the name is null, so sendJson prints to out.
                sendJson(driver.commandTypeMetadata(), rest.length > 0 ? rest[0] : null, out);
                return 0;
            case "--dita":
                // Too few arguments break out of the switch into the usage-and-status-1 path; for
                // example "--dita a b" leaves rest length 2.
                if (rest.length < 3) {
                    break;
                }
                driver.commandDitaModel(rest[0], rest[1], rest[2], rest.length > 3 ? rest[3] : null);
                return 0;
            case "--rec2zip":
                if (rest.length < 2) {
                    break;
                }
                driver.commandRecToZip(rest[0], rest[1], rest.length > 2 ? rest[2] : null, out);
                return 0;
            case "--server":
                driver.commandServer(rest);
                return 0;
            case "--isql":
                new ISQL(driver).main(rest);
                return 0;
            default:
                // The command is echoed in its original case, not the lower-cased form.
                System.err.println("Unknown command: " + args[0]);
        }
        // Reached only by a break (too few arguments) or the default case.
        System.err.println(USAGE);
        return 1;
    }

    /**
     * Starts the config portal on a local port and waits until it stops (the UI's quit, or its
     * time-out).
     */
    private int config(BaseDriver driver, String[] args) {
        // These values are passed on unchanged when their options are absent.
        int port = 0;
        int timeout = 0;
        String launchPath = null;
        Caller caller = Caller.JDBC;
        try {
            for (int i = 0; i < args.length; i++) {
                switch (args[i].toLowerCase()) {
                    case "--port":
                        // args[++i] consumes the option's value; a missing value throws
                        // ArrayIndexOutOfBoundsException and a non-number NumberFormatException,
                        // and the RuntimeException catch below turns both into status 1.
                        port = Integer.parseInt(args[++i]);
                        break;
                    case "--timeout":
                        timeout = Integer.parseInt(args[++i]);
                        break;
                    case "--launch":
                        launchPath = args[++i];
                        break;
                    case "--odbc":
                        caller = Caller.ODBC;
                        break;
                    default:
                        // The unknown option becomes the exception message that is printed.
                        throw new IllegalArgumentException(args[i]);
                }
            }
        } catch (RuntimeException ex) {
            System.err.println("Invalid --config arguments: " + ex.getMessage());
            System.err.println(USAGE);
            return 1;
        }
        // The driver's ODBC flag is set before the UI is built with it.
        driver.setODBC(caller == Caller.ODBC);
        ConfigUi ui = new ConfigUi(driver, caller);
        // The printed address uses the port the server reports, not the requested one.
        int boundPort = ui.startServer(port, timeout, launchPath);
        out.println("Configuration portal: http://localhost:" + boundPort + "/"
                + ConfigUi.resolveLaunchPath(driver, caller, launchPath));
        out.flush();
        // Blocks, so the command returns 0 only after the portal has stopped.
        ui.awaitCompletion();
        return 0;
    }

    /**
     * Writes the JSON text of the object to the named file, or to out where no file is named.
     */
    public static void sendJson(Object json, String fileName, PrintStream out) {
        String text = json.toString();
        // A null or empty name, or "-", means standard output.
        if (fileName == null || fileName.isEmpty() || "-".equals(fileName)) {
            out.println(text);
            out.flush();
            return;
        }
        // The file is created or overwritten with UTF-8 text; a write failure is only printed to
        // System.err and the method returns normally.
        try (OutputStream os = new FileOutputStream(fileName)) {
            os.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Records the failure of a command in its JSON answer: the message under "error", and for
     * SQL errors also the SQL state and vendor code.
     */
    public static void putErrorInfo(Throwable ex, JSONObject ret) {
        String message = ex.getMessage();
        // A throwable without a message is recorded by its toString, such as its class name.
        ret.put("error", message == null ? ex.toString() : message);
        if (ex instanceof SQLException) {
            SQLException sqlEx = (SQLException) ex;
            // sqlState is added only when the driver supplied one, but errorCode is added for
            // every SQLException, even when it is 0.
            if (sqlEx.getSQLState() != null) {
                ret.put("sqlState", sqlEx.getSQLState());
            }
            ret.put("errorCode", sqlEx.getErrorCode());
        }
    }
}
