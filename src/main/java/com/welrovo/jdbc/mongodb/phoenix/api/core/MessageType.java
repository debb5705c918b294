package com.welrovo.jdbc.mongodb.phoenix.api.core;

/**
 * The message (command, operator) types.
 */
public enum MessageType {
    /**
     * Create row/document
     */
    INSERT,
    /**
     * Find row/document/object
     */
    SELECT,
    /**
     * Modify row/document
     */
    UPDATE,
    /**
     * Erase row/document
     */
    DELETE,
    /**
     * Open session
     */
    LOGIN,
    /**
     * Call REST API
     */
    API,
    /**
     * Shut down, release resources
     */
    GOODBYE,
    /**
     * Server health check
     */
    HEALTH(SELECT),

    /**
     * Call REST API (without authentication)
     */
    NOAUTH(API),
    /**
     * User defined function
     */
    UDF(API);

    /**
     * Base kinds are their own parent; HEALTH, NOAUTH and UDF point to the kind they behave as.
     */
    private final MessageType parent;

    private MessageType() {
        parent = this;
    }

    private MessageType(MessageType parent) {
        this.parent = parent;
    }

    /**
     * @return true if the operator works on data rather than something else.
     */
    public boolean isDataOperation() {
        return parent == INSERT || parent == SELECT || parent == UPDATE || parent == DELETE;
    }

    public MessageType getParent() {
        return parent;
    }

    private static String codes = null;

    /**
     * @return the list of command codes, sorted by value, with one lowercase character per entry
     */
    public static String getCodes() {
        if (codes == null) {
            // Takes only the constants declared before HEALTH, so the derived kinds must stay
            // after the base ones for this to be right.
            char[] result = new char[HEALTH.ordinal()];
            for (int i = 0; i < result.length; ++i) {
                // Uses each first letter, giving "isudlag" for the current order; two constants
                // with the same initial would give an ambiguous code.
                result[i] = Character.toLowerCase(values()[i].name().charAt(0));
            }
            codes = new String(result);
        }
        return codes;
    }

    /**
     * Exact, case-sensitive match on the constant name; unknown or null input returns null.
     */
    public static MessageType fromString(String op) {
        if (op == null)
            return null;
        for (MessageType m : MessageType.values()) {
            if (op.equals(m.toString()))
                return m;
        }
        return null;
    }
}
