/*
 * Discovers metadata for a MongoDB session in three steps that callers drive schema by schema and
 * table by table. The schema list comes from the server, and the session's login database is used
 * in its place when that list is empty or the server refuses authorization. Table listing picks
 * one of two server queries by server version, and column listing passes straight through. One
 * ServerMetaQuery, built on the session's BSON request, serves all three steps and shares the
 * session's logger.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetadataDetector;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.Schema;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.Table;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column;
import com.welrovo.jdbc.mongodb.wireprotocol.ServerMetaQuery;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * MongoDBScanner attempts to obtain meta information and returns it in the following format: list of 
 * schema, tables, and their columns.
 */
public class MongoDBScanner implements MetadataDetector {
  private final MongoDBSession session;
  private final ServerMetaQuery metaQuery;
  private final AsyncLogger logBuilder;

  public MongoDBScanner(final MongoDBSession session) {
    this.session = session;
    // Built once in the constructor, so every detect call reuses the same query object and the
    // same BSON request.
    this.metaQuery = new ServerMetaQuery(this.session, this.session.getBSONRequest());
    this.logBuilder = this.session.logBuilder;
  }

  @Override
  public ArrayList<Schema> detectSchemas() {
    final String loginDatabase = session.getSessionOptions().getDatabaseName();
    ArrayList<Schema> schemas = new ArrayList<>();
    try {
      schemas = metaQuery.getSchemaListFromServer();
      if (schemas.isEmpty() && logBuilder.isLoggable(Level.FINER)) {
        logBuilder.log(Level.FINER, "MongoDBMetaData.initializeNativeMetaData",
            "DISC: no schemas returned by listDatabases.");
      }
    } catch (ConversionException ex) {
      // Only authorization failures are absorbed here; any other ConversionException is logged at
      // FINER and rethrown.
      if (MongoDBError.isAuthError(ex.toString())) {
        if (logBuilder.isLoggable(Level.FINER)) {
          logBuilder.log(Level.FINER, "MongoDBMetaData.initializeNativeMetaData",
              "DISC: not authorized to retrieve schema list.");
        }
        // fall back to the login database below
        schemas = new ArrayList<>();
      } else {
        if (logBuilder.isLoggable(Level.FINER)) {
          logBuilder.addText("DISC: error retrieving schema list");
          logBuilder.log(Level.FINER, "MongoDBMetaData.initializeNativeMetaData", ex);
        }
        throw ex;
      }
    }
    // Reached both when the server returned no schemas and after an authorization failure, so the
    // login database becomes the single schema.
    if (schemas.isEmpty()) {
      logBuilder.log(Level.FINER, "MongoDBMetaData.initializeNativeMetaData",
          "DISC: -- adding login db " + loginDatabase + " to schema list");
      // A blank login database leaves nothing to fall back on, so error 10226 is thrown rather
      // than adding an unnamed schema.
      if (StringUtils.isBlank(loginDatabase)) {
        throw ErrorFactory2.newException(logBuilder, null, 10226);
      }
      schemas.add(new Schema(loginDatabase, true));
    }

    return schemas;
  }

  @Override
  public ArrayList<Table> detectTables(Schema schema) {
    ArrayList<Table> tables;
    // A server version below 30000 gets only table names; 30000 or above gets the detailed table
    // listing.
    if (session.getServerInfo().getServerVersion() < 30000L) {
      tables = metaQuery.listTableNames(schema);
    } else {
      tables = metaQuery.listTablesWithDetails(schema);
    }
    return tables;
  }

  @Override
  public ArrayList<Column> detectColumns(Table table) {
    return metaQuery.getColumns(table);
  }
}
