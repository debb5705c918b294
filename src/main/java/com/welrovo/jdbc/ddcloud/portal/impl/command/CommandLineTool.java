package com.welrovo.jdbc.ddcloud.portal.impl.command;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.ResponseAPI;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Driver;
import java.util.Arrays;

/**
 * The driver's command line: java -cp &lt;jar&gt; &lt;driver class&gt; [command] [arguments].
 * <pre>
 *   --version                          driver name and version (also without a command)
 *   --config [request]                 a configuration request, as the portal UI sends it
 * </pre>
 * --options, --server args..., --ditamodel out lang name locale, --typemetadata and --rectozip
 * record zip password run the driver's command methods; a driver that does not implement one
 * answers with its message.
 */
public class CommandLineTool
{
    private final Class<?> driverClass;
    private final PrintStream out;

    public CommandLineTool(Class<?> driverClass)
    {
        this(driverClass, System.out);
    }

    public CommandLineTool(Class<?> driverClass, PrintStream out)
    {
        this.driverClass = driverClass;
        this.out = out;
    }

    private DriverAPI driver()
    {
        try {
            // The driver class needs a public no-argument constructor; every run works on a new
            // instance.
            return (DriverAPI) driverClass.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + driverClass.getName(), e);
        }
    }

    private void usage()
    {
        out.println("usage: java -cp <jar> " + driverClass.getName()
                + " [--version | --config [request]]");
    }

    /** Runs a command; returns 0 when it ran, 1 for a command it does not know or too few arguments. */
    public int run(String[] args)
    {
        DriverAPI driver = driver();
        // No arguments at all behave as --version.
        String command = args.length == 0 ? "--version" : args[0];
        String[] rest = args.length == 0 ? new String[0] : Arrays.copyOfRange(args, 1, args.length);
        try {
            switch (command) {
            case "--version":
            case "-v":
                // The version shows only when the class is also a java.sql.Driver; otherwise it is
                // left empty.
                String version = driver instanceof Driver ? ((Driver) driver).getMajorVersion() + "." + ((Driver) driver).getMinorVersion() : "";
                out.println(driver.getDriverRootName() + " JDBC driver " + version + " (" + driver.getDriverFullName() + ")");
                return 0;
            case "--options":
                driver.commandOptions(Caller.JDBC, out);
                return 0;
            case "--server":
                driver.commandServer(rest);
                return 0;
            case "--ditamodel":
                // Too few arguments leave the switch, print the usage and return 1.
                if (rest.length < 4)
                    break;
                driver.commandDitaModel(rest[0], rest[1], rest[2], rest[3]);
                return 0;
            case "--typemetadata":
                out.println(driver.commandTypeMetadata());
                return 0;
            case "--rectozip":
                if (rest.length < 3)
                    break;
                driver.commandRecToZip(rest[0], rest[1], rest[2], out);
                return 0;
            case "--config":
                // Without a request argument the tool asks for "info".
                ResponseAPI response = driver.executeGetForUI(rest.length > 0 ? rest[0] : "info");
                out.println(response.getStatus() + " " + new String(response.getEntity(), StandardCharsets.UTF_8));
                // The exit code is 0 only for status 200.
                return response.getStatus() == 200 ? 0 : 1;
            default:
                break;
            }
        }
        catch (IllegalArgumentException e) {
            // the command methods' way of saying "not supported by this driver"
            out.println(e.getMessage());
            // An unsupported command prints only the driver's message, not the usage.
            return 1;
        }
        // Reached by an unknown command or by one with too few arguments.
        usage();
        return 1;
    }
}
