/*
 * Gives a cloud JDBC driver its database-metadata support on top of ConnectionSettings. The
 * constructor copies many values from the connection's OptionSet into inherited fields, and a
 * subset of them depends on the connection's transaction mode. fetchCatalogNames and fetchTypeInfo
 * send a fixed command and read every reply row into a catalog object. queryByType builds a
 * message command from MetaDataParams and returns a DDCloudImplResultSet that still holds the open
 * request. Every command goes through sendWithRetry, which clears the connection's loginRetryCount
 * and loops until executeCommand returns, passing each SQLException to
 * connection.retryAfterFailover.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.Command;
import com.welrovo.cloud.message.Commands;
import com.welrovo.cloud.message.OptionSet;
import com.welrovo.cloud.message.ProcedureColumnsCommand;
import com.welrovo.cloud.message.ForeignKeysCommand;
import com.welrovo.cloud.message.PrivilegesCommand;
import com.welrovo.cloud.message.SuperTablesCommand;
import com.welrovo.cloud.message.BestRowIdentifierCommand;
import com.welrovo.cloud.message.UdtsCommand;
import com.welrovo.cloud.message.SuperTypesCommand;
import com.welrovo.cloud.message.CatalogsCommand;
import com.welrovo.cloud.message.TypedCommand;
import com.welrovo.cloud.message.ParameterizedCommand;
import com.welrovo.cloud.message.KeysCommand;
import com.welrovo.cloud.message.PrimaryKeysCommand;
import com.welrovo.cloud.message.ExportedKeysCommand;
import com.welrovo.cloud.message.ImportedKeysCommand;
import com.welrovo.cloud.message.TablePrivilegesCommand;
import com.welrovo.cloud.message.ColumnsCommand;
import com.welrovo.cloud.message.TablesCommand;
import com.welrovo.cloud.message.TableNameCommand;
import com.welrovo.jdbc.ddcloud.base.BaseColumn;
import com.welrovo.jdbc.ddcloud.base.BaseDataValue;
import com.welrovo.jdbc.ddcloud.base.ColumnCatalog;
import com.welrovo.jdbc.ddcloud.base.ColumnDescriptor;
import com.welrovo.jdbc.ddcloud.base.ColumnSet;
import com.welrovo.jdbc.ddcloud.base.ConnectionSettings;
import com.welrovo.jdbc.ddcloud.base.ExceptionFactory;
import com.welrovo.jdbc.ddcloud.base.MetaDataParams;
import com.welrovo.jdbc.ddcloud.base.ResultQuery;
import com.welrovo.jdbc.ddcloud.base.CatalogResult;

import java.sql.SQLException;

/**
 * Bound to one DDCloudImplConnection for its lifetime. The inherited option and flag fields are
 * filled once, in the constructor, and are not reread from the OptionSet afterwards. All server
 * traffic goes through that connection.
 */
public class DDCloudImplDatabaseMetaData extends ConnectionSettings{
	/**
	 * The connection whose OptionSet seeds the settings, whose columnCatalog getResultSetForQuery
	 * hands out, and whose retry counter and warning list sendWithRetry uses.
	 */
	private final DDCloudImplConnection connection;
	/**
	 * Package-private. It reads options by index in a fixed sequence and passes each index
	 * straight to OptionSet, so changing a literal changes which stored option a field mirrors.
	 * The local i only carries the next index, and later it holds the transaction mode.
	 */
	DDCloudImplDatabaseMetaData(DDCloudImplConnection dDCloudImplConnection) throws SQLException
	{
	    connection = dDCloudImplConnection;
	    OptionSet optionset = dDCloudImplConnection.optionSet;
	    // This local stays false and is used only to set flag33 further down.
	    boolean flag = false;
	    stringOption3 = optionset.getStringOption(3);
	    intOption0 = optionset.getIntOption(0);
	    intOption1 = optionset.getIntOption(1);
	    stringOption10 = optionset.getStringOption(10);
	    stringOption9 = optionset.getStringOption(9);
	    stringOption1 = optionset.getStringOption(1);
	    stringOption7 = optionset.getStringOption(7);
	    stringOption0 = optionset.getStringOption(0);
	    stringOption11 = optionset.getStringOption(11);
	    stringOption6 = optionset.getStringOption(6);
	    stringOption18 = optionset.getStringOption(18);
	    // From here on, each index is placed in i before the call. The index value left in i has
	    // no effect because i is overwritten by the transaction mode before it is tested.
	    int i = 7;
	    boolOption7 = optionset.getBooleanOption(i);
	    i = 12;
	    boolOption12 = optionset.getBooleanOption(i);
	    boolOption13 = optionset.getBooleanOption(13);
	    i = 11;
	    boolOption11 = optionset.getBooleanOption(i);
	    i = 10;
	    boolOption10 = optionset.getBooleanOption(i);
	    i = 9;
	    boolOption9 = optionset.getBooleanOption(i);
	    i = 18;
	    boolOption18 = optionset.getBooleanOption(i);
	    i = 14;
	    boolOption14 = optionset.getBooleanOption(i);
	    i = 16;
	    boolOption16 = optionset.getBooleanOption(i);
	    i = 19;
	    boolOption19 = optionset.getBooleanOption(i);
	    i = 15;
	    boolOption15 = optionset.getBooleanOption(i);
	    i = 17;
	    boolOption17 = optionset.getBooleanOption(i);
	    i = 49;
	    boolOption49 = optionset.getBooleanOption(i);
	    i = 50;
	    boolOption50 = optionset.getBooleanOption(i);
	    // Index 12 was read above through getBooleanOption; here the same number goes through
	    // getStringOption into a separate field. The same applies to 13, 14 and 15 below.
	    i = 12;
	    stringOption12 = optionset.getStringOption(i);
	    i = 8;
	    stringOption8 = optionset.getStringOption(i);
	    i = 13;
	    stringOption13 = optionset.getStringOption(i);
	    i = 14;
	    stringOption14 = optionset.getStringOption(i);
	    i = 15;
	    stringOption15 = optionset.getStringOption(i);
	    i = 32;
	    boolOption32 = optionset.getBooleanOption(i);
	    i = 20;
	    boolOption20 = optionset.getBooleanOption(i);
	    i = 21;
	    boolOption21 = optionset.getBooleanOption(i);
	    i = 31;
	    boolOption31 = optionset.getBooleanOption(i);
	    i = 78;
	    boolOption78 = optionset.getBooleanOption(i);
	    i = 37;
	    boolOption37 = optionset.getBooleanOption(i);
	    i = 38;
	    boolOption38 = optionset.getBooleanOption(i);
	    i = 60;
	    boolOption60 = optionset.getBooleanOption(i);
	    i = 42;
	    boolOption42 = optionset.getBooleanOption(i);
	    i = 44;
	    boolOption44 = optionset.getBooleanOption(i);
	    i = 43;
	    boolOption43 = optionset.getBooleanOption(i);
	    i = 46;
	    boolOption46 = optionset.getBooleanOption(i);
	    i = 55;
	    boolOption55 = optionset.getBooleanOption(i);
	    i = 48;
	    boolOption48 = optionset.getBooleanOption(i);
	    i = 33;
	    boolOption33 = optionset.getBooleanOption(i);
	    i = 39;
	    boolOption39 = optionset.getBooleanOption(i);
	    i = 22;
	    boolOption22 = optionset.getBooleanOption(i);
	    i = 24;
	    boolOption24 = optionset.getBooleanOption(i);
	    i = 23;
	    boolOption23 = optionset.getBooleanOption(i);
	    i = 61;
	    boolOption61 = optionset.getBooleanOption(i);
	    i = 40;
	    boolOption40 = optionset.getBooleanOption(i);
	    i = 47;
	    boolOption47 = optionset.getBooleanOption(i);
	    i = 65;
	    boolOption65 = optionset.getBooleanOption(i);
	    i = 68;
	    boolOption68 = optionset.getBooleanOption(i);
	    i = 69;
	    boolOption69 = optionset.getBooleanOption(i);
	    i = 66;
	    boolOption66 = optionset.getBooleanOption(i);
	    i = 67;
	    boolOption67 = optionset.getBooleanOption(i);
	    i = 6;
	    boolOption6 = optionset.getBooleanOption(i);
	    i = 26;
	    boolOption26 = optionset.getBooleanOption(i);
	    i = 29;
	    boolOption29 = optionset.getBooleanOption(i);
	    i = 30;
	    boolOption30 = optionset.getBooleanOption(i);
	    i = 27;
	    boolOption27 = optionset.getBooleanOption(i);
	    i = 28;
	    boolOption28 = optionset.getBooleanOption(i);
	    i = 62;
	    boolOption62 = optionset.getBooleanOption(i);
	    i = 63;
	    boolOption63 = optionset.getBooleanOption(i);
	    i = 70;
	    boolOption70 = optionset.getBooleanOption(i);
	    i = 73;
	    boolOption73 = optionset.getBooleanOption(i);
	    i = 74;
	    boolOption74 = optionset.getBooleanOption(i);
	    i = 75;
	    boolOption75 = optionset.getBooleanOption(i);
	    i = 76;
	    boolOption76 = optionset.getBooleanOption(i);
	    i = 77;
	    boolOption77 = optionset.getBooleanOption(i);
	    i = 34;
	    boolOption34 = optionset.getBooleanOption(i);
	    i = 80;
	    boolOption80 = optionset.getBooleanOption(i);
	    i = 81;
	    boolOption81 = optionset.getBooleanOption(i);
	    i = 56;
	    boolOption56 = optionset.getBooleanOption(i);
	    i = 57;
	    boolOption57 = optionset.getBooleanOption(i);
	    i = 58;
	    boolOption58 = optionset.getBooleanOption(i);
	    i = 59;
	    boolOption59 = optionset.getBooleanOption(i);
	    // The integer options are read into the intOption fields. intOption2 is not read here
	    // because its value depends on the transaction mode.
	    i = 16;
	    intOption16 = optionset.getIntOption(i);
	    i = 23;
	    intOption23 = optionset.getIntOption(i);
	    i = 11;
	    intOption11 = optionset.getIntOption(i);
	    i = 13;
	    intOption13 = optionset.getIntOption(i);
	    i = 14;
	    intOption14 = optionset.getIntOption(i);
	    i = 15;
	    intOption15 = optionset.getIntOption(i);
	    i = 25;
	    intOption25 = optionset.getIntOption(i);
	    i = 12;
	    intOption12 = optionset.getIntOption(i);
	    i = 20;
	    intOption20 = optionset.getIntOption(i);
	    i = 7;
	    intOption7 = optionset.getIntOption(i);
	    i = 9;
	    intOption9 = optionset.getIntOption(i);
	    i = 19;
	    intOption19 = optionset.getIntOption(i);
	    i = 17;
	    intOption17 = optionset.getIntOption(i);
	    i = 10;
	    intOption10 = optionset.getIntOption(i);
	    i = 21;
	    intOption21 = optionset.getIntOption(i);
	    i = 8;
	    intOption8 = optionset.getIntOption(i);
	    i = 24;
	    intOption24 = optionset.getIntOption(i);
	    i = 26;
	    intOption26 = optionset.getIntOption(i);
	    i = 22;
	    intOption22 = optionset.getIntOption(i);
	    i = 18;
	    intOption18 = optionset.getIntOption(i);
	    // The transaction mode decides whether ten boolean options (79, 53, 3, 4, 35, 36, 84, 85,
	    // 86, 87) and intOption2 come from the OptionSet or are fixed.
	    i = dDCloudImplConnection.getTransactionMode();
	    // Mode 3 is the only mode that reads all eleven mode-dependent values from the OptionSet.
	    if(i == 3)
	    {
	        i = 79;
	        boolOption79 = optionset.getBooleanOption(i);
	        i = 53;
	        boolOption53 = optionset.getBooleanOption(i);
	        i = 3;
	        boolOption3 = optionset.getBooleanOption(i);
	        i = 4;
	        boolOption4 = optionset.getBooleanOption(i);
	        i = 35;
	        boolOption35 = optionset.getBooleanOption(i);
	        i = 36;
	        boolOption36 = optionset.getBooleanOption(i);
	        i = 84;
	        boolOption84 = optionset.getBooleanOption(i);
	        i = 85;
	        boolOption85 = optionset.getBooleanOption(i);
	        i = 86;
	        boolOption86 = optionset.getBooleanOption(i);
	        i = 87;
	        boolOption87 = optionset.getBooleanOption(i);
	        i = 2;
	        intOption2 = optionset.getIntOption(i);
	    } else {
	        // For any other mode, these eight are forced to FALSE whatever the OptionSet holds.
	        boolOption53 = Boolean.FALSE;
	        boolOption3 = Boolean.FALSE;
	        boolOption4 = Boolean.FALSE;
	        boolOption35 = Boolean.FALSE;
	        boolOption36 = Boolean.FALSE;
	        boolOption85 = Boolean.FALSE;
	        boolOption86 = Boolean.FALSE;
	        boolOption87 = Boolean.FALSE;
	        // Mode 2 sets boolOption79, boolOption53 and boolOption84 to FALSE and intOption2 to
	        // 0. Any mode other than 2 or 3 sets those three to TRUE and intOption2 to 1. Example:
	        // mode 1 ends with boolOption53 TRUE even though it was set FALSE just above, because
	        // this inner branch runs last.
	        if(i == 2){
	            boolOption79 = Boolean.FALSE;
	            boolOption53 = Boolean.FALSE;
	            boolOption84 = Boolean.FALSE;
	            intOption2 = new Integer(0);
	        } else {
	            boolOption79 = Boolean.TRUE;
	            boolOption53 = Boolean.TRUE;
	            boolOption84 = Boolean.TRUE;
	            intOption2 = new Integer(1);
	        }
	    }
	    // The flag fields are not taken from options and are the same for every connection. All
	    // are FALSE except flag30, flag35 and flag36, which are TRUE, and flag33, which takes the
	    // local false.
	    flag1 = Boolean.FALSE;
	    flag2 = Boolean.FALSE;
	    flag3 = Boolean.FALSE;
	    flag4 = Boolean.FALSE;
	    flag5 = Boolean.FALSE;
	    flag6 = Boolean.FALSE;
	    flag7 = Boolean.FALSE;
	    flag8 = Boolean.FALSE;
	    flag9 = Boolean.FALSE;
	    flag10 = Boolean.FALSE;
	    flag11 = Boolean.FALSE;
	    flag12 = Boolean.FALSE;
	    flag13 = Boolean.FALSE;
	    flag14 = Boolean.FALSE;
	    flag15 = Boolean.FALSE;
	    flag16 = Boolean.FALSE;
	    flag17 = Boolean.FALSE;
	    flag18 = Boolean.FALSE;
	    flag19 = Boolean.FALSE;
	    flag20 = Boolean.FALSE;
	    flag21 = Boolean.FALSE;
	    flag22 = Boolean.FALSE;
	    flag23 = Boolean.FALSE;
	    flag24 = Boolean.FALSE;
	    flag25 = Boolean.FALSE;
	    flag26 = Boolean.FALSE;
	    flag27 = Boolean.FALSE;
	    flag28 = Boolean.FALSE;
	    flag29 = Boolean.FALSE;
	    flag30 = Boolean.TRUE;
	    flag31 = Boolean.FALSE;
	    flag32 = Boolean.FALSE;
	    flag33 = flag;
	    flag34 = Boolean.FALSE;
	    flag35 = Boolean.TRUE;
	    flag36 = Boolean.TRUE;
	    // These last six boolean options are read after the fixed flags, for every transaction
	    // mode.
	    i = 45;
	    boolOption45 = optionset.getBooleanOption(i);
	    i = 5;
	    boolOption5 = optionset.getBooleanOption(i);
	    i = 0;
	    boolOption0 = optionset.getBooleanOption(i);
	    i = 1;
	    boolOption1 = optionset.getBooleanOption(i);
	    i = 54;
	    boolOption54 = optionset.getBooleanOption(i);
	    i = 41;
	    boolOption41 = optionset.getBooleanOption(i);
	}

    /**
     * Sends the fixed CATALOGS command and adds the first column of each reply row, read as a
     * string, to a new CatalogResult in the order the server sends them. An empty reply gives an
     * empty result. MetaDataParams is not involved.
     */
    @Override
    protected CatalogResult fetchCatalogNames()
    	    throws SQLException
    	{
    	    CatalogResult catalogresult = new CatalogResult();
    	    DDCloudRequest dDCloudRequest = new DDCloudRequest(connection);
    	    sendWithRetry(Commands.CATALOGS, dDCloudRequest);
    	    // fetchRow advances the request by one row, and its false result ends the loop.
    	    while(dDCloudRequest.fetchRow()){
    	        String s = dDCloudRequest.getColumn(1).value.getString(-1, exceptions);
    	        catalogresult.addCatalog(s);
    	    }
    	    dDCloudRequest.close();
    	    return catalogresult;
    	}
    /**
     * Ignores the query and returns the connection's shared columnCatalog. Every caller gets the
     * same object, not a copy.
     */
    @Override
    protected ColumnCatalog getResultSetForQuery(ResultQuery resultquery)
    	    throws SQLException {
    	    return connection.columnCatalog;
    	}
    
    /**
     * Sends TYPE_INFO and turns each reply row into a ColumnDescriptor, added to a new
     * ColumnCatalog in server order. Fields are read by column position, so the reply layout must
     * keep those positions. The request is closed after the last row has been read.
     */
    public ColumnCatalog fetchTypeInfo()
    	    throws SQLException
    	{
    	    ColumnCatalog columncatalog = new ColumnCatalog();
    	    DDCloudRequest dDCloudRequest = new DDCloudRequest(connection);
    	    sendWithRetry(Commands.TYPE_INFO, dDCloudRequest);
    	    while(dDCloudRequest.fetchRow()){
    	        ColumnDescriptor columndescriptor = new ColumnDescriptor();
    	        columndescriptor.typeName = dDCloudRequest.getColumn(1).value.getString(-1, exceptions);
    	        BaseDataValue dataValue = dDCloudRequest.getColumn(2).value;
    	        // Numeric and boolean columns are checked with isNull first, so a SQL NULL is
    	        // stored as a null field instead of being converted. The string columns (1, 4, 5,
    	        // 6, 13) are read without that check.
    	        if(dataValue.isNull()){
    	            columndescriptor.dataType = null;
    	        } else {
    	            columndescriptor.dataType = dataValue.getShort(exceptions);
    	        }
    	        BaseDataValue precisionValue = dDCloudRequest.getColumn(3).value;
    	        if(precisionValue.isNull()){
    	            columndescriptor.precision = null;
    	        } else {
    	            columndescriptor.precision = precisionValue.getInt(exceptions);
    	        }
    	        columndescriptor.literalPrefix = dDCloudRequest.getColumn(4).value.getString(-1, exceptions);
    	        columndescriptor.literalSuffix = dDCloudRequest.getColumn(5).value.getString(-1, exceptions);
    	        columndescriptor.createParams = dDCloudRequest.getColumn(6).value.getString(-1, exceptions);
    	        BaseDataValue nullableValue = dDCloudRequest.getColumn(7).value;
    	        if(nullableValue.isNull()){
    	            columndescriptor.nullable = null;
    	        } else {
    	            columndescriptor.nullable = nullableValue.getShort(exceptions);
    	        }
    	        BaseDataValue caseSensitiveValue = dDCloudRequest.getColumn(8).value;
    	        if(caseSensitiveValue.isNull()){
    	            columndescriptor.caseSensitive = null;
    	        } else {
    	            columndescriptor.caseSensitive = caseSensitiveValue.getBoolean(exceptions);
    	        }
    	        BaseDataValue searchableValue = dDCloudRequest.getColumn(9).value;
    	        if(searchableValue.isNull()){
    	            columndescriptor.searchable = null;
    	        } else {
    	            columndescriptor.searchable = searchableValue.getShort(exceptions);
    	        }
    	        // Unlike the other checked columns, a NULL unsigned flag becomes false rather than
    	        // null.
    	        BaseDataValue unsignedValue = dDCloudRequest.getColumn(10).value;
    	        if(unsignedValue.isNull()){
    	            columndescriptor.unsignedAttribute = false;
    	        } else {
    	            columndescriptor.unsignedAttribute = unsignedValue.getBoolean(exceptions);
    	        }
    	        BaseDataValue fixedPrecScaleValue = dDCloudRequest.getColumn(11).value;
    	        if(fixedPrecScaleValue.isNull()){
    	            columndescriptor.fixedPrecScale = null;
    	        } else {
    	            columndescriptor.fixedPrecScale = fixedPrecScaleValue.getBoolean(exceptions);
    	        }
    	        BaseDataValue autoIncrementValue = dDCloudRequest.getColumn(12).value;
    	        if(autoIncrementValue.isNull()){
    	            columndescriptor.autoIncrement = null;
    	        } else {
    	            columndescriptor.autoIncrement = autoIncrementValue.getBoolean(exceptions);
    	        }
    	        columndescriptor.localTypeName = dDCloudRequest.getColumn(13).value.getString(-1, exceptions);
    	        BaseDataValue minimumScaleValue = dDCloudRequest.getColumn(14).value;
    	        if(minimumScaleValue.isNull()){
    	            columndescriptor.minimumScale = null;
    	        } else {
    	            columndescriptor.minimumScale = minimumScaleValue.getShort(exceptions);
    	        }
    	        BaseDataValue maximumScaleValue = dDCloudRequest.getColumn(15).value;
    	        if(maximumScaleValue.isNull()){
    	            columndescriptor.maximumScale = null;
    	        } else {
    	            columndescriptor.maximumScale = maximumScaleValue.getShort(exceptions);
    	        }
    	        // The radix is read from column 18, not from the position after column 15.
    	        BaseDataValue numPrecRadixValue = dDCloudRequest.getColumn(18).value;
    	        if(numPrecRadixValue.isNull()){
    	            columndescriptor.numPrecRadix = null;
    	        } else {
    	            columndescriptor.numPrecRadix = numPrecRadixValue.getInt(exceptions);
    	        }
    	        columncatalog.addDescriptor(columndescriptor);
    	    }
    	    dDCloudRequest.close();
    	    return columncatalog;
    	}
	/**
	 * Maps a metadata query code to a server command, sends it, and returns a DDCloudImplResultSet
	 * over the still-open request instead of reading rows here. Codes 3, 4 and 22, and any code
	 * not listed, return null before any reset or request is made.
	 */
	@Override
	protected ExceptionFactory queryByType(int type,
			MetaDataParams metadataparams, ResultQuery resultquery,
			ColumnSet columnset) throws SQLException
		{
		    // Declared as Object and cast to Command only when it is sent. Every non-returning
		    // case assigns either a builder result or the TABLE_TYPES constant.
		    Object command = null;
		    switch(type){
		        case 1:
		            command = buildTablesRequest(metadataparams);
		            break;
		            
		        case 16:
		            command = buildTableNameRequest(metadataparams);
		            break;
		            
		        case 9:
		            command = buildColumnsRequest(metadataparams);
		            break;
		
		        case 2:
		            command = buildKeysRequest(metadataparams);
		            break;
		
		        case 21:
		            command = buildPrimaryKeysRequest(metadataparams);
		            break;
		
		        case 20:
		            command = buildExportedKeysRequest(metadataparams);
		            break;
		
		        case 19:
		            command = buildImportedKeysRequest(metadataparams);
		            break;
		
		        case 10:
		            command = buildForeignKeysRequest(metadataparams);
		            break;
		
		        case 11:
		            command = buildPrivilegesRequest(metadataparams);
		            break;
		
		        case 17:
		            command = buildTablePrivilegesRequest(metadataparams);
		            break;
		
		        case 12:
		            command = buildSuperTablesRequest(metadataparams);
		            break;
		
		        case 18:
		            command = buildSuperTypesRequest(metadataparams);
		            break;
		
		        case 7:
		            command = buildUdtsRequest(metadataparams);
		            break;
		
		        // Table types need no parameters, so the shared constant is sent and
		        // metadataparams is not read.
		        case 8:
		            command = com.welrovo.cloud.message.Commands.TABLE_TYPES;
		            break;
		
		        // The catalogs builder is the only one that accepts a null metadataparams; every
		        // other builder calls getParameter on it directly.
		        case 15:
		            command = buildCatalogsRequest(metadataparams);
		            break;
		
		        case 5:
		            command = buildProceduresRequest(metadataparams);
		            break;
		
		        case 6:
		            command = buildFunctionColumnsRequest(metadataparams);
		            break;
		
		        case 14:
		            command = buildProcedureColumnsRequest(metadataparams);
		            break;
		
		        case 23:
		            command = buildIndexRequest(metadataparams);
		            break;
		
		        case 24:
		            command = buildIndexInfoRequest(metadataparams);
		            break;
		
		        case 13:
		            command = buildBestRowIdentifierRequest(metadataparams);
		            break;
		
		        case 3:
		        case 4:
		        case 22:
		        default:
		            return null;
		    }
		    // The reset happens after the command is built, so the builders have already taken
		    // their values from metadataparams. Both resets are skipped when the argument is null.
		    if(metadataparams != null)
		        metadataparams.resetParameters();
		    if(resultquery != null)
		        resultquery.resetQuery();
		    DDCloudRequest dDCloudRequest = new DDCloudRequest(connection);
		    sendWithRetry(((Command) (command)), dDCloudRequest);
		    // A null columnset skips the comparison entirely. Otherwise getColumnCount(0) gives
		    // the number of columns the caller already describes.
		    if(columnset != null){
		        int serverColumnCount = dDCloudRequest.columns.length;
		        int expectedColumnCount = columnset.getColumnCount(0);
		        // describe the extra columns the server returned beyond the expected ones
		        if(expectedColumnCount != 0 && serverColumnCount > expectedColumnCount){
		            // Example: expected 12 and server 14 gives 2 extra, so columns[12] and
		            // columns[13] are appended in that order after the existing ones.
		            int extraColumnCount = serverColumnCount - expectedColumnCount;
		            for(int extra = 0; extra < extraColumnCount; extra++){
		                DDCloudColumn dDCloudColumn = dDCloudRequest.columns[expectedColumnCount + extra];
		                // Only the SQL type, name, type name and precision come from the server
		                // column. The label copies the name, and the remaining attributes are
		                // fixed: not auto-increment, not currency, searchable, nullable.
		                BaseColumn column = new BaseColumn(dDCloudColumn.sqlType);
		                column.label = column.name = dDCloudColumn.name;
		                column.typeName = dDCloudColumn.typeName;
		                column.precision = dDCloudColumn.precision;
		                column.autoIncrement = false;
		                column.currency = false;
		                column.searchable = true;
		                column.nullability = java.sql.ResultSetMetaData.columnNullable;
		                columnset.addColumn(column);
		            }
	
		        }
		    }
		    // The result set reads rows directly from this request, so the request is left open
		    // here.
		    DDCloudImplResultSet dDCloudImplResultSet = new DDCloudImplResultSet(connection);
		    dDCloudImplResultSet.request = dDCloudRequest;
		    return dDCloudImplResultSet;
		}

	    /**
	     * Returns true for every pair of types without looking at the arguments or contacting the
	     * server.
	     */
	    @Override
	    public boolean supportsConvert(int fromType, int toType)
	    	    throws SQLException
	    	{
	    	    return true;
	    	}

	    // Repeats the request until it succeeds; each failure is handed to the connection.
	    private void sendWithRetry(Command command, DDCloudRequest request) throws SQLException {
	        // Cleared before the first attempt, so the count checked after success refers to this
	        // call only. Nothing in this method increments it.
	        connection.loginRetryCount = 0;
	        while (true) {
	            try {
	                request.executeCommand(command);
	                // A success after a nonzero count adds warning 18006 to the context's warning
	                // list, with the count as its only argument. A success with a count of zero
	                // adds no warning.
	                if (connection.loginRetryCount > 0) {
	                    connection.context.getWarningList().addWarning(18006, new String[]{"" + connection.loginRetryCount});
	                }
	                return;
	            } catch (SQLException exception) {
	                // The catch does not rethrow. The loop ends only by a successful return or by
	                // an exception thrown out of retryAfterFailover.
	                connection.retryAfterFailover(exception, false, connection.context.getWarningList());
	            }
	        }
	    }

	    /**
	     * Parameters 1 to 4 become catalog, schema pattern, table-name pattern and table types. A
	     * null parameter is passed through to its setter. A parameter of another type throws
	     * ClassCastException from the cast.
	     */
	    private Command buildTablesRequest(MetaDataParams metaDataParams) throws SQLException {
	        TablesCommand command = new TablesCommand();
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchemaPattern((String) metaDataParams.getParameter(2));
	        command.setTableNamePattern((String) metaDataParams.getParameter(3));
	        command.setTableTypes((String[]) metaDataParams.getParameter(4));
	        return command;
	    }

	    /**
	     * Takes the same first three parameters as the tables request, without table types.
	     */
	    private Command buildTableNameRequest(MetaDataParams metaDataParams) throws SQLException {
	        TableNameCommand command = new TableNameCommand();
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchemaPattern((String) metaDataParams.getParameter(2));
	        command.setTableNamePattern((String) metaDataParams.getParameter(3));
	        return command;
	    }

	    /**
	     * Parameters 1 to 4 become catalog, schema pattern, table-name pattern and column-name
	     * pattern.
	     */
	    private Command buildKeysRequest(MetaDataParams metaDataParams) throws SQLException {
	        KeysCommand command = new KeysCommand();
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchemaPattern((String) metaDataParams.getParameter(2));
	        command.setTableNamePattern((String) metaDataParams.getParameter(3));
	        command.setColumnNamePattern((String) metaDataParams.getParameter(4));
	        return command;
	    }

	    /**
	     * Parameters 2 and 3 go to plain schema and table setters, not pattern setters. Parameter
	     * 4 is a column-name pattern.
	     */
	    private Command buildColumnsRequest(MetaDataParams metaDataParams) throws SQLException {
	        ColumnsCommand command = new ColumnsCommand();
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchema((String) metaDataParams.getParameter(2));
	        command.setTable((String) metaDataParams.getParameter(3));
	        command.setColumnNamePattern((String) metaDataParams.getParameter(4));
	        return command;
	    }

	    /**
	     * The parent side comes from parameters 1 to 3 and the foreign side from 5 to 7.
	     */
	    private Command buildForeignKeysRequest(MetaDataParams metaDataParams) throws SQLException {
	        ForeignKeysCommand command = new ForeignKeysCommand();
	        command.setParentCatalog((String) metaDataParams.getParameter(1));
	        command.setParentSchema((String) metaDataParams.getParameter(2));
	        command.setParentTable((String) metaDataParams.getParameter(3));
	        command.setForeignCatalog((String) metaDataParams.getParameter(5));
	        command.setForeignSchema((String) metaDataParams.getParameter(6));
	        command.setForeignTable((String) metaDataParams.getParameter(7));
	        return command;
	    }

	    /**
	     * Parameters 1 to 3 become catalog, schema and table.
	     */
	    private Command buildPrivilegesRequest(MetaDataParams metaDataParams) throws SQLException {
	        PrivilegesCommand command = new PrivilegesCommand();
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchema((String) metaDataParams.getParameter(2));
	        command.setTable((String) metaDataParams.getParameter(3));
	        return command;
	    }

	    /**
	     * Reads parameters 5 to 7, not 1 to 3, as catalog, schema and table.
	     */
	    private Command buildSuperTablesRequest(MetaDataParams metaDataParams) throws SQLException {
	        SuperTablesCommand command = new SuperTablesCommand();
	        command.setCatalog((String) metaDataParams.getParameter(5));
	        command.setSchema((String) metaDataParams.getParameter(6));
	        command.setTable((String) metaDataParams.getParameter(7));
	        return command;
	    }

	    /**
	     * Parameters 1 to 3 become catalog, schema and table.
	     */
	    private Command buildProcedureColumnsRequest(MetaDataParams metaDataParams) throws SQLException {
	        ProcedureColumnsCommand command = new ProcedureColumnsCommand();
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchema((String) metaDataParams.getParameter(2));
	        command.setTable((String) metaDataParams.getParameter(3));
	        return command;
	    }

	    /**
	     * Parameter 4 is passed as a Boolean that may be null. Parameter 14 is unboxed with
	     * booleanValue, so it must be a non-null Boolean or a NullPointerException is thrown.
	     */
	    private Command buildBestRowIdentifierRequest(MetaDataParams metaDataParams) throws SQLException {
	        BestRowIdentifierCommand command = new BestRowIdentifierCommand();
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchema((String) metaDataParams.getParameter(2));
	        command.setTable((String) metaDataParams.getParameter(3));
	        command.setUnique((Boolean) metaDataParams.getParameter(4));
	        command.setApproximate(((Boolean) metaDataParams.getParameter(14)).booleanValue());
	        return command;
	    }

	    /**
	     * Catalog, schema and table come from parameters 9 to 11. Scope comes from parameter 1 as
	     * an Integer and nullable from parameter 12 as a Boolean.
	     */
	    private Command buildUdtsRequest(MetaDataParams metaDataParams) throws SQLException {
	        UdtsCommand command = new UdtsCommand();
	        command.setCatalog((String) metaDataParams.getParameter(9));
	        command.setSchema((String) metaDataParams.getParameter(10));
	        command.setTable((String) metaDataParams.getParameter(11));
	        command.setScope((Integer) metaDataParams.getParameter(1));
	        command.setNullable((Boolean) metaDataParams.getParameter(12));
	        return command;
	    }

	    /**
	     * Parameters 1 to 3 become catalog, schema and table.
	     */
	    private Command buildSuperTypesRequest(MetaDataParams metaDataParams) throws SQLException {
	        SuperTypesCommand command = new SuperTypesCommand();
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchema((String) metaDataParams.getParameter(2));
	        command.setTable((String) metaDataParams.getParameter(3));
	        return command;
	    }

	    /**
	     * The positions are crossed here: parameter 2 is the catalog and parameter 1 the schema
	     * pattern. A null metaDataParams yields a command with neither set.
	     */
	    private Command buildCatalogsRequest(MetaDataParams metaDataParams) throws SQLException {
	        CatalogsCommand command = new CatalogsCommand();
	        if (metaDataParams != null) {
	            command.setCatalog((String) metaDataParams.getParameter(2));
	            command.setSchemaPattern((String) metaDataParams.getParameter(1));
	        }
	        return command;
	    }

	    /**
	     * A TypedCommand built with 33 takes catalog, schema pattern and object-name pattern from
	     * parameters 1 to 3.
	     */
	    private Command buildProceduresRequest(MetaDataParams metaDataParams) throws SQLException {
	        TypedCommand command = new TypedCommand(33);
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchemaPattern((String) metaDataParams.getParameter(2));
	        command.setObjectNamePattern((String) metaDataParams.getParameter(3));
	        return command;
	    }

	    /**
	     * A ParameterizedCommand built with 32 takes the same three parameters plus a column-name
	     * pattern from parameter 4.
	     */
	    private Command buildFunctionColumnsRequest(MetaDataParams metaDataParams) throws SQLException {
	        ParameterizedCommand command = new ParameterizedCommand(32);
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchemaPattern((String) metaDataParams.getParameter(2));
	        command.setObjectNamePattern((String) metaDataParams.getParameter(3));
	        command.setColumnNamePattern((String) metaDataParams.getParameter(4));
	        return command;
	    }

	    /**
	     * A TypedCommand built with 28 reads the same three parameters as the procedures builder.
	     */
	    private Command buildIndexRequest(MetaDataParams metaDataParams) throws SQLException {
	        TypedCommand command = new TypedCommand(28);
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchemaPattern((String) metaDataParams.getParameter(2));
	        command.setObjectNamePattern((String) metaDataParams.getParameter(3));
	        return command;
	    }

	    /**
	     * A ParameterizedCommand built with 27 reads the same four parameters as the
	     * function-columns builder.
	     */
	    private Command buildIndexInfoRequest(MetaDataParams metaDataParams) throws SQLException {
	        ParameterizedCommand command = new ParameterizedCommand(27);
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchemaPattern((String) metaDataParams.getParameter(2));
	        command.setObjectNamePattern((String) metaDataParams.getParameter(3));
	        command.setColumnNamePattern((String) metaDataParams.getParameter(4));
	        return command;
	    }

	    /**
	     * Parameters 3 and 4 go to the type-name and attribute-name pattern setters.
	     */
	    private Command buildPrimaryKeysRequest(MetaDataParams metaDataParams) throws SQLException {
	        PrimaryKeysCommand command = new PrimaryKeysCommand();
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchemaPattern((String) metaDataParams.getParameter(2));
	        command.setTypeNamePattern((String) metaDataParams.getParameter(3));
	        command.setAttributeNamePattern((String) metaDataParams.getParameter(4));
	        return command;
	    }

	    /**
	     * Parameters 1 to 3 become catalog, schema pattern and table-name pattern.
	     */
	    private Command buildExportedKeysRequest(MetaDataParams metaDataParams) throws SQLException {
	        ExportedKeysCommand command = new ExportedKeysCommand();
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchemaPattern((String) metaDataParams.getParameter(2));
	        command.setTableNamePattern((String) metaDataParams.getParameter(3));
	        return command;
	    }

	    /**
	     * Parameter 3 goes to the type-name pattern setter.
	     */
	    private Command buildImportedKeysRequest(MetaDataParams metaDataParams) throws SQLException {
	        ImportedKeysCommand command = new ImportedKeysCommand();
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchemaPattern((String) metaDataParams.getParameter(2));
	        command.setTypeNamePattern((String) metaDataParams.getParameter(3));
	        return command;
	    }

	    /**
	     * Parameter 4 must be an int array or null, and it is passed as the type codes.
	     */
	    private Command buildTablePrivilegesRequest(MetaDataParams metaDataParams) throws SQLException {
	        TablePrivilegesCommand command = new TablePrivilegesCommand();
	        command.setCatalog((String) metaDataParams.getParameter(1));
	        command.setSchemaPattern((String) metaDataParams.getParameter(2));
	        command.setTypeNamePattern((String) metaDataParams.getParameter(3));
	        command.setTypeCodes((int[]) metaDataParams.getParameter(4));
	        return command;
	    }
	    
}
