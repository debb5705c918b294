package com.welrovo.jdbcspy.mongodb;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Creates the spy wrappers that statements and result sets hand out, through the one shared
 * wrapperFactory.
 */
public class SpyClassUtility {
    private static String footprint = "$Revision$";

    public static final SpyClassUtility wrapperFactory = new SpyClassUtility();

    /**
     * Each create method maps null to null, so driver results that may be absent pass through
     * unchanged. Only non-null objects get a spy on the given logger.
     */
    public SpyResultSet createResultSet(Statement statement, ResultSet resultSet, SpyLogger logger,
            SpyConnection connection) {
        return resultSet == null ? null : new SpyResultSet(statement, resultSet, logger, connection);
    }

    public SpyResultSetMetaData createResultSetMetaData(ResultSetMetaData metaData, SpyLogger logger) {
        return metaData == null ? null : new SpyResultSetMetaData(metaData, logger);
    }

    public ParameterMetaData wrapParameterMetaData(ParameterMetaData metaData, SpyLogger logger) {
        return metaData == null ? null : new SpyParameterMetaData(metaData, logger);
    }

    /** Wraps a driver connection for a logger that the connection URL switched on. */
    public static Connection wrapConnection(Connection connection, SpyLogger logger) {
        // Every call builds a new spy with its own id, even for the same driver connection.
        return new SpyConnection(connection, logger);
    }
}
