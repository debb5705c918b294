/*
 * Maps driver message numbers to English pattern texts and formats them with MessageFormat. The
 * constructor fills the table once. getMessage looks up a text, falls back to a generic "Error n"
 * pattern for numbers not in the table, and substitutes the arguments. Entries 18019 to 18026 are
 * short noun phrases with no placeholders.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The texts of the driver's own errors and warnings, by number; {0}, {1}... take the arguments.
 */
public class BaseLocalMessages
{
    private final Map<Integer, String> texts = new HashMap<>();

    public BaseLocalMessages()
    {
        put(6001, "Connection has been closed.");
        put(6002, "Statement has been closed.");
        put(6003, "Result set has been closed.");
        put(6004, "Column index {0} is out of range.");
        put(6005, "Parameter index {0} is out of range.");
        put(6006, "No column named {0}.");
        put(6007, "Not all parameters have been set.");
        put(6008, "The result set is positioned before the first row or after the last row.");
        put(6009, "This operation is not supported: {0}.");
        put(6010, "The statement did not return a result set.");
        put(6011, "The statement returned a result set.");
        put(6012, "Invalid value for connection property {0}: {1}.");
        put(6013, "This operation is not allowed while auto-commit is on.");
        put(6014, "Invalid URL: {0}.");
        put(6024, "The value cannot be converted to the requested type.");
        put(6085, "The query was cancelled because it timed out.");
        put(18001, "Unexpected response from the service.");
        put(18002, "The service answered with HTTP status {0}: {1}.");
        put(18003, "The service answered with an unexpected content type: {0}.");
        put(18004, "Login to the service failed: {0}.");
        put(18005, "The connection to the service failed: {0}.");
        put(18006, "The request succeeded after {0} new login(s) to the service.");
        put(18007, "The service session has expired.");
        put(18008, "The service request failed: {0}.");
        put(18009, "The on-premise connector failed: {0} {1} {2} {3}.");
        put(18010, "The on-premise connector is not available.");
        put(18011, "The on-premise connector is not connected.");
        put(18013, "The on-premise connector {0} is not connected to the {1}.");
        put(18015, "Connection {0} to the {1} for connector {2} failed: {3}.");
        put(18016, "Connector {0} is not registered with the {1}.");
        put(18019, "data service");
        put(18020, "data service endpoint");
        put(18023, "cloud service");
        put(18024, "cloud service endpoint");
        put(18025, "data service gateway");
        put(18026, "cloud service gateway");
    }

    private void put(int number, String text)
    {
        texts.put(number, text);
    }

    public String getMessage(int number, String[] arguments)
    {
        String text = texts.get(number);
        if (text == null)
            text = "Error " + number + (arguments != null && arguments.length > 0 ? ": {0}" : ".");
        // Every apostrophe is doubled first because MessageFormat treats a single quote as the
        // start of quoted text; otherwise "can't" would lose its quote and could hide the
        // placeholders after it. A null argument array becomes an empty one, so any placeholder in
        // the text is left as it stands.
        return MessageFormat.format(text.replace("'", "''"), (Object[]) (arguments == null ? new String[0] : arguments));
    }

    public boolean hasMessage(int number)
    {
        // True only for numbers in the table; getMessage still answers for any number.
        return texts.containsKey(number);
    }
}
