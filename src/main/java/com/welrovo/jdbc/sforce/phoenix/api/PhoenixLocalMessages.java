package com.welrovo.jdbc.sforce.phoenix.api;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Message ids of the phoenix layer. Parts extend this class with their own ids; a message is
 * looked up by id, and ids without a registered text are reported by their number and arguments.
 */
public class PhoenixLocalMessages {
    public static final int GENERAL_ERROR = 458;
    public static final int IO_ERROR = 467;

    private static final Map<Integer, String> TEXTS = new HashMap<>();

    static {
        TEXTS.put(GENERAL_ERROR, "Invalid value: {0}");
        TEXTS.put(IO_ERROR, "08S01");
    }

    /** Registers the text for a message id (a MessageFormat pattern). */
    public static void register(int id, String text) {
        TEXTS.put(id, text);
    }

    /**
     * Returns the registered text, formatted with the arguments when any are given. An id with no
     * text gives its number in brackets followed by each argument after a space, e.g. format(9,
     * "a", 2) gives "[9] a 2".
     */
    public static String format(int id, Object... args) {
        String text = TEXTS.get(id);
        if (text == null) {
            StringBuilder sb = new StringBuilder("[").append(id).append(']');
            if (args != null) {
                for (Object a : args) {
                    sb.append(' ').append(a);
                }
            }
            return sb.toString();
        }
        // With no arguments the text is returned as it stands, so quotes and braces in it are not
        // read as MessageFormat syntax.
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
