package com.welrovo.jdbc.db2.base;

import com.welrovo.jdbc.db2.util.logging.LoggingRuntime;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * State of one connection's execution: open (0) or broken (1), its logging, and the resources to
 * release when it is closed.
 */
public class ExecutionContext
{
    public static final int OPEN = 0;
    public static final int BROKEN = 1;

    public int state = OPEN;
    private final LoggingRuntime logging;
    private final List<Closeable> resources = new ArrayList<>();

    public ExecutionContext(LoggingRuntime logging)
    {
        this.logging = logging;
    }

    public LoggingRuntime getLogging()
    {
        return logging;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void register(Closeable resource)
    {
        resources.add(resource);
    }

    /** Releases the registered resources (the socket); failures are ignored as the link is gone. */
    public void close()
    {
        for (Closeable resource : resources)
        {
            try
            {
                resource.close();
            }
            catch (Exception e)
            {
                // already broken
            }
        }
        resources.clear();
    }
}
