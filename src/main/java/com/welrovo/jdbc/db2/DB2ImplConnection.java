package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.BaseColumnDescriptor;
import com.welrovo.jdbc.db2.base.BaseDriverPropertyInfos;
import com.welrovo.jdbc.db2.base.BaseEnvironment;
import com.welrovo.jdbc.db2.base.BaseEscapeTranslator;
import com.welrovo.jdbc.db2.base.BaseImplConnection;
import com.welrovo.jdbc.db2.base.BaseImplStatement;
import com.welrovo.jdbc.db2.base.BaseTypeData;
import com.welrovo.jdbc.db2.base.CursorOptions;
import com.welrovo.jdbc.db2.base.MetaDataOptions;
import com.welrovo.jdbc.db2.base.ParsedSql;
import com.welrovo.jdbc.db2.data.DB2Type1Data;
import com.welrovo.jdbc.db2.data.DB2Type2Data;
import com.welrovo.jdbc.db2.data.DB2Type3Data;
import com.welrovo.jdbc.db2.data.DB2Type4Data;
import com.welrovo.jdbc.db2.data.DB2Type5Data;
import com.welrovo.jdbc.db2.data.DB2Type6Data;
import com.welrovo.jdbc.db2.data.DB2Type7Data;
import com.welrovo.jdbc.db2.data.DB2Type8Data;
import com.welrovo.jdbc.db2.data.DB2Type9Data;
import com.welrovo.jdbc.db2.data.DB2Type10Data;
import com.welrovo.jdbc.db2.data.DB2Type11Data;
import com.welrovo.jdbc.db2.data.DB2Type12Data;
import com.welrovo.jdbc.db2.data.DB2Type13Data;
import com.welrovo.jdbc.db2.data.DB2Type14Data;
import com.welrovo.jdbc.db2.data.DB2Type15Data;
import com.welrovo.jdbc.db2.data.DB2Type16Data;
import com.welrovo.jdbc.db2.data.DB2Type17Data;
import com.welrovo.jdbc.db2.data.DB2Type19Data;
import com.welrovo.jdbc.db2.data.DB2Type20Data;
import com.welrovo.jdbc.db2.data.DB2Type21Data;
import com.welrovo.jdbc.db2.data.DB2Type53Data;
import com.welrovo.jdbc.db2.data.DB2Type117Data;
import com.welrovo.jdbc.db2.data.DB2Type155Data;
import com.welrovo.jdbc.db2.data.DB2Type156Data;
import com.welrovo.jdbc.db2.data.DB2Type157Data;
import com.welrovo.jdbc.db2.drda.DrdaChannel;
import com.welrovo.jdbc.db2.drda.DrdaColumnDescriptor;
import com.welrovo.jdbc.db2.drda.DrdaCommandBuffer;
import com.welrovo.jdbc.db2.drda.DrdaConnection;
import com.welrovo.jdbc.db2.drda.DrdaConstants;
import com.welrovo.jdbc.db2.drda.DrdaConversation;
import com.welrovo.jdbc.db2.drda.DrdaRequest;
import com.welrovo.jdbc.db2.drda.DrdaRequestBuilder;
import com.welrovo.jdbc.db2.drda.DrdaSecureSession;
import com.welrovo.jdbc.db2.gssplugin.DB2GSSPluginClient;
import com.welrovo.jdbc.db2.util.CharacterConverter;
import com.welrovo.jdbc.db2.util.LobAccessException;
import com.welrovo.jdbc.extensions.DDBulkLoad;

import java.net.Socket;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Properties;

import org.ietf.jgss.GSSException;

/**
 * Implementation specific behavior for Connection.
 * This class handles those functions of Connection,
 * which are specific to DB2s implementation of JDBC.
 */
public class DB2ImplConnection extends BaseImplConnection
{ // begin class DB2ImplConnection
    public DB2ImplConnection()
    {
        //The escape character for a DB2 connection.
        escapeCharacter = '\'';
        
        statements = new LinkedList<>();
        
        //The requestCounter is incremented for each request
        //that is sent to the database for this connection     
        requestCounter = 1;
        
        driverMode = 2;
    }
    
    @Override
    protected void addDriverPropertyInfos(BaseDriverPropertyInfos propertiesInfoFactory)
    {
        
        propertiesInfoFactory.addProperty("databaseName", "Database name, Used for connections to UDB", null, null, false);
        propertiesInfoFactory.addProperty("portNumber", "Port number", "50000", null, false);
        propertiesInfoFactory.addProperty("locationName", "Location Name, Used for connections to OS/390, zOS, and AS/400", null, null, false);
        propertiesInfoFactory.addProperty("password", "Login Password", "", null, false);
        propertiesInfoFactory.addProperty("user", "User name", "", null, false);
        propertiesInfoFactory.addProperty("ServerName", "Name of server to connect to", null, null, false);
        propertiesInfoFactory.addProperty("packageCollection", "Collection where the system packages reside", DrdaConstants.DEFAULT_PACKAGE_COLLECTION, null, false);
        propertiesInfoFactory.addProperty("createDefaultPackage", "Creates DB2 JDBC Default Package.", DrdaConstants.FALSE_VALUE, null, false);
        propertiesInfoFactory.addProperty("dynamicSections",
                "Specifies the number of statements\t" + "that the the DB2 driver package can\t" + "prepare for a single user.",
                DrdaConstants.DEFAULT_DYNAMIC_SECTIONS,
                null,
                false);
        propertiesInfoFactory.addProperty("grantee", "The userId to GRANT execute privileges to", DrdaConstants.DEFAULT_GRANTEE, null, false);
        propertiesInfoFactory.addProperty("grantExecute", "Performs GRANT execute privileges to the specified grantee", DrdaConstants.TRUE_VALUE, null, false);
        propertiesInfoFactory.addProperty("packageOwner", "Owner of the package.", null, null, false);
        propertiesInfoFactory.addProperty("replacePackage", "Replace Existing Package", DrdaConstants.FALSE_VALUE, null, false);
        propertiesInfoFactory.addProperty("allowImplicitResultSetCloseForXA", "Allows server to implicitly close resultSets", DrdaConstants.TRUE_VALUE, null, false);
        propertiesInfoFactory.addProperty("catalogSchema", "Allows user to specify alternate catalog for catalog functions", null, null, false);
        propertiesInfoFactory.addProperty("useCurrentSchema",
                "Restricts unqualified catalog queries and wildcard queries to the current schema",
                DrdaConstants.FALSE_VALUE,
                null,
                false);
        propertiesInfoFactory.addProperty("enableCancelTimeout", "Subjects cancel requests to same query timeout value as the statement", DrdaConstants.FALSE_VALUE, null, false);
        
        propertiesInfoFactory.addProperty("charSetFor65535", "Specifies charset for translating binary data", "", null, false);
        propertiesInfoFactory.addProperty("addtoCreateTable", "Specifies the String to append to each CREATE statement.", null, null, false);
        propertiesInfoFactory.addProperty("stripNewlines", "Strips newline characters from SQL statements before prepare.", DrdaConstants.FALSE_VALUE, null, false);
        propertiesInfoFactory.addProperty("alternateID", "Alternate Schema for qualifying database objects.", null, null, false);
        propertiesInfoFactory.addProperty("codePageOverride", "Code page override", null, null, false);
      
        String[] choices = { "None", "ClearText", "EncryptedPassword", "EncryptedUIDPassword", "Client", "Kerberos", "EncryptedPasswordAES", "EncryptedUIDPasswordAES", "PluginSecurity" };
        // Both properties default to ClearText. loadConnectionProperties treats ClearText as "not
        // specified" when it reconciles the two.
        propertiesInfoFactory.addProperty("securityMechanism", "Specifies securityMechanism for db connection", "ClearText", choices, false);
        propertiesInfoFactory.addProperty("authenticationMethod", "Authentication method used to connect", "ClearText", choices, false);
        propertiesInfoFactory.addProperty("GSSPluginName", "GSS Plugin name used for pluginSecurity authentication.", "", null, false);
        propertiesInfoFactory.addProperty("GSSPluginObject", 
        		"GSS Plugin client implementation object used for pluginSecurity authentication.", null, null, false);
        propertiesInfoFactory.addProperty("encryptionMethod", 
        		"Type of encryption to use for the connection", 
        		"noEncryption", 
        		new String[] {"noEncryption", "DBEncryption", "requestDBEncryption", "SSL"}, 
        		false);
        // The empty default lets the connection decide between CLOB and SQLXML.
        propertiesInfoFactory.addProperty("XMLDescribeType",
                "Specify whether the driver describes XML columns as BLOB or CLOB",
                "",
                new String[] { "BLOB", "CLOB", "" },
                false);

        propertiesInfoFactory.addProperty("keyStore", "The location of the key store used for SSL client authentication", "", null, false);
        propertiesInfoFactory.addProperty("keyStorePassword", "The password needed to access the contents of the key store", "", null, false);
        propertiesInfoFactory.addProperty("keyPassword",
                "The password of the key in the key store used for SSL client authentication",
                "",
                null,
                false);
        propertiesInfoFactory.addProperty("trustStore", "The location of the trust store used for SSL server authentication", "", null, false);
        propertiesInfoFactory
                .addProperty("trustStorePassword", "The password needed to access the contents of the trust store", "", null, false);
        propertiesInfoFactory.addProperty("validateServerCertificate",
                "Specifies whether the driver will validate the server certificate returned by the database server.",
                "true",
                null,
                false);
        propertiesInfoFactory.addProperty("hostNameInCertificate",
                "Specifies the name the driver will use to compare with the Common Name in the certificate returned by the database server during the SSL session establishment.",
                "",
                null,
                false);

        propertiesInfoFactory.addProperty("currentFunctionPath",
                "A comma separated list of schema names which identify the path to use "
                        + "when resolving unqualified function, data type, and stored procedure references.",
                "",
                null,
                false);
        propertiesInfoFactory.addProperty("lobStreamingProtocol",
                "Indicates the protocol to use for fetching LOB/XML data from the server",
                "streaming",
                new String[] { "streaming", "materialize" },
                false);
        propertiesInfoFactory.addProperty("longDataCacheSize",
                "Specifies the maximum amount of memory, in kilobytes, the driver will use to buffer long data",
                "2048",
                null,
                false);
        propertiesInfoFactory.addProperty("concurrentAccessResolution",
                "Specifies whether the read transaction can access a rows that are currently locked by write transactions",
                "auto",
                new String[] { "auto", "useCurrentlyCommitted", "waitForOutcome" },
                false);
        // -1 means no level is set. Only 0 to 9 are sent to the server.
        propertiesInfoFactory.addProperty("currentQueryOptimization",
                "Specifies a value that controls the class of query optimization "
                        + "that is performed by the database manager when SQL is executed.",
                "-1",
                null,
                false);
        propertiesInfoFactory.addProperty("optimizationProfile",
                "Specifies an optimization profile that is used during SQL execution by "
                        + "setting the server's OPTIMIZATION PROFILE special register",
                null,
                null,
                false);
        propertiesInfoFactory.addProperty("optimizationProfileToFlush",
                "Specifies an optimization profile that is to be removed from the optimization profile cache",
                null,
                null,
                false);
        propertiesInfoFactory.addProperty("FetchTSWTZasTimestamp", "Turn on to fetch TIMESTAMP WITH TIME ZONE values as timestamps", "false", null, false);
        propertiesInfoFactory.addProperty("timestampScaleGT9Behavior",
                "Controls metadata reporting for TIMESTAMP columns with fractional seconds precision greater than 9. Valid values are "
                        + "VARCHAR (returns type code 12 with scale 0 consistently across all metadata), MIXED (returns TIMESTAMP type in "
                        + "DatabaseMetaData and ParameterMetaData, but type code 12 in ResultSetMetaData to prevent data truncation), or TIMESTAMP "
                        + "(returns TIMESTAMP type with the actual scale consistently across all metadata; note that values are truncated to "
                        + "9 fractional digits during fetch).",
                null,
                new String[] { "VARCHAR", "MIXED", "TIMESTAMP" },
                false);

        propertiesInfoFactory.addProperty("keepAlive", "Keeps TCP socket alive", "false", null, false);
        propertiesInfoFactory.addProperty("resultsetMetaDataOptions", "Integer value configuring what ResultSetMetaData reports.", "0", null, false);
        // withholdcursors and sendStreamAsBlob are advertised only when the environment supports
        // hold cursors. Otherwise loadConnectionProperties forces holdCursors to true.
        if (BaseEnvironment.supportsHoldCursors() == true)
        {
            propertiesInfoFactory.addProperty("withholdcursors", "Hold Cursors Over Commit", DrdaConstants.TRUE_VALUE, null, false);
            propertiesInfoFactory.addProperty("sendStreamAsBlob", "Limits binary streams to the BLOB datatype", DrdaConstants.FALSE_VALUE, null, false);
        }
        String catalogDefault = String.valueOf(2);
        // The default, 2, is one of the three allowed values 0, 2 and 6.
        propertiesInfoFactory.addProperty("CatalogOptions", "Integer value configuring the DatabaseMetaData catalog result sets.", catalogDefault, new String[] { String.valueOf(0),
                catalogDefault, String.valueOf(6) }, false);


        //DEPRECATED
        propertiesInfoFactory.addProperty("collectionId", "Deprecated.", null, null, false);
        propertiesInfoFactory.addProperty("defaultQualifier", "Deprecated.", null, null, false);
        propertiesInfoFactory.addProperty("packageName", "Deprecated.", DrdaConstants.DEFAULT_PACKAGE_NAME, null, false);
        propertiesInfoFactory.addProperty("versionName", "Deprecated.", DrdaConstants.DEFAULT_VERSION_NAME, null, false);
        propertiesInfoFactory.addProperty("isolationLevel", "Deprecated.", DrdaConstants.DEFAULT_ISOLATION_LEVEL, null, false);
        propertiesInfoFactory.addProperty("forceFixRow", "Deprecated.", DrdaConstants.FALSE_VALUE, null, false);
    }
    
    /** 
     * Returns the DatabaseMetaData implementation for this connection,
     * creating it on first use.
     **/    
    @Override
    public MetaDataOptions getImplDatabaseMetaData() throws SQLException
    {
       if (metaData == null)
       {
           metaData = new DB2ImplDataBaseMetaData(this);
       }
       return metaData;
    }
    
    @Override
    public BaseEscapeTranslator createEscapeTranslator() throws SQLException
    {
        return new DB2EscapeTranslator(this);
    }
    
    @Override
    public Socket getSocket()
    {
        return drdaSession.socket;
    }    
    
    
    ///////////////////////////////////////////////////////////////////////
    //
    //  OPEN A CONNECTION TO THE SERVER.
    //
    ///////////////////////////////////////////////////////////////////////
    
    /**
     * Open a connection to a DB2 server.
     * Loads all the appropriate properties from the
     * Connection Properties, creates a DrdaConnection,
     * and gives default values to the constants of
     * this connection.
     * 
     *@exception   SQLException   Thrown for general database access
     *                            errors and originates outside of the
     *                            driver.
     **/
    @Override
    public void open () throws SQLException
    {
        connectionReady = true;                     //Flag the connection as ready.
        transactionIsolation =
        Connection.TRANSACTION_READ_COMMITTED;      //Set the default transaction isolation to Read Committed.
        established = true;                         //Flag that the connection has been established
        initialSppMode = sppMode;                   //Preserve the mode requested at open
                        
        // This must run before anything below, because the retry loop and establishConnection read
        // sbcsCodePage, securityMechanism, encryptionMethod and the host and port loaded here.
        loadConnectionProperties();                 //Load all the connection Properties into variables
        
        boolean connected = false;                  //Sentinel to determine if the connection was successful
        int ccsid;                                  //Character code used while connecting
        // The first attempt uses SBCSCodePage. It is -1 when the property is absent or could not
        // be parsed.
        ccsid = sbcsCodePage;                       //Assign the ccsid to the sbcsCodePage
        
        // The connection is retried at most once for each cause: once after dropping requested
        // encryption and once with the fallback ccsid 1208. Any other failure, or a second failure
        // of the same kind, is rethrown to the caller.
        while (!connected)
        {
            try
            {
                establishConnection(ccsid);         //With the specified ccsid, establish the connection with the chosen server
                connected = true;                   //If we get here, we did not have a connection problem
            }
            catch (SQLException e)
            {
                // Only requestDBEncryption is downgraded. The field is changed because
                // establishConnection reads encryptionMethod when it builds the next secure
                // session, so the retry connects without encryption, and it cannot be downgraded a
                // second time.
                if ((secureSession != null && secureSession.encryptionUnavailable) && encryptionMethod.equalsIgnoreCase("requestDBEncryption")) 				      //Encryption was determined not to be available
                {
                    encryptionMethod = "noEncryption";
                    secureSession.setSecurity(securityMechanism, encryptionMethod);
                    setDefaultIsolation(Connection.TRANSACTION_READ_COMMITTED);
                    warnings.add(7133);        //Inform the user that encryption was not available
                    continue;
                }
                else if (e.getMessage().indexOf("0x119c") != -1)
                {                               //If returned code point is 119c,
                    // we tried to interpret a character
                    // stream with the wrong ccsid.
                    if (sbcsCodePage != -1 || ccsid == 1208)       // user set a codepage, or the fallback ccsid failed too
                        throw exceptions.createWithArgs(7138, new String[] { Integer.toString(drdaSession.ccsid)});
                    else
                        ccsid = 1208;
                }
                else
                    throw e;
            }
        }
        
        drdaSession.runConnectionChecks();
        // Detect the EBCDIC CCSID used by the server
        if ((drdaSession.serverClass == DrdaConnection.SERVER_ZOS)
                && (drdaSession.serverVersion >= 12))
        {
            detectEbcdicCcsid();
        }
        
        // A server without spp support fails open here, even though the connection itself
        // succeeded.
        if (sppMode == true)
        {
            if (drdaSession.sppSupported == false)
                throw drdaSession.exceptions.create(7095);                      //The server does not support this mode
        }
        drdaSession.runInitCommands();
        // holdCursors is always true when the environment lacks hold cursor support.
        if (holdCursors == true)        // if given as connection property
            setDefaultHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
        else
            setDefaultHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
        
        // The package manager is given the secure session from the successful attempt, so this
        // step has to follow the retry loop, which replaces secureSession on every try.
        drdaSession.packageManager.setSecureSession(secureSession);                             //Give the package manager the secure session.       
        
        // Setting dropDefaultPackage turns open into a drop-only operation. The packages are
        // dropped and open then always ends with exception 7134, so the connection is never handed
        // back ready for statements.
        String dropDefault = connectProperties.get("dropDefaultPackage");
        if (dropDefault != null && dropDefault.equalsIgnoreCase("true"))
        {
            drdaSession.packageManager.dropPackages(this, new DB2EscapeTranslator(this));
            throw drdaSession.exceptions.create(7134);
        }
        
        
        // This is best effort: a failure only adds a warning and open continues, as for the other
        // session settings below. SQLID is used when the server works with SQL IDs and lacks
        // CURRENT SCHEMA. The ID is uppercased with quotes doubled, e.g. "my'schema" becomes
        // 'MY''SCHEMA'.
        if (alternateID != null)
        {                                                //If the connection has an alternate ID, set it
            try
            {
                String cs;
                if (drdaSession.usesSqlId() && (!drdaSession.supportsCurrentSchema()))
                    cs = new String("SET CURRENT SQLID = '" + alternateID.toUpperCase().replace("'", "''") + "'");
                else
                    cs = new String("SET CURRENT SCHEMA = '" + alternateID.toUpperCase().replace("'", "''") + "'");
                
                DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);      //Create a statement
                s.attach(this, warnings);                                                          //on this connection
                s.setSql(new ParsedSql(cs, 0, parseOptions, new DB2EscapeTranslator(this), exceptions));    //and execute it.
                s.prepareInternal();
                s.executeInternal();
                s.close();
            }
            catch (SQLException s)
            {
                warnings.addException(s);                               //Otherwise, we ignore this and add a warning.
            }
        } // alternate id
        
       
        
        //If we should qualify function paths, then perform that now.
        if (currentFunctionPath != null && !currentFunctionPath.isEmpty())
        {
            try
            {
                String str = new String("SET PATH = " + currentFunctionPath);                  //Begin constructing the path
                DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);      //Create a statement
                s.attach(this, warnings);                                                          //on this connection
                s.setSql(new ParsedSql(str, 0, parseOptions, new DB2EscapeTranslator(this), exceptions));    //and execute it.
                s.prepareInternal();
                s.executeInternal();
                s.close();
            }
            catch (SQLException s)
            {
                warnings.addException(s);      //otherwise, add a warning and finish normally
            }
        } // currentFunctionPath
        
        
        //If the user has specified a queryOptimization level, we implement this now
        if (currentQueryOptimization >= 0 && drdaSession.supportsQueryOptimization())           //Again, we check to make sure the server supports it.
        {
            try
            {
                String qo = new String("SET CURRENT QUERY OPTIMIZATION " + currentQueryOptimization);
                DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);      //Create a statement
                s.attach(this, warnings);                                                          //on this connection
                s.setSql(new ParsedSql(qo, 0, parseOptions, new DB2EscapeTranslator(this), exceptions));    //and execute it.
                s.prepareInternal();
                s.executeInternal();
                s.close();
            }
            catch (SQLException s)
            {                                           //otherwise, report the problem and finish
                warnings.addException(s);
            } //set current query opt.
        } //query optimization level
        
        //If the user has specified an optimization profile, set it now.
        if (optimizationProfile != null && (drdaSession.supportsOptimizationProfile()))
        {
            try
            {
                // The profile is inserted as given, so it must already be valid in SQL syntax.
                String op = new String("SET CURRENT OPTIMIZATION PROFILE = " + optimizationProfile);
                DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);      //Create a statement
                s.attach(this, warnings);                                                          //on this connection
                s.setSql(new ParsedSql(op, 0, parseOptions, new DB2EscapeTranslator(this), exceptions));    //and execute it.
                s.prepareInternal();
                s.executeInternal();
                s.close();
            }
            catch (SQLException s)
            {                                           //otherwise, report the problem and finish
                warnings.addException(s);
            } //set current optim prof
        } //optimization profile
        
        //If the user has specified an optimization profile to flush, flush it now.
        if (optimizationProfileToFlush != null &&
                (drdaSession.supportsOptimizationProfile()))
        {
            try
            {
                String opf = new String("FLUSH OPTIMIZATION PROFILE CACHE " + optimizationProfileToFlush);
                DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);      //Create a statement
                s.attach(this, warnings);                                                          //on this connection
                s.setSql(new ParsedSql(opf, 0, parseOptions, new DB2EscapeTranslator(this), exceptions));    //and execute it.
                s.prepareInternal();
                s.executeInternal();
                s.close();
            }
            catch (SQLException s)
            {                                           //otherwise, report the problem and finish
                warnings.addException(s);
            } //flush optim prof
        } //optimization profile
        
        //Client information is not sent for these data source types.
        if (drdaSession.dataSourceType == 5
                || drdaSession.dataSourceType == 2
                || drdaSession.dataSourceType == 3
                || drdaSession.dataSourceType == 1
                || drdaSession.dataSourceType == 5
                || drdaSession.dataSourceType == 8)
            clientInfoEnabled = false;
        
        // The application name is sent only when it is non-empty.
        if (clientInfoEnabled && clientAppName.length() > 0)     //the client_applname is set to the same value as application Name
            setClientApplicationName (clientAppName);
        
        // An explicit mediumDynamicLobSize is left alone. Only the default is lifted to
        // Integer.MAX_VALUE, and only for iSeries.
        if (!mediumDynamicLobSet && drdaSession.serverClass == DrdaConnection.SERVER_ISERIES)
            mediumDynamicLobSize = Integer.MAX_VALUE;
    } // end open
    
    
    /**
     * Detects the actual EBCDIC CCSID used by the server.
     * 
     * @exception SQLException Thrown when there is a problem submitting query.
     */
    private void detectEbcdicCcsid () throws SQLException
    {
        try
        {
            String q = "SELECT GETVARIABLE('SYSIBM.SYSTEM_EBCDIC_CCSID') FROM SYSIBM.SYSDUMMY1";
            DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD,
                    ResultSet.TYPE_FORWARD_ONLY);
            s.attach(this, warnings);
            s.setSql(new ParsedSql(q, 0, parseOptions, null, exceptions));
            s.prepareInternal();
            s.executeInternal();
            CursorOptions c = s.getResultCursor();
            c.setStatement(s);
            c.setWarnings(warnings);
            if (c.positionAt(0))
            {
                String ccsidString = c.getColumn(1, 10).getString(-1, exceptions);
                if (ccsidString != null)
                {
                    // Only the first entry of the comma-separated value is used.
                    String[] stringList = ccsidString.split(",");
                    if (stringList.length > 0)
                    {
                        int ccsid = Integer.parseInt(stringList[0]);
                        // A value of 0 leaves the ccsid of the session and the channel encoding
                        // unchanged.
                        if (ccsid != 0)
                        {
                            drdaSession.setEbcdicCcsid(stringList[0]);
                            // The channel is switched to the new host encoding of the session, so
                            // later traffic uses the detected ccsid.
                            drdaChannel.setEncoding(drdaSession.hostEncoding);
                        }
                    }
                }
            }
            c.close();
            s.close();
        }
        catch (Exception e)
        {
            // Detection is optional; any failure is ignored.
        }
    }
    
    /**
     * Initiate a connection to the DRDA server.
     * Creates the DrdaConnection with the given ccsid together with
     * its channel, command buffer, request builder and secure session,
     * and performs the security exchange.
     * 
     *@exception   SQLException   Thrown for general database access
     *                            errors and originates outside of the
     *                            driver.
     **/
    private void establishConnection ( int ccsid) throws SQLException
    {
        // Each attempt builds a fresh session and every object bound to it: channel, command
        // buffer, request builder and secure session. After a retry, nothing from the failed
        // attempt stays referenced.
        drdaSession = new DrdaConnection(this, serverName, portNumber, exceptions);
        // Counting each conversation lets statements see that they must prepare again on a new
        // session.
        connectionCounter++;
        // The ccsid is set before the channel is created, because the channel takes the host
        // encoding of the session.
        drdaSession.setCcsid(ccsid);  //Attach the ccsid to the DrdaConnection
        drdaChannel = new DrdaChannel(drdaSession, drdaSession.hostEncoding);  //drdaChannel links the client and server
        commandBuffer = drdaSession.getCommandBuffer();
        requestBuilder = new DrdaRequestBuilder(this, drdaSession, commandBuffer, drdaChannel);
       
        // The current securityMechanism and encryptionMethod are used here, so a downgrade made in
        // open takes effect on the retry.
        secureSession = new DrdaSecureSession(this, drdaSession, commandBuffer, drdaChannel);
        secureSession.setSecurity(securityMechanism, encryptionMethod);
        // Only the request flag depends on sppMode. The security exchange below always runs.
        if (sppMode)
            secureSession.sppRequested = true;
            
            try
               {
                secureSession.send ();

                secureSession.receive(warnings);
            }
            catch (SQLException s)
            {
                try
                {
                    // When spp mode was requested but is not supported, 7095 is reported only for
                    // manager levels below 7, or for product ids starting with one of the listed
                    // prefixes. Everything else rethrows the original failure, and so does a
                    // missing field while checking.
                    if (sppMode == true && drdaSession.sppSupported == false)    // requested mode not supported by the server
                    {
                        if (drdaSession.managerLevel >= 7
                                && (drdaSession.productId == null ||
                                        (!(drdaSession.productId.startsWith("SQL07") ||
                                                    drdaSession.productId.startsWith("DSN07") ||
                                                    drdaSession.productId.startsWith("V05R01") ||
                                                    drdaSession.productId.startsWith("V05R02") ||
                                                    drdaSession.productId.startsWith("V05R03"))))) throw s;
                        throw drdaSession.exceptions.create(7095);
                    }
                }
                catch (NullPointerException e)
                {
                    throw s;
                }
                throw s;
            }
    } //establish connection end
    
    
    /**
     * Load all connection properties into the variables.
     * Takes all of the user options corresponding to the connection,
     * such as isolation, security, and authentication values.
     * 
     *@exception   SQLException   Thrown for general database access
     *                            errors and originates outside of the
     *                            driver.
     **/
    private void loadConnectionProperties() throws SQLException
    {
        collectionId = connectProperties.get("collectionId");
        packageCollection = connectProperties.get("packageCollection");
        databaseName = connectProperties.get("databaseName");
        addToCreateTable = connectProperties.get("addtoCreateTable");
        dynamicSections = connectProperties.get("dynamicSections");
        grantee = connectProperties.get("grantee");
        grantExecute = connectProperties.get("grantExecute");
        replacePackage = connectProperties.get("replacePackage");
        packageOwner = connectProperties.get("packageOwner");
        defaultQualifier = connectProperties.get("defaultQualifier");
        // The password is only replaced when password characters are present.
        char[] passwordChar = (connectProperties.getPasswordChars());
        if (passwordChar != null)
        {
        	password = new String(passwordChar);
        }
        serverName = connectProperties.get("serverName");
        portNumber = connectProperties.get("portNumber");
        // hostName and portString are the copies openSecondaryConnection connects with.
        hostName = serverName;
        portString = portNumber;
        stripNewlines = connectProperties.get("stripNewlines");
        alternateID = connectProperties. get("alternateID");
        securityMechanism = connectProperties.get("securityMechanism");
        encryptionMethod = connectProperties.get("encryptionMethod");
        authenticationMethod = connectProperties.get("authenticationMethod");
        charSetFor65535 = connectProperties.get("charSetFor65535");
        // Synonyms are included unless the property is present and not "true".
        String catalog = connectProperties.get("catalogIncludesSynonyms");
        if (catalog != null)
            catalogIncludesSynonyms = new Boolean(catalog).booleanValue();
        else
            catalogIncludesSynonyms = true;
        codePageOverride = connectProperties.get("codePageOverride");
        
        catalogSchema = connectProperties.get("catalogSchema");
        // new Boolean(null) is false, so an absent flag reads as false here.
        useCurrentSchema = (new Boolean(connectProperties.get("useCurrentSchema"))).booleanValue();
        enableCancelTimeout = (new Boolean(connectProperties.get("enableCancelTimeout"))).booleanValue();
        
        allowImplicitResultSetCloseForXA = (new Boolean(connectProperties.get("allowImplicitResultSetCloseForXA"))).booleanValue();
        
        servicePrincipalName = connectProperties.get("servicePrincipalName");
        
        // A non-numeric value throws NumberFormatException out of open.
        resultsetMetaDataOptions = Integer.parseInt(connectProperties.get("resultsetMetaDataOptions"));
        currentFunctionPath = connectProperties.get("currentFunctionPath");
        
        clientProgramID = connectProperties.get("programID");
        clientAppName = connectProperties.get("applicationName");
        
        lobStreamingProtocol = connectProperties.get("lobStreamingProtocol");
        
        String longCache = connectProperties.get("longDataCacheSize");
        
        // The size is in kilobytes: 2048 KB is 2 MiB.
        if (longCache != null)
            longDataCacheSize = Integer.parseInt(longCache);
        else
            longDataCacheSize = 2 * 1024;
        
        String maxLobChunk = connectProperties.get("maxLOBChunkSize");
        if (maxLobChunk != null)
            maxLobChunkSize = Integer.parseInt(maxLobChunk);
        else
            maxLobChunkSize = 1048576;
        
        String concurrentAccess = connectProperties.get("concurrentAccessResolution");
        // Values are matched ignoring case. An unrecognized value leaves
        // concurrentAccessResolution unchanged.
        if (concurrentAccess != null)
        {
            if (concurrentAccess.equalsIgnoreCase("auto"))
                concurrentAccessResolution = 0;
            else if (concurrentAccess.equalsIgnoreCase("useCurrentlyCommitted"))
                concurrentAccessResolution = 1;
            if (concurrentAccess.equalsIgnoreCase("waitForOutcome"))
                concurrentAccessResolution = 2;
        }
        else
            concurrentAccessResolution = 0;

        String xmlDescribeLevel = connectProperties.get("XMLDescribeType");
        // Any value other than BLOB or CLOB, including the empty default, defers to
        // connection.describesXmlAsClob().
        if (xmlDescribeLevel.equalsIgnoreCase("BLOB"))
        {
            xmlDescribeType = java.sql.Types.BLOB;
        }
        else if (xmlDescribeLevel.equalsIgnoreCase("CLOB"))
        {
            xmlDescribeType = java.sql.Types.CLOB;
        }
        else
        {
            if (connection.describesXmlAsClob() == true)
            {
                String xmlTypeLabel = "CLOB";
                xmlDescribeType = java.sql.Types.CLOB;
            }
            else
            {
                String xmlTypeLabel = "SQLXML";
                xmlDescribeType = java.sql.Types.SQLXML;
            }
        }
        
        
        //The client program ID is padded or cut to 8 characters
        if (clientProgramID == null || (clientProgramID.length() == 0))
            ;
        else // user has specified a custom prefix
        {
            while (clientProgramID.length() < 8)
                clientProgramID += "0"; // append 0's to fill out to 8 characters
            clientProgramID = clientProgramID.substring(0, 8);
        }
        
        String qbs = connectProperties.get("queryBlockSize");
        
        // The value is clamped to 32767..2097152. For example, 10000 becomes 32767 and 4194304
        // becomes 2097152. When absent, the upper bound is used.
        if (qbs != null)
        {
            queryBlockSize = Integer.parseInt(qbs);
            if (queryBlockSize < 32767)
                queryBlockSize = 32767;
            else if (queryBlockSize > 2097152)
                queryBlockSize = 2097152;
            
        }
        else
            queryBlockSize = 2097152; // default 2 * 1024 * 1024
        
        String smallLob = connectProperties.get("smallDynamicLobSize");
        if (smallLob != null)
            smallDynamicLobSize = Integer.parseInt(smallLob);
        else
            smallDynamicLobSize = 128 * 1024;	// default is 128K
        
        
        // A negative size falls back to 128K (131072). The size is then capped at queryBlockSize;
        // for example, 131072 with a queryBlockSize of 65536 becomes 65536.
        if (smallDynamicLobSize < 0)
            smallDynamicLobSize = 128 * 1024;	// 128K
        if (smallDynamicLobSize > queryBlockSize)
            smallDynamicLobSize = queryBlockSize;
        
        // mediumDynamicLobSet records whether the size was given explicitly, so that open lifts
        // only the default to Integer.MAX_VALUE for iSeries.
        String mediumLob = connectProperties.get("mediumDynamicLobSize");
        if (mediumLob != null)
        {
            mediumDynamicLobSet = true;
            mediumDynamicLobSize = Integer.parseInt(mediumLob);
        }
        else
        {
            mediumDynamicLobSet = false;
            mediumDynamicLobSize = smallDynamicLobSize;
        }
        
        // The medium size is never below the small size. For example, medium 1000 with small 65536
        // becomes 65536.
        if (mediumDynamicLobSize < smallDynamicLobSize)
            mediumDynamicLobSize = smallDynamicLobSize;
        if (mediumDynamicLobSize > Integer.MAX_VALUE)
            mediumDynamicLobSize = Integer.MAX_VALUE;
       
        String skipConnectionChecking = connectProperties.get("skipConnectionChecks");
        if (skipConnectionChecking != null)
            skipConnectionChecks = new Boolean(skipConnectionChecking).booleanValue();
        
        String autoCommitRS = connectProperties.get("AutoCommitResults");
        if (autoCommitRS != null)
            autoCommitResults = new Boolean(autoCommitRS).booleanValue();
        
        //Apply the option modification provided by the user
       if (collectionId == null)
            collectionId = packageCollection.toUpperCase();
        else if (packageCollection.equalsIgnoreCase(DrdaConstants.DEFAULT_PACKAGE_COLLECTION)
                && (collectionId != null)
                && !collectionId.equalsIgnoreCase(DrdaConstants.DEFAULT_PACKAGE_COLLECTION))
            collectionId.toUpperCase();
        else
            collectionId = packageCollection.toUpperCase();
        
        // Without hold cursor support in the environment, holdCursors is always true. With it,
        // holdCursors is true only when withholdcursors is "true" (any case), and otherwise stays
        // at its initial false.
        if (BaseEnvironment.supportsHoldCursors())
        {
            batchPerformanceWorkaround = new Boolean(connectProperties.get("batchPerformanceWorkaround")).booleanValue();
            String withHoldCursor = connectProperties.get("withholdcursors");
            if (withHoldCursor != null)
            {                       //if a hold cursor property is set
                if (withHoldCursor.equalsIgnoreCase("true"))  //if set to true
                    holdCursors = true;                 //set to hold cursors over commit
            }
        }
        else       //otherwise
        {
            batchPerformanceWorkaround = false;
            holdCursors = true;
        }
        
        if (addToCreateTable != null)
            addToCreateTable.toUpperCase();
        
        // ClearText is treated as "not specified". For example, securityMechanism=ClearText with
        // authenticationMethod=Kerberos yields Kerberos. Two different values that are both not
        // ClearText give 7117. The comparison ignores case.
        if (!securityMechanism.equalsIgnoreCase(authenticationMethod))
        {
            // Use the authenticationMethod, if securityMechanism was the default value.
            // If they are both specified and they are not the same, throw an exception.
            if (securityMechanism.equalsIgnoreCase("ClearText"))
                securityMechanism = authenticationMethod;
            else if (!authenticationMethod.equalsIgnoreCase("ClearText"))
                throw exceptions.create(7117);
        }
        
        // These flags must be set before the password and user checks below, because
        // isSecureAuthentication reads them.
        kerberos = securityMechanism.equalsIgnoreCase("kerberos");
        pluginSecurity = securityMechanism.equalsIgnoreCase("pluginSecurity");

        // A password is required unless Kerberos, plugin or client security is used
        if ((password == null || password.length() == 0)
                && !(isSecureAuthentication())
                && !securityMechanism.equalsIgnoreCase("client"))
            throw exceptions.create(7092); //Throw an error
        
        // A user is required unless Kerberos, plugin or client security is used
        if (!(connectProperties.hasUser() && connectProperties.getUserChars().length != 0)
                && !(isSecureAuthentication())
                && !(securityMechanism.equalsIgnoreCase("client")))
            throw exceptions.create(7093); //Throw an error
        

        if (pluginSecurity)
        {
            String pluginName = connectProperties.get("GSSPluginName");
	        if(pluginName == null || pluginName.length() == 0)
	        	throw exceptions.create(7147); // PluginSecurity specified without GSSPluginName
	        // instanceof is false for null, so a missing plugin object also gives 7148.
	        if (!(connectProperties.getObject("gssPluginObject") instanceof DB2GSSPluginClient))
	        	throw exceptions.create(7148); // the plugin object is not a DB2GSSPluginClient
	        gssPluginClient = (DB2GSSPluginClient)connectProperties.getObject("gssPluginObject");
	    }
            
        // locationName is used only when databaseName is absent, and either one is uppercased.
        // With neither present, open fails with 7084, so databaseName is never null afterwards.
        if (databaseName != null)
        	databaseName = databaseName.toUpperCase();
        else
        {   //it is possible to connect using locationName instead of databaseName
            databaseName = connectProperties.get("locationName");
            if (databaseName != null)
            {
                databaseName = databaseName.toUpperCase();
            }
            if (databaseName == null)
                throw exceptions.create(7084);
        }
        String qo = connectProperties.get ("currentQueryOptimization");

        if (qo != null)
        {
            currentQueryOptimization = Integer.parseInt(qo);
            // Example: 12 or -3 becomes -1, and open then sends no SET CURRENT QUERY OPTIMIZATION.
            // A non-numeric value throws NumberFormatException.
            if ((currentQueryOptimization < 0) || (currentQueryOptimization > 9)) //only levels 0 - 9 are kept
                currentQueryOptimization = -1;
        }
        else
            currentQueryOptimization = -1;

        optimizationProfile = connectProperties.get ("optimizationProfile");
        optimizationProfileToFlush = connectProperties.get ("optimizationProfileToFlush");

        String sbcs = connectProperties.get ("SBCSCodePage");
        if (sbcs != null)
        {
            // An unparsable value keeps -1 and adds warning 7136, so open starts with the same
            // ccsid as when the property is absent.
            try
            {
                sbcsCodePage = Integer.parseInt(sbcs);
            }
            catch (Exception e)
            {
                warnings.addWithArgs(7136, new String[] { sbcs });                // Invalid property value.
            }
        }
        
        String allowTimestampTruncation = connectProperties.get("allowTimeStampTruncation");
        if (allowTimestampTruncation != null && allowTimestampTruncation.equalsIgnoreCase("true"))
            this.allowTimestampTruncation = true;

        String timestampScaleGT9BehaviorString = connectProperties.get("timestampScaleGT9Behavior");
        // An explicit value wins and is uppercased. Otherwise allowTimeStampTruncation=true
        // selects TIMESTAMP, and the default is VARCHAR.
        if (timestampScaleGT9BehaviorString != null && !timestampScaleGT9BehaviorString.isEmpty())
            this.timestampScaleGT9Behavior = timestampScaleGT9BehaviorString.toUpperCase();
        else if (this.allowTimestampTruncation)
            this.timestampScaleGT9Behavior = "TIMESTAMP";
        else
            this.timestampScaleGT9Behavior = "VARCHAR";

        String fetchTSasTS = connectProperties.get ("fetchTSWTZasTimestamp");
        if (fetchTSasTS.equalsIgnoreCase("true"))
        {
            fetchTSWTZasTimestamp = true;
        }
        
        // Determine whether we should use legacy metadata queries
        String useLegacy = connectProperties.get ("useLegacyMetaDataQueries");
        // The value is trimmed and compared ignoring case, so " TRUE " counts as true.
        if (useLegacy == null)
            useLegacyMetaDataQueries = false;
        else
            useLegacyMetaDataQueries = useLegacy.trim().toLowerCase().equals("true");

        String useForUpdate = connectProperties.get ("useForUpdateWithConcurUpdatable");
        if (useForUpdate == null)
            useForUpdateWithConcurUpdatable = false;
        else
            useForUpdateWithConcurUpdatable = Boolean.parseBoolean(useForUpdate);

        String cursors = connectProperties.get ("explicitlyCloseStoredProcedureCursors");
        if (cursors == null)
            explicitlyCloseStoredProcedureCursors = false;
        else
            explicitlyCloseStoredProcedureCursors = Boolean.parseBoolean(cursors);

        String nameBehavior = connectProperties.get("columnNameBehavior");
        if (nameBehavior != null)
        {
            // A non-numeric value is ignored and leaves columnNameBehavior as it was.
            try {
                columnNameBehavior = Integer.parseInt(nameBehavior);
            }
            catch (NumberFormatException nfe) {}
        }

    } //load connection properties
    
    /**
     * Opens a second conversation to the same host and port. It uses the ccsid and host encoding
     * of the main session, so both sides encode alike.
     */
    public void openSecondaryConnection() throws SQLException
    {
        DrdaConnection sec = new DrdaConnection(this, hostName, portString, exceptions);
        sec.setCcsid(drdaSession.ccsid);
        DrdaChannel cc = new DrdaChannel (sec,drdaSession.hostEncoding);
        DrdaCommandBuffer buf = sec.getCommandBuffer();
        secondaryConnection = new DrdaConversation(this,sec,buf,cc);
        
        // With enableCancelTimeout, the secondary socket gets the same read timeout as the main
        // socket, so a cancel waits no longer than the statement.
        if( enableCancelTimeout ){
        	try{
        		sec.getSocket().setSoTimeout(drdaSession.getSocket().getSoTimeout());
        	} catch (SocketException socketex){
        		throw exceptions.wrap(socketex);
        	}
        }
    }
    

    
    ///////////////////////////////////////////////////////////////////////
    //
    // IMPLEMENTATION METHODS FOR THE TRANSACTION ACCESS CLASSES
    //
    ///////////////////////////////////////////////////////////////////////

    @Override
    protected void markNotReady() throws SQLException
    {
        connectionReady = false;             //Flag that this connection will not be ready
    }
    
    //Commits and flags the connection as ready again.
    @Override
    protected void commitAndMarkReady() throws SQLException
    {
        commitInternal();
        
        connectionReady = true;             //Flag that this connection is ready again
    }
    
    //Sends a commit to the server.
    @Override
    protected void commitInternal () throws SQLException
    {
        // In spp mode nothing is sent before established is set. requestCounter advances in every
        // case.
        if (sppMode == true &&
                established == true)
        {
            // With chained commit, the commit is added to a chained request. Otherwise an
            // end-unit-of-work is sent, with 1 for commit and 2 for rollback.
            if (drdaSession.supportsChainedCommit == true) //send commit in chained request
            {
                requestBuilder.addCommit ();
                requestBuilder.send ();
                requestBuilder.receive(warnings);
            }
            else                               // else send just commit
            {
                requestBuilder.sendEndUnitOfWork (1);
                requestBuilder.receive(warnings);
            }
        }
        else if (sppMode == false)          //if only a client side connection, send a commit
        {
            requestBuilder.sendEndUnitOfWork (1);
            requestBuilder.receive(warnings);
        }
        requestCounter++;
    } //commit 

    //Sends a rollback to the server.
    @Override
    protected void rollbackInternal() throws SQLException
    {
        if (sppMode == true &&
                established == true)
        {
            if (drdaSession.supportsChainedCommit == true) //send rollback in chained request
            {
                requestBuilder.addRollback ();
                requestBuilder.send ();
                requestBuilder.receive(warnings);
            }
            else
            {
                requestBuilder.sendEndUnitOfWork (2);     //else send just the rollback.
                requestBuilder.receive(warnings);
            }
        }
        else if (sppMode == false)
        {                            //if client only, send a rollback
            requestBuilder.sendEndUnitOfWork (2);
            requestBuilder.receive(warnings);
        }
        
        requestCounter++;
    } //rollback                          
    
    //Releases package sections of the statements on this connection
    //and resets the data-pending flags of their cursors.
    public void resetStatementState (int endState) throws SQLException
    {
        if (statements != null)
        {             // list set up?

        	DB2ImplStatement s;
            int size = statements.size();           // how many statements are there?

            for (int i = 0; i < size; i++)     // for each statement on the connection:
            {
                s = statements.get(i);
                
                //Release the statement's section in the package manager
                if (!s.sectionReleased && !s.holdable && s.packageSection != null && drdaSession != null
                        && drdaSession.packageManager != null)
                {
                    drdaSession.packageManager.pushSectionNumber(s.packageSection.sectionNumber,
                            s.holdable && !drdaSession.keepHeldSections);
                    s.packageSection.sectionNumber = 0;                       //In any case, this is set to 0
                    if (s.packageSection != null)
                        s.packageSection.sectionNumber = 0;
                }
                
                // For an incomplete request, the pending flags take the value of complete, which
                // is false here. Result set cores take the value of their own complete flag.
                if (s.currentRequest != null && (!s.currentRequest.complete))
                {
                    s.currentRequest.moreDataPending = s.currentRequest.complete;
                    s.currentRequest.lobDataPending = s.currentRequest.complete;
                    if (s.currentResultSet != null && s.currentResultSet.core != null)
                    {
                        s.currentResultSet.core.moreDataPending = s.currentResultSet.core.complete;
                        s.currentResultSet.core.lobDataPending = s.currentResultSet.core.complete;
                    }
                    else if (s.openResultSets != null)
                    {
                        for (int j=0; j<s.currentRequest.resultSetCount; j++)
                            if ((s.openResultSets[j] != null) && (s.openResultSets[j].core != null))
                            {
                                s.openResultSets[j].core.moreDataPending = s.openResultSets[j].core.complete;
                                s.openResultSets[j].core.lobDataPending = s.openResultSets[j].core.complete;
                            }
                    }
                }

                // For data source type 5 with endState 2, all pending flags are cleared, even on
                // requests that completed.
                if (drdaSession.dataSourceType == 5 &&
                        endState == 2
                        && s.currentRequest != null)
                {

                    s.currentRequest.moreDataPending = false;
                    s.currentRequest.lobDataPending = false;
                    if (s.currentResultSet != null && s.currentResultSet.core != null)
                    {
                        s.currentResultSet.core.moreDataPending = false;
                        s.currentResultSet.core.lobDataPending = false;
                    }
                    else if (s.openResultSets != null)
                    {
                        for (int j=0; j<s.currentRequest.resultSetCount; j++)
                        {
                            if ((s.openResultSets[j] != null) && (s.openResultSets[j].core != null))
                            {
                                s.openResultSets[j].core.moreDataPending = false;
                                s.openResultSets[j].core.lobDataPending = false;
                            }
                        }
                    }
                }
            } //statement iterating
        }
    } // end resetstatement state                                  

    ///////////////////////////////////////////////////////////////////////
    //
    // IMPLEMENTATION METHODS FOR THE STATEMENT ACCESS CLASSES
    //
    ///////////////////////////////////////////////////////////////////////

    //Create a new DB2ImplStatement, register it at the front
    //of the statement list and return it
    @Override
    protected BaseImplStatement createImplStatement(int fetchDirection, int resultSetType) throws SQLException
    {
        // Concurrency is always read-only here. The request and s.holdable get the same
        // holdability flag, because resetStatementState reads s.holdable.
        DB2ImplStatement s =
        new DB2ImplStatement(this, resultSetType, ResultSet.CONCUR_READ_ONLY, exceptions);
        s.setAddToCreateTable(this.addToCreateTable);// Set the option to append a string to the CREATE statement	
        s.initRequests(drdaSession.getReader(), drdaChannel, getDefaultHoldability() == ResultSet.HOLD_CURSORS_OVER_COMMIT);
        s.holdable = getDefaultHoldability() == ResultSet.HOLD_CURSORS_OVER_COMMIT;     //make stmt know if holdable
        // The newest statement comes first in statements.
        statements.addFirst(s);                             //Insert at the front of statements

        return s;                           //Return statement
    } //createstatement
    
    //Create a new DB2ImplStatement with the given holdability, register it
    //at the front of the statement list and return it
    @Override
    protected BaseImplStatement createHoldableImplStatement(int fetchDirection, int resultSetType, int resultSetHoldability) throws SQLException
    {
        // Same as createImplStatement, but the holdability comes from the caller instead of the
        // connection default.
        DB2ImplStatement s =
        new DB2ImplStatement(this, resultSetType, ResultSet.CONCUR_READ_ONLY, exceptions);
        s.setAddToCreateTable(this.addToCreateTable);
        s.initRequests(drdaSession.getReader(), drdaChannel, resultSetHoldability == ResultSet.HOLD_CURSORS_OVER_COMMIT);
        s.holdable = resultSetHoldability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
        statements.addFirst(s);                                               //Insert this at the front
        
        return s;                        //Return statement
    } //createstatement 
    
    
    ///////////////////////////////////////////////////////////////////////
    //
    // IMPLEMENTATION METHODS FOR THE SQL ACCESS CLASSES
    //
    ///////////////////////////////////////////////////////////////////////
    
    //Returns the transaction isolation level held by this connection.
    @Override
    protected int getTransactionIsolation() throws SQLException
    {
        return transactionIsolation;
    } //transactionisolation                                    

    
    // Check if a result set holdability is supported on this connection
    @Override
    protected boolean supportsResultSetHoldability(int holdability) throws SQLException
    {
        // Without hold cursor support in the environment, only HOLD_CURSORS_OVER_COMMIT is
        // accepted, which matches holdCursors being forced true in that case.
        if (BaseEnvironment.supportsHoldCursors() == true)
        {
            return true;
        }

        // Otherwise, we support HOLD_CURSORS_OVER_COMMIT only
        if (holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT)
            return true;
        else
            return false;
    }
    
    //This will set the transaction isolation level of the object.
    @Override
    protected void setTransactionIsolation( int level) throws SQLException
    {
        // The level is only stored here; no statement is sent to the server. TRANSACTION_NONE is
        // accepted only on iSeries and then falls through to be stored like the others. Unknown
        // levels give 7073.
        switch (level)
        {
            case Connection.TRANSACTION_NONE:
                if (drdaSession.serverClass != DrdaConnection.SERVER_ISERIES)
                {
                    String[] arg = { new String(Integer.toString(level)) };
                    throw exceptions.createWithArgs(7073, arg);
                }
                //otherwise, we fall through and set the level.
            case Connection.TRANSACTION_READ_COMMITTED:
            case Connection.TRANSACTION_REPEATABLE_READ:
            case Connection.TRANSACTION_SERIALIZABLE:
                   
            case Connection.TRANSACTION_READ_UNCOMMITTED:
                this.transactionIsolation = level;
                break;
            default:
                String[] messageArgs = { new String(Integer.toString(level)) };
                throw exceptions.createWithArgs(7073, messageArgs);
        }
    }//transaction isolation set
    
    /**
     * Close the command buffers, channels, and connection resources
     * associated with this DB2ImplConnection.
     * @exception SQLException Thrown whenever there
     * is a problem closing this DB2ImplConnection. 
     */
    @Override
    public void close() throws SQLException
    {
        // Buffers and channels are released first, then the secondary conversation and the secure
        // session. The plugin cleanup follows, and the session itself is closed last, after
        // everything that uses it.
        try {
            if (commandBuffer != null)
                commandBuffer.release();
            
            if (drdaChannel != null)
                drdaChannel.close();
            
            if (secondaryConnection != null) {
                if (secondaryConnection.reader != null)
                    secondaryConnection.reader.release();
                
                if (secondaryConnection.writer != null)
                    secondaryConnection.writer.close();
            }
        
            if (secureSession != null) {
                if (secureSession.reader != null)
                    secureSession.reader.release();
                
                if (secureSession.writer != null)
                    secureSession.writer.close();
            }
        } catch (LobAccessException e) {
            throw exceptions.wrap(e);
        }
        
        // Plugin cleanup runs only for pluginSecurity, and only when a plugin client was loaded.
        if (pluginSecurity && gssPluginClient != null) {
            try {
                gssPluginClient.cleanup();
            } catch (GSSException g) {
                throw exceptions.wrap(g);
            }
        }
        
        if (drdaSession != null)
            drdaSession.close();
    }
    
    @Override
    public void reset() throws SQLException
    {
        // The commit goes out before the reply reader is reset, so its reply is consumed first.
        commitInternal();
        drdaSession.replyReader.reset();
    }
    
    public boolean isCleanupPending()
    {
        return cleanupPending;
    }
    
    public void setCleanupPending()
    {
        cleanupPending = true;
    }
    
    public void clearCleanupPending()
    {
        cleanupPending = false;
    }
    
    //Savepoint requests are sent as SQL statements
    @Override
    protected void setSavepointInternal( String name) throws SQLException
    {
        // The name is inserted unquoted, so it must already be a valid savepoint name. RETAIN
        // CURSORS keeps open cursors across a rollback to this savepoint.
        String cs = new String("SAVEPOINT " + name + " ON ROLLBACK RETAIN CURSORS");

        DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  //Create a statement
        s.attach(this, warnings);                                              //on this connection
        s.setSql(new ParsedSql(cs, 0, parseOptions, null, exceptions)); //and execute it.
        s.prepareInternal();
        s.executeInternal();
        s.close();
    }

    @Override
    protected void releaseSavepointIfSupported(String name) throws SQLException
    {
        // When the server lacks RELEASE SAVEPOINT, this method does nothing and reports no error.
        if (drdaSession.supportsReleaseSavepoint())
        {
            String cs = new String("RELEASE SAVEPOINT " + name);
            DB2ImplStatement s =
                (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  //Create a statement
            s.attach(this, warnings);                                              //on this connection
            s.setSql(new ParsedSql(cs, 0, parseOptions, null, exceptions));     //and execute it.
            s.prepareInternal();
            s.executeInternal();
            s.close();
        }
    }
    
    @Override
    protected void releaseSavepointInternal(String name) throws SQLException
    {
        String cs = new String("RELEASE SAVEPOINT " + name);

        DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  //Create a statement
        s.attach(this, warnings);                                              //on this connection
        s.setSql(new ParsedSql(cs, 0, parseOptions, null, exceptions)); //and execute it.
        s.prepareInternal();
        s.executeInternal();
        s.close();
    }
    
    @Override
    protected void rollbackToSavepointInternal(String name) throws SQLException
    {
        String cs = new String("ROLLBACK TO SAVEPOINT " + name);

        DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  //Create a statement
        s.attach(this, warnings);                                              //on this connection
        s.setSql(new ParsedSql(cs, 0, parseOptions, null, exceptions)); //and execute it.
        s.prepareInternal();
        s.executeInternal();
        s.close();
        // Of the savepoint operations, only the rollback advances requestCounter, as commit and
        // rollback do.
        requestCounter++;
    }
    

    //metadata
    @Override
    public String getCatalog() throws SQLException
    {
        // databaseName is already uppercase and non-null after loadConnectionProperties.
        return databaseName.toUpperCase(); //Return the database name in upper case
    }
    
    @Override
    public boolean usesQueryOptions () 
    {
        return drdaSession.queryOptionsEnabled;
    }
    
    @Override
    public boolean usesNativeCatalogs ()
    {
        return false;
    }
    
    @Override
    public int getCatalogOptionsLevel()
    {
        return 4;
    }
    
    @Override
    public boolean supportsStatementPooling ()
    {
        return false;
    }
    
    
    @Override
    protected boolean isAutoIncrementColumn ( String table, String column) throws SQLException
    {
        String curValkey = "";  //Place to hold the value of the column of interest
        // A null table, or any iSeries server, always reports false without a query.
        if (table == null || (drdaSession.serverClass == DrdaConnection.SERVER_ISERIES))
            return false;
        else if (drdaSession.serverClass == DrdaConnection.SERVER_ZOS)
        {
            // Quotes in the table and column names are doubled, e.g. "a'b" becomes 'A''B'.
            String cs = new String("SELECT DEFAULT FROM SYSIBM.SYSCOLUMNS WHERE TBNAME='"
                    + table.toUpperCase().replace("'", "''") + "'AND NAME='" + column.toUpperCase().replace("'", "''") + "'");

            DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY); // Create a statement
            s.attach(this, warnings);                                                        // on this connection
            s.setSql(new ParsedSql(cs, 0, parseOptions, new DB2EscapeTranslator(this), exceptions)); // and execute it.
            s.prepareInternal();
            s.executeInternal();

            CursorOptions c = s.getResultCursor();                                                        // Retrieve the resultset.
            c.setStatement(s);                                                                          // with this statement
            c.setWarnings(warnings);

            if (c.positionAt(0))
                curValkey = c.getColumn(1, 1).getString(-1, exceptions);

            c.close();
            s.close();

            // On z/OS the DEFAULT column is checked, and A, D or Y count as automatic. When no row
            // is found, curValkey stays "" and the result is false.
            if (curValkey.equalsIgnoreCase("A"))
                return true;
            else if (curValkey.equalsIgnoreCase("D"))
                return true;
            else if (curValkey.equalsIgnoreCase("Y"))
                return true;
            else
                return false;
        }
        else
        {
           
            String cs = new String("SELECT GENERATED FROM SYSIBM.SYSCOLUMNS WHERE TBNAME='"
                    + table.toUpperCase().replace("'", "''") + "'AND NAME='" + column.toUpperCase().replace("'", "''") + "'");

            DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  //Create a statement
            s.attach (this, warnings);                                                 //on this connection
            s.setSql (new ParsedSql(cs, 0, parseOptions, new DB2EscapeTranslator(this), exceptions)); //and execute it.
            s.prepareInternal();
            s.executeInternal();

            CursorOptions c = s.getResultCursor();                 //Retrieve the resultset.
            c.setStatement(s);
            c.setWarnings(warnings);

            if (c.positionAt(0))
                curValkey = c.getColumn(1, 1).getString(-1, exceptions);

            c.close();
            s.close();

            // On other servers the GENERATED column is checked, and only A or D count as
            // automatic.
            if (curValkey.equalsIgnoreCase("A")
                    || curValkey.equalsIgnoreCase("D"))     //If value=A or D (automatic) return true
                return true;
            else
                return false;
        }

    } // isAutoincrement                     
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // CLIENT INFO
    //
    ////////////////////////////////////////////////////////////////////////////
    //Sets the client application name
    @Override
    protected String setClientApplicationName(String newInfo) throws SQLException
    {
        boolean wlmCalled = false;
        
        //The client information is capped at 255 characters.
        if (newInfo.length() > 255)
            newInfo = newInfo.substring(0, 255);
        
        //At this point, we actually send the client information to the server
        if (clientInfoEnabled)
        {
            try
            {
                // The WLM procedure is tried first, with the application name as its third
                // argument. If it fails, SET CLIENT APPLNAME is used instead, and a failure of
                // that fallback propagates. A failure of the plain SET CLIENT APPLNAME path is
                // ignored.
                if (drdaSession.supportsWlmClientInfo())
                {
                    wlmCalled = true;
                    String cs = new String("CALL SYSPROC.WLM_SET_CLIENT_INFO(NULL,NULL,'" + newInfo.replace("'", "''") + "',NULL,NULL)");
                    DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  //Create a statement
                    s.attach(this, warnings);                                              //on this connection
                    s.setSql(new ParsedSql(cs, 0, parseOptions, null, exceptions));  //and execute it.
                    s.prepareInternal();
                    s.executeInternal();
                    s.close();
                }
                else
                {
                    String cs = new String("SET CLIENT APPLNAME '" + newInfo.replace("'", "''") + "'");        //Set the new application name

                    DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  //Create a statement
                    s.attach(this, warnings);                                              //on this connection
                    s.internal = true;        // mark this statement internally
                    s.setSql(new ParsedSql(cs, 0, parseOptions, null, exceptions));  //and execute it.
                    s.prepareInternal();
                    s.executeInternal();
                    s.close();
                }
            }
            catch (SQLException s)
            {
                if (wlmCalled)
                {
                    String cs = new String("SET CLIENT APPLNAME '" + newInfo.replace("'", "''") + "'");        //Set the new application name

                    DB2ImplStatement s1 = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  //Create a statement
                    s1.attach(this, warnings);                                              //on this connection
                    s1.internal = true;        // mark this statement internally
                    s1.setSql(new ParsedSql(cs, 0, parseOptions, null, exceptions));  //and execute it.
                    s1.prepareInternal();
                    s1.executeInternal();
                    s1.close();
                }
            }
        } // clientInfo enabled

        // The truncated value is returned whether or not the server accepted it.
        return newInfo;
    } //setClientAppName  
    
    //Sets the client workstation name.
    @Override
    protected String setClientWorkstation(String workstation) throws SQLException
    {
        //The client information is capped at 255 characters.
        if (workstation.length() > 255)
            workstation = workstation.substring(0, 255);
        
        //At this point, we actually send the client information to the server
        if (clientInfoEnabled)
        {
            try
            {
                // Failures are ignored, so the workstation name is returned even when the server
                // did not take it.
                String cs = new String("SET CLIENT WRKSTNNAME " + "'" + workstation.replace("'", "''") + "'");
                DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  //Create a statement
                s.attach(this, warnings);                                              //on this connection
                s.internal = true;        // mark this statement internally
                s.setSql(new ParsedSql(cs, 0, parseOptions, null, exceptions));  //and execute it.
                s.prepareInternal();
                s.executeInternal();
                s.close();
            }
            catch (SQLException s)
            {     //We ignore any errors that are recorded.
            }
        } //client info enabled.

        return workstation;
    } //set clientWorkstation
    
    //Sets the client user.
    @Override
    protected String setClientUser(String name) throws SQLException
    {
        //The client information is capped at 255 characters.
        if (name.length() > 255)
            name = name.substring(0, 255);
        
        //At this point, we actually send the client information to the server
        if (clientInfoEnabled)
        {
            try
            {
                // Failures are ignored, as for the workstation name.
                String cs = new String("SET CLIENT USERID " + "'" + name.replace("'", "''") + "'");
                DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  //Create a statement
                s.attach(this, warnings);                                              //on this connection
                s.internal = true;        // mark this statement internally
                s.setSql(new ParsedSql(cs, 0, parseOptions, null, exceptions));  //and execute it.
                s.prepareInternal();
                s.executeInternal();
                s.close();
            }
            catch (SQLException s)
            { //We ignore any errors that are recorded.
            }
            
        } // clientinfo enabled

        return name;
        
    } // setclientuser
    
    //Sets the client accounting string.
    @Override
    protected String setClientAccounting(String accounting) throws SQLException
    {
        boolean wlmCalled = false;
        
        //The client information is capped at 255 characters.
        if (accounting.length() > 255)
            accounting = accounting.substring(0, 255);
        
        //At this point, we actually send the client information to the server
        if (clientInfoEnabled)
        {
            try
            {
                // Same fallback as for the application name, with the accounting string as the
                // fourth WLM argument. The fallback prefixes it with accountingPrefix of the
                // session.
                if (drdaSession.supportsWlmClientInfo())
                {
                    wlmCalled = true;
                    String cs = new String("CALL SYSPROC.WLM_SET_CLIENT_INFO(NULL,NULL,NULL,'" + accounting.replace("'", "''") + "',NULL)");
                    DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  //Create a statement
                    s.attach(this, warnings);                                              //on this connection
                    s.setSql(new ParsedSql(cs, 0, parseOptions, null, exceptions));  //and execute it.
                    s.prepareInternal();
                    s.executeInternal();
                    s.close();
                }
                else
                {
                    String cs = new String("SET CLIENT ACCTNG " + "'" + drdaSession.accountingPrefix + "','" + accounting.replace("'", "''") + "'");
                    DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  //Create a statement
                    s.attach(this, warnings);                                              //on this connection
                    s.internal = true;        // mark this statement internally
                    s.setSql(new ParsedSql(cs, 0, parseOptions, null, exceptions));  //and execute it.
                    s.prepareInternal();
                    s.executeInternal();
                    s.close();
                }
            }
            catch (SQLException s)
            {
                if (wlmCalled)
                {
                    //fall back to SET CLIENT ACCTNG when the WLM call fails
                    String cs = new String("SET CLIENT ACCTNG " + "'" + drdaSession.accountingPrefix + "','" + accounting.replace("'", "''") + "'");
                    DB2ImplStatement s1 = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  //Create a statement
                    s1.attach(this, warnings);                                              //on this connection
                    s1.internal = true;        // mark this statement internally
                    s1.setSql(new ParsedSql(cs, 0, parseOptions, null, exceptions));  //and execute it.
                    s1.prepareInternal();
                    s1.executeInternal();
                    s1.close();
                }
            } //catch
        } //clientinfo enabled

        return accounting;
        
    } //setClientAccounting       
    
    public boolean supportsLocalCatalog()
    {
        return true;    //Local catalog is supported
    }
    
    @Override
    public boolean supportsGetSchema() {
        return false;
    }

    @Override
    protected boolean supportsReauthentication() 
    { 
    	// Reauthentication is reported exactly when the server supports RELEASE SAVEPOINT.
    	if (drdaSession.supportsReleaseSavepoint()) {	return true; }
        return false; 
    }

    @Override
    protected String getCurrentUser() throws SQLException 
    { 
    	// The metadata object is created on first use, as in getImplDatabaseMetaData.
    	if (metaData == null) { metaData = new DB2ImplDataBaseMetaData(this); }
    	return metaData.getUserName();
    }

	@Override
	protected void setCurrentUser(String userName, Properties reauthProperties) throws SQLException 
	{ 

		String schemaUpdate = null;			// local variables to allow private updates within method
		String authSQL = "";
		String schemaSQL = "";
		String pathSQL = null;	
		String path = null;
		boolean updateSchema = false;					
		boolean updatePath = false;
		
		if (reauthProperties != null)
		{
			schemaUpdate = reauthProperties.getProperty("CURRENT_SCHEMA");
			path = reauthProperties.getProperty("CURRENT_PATH");
		}
		
		// Session authorization always changes first, so the schema and path below are set as the
		// new user. The user name is inserted unquoted.
		authSQL = "set session authorization " + userName;				// session authorization always updated
		
		DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  
		s.attach(this, warnings);
		s.setSql(new ParsedSql(authSQL, 0, parseOptions, null, exceptions));
		s.prepareInternal();
		s.executeInternal();
		s.close();
	
		// determine setting of new current_schema

		if (schemaUpdate != null && !schemaUpdate.equals("#USER#")) 				// schemaUpdate property was given
		{
			if (!schemaUpdate.equals(""))					// if current schema not empty explicitly update
				updateSchema = true;	
		}
		else										// set current_schema to the new user
		{			
			updateSchema = true;
			schemaUpdate = userName;
		}	
		
		// cache the current schema before it is first changed
		
		if (updateSchema)
		{
			// The schema is read only before the first change. resetUser restores this
			// pre-reauthentication value, however many times the user changes afterwards.
			if (cachedCurrentSchema == null)
			{
				schemaSQL = "select current_schema from sysibm.sysdummy1";
				DB2ImplStatement s4 = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY); 
				s4.attach(this, warnings);
				s4.setSql(new ParsedSql(schemaSQL, 0, parseOptions, null, exceptions));
				s4.prepareInternal();
				s4.executeInternal();
				CursorOptions c = s4.getResultCursor();
				c.positionAt(0);
				cachedCurrentSchema = c.getColumn(1, 10).getStringValue();
				s4.close();
			}
			schemaSQL = "SET CURRENT SCHEMA = '" + schemaUpdate.replace("'", "''") + "'";
			DB2ImplStatement s3 = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY); 
			s3.attach(this, warnings);
			s3.setSql(new ParsedSql(schemaSQL, 0, parseOptions, null, exceptions));
			s3.prepareInternal();
			s3.executeInternal();
			s3.close();
		}

		// determine if we need to update the current function path
		// set appropriate user name in path as needed

		if (path != null && !path.equals("#USER#"))
		{
			if (!path.equals(""))					// if current path not empty explicitly update
				updatePath = true;	
		}
		else										// build the path from the last path set
		{			
			updatePath = true;					// set the path
			if (cachedCurrentPath == null)							// if path not cached, read the current function path
			{
				pathSQL = "select current_path from sysibm.sysdummy1";
				DB2ImplStatement s2 = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  
				s2.attach(this, warnings);
				s2.setSql(new ParsedSql(pathSQL, 0, parseOptions, null, exceptions));
				s2.prepareInternal();
				s2.executeInternal();
				CursorOptions p = s2.getResultCursor();
				p.positionAt(0);
				cachedCurrentPath = p.getColumn(1, 10).getStringValue();
				lastSetPath = cachedCurrentPath;
				s2.close();
			}
			
			// The first occurrence of the previous user name in the last path set is replaced. For
			// example, "SYSIBM,USER1" becomes "SYSIBM,USER2" when USER1 is replaced by USER2.
			// Without a match, the new name is appended: "SYSIBM,SYSFUN" becomes
			// "SYSIBM,SYSFUN,USER2".
			String oldUser = connection.lastUserName;
			StringBuilder pathBuffer = new StringBuilder(lastSetPath);
			int idx = pathBuffer.indexOf(oldUser);
			if (idx != -1)
				path = pathBuffer.replace(idx, idx+oldUser.length(), userName).toString();
			else							// add new user name to end of path string using existing path
				path = pathBuffer + "," + userName;		
		}	

		// if necessary update path on server
		
		if (updatePath)
		{
			// Here the path was given explicitly, and the original path still has to be cached
			// before it is first overwritten.
			if (cachedCurrentPath == null)										// if path not cached, read the current function path
			{
				pathSQL = "select current_path from sysibm.sysdummy1";
				DB2ImplStatement s2 = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  
				s2.attach(this, warnings);
				s2.setSql(new ParsedSql(pathSQL, 0, parseOptions, null, exceptions));
				s2.prepareInternal();
				s2.executeInternal();
				CursorOptions p = s2.getResultCursor();
				p.positionAt(0);
				cachedCurrentPath = p.getColumn(1, 10).getStringValue();
				lastSetPath = cachedCurrentPath;
				s2.close();
			}
			pathSQL = "SET PATH = " + path;
			DB2ImplStatement s4 = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY); 
			s4.attach(this, warnings);
			s4.setSql(new ParsedSql(pathSQL, 0, parseOptions, null, exceptions));
			s4.prepareInternal();
			s4.executeInternal();
			s4.close();
			// lastSetPath tracks what was sent, so the next reauthentication replaces the user
			// name in the current path.
			lastSetPath = path;
		}
	}

	@Override
	protected void resetUser() throws SQLException
	{
		String schemaSQL = "";
		String pathSQL = "";
		
		// session authorization always restored to the originally connected user; current_schema and current_path restored only if cached

		String authSQL = "set session authorization " + connection.originalUserName;
		// The original user is always restored. The schema and path are restored only if
		// setCurrentUser cached them. The caches are kept, so later resets restore the same
		// original values.
		DB2ImplStatement s = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);  
		s.attach(this, warnings);
		s.setSql(new ParsedSql(authSQL, 0, parseOptions, null, exceptions));
		s.prepareInternal();
		s.executeInternal();
		s.close();

		if (cachedCurrentSchema != null)
		{
			schemaSQL = "SET CURRENT SCHEMA = '" + cachedCurrentSchema.replace("'", "''") + "'";
			DB2ImplStatement s2 = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);
			s2.attach(this, warnings);
			s2.setSql(new ParsedSql(schemaSQL, 0, parseOptions, null, exceptions));
			s2.prepareInternal();
			s2.executeInternal();
			s2.close();
		}
		
		if (cachedCurrentPath != null)													// explicitly reset current path if it has been cached
		{
			pathSQL = "SET PATH = " + cachedCurrentPath;
			DB2ImplStatement s3 = (DB2ImplStatement) createImplStatement(ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY);
			s3.attach(this, warnings);
			s3.setSql(new ParsedSql(pathSQL, 0, parseOptions, null, exceptions));
			s3.prepareInternal();
			s3.executeInternal();
			s3.close();
		}
	}

    //Creates the data object for the given type code and column descriptor.
    @Override
    public BaseTypeData createData(int methodID, BaseColumnDescriptor sc) {
        BaseTypeData ta = null;
        //DRDA descriptors create their own data objects
        if (sc instanceof DrdaColumnDescriptor)
        {
            DrdaColumnDescriptor dpc = (DrdaColumnDescriptor) sc;
            ta =  (BaseTypeData)dpc.dataFactory.createData(dpc);
            return ta;
        }
        
        
        // Each data class serves two or three type codes. Codes not listed go to the base class,
        // which returns without the initialize call below.
        switch (methodID)
        {
            case 1:
            case 51:
                ta = new DB2Type1Data(connection);
                break;
            
            case 2:
            case 52:
                ta = new DB2Type2Data(connection, sc.getPrecision());
                break;
            
            case 3:
            case 54:
                ta = new DB2Type3Data(connection);
                break;
            
            case 4:
            case 55:
                ta = new DB2Type4Data(connection);
                break;
            
            case 5:
            case 56:
                ta = new DB2Type5Data(connection);
                break;
            
            case 6:
            case 57:
                ta = new DB2Type6Data(connection);
                break;
            
            case 7:
            case 58:
                ta = new DB2Type7Data(connection);
                break;
            
            case 8:
            case 59:
                ta = new DB2Type8Data(connection);
                break;
            
            case 9:
            case 60:
                ta = new DB2Type9Data(connection);
                break;
            
            case 10:
            case 61:
                ta = new DB2Type10Data(connection);
                break;
            
            case 11:
            case 151:
            case 201:
                ta = new DB2Type11Data(connection);
                break;
            
            
            case 12:
            case 152:
            case 202:
                ta = new DB2Type12Data(connection);
                break;
            
            case 13:
            case 116:
            case 153:
                ta = new DB2Type13Data(connection);
                break;
            
            case 14:
            case 62:
                ta = new DB2Type14Data(connection);
                break;			
            
            case 15:
            case 63:
                ta = new DB2Type15Data(connection);
                break;
            
            case 16:
            case 64:
                ta = new DB2Type16Data(connection);
                break;
            
            case 17:
            case 65:
                ta = new DB2Type17Data(connection);
                break;
            
            case 18:
            case 66:
                CharacterConverter converter = null;
                converter = sc.getCharacterConverter(connectProperties); //Get the converter of the descriptor
                // The descriptor's converter wins. The default converter of the session is used
                // only when the descriptor gives none.
                if (converter == null)    //If none was given
                    converter = drdaSession.defaultConverter; //use the connection's default converter
                
                ta = new com.welrovo.jdbc.db2.data.DB2Type18Data(connection, converter);
                break;
                
            case 19:
            case 67:
                ta = new DB2Type19Data(connection, drdaSession);
                break;
            
            case 20:
            case 68:
                ta = new DB2Type20Data(connection, drdaSession, drdaSession.defaultConverter);
                break;

            case 21:
            case 69:
                ta = new DB2Type21Data(connection);
                break;
            
            case 53:
                ta = new DB2Type53Data(connection, sc.getPrecision());
                break;
            
            case 117:
            case 154:
                ta = new DB2Type117Data(connection);
                break;

            case 155:
                ta = new DB2Type155Data(connection);
                break;
            
            case 156:
                // A precision of 0 is taken as 31. The second argument is precision/2 + 1: 31
                // gives 16, and 10 gives 6.
                int rowCount = sc.getPrecision();
                if (rowCount == 0)       //if no precision is given
                    rowCount = 31;      //use 31
                ta = new DB2Type156Data(connection, (rowCount/2 + 1), sc.getScale() );
                break;
            
            case 157:
                ta = new DB2Type157Data(connection, sc.getPrecision(), sc.getScale());
                break;
            
            default:
                return super.createData(methodID, sc);
        } //select type
        
        ta.initialize ();
        return ta;
    } // createData
    
    /**
     * Create and return a DDBulkLoad object for the 
     * optimized loading of data into the database. 
     * 
     *@exception   SQLException   Thrown for general database access
     *                            errors and originates outside of the
     *                            driver.
     **/
    @Override
    public DDBulkLoad createBulkLoadObject() throws SQLException
    {
        return new com.welrovo.jdbc.db2.base.BaseBulkLoad(connection);
    }
    

    @Override
    public int[] getClientCapabilities() throws SQLException
    {
        // 30 entries. Only entries 3, 7, 8, 23, 24 and 25 depend on the server class, the data
        // source type or the server capabilities. The others are fixed.
        int[] info = new int[30];
        info[0] = 2;
        info[1] = 10;
        info[2] = 0;
        info[3] = (drdaSession.serverClass == DrdaConnection.SERVER_ZOS) ? 9 : (drdaSession.hasExtendedDescribe()) ? 15 : 1;
        info[4] = 15;
        info[5] = 1;
        info[6] = 0;
        if (drdaSession.dataSourceType != 12 && drdaSession.dataSourceType != 11 && drdaSession.dataSourceType != 3
                && drdaSession.dataSourceType != 2 && drdaSession.dataSourceType != 1)
        {
            info[7] = 1;
            info[8] = 1;
        }
        else
        {
            info[7] = 7;
            info[8] = 7;
        }
        info[9] = 0;
        info[10] = 0;
        info[11] = 57345;
        info[12] = 4097;
        info[13] = 0;
        info[14] = 0;
        info[15] = 7537;
        info[16] = 2;
        info[17] = 16255;
        info[18] = 472;
        info[19] = 30081;
        info[20] = 15;
        info[21] = 13;
        info[22] = 0;
        info[23] = (drdaSession.dataSourceType == 1) ? 10 :
            (drdaSession.dataSourceType == 5) ? 8 :
                (drdaSession.dataSourceType != 6 && drdaSession.dataSourceType != 10)
                        ? ((drdaSession.dataSourceType != 7 && drdaSession.dataSourceType != 8) ? 128 : 30)
                        : 18;
        info[24] = (drdaSession.dataSourceType != 5 && drdaSession.dataSourceType != 6) ? 128 : 18;
        info[25] = (!drdaSession.supportsWlmClientInfo() && !drdaSession.supportsCurrentSchema()) ? 18 : 128;
        info[26] = 0;
        info[27] = 128;
        info[28] = 1;
        info[29] = 3;
        if (30 != info.length)
            throw exceptions.create(6195);

        return info;
    }
    
    
    
    public boolean isPluginSecurity()
    {
        return pluginSecurity;
    }

    public boolean isSecureAuthentication () {
        // These two mechanisms waive the password and user checks in loadConnectionProperties.
        // Client security is waived separately there.
        return (kerberos || pluginSecurity);
    } 

    public DB2GSSPluginClient getGssPluginClient() {
        return gssPluginClient;
    }
    	
    /**
     * Get the query used to validate this connection.
     * 
     * @return A valid query for valid connection test.
     */
    @Override
    protected String getValidationQuery()
    {
        // A single-row query against the dummy table, used only to check that the connection
        // answers.
        return "SELECT 1 FROM SYSIBM.SYSDUMMY1";
    }
    
    public int xmlDescribeType;

    // Statement state shared with DB2ImplStatement and DB2PackageManager.
    public int cursorType;                     // 0: result columns get the table name parsed from the query
    public int connectionCounter;              // counts the conversations opened, so statements know to prepare again
    public boolean cachingEnabled;             // statements are kept for reuse after close
    public boolean alwaysReprepare;            // cached statements prepare again on every run
    public boolean reuseSingleCursor;
    public boolean retryBatch;                 // a batch failing with -301 runs again entry by entry
    public boolean sectionsOverride;           // the dynamicSections property wins over the bound packages
    public String collectionGrantee;
    public boolean disableSelectableTables;    // getTables does not narrow to the tables the user may select from
    public int conversionOptions;              // options of the lob character conversions (CharsetConverter)
    public long lobLocatorId;
    public long lobLocatorLength;
    public DrdaRequest cancelRequest;          // the cancel sent over the secondary conversation
    public Object cancelTarget;

    /** Opens the secondary conversation a cancel goes over, and the request that carries it. */
    public void prepareCancel() throws SQLException
    {
        // Every call opens a new secondary conversation. The cancel request travels on it while
        // cancelTarget stays the main session.
        openSecondaryConnection();
        cancelRequest = new DrdaRequest(this, secondaryConnection.session, secondaryConnection.reader, secondaryConnection.writer, null, false);
        cancelTarget = drdaSession;
    }

    /** Frees the statements kept for reuse; the connection keeps none unless caching is enabled. */
    public void freeCachedStatements() throws SQLException
    {
        if (!cachingEnabled)
            return;
        // The loop iterates a copy, so changes to statements during the loop cannot break the
        // iteration. Only executed statements without an open result set are cleared.
        for (DB2ImplStatement s : new java.util.ArrayList<>(statements))
            if (s.executed && s.currentResultSet == null)
                s.clearRequestState();
    }
    

    /**
     * The newest statement comes first. resetStatementState walks all of them.
     */
    LinkedList<DB2ImplStatement> statements; //statements created on the connection
    public String hostName;
    public String portString;

    public DrdaChannel drdaChannel;
    public DrdaCommandBuffer commandBuffer;
    public DrdaConnection drdaSession;
    /**
     * Set and cleared only through setCleanupPending and clearCleanupPending.
     */
    private boolean cleanupPending;             //If this is true, resources are waiting to be freed
    public boolean established;
    public boolean initialSppMode;
    DrdaConversation secondaryConnection;                                         // second conversation used besides the main connection
  
    public byte[] rawBuffer;
    
    
    //Attribute constants and variables
    public int requestCounter;
    public boolean connectionReady;
    protected DrdaRequestBuilder requestBuilder;
    public DrdaSecureSession secureSession;
    
    //ConnectionProperties holders
    public String databaseName;
    public String addToCreateTable;
    public String collectionId;	
    public String packageCollection;
    public String dynamicSections;
    public int transactionIsolation;
    public String grantee;	
    public String grantExecute;
    public String replacePackage;
    public String packageOwner;
    public String defaultQualifier;
    public String password;
    public String serverName;
    public String portNumber;
    public String stripNewlines;
    public String alternateID;               //Schema set as current schema or SQLID at open.
    public String securityMechanism;
    public String authenticationMethod;
    public String charSetFor65535;			// Character set to use for translating binary data
    public boolean catalogIncludesSynonyms;		// Specifies whether metadata catalog calls return synonyms as well
    public String codePageOverride;		// codepage override
    public String catalogSchema;           // Allows user to specify an alternate catalog for catalog functions
    public boolean useCurrentSchema;       // Restricts unqualified catalog queries and wildcard metadata queries to the current schema
    private boolean clientInfoEnabled = true;	// set to true if client info is allowed
    public boolean allowImplicitResultSetCloseForXA; // Permits the server to implicitly close result sets for XA connections
    public int resultsetMetaDataOptions = 0;
    public boolean enableCancelTimeout;          // If a statement timeout is defined, then subject any cancel requests to same timeout value
    public boolean autoCommitResults = true;
    public String servicePrincipalName;           // The service principal used during Kerberos authentication
    public boolean kerberos;             // Flag to set if Kerberos is used during authentication
                                         
    public boolean skipConnectionChecks;
    public String encryptionMethod;  //The encryption used for the connection
    public int queryBlockSize;		// Number of bytes to make query blocks at retrieval
    public String currentFunctionPath;    // Value to be used as the path when resolving unqualified function, data type, and stored procedure references
    public String clientProgramID;		// Client program ID, 8 characters long
    public String clientAppName;

    public int longDataCacheSize = 2048;                   // Max memory used to buffer long data (in KB)
    public String lobStreamingProtocol;
    public int maxLobChunkSize;
    public int smallDynamicLobSize;
    public int mediumDynamicLobSize;

    /**
     * True only when mediumDynamicLobSize was given explicitly. open reads this flag to decide the
     * iSeries default.
     */
    boolean mediumDynamicLobSet;
    public int concurrentAccessResolution; // 0 auto, 1 useCurrentlyCommitted, 2 waitForOutcome
    public int currentQueryOptimization; 		// Query optimization level
    public String optimizationProfile; 	        // The optimization profile that should be used for the connection
    public String optimizationProfileToFlush;   // The optimization profile to be flushed from the optimization profile cache
    public boolean useLegacyMetaDataQueries;   // Indicates if the driver should use legacy queries for metadata
    public boolean fetchTSWTZasTimestamp = false;			// Fetch TIMESTAMP WITH TIME ZONE values as timestamps
    public int sbcsCodePage = -1;                           // Single byte codepage, -1 if not set
    public int columnNameBehavior;
    
    
    public boolean allowTimestampTruncation = false;
    public String timestampScaleGT9Behavior;
    
    public boolean batchPerformanceWorkaround;
    /**
     * Read by open to set the default holdability.
     */
    private boolean holdCursors;                //Tells whether or not to hold cursors over commit
    private String cachedCurrentSchema = null;	//The current schema before setCurrentUser() first changed it
    private String cachedCurrentPath = null;	//The current path before setCurrentUser() first changed it
    /**
     * The path last sent by setCurrentUser. It is the base for replacing the user name on the next
     * reauthentication.
     */
    private String lastSetPath = null;
    public boolean useForUpdateWithConcurUpdatable;  // Determine if we should automatically generate a FOR UPDATE clause based on cursor type and concurrency
    public boolean explicitlyCloseStoredProcedureCursors; 
    
    DB2ImplDataBaseMetaData metaData;

    private boolean pluginSecurity ;		//If a PluginSecurity (GSSPluginClient implementation) is being used
    private  DB2GSSPluginClient gssPluginClient;    //gssPluginClient object used for plugin security
}// end class connection.
