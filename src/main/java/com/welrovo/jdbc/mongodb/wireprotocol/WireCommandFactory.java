/*
 * Builds the BSON wire messages the driver sends to a MongoDB server: find and aggregate queries
 * from a parsed Query, plus catalog, handshake and legacy nonce-authentication commands. Most
 * builders check session.useOpMsg() and return either a MsgMessage whose body names its database
 * in a "$db" element, or a QueryMessage addressed to a namespace such as "admin.$cmd" or
 * "<db>.$cmd". The handshake, getlasterror, namespace, getnonce and authenticate builders always
 * return a QueryMessage. createFind fills the projection field through addSelectColumns, which
 * walks the query tree recursively, and then attaches that document to the message. The factory
 * also writes session state: the reused auxiliaryCommand element, pendingFlag, and the sort, skip
 * and limit counters.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBExpressionGenerator;
import com.welrovo.jdbc.mongodb.adapter.MongoDBField;
import com.welrovo.jdbc.mongodb.adapter.MongoDBMetaComplexField;
import com.welrovo.jdbc.mongodb.adapter.MongoDBMetaField;
import com.welrovo.jdbc.mongodb.adapter.MongoDBMetaObject;
import com.welrovo.jdbc.mongodb.adapter.MongoDBQueryPushDownInfo;
import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ComplexKind;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaElement;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryResult;
import com.welrovo.jdbc.mongodb.portal.impl.util.DigestProvider;
import com.welrovo.jdbc.mongodb.util.StreamUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/** Factory for BSON commands.
 */
class WireCommandFactory
{
  /**
   * Source of the options, server info, read preference and fetch size used by every builder;
   * several builders also write state back into it.
   */
  MongoDBSession session;
  /**
   * Scratch projection for the find being built; createFind replaces it on each call and
   * collectSelectColumns adds to it directly, so it is only meaningful between those two steps.
   */
  BsonDocument projection;

  /**
   * Namespace that OP_QUERY commands are addressed to when they run against the admin database.
   */
  private static final String adminCmdNamespace = "admin.$cmd";
  private static final String listDatabasesName = "listDatabases";

  /** constructor.
   * @param session the session within which this factory is being used.
   */
  WireCommandFactory(MongoDBSession session)
  {
    this.session = session;
  }


  /**
   * Requests storage order through an "orderby" document on "$natural"; sortOrder is stored as a
   * double, so -1 gives {"$natural": -1.0}. A "query" element is added first unless the document
   * already holds one named "$query".
   */
  void addNaturalSort(BsonDocument bson, int sortOrder)
  {
    DocumentElement orderByDocElement;
    if (null == bson.findElement("$query")) {
      bson.addElement(new DocumentElement("query"));
    }
    orderByDocElement = new DocumentElement("orderby");
    bson.addElement(orderByDocElement);
    orderByDocElement.addChild(new DoubleElement("$natural", sortOrder));
  }

  /**
   * Adds a "query" wrapper around the where condition, then the session read preference beside it,
   * but only when at least one of the two exists; with neither, the document stays unchanged. The
   * wrapper element lives on the session and is cleared and reused on later calls, so an earlier
   * document still holding it sees the new children.
   */
  private void addQueryCondition(BsonDocument bson, BsonElement whereCondition)
  {
    if (session.readPreferenceQuery != null || whereCondition != null) {
      if (session.auxiliaryCommand == null) {
        session.auxiliaryCommand = new DocumentElement("query");
      } else {
        session.auxiliaryCommand.clearChildren();
      }
      bson.addElement(session.auxiliaryCommand);
      if (whereCondition != null) {
        session.auxiliaryCommand.addChild(whereCondition);
      }
      // The read preference becomes a top-level sibling of "query", not part of the filter.
      if (session.readPreferenceQuery != null) bson.addElement(session.readPreferenceQuery);
    }
  }

  /** create a find command.
   * @param where the query to fetch for.
   * @param canPerformWhereClause whether a where condition may be generated here.
   * @return the created message.
   */
  public WireMessage createFind(Query where, boolean canPerformWhereClause) throws ConversionException
  {
    BsonDocument bson = new BsonDocument();

    // A condition already translated to BSON during push-down takes priority; generation below
    // runs only when none exists.
    BsonElement wc = null;
    if (where.getUserObject() != null) {
      MongoDBQueryPushDownInfo info = (MongoDBQueryPushDownInfo)where.getUserObject();
      wc = info.getBSONWhereCondition();
    }

    if (wc == null) {
      // see if we can generate it
      int mode = session.getSessionOptions().getInteger("WhereClauseHandlingMode");
      // WhereClauseHandlingMode 0 turns generation off, as does a caller passing
      // canPerformWhereClause false; any other mode is handed to the generator.
      if (mode != 0 && canPerformWhereClause) {
        // Generation starts from the query's first detail; with none there is nothing to translate
        // and the find has no filter.
        QueryColumn qc = where.getFirstDetail();
        if ( null != qc ) {
          // the where clause might be too large
          MongoDBExpressionGenerator generator = new MongoDBExpressionGenerator( session );
          generator.setMode( mode );
          generator.generateExpression( qc, 0 );
          // The next line discards a condition whose encoded length reaches the server's maximum
          // BSON object size, so the find is then sent with no server-side filter.
          wc = generator.getBSONForExpression();
          // drop the generated where condition if it is too large
          if (wc != null && wc.getLength() >= session.getServerInfo().getMaxBSONObjSize()) wc = null;
        }
      }
    }

    // Runs before the sort is composed, because the sort step checks for the "query" element this
    // call may add.
    addQueryCondition(bson, wc);

    // compose the sorting conditions (which are auxiliary with the main command)
    Object userObject = where.getUserObject();
    // Sort conditions come only from push-down info; each pushed element becomes one child of a
    // single "orderby" document, keeping its order.
    if (userObject != null) {
      MongoDBQueryPushDownInfo info = (MongoDBQueryPushDownInfo)userObject;
      BsonElement[] sortClause = info.getBSONSortConditions();
      if (sortClause != null) {
        DocumentElement sortDocElement = new DocumentElement("orderby");
        for (BsonElement sb : sortClause) {
          sortDocElement.addChild(sb);
        }
        //always add a query to the front of sort
        if (null == bson.findElement("query")) {
          // With a sort but no filter or read preference, an empty "query" is placed ahead of
          // "orderby" so the query body keeps the query-then-orderby shape.
          bson.addElement(new DocumentElement("query"));
        }
        bson.addElement(sortDocElement);
      }
    }

    // compose the list of fields to include
    projection = new BsonDocument();
    // projection must be a fresh document before this call; top is true so child queries of this
    // query are walked as well.
    addSelectColumns((QueryResult)where, true);

    MongoDBMetaObject tm = (MongoDBMetaObject)where.getTable().getMetaObject();

    // OP_MSG path: the body becomes a find command naming the collection, batch size and database,
    // with filter and projection copied from the documents built above.
    if (session.useOpMsg()) {
      // create an OP_MSG message, equivalent to "find table"
      MsgMessage req = new MsgMessage( session );
      BsonDocument body = new BsonDocument();
      String nativeName = tm.getNativeName();
      body.addElement( new StringElement( "find", nativeName ) );
      body.addElement( new IntegerElement( "batchSize", session.getNativeFetchSize() ) );
      // The owner of the table's meta object supplies the database name for "$db".
      String collectionName = where.getTable().getMetaObject().getOwner().getName() ;

      body.addElement( new StringElement( "$db", collectionName ) );
      // add the query
      DocumentElement whereClause = (DocumentElement)bson.findElement( "query" );
      if (whereClause != null) {
        DocumentElement filterClause = new DocumentElement( "filter" ) ;
        filterClause.setChildren( whereClause.getChildren() ) ;
        body.addElement( filterClause );
      }
      // add the projection
      if (projection != null  && projection.getElements() != null) {
        DocumentElement projClause = new DocumentElement( "projection" );
        projClause.setChildren(projection.getElements());
      body.addElement(projClause);
      }

      req.setBody( body );
      return req ;
    }

    // OP_QUERY path: the namespaced query carries the wrapped document and the projection
    // separately.
    QueryMessage req = new QueryMessage(session);

    req.setQualifiedName(tm.getQualifiedNativeName());
    req.setLimit(-1); // negative limit: a single batch
    req.setQuery(bson);
    req.setProjection(projection);
    return req ;
  }

  /** iterate over the query, collecting the base columns required.
   * @param where the where clause.
   * @param top whether the child queries are collected too.
   */
  private void addSelectColumns(QueryResult where, boolean top)
  {
    // One set is shared by all recursive calls, so names selected or projected in any node of the
    // query tree are visible to every other node.
    Set<String> includedFields = new HashSet<>();
    collectSelectColumns(where, top, includedFields, 0);
  }

  /**
   * Processes one query node in passes: record its selected column names, recurse into subqueries
   * and child queries, add a projection entry per column, then add entries for deferred columns'
   * tables.
   */
  private void collectSelectColumns(QueryResult where, boolean top,
                                    Set<String> includedFields, int depth)
  {
    AsyncLogger b = session.getLogBuilder();

    // Names are recorded before recursion, so child nodes can test their tables against the
    // parent's selected columns.
    int colCount = where.columns.size();
    for (int i = 0; i < colCount; i++) {
      ColumnMetadata qc = where.columns.get(i);
      MongoDBMetaField cf = (MongoDBMetaField)qc.getColumnDef();
      includedFields.add(cf.getQualifiedName());
    }

    // columns in subqueries within the where clause need to be added too
    for (int i = 0; i < where.getReferenceCount(); i++) {
      collectSelectColumns(where.getChildNode(i),false, includedFields, depth + 1);
    }

    // Only top walks reach child queries, each walked with top true again; where is cast to Query
    // here, so a top call needs a Query.
    if (top) {
      Query q = (Query)where;
      for (int i = 0; i < q.getChildCount(); i++) {
        collectSelectColumns(q.getChild(i),true, includedFields, depth + 1);
      }
    }

    // Base field chosen for this node's generated columns; once set, later generated columns in
    // the node are skipped because they share that base.
    String generatedBase = null;

    // now add the bson columns
    for (int i = 0; i < colCount; i++) {
      ColumnMetadata qc = where.columns.get(i);
      MongoDBMetaField cf = (MongoDBMetaField)qc.getColumnDef();

      if (cf.isGenerated()) {
        if (generatedBase != null) {
          // the base of the generated columns has already been handled
          continue;
        }

        // A generated column other than the row id uses the base of the owner's generated row id:
        // the first field flagged isGeneratedRowId names the base, which is then looked up on the
        // owner.
        if (!cf.isRowId()) {
          // find the generated row id field and use its base field
          MetaObject tm = cf.getOwner();
          int fc = tm.getFieldCount();
          for (int pc = 0; pc < fc; pc++) {
            MetaField f = tm.getField(pc);
            if (!(f instanceof MongoDBMetaField)) {
              continue;
            }
            MongoDBMetaField bf = (MongoDBMetaField)f;
            if (bf.isGeneratedRowId()) {
              generatedBase = bf.getNormalBase();
              cf = (MongoDBMetaField)tm.getField(generatedBase);
              break;
            }
          }
        } else {
          // use the normal base field instead
          generatedBase = cf.getNormalBase();
          // A row id without a base name, owner or resolvable base field is skipped and gets no
          // projection entry.
          if (null == generatedBase) {
            continue;
          }
          MetaObject tm = cf.getOwner();
          if (tm == null) {
            continue;
          }
          MongoDBMetaField f = (MongoDBMetaField)tm.getField(generatedBase);
          if (f == null) {
            continue;
          }
          cf = f;
        }
      } // of cf.isGenerated() case

      // find the parent (including grandparent if needed) of the complex type
      MetaField theField = cf;
      // Climbs while the parent is a LIST or the current name is artificial; it stops at the first
      // field whose parent is neither.
      while (theField.getParentField() != null) {
        if (theField.getParentField().getComplexType() != ComplexKind.LIST &&
            !MetaElement.isArtificialName(theField.getName())) {
          break;
        }
        theField = theField.getParentField();
      }

      // Generated fields get no projection entry.
      if (!theField.isGenerated()) {
        // find the highest ancestor in the same table/document
        MetaField parentField = (theField.getParentField());
        // This loop walks to the root of the parent chain, so theField ends as the top-level
        // field; a column c inside b inside a is projected as a alone.
        if (parentField != null) {
          for (; parentField != null; parentField = parentField.getParentField()) {
            theField = parentField;
            if (theField.getParentField() == null) {
              break;
            }
          }

          if (parentField == null && b.isFinestLoggable()) {
            b.addText("No ancestor of " +
                                theField.getQualifiedName() +
                                " found in the field set - so adding directly");
          }
        } else {
          if (b.isFinestLoggable()) b.addText(theField.getQualifiedName() + " has no ancestors - so adding directly");
        }

        // Projection keys are deduplicated by qualified name; each new key is also recorded in
        // includedFields so the deferred pass and later nodes treat it as covered. The value 1.0
        // means include.
        if (null == projection.findElement(theField.getQualifiedName())) {
          includedFields.add(((MongoDBField)theField).getQualifiedName());
          projection.addElement(new DoubleElement(theField.getQualifiedName(), 1.0));
        }
      }
      // Text gathered above is logged once per column, only when finest logging is enabled.
      if (b.isFinestLoggable()) {
        b.log( Level.FINEST,  "BSONQueryOperation.addColumnsToSelect" ) ;
      }
    }

    // A deferred column's table is projected by its dotted meta path unless an included field
    // covers it. Example: with "addr" included, path "addr.lines" is skipped; path "phones" is
    // added once and recorded, so repeats are skipped.
    for (int i = 0; i < colCount; i++) {
      ColumnMetadata qc = where.columns.get(i);
      if (qc.isDeferred()) {
        MetaPath path = qc.getTable().getMetaPath();
        if (path != null) {
          String tableDotted = path.toSeparatedString( '.' );
          boolean contained = false;
          for (String col : includedFields) {
            // The appended dot makes this a whole-segment prefix test: "ad" does not cover
            // "addr.lines".
            if (tableDotted.startsWith(col + '.')) {
              contained = true;
              break;
            }
          }

          if (!contained) {
            if (!includedFields.contains(tableDotted)) {
              includedFields.add(tableDotted);
              projection.addElement(new DoubleElement(tableDotted, 1.0));
            }
          }
        }
      }
    }
  }

  /**
   * Static command elements like this are shared by every message this class builds.
   */
  private static final DoubleElement listDatabasesCommand = new DoubleElement("listDatabases", 1.0);
  private static final String buildInfoName = "buildInfo";

  /** create a listDatabases command.
   * @return the "listDatabases" command.
   */
  WireMessage createListDatabases()
  {
    // OP_MSG form: the command plus "$db" set to admin in one body.
    if (session.useOpMsg()) {
      MsgMessage req = new MsgMessage( session );
      BsonDocument bson = new BsonDocument();
      bson.addElement( listDatabasesCommand );
      bson.addElement( new StringElement( "$db", "admin" ) );
      req.setBody( bson );
      return req;
    }

    QueryMessage req = new QueryMessage(session);

    req.setQualifiedName( adminCmdNamespace );
    // A limit of 1 asks for a single reply document, the command result.
    req.setLimit(1);

    BsonDocument bson = new BsonDocument();
    bson.addElement(listDatabasesCommand);
    req.setQuery(bson);
    return req ;
  }

  private static final DoubleElement buildInfoCommand = new DoubleElement(buildInfoName, 1.0);
  private static final String isMasterName = "isMaster";

  /** create a Build Info command.
   * @return the "buildInfo" command.
   */
  WireMessage createBuildInfo()
  {
    if (session.useOpMsg()) {
      MsgMessage req = new MsgMessage( session );
      BsonDocument bson = new BsonDocument();
      bson.addElement( buildInfoCommand );
      bson.addElement( new StringElement( "$db", "admin" ) );
      req.setBody( bson );
      return req;
    }

    QueryMessage req = new QueryMessage(session);

    req.setQualifiedName( adminCmdNamespace );
    req.setLimit(1);

    BsonDocument bson = new BsonDocument();
    bson.addElement(buildInfoCommand);
    req.setQuery(bson);
    return req ;
  }


  private static final IntegerElement isMasterCommand = new IntegerElement(isMasterName, 1);
  private static final String compressionField = "compression";
  private static final String saslSupportedMechsField ="saslSupportedMechs";

  /** create a Handshake.
   * @return the "isMaster" command.
   */
  WireMessage createHandshake()
  {
    // create a OP_QUERY message, equivalent to "isMaster"

    BsonDocument bson = new BsonDocument();
    // The handshake document starts with isMaster; compression and SASL fields are appended only
    // when configured.
    bson.addElement(isMasterCommand);

    // prepare a comma separated list of compression schemes to support

    String compressionSchemes =
        session.getSessionOptions().getString( "NetworkMessageCompressors" );
    // Example: "a, b" splits into "a" and " b" and is sent trimmed as {"0": "a", "1": "b"}; a lone
    // "none", in any case, sends no compression element. An empty option skips the split entirely.
    if (compressionSchemes.length() > 0) {
      String[] compressionList = compressionSchemes.split(",");
      if (compressionList.length > 1 || ! compressionList[0].equalsIgnoreCase("none")) {
        BsonDocumentElement compressionElement = new BsonDocumentElement(compressionField);
        for (int i = 0; i < compressionList.length; i++) {
          compressionElement.addChild(new StringElement(String.valueOf(i),
                                                        compressionList[i].trim()));
        }
        bson.addElement(compressionElement);
        // pendingFlag is set on the session only when compressors were offered.
        session.pendingFlag = true;
      }
    }

    String authenticationDB = session.getSessionOptions().getString(
        "AuthenticationDatabase");
    // Authentication database falls back from AuthenticationDatabase to DatabaseName, then to
    // "admin" when both are empty or null.
    if (authenticationDB == null || authenticationDB.length() == 0) {
      authenticationDB = session.getSessionOptions().getString(
          "DatabaseName");
    }
    if (authenticationDB == null || authenticationDB.length() == 0) {
      authenticationDB = "admin";
    }

    // ask for the supported SASL mechanisms of the user
    int authenticationMethod = session.getSessionOptions().getInteger(
            "AuthenticationMethod").intValue();
    // Only method 0 asks for the user's SASL mechanisms, sent as "authDb.user", for example
    // "admin.app".
    boolean scramSha1Authentication =
        (authenticationMethod == 0);
    if (scramSha1Authentication) {
      StringBuilder saslClientString = new StringBuilder();
      saslClientString.append(authenticationDB);
      saslClientString.append('.');
      saslClientString.append(session.getSessionOptions().getString("User"));

      StringElement saslSupportedMechsElement =
          new StringElement(saslSupportedMechsField, saslClientString.toString());
      bson.addElement(saslSupportedMechsElement);
    }
    // The handshake is built as OP_QUERY whatever useOpMsg() returns.
    QueryMessage req = new QueryMessage(session);
    req.setQualifiedName( adminCmdNamespace );
    req.setLimit(1);
    req.setQuery(bson);

    return req;
  }

  private static final DoubleElement getLastErrorCommand = new DoubleElement("getlasterror", 1.0);
  private static final DoubleElement writeConcernW = new DoubleElement("w", 1.0);
  /** create a getlasterror WireMessage.
   * @param dbName the database name.
   * @return the "getlasterror" command.
   */
  WireMessage createGetLastError( String dbName )
  {
    QueryMessage req = new QueryMessage(session);

    // Sent to the given database's command namespace, asking for a single reply document.
    req.setQualifiedName(dbName + ".$cmd");
    req.setLimit(1);

    BsonDocument bson = new BsonDocument();
    bson.addElement(getLastErrorCommand);
    // write concern "w" of 1
    bson.addElement(writeConcernW);
    req.setQuery(bson);
    return req ;
  }

  /**
   * Queries the database's system.namespaces collection; the empty query document matches every
   * entry.
   */
  WireMessage createListNamespaces(String dbName)
  {
    QueryMessage req = new QueryMessage(session);

    req.setQualifiedName(dbName + ".system.namespaces");
    req.setLimit(0);
    req.setQuery(new BsonDocument());
    return req ;
  }

  public static final String listCollectionsName = "listCollections";
  private static final DoubleElement listCollectionsCommand = new DoubleElement(listCollectionsName, 1.0);
  public static final String nameOnlyName = "nameOnly";
  /**
   * The byte 1 encodes a BSON true, as does the authorizedCollections flag below.
   */
  private static final BooleanElement nameOnlyField = new BooleanElement(nameOnlyName, (byte)1);
  public static final String authorizedCollectionsName = "authorizedCollections";
  private static final BooleanElement authorizedCollectionsField =
    new BooleanElement(authorizedCollectionsName, (byte)1);

  /** method to create a listCollections command.
   * @param dbName the database to list collections from.
   * @return the created listCollections wire command.
   */
  WireMessage createListCollections(String dbName)
  {
    // Both branches request names only, restricted to collections the user is authorized to see;
    // OP_MSG sets the database through "$db", OP_QUERY through the namespace.
    if (session.useOpMsg()) {
      // create a MSG message to send
      MsgMessage req = new MsgMessage( session ) ;
      BsonDocument bson = new BsonDocument( ) ;
      bson.addElement( listCollectionsCommand ) ;
      bson.addElement( nameOnlyField ) ;
      bson.addElement( authorizedCollectionsField ) ;
      //set the database
      bson.addElement( new StringElement( "$db", dbName ) ) ;
      req.setBody( bson ) ;
      return req ;
    }
    QueryMessage req = new QueryMessage(session);

    req.setQualifiedName(dbName + ".$cmd");
    req.setLimit(1);


    BsonDocument bson = new BsonDocument();
    bson.addElement(listCollectionsCommand);
    bson.addElement(nameOnlyField);
    bson.addElement(authorizedCollectionsField);
    req.setQuery(bson);
    return req ;
  }

  private static final IntegerElement getNonceCommand = new IntegerElement("getnonce", 1);
  /** create a getnonce WireMessage.
   * @param dbName the database to use.
   * @return the created WireMessage.
   */
  WireMessage createGetNonce(String dbName)
  {
    // Asks the given database for a nonce; createAuthenticate takes such a nonce as input.
    BsonDocument bson = new BsonDocument();
    bson.addElement(getNonceCommand);
    QueryMessage req = new QueryMessage(session);
    req.setQualifiedName(dbName + ".$cmd");
    req.setLimit(1);

    req.setQuery(bson);
    return req ;
  }

  private static final IntegerElement authenticateCommand = new IntegerElement("authenticate", 1);
  /** create an authenticate WireMessage.
   * @param dbName the database to use.
   * @param nonce the nonce chosen.
   * @return the constructed wire message.
   */
  WireMessage createAuthenticate(String dbName, String nonce)
  {
    // The key is the lowercase hex MD5 of nonce + user + hex MD5 of user + ":mongo:" + password.
    // Example: nonce "n1" and user "u" hash "n1u" followed by the 32 hex characters of the first
    // digest.
    BsonDocument bson = new BsonDocument();
    bson.addElement(authenticateCommand);
    bson.addElement(new StringElement("nonce", nonce));
    String userName = session.getSessionOptions().getString("User");
    bson.addElement(new StringElement("user", userName));
    byte[] keyArray;
    try {
      StringBuilder sb = new StringBuilder();
      sb.append(userName).append(":mongo:").append(session.getSessionOptions().getSecret("Password"));
      MessageDigest m = DigestProvider.INSTANCE.getMd5Digest();
      m.update(sb.toString().getBytes(StandardCharsets.UTF_8));
      keyArray = m.digest();
      String digestString =
          StreamUtils.toHexString(keyArray, keyArray.length).toLowerCase();
      String digestString2 = nonce + userName + digestString;
      // Reset clears the first digest's state so the second hash covers only the combined string.
      m.reset();
      m.update(digestString2.getBytes(StandardCharsets.UTF_8));
      keyArray = m.digest();
      String digestString3 =
          StreamUtils.toHexString(keyArray, keyArray.length).toLowerCase();
      bson.addElement(new StringElement("key", digestString3));
    } catch (NoSuchAlgorithmException e) {
      // A missing MD5 implementation surfaces as a driver error instead of the checked exception.
      throw ErrorFactory2.newException(10208);
    }

    QueryMessage req = new QueryMessage(session);
    req.setQualifiedName(dbName + ".$cmd");
    req.setLimit(1);
    req.setQuery(bson);
    return req ;
  }

  /**
   * A null _id in $group puts all input documents into one group.
   */
  private static final NullElement documentIdField = new NullElement("_id");
  private static final StringElement groupIdField = new StringElement("_id", "$ELLEFEN_GROUPFIELD");
  /**
   * Lets the server spill large aggregation stages to disk; added only by addBatchSizeOptions.
   */
  private static final BooleanElement allowDiskUseField = new BooleanElement("allowDiskUse", (byte)1);

  /**
   * Builds an aggregate command whose pipeline is a document keyed "0", "1", ... in stage order:
   * $unwind per list level, $match for the where condition, $group or $project, $match for having,
   * $sort, skip and limit. aggregateChildCount supplies each next key. The query must carry
   * push-down info, since info is dereferenced without a null check.
   */
  public WireMessage createAggregate(Query query) throws ConversionException
  {
    BsonDocument bson = new BsonDocument();
    MongoDBMetaObject tm = (MongoDBMetaObject)query.getTable().getMetaObject();
    // The table's mapping is the complex field it is derived from; when null, the table is the
    // collection itself and no $unwind is emitted.
    MongoDBMetaComplexField tf = (MongoDBMetaComplexField)query.getTable().getMapping();


    String collectionName = tm.getNativeName();
    String databaseName = tm.getOwner().getName();

    bson.addElement(new StringElement("aggregate", collectionName));
    BsonDocumentElement pipeLineChildren = new BsonDocumentElement("pipeline");
    MongoDBQueryPushDownInfo info = (MongoDBQueryPushDownInfo)query.getUserObject();
    StringElement unwindClause = null;
    int aggregateChildCount = 0;

    MongoDBMetaComplexField field = tf;
    if (field != null) {
      // we have an unwind operation
      String sep =
          field.getMetaPath().toString();
      //get rid of UDT
      sep = sep.replaceAll("UDT", "");
      // Example: levels "\"a\"", "List", "\"b\"", "List" give $unwind "$a" at key "0" and $unwind
      // "$a.b" at key "1"; quoted names are unquoted and dot-joined after the first.
      String[] levels = sep.split("/");
      StringBuilder sb = new StringBuilder();
      sb.append('$');

      boolean rootLevelDocument = true;
      boolean createUnwindOperator = false;

      for (String level : levels) {
        if (level.charAt(0) == '"') {
          if (!rootLevelDocument) sb.append('.');
          sb.append(level.substring(1, level.length() - 1));
          rootLevelDocument = false;
          //first level document doesn't need dotted notation
          //even if there are complex document in between
          createUnwindOperator = true;
          continue;
        }
        // A List level emits a stage with the unwind clause built for the path so far; a new
        // clause is built only after a quoted level has extended that path.
        if (level.startsWith("List")) {
          if (createUnwindOperator) {
            unwindClause = new StringElement("$unwind", sb.toString());
            createUnwindOperator = false;
          }
          DocumentElement child = new DocumentElement(Integer.toString(aggregateChildCount++));
          child.addChild(unwindClause);
          pipeLineChildren.addChild(child);
          continue;
        }
      }
    }

    // The where condition filters before grouping, so it applies to unwound documents.
    BsonElement whereClause = info.getBSONWhereCondition();
    if (whereClause != null) {
      DocumentElement child = new DocumentElement(Integer.toString(aggregateChildCount++));
      DocumentElement match = new DocumentElement("$match");
      match.addChild(whereClause);
      child.addChild(match);
      pipeLineChildren.addChild(child);
    }


    DocumentElement child = new DocumentElement(Integer.toString(aggregateChildCount++));
    DocumentElement group = new DocumentElement("$group");
    BsonElement[] groupbyCols = info.getBSONGroupByColumns();
    BsonElement[] aggregationCols = info.getBSONAggregates();
    int aggregationColsSize = null == aggregationCols ? 0 : aggregationCols.length;

    boolean hasGroup = true;

    // Without GROUP BY, aggregates alone still need a $group with one constant _id; with neither,
    // hasGroup is false and a $project is built instead.
    if (groupbyCols == null) {
      if (0 < aggregationColsSize) {
        // Servers at version 20400 or above get a null _id; older ones get the constant string
        // field.
        if (session.getServerInfo().getServerVersion() >= 20400L) {
          // set _id to null for newer servers, documentIdField is NullElement("_id")
          group.addChild(documentIdField);
        } else {
          // set the _id to a do nothing field
          group.addChild(groupIdField);
        }
      } else {
        // do not have any group by fields, thus hasGroup = false;
        hasGroup = false;
      }
    } else {
      // since _id field is the results for grouping, the data in _id (BSON DOCUMENT type) should follow
      // the order of select columns
      int groupbyColsSize = groupbyCols.length;
      int selectColSize = query.getColumnCount();
      // Group keys inside _id follow the select list first, then the remaining GROUP BY columns.
      // Example: select a, b with group keys "$b", "$c", "$a" gives _id children $a, $b, then $c.
      DocumentElement childNode = new DocumentElement("_id");
      boolean[] groupbyColsProcessed = new boolean[groupbyColsSize];
      // process select columns first
      for (int i = 0; i < selectColSize; i++) {
        boolean isGroupByCol = false;
        String selectQualifiedName = query.getColumn(i).getColumnDef().getQualifiedName();
        for (int j = 0; j < groupbyColsSize; j++) {
          StringElement elem = (StringElement)groupbyCols[j];
          // Group keys are field paths prefixed with '$'; dropping it allows comparison with the
          // select column's qualified name.
          String grpByQualifiedName = elem.stringValue.substring(1);
          if (selectQualifiedName.equals(grpByQualifiedName)) {
            // we found it in select columns, process it first
            childNode.addChild(groupbyCols[j]);
            groupbyColsProcessed[j] = true;
            isGroupByCol = true;
            break;
          }
        }
        // process the group by column not in the select list after this iteration
      }
      // process group by column not in select list
      for (int i = 0; i < groupbyColsSize; i++) {
        // Keys already placed in select order are skipped so none is added twice.
        if (groupbyColsProcessed[i]) continue;
        childNode.addChild(groupbyCols[i]);
      }

      group.addChild(childNode);
    }

    // Aggregate accumulators follow _id in the same $group; the having $match comes after it, at
    // the next key.
    if (hasGroup) {
      for (int i = 0; i < aggregationColsSize; i++) {
        group.addChild(aggregationCols[i]);
      }
      child.addChild(group);
      pipeLineChildren.addChild(child);

      BsonElement havingClause = info.getBSONHavingCondition();
      if (havingClause != null) {
        DocumentElement child3 = new DocumentElement(Integer.toString(aggregateChildCount++));
        DocumentElement match = new DocumentElement("$match");
        match.addChild(havingClause);
        child3.addChild(match);
        pipeLineChildren.addChild(child3);
      }
    } else {
      // do not have group by fields, this is to work around.
      DocumentElement project = new DocumentElement("$project");
      DocumentElement id = new DocumentElement("_id");
      // Each column becomes a rename from its simple name to its field path, e.g. "city":
      // "$addr.city", using the column name or field name when the preferred one is null.
      int colCount = query.columns.size();
      long ver = session.getServerInfo().getServerVersion();

      // careful about column names when the project parameter is projecting data
      // when $_, the select column might been aliased and the one in field does not match
      // step one, assign query column as the name
      // step two, override the name by field's name if it's not null
      for (int i = 0; i < colCount; i++) {
        ColumnMetadata qc = query.columns.get(i);
        MongoDBMetaField cf = (MongoDBMetaField)qc.getColumnDef();

        String fieldName = cf.getQualifiedName();
        if (fieldName == null) {
          fieldName = qc.getName();
        }

        String selectName = cf.getSimpleName();
        if (cf.getSimpleName() == null) {
          selectName = cf.getName();
        }
        // At version 20600 or above the renames go straight into $project; below that they are
        // nested under _id.
        StringElement dollarField = new StringElement(selectName, "$" + fieldName);
        if (ver >= 20600L) {
          project.addChild(dollarField);
        } else {
          id.addChild(dollarField);
        }
      }

      // The second $project moves each whole document under _id through "$$ROOT", so both version
      // branches return rows with the columns inside _id.
      if (ver >= 20600L) {
        child.addChild(project);
        pipeLineChildren.addChild(child);
        // add the child to return correct format.
        child = new DocumentElement(Integer.toString(aggregateChildCount++));
        project = new DocumentElement("$project");
        project.addChild(new StringElement("_id", "$$ROOT"));
        child.addChild(project);
        pipeLineChildren.addChild(child);
      } else {
        project.addChild(id);
        child.addChild(project);
        pipeLineChildren.addChild(child);
      }
    }

    // The sort, skip and limit stages are each added only when push-down produced them, in that
    // fixed order after grouping.
    BsonElement[] sortClause = info.getBSONSortConditions();
    if (sortClause != null) {
      DocumentElement child2 = new DocumentElement(Integer.toString(aggregateChildCount++));
      DocumentElement sortDocElement = new DocumentElement("$sort");
      for (BsonElement sb : sortClause) {
        sortDocElement.addChild(sb);
      }
      child2.addChild(sortDocElement);
      pipeLineChildren.addChild(child2);

      // The session counts each aggregate built with a sort; skip and limit are counted the same
      // way below.
      session.setWebServiceOrderByCount(session.getWebServiceOrderByCount() + 1);
    }

    // The pushed skip element is added as the whole stage, unwrapped.
    BsonElement skipClause = info.getBSONSkipClause();
    if (skipClause != null) {
      DocumentElement childSkip = new DocumentElement(Integer.toString(aggregateChildCount++));
      childSkip.addChild(skipClause);
      pipeLineChildren.addChild(childSkip);

      session.setWebServiceSkipCount(session.getWebServiceSkipCount() + 1);
    }

    BsonElement limitClause = info.getBSONLimitClause();
    if (limitClause != null) {
      DocumentElement childLimit = new DocumentElement(Integer.toString(aggregateChildCount++));
      childLimit.addChild(limitClause);
      pipeLineChildren.addChild(childLimit);

      session.setWebServiceLimitCount(session.getWebServiceLimitCount() + 1);
    }

    // Wrap the pipeline and the group into one element and add to BsonDocument
    bson.addElement(pipeLineChildren);

    // add the read preference if the server version allows it; from 20600 on addBatchSizeOptions
    // (OP_QUERY) or MsgMessage.setBody (OP_MSG) adds it instead
    if (session.getServerInfo().getServerVersion() >= 20301L &&
        session.getServerInfo().getServerVersion() < 20600L &&
        session.readPreferenceQuery != null) {
      bson.addElement(session.readPreferenceQuery);
    }

    // At version 20600 or above this adds the read preference for OP_QUERY, allowDiskUse and a
    // cursor batch size; below that it adds nothing.
    addBatchSizeOptions(bson, session.getServerInfo().getServerVersion(),
                        session.getNativeFetchSize());


    // OP_MSG body: every command element built above, in order, then "$db" with the table owner's
    // name.
    if (session.useOpMsg()) {
      // create a MSG message to send
      MsgMessage req = new MsgMessage( session ) ;
      BsonDocument body = new BsonDocument( ) ;
      for (BsonElement el : bson.getElements()) body.addElement( el );

      //set the database
      String dbName = query.getTable().getMetaObject().getOwner().getName() ;
      body.addElement( new StringElement( "$db", dbName ) ) ;
      req.setBody( body ) ;
      return req ;
    }

    QueryMessage req = new QueryMessage(session);
    req.setQualifiedName( databaseName + ".$cmd");
    req.setLimit(1);

    req.setQuery(bson);
    return req ;
  }

  /**
   * Options apply only when serverVer is 20600 or above; otherwise bson is untouched. The read
   * preference is added here only for OP_QUERY sessions. Example: fetchSize 500 adds "cursor":
   * {"batchSize": 500}.
   */
  public void addBatchSizeOptions(BsonDocument bson,
                                  long serverVer, int fetchSize)
  {
    if (serverVer >= 20600L) {
      if (session.readPreferenceQuery != null && ! session.useOpMsg()) {
        bson.addElement(session.readPreferenceQuery);
      }

      // to enable mongoDb to spill to disk
      if (serverVer >= 20600L) {
        bson.addElement(allowDiskUseField);
        IntegerElement batchSizeElement = new IntegerElement("batchSize", fetchSize);
        DocumentElement cursor = new DocumentElement("cursor");
        cursor.addChild(batchSizeElement);
        bson.addElement(cursor);
      }
    }
  }

  /**
   * OP_MSG sends listCollections for names only with a filter document; OP_QUERY queries the
   * "<db>.collection" namespace with an empty query document.
   */
  WireMessage createListCollectionNames(String dbName)
  {
    if (session.useOpMsg()) {
      // create a MSG message to send
      MsgMessage req = new MsgMessage( session ) ;
      BsonDocument bson = new BsonDocument( ) ;
      bson.addElement( listCollectionsCommand ) ;
      bson.addElement( nameOnlyField ) ;

      String filterDetails = "";
      DocumentElement filter = new DocumentElement( "filter" ) ;
      filter.addChild( new StringElement( "", filterDetails ) ) ;
      bson.addElement( filter ) ;

      //set the database
      bson.addElement( new StringElement( "$db", dbName ) ) ;
      req.setBody( bson ) ;
      return req ;
    }

    QueryMessage req = new QueryMessage(session);

    req.setQualifiedName(dbName + ".collection");
    req.setLimit(0);
    req.setQuery(new BsonDocument());
    return req;
  }
}
