package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import java.util.ListResourceBundle;

/**
 * Texts of the framework's own messages, read as "com.welrovo.jdbc.mongodb.phoenix.jdbc.CloudLocal"
 * by LocalizedMessages (for codes the driver's bundles lack) and by the property templates (as
 * labels). The codes are those of JdbcErrorMessages and the base codes this layer raises; {0}
 * marks where a value is inserted.
 */
public class CloudLocal extends ListResourceBundle {

    /**
     * Keys are the message codes as strings. "6001" passes its one argument through as the whole
     * message.
     */
    private static final Object[][] CONTENTS = {
        {"6001", "{0}"},
        {"6033", "The data type of a result column is not supported."},
        {"7001", "Transactions are not supported with TransactionMode=NoTransactions."},
        {"7002", "This transaction operation is not allowed with TransactionMode=Ignore."},
        {"7003", "A required name argument of the metadata request is missing."},
        {"7004", "A name argument of the metadata request must not contain a wildcard."},
        {"7005", "Invalid value for the connection property {0}."},
        {"7006", "The schema map path is relative, and relative schema map paths are not allowed."},
        {"7007", "The schema map path names a directory."},
        {"7008", "The parent of the schema map path, {0}, is not a directory."},
        {"7009", "The parent directory of the schema map path, {0}, could not be created."},
        {"7010", "No schema map path was given."},
    };

    @Override
    protected Object[][] getContents() {
        // ListResourceBundle reads these pairs into its own lookup table on first use.
        return CONTENTS;
    }
}
