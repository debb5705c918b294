/*
 * Runs the PostgreSQL driver's main with command arguments and checks what it prints: the options
 * list, the settings of a URL, a refusal of another driver's URL, and the usage text for an
 * unknown command.
 */
package com.welrovo.jdbc.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Job 3: running the driver classes with arguments runs their command handler.
 */
public class CommandLineTest
{
  /**
   * Returns what the runnable prints to System.out as UTF-8 text; the finally block restores the
   * old stream even when main throws.
   */
  static String run(Runnable main)
  {
    PrintStream saved = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    try
    {
      main.run();
    }
    finally
    {
      System.setOut(saved);
    }
    return bytes.toString(StandardCharsets.UTF_8);
  }

  @Test
  void optionsAndConfig()
  {
    String options = run(() -> PostgreSQLDriver.main(new String[] {"--options"}));
    assertTrue(options.contains("DatabaseName"), options);
    String config = run(() -> PostgreSQLDriver.main(new String[] {"--config",
        "jdbc:welrovo:postgresql://dbhost:6543;DatabaseName=sales;Password=secret"}));
    // Host and port from the URL show up as ServerName and PortNumber, and the password prints
    // empty, so the secret never appears.
    assertTrue(config.contains("ServerName=dbhost") && config.contains("PortNumber=6543")
        && config.contains("DatabaseName=sales") && config.contains("Password=\n") && !config.contains("secret"), config);
    String other = run(() -> PostgreSQLDriver.main(new String[] {"--config", "jdbc:welrovo:db2://dbhost:50000;Password=secret"}));
    // A URL with another subprotocol gets only this line.
    assertEquals("The URL is not for this driver.", other.trim());
  }

  /** No command or an unknown one prints the usage, which lists only the commands the driver implements. */
  @Test
  void usageOnUnknownCommand()
  {
    String out = run(() -> PostgreSQLDriver.main(new String[] {"--frobnicate"}));
    assertTrue(out.contains("Unknown command: --frobnicate") && out.contains("usage:") && !out.contains("--server"), out);
  }
}
