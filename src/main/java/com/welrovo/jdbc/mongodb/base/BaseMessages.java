/*
 * Builds driver error text from resource bundles. The static block loads the BaseLocal bundle into
 * defaultMessages, which all instances share as their fallback. Each instance loads its own bundle
 * together with a BaseLocalMessages subclass, created reflectively and named by appending
 * "Messages" to the bundle name. getMessage tries the instance's messages first, then the default
 * ones; if both lack the key, it builds an internal-error text from the arguments and memory
 * figures. formatMessage and buildMessage then put the vendor prefix and the optional driver label
 * in front of the text.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class BaseMessages {
    private static BaseLocalMessages defaultMessages = null;
    private BaseLocalMessages localMessages;
    private final String driverName;
    private final String messagePrefix;
    /**
     * Null for the no-argument constructor, so in that case neither formatter adds a driver label.
     */
    private final String messageSuffix;

    static {
        ResourceBundle baseResources = ResourceBundle.getBundle("com.welrovo.jdbc.mongodb.base.BaseLocal");
        defaultMessages = new BaseLocalMessages();
        defaultMessages.setMessageBundle(baseResources);
    }

    public String getDriverName() {
        return this.driverName;
    }

    public BaseMessages(String driverName) throws SQLException {
        this.driverName = driverName;

        // The package segment is lowercased and the class stem is not, so driverName "Mongo" gives
        // "com.welrovo.jdbc.mongo.MongoLocal".
        String vendorMsg = String.format("com.welrovo.jdbc.%s.%sLocal", new Object[]{driverName.toLowerCase(), driverName});
        loadBundle(vendorMsg);

        // This must follow loadBundle, which sets localMessages; if the load failed, loadBundle
        // has already thrown SQLException.
        this.messagePrefix = this.localMessages.getVendorPrefix();
        this.messageSuffix = this.localMessages.getDriverLabel(driverName);
    }

    public BaseMessages() throws SQLException {
        this.driverName = "";
        this.messageSuffix = null;
        loadBundle("com.welrovo.jdbc.mongodb.base.BaseLocal");

        this.messagePrefix = this.localMessages.getVendorPrefix();
    }

    private void loadBundle(String basename) throws SQLException {
        try {
            ResourceBundle drvResources = ResourceBundle.getBundle(basename);
            // For driverName "Mongo" this instantiates com.welrovo.jdbc.mongo.MongoLocalMessages.
            // Any failure, including a missing class or bundle, is rethrown as an SQLException.
            this.localMessages = (BaseLocalMessages) Class.forName(basename + "Messages").newInstance();
            this.localMessages.setMessageBundle(drvResources);
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    public final BaseLocalMessages getLocalMessages() {
        return this.localMessages;
    }

    public static final BaseLocalMessages getDefaultMessages() {
        return defaultMessages;
    }

    public String getMessage(int resourceIndex, String[] args, boolean htmlize) {
        String translated = null;

        if (this.localMessages != null) {
            try {
                // A missing key here is not an error, because the shared default messages are
                // tried next.
                translated = this.localMessages.getMessage(resourceIndex, args);
            } catch (MissingResourceException missingResourceExc) {
            }
        }

        if (translated == null) {
            try {
                translated = defaultMessages.getMessage(resourceIndex, args);
            } catch (MissingResourceException mre) {
                StringBuilder buf = new StringBuilder();
                buf.append("(Internal Error) Message ").append(resourceIndex).append(" not found.").append(" MRE: ").append(mre);

                if (null != args) {
                    for (int i = 0; i < args.length; i++) {
                        buf.append("; Arg ").append(i).append(": ").append(args[i]);
                    }

                }

                // The args were already written into the text, so clearing them keeps
                // formatMessage from running MessageFormat over it.
                args = null;

                buf.append("; FreeMem == ").append(Runtime.getRuntime().freeMemory());

                // The probe result is null when every size tried could be allocated, and then no
                // OOM part is appended.
                String memlimit = findMemoryLimit();

                if (null != memlimit) {
                    buf.append("; OOM == ").append(memlimit);
                }

                translated = buf.toString();
            }
        }

        return formatMessage(translated, args, htmlize);
    }

    /**
     * The result is the prefix, then the label if one is set, then the bracketed driver name when
     * htmlize is true, then the raw message. With args, MessageFormat fills placeholders across
     * that whole string.
     */
    protected String formatMessage(String rawMessage, String[] args, boolean htmlize) {
        String msg = this.messagePrefix;
        if (this.messageSuffix != null) msg += this.messageSuffix;

        if (htmlize) {
            msg += this.localMessages.wrapInBrackets(this.driverName);
        }

        msg += rawMessage;

        if (args != null) {
            msg = MessageFormat.format(msg, (Object[]) args);
        }

        return msg;
    }

    /**
     * Uses the same prefix and label as formatMessage but makes no MessageFormat pass; extraInfo,
     * when given, goes in square brackets before the message.
     */
    protected String buildMessage(String translatedMessage, String extraInfo) {
        StringBuilder msg = new StringBuilder(translatedMessage.length() + 42);

        msg.append(this.messagePrefix);
        if (this.messageSuffix != null) {
            msg.append(this.messageSuffix);
        }

        if (extraInfo != null) {
            msg.append('[');
            msg.append(extraInfo);
            msg.append(']');
        }

        msg.append(translatedMessage);

        return msg.toString();
    }

    // Probes growing allocations; returns the size at which allocation failed, or null.
    public String findMemoryLimit() {
        // With the default limit of 33554432 this tries 1024, 8192 and so on up to 33554432: six
        // sizes, each eight times the one before.
        for (long bufsize = 1024L; bufsize <= getMaxAllocBytes(); bufsize *= 8L) {
            double[] buf = allocDoubles(bufsize);

            if (emptyDoubles == buf) {
                return Long.toString(bufsize);
            }

            buf[0] = 0.0D;
        }

        return null;
    }

    // Returns emptyDoubles when the allocation fails.
    double[] allocDoubles(long entries) {
        // entries is taken as a byte count, so 1024 becomes an array of 128 doubles, which holds
        // 1024 bytes of data.
        long bytes = entries / 8L;

        // Caps the length at the largest int so the cast below cannot overflow.
        if (bytes >= 2147483647L) {
            bytes = 2147483647L;
        }

        try {
            // Catching Throwable also catches OutOfMemoryError, the failure this probe is meant to
            // detect.
            return new double[(int) bytes];
        } catch (Throwable t) {
        }

        // Callers detect failure by comparing the result with this shared instance by identity, as
        // findMemoryLimit does.
        return emptyDoubles;
    }

    /**
     * Upper bound for findMemoryLimit's probe; all instances share it, and setMaxAllocBytes can
     * change it.
     */
    static long maxAllocBytes = 33554432L;
    static final long maxAllocLimit = 17179869184L;
    static final double[] emptyDoubles = new double[0];

    public static long getMaxAllocBytes() {
        return maxAllocBytes;
    }

    public static void setMaxAllocBytes(long maxAllocBytes) {
        BaseMessages.maxAllocBytes = maxAllocBytes;
    }
}
