package com.welrovo.jdbc.sforce.portal.impl.command;

import com.ellefen.portal.api.Caller;
import com.welrovo.jdbc.sforce.phoenix.api.PhoenixDriver;
import com.welrovo.jdbc.sforce.phoenix.api.PortalServer;

import java.io.PrintStream;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * The command line of a driver:
 * <pre>
 *   --options                      list the connection properties
 *   --typemetadata                 print the native types as JSON
 *   --dita DIR [LANG] [URL]        write the properties as a DITA topic
 *   --rectozip DIR ZIP             pack a debug recording into a zip file
 *   --config [--port N]            run the config portal
 *   --server [--port N]            the same as --config
 * </pre>
 * Without arguments it prints this usage.
 */
public class CommandRunner {
    private final Class<?> driverClass;
    private final PrintStream out;

    public CommandRunner(Class<?> driverClass) {
        this(driverClass, System.out);
    }

    public CommandRunner(Class<?> driverClass, PrintStream out) {
        this.driverClass = driverClass;
        this.out = out;
    }

    private PhoenixDriver driver() {
        try {
            // Loading with initialization runs the driver class's static setup before the
            // registered drivers are searched. The first instance of the class is used.
            Class.forName(driverClass.getName(), true, driverClass.getClassLoader());
            return (PhoenixDriver) DriverManager.drivers().filter(driverClass::isInstance).findFirst()
                    .orElseThrow(() -> new IllegalStateException("driver not registered"));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the command; answers the exit status (0 for success). */
    public int run(String[] args) {
        if (args == null || args.length == 0) {
            usage();
            return 1;
        }
        // The driver is looked up before the command is read. So any command, even an unknown one,
        // throws IllegalStateException when no driver is registered.
        PhoenixDriver d = driver();
        // rest holds the arguments after the command: "--dita out en" gives DIR out, LANG en and
        // no URL.
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        switch (args[0]) {
            case "--options":
                d.commandOptions(Caller.JDBC, out);
                return 0;
            case "--typemetadata":
                out.println(d.commandTypeMetadata());
                return 0;
            case "--dita":
                if (rest.length < 1) {
                    usage();
                    return 1;
                }
                d.commandDitaModel(rest[0], rest.length > 1 ? rest[1] : null, rest.length > 2 ? rest[2] : null, null);
                return 0;
            case "--rectozip":
                if (rest.length < 2) {
                    usage();
                    return 1;
                }
                try {
                    // A third argument is passed on when present. An IllegalStateException prints
                    // its message and gives status 1.
                    d.commandRecToZip(rest[0], rest[1], rest.length > 2 ? rest[2] : null, out);
                } catch (IllegalStateException e) {
                    out.println(e.getMessage());
                    return 1;
                }
                return 0;
            case "--config":
                try {
                    // join blocks until the portal stops. Any exception from start or join prints
                    // its message and gives status 1.
                    new PortalServer(d).start(rest).join();
                } catch (Exception e) {
                    out.println(e.getMessage());
                    return 1;
                }
                return 0;
            case "--server":
                // Exceptions from commandServer are not caught here.
                d.commandServer(rest);
                return 0;
            default:
                usage();
                return 1;
        }
    }

    private void usage() {
        out.println("usage: java " + driverClass.getName()
                + " --options | --typemetadata | --dita DIR [LANG] [URL] | --rectozip DIR ZIP | --config [--port N] | --server [--port N]");
    }
}
