package com.welrovo.jdbcspy.sforce;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Properties;

/**
 * The JDBC spy log: one line per JDBC call (interface, method, arguments, result or exception).
 * Options (SpyAttributes): log=(file)PATH or log=System.out, logTName=yes (thread names),
 * timestamp=yes, linelimit=N (longest logged value).
 */
public class SpyLogger {
    /**
     * The default is System.out in UTF-8, flushed on each println.
     */
    private PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8), true);
    private boolean threadNames;
    private boolean timestamps;
    private int lineLimit = 1000;

    /**
     * Synchronized with println so a change of writer never splits a line. Keys match in any case,
     * and keys not given keep their earlier values.
     */
    public synchronized void setOptions(Properties options) {
        for (String k : options.stringPropertyNames()) {
            String v = options.getProperty(k);
            switch (k.toLowerCase()) {
                case "log":
                    if (v.startsWith("(file)")) {
                        try {
                            // The six-character "(file)" prefix is stripped, and the file is
                            // opened for append.
                            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(v.substring(6), true),
                                    StandardCharsets.UTF_8), true);
                        } catch (IOException e) {
                            // On failure the message goes to the current writer, which stays in
                            // use.
                            out.println("spy: cannot open " + v.substring(6) + ": " + e.getMessage());
                        }
                    } else if (v.equalsIgnoreCase("System.out")) {
                        out = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8), true);
                    }
                    break;
                case "logtname":
                    threadNames = v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true");
                    break;
                case "timestamp":
                    timestamps = v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true");
                    break;
                case "linelimit":
                    // A non-numeric value throws NumberFormatException, and a negative limit makes
                    // text() throw.
                    lineLimit = Integer.parseInt(v);
                    break;
                default:
                    break;
            }
        }
    }

    public synchronized void println(String message) {
        // Every line starts with "spy>> ".
        StringBuilder sb = new StringBuilder("spy>> ");
        if (timestamps) {
            sb.append(LocalDateTime.now()).append(' ');
        }
        if (threadNames) {
            sb.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        out.println(sb.append(message));
        out.flush();
    }

    /** Logs an exception and answers it as a SQLException. */
    public SQLException sqlException(Throwable t) {
        println("*** " + t);
        // Unchecked throwables are wrapped too, with SQLState HY000 and the throwable as the
        // cause.
        return t instanceof SQLException ? (SQLException) t : new SQLException(t.getMessage(), "HY000", t);
    }

    String text(Object o) {
        String s = o instanceof Object[] ? Arrays.deepToString((Object[]) o) : String.valueOf(o);
        // With the default of 1000, a 1500-character value logs its first 1000 characters followed
        // by "...".
        return s.length() > lineLimit ? s.substring(0, lineLimit) + "..." : s;
    }

    /**
     * Most specific first, so a CallableStatement gets a CallableStatement proxy.
     */
    private static final Class<?>[] SPIED = {CallableStatement.class, PreparedStatement.class, Statement.class,
            ResultSet.class, DatabaseMetaData.class};

    /** A logging proxy of a JDBC object; statements, result sets and metadata it returns are logged too. */
    @SuppressWarnings("unchecked")
    public <T> T spy(T target, Class<T> iface, Connection owner) {
        InvocationHandler h = (proxy, m, args) -> {
            // Answered with the owner and not logged, so getConnection never returns the raw
            // connection. With no owner, the call goes to target.
            if (m.getName().equals("getConnection") && owner != null) {
                return owner;
            }
            String call = iface.getSimpleName() + "." + m.getName() + (args == null ? "()" : "(" + text(args) + ")");
            try {
                // The call line is written only after success, so a failing call logs only its
                // exception.
                Object r = m.invoke(target, args);
                println(call + (m.getReturnType() == void.class ? "" : " returns " + text(r)));
                if (r != null) {
                    for (Class<?> c : SPIED) {
                        // The declared return type must fit as well, so results declared as
                        // Object, such as unwrap's, stay unwrapped.
                        if (c.isAssignableFrom(m.getReturnType()) && c.isInstance(r)) {
                            // Nested proxies keep the same owner.
                            return spy(r, (Class<Object>) c, owner);
                        }
                    }
                }
                return r;
            } catch (InvocationTargetException e) {
                // getCause is the driver's own exception.
                throw sqlException(e.getCause());
            }
        };
        return (T) Proxy.newProxyInstance(SpyLogger.class.getClassLoader(), new Class<?>[]{iface}, h);
    }
}
