/*
 * Turns a BulkBatch of inserts, deletes or updates, or a delete of a whole table, into one wire
 * message. Each builder checks session.useOpMsg. When it is true, the builder returns an
 * MsgMessage with a command body and a named document sequence. Otherwise it returns a
 * QueryMessage addressed to the database's $cmd namespace with a limit of 1 and the whole command
 * inline. Row values become elements through WireMessage.toElement, using each column's definition
 * and SQL type, and column position decides which values filter and which are set.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBMetaField;
import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;

import java.util.ArrayList;
import java.util.List;

public class WriteCommandBuilder
{
    /**
     * writeRequest is null after the one-argument constructor and must be supplied through
     * setWriteRequest before buildWriteCommand, which reads it with no check.
     */
    MongoDBSession    session;
    BulkBatch          writeRequest;

    public WriteCommandBuilder(MongoDBSession session, BulkBatch writeRequest)
    {
        this.session = session;
        this.writeRequest = writeRequest;
    }

    public WriteCommandBuilder(MongoDBSession session)
    {
        this.session = session;
    }
    
    void setWriteRequest(BulkBatch writeRequest)
    {
        this.writeRequest = writeRequest;
    }
    
    /**
     * Builds a delete of every document in the table: the filter q is an empty document, and limit
     * 0 lets the server remove all matches instead of one.
     */
    WireMessage buildDelete(TableMeta tableMeta)
    {
        // The owner of the table's meta object supplies the database name.
        String dbName = tableMeta.getMetaObject().getOwner().getName();
        String tableName = tableMeta.getMetaObject().getName();
        
        if (session.useOpMsg())
        {
            BsonDocument commandBsonDocument = new BsonDocument();
            String sequenceName = "deletes";
            List<BsonDocument> documents = new ArrayList<>();

            commandBsonDocument.addElement(new StringElement("delete", tableName));
            commandBsonDocument.addElement(new StringElement("$db", dbName));
            
            BsonDocument bsonDocument = new BsonDocument();
            bsonDocument.addElement(new DocumentElement("q"));
            bsonDocument.addElement(new IntegerElement("limit", 0));
            documents.add(bsonDocument);
            
            // The command body names the collection and the database, while the single delete
            // statement travels as the deletes document sequence.
            MsgMessage msgMessage = new MsgMessage(session);
            msgMessage.setSequenceName(sequenceName);
            msgMessage.setBody(commandBsonDocument);
            msgMessage.setDocumentSequences(documents);
            return msgMessage;
        }
        
        // In the legacy form, the statement is embedded in the query under the deletes element as
        // a sub-document named r.
        String   command = "delete";
        BsonDocumentElement deletes = new BsonDocumentElement("deletes");
        DocumentElement rDocument = new DocumentElement("r");
        rDocument.addChild(new DocumentElement("q"));
        rDocument.addChild(new IntegerElement("limit", 0));
        deletes.addChild(rDocument);

        BsonDocument query = new BsonDocument();
        query.addElement(new StringElement(command, tableName));
        query.addElement(deletes);

        // setLimit(1) asks for a single reply document, and the $cmd suffix makes the server treat
        // the query as a command.
        QueryMessage msg = new QueryMessage(session);
        msg.setQualifiedName(dbName + '.' + "$cmd");
        msg.setLimit(1);
        msg.setQuery(query);
        return msg;
    }

    /**
     * Builds the message for the whole batch in writeRequest. Rows are positional arrays that line
     * up with writeRequest.columns, so row[k] belongs to columns[k].
     */
    WireMessage buildWriteCommand()
    {
        String dbName = writeRequest.table.getMetaObject().getOwner().getName();
        String tableName = writeRequest.table.getMetaObject().getName();
        ColumnMetadata[] columns = writeRequest.columns;
        int numColumns = columns.length;
        int numRows = writeRequest.rows.length;
        
        if (session.useOpMsg())
        {
            BsonDocument query = new BsonDocument();
            String sequenceName = null;
            List<BsonDocument> bsonDocuments = new ArrayList<>();
            switch (writeRequest.id)
            {
                case BulkBatch.INSERT: // insert
                {
                    query.addElement(new StringElement("insert", tableName));
                    query.addElement(new StringElement("$db", dbName));
                    sequenceName = "documents";
                    for (int i = 0; i < numRows; i++)
                    {
                        BsonDocument bsonDocument = new BsonDocument();
                        Object[] row = writeRequest.rows[i];
                        for (int k = 0; k < numColumns; k++)
                        {
                            // A null value is dropped only for the _id column, and every other
                            // null is sent. For example, row {null, "a"} over columns (_id, name)
                            // yields a document holding only name.
                            if (null != row[k] || !columns[k].getColumnDef().getName().equals("_id"))
                            {
                                bsonDocument.addElement(WireMessage.toElement(session,
                                        (MongoDBMetaField) columns[k].getColumnDef(), columns[k].getPxSqlType2().getSqlType(), row[k]));
                            }
                        }
                        // Each row becomes its own document in the documents sequence.
                        bsonDocuments.add(bsonDocument);
                    }
                }
                break;
                case BulkBatch.DELETE: // delete
                {
                    query.addElement(new StringElement("delete", tableName));
                    query.addElement(new StringElement("$db", dbName));
                    sequenceName = "deletes";
                    // All rows collapse into one delete statement whose filter is an $or of
                    // documents, one per row, each matching all the values of its row. Example:
                    // 2 rows of 2 non-null columns give 2 entries in $or, named "0" and "1".
                    BsonDocumentElement orBsonDocument = new BsonDocumentElement("$or");
                    BsonDocument d = new BsonDocument();
                    
                    for (int i = 0; i < numRows; i++)
                    {
                        Object[] row = writeRequest.rows[i];
                        DocumentElement dd = new DocumentElement(Integer.toString(i));

                        for (int k = 0; k < numColumns; k++)
                        {
                            // The same _id rule as for inserts applies here, so a row whose _id is
                            // null matches only on its other columns.
                            if (null != row[k] || !columns[k].getColumnDef().getName().equals("_id"))
                            {
                                BsonElement element = WireMessage.toElement(session, (MongoDBMetaField) columns[k].getColumnDef(),
                                        columns[k].getPxSqlType2().getSqlType(), row[k]);
                                dd.addChild(element);
                            }
                        }
                        orBsonDocument.addChild(dd);
                    }
                    // The $or array sits under q, and limit 0 lets this single statement delete
                    // every matching document.
                    DocumentElement q = new DocumentElement("q");
                    q.addChild(orBsonDocument);
                    d.addElement(q);
                    d.addElement(new IntegerElement("limit", 0));
                    bsonDocuments.add(d);
                }
                break;
                case BulkBatch.UPDATE: // update
                {
                    // For updates, the statements go in the body itself: the updates element sits
                    // between the command name and $db. bsonDocuments is set to null and
                    // sequenceName stays null, so the MsgMessage gets no sequence list.
                    query.addElement(new StringElement("update", tableName));
                    BsonDocumentElement updates = new BsonDocumentElement("updates");
                    query.addElement(updates);
                    query.addElement(new StringElement("$db", dbName));
                    numColumns = writeRequest.columns.length;
                    columns =  writeRequest.columns;
                    bsonDocuments = null;
                    // Key columns come first in the batch. The first keyColumns.length columns
                    // form the filter q, and the rest go into $set. For example, with one key
                    // column over (id, name, age), id filters while name and age are set.
                    int keysOffset = writeRequest.keyColumns.length;
                    for (int i = 0; i < numRows; i++)
                    {
                        Object[] row = writeRequest.rows[i];
                        // Statements are named by row index, so the updates element holds entries
                        // 0, 1, 2 in the way a BSON array does.
                        DocumentElement rDocument = new DocumentElement(Integer.toString(i));
                        DocumentElement q = new DocumentElement("q");
                        DocumentElement u = new DocumentElement("u");
                        DocumentElement set = new DocumentElement("$set");
                        u.addChild(set);
                        rDocument.addChild(q);
                        rDocument.addChild(u);
                        for (int k = 0; k < numColumns; k++)
                        {
                            if (null != row[k] || !columns[k].getColumnDef().getName().equals("_id"))
                            {
                                BsonElement element = WireMessage.toElement(session, (MongoDBMetaField) columns[k].getColumnDef(),
                                        columns[k].getPxSqlType2().getSqlType(), row[k]);
                                if (k < keysOffset)
                                {
                                    q.addChild(element);
                                }
                                else
                                {
                                    set.addChild(element);
                                }
                            }
                        }
                        updates.addChild(rDocument);
                    }
                }
                break;
            }
            // All three cases share this tail. A writeRequest.id outside them leaves an empty body
            // and a null sequence.
            MsgMessage msgMessage = new MsgMessage(session);
            msgMessage.setSequenceName(sequenceName);
            msgMessage.setBody(query);
            msgMessage.setDocumentSequences(bsonDocuments);
            return msgMessage;
        }
        
        // The legacy form embeds the statement list in the query document, with one statement
        // named r per row.
        String command = null;
        BsonDocumentElement list = null;

        switch (writeRequest.id)
        {
            case BulkBatch.INSERT: // insert
            {
                command = "insert";
                list = new BsonDocumentElement("documents");
                for (int i = 0; i < numRows; i++)
                {
                    Object[] row = writeRequest.rows[i];
                    DocumentElement rDocument = new DocumentElement("r");
                    for (int k = 0; k < columns.length; k++)
                    {
                        // As in the op-msg path, a null value is skipped only for the _id column.
                        if (null != row[k] || !columns[k].getColumnDef().getName().equals("_id"))
                        {
                            rDocument.addChild(WireMessage.toElement(session,
                                    (MongoDBMetaField) columns[k].getColumnDef(), columns[k].getPxSqlType2().getSqlType(), row[k]));
                        }
                    }
                    list.addChild(rDocument);
                }
            }
            break;
            case BulkBatch.DELETE: // delete
            {
                command = "delete";
                list = new BsonDocumentElement("deletes");

                for (int i = 0; i < numRows; i++)
                {
                    Object[] row = writeRequest.rows[i];
                    DocumentElement rDocument = new DocumentElement("r");
                    DocumentElement q = new DocumentElement("q");
                    rDocument.addChild(q);

                    // Every column goes into the filter here, including nulls and _id, and each
                    // row becomes its own statement with limit 0.
                    for (int k = 0; k < columns.length; k++)
                    {
                        q.addChild(WireMessage.toElement(session, (MongoDBMetaField) columns[k].getColumnDef(),
                                columns[k].getPxSqlType2().getSqlType(), row[k]));
                    }
                    rDocument.addChild(new IntegerElement("limit", 0));
                    list.addChild(rDocument);
                }
            }
            break;
            case BulkBatch.UPDATE: // update
            {
                command = "update";
                list = new BsonDocumentElement("updates");
                int keysOffset = writeRequest.keyColumns.length;
                for (int i = 0; i < numRows; i++)
                {
                    Object[] row = writeRequest.rows[i];
                    DocumentElement rDocument = new DocumentElement("r");
                    DocumentElement q = new DocumentElement("q");
                    DocumentElement u = new DocumentElement("u");
                    DocumentElement set = new DocumentElement("$set");
                    rDocument.addChild(q);
                    rDocument.addChild(u);
                    u.addChild(set);
                    
                    // Keys and values split at keysOffset as in the op-msg path. Here the values
                    // run up to row.length rather than the column count, and no column is skipped
                    // for being null.
                    for (int k = 0; k < keysOffset; k++)  //keys
                    {
                        q.addChild(WireMessage.toElement(session, (MongoDBMetaField) columns[k].getColumnDef(),
                                columns[k].getPxSqlType2().getSqlType(), row[k]));
                    }
                    
                    for (int k = keysOffset; k < row.length; k++) //values
                    {
                        set.addChild(WireMessage.toElement(session, (MongoDBMetaField) columns[k].getColumnDef(),
                                columns[k].getPxSqlType2().getSqlType(), row[k]));
                    }

                    list.addChild(rDocument);
                }
            }
            break;
        }

        // The command name is added first because the server takes the first key of a command
        // document as the command.
        BsonDocument query = new BsonDocument();
        query.addElement(new StringElement(command, tableName));
        query.addElement(list);

        QueryMessage msg = new QueryMessage(session);

        msg.setQualifiedName(dbName + '.' + "$cmd");
        msg.setLimit(1);
        msg.setQuery(query);
        return msg;
    }
}
