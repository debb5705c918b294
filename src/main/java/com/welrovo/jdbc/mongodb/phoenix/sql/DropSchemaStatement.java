/*
 * Executes the first statement directly, then re-parses each later statement's SQL under the
 * target schema and dispatches it by statement kind. Some kinds are rejected, some executed as
 * compiled, and some recompiled as schema statements. Definitions deferred by kind-77 statements
 * are collected and applied only after every statement succeeds. On any error the schema is
 * dropped with CASCADE and the drop is written to the event log. The session's previous schema is
 * restored at the end.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ObjectList;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;

/**
 * Runs the statements of a schema definition one after another and drops the
 * schema again when one of them fails.
 */
public class DropSchemaStatement extends CommandStatement {

  CommandStatement[] statements;

  DropSchemaStatement(CommandStatement[] statementArray) {

    super(64, 2001);

    statements = statementArray;
  }

  @Override
  public QueryResult execute(Session session) {

    QueryResult result;

    try {
      // Any throwable becomes an error result, tagged with this statement's group and type.
      result = executeInternal(session);
    } catch (Throwable t) {
      result = QueryResult.newErrorResult(t, null);
    }

    if (result.isError()) {
      result.getException().setStatementType(group, type);
    }

    return result;
  }

  @Override
  QueryResult executeInternal(Session session) {

    NameManager.ExecContext schemaName = statements[0].getSchemaName();
    QueryResult       result;

    if (isExplain) {
      return QueryResult.newTextResult("OPERATION",
              getOperationName(session));
    }

    // The first statement runs before anything else, and its schema name is reused for every later
    // statement.
    result = statements[0].execute(session);

    ObjectList tableNames =
            new ObjectList();
    CommandStatement dropStatement =
            new CommandStatement(null, 1201);

    // A single statement, or a failure of the first one, returns at once, without the cleanup drop
    // or the schema restore below.
    if (statements.length == 1 || result.isError()) {
      return result;
    }

    NameManager.ExecContext oldSchema = session.getCurrentSchema();

    for (int i = 1; i < statements.length; i++) {
      try {
        // A failure to switch schema is ignored; the statement still gets the schema name
        // explicitly on the next line.
        session.setSchema(schemaName.name);
      } catch (SqlException ex) {}

      statements[i].setSchemaName(schemaName);
      // The parser is reset to the statement's SQL, so the kinds below can recompile the text.
      session.parser.reset(statements[i].getSql());

      try {
        session.parser.read();
        switch (statements[i].getStatementKind()) {
          case 6 :
          case 52 :
          case 79 :
          case 114 :
          case 117 :
            // These kinds are not allowed inside a schema definition and raise an
            // invalid-statement error.
            throw session.parser.invalidStatement();
          case 8 :
          case 10 :
          case 61 :
          case 83 :
          case 133 :
            result = statements[i].execute(session);
            break;
          case 14 :
          case 23 :
          case 80 :
          case 84 :
          case 1073 : {
            CommandStatement cs =
                    session.parser
                            .compileSchemaStatement();

            cs.isSchemaDefinition = true;

            cs.setSchemaName(schemaName);

            // the statement must end here
            if (session.parser.token.tokenType
                    != 872) {
              throw session.parser.unexpectedToken();
            }

            result = cs.execute(session);

            break;
          }
          case 48 :
          case 49 :
            result = statements[i].execute(session);
            break;
          case 77 : {
            CommandStatement cs =
                    session.parser
                            .compileSchemaStatement();

            cs.isSchemaDefinition = true;

            cs.setSchemaName(schemaName);

            if (session.parser.token.tokenType
                    != 872) {
              throw session.parser.unexpectedToken();
            }

            // The recompiled statement is not logged by itself; the table's own SQL is run through
            // the shared command statement below instead.
            cs.isLogged = false;
            result = cs.execute(session);

            if (result.isError()) {
              break;
            }

            NameManager.ExecContext schema = ((TableMeta) cs.statementArgs[0]).getName();
            TableMeta table =
                    (TableMeta) session.database.schemaManager.findObject(schema);

            // Definitions listed in the statement's second argument are moved out and cleared, so
            // they are applied only after all later statements have run.
            tableNames.addAll((ObjectList) cs
                    .statementArgs[1]);
            ((ObjectList) cs.statementArgs[1]).clear();

            dropStatement.sqlText = table.getSql();

            dropStatement.execute(session);

            break;
          }
          default :
            throw ErrorFactory.runtimeError(201, "");
        }

        if (result.isError()) {
          break;
        }
      } catch (SqlException e) {
        // Parse and execution errors carry the failing statement's SQL and stop the loop.
        result = QueryResult.newErrorResult(e, statements[i].getSql());

        break;
      }
    }

    if (!result.isError()) {
      try {
        // Each deferred definition is applied to its table, looked up by name, and its SQL is then
        // executed.
        for (int i = 0; i < tableNames.size(); i++) {
          FactoryContext dns = (FactoryContext) tableNames.get(i);

          DefinitionApplier.apply(session,
                        session.database.schemaManager.getTable(
                                session,
                                dns.core.tableName), dns,
                        null);

          dropStatement.sqlText = dns.getSql();

          dropStatement.execute(session);
        }
      } catch (SqlException e) {
        result = QueryResult.newErrorResult(e, sqlText);
      }
    }

    if (result.isError()) {
      try {
        // The rollback drop uses CASCADE, and its own errors are swallowed so the original error
        // result is returned.
        session.database.schemaManager.dropSchema(session, schemaName.name, true);
        session.database.events.writeStatement(session,
                buildDropSchemaSql(schemaName));
      } catch (SqlException ex) {}
    }

    session.setCurrentSchema((SchemaManager.Schema) oldSchema);

    return result;
  }

  /**
   * Builds the logged rollback text; a schema whose statement name is S gives "DROP SCHEMA S
   * CASCADE".
   */
  String buildDropSchemaSql(NameManager.ExecContext schemaName) {

    return new StringBuilder().append("DROP SCHEMA ").append(schemaName.getStatementName())
            .append(" ").append("CASCADE").toString();
  }

  @Override
  public boolean isDdl() {
    return true;
  }
}
