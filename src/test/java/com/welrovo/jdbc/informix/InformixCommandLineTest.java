/*
 * Runs InformixDriver.main with command-line arguments and checks the captured output of --options
 * and --help. It then drives the UI handlers directly against a local server started on a free
 * port. A POST to /test with a JSON url and user answers whether a connection succeeded, and an
 * unknown GET path gets 404.
 */
package com.welrovo.jdbc.informix;

import com.ellefen.portal.api.ResponseAPI;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import standin.informix.InformixStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 2: the driver's main runs the command handler; the config portal answers the UI.
 */
class InformixCommandLineTest
{
  /** What the driver's main prints for the arguments. */
  static String main (String... args)
  {
    // System.out is replaced for the call and restored in finally, even if main throws, and the
    // text printed is returned.
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream ();
    System.setOut (new PrintStream (out, true));
    try
    {
      InformixDriver.main (args);
    }
    finally
    {
      System.setOut (saved);
    }
    return out.toString ();
  }

  @Test
  void mainListsTheConnectionOptions ()
  {
    String text = main ("--options");
    // Options are listed with their defaults, and required ones are marked as such.
    assertTrue (text.contains ("informixServer= (required)"), text);
    assertTrue (text.contains ("dbdate=Y4MD-"), text);
  }

  @Test
  void helpListsTheCommandsTheDriverHas ()
  {
    String text = main ("--help");
    // The help line must end with exactly these commands, followed by the platform line separator.
    assertTrue (text.endsWith (" --options | --version | --config [PORT]" + System.lineSeparator ()), text);
  }

  @Test
  void portalTestsAConnection () throws Exception
  {
    try (InformixStandIn server = InformixStandIn.start (0))
    {
      InformixDriver driver = new InformixDriver ();
      // The InformixServer and DatabaseName options are part of the URL sent to /test.
      String url = "jdbc:welrovo:informix://localhost:" + server.getPort () + ";InformixServer=ol_test;DatabaseName=portal";
      ResponseAPI ok = driver.executePostForUI ("/test", new JSONObject ().put ("url", url).put ("user", "informix").toString ()
        .getBytes (StandardCharsets.UTF_8));
      assertTrue (new JSONObject (new String (ok.getEntity (), StandardCharsets.UTF_8)).getBoolean ("connected"));
      // Blanking the server name leaves InformixServer empty. The reply still parses, but reports
      // connected as false.
      ResponseAPI noServer = driver.executePostForUI ("/test", new JSONObject ().put ("url", url.replace ("ol_test", ""))
        .put ("user", "informix").toString ().getBytes (StandardCharsets.UTF_8));
      assertFalse (new JSONObject (new String (noServer.getEntity (), StandardCharsets.UTF_8)).getBoolean ("connected"));
      // Any path the portal doesn't know answers 404.
      assertEquals (404, driver.executeGetForUI ("/nothing").getStatus ());
    }
  }
}
