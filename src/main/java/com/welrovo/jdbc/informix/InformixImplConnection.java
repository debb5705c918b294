/*
 * Holds one database session over a socket. open reads the connect properties, opens the socket
 * and runs a login handshake, retrying once with a looked-up collation or in fallback mode for two
 * server error codes. It then records product and logging details and builds the metadata object.
 * When a database name was given, it also sets the code page and queries the exact server version.
 * Transaction control, catalog switches and isolation changes go as SQL through the session
 * created after login, and statements share the same SQLICommunication. formatDate renders dates
 * in the dbdate layout for the result set.
 */
package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.extensions.DDBulkLoad;
import com.welrovo.jdbc.informix.base.BaseDriverPropertyInfos;
import com.welrovo.jdbc.informix.base.BulkLoader;
import com.welrovo.jdbc.informix.base.BaseConnection2;
import com.welrovo.jdbc.informix.base.BaseDatabaseMetaData;
import com.welrovo.jdbc.informix.base.BaseStatement;
import com.welrovo.jdbc.informix.base.DateFormatSource;
import com.welrovo.jdbc.informix.base.EscapeTranslator;
import com.welrovo.jdbc.informix.sqli.SQLICommunication;
import com.welrovo.jdbc.informix.sqli.SQLIQuery;
import com.welrovo.jdbc.informix.sqli.SQLIHandshake;
import com.welrovo.jdbc.informix.sqli.SQLISession;
import com.welrovo.jdbc.informix.util.SQLIException;
import com.welrovo.jdbc.informix.util.SocketUtil;
import com.welrovo.jdbc.informix.util.CodePageUtil;

import java.net.Socket;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

public class InformixImplConnection extends BaseConnection2
{
  static private String footprint = "$Revision$";

  SQLICommunication comm;

  /**
   * Set false by beginManualCommit and true again by endManualCommit.
   */
  public boolean autoCommit = true;
  /**
   * Static, so ids from nextStatementId are shared by every connection in the class loader,
   * starting at 1.
   */
  private static int statementCounter = 1;	

  private SQLISession session = null;
  private String serverHost, informixServer;
  public String databaseName, loginId, dbDateFormat;
  /**
   * dbaChecked guards the one-time lookup in isDbaUser; versionQueried stops initializeSession
   * from querying the version twice.
   */
  private boolean dbaChecked, dbaUser, versionQueried = false;
  public boolean useDelimitedIdentifier;
  private int serverPort;
  public int fetchBufferSize;
  String productName="", productVersion="", codePageOverride;
  public boolean databaseLogged, transSupported;
  /**
   * versionNumber is majorVersion times 1000 plus minorVersion, set by parseVersion.
   */
  public int majorVersion, minorVersion, versionNumber;
  InformixImplDatabaseMetaData metaData = null;


@Override
protected void addDriverProperties( BaseDriverPropertyInfos p )
{
  p.add( "serverName", "Database Server Host Name", "", null, false);
  p.add( "portNumber", "Database Server Port Number", "", null, false );
  p.add( "user", "Login ID", "", null, true);
  p.add( "password", "Login Password", "", null, true);
  p.add( "informixServer", "Informix Server Name", "", null, true);
  p.add( "databaseName", "Database Name", "", null, false);
  p.add( "codePageOverride", "Code Page Override", "", null, false);
  // The default Y4MD- is four pattern characters followed by a fifth separator character, the
  // layout formatDate expects.
  p.add( "dbdate", "DBDATE Environment Variable", "Y4MD-", new String[] {"", "DMY2", "DMY2-", "DMY2.", "DMY2/", "DMY4", "DMY4-", "DMY4.", "DMY4/", "MDY2", "MDY2-", "MDY2.", "MDY2/", "MDY4", "MDY4-", "MDY4.", "MDY4/", "Y4DM", "Y4DM-", "Y4DM.", "Y4DM/", "Y4MD", "Y4MD-", "Y4MD.", "Y4MD/", "Y2DM", "Y2DM-", "Y2DM.", "Y2DM/", "Y4MD", "Y4MD-", "Y4MD.", "Y4MD/"}, false);
  p.add( "useDelimitedIdentifier", "Use Delimited Identifier", "true", null, false);
  p.add( "fetchBufferSize", "Fetch Buffer Size", "4096", null, false);
}

@Override
public BaseDatabaseMetaData getImplMetaData () throws SQLException
{
  return metaData;
}

@Override
public DDBulkLoad createBulkLoadObject () throws SQLException
{
  return new BulkLoader (this.connection);
}

@Override
public EscapeTranslator createEscapeTranslator () throws SQLException
{
  return new InformixEscapeTranslator (this, metaData);
}

public SQLICommunication getComm ()
{
  return comm;
}

@Override
public void open () throws SQLException
{
  serverHost = connectProps.getString ("serverName");
  informixServer = connectProps.getString ("informixServer");
  databaseName = connectProps.getString ("databaseName");
  if ( connectProps.hasUser() )
     loginId = new String(connectProps.getUser ());
  else
     loginId = null;
  dbDateFormat = connectProps.getString ("dbdate");
  // new Boolean(String) is true only for "true" in any letter case; any other text, including
  // empty, gives false.
  useDelimitedIdentifier = new Boolean( connectProps.getString ("useDelimitedIdentifier") ).booleanValue();
  String thePortNumber = connectProps.getString ("portNumber");
  if( thePortNumber == null || thePortNumber.length() == 0 )
    throw exceptions.getException( -49994 );
  serverPort = Integer.parseInt (thePortNumber);
  codePageOverride = connectProps.getString( "codePageOverride" );
  // shortValue keeps 16 bits, so 4096 stays 4096 but 40000 becomes -25536; non-numeric text throws
  // NumberFormatException.
  fetchBufferSize = new Integer (connectProps.getString( "fetchBufferSize")).shortValue();
  if( informixServer.length() == 0 )
    throw exceptions.getException( -50000 );
  if( loginId == null || loginId.length() == 0 )
    throw exceptions.getException( -49999 );

  comm = openCommunication();
  SQLIHandshake handshake = null;
  try
  {
    handshake = new SQLIHandshake( comm, loginId, informixServer, databaseName, credentials, dbDateFormat, null, this );
    handshake.submitRequest();
  }
  catch( SQLException e )
  {
    if( e.getErrorCode() == -23197 ) //server and client collation mismatch
    {
      // The first connection is closed, and a collation is fetched over a separate login to
      // sysmaster before a new socket retries the handshake with it.
      comm.close();
      connection.warnings.discard( 2 );
      String collationName = lookupCollation( databaseName );
      comm = openCommunication();
      handshake = new SQLIHandshake( comm, loginId, informixServer, databaseName, credentials, dbDateFormat, collationName, this );
      handshake.submitRequest();
    }
    else if( e.getErrorCode() == -354 )
    {
      // This code gets a fresh socket and retries with fallbackMode set and no collation.
      comm.close();
      connection.warnings.discard( 2 );
      comm = openCommunication();
      handshake = new SQLIHandshake( comm, loginId, informixServer, databaseName, credentials, dbDateFormat, null, this );
      handshake.fallbackMode = true;
      handshake.submitRequest();
    }
    else
      throw e;
  }

  // Handshake results are copied out before finish is called on it.
  productName = handshake.getDatabaseProductName();
  productVersion = handshake.getDatabaseProductVersion();
  databaseLogged = handshake.isDatabaseLogged();
  transSupported = handshake.getTransSupported();
  handshake.finish();

  session = new SQLISession (comm, null);
  InformixImplDatabaseMetaData metaData = new InformixImplDatabaseMetaData();
  metaData.databaseName = handshake.getDatabaseName();
  metaData.serverInfo = handshake.getServerInfo();

  // The field must be set before parseVersion runs, because parseVersion writes version numbers
  // into this.metaData, not into the local.
  this.metaData = metaData;

  // With no database name only the handshake's version string is parsed; otherwise the code page
  // is applied and the version is read by query.
  if( databaseName.length() > 0 )
    initializeSession();
  else
    parseVersion();
  handshake = null;
}

private SQLICommunication openCommunication() throws SQLException
{
  Socket socket = null;
  SQLICommunication comm = null;

  Properties props = connectProps.getProperties();
  try
  {
    // Any socket failure becomes error 6001 with SQLState 08001, carrying the original message.
    socket = SocketUtil.createSocket( serverHost, serverPort, props );
  }
  catch( Exception ex )
  {
    String[] params = new String[1];
    params[0] = ex.getMessage();
    throw exceptions.getExceptionWithArgs( 6001, params, "08001" );
  }
  SocketUtil.configureSocket( socket, props, 0, 0 );
  comm = new SQLICommunication( socket, this, connectProps.getConnectOptions() );
  //errors while setting the initial code page are ignored
  try
  {
    // Starts with an ASCII converter; applyCodePage later replaces it once the database code page
    // is known.
    comm.setCodePageConverter( CodePageUtil.getConverter( "ASCII",connection.getClientEncoding()) );
  }
  catch (Exception e) { }

  return comm;
}

private String lookupCollation( String dbName ) throws SQLException
{
  String collateName = null;
  // A separate connection to sysmaster is used and closed here; the caller's own connection is not
  // touched.
  SQLICommunication newComm = openCommunication();
  new SQLIHandshake( newComm, loginId, informixServer, "sysmaster", credentials, dbDateFormat, null, this ).submitRequest();
  try
  {
    // Single quotes in the name are doubled, so a'b is sent as 'a''b'. With no row, null is
    // returned.
    SQLIQuery query = new SQLIQuery( newComm, null, "SELECT dbs_collate FROM sysdbslocale WHERE dbs_dbsname = '" + String.valueOf( dbName ).replace( "'", "''" ) + "'", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
    query.openCursor();
    if( query.fetch() )
    {
      query.buildRow();
      String name = (String)(((InformixColumn) (query.columns.getColumn (1))).data);
      if( name != null )
        collateName = name.trim();
    }
    query.closeCursor();
    new SQLISession( newComm, null ).closeConnection();
    newComm.close();
  }
  catch (SQLIException soe)
  {
    // Failures become SQLExceptions with SQLState 08001.
    throw newComm.exceptions.toSQLExceptionWithState (soe, "08001");
  }
  return collateName;
}

protected boolean isDbaUser()
{
  // The result is cached after the first call; a failed query also counts as checked and leaves
  // false.
  if( dbaChecked )
    return dbaUser;
  dbaChecked = true;
  dbaUser = false;
  try
  {
    Statement stmt = connection.createStatement();
    StringBuilder sb = new StringBuilder();
    sb.append( "select 1 from sysusers where username = '" );
    sb.append( String.valueOf( loginId ).replace( "'", "''" ) );
    sb.append( "' and usertype = 'D'" );
    ResultSet rs = stmt.executeQuery( sb.toString() );

    if( rs.next() )
      dbaUser = true;
    rs.close();
    stmt.close();
  }
  catch (SQLException e)
  {}
  return dbaUser;
}

public void initializeSession () throws SQLException
{
  applyCodePage();
  if( !versionQueried )
  {
    queryServerVersion();
    versionQueried = true;
  }
}

/**
 * Parses the text before the first and second dots: for 9.40.x, major is 9, minor 40 and
 * versionNumber 9040. With no second dot the minor parse throws and becomes 0; with no dot at all
 * both become 0.
 */
private void parseVersion()
{
  int dot1 = productVersion.indexOf( '.' ), dot2 = productVersion.indexOf( '.', dot1 + 1 );
  try
  {
    majorVersion = Integer.parseInt( productVersion.substring (0, dot1) );
  }
  catch (Exception ex)
  {
    majorVersion = 0;
  }
  try
  {
    minorVersion = Integer.parseInt (productVersion.substring (dot1 + 1, dot2));
  }
  catch (Exception ex)
  {
    minorVersion = 0;
  }
  versionNumber = ((majorVersion * 1000) + minorVersion);

  metaData.majorVersion = new Integer( majorVersion );
  metaData.minorVersion = new Integer( minorVersion );
  metaData.productVersion = productVersion;
}

private void queryServerVersion() throws SQLException
{
  // Joins the DBINFO version parts into one dot-separated string, so parseVersion can read major
  // and minor from it.
  String query = "SELECT FIRST 1 DBINFO( 'version', 'major' ) || '.' || DBINFO( 'version', 'minor' ) " +
    " || '.' || DBINFO( 'version', 'os' ) || DBINFO( 'version', 'level' ) FROM informix.systables";
  try
  {
    SQLIQuery sqlQuery = new SQLIQuery( comm, null, query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
    sqlQuery.openCursor();
    if( sqlQuery.fetch() )
    {
      sqlQuery.buildRow();
      productVersion = (String)(((InformixColumn) (sqlQuery.columns.getColumn (1))).data);
    }
  }
  catch (SQLIException soe)
  {
  }
  // On a query error the handshake's productVersion is kept and still parsed.
  parseVersion();
}

public void applyCodePage () throws SQLException
{
SQLIQuery query = null;
String codePage = "";

  try
  {
    // A non-empty codePageOverride wins and skips the query.
    if (codePageOverride != null && codePageOverride.length() > 0)
    {
      codePage = codePageOverride;
    }
    else
    {
      query = new SQLIQuery (comm, null, "select site from informix.systables where tabname = ' GL_COLLATE'", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  
      query.openCursor ();
      if( query.fetch() )
      {
        query.buildRow();
        String name = (String)(((InformixColumn) (query.columns.getColumn (1))).data);
        if( name != null )
        {
          // The site value loses its first six characters and surrounding spaces; with no row or a
          // null value the code page stays empty.
          codePage = name.substring( 6 ).trim();
        }
      }

      query.closeCursor();
    }
  
    comm.codePage = codePage;
    // The cached converter is cleared before the converter for codePage and the client encoding is
    // installed.
    comm.cachedConverter = null;
    comm.setCodePageConverter( CodePageUtil.getConverter( codePage, connection.getClientEncoding() ) );
  }
  catch (SQLIException soe)
  {
    throw comm.exceptions.toSQLExceptionWithState (soe, "08001");
  }
}

@Override
public void close ()
{
  // Session close is tried first and the socket is closed in finally, with errors swallowed at
  // both steps, so close never throws.
  try
  {
    if (session != null)
    {
      session.closeConnection();
      session = null;
    }
  }
  catch (Exception e) { }
  finally
  {
    try
    {
      if (comm != null)
        comm.close();
    }
    catch (Exception e) { }
  }
}

@Override
protected BaseStatement createImplStatement( int resultSetType, int concurrency ) throws SQLException
{
  return new InformixImplStatement (this, comm, resultSetType, concurrency);
}

@Override
protected void beginManualCommit() throws SQLException
{
  // On a database without logging, a transaction is started explicitly here and again after each
  // commit or rollback, so manual-commit work always runs inside one.
  if( !databaseLogged )
    session.startTransaction();
  autoCommit = false;
}

@Override
protected void commitTransaction() throws SQLException
{
  session.commitTransaction();
  if( !databaseLogged )
    session.startTransaction();
}

@Override
protected void rollbackTransaction() throws SQLException
{
  session.rollbackTransaction();
  if( !databaseLogged )
    session.startTransaction();
}

@Override
protected void endManualCommit() throws SQLException
{
  // Commits without starting a new transaction, since autocommit is back on.
  session.commitTransaction();
  autoCommit = true;
}

@Override
protected String getCatalog() throws SQLException
{
  return databaseName;
}

@Override
protected void setCatalog( String catalog ) throws SQLException
{
  // databaseName changes only after the database statement succeeds.
  session.executeSQL( "database " + catalog );
  databaseName = catalog;
}

@Override
protected int getTransactionIsolation() throws SQLException
{
  // Fixed value; it does not reflect setTransactionIsolation.
  return Connection.TRANSACTION_READ_COMMITTED;
}

@Override
protected void setTransactionIsolation( int level ) throws SQLException
{
  String isoSql = new String( "set isolation to " );

  // REPEATABLE_READ and SERIALIZABLE both map to repeatable read; any other level sends the bare
  // prefix.
  switch (level)
  {
    case Connection.TRANSACTION_READ_UNCOMMITTED:
      isoSql = isoSql + "dirty read";
      break;

    case Connection.TRANSACTION_REPEATABLE_READ:
    case Connection.TRANSACTION_SERIALIZABLE:
      isoSql = isoSql + "repeatable read";
      break;

    case Connection.TRANSACTION_READ_COMMITTED:
      isoSql = isoSql + "committed read";
      break;
  }

  session.executeSQL( isoSql );
}

public int nextStatementId ()
{
  return statementCounter++;
}

@Override
protected String[] getAggregateFunctions()
{
  return new String[]
  {
    "avg",
    "min",
    "max",
    "sum",
    "unique",
    "range",
    "stdev",
    "variance",
    "count"
  };
}

@Override
protected boolean supportsExtensions()
{
  return true;
}

String formatDate( Date date, DateFormatSource source )
{
  // A null return tells the result set to keep the Date value instead of a string.
  if (dbDateFormat == null || dbDateFormat.length() == 0)
  {
    return null;
  }
  else
  {
  Calendar cal = null;
  char sep;
  String dateStr;
  StringBuilder sb = new StringBuilder();

    // Only a five-character pattern supplies its own separator; MDY4 falls back to '/'.
    if (dbDateFormat.length() == 5)
      sep = dbDateFormat.charAt (4);
    else
      sep = '/';

    // With no date, the parts come from the DateFormatSource and the whole result is wrapped in
    // single quotes.
    if (date != null)
    {
      cal = new GregorianCalendar();
      cal.setTime( date );
    }
    else
      sb.append( '\'' );

    // Walks the four pattern characters. For MDY2 it writes month, '/', day, '/', year; the Y case
    // advances i past its width digit, so no separator follows that digit.
    for (int i=0; i < 4; i++)
    {
      switch (dbDateFormat.charAt(i))
      {
        case 'D':
        case 'd':
          if (cal != null)
          {
            dateStr = Integer.toString( cal.get( Calendar.DAY_OF_MONTH ) );
            // Day and month are zero-padded to two digits, so 5 becomes 05.
            if (dateStr.length() == 1)
              dateStr = "0" + dateStr;

            sb.append( dateStr );
          }
          else
            sb.append( source.getDay() );
          break;

        case 'M':
        case 'm':
          if (cal != null)
          {
            dateStr = Integer.toString( cal.get( Calendar.MONTH ) + 1 );
            if (dateStr.length() == 1)
              dateStr = "0" + dateStr;

            sb.append( dateStr );
          }
          else
            sb.append( source.getMonth() );
          break;

        case 'Y':
        case 'y':
          dateStr = null;
          if (cal != null)
            dateStr = String.valueOf( cal.get( Calendar.YEAR ) );
          else
            dateStr = source.getYear();
          //the digit after the year letter gives the year width
          if (dbDateFormat.charAt(++i) == '2')
            dateStr = dateStr.substring( 2 );
          // With width digit 2, a four-digit year loses its first two digits.
          sb.append( dateStr );
          break;
      }

      // No separator is added after the field at index 3.
      if (i < 3)
        sb.append( sep );
    }

    if (cal == null)
      sb.append( '\'' );
    return sb.toString();
  }
}
}
