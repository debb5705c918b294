package com.welrovo.jdbcx.sforce.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * A logical connection of a pooled connection: calls go to the physical connection; close only
 * hands the physical connection back; after that (or once the pool reissues it) the logical
 * connection is closed.
 */
public class BaseConnectionWrapper {
    private final BasePooledConnection pooled;
    private final Connection physical;
    private final Connection logical;
    private volatile boolean closed;

    BaseConnectionWrapper(BasePooledConnection pooled, Connection physical) {
        this.pooled = pooled;
        this.physical = physical;
        this.logical = (Connection) Proxy.newProxyInstance(BaseConnectionWrapper.class.getClassLoader(),
                new Class<?>[]{Connection.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "close":
                            if (!closed) {
                                closed = true;
                                pooled.logicalClosed(this);
                            }
                            return null;
                        case "isClosed":
                            return closed || physical.isClosed();
                        case "toString":
                            return "logical connection of " + physical;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            break;
                    }
                    if (closed) {
                        throw new SQLException("The connection is closed.", "08003");
                    }
                    try {
                        return m.invoke(physical, args);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof SQLException) {
                            pooled.errorOccurred((SQLException) e.getCause());
                        }
                        throw e.getCause();
                    }
                });
    }

    public Connection getConnection() {
        return logical;
    }

    public BasePooledConnection getPooledConnection() {
        return pooled;
    }

    void invalidate() {
        closed = true;
    }
}
