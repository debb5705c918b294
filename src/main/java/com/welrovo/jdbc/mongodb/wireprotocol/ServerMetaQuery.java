/*
 * Discovers the databases, collections and sampled columns of a MongoDB server, sending command
 * messages over a ServerConnection and walking the BSON replies with MessageVisitor. Each public
 * method resets the connection, sends one request and processes the reply. It then reads the first
 * row of the batch and, where rows or a cursor remain, the rows after it. Table lists are narrowed
 * by the session's schema-filter regexes, by the built-in database names and by the
 * ShowInternalTables option. Column discovery samples a configured number of documents and merges
 * their fields, recursing into documents and arrays, into an ordered map of SchemaColumn keyed by
 * field-name bytes.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBError;
import com.welrovo.jdbc.mongodb.adapter.MongoDBSchemaFilters;
import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableType;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.Schema;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.Table;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.schemainfo.SchemaColumn;
import com.welrovo.jdbc.mongodb.util.DataException;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ServerMetaQuery
{
  private final MongoDBSession session;
  private final ServerConnection connection;
  private final MongoDBError errorFactory;
  private final CharsetConverter decoder;
  /**
   * This is read once from the config in the constructor. It decides whether the admin, local and
   * config databases and any collection containing "system." are listed.
   */
  private boolean showInternalTables;
  
  public ServerMetaQuery(MongoDBSession session, ServerConnection connection)
  {
    this.session = session;
    this.connection = connection;
    this.errorFactory = this.session.getMongoDBError();
    // The connection's buffer pool decodes BSON string bytes into Java strings. Throughout this
    // class, a DataException from it drops the name being decoded.
    this.decoder = this.connection.getConnection().bufferPool;
    
    this.showInternalTables = this.session.getConfigOptions().getBoolean("ShowInternalTables");
  }
  
  private static final byte[] schemaListKeyBytes = { 100, 97, 116, 97, 98, 97, 115, 101, 115 };
  private static final byte[] nameKeyBytes = { 110, 97, 109, 101 };
  private static final byte[] typeKeyBytes = { 116, 121, 112, 101 };
  
  /**
   * Builds one Schema for each entry of the reply's database array that is an embedded document
   * (type byte 3) whose name field is a string (type byte 2). The list is empty when the batch has
   * no rows. When the array key is missing, an errmsg that is an auth error or mentions SNI is
   * thrown, and any other error yields an empty list.
   */
  public ArrayList<Schema> getSchemaListFromServer()
  {
    ArrayList<Schema> schemas = new ArrayList();
    
    int code = 0;
    this.connection.reset();
    WireCommandFactory factory = new WireCommandFactory(this.session);
    
    WireMessage q = factory.createListDatabases();
    this.connection.sendRequest(q);
    this.connection.processReply(this.connection.getRequestCounter() - 1);
    if (this.connection.getRowsInBatch() > 0)
    {
      MessageVisitor mv = new MessageVisitor();
      this.connection.readRowUnchecked(mv);
      int[] dbLocation = mv.findValueBytes(schemaListKeyBytes);
      MessageVisitor dbVisitor = new MessageVisitor();
      byte[] buffer = mv.getBuffer();
      if (null != dbLocation)
      {
        // dbVisitor is confined to the array value, and each readElementChecked fills entryPos
        // with the offset of the type byte, the value offset and the value length.
        dbVisitor.reset(buffer, dbLocation);
        MessageVisitor dbNameVisitor = new MessageVisitor();
        int[] entryPos = new int[3];
        int[] vPos = null;
        while (dbVisitor.readElementChecked(entryPos)) {
          if (3 == buffer[entryPos[0]])
          {
            dbNameVisitor.reset(buffer, entryPos);
            vPos = dbNameVisitor.findValueBytes(nameKeyBytes);
            if (null != vPos) {
              if (2 == buffer[vPos[0]])
              {
                String name = null;
                try
                {
                  name = this.decoder.decode(buffer, vPos[1] + 4, vPos[2] - 5);
                }
                catch (DataException ba) {}
                if (name != null) {
                  schemas.add(new Schema(name, true));
                }
              }
            }
          }
        }
      }
      else
      {
        // Without the database list, the reply is searched for an error message using the
        // ServerConnection keys.
        int[] vPos = mv.findValue(ServerConnection.errmsgKey);
        if (null != vPos)
        {
          // This decodes with the platform default charset rather than the pool decoder.
          String cached = new String(buffer, vPos[1] + 4, vPos[2] - 5);
          if (MongoDBError.isAuthError(cached))
          {
            vPos = mv.findValue(ServerConnection.codeKey);
            if (null != vPos) {
              // code stays 0 when the reply carries no code field.
              code = MessageVisitor.getInt32(buffer, vPos[1]);
            }
            throw this.errorFactory.bsonError("Could not access \"admin\" database on server: " + cached + ".", code);
          }
          if (cached.contains("no SNI name sent")) {
            throw this.errorFactory.bsonError("Unable to connect to the server: The driver does not support SSL Server Name Indication (SNI)", -1);
          }
        }
      }
    }
    return schemas;
  }
  
  /**
   * Lists collection names from a list-namespaces reply. It returns an empty list for admin, local
   * and config unless ShowInternalTables is set.
   */
  public ArrayList<Table> listTableNames(Schema dbdesc)
  {
    ArrayList<Table> tableList = new ArrayList();
    
    List<String> filters = getTableFilters(dbdesc.getName());
    if ((filters == null) || ((!isUserSchema(dbdesc)) && (!this.showInternalTables))) {
      return tableList;
    }
    this.connection.reset();
    
    WireMessage q = new WireCommandFactory(this.session).createListNamespaces(dbdesc.getName());
    this.connection.sendRequest(q);
    try
    {
      this.connection.processReply(this.connection.getRequestCounter() - 1);
    }
    catch (ConversionException ce)
    {
      String msg = ce.getMessage();
      // A case-conflict error is rethrown as an invalid schema name with code -1, and any other
      // conversion error propagates unchanged.
      if (msg.contains("db already exists with different case")) {
        throw this.errorFactory.bsonError("Invalid schema name: " + ce.getMessage(), -1);
      }
      throw ce;
    }
    if (0 < this.connection.getRowsInBatch())
    {
      MessageVisitor mv = new MessageVisitor();
      this.connection.readRow(mv);
      
      int[] namePos = mv.findValueBytes(nameKeyBytes);
      byte[] buf = mv.getBuffer();
      mv.reset(buf, namePos);
      for (;;)
      {
        if (null != namePos)
        {
          String name = null;
          try
          {
            name = this.decoder.decode(buf, namePos[1] + 4, namePos[2] - 5);
          }
          catch (DataException ba) {
            return tableList;
          }
          // Names arrive prefixed with the database name. The split stops at the first dot, so
          // "db.a.b" gives "a.b", and a name with no dot is used whole.
          String[] parts = name.toString().split("\\.", 2);
          addTableIfVisible(dbdesc, 2 == parts.length ? parts[1] : parts[0], filters, tableList, false);
        }
        // Rows are read one at a time until the connection reports no buffered rows and no cursor.
        if (!this.connection.hasRowsOrCursor()) {
          break;
        }
        this.connection.readRow(mv);
        namePos = mv.findValueBytes(nameKeyBytes);
        buf = mv.getBuffer();
      }
    }
    return tableList;
  }
  
  private static final byte[] cursorKeyBytes = { 99, 117, 114, 115, 111, 114 };
  private static final byte[] idKeyBytes = { 105, 100 };
  private static final byte[] firstBatchKeyBytes = { 102, 105, 114, 115, 116, 66, 97, 116, 99, 104 };
  private static final byte[] nsKeyBytes = { 110, 115 };
  private WireKey fieldPathBuffer;
  
  /**
   * Lists collections from a list-collections reply, which nests a cursor document holding an id,
   * a namespace and a firstBatch array. Entries in firstBatch are handled first. If the id is
   * nonzero, further rows are read one collection per row. Views are recognised from the type
   * field of each entry.
   */
  public ArrayList<Table> listTablesWithDetails(Schema dbdesc)
  {
    ArrayList<Table> tableList = new ArrayList();
    
    List<String> filters = getTableFilters(dbdesc.getName());
    if ((filters == null) || ((!isUserSchema(dbdesc)) && (!this.showInternalTables))) {
      return tableList;
    }
    this.connection.reset();
    
    WireMessage q = new WireCommandFactory(this.session).createListCollections(dbdesc.getName());
    this.connection.sendRequest(q);
    try
    {
      this.connection.processReply(this.connection.getRequestCounter() - 1);
    }
    catch (ConversionException ce)
    {
      String msg = ce.getMessage();
      if (msg.contains("db already exists with different case")) {
        throw this.errorFactory.bsonError("Invalid schema name: " + ce.getMessage(), -1);
      }
      throw ce;
    }
    if (0 < this.connection.getRowsInBatch())
    {
      String errMsg = "";
      MessageVisitor mv = new MessageVisitor();
      this.connection.readRowUnchecked(mv);
      byte[] buf = mv.getBuffer();
      
      int[] okPos = mv.findValue(ServerConnection.okKey);
      // If the ok field is not true, control passes to the error branch below and no tables are
      // added.
      if (this.connection.isTrueValue(buf, okPos))
      {
        int[] cursorPos = mv.findValueBytes(cursorKeyBytes);
        mv.reset(buf, cursorPos);
        
        int[] pos = mv.findValueBytes(idKeyBytes);
        if (null != pos)
        {
          // The cursor id and raw namespace bytes are stored on the connection, and the nonzero
          // check further down reads the id back.
          this.connection.setCursorId(MessageVisitor.getInt64(buf, pos[1]));
          
          int[] nsPos = mv.findValueBytes(nsKeyBytes);
          // This copies the namespace string without its 4-byte length prefix and trailing NUL.
          byte[] nsBuf = new byte[nsPos[2] - 5];
          System.arraycopy(buf, nsPos[1] + 4, nsBuf, 0, nsPos[2] - 5);
          
          this.connection.setNamespace(nsBuf);
          
          int[] batchPos = mv.findValueBytes(firstBatchKeyBytes);
          // firstBatch is walked only when it is an array (type byte 4).
          if (4 == buf[batchPos[0]])
          {
            MessageVisitor arrV = new MessageVisitor();
            arrV.reset(buf, batchPos);
            int[] arrItem = new int[3];
            while (arrV.hasMore())
            {
              arrV.readElementChecked(arrItem);
              
              // Re-pointing mv at a single batch entry confines the name and type lookups to that
              // entry.
              mv.reset(buf, arrItem);
              
              int[] nsPos2 = mv.findValueBytes(nameKeyBytes);
              String name;
              if (null != nsPos2)
              {
                name = null;
                try
                {
                  name = this.decoder.decode(buf, nsPos2[1] + 4, nsPos2[2] - 5);
                }
                catch (DataException ba) {
                  // An entry whose name fails to decode is skipped.
                  continue;
                }
                boolean isView = isViewEntry(mv, buf);
                // views are only listed when OP_MSG is in use
                if ((!isView) || (this.session.useOpMsg())) {
                  addTableIfVisible(dbdesc, name, filters, tableList, isView);
                }
              }
            }
          }
        }
        // A nonzero id means entries remain beyond firstBatch, and each later row is searched for
        // its name at the top level.
        if (0L != this.connection.getCursorId())
        {
          mv = new MessageVisitor();
          this.connection.readRow(mv);
          for (;;)
          {
            int[] namePos = mv.findValueBytes(nameKeyBytes);
            byte[] rbuf = mv.getBuffer();
            if (null != namePos)
            {
              String name = null;
              try
              {
                name = this.decoder.decode(rbuf, namePos[1] + 4, namePos[2] - 5);
              }
              catch (DataException ba) {}
              if (null != name) {
                addTableIfVisible(dbdesc, name, filters, tableList, isViewEntry(mv, rbuf));
              }
            }
            if (!this.connection.hasRowsOrCursor()) {
              break;
            }
            this.connection.readRow(mv);
          }
        }
      }
      else
      {
        String cached = null;
        int[] errMsgPos = null;
        // Type byte 10 is BSON null, so an errmsg holding null is ignored.
        if ((null != (errMsgPos = mv.findValue(ServerConnection.errmsgKey))) && 
          (10 != buf[errMsgPos[0]]))
        {
          cached = new String(buf, errMsgPos[1] + 4, errMsgPos[2] - 5);
          // "need to login" is tolerated only on servers below version 20400, where it returns the
          // empty list. Any other message, or any message on 20400 or above, is thrown.
          if ((this.session.getServerInfo().getServerVersion() >= 20400L) || (!cached.equals("need to login"))) {
            throw this.errorFactory.commandNotOk(cached);
          }
        }
      }
    }
    return tableList;
  }
  
  /**
   * True only when the entry's type string equals "view" ignoring case. A missing or undecodable
   * type gives false.
   */
  private boolean isViewEntry(MessageVisitor mv, byte[] rbuf)
  {
    int[] typePos = mv.findValueBytes(typeKeyBytes);
    if (null != typePos) {
      try
      {
        String type = this.decoder.decode(rbuf, typePos[1] + 4, typePos[2] - 5);
        
        return (null != type) && (type.toLowerCase().equals("view"));
      }
      catch (DataException ba) {}
    }
    return false;
  }
  
  /**
   * Names rejected by isVisibleCollection are dropped, and every other name is added.
   * Pattern.matches needs a whole-string match, so with filters [".*"] every name matches, while
   * an empty filter list adds the table with matchesFilter false. Views are added as
   * TableType.VIEW and marked read-only.
   */
  private void addTableIfVisible(Schema dbdesc, String name, List<String> filters, List<Table> tableList, boolean isView)
  {
    if (!isVisibleCollection(name)) {
      return;
    }
    boolean matchesFilter = false;
    for (String filter : filters)
    {
      matchesFilter = Pattern.matches(filter, name);
      if (matchesFilter) {
        break;
      }
    }
    Table table = null;
    if (isView)
    {
      table = new Table(dbdesc, name, matchesFilter, TableType.VIEW);
      
      table.markReadOnly();
    }
    else
    {
      table = new Table(dbdesc, name, matchesFilter);
    }
    tableList.add(table);
  }
  
  private static boolean isUserSchema(Schema schema)
  {
    String name = schema.getName();
    return (!name.equals("admin")) && (!name.equals("local")) && (!name.equals("config"));
  }
  
  private boolean isVisibleCollection(String name)
  {
    // Any name containing "$" or "oplog.rs" is hidden. "system.views" is shown only when
    // showInternalTables is on, while "users" is always shown.
    return (!name.contains("$")) && (!name.contains("oplog.rs")) && ((!name.contains("system.")) || (this.showInternalTables));
  }
  
  /**
   * True when there are no filters, or when any filter's schema regex is empty or fully matches
   * dbName.
   */
  private boolean matchesSchemaFilter(String dbName)
  {
    boolean matches = false;
    
    List<MongoDBSchemaFilters.SchemaFilterRegex> regexList = this.session.getSchemaFilterList().getFilterRegexList();
    if (regexList.isEmpty())
    {
      matches = true;
    }
    else
    {
      for (MongoDBSchemaFilters.SchemaFilterRegex regex : regexList) {
        if ((regex.getSchemaRegex().length() == 0) || (Pattern.matches(regex.getSchemaRegex(), dbName)))
        {
          matches = true;
          
          break;
        }
      }
    }
    return matches;
  }
  
  /**
   * With no filters the result is [".*"]. Otherwise it holds the table regex of every filter whose
   * schema regex is empty or fully matches dbName, and may be empty. For example, filters (schema
   * "sales.*", table t1) and (schema "", table t2) give [t1, t2] for "sales_eu" but [t2] for "hr".
   */
  private List<String> getTableFilters(String dbName)
  {
    List<String> filterList = new ArrayList();
    
    List<MongoDBSchemaFilters.SchemaFilterRegex> regexList = this.session.getSchemaFilterList().getFilterRegexList();
    if (regexList.isEmpty())
    {
      filterList.add(".*");
    }
    else
    {
      for (MongoDBSchemaFilters.SchemaFilterRegex regex : regexList) {
        if ((regex.getSchemaRegex().length() == 0) || (Pattern.matches(regex.getSchemaRegex(), dbName))) {
          filterList.add(regex.getTableRegex());
        }
      }
    }
    return filterList;
  }
  
  /**
   * Samples up to the session's sample size of documents in reverse natural order and builds one
   * column per distinct field path. An auth error, or a batch with no rows or no readable first
   * row, gives an empty list.
   */
  public ArrayList<Column> getColumns(Table table)
  {
    this.connection.reset();
    int count = 0;
    WireCommandFactory factory = new WireCommandFactory(this.session);
    int docCount = this.session.getColumnDiscoverySampleSize();
    BsonDocument query = new BsonDocument();
    WireMessage q = null;
    // For OP_MSG this builds an aggregate command with a $limit stage, the $db name, batch-size
    // options and a $natural -1 hint. The options and hint are collected in query and then copied
    // into the command.
    if (this.session.useOpMsg())
    {
      MsgMessage msg = new MsgMessage(this.session);
      BsonDocument cmd = new BsonDocument();
      String collectionName = table.getName();
      cmd.addElement(new StringElement("aggregate", collectionName));
      
      BsonDocumentElement pipeline = new BsonDocumentElement("pipeline");
      DocumentElement limitStage = new DocumentElement("1");
      limitStage.addChild(new IntegerElement("$limit", docCount));
      pipeline.addChild(limitStage);
      cmd.addElement(pipeline);
      
      String dbName = table.getSchema().getName();
      cmd.addElement(new StringElement("$db", dbName));
      
      factory.addBatchSizeOptions(query, this.session.getServerInfo().getServerVersion(), docCount);
      
      DocumentElement hint = new DocumentElement("hint");
      hint.addChild(new DoubleElement("$natural", -1.0D));
      query.addElement(hint);
      for (BsonElement e : query.getElements()) {
        cmd.addElement(e);
      }
      msg.setBody(cmd);
      q = msg;
    }
    else
    {
      QueryMessage m = new QueryMessage(this.session);
      String fullName = table.getSchema().getName() + "." + table.getName();
      m.setQualifiedName(fullName);
      this.connection.setNamespace(m.getNameBytes());
      
      // In the legacy query protocol, a negative limit requests one batch of at most that many
      // documents.
      m.setLimit(-docCount);
      factory.addNaturalSort(query, -1);
      
      m.setQuery(query);
      q = m;
    }
    this.connection.sendRequest(q);
    try
    {
      this.connection.processReply(this.connection.getRequestCounter() - 1);
    }
    catch (ConversionException e)
    {
      String errMsg = e.toString();
      if (MongoDBError.isAuthError(errMsg)) {
        return new ArrayList();
      }
      throw e;
    }
    boolean limitHit = false;
    if (docCount == this.connection.getRowsInBatch()) {
      limitHit = true;
    }
    if (this.connection.getRowsInBatch() > 0)
    {
      MessageVisitor mv = new MessageVisitor();
      try
      {
        if (!this.connection.readRow(mv)) {
          return new ArrayList();
        }
      }
      catch (SqlException se)
      {
        String errMsg = se.getMessage();
        if (MongoDBError.isAuthError(errMsg)) {
          return new ArrayList();
        }
        throw se;
      }
      LinkedHashMap<WireKey, SchemaColumn> collectedCols = new LinkedHashMap();
      // One WireKey is reused for every element in every call. collectFields re-points it with
      // setRange before each map lookup.
      if (null == this.fieldPathBuffer) {
        this.fieldPathBuffer = new WireKey();
      }
      // collectFields runs once per document, stopping after docCount documents or when readRow
      // returns false.
      while (count < docCount)
      {
        collectFields(mv, collectedCols, null, 0, 0, null, null, true);
        
        count++;
        if (count == docCount) {
          break;
        }
        if (!this.connection.readRow(mv)) {
          break;
        }
      }
      // A cursor left open on the server is killed because no further sample rows are read.
      if (this.connection.getCursorId() != 0L) {
        this.connection.killCursors();
      }
      ArrayList<Column> cols = new ArrayList(collectedCols.values());
      for (Column col : cols)
      {
        // The top-level _id field becomes the row-id and primary-key column.
        if (col.getSimpleName().equals("_id")) {
          col.setRowIdColumn(true);
          
          col.setPrimaryKeyCol(true);
        }
        col.bindRow(this.session);
        col.releaseRow(this.session);
      }
      return cols;
    }
    return new ArrayList();
  }
  
  /**
   * Walks each element of the visitor's current document, finds or creates the SchemaColumn for
   * its name bytes, merges in its type and recurses into document and array values using the
   * column's child map. A new child of a column gets the dotted field name prefix.simpleName and
   * the mapped name parent + separator + simpleName. For example, {a: {b: 1}} yields column a
   * holding child a.b.
   */
  private void collectFields(MessageVisitor target, LinkedHashMap<WireKey, SchemaColumn> cols, byte[] buffer, int start, int length, String prefix, SchemaColumn parent, boolean inner)
  {
    byte[] buf = target.getBuffer();
    int[] entryPos = new int[3];
    boolean hasParent = null != parent;
    boolean upperCaseCols = this.session.getUpperCaseIdentifiers();
    int maxArrayFieldLen = this.session.getColumnDiscoveryArrayLimit();
    boolean trackArrayFields = maxArrayFieldLen > 0;
    int fieldCount = 0;
    while (target.readElementChecked(entryPos))
    {
      fieldCount++;
      // The field name lies between the type byte and the value, minus its NUL. With the type byte
      // at 10 and the value at 14, the name starts at 11 with length 2.
      this.fieldPathBuffer.setRange(buf, entryPos[0] + 1, entryPos[1] - (entryPos[0] + 2));
      SchemaColumn col;
      // elements of an array all share the first collected column
      if ((target.isIndexed()) && (!cols.isEmpty())) {
        col = cols.values().iterator().next();
      } else {
        col = cols.get(this.fieldPathBuffer);
      }
      String fieldName;
      if (null == col)
      {
        String simpleName;
        try
        {
          simpleName = this.decoder.decode(buf, entryPos[0] + 1, entryPos[1] - (entryPos[0] + 2));
        }
        catch (DataException ba) {
          simpleName = null;
        }
        // With an array limit set, each new column created from an array element uses up one of
        // this call's allowance. At zero, further new array elements are skipped.
        if ((target.isIndexed()) && (trackArrayFields))
        {
          if (maxArrayFieldLen <= 0) {
            continue;
          }
          maxArrayFieldLen--;
        }
        String mappedName;
        if ((hasParent) && (null != prefix))
        {
          mappedName = parent.getMappedName() + this.session.getComplexFieldSeparator() + simpleName;
          fieldName = prefix + "." + simpleName;
        }
        else
        {
          fieldName = simpleName;
          mappedName = simpleName;
        }
        col = new SchemaColumn(fieldName, simpleName, upperCaseCols);
        col.applyMappedName(mappedName, this.session);
        col.setParent(parent);
        cols.put(this.fieldPathBuffer, col);
      }
      else
      {
        fieldName = col.getName();
      }
      int type = ServerConnection.getTypeByte(buf, entryPos);
      // The flags accumulate with |= across sampled documents. A field that is an int in one
      // document and an object in another ends with both isScalar and isObject, and null (type 10)
      // sets neither.
      col.isArray |= type == 4;
      col.isObject |= type == 3;
      col.isScalar |= type != 4 && type != 3 && type != 10;
      // inner is false only for array contents, so elements of an array mark parentIsArray and
      // fields of an embedded document mark parentIsObject.
      col.parentIsArray |= !inner;
      col.parentIsObject |= inner && hasParent;
      col.recordValue(type, entryPos[2]);
      if (BsonTypes.isDocumentOrArray((byte)type))
      {
        MessageVisitor subv = new MessageVisitor((byte)type == 4);
        subv.reset(buf, entryPos);
        // The child is passed type == 3 as inner, so array contents are told apart from document
        // fields.
        collectFields(subv, col.getChildMap(), this.fieldPathBuffer.getBuffer(), this.fieldPathBuffer.getStartOffset(), this.fieldPathBuffer.getLength(), fieldName, col, type == 3);
      }
    }
    if (target.isIndexed()) {
      // After an array, the parent's bounds are widened to the number of elements seen in this
      // document.
      parent.widenBounds(fieldCount);
    }
  }
}
