/*
 * Runs an interactive SQL shell over a JDBC driver. main can switch input to a script file, and
 * runLoop then reads each line and maps its first word (or SHOW/SET plus the next word) to a
 * Command by prefix. It dispatches that Command to a Session or to a local handler. Lines that
 * match no command go to handleSpecial, which either records a KEY=value setting or gathers a
 * semicolon-terminated SQL statement. Typed settings are merged by buildProperties with
 * ConfigOptions and SessionOptions read from a schema map file to form the connection string used
 * by CONNECT.
 */
package com.welrovo.jdbc.mongodb.portal.impl.isql;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.portal.impl.config.ConfigUi;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyParseException;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyParser;
import com.welrovo.jdbc.mongodb.portal.impl.show.DelimitedWriter;
import com.welrovo.jdbc.mongodb.portal.impl.show.GridWriter;
import com.welrovo.jdbc.mongodb.portal.impl.show.QueryTimingFormat;
import com.welrovo.jdbc.mongodb.portal.impl.util.StreamHelper;
import com.welrovo.jdbc.mongodb.portal.impl.util.StringUtil;
import com.welrovo.jdbc.mongodb.portal.impl.util.Strings;
import com.welrovo.jdbc.mongodb.portal.impl.util.XmlInputFactoryProvider;
import com.welrovo.jdbc.mongodb.util.FileLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ISQL {

  public ISQL(BaseDriver bd) {
    this.driverRootName = bd.getDriverRootName();
    this.driverFullName = bd.getDriverFullName();
    this.settings = new LinkedHashMap<>();
  }

  final String driverRootName;
  final String driverFullName;

  /**
   * An instance method, not the static entry point. A first argument names a script, resolved by
   * FileLocator, that is read instead of System.in; a script that cannot be opened ends the run
   * after an error message.
   */
  public void main(String[] args) {

    if (args.length > 0) {
      File f = FileLocator.resolveLocalFile(args[0], null);
      try {
        this.input = new FileInputStream(f);
      } catch (FileNotFoundException nofile) {
        printError("Input script \"" + f + "\" could not be read because: " + nofile.getMessage(),
            true);
        return;
      }
    }

    LocalDate today = LocalDate.now();
    printLine("Progress DataDirect Interactive SQL (JDBC)", true);
    printLine("Copyright (c) 2020 - " + today.getYear()
        + " Progress Software Corporation and/or its subsidiaries or affiliates. All Rights Reserved.",
        false);
    try {
      try (Session session = new Session(this)) {
        runLoop(session);
        // Only a script stream is closed here; System.in stays open.
        if (input != System.in) {
          input.close();
        }
      }
    } catch (IOException e) {
      e.printStackTrace(err);
    } catch (SQLException e) {
      e.printStackTrace(err);
    }
  }

  /**
   * Names are matched by prefix in parseCommand, so declaration order sets the order of candidates
   * in ambiguity messages. An underscore stands for the space between SHOW and its second word.
   */
  enum Command {
    AUTOCOMMIT("$ - Set AUTOCOMMIT ON|OFF"),
    COMMIT("$ - Commit transation"),
    CONNECT("$ - Connect"),
    DISCONNECT("$ - Disconnect"),
    EXIT("$ - Quit"),
    HELP("$ - This text"),
    MAXROWS("$ [count] - Set maximum rows for query; default is 100"),
    SHOW_SCHEMAS("$ [schemaname] - Show a list of schemas"),
    SHOW_TABLES("$ [[schemaname.]tablename] - Show a list of tables"),
    SHOW_COLUMNS("$ [tablename] | [schemaname.tablename[.columnname]] - Show a summary of columns"),
    SHOW_URL("$ - Show the current connection string url"),
    SHOW_PROPERTIES("$ - Show the current set of <KEY>=<VALUE> pairs"),

    QUIT("$ - Quit"),
    ROLLBACK("$ - Roll back transaction"),

    /**
     * These four classify lines that are not named commands; parseCommand skips SQL and COMMENT
     * when matching prefixes.
     */
    SPECIAL_CASE(""),
    KEY("<$>[?[*]|=<VALUE>] - Sets <VALUE> on <KEY>; <KEY>? for prompt; <KEY>?* for secret prompt;"),
    SQL("End SQL Statements with a semi-colon ';'"),
    COMMENT("Comment lines start with a hash '#'"),

    ;
    private final String description;

    private Command(String description) {
      this.description = description;
    }
  }


  /**
   * Loops until readLine2 reports end of input; EXIT and QUIT end the process directly instead.
   */
  void runLoop(Session session) {

    for (;;) {
      String input = readLine2(PROMPT);
      if (input == null)
        break;
      input = input.trim();
      if (input.isEmpty())
        continue;

      String[] words = Strings.splitOnChar(input, ' ');
      String argument = words.length > 1 ? words[1] : null;
      String key = words[0];
      // For 'show tab' the key becomes 'show_tab', which parseCommand uppercases to SHOW_TAB, a
      // prefix of SHOW_TABLES.
      if (words.length > 1) {
        if ("SHOW".startsWith(words[0].toUpperCase()) || "SET".startsWith(words[0].toUpperCase())) {
          key += '_' + words[1];
        }
      }

      // On SPECIAL_CASE the whole trimmed line goes to handleSpecial, so the words split above
      // matter only for named commands.
      Command mincommand = parseCommand(key);
      switch (mincommand) {

        case SPECIAL_CASE:
          handleSpecial(input, session);
          break;

        case COMMENT:
          break;

        default:
          printError("Command not implemented", true);
          break;

        case AUTOCOMMIT:
          session.setAutoCommit(argument);
          break;
        case CONNECT:
          // Any open connection is dropped first. Without an argument the URL is built with real
          // secret values rather than masks.
          session.disconnect();
          session.connect(this.driverFullName, argument == null ? buildConnectionString(true) : argument,
              this.maxRows);
          break;
        case COMMIT:
          session.commit();
          break;

        case HELP:
          printLine("Commands available:", true);
          // Each '$' becomes the command name with spaces, e.g. 'SHOW TABLES
          // [[schemaname.]tablename] - Show a list of tables'; SPECIAL_CASE, whose description is
          // empty, prints a blank prefixed line.
          for (Command c : Command.values()) {
            printLine(c.description.replace("$", c.name().replace('_', ' '))
                .replace("&", this.driverRootName.toLowerCase()), false);
          }
          break;

        case DISCONNECT:
          session.disconnect();
          break;

        case EXIT:
        case QUIT:
          printLine("Goodbye", true);
          System.exit(0);
          break;

        case SHOW_SCHEMAS:
          // words[2] is used, not argument, because words[1] is the SHOW subcommand itself.
          session.showSchemas(words.length > 2 ? words[2] : null);
          break;
        case SHOW_TABLES: {
          if (words.length > 2) {
            // 'sales.orders' lists table orders in schema sales; a single part is passed as the
            // schema, and parts past the second are ignored.
            String[] subs = Strings.splitOnChar(words[2], '.');
            if (subs.length == 1) {
              session.showTables(subs[0], null);
            } else {
              session.showTables(subs[0], subs[1]);
            }
          } else {
            session.showTables(null, null);

          }
        }
          break;
        case SHOW_COLUMNS:
          if (words.length > 2) {
            // One part is a table name, two are schema and table, and three or more give schema,
            // table and column, with any further parts ignored.
            String[] subs = Strings.splitOnChar(words[2], '.');
            if (subs.length == 1) {
              session.showColumns(null, subs[0], null);
            } else if (subs.length == 2) {
              session.showColumns(subs[0], subs[1], null);
            } else {
              session.showColumns(subs[0], subs[1], subs[2]);
            }
          } else {
            session.showColumns(null, null, null);
          }
          break;
        case MAXROWS:
          // Negative counts are clamped to 0; a non-numeric count is reported and the count kept.
          try {
            // With no argument the count goes back to the default of 100.
            this.maxRows = argument == null ? 100 : Math.max(0, Integer.parseInt(argument));
          } catch (NumberFormatException notANumber) {
            printError("Only a numeric count is supported by the MAXROWS command.", true);
            break;
          }
          printLine("Maximum rows " + this.maxRows, true);
          break;

        case SHOW_PROPERTIES:
          // Masked settings print as <masked> here because buildProperties is called without
          // secrets.
          printLine(buildProperties(false).toString(), false);
          break;
        case SHOW_URL:
          printLine(buildConnectionString(false), false);
          break;

        case ROLLBACK:
          session.rollback();
          break;
      }
    }
  }

  static final String PRODUCT_NAME = "ISQL";
  static final String PROMPT = PRODUCT_NAME + "> ";
  static final String CONTINUATION_PROMPT =
      "More" + Strings.repeatChar(PRODUCT_NAME.length() - 5, '>') + ' ';
  static final String MESSAGE_PREFIX = PRODUCT_NAME + ": ";
  /**
   * A bar plus spaces, six characters wide like 'ISQL: ', so the follow-on lines of a message line
   * up under its first line.
   */
  static final String BLANK_PREFIX = '|' + Strings.repeatChar(MESSAGE_PREFIX.length() - 1, ' ');

  /**
   * Raw option strings from a schema map file; both start empty and are parsed again on every
   * buildProperties call.
   */
  private String configOptions = "";
  private String sessionOptions = "";

  /**
   * Merges three sources into a case-insensitive map, each overriding the one before:
   * ConfigOptions, then SessionOptions, then settings typed at the prompt. A typed 'User=b'
   * therefore replaces 'user=a' from ConfigOptions. A parse error is reported with its offset, and
   * pairs from the other sources are kept. Quoted values are unquoted last, and with withSecrets
   * false masked settings contribute '<masked>'.
   */
  private Properties buildProperties(boolean withSecrets) {

    Map<String, String> keyValueMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    try {
      for (Map.Entry<?, ?> entry : PropertyParser.parse(configOptions)
          .entrySet()) {
        keyValueMap.put(entry.getKey().toString(), entry.getValue().toString());
      }
    } catch (PropertyParseException propertyErr) {
      printError(String.format("Error parsing portion of connection string \"%s\" at offset %d",
          configOptions, propertyErr.getOffset()), true);

    }

    try {
      for (Map.Entry<?, ?> entry : PropertyParser.parse(sessionOptions)
          .entrySet()) {
        keyValueMap.put(entry.getKey().toString(), entry.getValue().toString());
      }
    } catch (PropertyParseException propertyErr) {
      printError(String.format("Error parsing portion of connection string \"%s\" at offset %d",
          sessionOptions, propertyErr.getOffset()), true);

    }


    for (Map.Entry<String, Setting> entry : settings.entrySet()) {
      keyValueMap.put(entry.getKey(),
          withSecrets ? entry.getValue().getValue() : entry.getValue().toString());
    }

    // Properties is a Hashtable, so the sorted order of keyValueMap is not kept when the result is
    // iterated.
    Properties properties = new Properties();

    for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
      String val = entry.getValue();
      if (StringUtil.isQuoted(val)) {
        val = StringUtil.unquote(val);
      }
      properties.put(entry.getKey(), val);
    }

    return properties;
  }


  /**
   * Appends driverFullName and then each pair as key=value followed by ';', and drops the final
   * semicolon. Properties A=1 and B=2 give driverFullName followed by 'A=1;B=2', in whatever order
   * Properties iterates them. actual selects real secret values over masks.
   */
  private String buildConnectionString(boolean actual) {

    Properties properties = buildProperties(actual);

    StringBuilder builder = new StringBuilder();

    builder.append(this.driverFullName);

    for (Map.Entry<Object, Object> entry : properties.entrySet()) {
      builder.append(entry.getKey());
      builder.append('=');
      builder.append(entry.getValue().toString());
      builder.append(';');
    }
    if (builder.charAt(builder.length() - 1) == ';') {
      builder.setLength(builder.length() - 1);
    }

    return builder.toString();
  }


  /**
   * A file that does not exist is skipped silently. Read or XML errors are printed, and any option
   * not read before the error keeps its earlier value.
   */
  private void loadSchemaMap(String filename) {
    String key = "SchemaMap";
    File source = FileLocator.resolveLocalFile(filename, key);

    if (!source.exists())
      return;

    try {
      try (InputStream in = StreamHelper.openMaybeGzipped(source)) {

        XMLStreamReader reader =
            XmlInputFactoryProvider.newXMLInputFactoryInstance().createXMLStreamReader(in, "UTF-8");

        // Elements are matched by local name at any depth; when one appears more than once, the
        // last text read wins.
        while (reader.hasNext()) {
          int event = reader.next();
          if (event == XMLStreamReader.START_ELEMENT) {
            String local = reader.getLocalName();
            switch (local) {
              case "ConfigOptions":
                configOptions = reader.getElementText();
                break;
              case "SessionOptions":
                sessionOptions = reader.getElementText();
                break;
              default:
            }
          }
        }
        reader.close();
      }
    } catch (XMLStreamException | IOException e) {
      printError("An error occured attempting to read from " + filename + '.'
          + " The specific error was {" + e.getMessage() + '}', true);
    }

  }

  /************************************************** Settings */

  private Map<String, Setting> settings;
  /**
   * Handed to Session only on CONNECT, so a MAXROWS change applies from the next connection
   * onward.
   */
  private int maxRows = 100;

  /************************************************** Output */

  InputStream input = System.in;
  PrintStream out = System.out;
  PrintStream err = System.err;

  /**
   * Flushes err before writing and out afterwards, so messages on the two streams appear in call
   * order on a shared console. withProduct chooses 'ISQL: ' or the aligned bar prefix.
   */
  void printLine(String s, boolean withProduct) {
    err.flush();
    out.print(withProduct ? MESSAGE_PREFIX : BLANK_PREFIX);
    out.println(s);
    out.flush();
  }

  PrintStream getOut() {
    return out;
  }

  /**
   * The counterpart of printLine on err. Each error then pauses for one second, so a script that
   * hits many errors runs correspondingly slower.
   */
  void printError(String message, boolean leadingBlank) {
    out.flush();
    err.print(leadingBlank ? MESSAGE_PREFIX : BLANK_PREFIX);
    err.println(message);
    err.flush();
    ConfigUi.sleepUninterruptibly(1000);
  }

  /**
   * With printStack the full trace is captured and its line separators are normalised to '\n' so
   * the split below works on every platform. Without it only the message is shown, followed by the
   * message of each SQLException chained through getNextException.
   */
  void printException(Exception e, boolean printStack) {
    getOut().flush();
    String text;
    if (printStack) {
      try (StringWriter w = new StringWriter()) {
        e.printStackTrace(new PrintWriter(w, true));
        text = w.toString().replace(System.getProperty("line.separator"), "\n");
      } catch (IOException ignore) {
        text = e.getMessage();
      }
    } else {
      text = e.getMessage();
    }

    // The first line gets the product prefix and the rest get the aligned blank prefix.
    String[] lines = Strings.splitOnChar(text, '\n');
    String firstPrefix = MESSAGE_PREFIX;
    err.println(firstPrefix + lines[0]);
    for (int i = 1; i < lines.length; ++i) {
      err.println(BLANK_PREFIX + lines[i]);
    }
    if (!printStack && e instanceof SQLException) {
      SQLException se = ((SQLException) e).getNextException();
      while (se != null) {
        String msg = se.getMessage();
        if (msg != null) {
          err.println(BLANK_PREFIX + msg);
        }
        se = se.getNextException();
      }
    }
    err.flush();
    ConfigUi.sleepUninterruptibly(1000);
  }

  void showDelimitedResults(ResultSet rs) throws SQLException {
    DelimitedWriter.showDelimited(getOut(), rs, false, '|');
  }

  void showGridResults(ResultSet rs) throws SQLException {
    GridWriter.showGrid(getOut(), rs, false);
  }

  /************************************************** Input */

  String readStatement(String text) {
    // Keep reading continuation lines until the statement ends with a semi-colon
    while (!text.endsWith(";")) {
      // End of input returns the text so far, which has no semicolon to strip. Otherwise lines are
      // joined by one space, so 'select *' followed by 'from t;' becomes 'select * from t'.
      String s = readLine2(CONTINUATION_PROMPT);
      if (s == null)
        return text;
      text += (' ' + s.trim());
    }

    return text.substring(0, text.length() - 1).trim();
  }

  /**
   * Reads one byte at a time and casts each byte directly to a char. A '\r' ends the line, and the
   * '\n' of a CRLF pair then arrives as a leading newline on the next call and is skipped, as are
   * blank lines. Null means end of input with nothing read, and a read error counts as end of
   * input.
   */
  String readLine2(String prompt) {
    getOut().print(prompt);
    getOut().flush();

    StringBuilder sb = new StringBuilder();

    for (;;) {
      int c;
      try {
        c = input.read();
      } catch (IOException e) {
        c = -1;
      }

      if (input != System.in && c != -1) { // echo when input is not from the console
        out.print((char) c);
      }
      if (c == (int) '\n' && sb.length() == 0) {
        continue; // ignore any leading \n
      }
      if (c == -1 && sb.length() == 0)
        return null;
      if (c == (int) '\r' || c == (int) '\n' || c == -1)
        return sb.toString();
      sb.append((char) c);
    }
  }

  private static final String[] OK_OPTION = {"OK"};

  /**
   * Uses the console when one is attached, otherwise a modal Swing dialog. The dialog's result is
   * ignored, so closing it returns whatever was typed.
   */
  static String promptLine(String prompt) {
    if (System.console() != null) {
      return System.console().readLine(prompt);
    }
    JPanel panel = new JPanel();
    JLabel label = new JLabel(prompt);
    JTextField tf = new JTextField(10);
    panel.add(label);
    panel.add(tf);
    JOptionPane.showOptionDialog(null, panel, "Input", JOptionPane.YES_NO_OPTION,
        JOptionPane.PLAIN_MESSAGE, null, OK_OPTION, OK_OPTION[0]);

    return tf.getText();
  }

  /**
   * Like promptLine but masked; the char array goes to Setting without being turned into a String
   * here.
   */
  static char[] promptPassword(String prompt) {
    if (System.console() != null) {
      return System.console().readPassword(prompt);
    }
    JPanel panel = new JPanel();
    JLabel label = new JLabel(prompt);
    JPasswordField pf = new JPasswordField(10);
    panel.add(label);
    panel.add(pf);
    JOptionPane.showOptionDialog(null, panel, "Secret Input", JOptionPane.YES_NO_OPTION,
        JOptionPane.PLAIN_MESSAGE, null, OK_OPTION, OK_OPTION[0]);

    return pf.getPassword();
  }

  /**************************************************** Command parsing */

  Command parseCommand(String command) {
    // Returns HELP for '?' and COMMENT for '#' lines. Otherwise it returns the single command
    // whose name starts with the uppercased text, or SPECIAL_CASE when none does. When several
    // match it prints an ambiguity message and returns COMMENT, so the line is ignored.
    Command result = null;

    int ix = command.indexOf(' ');
    String text = ix == -1 ? command : command.substring(0, ix);
    text = text.toUpperCase();
    if (text.equals("?")) {
      return Command.HELP;
    }
    if (text.startsWith("#")) {
      return Command.COMMENT;
    }

    int count = 0;
    StringBuilder sb = new StringBuilder();
    // 'CO' matches COMMIT and CONNECT and gives 'Did you mean COMMIT or CONNECT?'. 'SHOW' alone
    // matches five names and gives 'SHOW SCHEMAS, SHOW TABLES, SHOW COLUMNS, SHOW URL, or SHOW
    // PROPERTIES'.
    for (Command c : Command.values()) {
      if (c == Command.SQL || c == Command.COMMENT) {
        continue;
      }
      if (c.name().startsWith(text)) {
        result = c;
        if (count > 0) {
          sb.append('|');
        }
        sb.append(c.name());
        ++count;
      }
    }

    if (count == 0) {
      result = Command.SPECIAL_CASE;
    } else if (count > 1) {
      String enumerated = sb.toString();
      if (count == 2) {
        enumerated = enumerated.replace("|", " or ");
      } else {
        int j = enumerated.lastIndexOf('|');
        enumerated = enumerated.substring(0, j) + ", or " + enumerated.substring(j + 1);
        enumerated = enumerated.replace("|", ", ");
      }
      enumerated = enumerated.replace('_', ' ');
      printError("Ambiguous command. Did you mean " + enumerated + '?', true);
      printError("Type HELP for command list", false);
      result = Command.COMMENT;
    }

    return result;
  }

  /************************************************** Special */

  private void handleSpecial(String input, Session session) {
    // A null key means the line is not a setting and is run as SQL. An empty key means a malformed
    // setting that has already been reported, and the line is dropped.
    String key = parseSetting(input);
    Command guess = Command.COMMENT;
    if (key == null) {
      guess = Command.SQL;
    } else if (!key.isEmpty()) {
      guess = Command.KEY;
    }

    switch (guess) {

      case KEY:
        handleSetting(key, session);
        break;
      case SQL:
        String sql = readStatement(input);
        long startTime = System.currentTimeMillis();

        // Timing starts after readStatement, so time spent typing continuation lines is excluded,
        // and it is printed only when execute reports success.
        boolean ok = session.execute(sql, true);
        if (ok) {
          long duration = System.currentTimeMillis() - startTime;
          printLine("Elapsed time = " + QueryTimingFormat.duration(duration), true);
        }
        break;
      default:
    }
  }

  /**
   * USER and PASSWORD move into the session and leave settings, so they never reach the connection
   * string or SHOW PROPERTIES. SCHEMAMAP stays and loads the named file. key arrives already
   * upper-cased from parseSetting.
   */
  private void handleSetting(String key, Session session) {
    switch (key.toUpperCase()) {
      case "USER":
        session.setUser(settings.get(key).getValue());
        settings.remove(key);
        break;
      case "PASSWORD":
        session.setPassword(settings.get(key).getValue());
        settings.remove(key);
        break;
      case "SCHEMAMAP":
        loadSchemaMap(StringUtil.unquote(settings.get(key).getValue()));
        break;

      default:
    }
  }

  /**
   * Splits at the first '=' and keeps later ones in the value, so 'a=b=c' sets A to 'b=c'; a
   * trailing '?' or '?*' prompts for the value instead. The key may hold only letters, digits,
   * '_', '.' and '-', so 'select * from t where a=1' returns null and is run as SQL. On success
   * the Setting is stored under the upper-cased key, and that key is returned.
   */
  private String parseSetting(String input) {
    StringBuilder keyBuilder = new StringBuilder();
    String key = null;
    boolean prompt = false;
    boolean hide = false;
    for (int ix = 0; ix < input.length(); ++ix) {
      Character c = input.charAt(ix);
      switch (c) {
        case '=':
          if (key == null) {
            key = keyBuilder.toString().trim();
            if (key.isEmpty() || !key.matches("[A-Za-z0-9_.\\-]+"))
              return null;
            keyBuilder.setLength(0);
          } else {
            keyBuilder.append(c);
          }

          break;
        case '?':
          // For 'password?*' the '?' is second from the end and followed by '*', so hide is set
          // and ix skips the '*'. The check below then sees the line's last index.
          if (ix == input.length() - 2 && input.charAt(input.length() - 1) == '*') {
            ++ix;
            hide = true;
          }
          if (ix == input.length() - 1) {
            if (key == null) {
              key = keyBuilder.toString().trim();
              if (key.isEmpty() || !key.matches("[A-Za-z0-9_.\\-]+"))
                return null;
              prompt = true;
            } else { // Malformed
              // 'a=b?' reaches here: a key is already set, so the trailing '?' can be neither part
              // of the value nor a prompt.
              printError("Ignoring malformed entry '" + input + '\'', true);
              return "";
            }
          } else {
            keyBuilder.append(c);
          }
          break;
        default:
          keyBuilder.append(c);
      }
    }

    if (key == null)
      return null; // no equals sign or questionmark

    String value = null;
    Setting setting = null;
    if (prompt) {
      String s = String.format("Enter a value for %s: ", key.toUpperCase());
      setting = hide ? Setting.maskedPrompt(s) : Setting.plainPrompt(s);
    } else {
      // 'x=' has an empty value and returns null, which sends the line down the SQL path.
      if (keyBuilder.length() <= 0)
        return null;
      value = keyBuilder.toString().trim();
      setting = new Setting(value);
    }
    settings.put(key.toUpperCase(), setting);
    return key.toUpperCase();
  }


}
