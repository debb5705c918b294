package com.welrovo.jdbc.db2.portal.impl.util;

import com.welrovo.jdbc.broker.utilities.BrokerLogger;

import java.util.logging.Logger;

/**
 * Log message builder of the DB2 portal; the building and writing is the shared logger's.
 */
public class RecordLogger extends BrokerLogger
{
    public RecordLogger(Logger logger)
    {
        // All message building and writing is inherited; this only binds the logger.
        super(logger);
    }
}
