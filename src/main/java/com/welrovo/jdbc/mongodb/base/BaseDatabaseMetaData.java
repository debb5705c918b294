/*
 * Answers JDBC DatabaseMetaData calls for one BaseConnection, taking its cached answers from a
 * ColumnMap that init supplies. Most scalar methods lock the connection and call checkOpen. On
 * first use they have the ColumnMap fill one nullable field through executeSpecialQuery with a
 * numeric id, then return that field. Catalog methods pack their arguments into a ResultFilter
 * with parallel id and null-flag arrays, a RowOrder of column positions, and a ColumnList built by
 * newColumnSet from the static columnDefs tables. They ask the ColumnMap for ready rows, fall back
 * to a query string, then to an EmptyResultSource, and pass everything to
 * BaseStatement.executeMetaData. Driver version numbers come from properties files, not from the
 * database.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.extensions.ExtDatabaseMetaData;
import com.welrovo.jdbc.mongodb.util.PropertiesLoader;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps no answers in its own fields: every lazily fetched value is written onto the ColumnMap
 * passed to init, so two metadata objects built over the same ColumnMap share those results and
 * query each one only once between them.
 */
public class BaseDatabaseMetaData implements ExtDatabaseMetaData, DatabaseMetaData {
	private static String footprint = "$Revision$";
	/**
	 * Pairs a java.sql.Types code with a column name; columnDefs returns arrays of these per
	 * result table, and newColumnSet turns each entry into a ColumnInfo whose label and name are
	 * both this name.
	 */
	public static class ColumnDefinition
	{
		String name;
		int sqlType;
		
		/**
		 * Takes the type first and the name second, the reverse of the order the getters are
		 * usually read in; every table in columnDefs relies on this argument order.
		 */
		ColumnDefinition(int type,String columnName)
		{
			sqlType = type;
			name = columnName;
		}
		
		public String getName()
		{
			return name;
		}
		
		public int getType()
		{
			return sqlType;
		}
	}
	// A Connection for the DatabaseMetaData object to
	// work with.
	protected BaseConnection connection;
	// A ColumnMap used to store database properties.
	protected ColumnMap databaseInfo;
	// An exceptions instance for this connection.
	protected BaseExceptions exceptions;
	
	/**
	 * Leaves connection, databaseInfo and exceptions null, so init must run before any other call;
	 * otherwise the first synchronized(connection) block throws NullPointerException.
	 */
	public BaseDatabaseMetaData()
	{
	}
	
	/**
	 * Delegates to init, so both construction paths end with the same three fields set.
	 */
	public BaseDatabaseMetaData( BaseConnection connArg, ColumnMap databaseInfo ) throws SQLException
	{
		init( connArg, databaseInfo );
	}
	
	/**
	 * Initializes the instance.
	 */
	public void init( BaseConnection connArg, ColumnMap databaseInfo ) throws SQLException
	{
		// The exception factory is taken from the connection, so error codes raised here are built
		// the same way as the connection's own; a null connArg fails on this line before any field
		// is assigned. Calling init again repoints the object at another connection and ColumnMap.
		exceptions = connArg.exceptions;
		connection = connArg;
		this.databaseInfo = databaseInfo;
	}
	
	/**
	 * Checks that this DatabaseMetaData's connection and result set factory
	 * are open.
	 */
	private void checkOpen() throws SQLException
	{
		// Rejects a missing connection, a missing implConnection, or an implConnection whose state
		// equals 1, with error code 6009; nearly every public method calls this right after taking
		// the connection lock, so the check and the work that follows see the same connection
		// state.
		if( connection == null || connection.implConnection==null ||
				connection.implConnection.state == 1)
			throw exceptions.createByCode( 6009 );
	}

    /**
     *
     * Can all the procedures returned by getProcedures be called by the
     * current user?
     *
     */
    @Override
    public boolean allProceduresAreCallable() throws SQLException
    {
	// Locks on the connection object, so this lookup cannot interleave with other metadata calls
	// or any other code that locks the same connection while the shared ColumnMap field is read
	// and filled.
	synchronized( connection )
	{
	    // The open check comes before the lazy query so a closed connection reports error 6009
	    // instead of attempting a query.
	    checkOpen();
	    // A null Boolean means the value has not been fetched yet; after the first fill every
	    // later call skips the query and returns the stored value.
	    if( databaseInfo.allProceduresAreCallable == null )
		{
			// Special query 1 is expected to populate allProceduresAreCallable; the code reads the
			// field again right after without checking.
			databaseInfo.executeSpecialQuery( 1 );
		}
	    // Auto-unboxing of the Boolean: if special query 1 left the field null, this line throws
	    // NullPointerException rather than returning a default.
	    return databaseInfo.allProceduresAreCallable;
	}
    }

    /**
     *
     * Can all the tables returned by getTable be selected by the
     * current user?
     *
     */
    @Override
    public boolean allTablesAreSelectable() throws SQLException
    {
	// Same lock, check and lazy-fill sequence as allProceduresAreCallable, here with special query
	// 2 and the allTablesAreSelectable field.
	synchronized( connection )
	{
	    checkOpen();
	    if( databaseInfo.allTablesAreSelectable == null )
		{
			databaseInfo.executeSpecialQuery( 2 );
		}
	    return databaseInfo.allTablesAreSelectable;
	}
    }
    
    /**
     *
     * Returns the URL for this connection.
     *
     */
    @Override
    public String getURL() throws SQLException
    {
	// Held for the whole URL build so driverName and connectProperties are read while no other
	// metadata call on this connection is running.
	synchronized( connection )
    {
        checkOpen();

        // URL prefix built from the lower-cased driver name. A driver name of "Abc" gives
        // "jdbc:welrovo:abc:".
        StringBuilder url = new StringBuilder().append("jdbc:welrovo:").append(connection.driverName.toLowerCase()).append(':');

        // Looks the driver up with only the prefix, before any server or property text is
        // appended; DriverManager throws SQLException if no registered driver accepts that URL.
        Driver driver = DriverManager.getDriver(url.toString());

        // server name
        String value = connection.connectProperties.getValue("serverName");
        // A null or empty serverName skips this whole section, so the port is then never
        // considered here, and no "//" appears in the URL.
        if (null != value && !value.isEmpty()) {
            url.append("//").append(value);

            // port number
            value = connection.connectProperties.getValue("portNumber");
            if (null != value && !value.isEmpty()) {
                url.append(':').append(value);
            }
        }

        // Additional connection properties apart from server name and port number.
        // Properties in this set are left out of the URL when they have a value.
        String secretPropertyNames[] =
            (driver instanceof BaseDriver) ? ((BaseDriver)driver).listSecretPropertyNames() : BaseDriver.getSecretPropertyNames();
        // Case-insensitive ordering makes the set match "serverName", "SERVERNAME" or "ServerName"
        // alike, so the upper-case entries below cover any spelling the properties use.
        Set<String> secretProperties = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // Server name and port are placed in the skip set because they were already written in the
        // "//host:port" part; a non-empty value would otherwise appear twice.
        secretProperties.add("SERVERNAME");
        secretProperties.add("PORTNUMBER");
        secretProperties.add("USER");
        secretProperties.add("PROXYUSER");
        secretProperties.add("NEWPASSWORD");
        secretProperties.add("APPLICATIONKEY");
        secretProperties.add("IMPERSONATEUSER");
        // Names from the driver are merged into the fixed ones; duplicates collapse because it is
        // a set.
        secretProperties.addAll(Arrays.asList(secretPropertyNames));

        // Pairs are appended in whatever order this enumeration yields, so the order of
        // ";key=value" parts is not sorted.
        Enumeration<?> keys = connection.connectProperties.propertyNames();
        while (keys.hasMoreElements()) {
            // The key is written with the exact spelling the enumeration returns, not the
            // upper-case form used in the skip set.
            String key = (String)keys.nextElement();
            value = connection.connectProperties.getValue(key);
            // A null value is treated as empty, so such a property is still written, as ";key=".
            if (null == value) {
                value = "";
            }
            // Only non-empty values of listed names are dropped; an empty one is kept, so a blank
            // user property still appears as ";USER=" in whatever case its key has.
            if (!value.isEmpty() && secretProperties.contains(key)) {
                continue;
            }
            // This check is case-sensitive on both sides: the key must be exactly "SPYATTRIBUTES"
            // and the value must start with the literal "(log=(logger)" for the pair to be left
            // out.
            if (key.equals("SPYATTRIBUTES") && value.startsWith("(log=(logger)")) {
                continue;
            }
            // With key "loginTimeout" and value "30" this appends ";loginTimeout=30".
            url.append(';').append(key).append('=').append(value);
        }

        return url.toString();
    }
    }
    
    /**
     *
     * What is this database's user name as known to this JDBC driver.
     *
     */
    @Override
    public String getUserName() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Delegates to the ColumnMap on every call; unlike the flag getters there is no cached
	    // field checked here, so any caching is up to ColumnMap.getUserName.
	    return this.databaseInfo.getUserName();
		}
    }

    /**
     *
     * Is the database in read-only mode?
     *
     */
    @Override
    public boolean isReadOnly() throws SQLException
    {
	synchronized( connection )
	{
	    // Checked before the lazy fill, as in every getter of this kind, so no special query runs
	    // on a closed connection.
	    checkOpen();
	    // Cached via special query 3; supportsBatchUpdates also calls this method, so the first of
	    // the two to run triggers the query for both.
	    if( databaseInfo.readOnly == null )
		{
			databaseInfo.executeSpecialQuery( 3 );
		}
	    // Unboxes the stored Boolean; a null left by the query throws NullPointerException here.
	    return databaseInfo.readOnly;
	}
    }

    /**
     *
     * Is NULL high/low order sorted?
     *
     */
    @Override
    public boolean nullsAreSortedHigh() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 4; the four null-sorting answers are fetched by separate queries 4 to 7
	    // and this class does not check that they agree with each other.
	    if( databaseInfo.nullsAreSortedHigh == null )
		{
			databaseInfo.executeSpecialQuery( 4 );
		}
	    return databaseInfo.nullsAreSortedHigh;
	}
    }

    /**
     *
     * Is NULL high/low order sorted?
     *
     */
    @Override
    public boolean nullsAreSortedLow() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 5 fills nullsAreSortedLow independently of the high, start and end flags.
	    if( databaseInfo.nullsAreSortedLow == null )
		{
			databaseInfo.executeSpecialQuery( 5 );
		}
	    return databaseInfo.nullsAreSortedLow;
	}
    }

    /**
     *
     * Is NULl high/low order sorted?
     *
     */
    @Override
    public boolean nullsAreSortedAtStart() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 6 fills nullsAreSortedAtStart on first use.
	    if( databaseInfo.nullsAreSortedAtStart == null )
		{
			databaseInfo.executeSpecialQuery( 6 );
		}
	    return databaseInfo.nullsAreSortedAtStart;
	}
    }

    /**
     *
     * Is NULL high/low order sorted?
     *
     */
    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 7 fills nullsAreSortedAtEnd on first use.
	    if( databaseInfo.nullsAreSortedAtEnd == null )
		{
			databaseInfo.executeSpecialQuery( 7 );
		}
	    return databaseInfo.nullsAreSortedAtEnd;
	}
    }

    /**
     *
     * What is this database's name?
     *
     */
    @Override
    public String getDatabaseProductName() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // String field, so no unboxing: if special query 8 leaves it null, null is returned and
	    // the query runs again on the next call.
	    if( databaseInfo.databaseProductName == null )
		{
			databaseInfo.executeSpecialQuery( 8 );
		}
	    return databaseInfo.databaseProductName;
	}
    }

    /**
     *
     * What is this database's version/release?
     *
     */
    @Override
    public String getDatabaseProductVersion() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 9; as with the product name, a null result is returned as null and retried
	    // on each later call.
	    if( databaseInfo.databaseProductVersion == null )
		{
			databaseInfo.executeSpecialQuery( 9 );
		}
	    return databaseInfo.databaseProductVersion;
	}
    }

    /**
     *
     * What is the name of this JDBC driver?
     *
     */
    @Override
    public String getDriverName() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Returns driverName exactly as stored on the connection, while getURL uses the
	    // lower-cased form of the same value.
	    return connection.driverName;
	}
    }

    /**
     *
     * Returns the driver version.
     * 
     */
    @Override
    public String getDriverVersion() throws SQLException
    {
		// Takes no lock and skips checkOpen, so it answers even after the connection is closed, as
		// long as the connection field itself is set.
		return connection.getDriverVersion();
    }
    
    /**
     * @return the major version number of this driver.
     */
    @Override
    public int getDriverMajorVersion() {
		// No lock or open check; the value comes from properties files, so -1 is returned when no
		// file or key gives a parsable number.
		return readVersionProperty("driverMajorVersion", connection);
    }
    
    
    /**
     * @return the minor version number of this driver.
     */
    @Override
    public int getDriverMinorVersion() {
		// Same lookup as the major version with key "driverMinorVersion"; -1 on any failure.
		return readVersionProperty("driverMinorVersion", connection);
    }
    
    
    /**
     * @return the service pack number of this driver.
     */
    int getServicePackNumber() {
		// Package-private, reads "servicePackNumber" through the same file lookup; -1 when
		// missing.
		return readVersionProperty("servicePackNumber", connection);
    }
    
    /** Same as readVersionProperty, for a driver before any connection. */
    public static int getVersionProperty(String name, BaseDriver driver) {
        // Lets callers read a version key with only a driver in hand; readVersionProperty takes
        // the driver branch because the argument is a BaseDriver.
        return readVersionProperty(name, driver);
    }

    /**
     * Lookup order: the driver-specific "<name>.properties" file first, then "base.properties"
     * next to this class, and finally -1 if anything fails.
     */
    static int readVersionProperty(String name, Object sourceObject) {
		try {
		    PropertiesLoader loader;
		    Properties       properties;
		    String           stringValue;
		    
		    // If sourceObject is a BaseDriver, then read from the driver's properties file.
		    // If sourceObject is a BaseConnection then read from the properties file next to its implementation class.
		    if (sourceObject instanceof BaseDriver) {
			    // The file name is derived from the driver name in lower case, so a driver name
			    // "Abc" reads "abc.properties", located through PropertiesLoader relative to the
			    // driver's own class.
			    String prefix   = BaseDriverFactory.getDriverName( (BaseDriver) sourceObject ).toLowerCase();
	
			    loader = new PropertiesLoader( sourceObject.getClass(), prefix + ".properties" );
			    properties = loader.loadProperties();
	
			    // A missing key yields "" rather than null, which is what triggers the base-file
			    // fallback below.
			    stringValue = properties.getProperty( name, "" );
			    
		    } else {	    
			    // Every non-BaseDriver argument is cast to BaseConnection; a wrong type or a null
			    // argument throws here and is caught below, giving -1.
			    String prefix   = ( (BaseConnection) sourceObject ).driverName.toLowerCase();
	
			    // Uses the class of the connection's implConnection as the anchor for
			    // PropertiesLoader, so the same "<name>.properties" name may resolve differently
			    // from the driver branch.
			    loader = new PropertiesLoader( ((BaseConnection)sourceObject).implConnection.getClass(), prefix + ".properties" );
			    properties = loader.loadProperties();
	
			    stringValue = properties.getProperty( name, "" );
		    }		    
	
		    // If version not found, then lookup from the base properties file
		    if( stringValue.length() == 0 ) {
	
			    // Reached only when the first file had no value for the key; the class is loaded
			    // by its literal name, so renaming or moving this class without updating the
			    // string makes this branch throw and return -1.
			    loader = new PropertiesLoader( Class.forName("com.welrovo.jdbc.mongodb.base.BaseDatabaseMetaData"), "base.properties" );
			    properties = loader.loadProperties();
	
			    // A key missing from base.properties too leaves "", which parseInt rejects, ending
			    // in -1.
			    stringValue = properties.getProperty( name, "" );
		    }
	
		    // "3" gives 3; a value like "3.1" or " 3" throws NumberFormatException and is turned
		    // into -1 by the catch.
		    return Integer.parseInt( stringValue );
		}
		catch( Exception e ) {
		}
		
		// Reached for every failure path: missing file, missing key, bad number or bad argument
		// type; callers cannot tell these apart.
		return -1;
    }


    /**
     *
     * Does the database store tables in local files?
     *
     */
    @Override
    public boolean usesLocalFiles() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 10 fills usesLocalFiles; unboxing throws NullPointerException if it stays
	    // null.
	    if( databaseInfo.usesLocalFiles == null )
		{
			databaseInfo.executeSpecialQuery( 10 );
		}
	    return databaseInfo.usesLocalFiles;
	}
    }

    /**
     *
     * Does the database use a file for each table?
     *
     */
    @Override
    public boolean usesLocalFilePerTable() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 11 fills usesLocalFilePerTable on first call.
	    if( databaseInfo.usesLocalFilePerTable == null )
		{
			databaseInfo.executeSpecialQuery( 11 );
		}
	    return databaseInfo.usesLocalFilePerTable;
	}
    }

    /**
     *
     * Does this database treat mixed case unquoted SQL identifiers as
     * case sensitive and as a result store them in mixed case?
     *
     */
    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 12; queries 12 to 15 cover unquoted identifier case handling and are each
	    // cached separately.
	    if( databaseInfo.supportsMixedCaseIdentifiers == null )
		{
			databaseInfo.executeSpecialQuery( 12 );
		}
	    return databaseInfo.supportsMixedCaseIdentifiers;
	}
    }

    /**
     *
     * Does this database treat mixed case unquoted SQL identifiers as
     * case insensitive and store them in upper case?
     *
     */
    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 13 fills storesUpperCaseIdentifiers.
	    if( databaseInfo.storesUpperCaseIdentifiers == null )
		{
			databaseInfo.executeSpecialQuery( 13 );
		}
	    return databaseInfo.storesUpperCaseIdentifiers;
	}
    }

    /**
     *
     * Does this database treat mixed case unquoted SQL identifiers as
     * case insensitive and store them in lower case?
     *
     */
    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 14 fills storesLowerCaseIdentifiers.
	    if( databaseInfo.storesLowerCaseIdentifiers == null )
		{
			databaseInfo.executeSpecialQuery( 14 );
		}
	    return databaseInfo.storesLowerCaseIdentifiers;
	}
    }

    /**
     *
     * Does this database treat mixed case unquoted SQL identifiers as
     * case insensitive and store them in mixed case?
     *
     */
    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 15 fills storesMixedCaseIdentifiers.
	    if( databaseInfo.storesMixedCaseIdentifiers == null )
		{
			databaseInfo.executeSpecialQuery( 15 );
		}
	    return databaseInfo.storesMixedCaseIdentifiers;
	}
    }

    /**
     *
     * Does this database treat mixed case quoted SQL identifiers as
     * case sensitive and as a result store them in mixed case?
     *
     */
    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 16; queries 16 to 19 cover the same case questions for quoted identifiers.
	    if( databaseInfo.supportsMixedCaseQuotedIdentifiers == null )
		{
			databaseInfo.executeSpecialQuery( 16 );
		}
	    return databaseInfo.supportsMixedCaseQuotedIdentifiers;
	}
    }

    /**
     *
     * Does this database treat mixed case quoted SQL identifiers as
     * case insensitive and store them in upper case?
     *
     */
    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 17 fills storesUpperCaseQuotedIdentifiers.
	    if( databaseInfo.storesUpperCaseQuotedIdentifiers == null )
		{
			databaseInfo.executeSpecialQuery( 17 );
		}
	    return databaseInfo.storesUpperCaseQuotedIdentifiers;
	}
    }

    /**
     *
     * Does this database treat mixed case quoted SQL identifiers as
     * case insensitive and store them in lower case?
     *
     */
    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 18 fills storesLowerCaseQuotedIdentifiers.
	    if( databaseInfo.storesLowerCaseQuotedIdentifiers == null )
		{
			databaseInfo.executeSpecialQuery( 18 );
		}
	    return databaseInfo.storesLowerCaseQuotedIdentifiers;
	}
    }

    /**
     *
     * Does this database treat mixed case quoted SQL identifiers as
     * case insensitive and store them in mixed case?
     *
     */
    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 19 fills storesMixedCaseQuotedIdentifiers.
	    if( databaseInfo.storesMixedCaseQuotedIdentifiers == null )
		{
			databaseInfo.executeSpecialQuery( 19 );
		}
	    return databaseInfo.storesMixedCaseQuotedIdentifiers;
	}
    }

    /**
     *
     * What is the string used to quote SQL identifiers?
     *
     */
    @Override
    public String getIdentifierQuoteString() throws SQLException
    {
	synchronized( connection )
	{	    
	    checkOpen();	    
	    // String field filled by special query 20; a null result is returned as is and the query
	    // repeats on later calls.
	    if( databaseInfo.identifierQuoteString == null )
		{
			databaseInfo.executeSpecialQuery( 20 );
		}
	    return databaseInfo.identifierQuoteString;
	}
    }

    /**
     *
     * Get a comma separated list of all a database's SQL keywords
     * that are NOT also SQL92 keywords.
     *
     */
    @Override
    public String getSQLKeywords() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 21 fills sqlKeywords; like the other String getters, null is passed
	    // through to the caller.
	    if( databaseInfo.sqlKeywords == null )
		{
			databaseInfo.executeSpecialQuery( 21 );
		}

	    return databaseInfo.sqlKeywords;
	}
    }

    /**
     *
     * Get a comma separated list of math functions.
     *
     */
    @Override
    public String getNumericFunctions() throws SQLException
    {
		synchronized( connection )
		{
			checkOpen();
		    // Special query 22 fills numericFunctions.
		    if( databaseInfo.numericFunctions == null )
			{
				databaseInfo.executeSpecialQuery( 22 );
			}
		    return databaseInfo.numericFunctions;
		}
    }

    /**
     *
     * Get a comma separated list of string functions.
     *
     */
    @Override
    public String getStringFunctions() throws SQLException
    {
	synchronized( connection )
	{	    
	    checkOpen();	    
	    // Special query 23 fills stringFunctions.
	    if( databaseInfo.stringFunctions == null )
		{
			databaseInfo.executeSpecialQuery( 23 );
		}
	    return databaseInfo.stringFunctions;
	}
    }

    /**
     *
     * Get a comma separated list of system functions.
     *
     */
    @Override
    public String getSystemFunctions() throws SQLException
    {
	synchronized( connection )
	{	    
	    checkOpen();	    
	    // Special query 24 fills systemFunctions.
	    if( databaseInfo.systemFunctions == null )
		{
			databaseInfo.executeSpecialQuery( 24 );
		}
	    return databaseInfo.systemFunctions;
	}
    }

    /**
     *
     * Get a comma separated list of time and date functions.
     *
     */
    @Override
    public String getTimeDateFunctions() throws SQLException
    {
	synchronized( connection )
	{	    
	    checkOpen();	    
	    // Special query 25 fills timeDateFunctions.
	    if( databaseInfo.timeDateFunctions == null )
		{
			databaseInfo.executeSpecialQuery( 25 );
		}
	    return databaseInfo.timeDateFunctions;
	}
    }

    /**
     *
     * This is the string that can be used to escape '_' and '%' in
     * a search string pattern style catalog search parameters
     *
     */
    @Override
    public String getSearchStringEscape() throws SQLException
    {
	synchronized( connection )
	{	    
	    checkOpen();	    
	    // Special query 26 fills searchStringEscape; null is returned if the query does not set
	    // it.
	    if( databaseInfo.searchStringEscape == null )
		{
			databaseInfo.executeSpecialQuery( 26 );
		}
	    return databaseInfo.searchStringEscape;
	}
    }
    
    /**
     * Get all the "extra" characters that can be used in unquoted identifier
     * names (those beyond a-z, A-Z, 0-9 and _).
     */
    @Override
    public String getExtraNameCharacters() throws SQLException
    {
	synchronized( connection ) 
	{
	    checkOpen();
	    // Special query 27 fills extraNameCharacters.
	    if( databaseInfo.extraNameCharacters == null )
		{
			databaseInfo.executeSpecialQuery( 27 );
		}
	    return databaseInfo.extraNameCharacters;
	}
    }
    
    /**
     *
     * Is ALTER TABLE with an add column supported?
     *
     */
    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 28 fills supportsAlterTableWithAddColumn.
	    if( databaseInfo.supportsAlterTableWithAddColumn == null )
		{
			databaseInfo.executeSpecialQuery( 28 );
		}
	    return databaseInfo.supportsAlterTableWithAddColumn;
	}
    }

    /**
     *
     * Is ALTER TABLE with a drop column supported?
     *
     */
    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 29 fills supportsAlterTableWithDropColumn.
	    if( databaseInfo.supportsAlterTableWithDropColumn == null )
		{
			databaseInfo.executeSpecialQuery( 29 );
		}
	    return databaseInfo.supportsAlterTableWithDropColumn;
	}
    }

    /**
     *
     * Is column aliasing supported?
     *
     */
    @Override
    public boolean supportsColumnAliasing() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 30 fills supportsColumnAliasing.
	    if( databaseInfo.supportsColumnAliasing == null )
		{
			databaseInfo.executeSpecialQuery( 30 );
		}
	    return databaseInfo.supportsColumnAliasing;
	}
    }

    /**
     *
     * Are concatenations between NULL and non-NULL values NULL?
     *
     */
    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 31 fills nullPlusNonNullIsNull.
	    if( databaseInfo.nullPlusNonNullIsNull == null )
		{
			databaseInfo.executeSpecialQuery( 31 );
		}
	    return databaseInfo.nullPlusNonNullIsNull;
	}
    }

    /**
     *
     * Can the CONVERT function be used to convert between SQL
     * types?
     */
    @Override
    public boolean supportsConvert() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // The no-argument form caches its answer in supportsConvertFunction via special query 32,
	    // a field separate from the per-type-pair check below.
	    if( databaseInfo.supportsConvertFunction == null )
		{
			databaseInfo.executeSpecialQuery( 32 );
		}
	    return databaseInfo.supportsConvertFunction;
	}
    }

    /**
     *
     * Can the CONVERT function be used to convert between SQL types?
     *
     */
    @Override
    public boolean supportsConvert( int fromType, int toType ) throws SQLException
    {
    	synchronized( connection )
    	{
    		checkOpen();
    		// The type-pair form has no cached field here; each call delegates to
    		// ColumnMap.supportsConvert with both java.sql.Types codes.
    		return databaseInfo.supportsConvert(fromType, toType );
    	}
    }

    /**
     *
     * Are table correlation names supported?
     *
     */
    @Override
    public boolean supportsTableCorrelationNames() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 33 fills supportsTableCorrelationNames.
	    if( databaseInfo.supportsTableCorrelationNames == null )
		{
			databaseInfo.executeSpecialQuery( 33 );
		}
	    return databaseInfo.supportsTableCorrelationNames;
	}
    }

    /**
     *
     * If table correlation names are supported, are they restricted to be
     * different from the names of the tables?
     *
     */
    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 34 fills supportsDifferentTableCorrelationNames.
	    if( databaseInfo.supportsDifferentTableCorrelationNames == null )
		{
			databaseInfo.executeSpecialQuery( 34 );
		}
	    return databaseInfo.supportsDifferentTableCorrelationNames;
	}
    }

    /**
     *
     * Are expressions in "ORDER BY" lists supported?
     *
     */
    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 35 fills supportsExpressionsInOrderBy.
	    if( databaseInfo.supportsExpressionsInOrderBy == null )
		{
			databaseInfo.executeSpecialQuery( 35 );
		}
	    return databaseInfo.supportsExpressionsInOrderBy;
	}
    }

    /**
     *
     * Can an "ORDER BY" clause use columns not in the SELECT?
     *
     */
    @Override
    public boolean supportsOrderByUnrelated() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 36 fills supportsOrderByUnrelated.
	    if( databaseInfo.supportsOrderByUnrelated == null )
		{
			databaseInfo.executeSpecialQuery( 36 );
		}
	    return databaseInfo.supportsOrderByUnrelated;

	}
    }

    /**
     *
     * Is some form of "GROUP BY" clause supported?
     *
     */
    @Override
    public boolean supportsGroupBy() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 37 fills supportsGroupBy; the related GROUP BY answers use queries 38 and
	    // 39 and are cached separately.
	    if( databaseInfo.supportsGroupBy == null )
		{
			databaseInfo.executeSpecialQuery( 37 );
		}
	    return databaseInfo.supportsGroupBy;
	}
    }

    /**
     *
     * Can a "GROUP BY" clause use columns not in the SELECT?
     *
     */
    @Override
    public boolean supportsGroupByUnrelated() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 38 fills supportsGroupByUnrelated.
	    if( databaseInfo.supportsGroupByUnrelated == null )
		{
			databaseInfo.executeSpecialQuery( 38 );
		}
	    return databaseInfo.supportsGroupByUnrelated;
	}
    }

    /**
     *
     * Can a "GROUP BY" clause add columns not in the SELECT
     * provided it specifies all the columns in the SELECT?
     *
     */
    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 39 fills supportsGroupByBeyondSelect.
	    if( databaseInfo.supportsGroupByBeyondSelect == null )
		{
			databaseInfo.executeSpecialQuery( 39 );
		}
	    return databaseInfo.supportsGroupByBeyondSelect;
	}
    }

    /**
     *
     * Is the escape character in "LIKE" clauses supported?
     *
     */
    @Override
    public boolean supportsLikeEscapeClause() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 40 fills supportsLikeEscapeClause.
	    if( databaseInfo.supportsLikeEscapeClause == null )
		{
			databaseInfo.executeSpecialQuery( 40 );
		}
	    return databaseInfo.supportsLikeEscapeClause;
	}
    }

    /**
     *
     * Are multiple ResultSets from a single execute supported?
     *
     */
    @Override
    public boolean supportsMultipleResultSets() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 41 fills supportsMultipleResultSets.
	    if( databaseInfo.supportsMultipleResultSets == null )
		{
			databaseInfo.executeSpecialQuery( 41 );
		}
	    return databaseInfo.supportsMultipleResultSets;
	}
    }

    /**
     *
     * Can we have multiple transactions open at once (on different
     * connections?)
     *
     */
    @Override
    public boolean supportsMultipleTransactions() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 42 fills supportsMultipleTransactions.
	    if( databaseInfo.supportsMultipleTransactions == null )
		{
			databaseInfo.executeSpecialQuery( 42 );
		}
	    return databaseInfo.supportsMultipleTransactions;
	}
    }

    /**
     *
     * Can columns be defined as non-nullable?
     *
     */
    @Override
    public boolean supportsNonNullableColumns() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 43 fills supportsNonNullableColumns.
	    if( databaseInfo.supportsNonNullableColumns == null )
		{
			databaseInfo.executeSpecialQuery( 43 );
		}
	    return databaseInfo.supportsNonNullableColumns;
	}
    }

    /**
     *
     * Is the ODBC Minimum SQL grammar supported?
     *
     */
    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 44; the three grammar levels use queries 44 to 46, each stored on its own
	    // field.
	    if( databaseInfo.supportsMinimumSQLGrammar == null )
		{
			databaseInfo.executeSpecialQuery( 44 );
		}
	    return databaseInfo.supportsMinimumSQLGrammar;
	}
    }

    /**
     *
     * Is the ODBC Core SQL grammar supported?
     *
     */
    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 45 fills supportsCoreSQLGrammar.
	    if( databaseInfo.supportsCoreSQLGrammar == null )
		{
			databaseInfo.executeSpecialQuery( 45 );
		}
	    return databaseInfo.supportsCoreSQLGrammar;
	}
    }

    /**
     *
     * Is the ODBC Extended SQL grammar supported?
     *
     */
    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 46 fills supportsExtendedSQLGrammar.
	    if( databaseInfo.supportsExtendedSQLGrammar == null )
		{
			databaseInfo.executeSpecialQuery( 46 );
		}
	    return databaseInfo.supportsExtendedSQLGrammar;
	}
    }

    /**
     *
     * Is the ANSI92 entry level SQL grammar supported?
     *
     */
    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 47; the ANSI92 levels use queries 47 to 49 with no check here that a
	    // higher level implies a lower one.
	    if( databaseInfo.supportsANSI92EntryLevelSQL == null )
		{
			databaseInfo.executeSpecialQuery( 47 );
		}
	    return databaseInfo.supportsANSI92EntryLevelSQL;
	}
    }

    /**
     *
     * Is the ANSI92 intermediate SQL grammar supported?
     *
     */
    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException
    {
	synchronized( connection ) 
	{
	    checkOpen();	    
	    // Special query 48 fills supportsANSI92IntermediateSQL.
	    if( databaseInfo.supportsANSI92IntermediateSQL == null )
		{
			databaseInfo.executeSpecialQuery( 48 );
		}
	    return databaseInfo.supportsANSI92IntermediateSQL;
	}
    }

    /**
     *
     * Is the ANSI92 full SQL grammar supported?
     *
     */
    @Override
    public boolean supportsANSI92FullSQL() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 49 fills supportsANSI92FullSQL.
	    if( databaseInfo.supportsANSI92FullSQL == null )
		{
			databaseInfo.executeSpecialQuery( 49 );
		}
	    return databaseInfo.supportsANSI92FullSQL;

	}
    }

    /**
     *
     * Is the SQL Integrity Enhancement Facility supported?
     *
     */
    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 50 fills supportsIntegrityEnhancementFacility.
	    if( databaseInfo.supportsIntegrityEnhancementFacility == null )
		{
			databaseInfo.executeSpecialQuery( 50 );
		}
	    return databaseInfo.supportsIntegrityEnhancementFacility;
	}
    }

    /**
     *
     * Is some form of outer join supported?
     *
     */
    @Override
    public boolean supportsOuterJoins() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 51; the outer join answers use queries 51 to 53.
	    if( databaseInfo.supportsOuterJoins == null )
		{
			databaseInfo.executeSpecialQuery( 51 );
		}
	    return databaseInfo.supportsOuterJoins;
	}
    }

    /**
     *
     * Are full nested outer joins supported?
     *
     */
    @Override
    public boolean supportsFullOuterJoins() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 52 fills supportsFullOuterJoins.
	    if( databaseInfo.supportsFullOuterJoins == null )
		{
			databaseInfo.executeSpecialQuery( 52 );
		}
	    return databaseInfo.supportsFullOuterJoins;
	}
    }

    /**
     *
     * Is some form of limited outer join supported?
     *
     */
    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 53 fills supportsLimitedOuterJoins.
	    if( databaseInfo.supportsLimitedOuterJoins == null )
		{
			databaseInfo.executeSpecialQuery( 53 );
		}
	    return databaseInfo.supportsLimitedOuterJoins;
	}
    }

    /**
     *
     * What is the database vendor's preferred term for "schema"?
     *
     */
    @Override
    public String getSchemaTerm() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // String field filled by special query 54; returned as null if the query leaves it unset.
	    if( databaseInfo.schemaTerm == null )
		{
			databaseInfo.executeSpecialQuery( 54 );
		}
	    return databaseInfo.schemaTerm;
	}
    }

    /**
     *
     * What is the database vendor's preferred term for "procedure"?
     *
     */
    @Override
    public String getProcedureTerm() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 55 fills procedureTerm.
	    if( databaseInfo.procedureTerm == null )
		{
			databaseInfo.executeSpecialQuery( 55 );
		}
	    return databaseInfo.procedureTerm;
	}
    }

    /**
     *
     * What is the database vendor's preferred term for "catalog"?
     *
     */
    @Override
    public String getCatalogTerm() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 56 fills catalogTerm.
	    if( databaseInfo.catalogTerm == null )
		{
			databaseInfo.executeSpecialQuery( 56 );
		}
	    return databaseInfo.catalogTerm;
	}
    }

    /**
     *
     * Does a catalog appear at the start of a qualified table name?
     * (Otherwise it appears at the end)
     *
     */
    @Override
    public boolean isCatalogAtStart() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 57 fills catalogAtStart; a null Boolean here throws on unboxing.
	    if( databaseInfo.catalogAtStart == null )
		{
			databaseInfo.executeSpecialQuery( 57 );
		}
	    return databaseInfo.catalogAtStart;
	}
    }

    /**
     *
     * What is the Catalog separator.
     *
     */
    @Override
    public String getCatalogSeparator() throws SQLException
    {
		synchronized( connection )
		{
			checkOpen();
		    // Special query 58 fills catalogSeparator; null is returned unchanged when unset.
		    if( databaseInfo.catalogSeparator == null )
			{
				databaseInfo.executeSpecialQuery( 58 );
			}
		    return databaseInfo.catalogSeparator;
		}	
    }

    /**
     *
     * Can a schema name be used in a data manipulation statement?
     *
     */
    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 59; queries 59 to 63 answer where schema names may appear.
	    if( databaseInfo.supportsSchemasInDataManipulation == null )
		{
			databaseInfo.executeSpecialQuery( 59 );
		}
	    return databaseInfo.supportsSchemasInDataManipulation;
	}
    }

    /**
     *
     * Can a schema name be used in a procedure call statement?
     *
     */
    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 60 fills supportsSchemasInProcedureCalls.
	    if( databaseInfo.supportsSchemasInProcedureCalls == null )
		{
			databaseInfo.executeSpecialQuery( 60 );
		}
	    return databaseInfo.supportsSchemasInProcedureCalls;
	}
    }

    /**
     *
     * Can a schema name be used in a table definition statement?
     *
     */
    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 61 fills supportsSchemasInTableDefinitions.
	    if( databaseInfo.supportsSchemasInTableDefinitions == null )
		{
			databaseInfo.executeSpecialQuery( 61 );
		}
	    return databaseInfo.supportsSchemasInTableDefinitions;
	}
    }

    /**
     *
     * Can a schema name be used in an index definition statement?
     *
     */
    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 62 fills supportsSchemasInIndexDefinitions.
	    if( databaseInfo.supportsSchemasInIndexDefinitions == null )
		{
			databaseInfo.executeSpecialQuery( 62 );
		}
	    return databaseInfo.supportsSchemasInIndexDefinitions;
	}
    }

    /**
     *
     * Can a schema name be used in a privilege definition statement?
     *
     */
    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 63 fills supportsSchemasInPrivilegeDefinitions.
	    if( databaseInfo.supportsSchemasInPrivilegeDefinitions == null )
		{
			databaseInfo.executeSpecialQuery( 63 );
		}
	    return databaseInfo.supportsSchemasInPrivilegeDefinitions;
	}
    }

    /**
     *
     * Can a catalog name be used in a data manipulation statement?
     *
     */
    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 64; queries 64 to 68 answer the same questions for catalog names.
	    if( databaseInfo.supportsCatalogsInDataManipulation == null )
		{
			databaseInfo.executeSpecialQuery( 64 );
		}
	    return databaseInfo.supportsCatalogsInDataManipulation;
	}
    }

    /**
     *
     * Can a catalog name be used in a procedure call statement?
     *
     */
    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 65 fills supportsCatalogsInProcedureCalls.
	    if( databaseInfo.supportsCatalogsInProcedureCalls == null )
		{
			databaseInfo.executeSpecialQuery( 65 );
		}
	    return databaseInfo.supportsCatalogsInProcedureCalls;
	}
    }

    /**
     *
     * Can a catalog name be used in a table definition statement?
     *
     */
    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 66 fills supportsCatalogsInTableDefinitions.
	    if( databaseInfo.supportsCatalogsInTableDefinitions == null )
		{
			databaseInfo.executeSpecialQuery( 66 );
		}
	    return databaseInfo.supportsCatalogsInTableDefinitions;
	}
    }

    /**
     *
     * Can a catalog name be used in an index definition statement?
     *
     */
    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 67 fills supportsCatalogsInIndexDefinitions.
	    if( databaseInfo.supportsCatalogsInIndexDefinitions == null )
		{
			databaseInfo.executeSpecialQuery( 67 );
		}
	    return databaseInfo.supportsCatalogsInIndexDefinitions;
	}
    }

    /**
     *
     * Can a catalog name be used in a privilege definition statement?
     *
     */
    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 68 fills supportsCatalogsInPrivilegeDefinitions.
	    if( databaseInfo.supportsCatalogsInPrivilegeDefinitions == null )
		{
			databaseInfo.executeSpecialQuery( 68 );
		}
	    return databaseInfo.supportsCatalogsInPrivilegeDefinitions;
	}
    }

    /**
     *
     * Is positioned DELETE supported?
     *
     */
    @Override
    public boolean supportsPositionedDelete() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 69 fills supportsPositionedDelete.
	    if( databaseInfo.supportsPositionedDelete == null )
		{
			databaseInfo.executeSpecialQuery( 69 );
		}
	    return databaseInfo.supportsPositionedDelete;
	}
    }

    /**
     *
     * Is positioned UPDATE supported?
     *
     */
    @Override
    public boolean supportsPositionedUpdate() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 70 fills supportsPositionedUpdate.
	    if( databaseInfo.supportsPositionedUpdate == null )
		{
			databaseInfo.executeSpecialQuery( 70 );
		}
	    return databaseInfo.supportsPositionedUpdate;
	}
    }

    /**
     *
     * Is SELECT for UPDATE supported?
     *
     */
    @Override
    public boolean supportsSelectForUpdate() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 71 fills supportsSelectForUpdate.
	    if( databaseInfo.supportsSelectForUpdate == null )
		{
			databaseInfo.executeSpecialQuery( 71 );
		}
	    return databaseInfo.supportsSelectForUpdate;
	}
    }

    /**
     *
     * Are stored procedure calls using the stored procedure
     * escape syntax supported?
     *
     */
    @Override
    public boolean supportsStoredProcedures() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 72 fills supportsStoredProcedures.
	    if( databaseInfo.supportsStoredProcedures == null )
		{
			databaseInfo.executeSpecialQuery( 72 );
		}
	    return databaseInfo.supportsStoredProcedures;
	}
    }

    /**
     *
     * Are subqueries in comparison expressions supported?
     *
     */
    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 73; the four subquery contexts use queries 73 to 76.
	    if( databaseInfo.supportsSubqueriesInComparisons == null )
		{
			databaseInfo.executeSpecialQuery( 73 );
		}
	    return databaseInfo.supportsSubqueriesInComparisons;
	}
    }

    /**
     *
     * Are subqueries in 'exists' expressions supported?
     *
     */
    @Override
    public boolean supportsSubqueriesInExists() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 74 fills supportsSubqueriesInExists.
	    if( databaseInfo.supportsSubqueriesInExists == null )
		{
			databaseInfo.executeSpecialQuery( 74 );
		}
	    return databaseInfo.supportsSubqueriesInExists;
	}
    }

    /**
     *
     * Are subqueries in 'in' statements supported?
     *
     */
    @Override
    public boolean supportsSubqueriesInIns() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 75 fills supportsSubqueriesInIns.
	    if( databaseInfo.supportsSubqueriesInIns == null )
		{
			databaseInfo.executeSpecialQuery( 75 );
		}
	    return databaseInfo.supportsSubqueriesInIns;
	}
    }

    /**
     *
     * Are subqueries in quantified expressions supported?
     *
     */
    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 76 fills supportsSubqueriesInQuantifieds.
	    if( databaseInfo.supportsSubqueriesInQuantifieds == null )
		{
			databaseInfo.executeSpecialQuery( 76 );
		}
	    return databaseInfo.supportsSubqueriesInQuantifieds;
	}
    }

    /**
     *
     * Are correlated subqueries supported?
     *
     */
    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 77 fills supportsCorrelatedSubqueries.
	    if( databaseInfo.supportsCorrelatedSubqueries == null )
		{
			databaseInfo.executeSpecialQuery( 77 );
		}
	    return databaseInfo.supportsCorrelatedSubqueries;
	}
    }

    /**
     *
     * Is SQL UNION supported?
     *
     */
    @Override
    public boolean supportsUnion() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 78 fills supportsUnion.
	    if( databaseInfo.supportsUnion == null )
		{
			databaseInfo.executeSpecialQuery( 78 );
		}
	    return databaseInfo.supportsUnion;
	}
    }

    /**
     *
     * Is SQL UNION ALL supported?
     *
     */
    @Override
    public boolean supportsUnionAll() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 79 fills supportsUnionAll.
	    if( databaseInfo.supportsUnionAll == null )
		{
			databaseInfo.executeSpecialQuery( 79 );
		}
	    return databaseInfo.supportsUnionAll;
	}
    }

    /**
     *
     * Can cursors remain open across commits?
     *
     */
    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException
    {
	// Derived from the result set holdability.
	return getResultSetHoldability() == ResultSet.HOLD_CURSORS_OVER_COMMIT? true : false;
    }

    /**
     *
     * Can cursors remain open across rollbacks?
     *
     */
    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 81 fills the rollback answer; the commit counterpart above is not cached
	    // and instead compares getResultSetHoldability with HOLD_CURSORS_OVER_COMMIT on each call.
	    if( databaseInfo.supportsOpenCursorsAcrossRollback == null )
		{
			databaseInfo.executeSpecialQuery( 81 );
		}
	    return databaseInfo.supportsOpenCursorsAcrossRollback;
	}
    }

    /**
     *
     * Can statements remain open across commits?
     *
     */
    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 82 fills supportsOpenStatementsAcrossCommit.
	    if( databaseInfo.supportsOpenStatementsAcrossCommit == null )
		{
			databaseInfo.executeSpecialQuery( 82 );
		}
	    return databaseInfo.supportsOpenStatementsAcrossCommit;
	}
    }

    /**
     *
     * Can statements remain open across rollbacks?
     *
     */
    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 83 fills supportsOpenStatementsAcrossRollback.
	    if( databaseInfo.supportsOpenStatementsAcrossRollback == null )
		{
			databaseInfo.executeSpecialQuery( 83 );
		}
	    return databaseInfo.supportsOpenStatementsAcrossRollback;
	}
    }

    /**
     *
     * How many hex characters can you have in an inline binary literal?
     *
     */
    @Override
    public int getMaxBinaryLiteralLength() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Integer field filled by special query 84; unboxing a null result throws
	    // NullPointerException.
	    if( databaseInfo.maxBinaryLiteralLength == null )
		{
			databaseInfo.executeSpecialQuery( 84 );
		}
	    return databaseInfo.maxBinaryLiteralLength;
	}
    }

    /**
     *
     * What is the maximum length for a character literal?
     *
     */
    @Override
    public int getMaxCharLiteralLength() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 85 fills maxCharLiteralLength.
	    if( databaseInfo.maxCharLiteralLength == null )
		{
			databaseInfo.executeSpecialQuery( 85 );
		}
	    return databaseInfo.maxCharLiteralLength;
	}
    }

    /**
     *
     * What is the maximum number of characters allowed in a column name?
     *
     */
    @Override
    public int getMaxColumnNameLength() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 86 fills maxColumnNameLength.
	    if( databaseInfo.maxColumnNameLength == null )
		{
			databaseInfo.executeSpecialQuery( 86 );
		}
	    return databaseInfo.maxColumnNameLength;
	}
    }

    /**
     *
     * What is maximum number of columns allowed in a group by?
     *
     */
    @Override
    public int getMaxColumnsInGroupBy() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 87; queries 87 to 91 give the column-count limits, each cached separately.
	    if( databaseInfo.maxColumnsInGroupBy == null )
		{
			databaseInfo.executeSpecialQuery( 87 );
		}
	    return databaseInfo.maxColumnsInGroupBy;
	}
    }

    /**
     *
     * What is maximum number of columns allowed in an index?
     *
     */
    @Override
    public int getMaxColumnsInIndex() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 88 fills maxColumnsInIndex.
	    if( databaseInfo.maxColumnsInIndex == null )
		{
			databaseInfo.executeSpecialQuery( 88 );
		}
	    return databaseInfo.maxColumnsInIndex;
	}
    }

    /**
     *
     * What is maximum number of columns allowed in an order by?
     *
     */
    @Override
    public int getMaxColumnsInOrderBy() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 89 fills maxColumnsInOrderBy.
	    if( databaseInfo.maxColumnsInOrderBy == null )
		{
			databaseInfo.executeSpecialQuery( 89 );
		}
	    return databaseInfo.maxColumnsInOrderBy;
	}
    }

    /**
     *
     * What is maximum number of columns allowed in a select?
     *
     */
    @Override
    public int getMaxColumnsInSelect() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 90 fills maxColumnsInSelect.
	    if( databaseInfo.maxColumnsInSelect == null )
		{
			databaseInfo.executeSpecialQuery( 90 );
		}
	    return databaseInfo.maxColumnsInSelect;
	}
    }

    /**
     *
     * What is maximum number of columns allowed in a table?
     *
     */
    @Override
    public int getMaxColumnsInTable() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 91 fills maxColumnsInTable.
	    if( databaseInfo.maxColumnsInTable == null )
		{
			databaseInfo.executeSpecialQuery( 91 );
		}
	    return databaseInfo.maxColumnsInTable;
	}
    }

    /**
     *
     * How many active connections can we have at a time to this database?
     *
     */
    @Override
    public int getMaxConnections() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 92 fills maxConnections; returned as stored, with no remapping.
	    if( databaseInfo.maxConnections == null )
		{
			databaseInfo.executeSpecialQuery( 92 );
		}
	    return databaseInfo.maxConnections;
	}
    }

    /**
     *
     * What is the maximum cursor name length?
     *
     */
    @Override
    public int getMaxCursorNameLength() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 93 fills maxCursorNameLength.
	    if( databaseInfo.maxCursorNameLength == null )
		{
			databaseInfo.executeSpecialQuery( 93 );
		}
	    return databaseInfo.maxCursorNameLength;
	}
    }

    /**
     *
     * Retrieves the maximum number of bytes for an index, including all
     * of the parts of the index.
     *
     */
    @Override
    public int getMaxIndexLength() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 94 fills maxIndexLength.
	    if( databaseInfo.maxIndexLength == null )
		{
			databaseInfo.executeSpecialQuery( 94 );
		}
	    return databaseInfo.maxIndexLength;
	}
    }

    /**
     *
     * What is the maximum length allowed for a schema name?
     *
     */
    @Override
    public int getMaxSchemaNameLength() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 95 fills maxSchemaNameLength.
	    if( databaseInfo.maxSchemaNameLength == null )
		{
			databaseInfo.executeSpecialQuery( 95 );
		}
	    return databaseInfo.maxSchemaNameLength;
	}
    }

    /**
     *
     * What is the maximum length of a procedure name?
     *
     */
    @Override
    public int getMaxProcedureNameLength() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 96 fills maxProcedureNameLength.
	    if( databaseInfo.maxProcedureNameLength == null )
		{
			databaseInfo.executeSpecialQuery( 96 );
		}
	    return databaseInfo.maxProcedureNameLength;
	}
    }

    /**
     *
     * What is the maximum length of a catalog name?
     *
     */
    @Override
    public int getMaxCatalogNameLength() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 97 fills maxCatalogNameLength.
	    if( databaseInfo.maxCatalogNameLength == null )
		{
			databaseInfo.executeSpecialQuery( 97 );
		}
	    return databaseInfo.maxCatalogNameLength;
	}
    }

    /**
     *
     * What is the maximum length of a single row?
     *
     */
    @Override
    public int getMaxRowSize() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 98 fills maxRowSize.
	    if( databaseInfo.maxRowSize == null )
		{
			databaseInfo.executeSpecialQuery( 98 );
		}
	    return databaseInfo.maxRowSize;
	}
    }

    /**
     *
     * Does the getMaxRowSize include blobs?
     *
     */
    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 99 fills maxRowSizeIncludesBlobs.
	    if( databaseInfo.maxRowSizeIncludesBlobs == null )
		{
			databaseInfo.executeSpecialQuery( 99 );
		}
	    return databaseInfo.maxRowSizeIncludesBlobs;
	}
    }

    /**
     *
     * What is the maximum length of a SQL statement?
     *
     */
    @Override
    public int getMaxStatementLength() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 100 fills maxStatementLength.
	    if( databaseInfo.maxStatementLength == null )
		{
			databaseInfo.executeSpecialQuery( 100 );
		}
	    return databaseInfo.maxStatementLength;
	}
    }

    /**
     *
     * How many active statements can we have open at one time to this
     * database.
     *
     */
    @Override
    public int getMaxStatements() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 101 fills maxStatements.
	    if( databaseInfo.maxStatements == null )
		{
			databaseInfo.executeSpecialQuery( 101 );
		}
	    // A stored 1 is reported as 0 while any other value passes through: 1 gives 0, 5 gives 5,
	    // 0 stays 0; the cached field itself keeps the 1.
	    return databaseInfo.maxStatements == 1? 0 : databaseInfo.maxStatements;
	}
    }

    /**
     *
     * What is the maximum length of a table name?
     *
     */
    @Override
    public int getMaxTableNameLength() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 102 fills maxTableNameLength.
	    if( databaseInfo.maxTableNameLength == null )
		{
			databaseInfo.executeSpecialQuery( 102 );
		}
	    return databaseInfo.maxTableNameLength;
	}
    }

    /**
     *
     * What is the maximum number of tables allowed in a select?
     *
     */
    @Override
    public int getMaxTablesInSelect() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 103 fills maxTablesInSelect.
	    if( databaseInfo.maxTablesInSelect == null )
		{
			databaseInfo.executeSpecialQuery( 103 );
		}
	    return databaseInfo.maxTablesInSelect;
	}
    }

    /**
     *
     * What is the maximum length of a user name?
     *
     */
    @Override
    public int getMaxUserNameLength() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 104 fills maxUserNameLength.
	    if( databaseInfo.maxUserNameLength == null )
		{
			databaseInfo.executeSpecialQuery( 104 );
		}
	    return databaseInfo.maxUserNameLength;
	}
    }

    /**
     *
     * What is the database's default transaction isolation level?
     *
     */
    @Override
    public int getDefaultTransactionIsolation() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    // Special query 105 fills defaultTransactionIsolation, returned as the stored int with no
	    // mapping.
	    if( databaseInfo.defaultTransactionIsolation == null )
		{
			databaseInfo.executeSpecialQuery( 105 );
		}
	    return databaseInfo.defaultTransactionIsolation;
	}
    }

    /**
     *
     * Are transactions supported?  If not, commit is a noop and the
     * isolation level is TRANSACTION_NONE.
     *
     */
    @Override
    public boolean supportsTransactions() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Special query 106 fills supportsTransactions; the per-level checks below use separate
	    // queries.
	    if( databaseInfo.supportsTransactions == null )
		{
			databaseInfo.executeSpecialQuery( 106 );
		}
	    return databaseInfo.supportsTransactions;
	}
    }

    /**
     *
     * Does the database support the given transaction isolation level?
     *  @see Connection
     */
    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Each level has its own cached field and query; only TRANSACTION_NONE gets a fallback
	    // when its query leaves the field unset.
	    switch(level) {
	    	case Connection.TRANSACTION_NONE:
			    if( databaseInfo.supportsTransactionNone == null )
				{
					// Uses query id 154, the same id getSQLStateType sends.
					databaseInfo.executeSpecialQuery( 154 );
					// If the query did not set the field, false is stored, so later calls return
					// false without running query 154 again.
					if (databaseInfo.supportsTransactionNone == null)
						databaseInfo.supportsTransactionNone = Boolean.FALSE;
				}
	    		return databaseInfo.supportsTransactionNone;
	    	case Connection.TRANSACTION_READ_UNCOMMITTED:
			    if( databaseInfo.supportsReadUncommitted == null )
				{
					// READ_UNCOMMITTED uses query 108 while READ_COMMITTED uses 107; the ids are
					// not in level order, so keep each pairing when editing.
					databaseInfo.executeSpecialQuery( 108 );
				}
	    		// Unlike TRANSACTION_NONE, a null left by query 108 is unboxed and throws
	    		// NullPointerException.
	    		return databaseInfo.supportsReadUncommitted;
	    	case Connection.TRANSACTION_READ_COMMITTED:
			    if( databaseInfo.supportsReadCommitted == null )
				{
					databaseInfo.executeSpecialQuery( 107 );
				}

	    		return databaseInfo.supportsReadCommitted;
	    	case Connection.TRANSACTION_REPEATABLE_READ:
			    if( databaseInfo.supportsRepeatableRead == null )
				{
					databaseInfo.executeSpecialQuery( 109 );
				}
	    		return databaseInfo.supportsRepeatableRead;
	    	case Connection.TRANSACTION_SERIALIZABLE:
			    if( databaseInfo.supportsSerializable == null )
				{
					databaseInfo.executeSpecialQuery( 110 );
				}
	    		return databaseInfo.supportsSerializable;
	    	// Any other level value returns false without an error, whereas the result set type
	    	// checks further down throw 6002 for unknown codes.
	    	default:
	    		return false;
	    }
	}
    }

    /**
     *
     * Are both data definition and data manipulation statements
     * within a transaction supported?
     */
    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();	    
	    if( databaseInfo.supportsDataDefinitionAndDataManipulationTransactions == null )
		{
			// Special query 111 fills supportsDataDefinitionAndDataManipulationTransactions.
			databaseInfo.executeSpecialQuery( 111 );
		}
	    return databaseInfo.supportsDataDefinitionAndDataManipulationTransactions;
	}
    }

    /**
     *
     * Are only data manipulation statements within a transaction
     * supported?
     */
    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    if( databaseInfo.supportsDataManipulationTransactionsOnly == null )
		{
			// Special query 112 fills supportsDataManipulationTransactionsOnly.
			databaseInfo.executeSpecialQuery( 112 );
		}
	    return databaseInfo.supportsDataManipulationTransactionsOnly;
	}
    }

    /**
     * Does a data definition statement within a transaction force the
     * transaction to commit?
     */
    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    if( databaseInfo.dataDefinitionCausesTransactionCommit == null )
		{
			// Special query 113 fills dataDefinitionCausesTransactionCommit.
			databaseInfo.executeSpecialQuery( 113 );
		}
	    return databaseInfo.dataDefinitionCausesTransactionCommit;
	}
    }

    /**
     *
     * Is a data definition statement within a transaction ignored?
     */
    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    if( databaseInfo.dataDefinitionIgnoredInTransactions == null )
		{
			// Special query 114 fills dataDefinitionIgnoredInTransactions.
			databaseInfo.executeSpecialQuery( 114 );
		}
	    return databaseInfo.dataDefinitionIgnoredInTransactions;
	}
    }

    /** Filter and order for getProcedures. */
    private final static int[] procedureFilterIds = new int[] { 1, 2, 3 };
    /**
     * Position-matched with procedureFilterIds and the filter values: false for the catalog and
     * true for the schema and procedure name patterns.
     */
    private final static boolean[] procedureFilterNulls =
    new boolean[] { false, true, true };
    /**
     * The ids are the 1-based positions of PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME and
     * SPECIFIC_NAME in columnDefs(5).
     */
    private final static int[] procedureOrder =
    new int[] { 1, 2, 3, 9 };

    /**
     * Gets a description of the stored procedures available in a
     * catalog.
     */
    @Override
    public ResultSet getProcedures( String catalog, String schemaPattern,
		    String procedureNamePattern) throws SQLException
	{
		// Declared outside the lock so the result can be returned after the synchronized block
		// ends.
		ResultSet proceduresResult;
		synchronized( connection )
		{
		    checkOpen();
		    // Build the filter list
		    Object filterValues[] = new Object[3];
		    filterValues[0] = catalog;
		    filterValues[1] = schemaPattern;
		    filterValues[2] = procedureNamePattern;
		    // Filter ids, values and null flags are parallel arrays; index 0 pairs id 1, the
		    // catalog and false. Every array must keep the same length and order.
		    ResultFilter resultFilter = new ResultFilter(procedureFilterIds,
	                                         filterValues,
	                                         procedureFilterNulls,
	                                         quoteIdentifiers());
	
		    // Build the row order.
		    RowOrder rowOrder = new RowOrder( procedureOrder );
	
		    // Determine what fields we are returning.
		    ColumnList columnDefinitions = newColumnSet(5);
	
		    // Try and get the result set from the factory.
		    AbstractResultSet rows = databaseInfo.getMetaDataRows( 5, resultFilter, rowOrder, columnDefinitions );
		    // If we couldn't get the result from the factory, create a query
		    // string.
		    String query = (rows != null) ? null : databaseInfo.getMetaDataQuery( 5, resultFilter, rowOrder );
	
		    // The statement is created whichever path provides the rows, since executeMetaData on
		    // it serves both the ready-rows and the query case.
		    BaseStatement st = (BaseStatement)connection.createStatement();
		    // When the ColumnMap offers neither rows nor a query, an EmptyResultSource gives the
		    // caller an empty result with the table 5 columns instead of failing.
		    if( rows == null && query == null )
			rows = new EmptyResultSource();
		    // Exactly one of query and rows is normally non-null here: rows when the factory
		    // answered, otherwise the query, otherwise the empty source.
		    proceduresResult = st.executeMetaData( query, columnDefinitions, 5, resultFilter, rowOrder, rows );
		}
		return proceduresResult;
    }


    @Override
    public ResultSet getProcedureColumns( String catalog, String schemaPattern,
				 String procedureNamePattern,
				 String columnNamePattern) throws SQLException
    {
	synchronized( connection )
	{
	    // Follows the same rows, then query, then empty-source sequence as getProcedures, for
	    // table id 6.
	    checkOpen();
	    // Decide if the names need to read as case sensitive.
	    Object filterValues[] = new Object[4];
	    filterValues[0] = catalog;
	    filterValues[1] = schemaPattern;
	    filterValues[2] = procedureNamePattern;
	    filterValues[3] = columnNamePattern;
	    // The catalog flag is false and the three pattern flags are true, matching the pattern
	    // arguments by position.
	    boolean filterNulls[] = { false, true, true, true };
	    int filterIds[] = { 1, 2, 3, 4 };
	    ResultFilter filter = new ResultFilter( filterIds,
			    filterValues,
			    filterNulls,
			    quoteIdentifiers() );
	    // Order ids are the positions of PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME and
	    // SPECIFIC_NAME (20th of 20) in columnDefs(6).
	    int orderIds[] = { 1, 2, 3, 20 };
	    RowOrder order = new RowOrder( orderIds );
	    ColumnList columns = newColumnSet(6);
	    AbstractResultSet rows = databaseInfo.getMetaDataRows( 6, filter, order, columns );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 6, filter, order );
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    return st.executeMetaData
		( query, columns, 6, filter, order, rows );
	}
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern,
     String tableNamePattern, String types[] ) throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Decide if the names need to read as case sensitive.
	    Object filterValues[] = new Object[4];
	    filterValues[0] = catalog;
	    filterValues[1] = schemaPattern;
	    filterValues[2] = tableNamePattern;
	    // The types argument is a String[] placed under filter id 4, unlike the three String
	    // values before it; a null array is passed through as is.
	    filterValues[3] = types;
	    // Only the schema and table name patterns are flagged true; the catalog and the types
	    // array are false.
	    boolean filterNulls[] = { false, true, true, false };
	    int filterIds[] = { 1, 2, 3, 4 };
	    ResultFilter filter = new ResultFilter( filterIds,
			    filterValues,
			    filterNulls,
			    quoteIdentifiers() );
	    // Sorts by TABLE_TYPE first, then TABLE_CAT, TABLE_SCHEM and TABLE_NAME, which are
	    // positions 4, 1, 2 and 3 in columnDefs(1).
	    int orderIds[] = { 4, 1, 2, 3 };
	    RowOrder order = new RowOrder( orderIds );
	    ColumnList columns = newColumnSet(1);
	    AbstractResultSet rows = databaseInfo.getMetaDataRows( 1, filter, order, columns );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 1, filter, order );
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    // Only getTables and getColumns hand the ColumnMap to the statement before executing.
	    st.setColumnMap( databaseInfo );
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    
	    return st.executeMetaData( query, columns, 1, filter, order, rows );
	}
    }

    @Override
    public ResultSet getSchemas() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Positions 2 then 1 of columnDefs(15) order by TABLE_CATALOG and then TABLE_SCHEM.
	    int orderIds[] = { 2, 1 };
	    RowOrder order = new RowOrder( orderIds );
	    ColumnList columns = newColumnSet(15);
	    // No filter is built, so the ColumnMap receives null for it and every schema is asked for.
	    AbstractResultSet rows = databaseInfo.getMetaDataRows( 15, null, order, columns );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 15, null, order );
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    return st.executeMetaData
		( query, columns, 15, null, order, rows );
	}
    }

    @Override
    public ResultSet getCatalogs() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Single order key: TABLE_CAT, the only column of table 8.
	    int orderIds[] = { 1 };
	    RowOrder order = new RowOrder( orderIds );
	    ColumnList columns = newColumnSet(8);
	    AbstractResultSet rows = databaseInfo.getMetaDataRows( 8, null, order, columns );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 8, null, order );
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    return st.executeMetaData
		( query, columns, 8, null, order, rows );
	}
    }

    @Override
    public ResultSet getTableTypes() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    ColumnList columns = newColumnSet(4);
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    // Table types come as a CursorResult from their own ColumnMap method rather than from
	    // getMetaDataRows.
	    CursorResult rows = databaseInfo.getTableTypeRows();
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 4, null, null );
	    // When getTableTypeRows returns null the rows argument is null and only the query is
	    // passed; no EmptyResultSource is substituted here, unlike most catalog methods.
	    return st.executeMetaData( query, columns, 4, null, null, rows == null ? null : new CursorResultSource( rows ) );
	}
    }

    @Override
    public ResultSet getColumns( String catalog, String schemaPattern,
			String tableNamePattern, String columnNamePattern)
    throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Decide if the names need to read as case sensitive.
	    Object filterValues[] = new Object[4];
	    filterValues[0] = catalog;
	    filterValues[1] = schemaPattern;
	    filterValues[2] = tableNamePattern;
	    filterValues[3] = columnNamePattern;
	    // Catalog must match exactly while schema, table and column arguments are flagged as
	    // patterns by the true entries.
	    boolean filterNulls[] = { false, true, true, true };
	    int filterIds[] = { 1, 2, 3, 4 };
	    ResultFilter filter = new ResultFilter( filterIds,
			    filterValues,
			    filterNulls,
			    quoteIdentifiers() );
	    // Order ids point at TABLE_CAT, TABLE_SCHEM, TABLE_NAME and ORDINAL_POSITION, positions 1
	    // to 3 and 17 in columnDefs(2).
	    int orderIds[] = { 1, 2, 3, 17 };
	    RowOrder order = new RowOrder( orderIds );
	    ColumnList columns = newColumnSet(2);
	    // In compatibility mode the column at index 22 of this call's list is retyped VARCHAR;
	    // newColumnSet built fresh ColumnInfo objects, so the shared columnDefs(2) array keeps its
	    // SMALLINT entry for later calls.
	    if (connection.compatibilityMode)
			columns.getColumn(22).setType(java.sql.Types.VARCHAR);
	    AbstractResultSet rows = databaseInfo.getMetaDataRows( 2, filter, order, columns );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 2, filter, order );
	    BaseStatement st =
		(BaseStatement)connection.createStatement();
	    // The ColumnMap is attached so the statement can consult it when producing the column
	    // rows, as getTables also does.
	    st.setColumnMap( databaseInfo );
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    return
		st.executeMetaData( query, columns, 2, filter, order, rows );
	}
    }

    @Override
    public ResultSet getColumnPrivileges( String catalog, String schema,
				 String table, String columnNamePattern)
    throws SQLException
    {
	synchronized( connection )
	{
	    // Lock and open check come before argument validation, so a closed connection reports 6009
	    // even when all arguments are null.
	    checkOpen();
	    // Check if a table has been passed in.
	    if( catalog == null && table == null && schema == null &&
		    columnNamePattern == null )
		throw exceptions.createArgs(6002, new String[] { "getColumnPrivileges"} );
	    // Decide if the names need to read as case sensitive.
	    Object filterValues[] = new Object[4];
	    filterValues[0] = catalog;
	    filterValues[1] = schema;
	    filterValues[2] = table;
	    filterValues[3] = columnNamePattern;
	    // Catalog, schema and table are exact values (false) and only the column name is a pattern
	    // (true).
	    boolean filterNulls[] = { false, false, false, true };
	    int filterIds[] = { 1, 2, 3, 4 };
	    ResultFilter filter = new ResultFilter( filterIds,
			    filterValues,
			    filterNulls,
			    quoteIdentifiers() );
	    // Orders by COLUMN_NAME then PRIVILEGE, positions 4 and 7 in columnDefs(9).
	    int orderIds[] = { 4, 7 };
	    RowOrder order = new RowOrder( orderIds );
	    ColumnList columns = newColumnSet(9);
	    AbstractResultSet rows = databaseInfo.getMetaDataRows( 9, filter, order, columns );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 9, filter, order );
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    return st.executeMetaData
		( query, columns, 9, filter, order, rows );
	}
    }

    @Override
    public ResultSet getTablePrivileges( String catalog, String schemaPattern,
		 String tableNamePattern) throws SQLException
    {
        synchronized( connection )
        {
            checkOpen();
            // Decide if the names need to read as case sensitive.
            Object filterValues[] = new Object[3];
            filterValues[0] = catalog;
            filterValues[1] = schemaPattern;
            filterValues[2] = tableNamePattern;
            // Unlike getColumnPrivileges, no argument check is made: all three may be null, with
            // schema and table name treated as patterns.
            boolean filterNulls[] = { false, true, true };
            int filterIds[] = { 1, 2, 3 };
            ResultFilter filter = new ResultFilter( filterIds,
                            filterValues,
                            filterNulls,
                            quoteIdentifiers() );
            // Positions 1, 2, 3 and 6 of columnDefs(16): TABLE_CAT, TABLE_SCHEM, TABLE_NAME and
            // PRIVILEGE.
            int orderIds[] = { 1, 2, 3, 6 };
            RowOrder order = new RowOrder( orderIds );
            ColumnList columns = newColumnSet(16);
            AbstractResultSet rows = databaseInfo.getMetaDataRows(16, filter, order, columns);
            String query = (rows != null) ? null :
                databaseInfo.getMetaDataQuery(16, filter, order);
            BaseStatement st = (BaseStatement)connection.createStatement();
            if( rows == null && query == null )
                rows = new EmptyResultSource();
            return st.executeMetaData
                ( query, columns, 16, filter, order, rows );
        }
    }

    @Override
    public ResultSet getBestRowIdentifier( String catalog, String schema,
			 String table, int scope, boolean nullable )
    throws SQLException
    {
	synchronized( connection )
	{
	    // Validates scope against the DatabaseMetaData constants bestRowTemporary (0) through
	    // bestRowSession (2); scope 3 or -1, or a null table, raises 6002 with the method name.
	    checkOpen();
	    // Check for a table name and correct scope. If no table name or
	    // unrecognised scope then throw an exception.
	    if( ((scope < bestRowTemporary) ||
			(scope > bestRowSession) ) ||
			table == null )
		throw exceptions.createArgs(6002, new String[] {"getBestRowIdentifier"} );
	    Object filterValues[] = new Object[5];
	    filterValues[0] = catalog;
	    filterValues[1] = schema;
	    filterValues[2] = table;
	    // Scope and the nullable flag travel as boxed filter values beside the names, under filter
	    // ids 1 and 12.
	    filterValues[3] = new Integer( scope );
	    filterValues[4] = new Boolean( nullable );
	    boolean filterNulls[] = { false, false, false, false, false };
	    // Uses filter ids 9, 10 and 11 for catalog, schema and table, a different numbering from
	    // the 1, 2, 3 used by getTables and getColumns.
	    int filterIds[] = { 9, 10, 11, 1, 12 };
	    ResultFilter filter = new ResultFilter( filterIds,
			    filterValues,
			    filterNulls,
			    quoteIdentifiers() );
	    int orderIds[] = { 1 };
	    RowOrder order = new RowOrder( orderIds );
	    // The column list is passed as null here, and built only afterwards, so any extra columns
	    // added below are not seen by getMetaDataRows.
	    AbstractResultSet rows =
		databaseInfo.getMetaDataRows( 7, filter, order, null );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 7, filter, order );
	    ColumnList columns = newColumnSet(7);
	    // When the filter holds values, four more columns are appended after the eight from
	    // columnDefs(7), giving twelve: TABLE_CAT, TABLE_SCHEM, TABLE_NAME and NULLABLE.
	    if( !filter.isEmpty() )
		{
		    // We need to add a pseudo column that refers back to the table.
		    ColumnInfo column = new ColumnInfo( java.sql.Types.VARCHAR );
		    column.label = "TABLE_CAT";
		    column.name = "TABLE_CAT";
		    // Each added column gets the same flag defaults newColumnSet applies, so its VARCHAR
		    // or BIT settings match the standard columns.
		    applyColumnFlags( column );
		    columns.addColumn( column );
		    column = new ColumnInfo( java.sql.Types.VARCHAR );
		    column.label = "TABLE_SCHEM";
		    column.name = "TABLE_SCHEM";
		    applyColumnFlags( column );
		    columns.addColumn( column );
		    column = new ColumnInfo( java.sql.Types.VARCHAR );
		    column.label = "TABLE_NAME";
		    column.name = "TABLE_NAME";
		    applyColumnFlags( column );
		    columns.addColumn( column );
		    column = new ColumnInfo( java.sql.Types.BIT );
		    column.label = "NULLABLE";
		    column.name = "NULLABLE";
		    applyColumnFlags( column );
		    columns.addColumn( column );
		}
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    return st.executeMetaData
		( query, columns, 7, filter, order, rows );
	}
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema,
			     String table)
    throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    Object filterValues[] = new Object[3];
	    filterValues[0] = catalog;
	    filterValues[1] = schema;
	    filterValues[2] = table;
	    boolean filterNulls[] = { false, false, false };
	    // Same 9, 10, 11 filter numbering as getBestRowIdentifier, but no null check on the table
	    // and no scope or nullable values.
	    int filterIds[] = { 9, 10, 11 };
	    ResultFilter filter = new ResultFilter( filterIds,
			    filterValues,
			    filterNulls,
			    quoteIdentifiers() );
	    // An empty order array: the RowOrder carries no sort keys for this table.
	    int orderIds[] = {};
	    RowOrder order = new RowOrder( orderIds );
	    AbstractResultSet rows =
		databaseInfo.getMetaDataRows( 18, filter, order, null );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 18, filter, order );
	    // Table 18 reuses the eight best-row definitions; with a non-empty filter three table-name
	    // columns follow, eleven in total.
	    ColumnList columns = newColumnSet(18);
	    if( !filter.isEmpty() )
		{
		    // We need to add a pseudo column that refers back to the table.
		    ColumnInfo column = new ColumnInfo( java.sql.Types.VARCHAR );
		    column.label = "TABLE_CAT";
		    column.name = "TABLE_CAT";
		    applyColumnFlags( column );
		    columns.addColumn( column );
		    column = new ColumnInfo( java.sql.Types.VARCHAR );
		    column.label = "TABLE_SCHEM";
		    column.name = "TABLE_SCHEM";
		    applyColumnFlags( column );
		    columns.addColumn( column );
		    column = new ColumnInfo( java.sql.Types.VARCHAR );
		    column.label = "TABLE_NAME";
		    column.name = "TABLE_NAME";
		    applyColumnFlags( column );
		    columns.addColumn( column );
		}
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    return st.executeMetaData
		( query, columns, 18, filter, order, rows );
	}
    }

    @Override
    public ResultSet getPrimaryKeys( String catalog, String schema,
			 String table ) throws SQLException
    {
	synchronized( connection )
	{
	    // All three being null raises 6002; any single non-null argument lets the call proceed.
	    checkOpen();
	    // Check if a table has been passed in.
	    if( catalog == null && table == null && schema == null)
		throw exceptions.createArgs(6002, new String[] {"getPrimaryKeys"} );
	    Object filterValues[] = new Object[3];
	    filterValues[0] = catalog;
	    filterValues[1] = schema;
	    filterValues[2] = table;
	    boolean filterNulls[] = { false, false, false };
	    int filterIds[] = { 1, 2, 3 };
	    ResultFilter filter = new ResultFilter( filterIds,
			    filterValues,
			    filterNulls,
			    quoteIdentifiers() );
	    // Orders by COLUMN_NAME, position 4 of columnDefs(14).
	    int orderIds[] = { 4 };
	    RowOrder order = new RowOrder( orderIds );
	    ColumnList columns = newColumnSet(14);
	    AbstractResultSet rows =
		databaseInfo.getMetaDataRows( 14, filter, order, columns );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 14, filter, order );
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    return st.executeMetaData
		( query, columns, 14, filter, order, rows );
	}
    }

    @Override
    public ResultSet getImportedKeys( String catalog, String schema,
			 String table) throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Check if a table has been passed in.
	    if( table == null )
		throw exceptions.createArgs(6002, new String[]{"getImportedKeys"} );
	    Object filterValues[] = new Object[3];
	    filterValues[0] = catalog;
	    filterValues[1] = schema;
	    filterValues[2] = table;
	    boolean filterNulls[] = { false, false, false };
	    // Filter ids 5, 6 and 7 carry the given table's names, which line up with the FKTABLE_CAT,
	    // FKTABLE_SCHEM and FKTABLE_NAME positions in columnDefs(12).
	    int filterIds[] = { 5, 6, 7 };
	    ResultFilter filter = new ResultFilter( filterIds,
			    filterValues,
			    filterNulls,
			    quoteIdentifiers() );
	    // Orders by PKTABLE_CAT, PKTABLE_SCHEM, PKTABLE_NAME and KEY_SEQ, positions 1, 2, 3 and 9
	    // of the key table.
	    int orderIds[] = { 1, 2, 3, 9 };
	    RowOrder order = new RowOrder( orderIds );
	    ColumnList columns = newColumnSet(12);
	    AbstractResultSet rows =
		databaseInfo.getMetaDataRows( 12, filter, order, columns );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 12, filter, order );
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    return st.executeMetaData
		( query, columns, 12, filter, order, rows );
	}
    }

    @Override
    public ResultSet getExportedKeys( String catalog, String schema,
			 String table) throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Check if a table has been passed in.
	    if( catalog == null && table == null && schema == null)
		throw exceptions.createArgs(6002, new String[]{"getExportedKeys"} );
	    Object filterValues[] = new Object[3];
	    filterValues[0] = catalog;
	    filterValues[1] = schema;
	    filterValues[2] = table;
	    boolean filterNulls[] = { false, false, false };
	    // Here the table names go under ids 1, 2 and 3, the PKTABLE positions, the mirror of
	    // getImportedKeys.
	    int filterIds[] = { 1, 2, 3 };
	    ResultFilter filter = new ResultFilter( filterIds,
			    filterValues,
			    filterNulls,
			    quoteIdentifiers() );
	    // Orders by FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME and KEY_SEQ, positions 5, 6, 7 and 9.
	    int orderIds[] = { 5, 6, 7, 9 };
	    RowOrder order = new RowOrder( orderIds );
	    ColumnList columns = newColumnSet(11);
	    AbstractResultSet rows =
		databaseInfo.getMetaDataRows( 11, filter, order, columns );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 11, filter, order );
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    return st.executeMetaData
		( query, columns, 11, filter, order, rows );
	}
    }

    @Override
    public ResultSet getCrossReference(String parentCatalog,
				  String parentSchema,
				  String parentTable,
				  String foreignCatalog,
				  String foreignSchema,
				  String foreignTable)
    throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Check if a table has been passed in.
	    if( parentTable == null || foreignTable == null )
		throw exceptions.createArgs(6002, new String[]{"getCrossReference"} );
	    Object filterValues[] = new Object[6];
	    filterValues[0] = parentCatalog;
	    filterValues[1] = parentSchema;
	    filterValues[2] = parentTable;
	    filterValues[3] = foreignCatalog;
	    filterValues[4] = foreignSchema;
	    filterValues[5] = foreignTable;
	    boolean filterNulls[] = { false, false, false, false, false, false };
	    // Parent names take ids 1 to 3 and foreign names ids 5 to 7, matching the PKTABLE and
	    // FKTABLE positions of the shared key table.
	    int filterIds[] = { 1, 2, 3, 5, 6, 7 };
	    ResultFilter filter = new ResultFilter( filterIds,
			    filterValues,
			    filterNulls,
			    quoteIdentifiers() );
	    int orderIds[] = { 5, 6, 7, 9 };
	    RowOrder order = new RowOrder( orderIds );
	    ColumnList columns = newColumnSet(10);
	    AbstractResultSet rows =
		databaseInfo.getMetaDataRows( 10, filter, order, columns );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 10, filter, order );
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    return st.executeMetaData
		( query, columns, 10, filter, order, rows );
	}
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    ColumnList columns = newColumnSet(3);
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    // Sorts type rows by DATA_TYPE, position 2 of columnDefs(3).
	    int orderIds[] = { 2 } ;
	    RowOrder order = new RowOrder( orderIds );
	    // Type rows arrive as a CallableResult from a dedicated ColumnMap method, which receives
	    // the order directly.
	    CallableResult rows = databaseInfo.getTypeInfoRows( order );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 3, null, order );
	    // A null CallableResult leaves rows null, so only the query is passed; there is no
	    // EmptyResultSource fallback for type info.
	    return st.executeMetaData( query, columns, 3, null, order, rows == null ? null : new CallableResultSource( rows ) );
	}
    }

    @Override
    public ResultSet getIndexInfo( String catalog, String schema,
		      String table, boolean unique, boolean approximate )
    throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Check if a table has been passed in.
	    if( table == null )
		throw exceptions.createByCode( 6045 );
	    Object filterValues[] = new Object[5];
	    filterValues[0] = catalog;
	    filterValues[1] = schema;
	    filterValues[2] = table;
	    filterValues[3] = new Boolean( unique );
	    filterValues[4] = new Boolean( approximate );
	    boolean filterNulls[] = { false, false, false, false, false };
	    // The two booleans go under filter ids 4 and 14; the table names use 1 to 3.
	    int filterIds[] = { 1, 2, 3, 4, 14 };
	    ResultFilter filter = new ResultFilter( filterIds,
			    filterValues,
			    filterNulls,
			    quoteIdentifiers() );
	    // Orders by NON_UNIQUE, TYPE, INDEX_NAME and ORDINAL_POSITION, positions 4, 7, 6 and 8 of
	    // columnDefs(13).
	    int orderIds[] = { 4, 7, 6, 8 };
	    RowOrder order = new RowOrder( orderIds );
	    AbstractResultSet rows = databaseInfo.getMetaDataRows( 13, filter, order, null );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 13, filter, order );
	    ColumnList columns = newColumnSet(13);
	    // With a non-empty filter a BIT column APPROXIMATE is appended after the thirteen standard
	    // ones, making fourteen.
	    if( !filter.isEmpty() )
		{
		    // We need to add a pseudo column that refers back to the table.
		    ColumnInfo column = new ColumnInfo( java.sql.Types.BIT );
		    column.label = "APPROXIMATE";
		    column.name = "APPROXIMATE";
		    applyColumnFlags( column );
		    columns.addColumn( column );
		}
	    BaseStatement st = (BaseStatement)connection.createStatement();
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    return st.executeMetaData
		( query, columns, 13, filter, order, rows );
	}
    }

    //-----------------------------------------------------------------------
    // JDBC 2.0 - New public methods

    @Override
    public boolean supportsResultSetType( int type ) throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Forward-only and scroll-insensitive are answered true without any query; only
	    // scroll-sensitive consults the database.
	    switch( type )
	    {
		case ResultSet.TYPE_FORWARD_ONLY:
		    return true;
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
			return true;
		case ResultSet.TYPE_SCROLL_SENSITIVE:
		    if( databaseInfo.supportsScrollSensitive == null )
			{
				databaseInfo.executeSpecialQuery( 116 );
			}
		    // Query 116 is shared with the visibility and detection methods below, so whichever
		    // runs first fills supportsScrollSensitive for all of them.
		    boolean isSupported = databaseInfo.supportsScrollSensitive;
		 // Adjust return value for local mode
		    if(!isSupported && connection.implConnection.isLocalMode())
				isSupported = true;
		 // A false from the database becomes true when implConnection reports local mode; a true
		 // is returned unchanged.
		 return isSupported;
		default:
		    // An unknown type code raises 6002 naming this method.
		    throw exceptions.createArgs(6002, new String[]{"supportsResultSetType"} );
	    }
	}
    }

    @Override
    public boolean supportsResultSetConcurrency( int type, int concurrency )
    throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Check the type is supported.
	    switch( type )
	    {
		case ResultSet.TYPE_FORWARD_ONLY:
		    // Each inner switch returns or throws in every branch, so control never falls through
		    // to the next outer case.
		    switch( concurrency )
		    {
			case ResultSet.CONCUR_READ_ONLY:
			    // Re-enters the connection monitor through supportsResultSetType; Java monitors
			    // are reentrant, so the nested lock does not block.
			    return supportsResultSetType( type );
			case ResultSet.CONCUR_UPDATABLE:
			    // Updatable requires both the implementation's supportsUpdatableResultSets flag
			    // and support for the type itself.
			    return connection.implConnection.supportsUpdatableResultSets && supportsResultSetType( type );
			default:
			    throw exceptions.createArgs(6002, new String[] {"supportsResultSetConcurrency"} );

		    }
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
			switch( concurrency )
			{
				case ResultSet.CONCUR_READ_ONLY:
					return supportsResultSetType( type );
				case ResultSet.CONCUR_UPDATABLE:
					return connection.implConnection.supportsUpdatableResultSets && supportsResultSetType( type );
				default:
					throw exceptions.createArgs(6002, new String[] {"supportsResultSetConcurrency"} );

			}
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			switch( concurrency )
			{
				case ResultSet.CONCUR_READ_ONLY:
					return supportsResultSetType( type );
				case ResultSet.CONCUR_UPDATABLE:
					return connection.implConnection.supportsUpdatableResultSets && supportsResultSetType( type );
				default:
					throw exceptions.createArgs(6002, new String[] {"supportsResultSetConcurrency"} );

			}
		default:
		    throw exceptions.createArgs(6002, new String[] {"supportsResultSetConcurrency"} );

	    }
	}
    }

    @Override
    public boolean ownUpdatesAreVisible( int type ) throws SQLException
    {
		synchronized( connection )
		{
			checkOpen();
		    // Forward-only and scroll-insensitive return false directly; only scroll-sensitive
		    // looks further.
		    boolean isVisible = false;
		    // Check the type then get the relevant field.
		    switch( type )
		    {
			case ResultSet.TYPE_FORWARD_ONLY:
			    isVisible = false;
			    break;
			case ResultSet.TYPE_SCROLL_INSENSITIVE:
				isVisible = false;
				break;
            case ResultSet.TYPE_SCROLL_SENSITIVE:
			    if( databaseInfo.supportsScrollSensitive == null )
				{
					databaseInfo.executeSpecialQuery( 116 );
				}
			    // Query 119 is only asked when scroll-sensitive is supported; otherwise the result
			    // is false, or true in local mode.
			    if( databaseInfo.supportsScrollSensitive )
				{
				    if( databaseInfo.ownUpdatesVisibleScrollSensitive == null )
					{
						databaseInfo.executeSpecialQuery( 119 );
					}
				    isVisible = databaseInfo.ownUpdatesVisibleScrollSensitive;
				}
			    // Adjust return value for local mode
			    else if(connection.implConnection.isLocalMode())
					isVisible = true;
			    break;
			default:
			    throw exceptions.createArgs(6002, new String[] {"ownUpdatesAreVisible"} );
		    }
		    return isVisible;
		}
    }

    @Override
    public boolean ownDeletesAreVisible( int type ) throws SQLException
    {
		synchronized( connection )
		{
			checkOpen();
		    boolean isVisible = false;
		    // Check the type then get the relevant field.
		    switch( type )
		    {
			case ResultSet.TYPE_FORWARD_ONLY:
			    isVisible = false;
			    break;
			case ResultSet.TYPE_SCROLL_INSENSITIVE:
				isVisible = false;
				break;
			case ResultSet.TYPE_SCROLL_SENSITIVE:
			    // Scroll-sensitive support from query 116 gates query 122; an unsupported type
			    // falls back to the local-mode override.
			    if( databaseInfo.supportsScrollSensitive == null )
				{
					databaseInfo.executeSpecialQuery( 116 );
				}
			    if( databaseInfo.supportsScrollSensitive )
				{
				    if( databaseInfo.ownDeletesVisibleScrollSensitive == null )
					{
						databaseInfo.executeSpecialQuery( 122 );
					}
				    isVisible = databaseInfo.ownDeletesVisibleScrollSensitive;
				}
			    // Adjust return value for local mode
			    else if(connection.implConnection.isLocalMode())
					isVisible = true;
			    break;
			default:
			    throw exceptions.createArgs(6002, new String[] {"ownDeletesAreVisible"} );
		    }
		    return isVisible;
		}
    }

    @Override
    public boolean ownInsertsAreVisible( int type ) throws SQLException
    {
		synchronized( connection )
		{
			checkOpen();
		    boolean isVisible = false;
		    // Check the type then get the relevant field.
		    switch( type )
		    {
			case ResultSet.TYPE_FORWARD_ONLY:
			    isVisible = false;
			    break;
			case ResultSet.TYPE_SCROLL_INSENSITIVE:
				isVisible = false;
				break;
			case ResultSet.TYPE_SCROLL_SENSITIVE:
			    if( databaseInfo.supportsScrollSensitive == null )
				{
					databaseInfo.executeSpecialQuery( 116 );
				}
			    // Query 125 runs only when scroll-sensitive is supported; there is no local-mode
			    // override for inserts, unlike updates and deletes.
			    if( databaseInfo.supportsScrollSensitive )
				{
				    if( databaseInfo.ownInsertsVisibleScrollSensitive == null )
					{
						databaseInfo.executeSpecialQuery( 125 );
					}
				    isVisible = databaseInfo.ownInsertsVisibleScrollSensitive;
				}
			    break;
			default:
			    throw exceptions.createArgs(6002, new String[] {"ownInsertsAreVisible"} );
		    }
		    return isVisible;
		}
    }

    @Override
    public boolean othersUpdatesAreVisible( int type ) throws SQLException
    {
		synchronized( connection )
		{
			checkOpen();
		    boolean isVisible = false;
		    // Check the type then get the relevant field.
		    switch( type )
		    {
			case ResultSet.TYPE_FORWARD_ONLY:
			    // Forward-only has its own cached answer from query 126, which the
			    // scroll-insensitive branch also reuses when that type is unsupported.
			    if( databaseInfo.othersUpdatesVisibleForwardOnly == null )
				{
					databaseInfo.executeSpecialQuery( 126 );
				}
			    isVisible = databaseInfo.othersUpdatesVisibleForwardOnly;
			    break;
			case ResultSet.TYPE_SCROLL_INSENSITIVE:
			    // Scroll-insensitive support comes from query 115, separate from the 116 used for
			    // scroll-sensitive.
			    if( databaseInfo.supportsScrollInsensitive == null )
				{
					databaseInfo.executeSpecialQuery( 115 );
				}
			    if( databaseInfo.supportsScrollInsensitive )
				{
				    if( databaseInfo.othersUpdatesVisibleScrollInsensitive == null )
					{
						databaseInfo.executeSpecialQuery( 127 );
					}
				   // Query 127 supplies the visibility answer only when scroll-insensitive is
				   // supported.
				   isVisible = databaseInfo.othersUpdatesVisibleScrollInsensitive;
				}
			    else
				isVisible = othersUpdatesAreVisible( ResultSet.TYPE_FORWARD_ONLY );
			    break;
			case ResultSet.TYPE_SCROLL_SENSITIVE:
			    if( databaseInfo.supportsScrollSensitive == null )
				{
					databaseInfo.executeSpecialQuery( 116 );
				}
			    // Query 128 is asked only for a supported scroll-sensitive type; otherwise local
			    // mode can still turn the answer to true.
			    if( databaseInfo.supportsScrollSensitive )
				{
				    if( databaseInfo.othersUpdatesVisibleScrollSensitive == null )
					{
						databaseInfo.executeSpecialQuery( 128 );
					}
				    isVisible = databaseInfo.othersUpdatesVisibleScrollSensitive;     
				}
			    // Adjust return value for local mode
			    else if(connection.implConnection.isLocalMode())
					isVisible = true;
			    break;
			default:
			    throw exceptions.createArgs(6002, new String[] {"othersUpdatesAreVisible"} );

		    }
		    return isVisible;
		}
    }

    @Override
    public boolean othersDeletesAreVisible( int type ) throws SQLException
    {
		synchronized( connection )
		{
			checkOpen();
		    boolean isVisible = false;
		    // Check the type then get the relevant field.
		    switch( type )
		    {
			case ResultSet.TYPE_FORWARD_ONLY:
			    // Forward-only deletes come from query 129 and serve as the fallback for an
			    // unsupported scroll-insensitive type.
			    if( databaseInfo.othersDeletesVisibleForwardOnly == null )
				{
					databaseInfo.executeSpecialQuery( 129 );
				}
			    isVisible = databaseInfo.othersDeletesVisibleForwardOnly;
			    break;
			case ResultSet.TYPE_SCROLL_INSENSITIVE:
			    if( databaseInfo.supportsScrollInsensitive == null )
				{
					databaseInfo.executeSpecialQuery( 115 );
				}
			    // Query 130 applies when scroll-insensitive is supported, otherwise the
			    // forward-only answer is reused.
			    if( databaseInfo.supportsScrollInsensitive )
				{
				    if( databaseInfo.othersDeletesVisibleScrollInsensitive == null )
					{
						databaseInfo.executeSpecialQuery( 130 );
					}
				    isVisible = databaseInfo.othersDeletesVisibleScrollInsensitive;
				}
			    else
				isVisible = othersDeletesAreVisible( ResultSet.TYPE_FORWARD_ONLY );
			    break;
			case ResultSet.TYPE_SCROLL_SENSITIVE:
			    if( databaseInfo.supportsScrollSensitive == null )
				{
					databaseInfo.executeSpecialQuery( 116 );
				}
			    // Query 131 applies for a supported scroll-sensitive type, with the local-mode
			    // override otherwise.
			    if( databaseInfo.supportsScrollSensitive )
				{
				    if( databaseInfo.othersDeletesVisibleScrollSensitive == null )
					{
						databaseInfo.executeSpecialQuery( 131 );
					}
				    isVisible = databaseInfo.othersDeletesVisibleScrollSensitive;
				}
			    // Adjust return value for local mode
			    else if(connection.implConnection.isLocalMode())
					isVisible = true;
			    break;
			default:
			    throw exceptions.createArgs(6002, new String[] {"othersDeletesAreVisible"} );

		    }
		    return isVisible;
		}
    }

    @Override
    public boolean othersInsertsAreVisible( int type ) throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    boolean isVisible = false;
	    // Check the type then get the relevant field.
	    switch( type )
	    {
		case ResultSet.TYPE_FORWARD_ONLY:
		    // Forward-only inserts use query 132, also the fallback for an unsupported
		    // scroll-insensitive type.
		    if( databaseInfo.othersInsertsVisibleForwardOnly == null )
			{
				databaseInfo.executeSpecialQuery( 132 );
			}
		    isVisible = databaseInfo.othersInsertsVisibleForwardOnly;
		    break;
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		    if( databaseInfo.supportsScrollInsensitive == null )
			{
				databaseInfo.executeSpecialQuery( 115 );
			}
		    // Query 133 is asked only when scroll-insensitive is supported.
		    if( databaseInfo.supportsScrollInsensitive )
			{
			    if( databaseInfo.othersInsertsVisibleScrollInsensitive == null )
				{
					databaseInfo.executeSpecialQuery( 133 );
				}
			    isVisible = databaseInfo.othersInsertsVisibleScrollInsensitive;
			}
		    else
			isVisible = othersInsertsAreVisible( ResultSet.TYPE_FORWARD_ONLY );
		    break;
		case ResultSet.TYPE_SCROLL_SENSITIVE:
		    if( databaseInfo.supportsScrollSensitive == null )
			{
				databaseInfo.executeSpecialQuery( 116 );
			}
		    // Query 134 applies for scroll-sensitive; as with ownInsertsAreVisible there is no
		    // local-mode override on this path.
		    if( databaseInfo.supportsScrollSensitive )
			{
			    if( databaseInfo.othersInsertsVisibleScrollSensitive == null )
				{
					databaseInfo.executeSpecialQuery( 134 );
				}
			    isVisible = databaseInfo.othersInsertsVisibleScrollSensitive;
			}
		    break;
		default:
		    throw exceptions.createArgs(6002, new String[] {"othersInsertsAreVisible"} );

	    }
	    return isVisible;
	}
    }

    @Override
    public boolean updatesAreDetected( int type ) throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Check the type then get the relevant field.
	    switch( type )
	    {
		case ResultSet.TYPE_FORWARD_ONLY:
		    return false;
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
			return false;
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			return false;
		default:
		    throw exceptions.createArgs(6002, new String[] {"updatesAreDetected"} );
	    }
	}
    }

    @Override
    public boolean deletesAreDetected( int type ) throws SQLException
    {
		synchronized( connection )
		{
			checkOpen();
		    // Check the type then get the relevant field.
		    boolean isDetected = false;
		    // Only scroll-sensitive consults the database, through query 116 then query 140.
		    switch( type )
		    {
			case ResultSet.TYPE_FORWARD_ONLY:
			    isDetected = false;
			    break;
			case ResultSet.TYPE_SCROLL_INSENSITIVE:
				isDetected = false;
				break;
			case ResultSet.TYPE_SCROLL_SENSITIVE:
			    if( databaseInfo.supportsScrollSensitive == null )
				{
					databaseInfo.executeSpecialQuery( 116 );
				}
			    if( databaseInfo.supportsScrollSensitive )
				{
				    if( databaseInfo.deletesDetectedScrollSensitive == null )
					{
						databaseInfo.executeSpecialQuery( 140 );
					}
				    isDetected = databaseInfo.deletesDetectedScrollSensitive;
				}
			    // Adjust return value for local mode
			    else if(connection.implConnection.isLocalMode())
					isDetected = true;
			    break;
			default:
			    throw exceptions.createArgs(6002, new String[] {"deletesAreDetected"} );
		    }
		    return isDetected;
		}
    }

    @Override
    public boolean insertsAreDetected( int type ) throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Check the type then get the relevant field.
	    switch( type )
	    {
		case ResultSet.TYPE_FORWARD_ONLY:
		    return false;
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
			return false;
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			return false;
		default:
		    throw exceptions.createArgs(6002, new String[]{"insertsAreDetected"} );
	    }
	}
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Depends only on read-only status: calls isReadOnly, which may run special query 3 and
	    // re-enters the same connection lock.
	    if( isReadOnly() )
		return false;
	    return true;
	}
    }

    @Override
    public ResultSet getUDTs( String catalog, String schemaPattern,
		 String typeNamePattern, int types[] ) throws SQLException
    {
	    synchronized(connection)
	    {
		    checkOpen();
		    // Decide if the names need to read as case sensitive.
		    Object filterValues[] = new Object[4];
		    // Declared null and assigned just below; the fixed arrays could be written inline with
		    // the same effect.
		    boolean filterNulls[] = null;
		    int filterIds[] = null;
		    filterValues[0] = catalog;
		    filterValues[1] = schemaPattern;
		    filterValues[2] = typeNamePattern;
		    filterValues[3] = types;
		    filterNulls = new boolean[] { false, true, true, false };
		    // The types int[] is filtered under id 5, the DATA_TYPE position in columnDefs(17),
		    // not id 4.
		    filterIds = new int[] { 1, 2, 3, 5 };
		
		    ResultFilter filter = new ResultFilter( filterIds,
					filterValues,
					filterNulls,
					quoteIdentifiers() );
		    // Sorts by DATA_TYPE, then TYPE_CAT, TYPE_SCHEM and TYPE_NAME, positions 5, 1, 2 and
		    // 3.
		    int orderIds[] = { 5, 1, 2, 3 };
		    RowOrder order = new RowOrder( orderIds );
		    ColumnList columns = newColumnSet(17);
		
		    // Outside compatibility mode a SMALLINT BASE_TYPE column is appended, making seven
		    // columns, and this happens before getMetaDataRows so the factory sees the full list.
		    if( !connection.compatibilityMode)
			{
				ColumnInfo column = new ColumnInfo( java.sql.Types.SMALLINT );
				column.label = "BASE_TYPE";
				column.name = "BASE_TYPE";
				applyColumnFlags( column );
				columns.addColumn( column );
			}
		    AbstractResultSet rows =
				databaseInfo.getMetaDataRows( 17, filter, order, columns );
		    String query = (rows != null) ? null :
				databaseInfo.getMetaDataQuery( 17, filter, order );
		
		    BaseStatement st = (BaseStatement)connection.createStatement();
		    if( rows == null && query == null )
				rows = new EmptyResultSource();
		    return st.executeMetaData
				( query, columns, 17, filter, order, rows );
	    }
	}

	@Override
	public Connection getConnection() throws SQLException
	{
	    synchronized(this.connection)
	    {
		checkOpen();
		// Hands back the BaseConnection itself after the open check, so a closed connection raises
		// 6009 here too.
		return this.connection;
	    }
	}

    @Override
    public boolean locatorsUpdateCopy() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    if( databaseInfo.locatorsUpdateCopy == null )
		{
			// Query 145; if it still leaves the field null the method answers true without storing
			// it, so the query runs again on each later call.
			databaseInfo.executeSpecialQuery( 145 );
			if( databaseInfo.locatorsUpdateCopy == null )
				return true;
		}
	    return databaseInfo.locatorsUpdateCopy;
	}
    }

    @Override
    public boolean supportsSavepoints() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    if( databaseInfo.supportsSavepoints == null )
		{
			// Query 146; a null result yields false and is not cached, unlike the TRANSACTION_NONE
			// branch, which stores its false.
			databaseInfo.executeSpecialQuery( 146 );
			if( databaseInfo.supportsSavepoints == null )
				return false;
		}
	    return databaseInfo.supportsSavepoints;
	}
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    if( databaseInfo.supportsNamedParameters == null )
		{
			// Query 147; false when unset, with the query repeated on later calls.
			databaseInfo.executeSpecialQuery( 147 );
			if( databaseInfo.supportsNamedParameters == null )
				return false;
		}
	    return databaseInfo.supportsNamedParameters;
	}
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    if( databaseInfo.supportsMultipleOpenResults == null )
		{
			// Query 148; false when unset, not stored.
			databaseInfo.executeSpecialQuery( 148 );
			if( databaseInfo.supportsMultipleOpenResults == null )
				return false;
		}
	    return databaseInfo.supportsMultipleOpenResults;
	}
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    if( databaseInfo.supportsGetGeneratedKeys == null )
		{
			// Query 149; false when unset, not stored.
			databaseInfo.executeSpecialQuery( 149 );
			if( databaseInfo.supportsGetGeneratedKeys == null )
				return false;
		}
	    return databaseInfo.supportsGetGeneratedKeys;
	}
    }

    /**
     * This method returns an empty ResultSet.
     */
    @Override
    public ResultSet getSuperTypes( String catalog, String schemaPattern,
	String typeNamePattern) throws SQLException
    {
		// Runs the open check without taking the connection lock; the result always has table 19's
		// six columns and no rows, and the ColumnMap is never consulted.
		checkOpen();
		ColumnList columns = newColumnSet(19);
	
		ResultFilter filter = null;
		
		BaseStatement bs = (BaseStatement)connection.createStatement();
		return bs.executeMetaData( null, columns, 19, filter, null, new EmptyResultSource() );
    }

    /**
     * This method returns an empty ResultSet.
     */
    @Override
    public ResultSet getSuperTables( String catalog, String schemaPattern,
		 String tableNamePattern) throws SQLException
    {
		// Same empty-result path as getSuperTypes, with the four columns of table 20 and no lock
		// held.
		checkOpen();
		ColumnList columns = newColumnSet(20);
	
		ResultFilter filter = null;
		
		BaseStatement bs = (BaseStatement)connection.createStatement();
		return bs.executeMetaData( null, columns, 20, filter, null, new EmptyResultSource() );
    }

    @Override
    public ResultSet getAttributes( String catalog, String schemaPattern,
		 String typeNamePattern, String attributeNamePattern )
    throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Decide if the names need to read as case sensitive.
	    Object filterValues[] = new Object[4];
	    boolean filterNulls[] = null;
	    int filterIds[] = null;
	    filterValues[0] = catalog;
	    filterValues[1] = schemaPattern;
	    filterValues[2] = typeNamePattern;
	    filterValues[3] = attributeNamePattern;
	    // Catalog exact, and the schema, type name and attribute name treated as patterns by the
	    // three true flags.
	    filterNulls = new boolean[] { false, true, true, true };
	    filterIds = new int[] { 1, 2, 3, 4 };

	    ResultFilter filter = new ResultFilter( filterIds,
			    filterValues,
			    filterNulls,
			    quoteIdentifiers() );
	    // Orders by TYPE_CAT, TYPE_SCHEM, TYPE_NAME and ORDINAL_POSITION, positions 1, 2, 3 and 16
	    // of columnDefs(21).
	    int orderIds[] = { 1, 2, 3, 16 };
	    RowOrder order = new RowOrder( orderIds );
	    ColumnList columns = newColumnSet(21);
	    AbstractResultSet rows =
		databaseInfo.getMetaDataRows( 21, filter, order, columns );
	    String query = (rows != null) ? null :
		databaseInfo.getMetaDataQuery( 21, filter, order );

	    BaseStatement st = (BaseStatement)connection.createStatement();
	    if( rows == null && query == null )
		rows = new EmptyResultSource();
	    return st.executeMetaData
		( query, columns, 21, filter, order, rows );
	}
    }

    @Override
    public boolean supportsResultSetHoldability( int holdability)
    throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    // Passed straight to the implementation connection; no cached field is kept for
	    // holdability.
	    return connection.implConnection.supportsResultSetHoldability(holdability);
	}
    }

    @Override
    public int getResultSetHoldability() throws SQLException
    {
    	synchronized(connection) {
    		checkOpen();
    		// Also read by supportsOpenCursorsAcrossCommit, which compares it with
    		// HOLD_CURSORS_OVER_COMMIT.
    		return connection.implConnection.getResultSetHoldability();
    	}
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    if( databaseInfo.databaseMajorVersion == null )
		{
			// Special query 152 fills databaseMajorVersion; a null result throws on unboxing.
			databaseInfo.executeSpecialQuery( 152 );
		}
	    return databaseInfo.databaseMajorVersion;
	}
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException
    {
	synchronized( connection )
	{
	    checkOpen();
	    if( databaseInfo.databaseMinorVersion == null )
		{
			// Special query 153 fills databaseMinorVersion.
			databaseInfo.executeSpecialQuery( 153 );
		}
	    return databaseInfo.databaseMinorVersion;
	}
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException
    {
	// Constant answer with no lock or open check, so it works on a closed connection.
	return 4;
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException
    {
	return 0;
    }
    
    /*
     * Returns a value indicating how the SQLSTATE value can be used to determine the exception type.
     * This driver always reports sqlStateXOpen.
     */
    @Override
    public int getSQLStateType() throws SQLException
    {
	synchronized( connection )
	{
		checkOpen();
	    if( databaseInfo.sqlStateType == null )
		{
			// Sends query 154, the id the TRANSACTION_NONE check also uses; the value returned
			// below does not depend on what it stores.
			databaseInfo.executeSpecialQuery( 154 );
		}
	}
		return sqlStateXOpen;
    }
    
    /*
     * Retrieves whether this database supports statement pooling.
     */
    @Override
    public boolean supportsStatementPooling() throws SQLException {
		// Constant true, with no lock or open check.
		return true;
    }
    
    /**
     * Retrieves the maximum length of the client action.
     * @return int - the maximum length, or -1 if it is unknown.
     */
    @Override
    public int getClientActionLength() throws SQLException {
    	synchronized(connection)
        {
            checkOpen();
            if(databaseInfo.clientActionLength == null)
            {
            	// Special query 161; an unset field makes the method return -1, and the query is
            	// retried on later calls.
            	databaseInfo.executeSpecialQuery( 161 );
            }
            // The -1 result is what makes getClientInfoProperties leave out the Action row.
            if( databaseInfo.clientActionLength == null )
                return -1;
            return databaseInfo.clientActionLength;
        }
    }
	
    /**
     * Retrieves the maximum length of the client ID.
     * @return int - the maximum length, or -1 if it is unknown.
     */
    @Override
    public int getClientIDLength() throws SQLException {
		synchronized(connection)
		{
	        checkOpen();
	        if(databaseInfo.clientIDLength == null) {
	        	// Special query 162; -1 when unset, which drops the ClientID row from
	        	// getClientInfoProperties.
	        	databaseInfo.executeSpecialQuery( 162 );
	        }
	        if( databaseInfo.clientIDLength == null )
	            return -1; 
	        return databaseInfo.clientIDLength;
		}

    }

    /**
     * Retrieves the maximum length of the client module name.
     * @return int - the maximum length, or -1 if it is unknown.
     */
    @Override
    public int getClientModuleLength() throws SQLException {
        synchronized(connection)
        {
            checkOpen();
            if(databaseInfo.clientModuleLength == null) {
            	// Special query 163; -1 when unset, which drops the Module row.
            	databaseInfo.executeSpecialQuery( 163 );
            }
            if( databaseInfo.clientModuleLength == null )
                return -1;
            return databaseInfo.clientModuleLength;
        }

    }

	/**
	 * Retrieves the maximum length of the client program ID.
	 * @return int - the maximum length, or 0 if it is unknown.
	 */
	@Override
	public int getClientProgramIDLength() throws SQLException {
		synchronized(connection)
		{
	        checkOpen();
	        if(databaseInfo.clientProgramIDLength == null) {
	        	// Special query 164; this one falls back to 0 instead of -1, so
	        	// getClientInfoProperties still lists ProgramID when the length is unknown.
	        	databaseInfo.executeSpecialQuery( 164 );
	        }
	        if( databaseInfo.clientProgramIDLength == null )
	            return 0;
	        return databaseInfo.clientProgramIDLength;
		}

	}
    
    /**
     * Retrieves the maximum length of name that may be used as an application name.
     * @return int - the maximum length of an application name; 0 means unlimited or the length is unknown.
     */
    @Override
    public int getClientApplicationNameLength() throws SQLException {
        synchronized( connection )
        {
            checkOpen();
            if(databaseInfo.clientApplicationNameLength == null) {
            	// Special query 155; falls back to 0 when unset.
            	databaseInfo.executeSpecialQuery( 155 );
            }
            if( databaseInfo.clientApplicationNameLength == null )
                return 0;
            return databaseInfo.clientApplicationNameLength;
        }

    }

    /**
     * Retrieves the maximum length of name that may be used as a client host name.
     * @return int - the maximum length of a client host name; 0 means unlimited or the length is unknown.
     */
    @Override
    public int getClientHostNameLength() throws SQLException {
    	synchronized(connection)
        {
            checkOpen();
            if(databaseInfo.clientHostNameLength == null) {
            	// Special query 156; falls back to 0 when unset.
            	databaseInfo.executeSpecialQuery( 156 );
            }
            if( databaseInfo.clientHostNameLength == null )
                return 0;
            return databaseInfo.clientHostNameLength;
        }

    }

    /**
     * Retrieves the maximum length of name that may be used as a client username.
     * @return int - the maximum length of a client username; 0 means unlimited or the length is unknown.
     */
    @Override
    public int getClientUserLength() throws SQLException {
    	synchronized(connection)
        {
            checkOpen();
            if(databaseInfo.clientUserLength == null) {
            	// Special query 157; falls back to 0 when unset.
            	databaseInfo.executeSpecialQuery( 157 );
            }
            if( databaseInfo.clientUserLength == null )
                return 0;
            return databaseInfo.clientUserLength;
        }
    }

    /**
     * Retrieves the maximum length of name that may be used as accounting information for a client.
     * @return int - the maximum length of accounting information for a client; 0 means unlimited or the length is unknown.
     */
    @Override
    public int getClientAccountingInfoLength() throws SQLException {
    	synchronized(connection)
        {
            checkOpen();
            if(databaseInfo.clientAccountingInfoLength == null) {
            	// Special query 158; falls back to 0 when unset.
            	databaseInfo.executeSpecialQuery( 158 );
            }
            if( databaseInfo.clientAccountingInfoLength == null )
                return 0;
            return databaseInfo.clientAccountingInfoLength;
        }

    }

    /**
     * Retrieves the client info properties supported by the driver.
     * @return ResultSet
     */
    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
		// Holds no lock for the whole method; each length getter below locks and runs the open
		// check itself.
		ColumnList columns = newColumnSet(22);
		BaseStatement stmt = (BaseStatement)connection.createStatement();
	
		// Rows are collected in memory and served through CachedRowsSource, so no query string is
		// involved.
		CachedRows rows = new CachedRows();
		
		// Each block adds a row only when the length is not -1. The AccountingInfo,
		// ApplicationName, ClientHostName, ClientUser and ProgramID getters fall back to 0, so
		// those rows appear even when unknown; Action, ClientID and Module fall back to -1 and are
		// left out.
		int len = getClientAccountingInfoLength();
		if (len != -1) {
		    ColumnInfo3 col = new ColumnInfo3();
		    col.name = "AccountingInfo";
		    // The length becomes the MAX_LEN value of the row; for example an unset client user
		    // length gives a ClientUser row with 0.
		    col.ordinal = new Integer(len);
		    col.qualifier = "";		 // no DEFAULT_VALUE
		    // The description text comes from the ColumnMap for each property name.
		    col.description = databaseInfo.getClientInfoDescription(col.name);
		    rows.addColumn(col);
		}
	
		
		len = getClientActionLength();
		if (len != -1) {
		    ColumnInfo3 col = new ColumnInfo3();
		    col.name = "Action";
		    col.ordinal = new Integer(len);
		    col.qualifier = "";		 // no DEFAULT_VALUE
		    col.description = databaseInfo.getClientInfoDescription(col.name);
		    rows.addColumn(col);
		}
	
		len = getClientApplicationNameLength();
		if (len != -1) {
		    ColumnInfo3 col = new ColumnInfo3();
		    col.name = "ApplicationName";
		    col.ordinal = new Integer(len);
		    col.qualifier = "";		 // no DEFAULT_VALUE
		    col.description = databaseInfo.getClientInfoDescription(col.name);
		    rows.addColumn(col);
		}

		len = getClientHostNameLength();
		if (len != -1) {
		    ColumnInfo3 col = new ColumnInfo3();
		    col.name = "ClientHostName";
		    col.ordinal = new Integer(len);
		    col.qualifier = "";		 // no DEFAULT_VALUE
		    col.description = databaseInfo.getClientInfoDescription(col.name);
		    rows.addColumn(col);
		}		
		
		len = getClientIDLength();
		if (len != -1) {
		    ColumnInfo3 col = new ColumnInfo3();
		    col.name = "ClientID";
		    col.ordinal = new Integer(len);
		    col.qualifier = "";		 // no DEFAULT_VALUE
		    col.description = databaseInfo.getClientInfoDescription(col.name);
		    rows.addColumn(col);
		}	
		
		len = getClientUserLength();
		if (len != -1) {
		    ColumnInfo3 col = new ColumnInfo3();
		    col.name = "ClientUser";
		    col.ordinal = new Integer(len);
		    col.qualifier = "";		 // no DEFAULT_VALUE
		    col.description = databaseInfo.getClientInfoDescription(col.name);
		    rows.addColumn(col);
		}	
		
		len = getClientModuleLength();
		if (len != -1) {
		    ColumnInfo3 col = new ColumnInfo3();
		    col.name = "Module";
		    col.ordinal = new Integer(len);
		    col.qualifier = "";		 // no DEFAULT_VALUE
		    col.description = databaseInfo.getClientInfoDescription(col.name);
		    rows.addColumn(col);
		}	
		
		len = getClientProgramIDLength();
		if (len != -1) {
		    ColumnInfo3 col = new ColumnInfo3();
		    col.name = "ProgramID";
		    col.ordinal = new Integer(len);
		    col.qualifier = "";		 // no DEFAULT_VALUE
		    col.description = databaseInfo.getClientInfoDescription(col.name);
		    rows.addColumn(col);
		}	
		
	
		// Rows are added in alphabetical order of name, AccountingInfo through ProgramID; no
		// filter or order is applied afterwards.
		return stmt.executeMetaData(null, columns, 22, null, null, new CachedRowsSource(rows));
    }
    
    /**
     * Does the driver guarantee that AutoCommit failures close all open resultsets.
     * @return boolean - returns true if driver closes resultsets false otherwise.
     */
    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		synchronized(connection)
		{
	        checkOpen();
	        if(databaseInfo.autoCommitFailureClosesAllResultSets == null) {
	        	// Special query 160; false when unset, not cached.
	        	databaseInfo.executeSpecialQuery( 160 );
	        }
	        if( databaseInfo.autoCommitFailureClosesAllResultSets == null )
	            return false;
	        return databaseInfo.autoCommitFailureClosesAllResultSets;
		}
    }
	
    
    /** Filter and order for getFunctions. */
    private final static int[] functionFilterIds = new int[] { 1, 2, 3 };
    /**
     * Catalog exact, schema and function name patterns, matched by position to functionFilterIds.
     */
    private final static boolean[] functionFilterNulls =
        new boolean[] { false, true, true };
    /**
     * Positions of FUNCTION_CAT, FUNCTION_SCHEM, FUNCTION_NAME and SPECIFIC_NAME in
     * columnDefs(23).
     */
    private final static int[] functionOrder =
        new int[] { 1, 2, 3, 6 };
    
    /**
     * Gets a description of the system and user functions available in a catalog.
     */
    @Override
    public ResultSet getFunctions( String catalog, String schemaPattern,
    		    String functionNamePattern ) throws SQLException {
		// Kept outside the lock so it can be returned after the synchronized block.
		ResultSet functionsResult;
    	synchronized( connection )
    	{
    	    checkOpen();
    	    // Build the filter list
    	    Object filterValues[] = new Object[3];
    	    filterValues[0] = catalog;
    	    filterValues[1] = schemaPattern;
    	    filterValues[2] = functionNamePattern;
    	    // Same filter-building steps as getProcedures, using the function arrays and table id
    	    // 23.
    	    ResultFilter resultFilter = new ResultFilter(functionFilterIds,
    	                                         filterValues,
    	                                         functionFilterNulls,
    	                                         quoteIdentifiers());
    	
    	    // Build the row order.
    	    RowOrder rowOrder = new RowOrder( functionOrder );
    	
    	    // Determine what fields we are returning.
    	    ColumnList columnDefinitions = newColumnSet(23);
    	
    	    // Try and get the result set from the factory.
    	    AbstractResultSet rows = databaseInfo.getMetaDataRows( 23, resultFilter, rowOrder, columnDefinitions );
    	    // If we couldn't get the result from the factory, create a query
    	    // string.
    	    String query = (rows != null) ? null : databaseInfo.getMetaDataQuery( 23, resultFilter, rowOrder );
    	
    	    BaseStatement st = (BaseStatement)connection.createStatement();
    	    // Falls back to an empty result carrying table 23's columns when neither rows nor a
    	    // query are available.
    	    if( rows == null && query == null )
    	    	rows = new EmptyResultSource();
    	    functionsResult = st.executeMetaData( query, columnDefinitions, 23, resultFilter, rowOrder, rows );
    	}
    	return functionsResult;
    }

	/** Filter and order for getFunctionColumns. */
	private final static int[] funcColumnsFilterIds = new int[] { 1, 2, 3, 4 };
	/**
	 * Catalog exact; schema, function name and column name are patterns.
	 */
	private final static boolean[] funcColumnsFilterNulls =
	    new boolean[] { false, true, true, true };
	/**
	 * Positions of FUNCTION_CAT, FUNCTION_SCHEM, FUNCTION_NAME and SPECIFIC_NAME (17th of 17) in
	 * columnDefs(24).
	 */
	private final static int[] funcColumnsOrder =
	    new int[] { 1, 2, 3, 17 };
	
	/**
	 * Gets a description of a catalog's stored function parameters and return types.
	 */
    @Override
    public ResultSet getFunctionColumns( String catalog, String schemaPattern,
			 String functionNamePattern, String columnNamePattern)
			 throws SQLException
    {
		ResultSet functionColumnsResult;
    	synchronized( connection )
    	{
    	    checkOpen();
    	    // Build the filter list
    	    Object filterValues[] = new Object[4];
    	    filterValues[0] = catalog;
    	    filterValues[1] = schemaPattern;
    	    filterValues[2] = functionNamePattern;
    		filterValues[3] = columnNamePattern;
    	    // Four-value filter for table 24, built the same way as the function filter.
    	    ResultFilter resultFilter = new ResultFilter(funcColumnsFilterIds,
    	                                         filterValues,
    	                                         funcColumnsFilterNulls,
    	                                         quoteIdentifiers());
    	
    	    // Build the row order.
    	    RowOrder rowOrder = new RowOrder( funcColumnsOrder );
    	
    	    // Determine what fields we are returning.
    	    ColumnList columnDefinitions = newColumnSet(24);
    	
    	    // Try and get the result set from the factory.
    	    AbstractResultSet rows = databaseInfo.getMetaDataRows( 24, resultFilter, rowOrder, columnDefinitions );
    	    // If we couldn't get the result from the factory, create a query
    	    // string.
    	    String query = (rows != null) ? null : databaseInfo.getMetaDataQuery( 24, resultFilter, rowOrder );
    	
    	    BaseStatement st = (BaseStatement)connection.createStatement();
    	    if( rows == null && query == null )
    	    	rows = new EmptyResultSource();
    	    // Same ready-rows, query or empty-source choice as the other catalog methods.
    	    functionColumnsResult = st.executeMetaData( query, columnDefinitions, 24, resultFilter, rowOrder, rows );
    	}
    	return functionColumnsResult;
    }

    /**
     * Gets schema names available in this database.
     */
    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
    {
    	synchronized(connection)
        {
            checkOpen();
            // Decide if the names need to be read as case sensitive.
            Object filterValues[] = new Object[2];

            // The schema pattern is placed first under filter id 1 and the catalog second under id
            // 2, the reverse of the argument order.
            filterValues[0] = schemaPattern;
            filterValues[1] = catalog;

            // The schema pattern is flagged true and the catalog false, matching the reversed
            // value order.
            boolean filterNulls[] = {true, false};
            int filterIds[] = {1, 2};

            ResultFilter filter = new ResultFilter(filterIds, filterValues,
            		filterNulls, quoteIdentifiers());
            // Same ordering as the no-argument getSchemas: TABLE_CATALOG then TABLE_SCHEM.
            int orderIds[] = {2, 1};
            RowOrder order = new RowOrder( orderIds );
            ColumnList columns = newColumnSet(15);
            AbstractResultSet rows = databaseInfo.getMetaDataRows( 15, filter, order, columns );
            String query = (rows != null) ? null : databaseInfo.getMetaDataQuery(15, filter, order);
            BaseStatement st = (BaseStatement)connection.createStatement();
            if( rows == null && query == null )
                rows = new EmptyResultSource();
            return st.executeMetaData (query, columns, 15, filter, order, rows);

        }
    }
    
    /**
     * Indicates whether the driver supports calling functions using the call syntax.
     */
    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		synchronized(connection)
		{
	        checkOpen();
	        if(databaseInfo.supportsStoredFunctionsUsingCallSyntax == null) {
	        	// Special query 159; an unset field yields true and is not cached.
	        	databaseInfo.executeSpecialQuery( 159 );
	        }
	        if( databaseInfo.supportsStoredFunctionsUsingCallSyntax == null )
	            return true;
	        return databaseInfo.supportsStoredFunctionsUsingCallSyntax;
		}
    }
    
    /**
     * Passed to every ResultFilter built in this class.
     */
    private boolean quoteIdentifiers(){
    	// True only when the ColumnMap supports quoted identifiers and preserveDoubleQuotes is not
    	// "true" in any case; "TRUE" turns quoting off, while an absent property (null) leaves it
    	// on.
    	return (databaseInfo.supportsQuotedIdentifiers() && !"true".equalsIgnoreCase(connection.connectProperties.getValue("preserveDoubleQuotes")));
    }
    
    // JDBC 4.0 methods below
    
	@Override
	public RowIdLifetime getRowIdLifetime() throws SQLException {
    	// Error code 6137 carries the method signature as its argument; no lock or open check runs
    	// first.
    	throw exceptions.createArgs( 6137, new String[] {"DatabaseMetaData.getRowIdLifetime()"});
    }
	
	@Override
	public boolean isWrapperFor(Class<?> iface)  {
        // Answers through WrapperSupport for this object, with no open check.
        return WrapperSupport.isInstance(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // A null from castOrNull means this object cannot be viewed as iface; that becomes an
        // SQLException with SQLState HY000.
        Object result = WrapperSupport.castOrNull(iface, this); 
        if (result == null)
        	throw new SQLException("Cannot unwrap object to class "+iface.getCanonicalName(),"HY000");
        
        // Unchecked cast; castOrNull already returned a non-null result for iface.
        return (T) result;
    }

	@Override
	public ResultSet getPseudoColumns(String catalog, String schemaPattern,
			String tableNamePattern, String columnNamePattern) throws SQLException {
		// Same 6137 error pattern as getRowIdLifetime, naming the full signature.
		throw exceptions.createArgs( 6137, new String[] {"DatabaseMetaData.getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)"});
	}
	
	@Override
	public boolean generatedKeyAlwaysReturned() throws SQLException {
		// Same 6137 error pattern, with no open check.
		throw exceptions.createArgs( 6137, new String[] {"DatabaseMetaData.generatedKeyAlwaysReturned()"});
	}

    /**
     * Builds a new ColumnList on every call, so callers may add or retype columns without touching
     * the shared definition arrays.
     */
    private ColumnList newColumnSet(int tableID)
    {
		ColumnList columns = new ColumnList();
		// An unknown table id gives an empty array from columnDefs, so the list comes back with no
		// columns rather than failing.
		ColumnDefinition[] colInfo = columnDefs(tableID);
		for( ColumnDefinition colINfo2 : colInfo ) {
		    com.welrovo.jdbc.mongodb.base.ColumnInfo ci = new com.welrovo.jdbc.mongodb.base.ColumnInfo( colINfo2.getType() );
		    // Label and name are both the definition name; nothing else in the shown code sets
		    // them differently for these columns.
		    ci.label = colINfo2.getName();
		    ci.name = colINfo2.getName();
		    applyColumnFlags( ci );
		    columns.addColumn( ci );
		}
		return columns;
    }

    /**
     * Sets the per-type defaults every metadata column gets, both for the table definitions and
     * for the extra columns some methods append.
     */
    private void applyColumnFlags(com.welrovo.jdbc.mongodb.base.ColumnInfo ci)
    {
	    switch( ci.sqlType )
		{
		    case Types.VARCHAR:
				// VARCHAR columns get radix 128 and are not cached.
				ci.radix = 128;
				ci.cached = false;
				break;
	
		    case Types.INTEGER:
		    // INTEGER and SMALLINT share the cached branch; BIT and every other type fall to the
		    // default.
		    case Types.SMALLINT:
				ci.cached = true;
				break;
	
		    default:
				ci.cached = false;
				break;
		}
	    // These four settings apply to every column regardless of type.
	    ci.readWritable = false;
	    ci.signed = false;
	    ci.definitelyWritable = true;
		ci.parameterMode = ColumnInfo.MODE_IN;
    }

    /**
     * The cached arrays below are filled lazily by columnDefs on first request and then shared by
     * every instance; callers receive the same array object each time.
     */
    private static ColumnDefinition[] cachedTableColumns = null;
	private static ColumnDefinition[] cachedColumnColumns = null;
	private static ColumnDefinition[] cachedTypeInfoColumns = null;
	private static ColumnDefinition[] cachedTableTypeColumns = null;
	private static ColumnDefinition[] cachedProcedureColumns = null;
	private static ColumnDefinition[] cachedProcedureColumnColumns = null;
	private static ColumnDefinition[] cachedBestRowColumns = null;
	private static ColumnDefinition[] cachedCatalogColumns = null;
	private static ColumnDefinition[] cachedTablePrivilegeColumns = null;
	private static ColumnDefinition[] cachedKeyColumns = null;
	private static ColumnDefinition[] cachedIndexColumns = null;
	private static ColumnDefinition[] cachedPrimaryKeyColumns = null;
	private static ColumnDefinition[] cachedSchemaColumns = null;
	private static ColumnDefinition[] cachedGrantColumns = null;
	private static ColumnDefinition[] cachedUdtColumns = null;
	private static ColumnDefinition[] cachedSuperTypeColumns = null;
	private static ColumnDefinition[] cachedSuperTableColumns = null;
	private static ColumnDefinition[] cachedAttributeColumns = null;
	private static ColumnDefinition[] cachedClientInfoColumns = null;
	private static ColumnDefinition[] cachedFunctionColumns = null;
	private static ColumnDefinition[] cachedFunctionColumnColumns = null;
	
	/**
	 * Maps a table id to its column definitions. Ids 7 and 18 share one array, and ids 10, 11 and
	 * 12 share another; any id not listed returns a fresh empty array that is not cached.
	 */
	public static ColumnDefinition[] columnDefs(int tableID) {
	    switch(tableID) {
	            // Column definition for the Tables table.
	        case 1:
	            // Ten columns for getTables; the order ids there (4, 1, 2, 3) count from TABLE_CAT
	            // as 1.
	            if(cachedTableColumns == null) {
	                cachedTableColumns =
	                    new ColumnDefinition[] {
	        	        new ColumnDefinition(Types.VARCHAR,  "TABLE_CAT"),	        		
	                    new ColumnDefinition(Types.VARCHAR,  "TABLE_SCHEM"),
	                    new ColumnDefinition(Types.VARCHAR,  "TABLE_NAME"),
	                    new ColumnDefinition(Types.VARCHAR,  "TABLE_TYPE"),
	                    new ColumnDefinition(Types.VARCHAR,  "REMARKS"),
	                    new ColumnDefinition(Types.VARCHAR,  "TYPE_CAT"),
	                    new ColumnDefinition(Types.VARCHAR,  "TYPE_SCHEM"),
	                    new ColumnDefinition(Types.VARCHAR,  "TYPE_NAME"),
	                    new ColumnDefinition(Types.VARCHAR,  "SELF_REFERENCING_COL_NAME" ),
	                    new ColumnDefinition(Types.VARCHAR,  "REF_GENERATION" )
	                 };
	            }
	            return cachedTableColumns;

	        // Column definition for the Columns table.
	        case 2:
	            // Twenty-three columns for getColumns; ORDINAL_POSITION is 17th, the last order
	            // key used there.
	            if(cachedColumnColumns == null) {
	                cachedColumnColumns =
	                    new ColumnDefinition[] {
		                new ColumnDefinition(Types.VARCHAR,  "TABLE_CAT"),//col 1
		                new ColumnDefinition(Types.VARCHAR,  "TABLE_SCHEM"),//col 2
	                    new ColumnDefinition(Types.VARCHAR,  "TABLE_NAME"), //col 3
	                    new ColumnDefinition(Types.VARCHAR,  "COLUMN_NAME"),//col 4
	                    new ColumnDefinition(Types.INTEGER,  "DATA_TYPE"),  //col 5
	                    new ColumnDefinition(Types.VARCHAR,  "TYPE_NAME"),  //col 6
                        new ColumnDefinition(Types.INTEGER,  "COLUMN_SIZE"), //col 7
                        new ColumnDefinition(Types.INTEGER,  "BUFFER_LENGTH"),//col 8
                        new ColumnDefinition(Types.INTEGER,  "DECIMAL_DIGITS"), // 09
                        new ColumnDefinition(Types.INTEGER,  "NUM_PREC_RADIX"), //10
                        new ColumnDefinition(Types.INTEGER,  "NULLABLE"),       //11
                        new ColumnDefinition(Types.VARCHAR,  "REMARKS"),        //12
                        new ColumnDefinition(Types.VARCHAR,  "COLUMN_DEF" ),    //13		                
                        new ColumnDefinition(Types.INTEGER,  "SQL_DATA_TYPE"), //14
                        new ColumnDefinition(Types.INTEGER,  "SQL_DATETIME_SUB"),//15
                        new ColumnDefinition(Types.INTEGER,  "CHAR_OCTET_LENGTH"),//16
	                    new ColumnDefinition(Types.INTEGER,  "ORDINAL_POSITION"),//17
	                    new ColumnDefinition(Types.VARCHAR,  "IS_NULLABLE"),//18
	                    new ColumnDefinition(Types.VARCHAR,  "SCOPE_CATLOG"), //19
	                    new ColumnDefinition(Types.VARCHAR,  "SCOPE_SCHEMA"),//20
	                    new ColumnDefinition(Types.VARCHAR,  "SCOPE_TABLE"),//21
	                    new ColumnDefinition(Types.SMALLINT, "SOURCE_DATA_TYPE"),//22
	                    new ColumnDefinition(Types.VARCHAR,  "IS_AUTOINCREMENT" )//23
	                 };
	            }
	            return cachedColumnColumns;

	        // Column definition for the TypeInfo table.
	        case 3:
	            // Eighteen columns for getTypeInfo; DATA_TYPE at position 2 is its sort key.
	            if(cachedTypeInfoColumns == null) {
	        	cachedTypeInfoColumns =
	        	    new ColumnDefinition[] {
	                    new ColumnDefinition(Types.VARCHAR,  "TYPE_NAME"),
	                    new ColumnDefinition(Types.INTEGER,  "DATA_TYPE"),
	                    new ColumnDefinition(Types.INTEGER,  "PRECISION"),
	                    new ColumnDefinition(Types.VARCHAR,  "LITERAL_PREFIX"),
	                    new ColumnDefinition(Types.VARCHAR,  "LITERAL_SUFFIX"),
	                    new ColumnDefinition(Types.VARCHAR,  "CREATE_PARAMS"),
	                    new ColumnDefinition(Types.SMALLINT, "NULLABLE"),
	                    new ColumnDefinition(Types.BIT,      "CASE_SENSITIVE"),
	                    new ColumnDefinition(Types.SMALLINT, "SEARCHABLE"),
	                    new ColumnDefinition(Types.BIT,      "UNSIGNED_ATTRIBUTE"),
	                    new ColumnDefinition(Types.BIT,      "FIXED_PREC_SCALE"),
	                    new ColumnDefinition(Types.BIT,      "AUTO_INCREMENT"),
	                    new ColumnDefinition(Types.VARCHAR,  "LOCAL_TYPE_NAME"),
	                    new ColumnDefinition(Types.SMALLINT, "MINIMUM_SCALE"),
	                    new ColumnDefinition(Types.SMALLINT, "MAXIMUM_SCALE"),
	                    new ColumnDefinition(Types.INTEGER,  "SQL_DATA_TYPE"),
	                    new ColumnDefinition(Types.INTEGER,  "SQL_DATETIME_SUB"),
	                    new ColumnDefinition(Types.INTEGER,  "NUM_PREC_RADIX")
	        	    };
	            }
	            return cachedTypeInfoColumns;

	        // Column definition for the TableTypes table.
	        case 4:
	            // A single TABLE_TYPE column for getTableTypes.
	            if(cachedTableTypeColumns == null) {
	                cachedTableTypeColumns =
			        new ColumnDefinition[] {
		                new ColumnDefinition(Types.VARCHAR,  "TABLE_TYPE")
                     };
	            }
	            return cachedTableTypeColumns;

	        // Column definition for the Procedures table.
	        case 5:
	            // Nine columns for getProcedures; positions 4 to 6 are INTEGER placeholders named
	            // RESERVED_1 to RESERVED_3.
	            if(cachedProcedureColumns == null) {
	        	    cachedProcedureColumns =
			        new ColumnDefinition[] {
		                new ColumnDefinition(Types.VARCHAR,  "PROCEDURE_CAT"),
		                new ColumnDefinition(Types.VARCHAR,  "PROCEDURE_SCHEM"),
	                    new ColumnDefinition(Types.VARCHAR,  "PROCEDURE_NAME"),
		                new ColumnDefinition(Types.INTEGER,  "RESERVED_1"),
	                    new ColumnDefinition(Types.INTEGER,  "RESERVED_2"),
	                    new ColumnDefinition(Types.INTEGER,  "RESERVED_3"),
		                new ColumnDefinition(Types.VARCHAR,  "REMARKS"),
	                    new ColumnDefinition(Types.SMALLINT, "PROCEDURE_TYPE"),
	                    new ColumnDefinition(Types.VARCHAR,  "SPECIFIC_NAME" )
                     };
	            }
	            return cachedProcedureColumns;

	        // Column definition for the ProcedureColumns table.
	        case 6:
	            // Twenty columns for getProcedureColumns, ending with SPECIFIC_NAME at position
	            // 20.
	            if(cachedProcedureColumnColumns == null) {
	        	    cachedProcedureColumnColumns =
			        new ColumnDefinition[] {
	                    new ColumnDefinition(Types.VARCHAR,  "PROCEDURE_CAT"),
	                    new ColumnDefinition(Types.VARCHAR,  "PROCEDURE_SCHEM"),
	                    new ColumnDefinition(Types.VARCHAR,  "PROCEDURE_NAME"),
	                    new ColumnDefinition(Types.VARCHAR,  "COLUMN_NAME"),
	                    new ColumnDefinition(Types.SMALLINT, "COLUMN_TYPE"),
	                    new ColumnDefinition(Types.INTEGER,  "DATA_TYPE"),
	                    new ColumnDefinition(Types.VARCHAR,  "TYPE_NAME"),
	                    new ColumnDefinition(Types.INTEGER,  "PRECISION"),
	                    new ColumnDefinition(Types.INTEGER,  "LENGTH"),
	                    new ColumnDefinition(Types.SMALLINT, "SCALE"),
	                    new ColumnDefinition(Types.SMALLINT, "RADIX"),
	                    new ColumnDefinition(Types.SMALLINT, "NULLABLE"),
	                    new ColumnDefinition(Types.VARCHAR,  "REMARKS"),
	                    new ColumnDefinition(Types.VARCHAR,  "COLUMN_DEF"),
	                    new ColumnDefinition(Types.INTEGER,  "SQL_DATA_TYPE"),
	                    new ColumnDefinition(Types.INTEGER,  "SQL_DATETIME_SUB"),
	                    new ColumnDefinition(Types.INTEGER,  "CHAR_OCTET_LENGTH"),
	                    new ColumnDefinition(Types.INTEGER,  "ORDINAL_POSITION"),
	                    new ColumnDefinition(Types.VARCHAR,  "IS_NULLABLE"),
	                    new ColumnDefinition(Types.VARCHAR,  "SPECIFIC_NAME" )
                     };
	            }
	            return cachedProcedureColumnColumns;

	        // Column definition for the BestRow and VersionColumns tables.
	        case 7:
	        // Both getBestRowIdentifier (7) and getVersionColumns (18) get these eight columns,
	        // before any table-name columns those methods append.
	        case 18:
	            if(cachedBestRowColumns == null) {
	        	    cachedBestRowColumns =
			        new ColumnDefinition[] {
	                    new ColumnDefinition(Types.SMALLINT, "SCOPE"),
		                new ColumnDefinition(Types.VARCHAR,  "COLUMN_NAME"),
	                    new ColumnDefinition(Types.INTEGER,  "DATA_TYPE"),
	                    new ColumnDefinition(Types.VARCHAR,  "TYPE_NAME"),
	                    new ColumnDefinition(Types.INTEGER,  "COLUMN_SIZE"),
	                    new ColumnDefinition(Types.INTEGER,  "BUFFER_LENGTH"),
	                    new ColumnDefinition(Types.SMALLINT, "DECIMAL_DIGITS"),
                        new ColumnDefinition(Types.SMALLINT, "PSEUDO_COLUMN" )
                        };
	            }
        	    return cachedBestRowColumns;

	        // Column definition for the Catalogs table.
	        case 8:
	            // A single TABLE_CAT column for getCatalogs.
	            if(cachedCatalogColumns == null) {
	        	    cachedCatalogColumns =
			        new ColumnDefinition[] {
		                new ColumnDefinition(Types.VARCHAR,  "TABLE_CAT")
                     };
	            }
	            return cachedCatalogColumns;

	        // Column definition for the ColumnPrivileges table.
	        case 9:
	            // Eight columns for getColumnPrivileges; COLUMN_NAME is 4th and PRIVILEGE 7th.
	            if(cachedTablePrivilegeColumns == null) {
	        	    cachedTablePrivilegeColumns =
			        new ColumnDefinition[] {
		                new ColumnDefinition(Types.VARCHAR,  "TABLE_CAT"),
		                new ColumnDefinition(Types.VARCHAR,  "TABLE_SCHEM"),
	                    new ColumnDefinition(Types.VARCHAR,  "TABLE_NAME"),
	                    new ColumnDefinition(Types.VARCHAR,  "COLUMN_NAME"),
	                    new ColumnDefinition(Types.VARCHAR,  "GRANTOR"),
	                    new ColumnDefinition(Types.VARCHAR,  "GRANTEE"),
	                    new ColumnDefinition(Types.VARCHAR,  "PRIVILEGE"),
	                    new ColumnDefinition(Types.VARCHAR,  "IS_GRANTABLE"),
                     };
	            }
	            return cachedTablePrivilegeColumns;

	        // Column definition for the Key tables.
	        case 10:
	        // Cross reference (10), exported keys (11) and imported keys (12) all share these
	        // fourteen key columns.
	        case 11:
	        case 12:
	            if(cachedKeyColumns == null) {
		            cachedKeyColumns =
	    	            new ColumnDefinition[] {
                            new ColumnDefinition(Types.VARCHAR,  "PKTABLE_CAT"),
                            new ColumnDefinition(Types.VARCHAR,  "PKTABLE_SCHEM"),
                            new ColumnDefinition(Types.VARCHAR,  "PKTABLE_NAME"),
                            new ColumnDefinition(Types.VARCHAR,  "PKCOLUMN_NAME"),
                            new ColumnDefinition(Types.VARCHAR,  "FKTABLE_CAT"),
                            new ColumnDefinition(Types.VARCHAR,  "FKTABLE_SCHEM"),
                            new ColumnDefinition(Types.VARCHAR,  "FKTABLE_NAME"),
                            new ColumnDefinition(Types.VARCHAR,  "FKCOLUMN_NAME"),
                            new ColumnDefinition(Types.SMALLINT, "KEY_SEQ"     ),  //09
                            new ColumnDefinition(Types.SMALLINT, "UPDATE_RULE" ),//10
                            new ColumnDefinition(Types.SMALLINT, "DELETE_RULE"),//11
                            new ColumnDefinition(Types.VARCHAR,  "FK_NAME"),
                            new ColumnDefinition(Types.VARCHAR,  "PK_NAME"                    ),//13
                            new ColumnDefinition(Types.SMALLINT, "DEFERRABILITY") //14
                          };
		        }
		        return cachedKeyColumns;

	        // Column definition for the Indexinfo table.
	        case 13:
	            // Thirteen columns for getIndexInfo, before the optional APPROXIMATE column.
	            if(cachedIndexColumns == null) {
	        	    cachedIndexColumns =
			            new ColumnDefinition[] {
		                    new ColumnDefinition(Types.VARCHAR,  "TABLE_CAT"),
	                        new ColumnDefinition(Types.VARCHAR,  "TABLE_SCHEM"),
	                        new ColumnDefinition(Types.VARCHAR,  "TABLE_NAME"),
	                        new ColumnDefinition(Types.BIT,      "NON_UNIQUE"),
	                        new ColumnDefinition(Types.VARCHAR,  "INDEX_QUALIFIER"),
	                        new ColumnDefinition(Types.VARCHAR,  "INDEX_NAME"),
	                        new ColumnDefinition(Types.SMALLINT, "TYPE"),
	                        new ColumnDefinition(Types.SMALLINT, "ORDINAL_POSITION"),
	                        new ColumnDefinition(Types.VARCHAR,  "COLUMN_NAME"),
	                        new ColumnDefinition(Types.VARCHAR,  "ASC_OR_DESC"),
	                        new ColumnDefinition(Types.INTEGER,  "CARDINALITY" ),
	                        new ColumnDefinition(Types.INTEGER,  "PAGES" ),
	                        new ColumnDefinition(Types.VARCHAR,  "FILTER_CONDITION" )
                         };
	            }
	            return cachedIndexColumns;

	        // Column definition for the Primary Keys table.
	        case 14:
	            // Six columns for getPrimaryKeys.
	            if(cachedPrimaryKeyColumns == null) {
	        	    cachedPrimaryKeyColumns =
			            new ColumnDefinition[] {
	        		    new ColumnDefinition(Types.VARCHAR,  "TABLE_CAT"),
	                        new ColumnDefinition(Types.VARCHAR,  "TABLE_SCHEM"),
	                        new ColumnDefinition(Types.VARCHAR,  "TABLE_NAME"),
	                        new ColumnDefinition(Types.VARCHAR,  "COLUMN_NAME"),
	                        new ColumnDefinition(Types.SMALLINT, "KEY_SEQ"),
	                        new ColumnDefinition(Types.VARCHAR,  "PK_NAME")
	                     };
	            }
	            return cachedPrimaryKeyColumns;

	        // Column definition for the schemas table.
	        case 15:
	            // Two columns shared by both getSchemas overloads.
	            if(cachedSchemaColumns == null) {
	        	    cachedSchemaColumns =
			            new ColumnDefinition[] {
	        	            new ColumnDefinition(Types.VARCHAR,  "TABLE_SCHEM"),
                            new ColumnDefinition(Types.VARCHAR,  "TABLE_CATALOG")
                         };
	            }
	            return cachedSchemaColumns;

	        // Column definition for the grants table.
	        case 16:
	            // Seven columns for getTablePrivileges.
	            if(cachedGrantColumns == null) {
	        	    cachedGrantColumns =
			            new ColumnDefinition[] {
	                        new ColumnDefinition(Types.VARCHAR,  "TABLE_CAT"),
	                        new ColumnDefinition(Types.VARCHAR,  "TABLE_SCHEM"),
	                        new ColumnDefinition(Types.VARCHAR,  "TABLE_NAME"),
	                        new ColumnDefinition(Types.VARCHAR,  "GRANTOR"),
	                        new ColumnDefinition(Types.VARCHAR,  "GRANTEE"),
	                        new ColumnDefinition(Types.VARCHAR,  "PRIVILEGE"),
                            new ColumnDefinition(Types.VARCHAR,  "IS_GRANTABLE")
	                     };
	            }
                return cachedGrantColumns;

	        // Column definition for the UDT table.
	        case 17:
	            // Six columns for getUDTs, before the optional BASE_TYPE column.
	            if(cachedUdtColumns == null) {
	        	    cachedUdtColumns =
			            new ColumnDefinition[] {
	                        new ColumnDefinition(Types.VARCHAR,  "TYPE_CAT"),
	                        new ColumnDefinition(Types.VARCHAR,  "TYPE_SCHEM"     ),
	                        new ColumnDefinition(Types.VARCHAR,  "TYPE_NAME"   ),
	                        new ColumnDefinition(Types.VARCHAR,  "CLASS_NAME"),
	                        new ColumnDefinition(Types.INTEGER,  "DATA_TYPE"),
	                        new ColumnDefinition(Types.VARCHAR,  "REMARKS")
                        };
	            }
	            return cachedUdtColumns;

	        // Column definition for the SuperTypes table.
	        case 19:
	            // Six columns for the always-empty getSuperTypes result.
	            if(cachedSuperTypeColumns == null) {
	    	        cachedSuperTypeColumns =
	                    new ColumnDefinition[] {
	        	            new ColumnDefinition(Types.VARCHAR,  "TYPE_CAT"),
	        	            new ColumnDefinition(Types.VARCHAR,  "TYPE_SCHEM"),
	                        new ColumnDefinition(Types.VARCHAR,  "TYPE_NAME"),
		                    new ColumnDefinition(Types.VARCHAR,  "SUPERTYPE_CAT"),
		                    new ColumnDefinition(Types.VARCHAR,  "SUPERTYPE_SCHEM"),
		                    new ColumnDefinition(Types.VARCHAR,  "SUPERTYPE_NAME"  )
                    };
	            }
	            return cachedSuperTypeColumns;

	        // Column definition for the SuperTables table.
	        case 20:
  		        // Four columns for the always-empty getSuperTables result.
  		        if(cachedSuperTableColumns == null) {
  		    	    cachedSuperTableColumns =
	        	        new ColumnDefinition[] {
		                    new ColumnDefinition(Types.VARCHAR,  "TABLE_CAT"),
		                    new ColumnDefinition(Types.VARCHAR,  "TABLE_SCHEM"),
		                    new ColumnDefinition(Types.VARCHAR,  "TABLE_NAME"),
	                        new ColumnDefinition(Types.VARCHAR,  "SUPERTABLE_NAME")
	                    };
	            }
	    	    return cachedSuperTableColumns;

	        // Column definition for the attributes table.
	        case 21:
	            // Twenty-one columns for getAttributes; ORDINAL_POSITION is 16th.
	            if(cachedAttributeColumns == null) {
	        	    cachedAttributeColumns =
			            new ColumnDefinition[] {
	        		        new ColumnDefinition(Types.VARCHAR,  "TYPE_CAT"),
	                        new ColumnDefinition(Types.VARCHAR,  "TYPE_SCHEM"),
	                        new ColumnDefinition(Types.VARCHAR,  "TYPE_NAME"),
	                        new ColumnDefinition(Types.VARCHAR,  "ATTR_NAME"),
	                        new ColumnDefinition(Types.INTEGER,  "DATA_TYPE"),
	                        new ColumnDefinition(Types.VARCHAR,  "ATTR_TYPE_NAME"),
	                        new ColumnDefinition(Types.INTEGER,  "ATTR_SIZE"),
	                        new ColumnDefinition(Types.INTEGER,  "DECIMAL_DIGITS"),
	                        new ColumnDefinition(Types.INTEGER,  "NUM_PREC_RADIX"),
	                        new ColumnDefinition(Types.INTEGER,  "NULLABLE"),
	                        new ColumnDefinition(Types.VARCHAR,  "REMARKS"),
	                        new ColumnDefinition(Types.VARCHAR,  "ATTR_DEF"),
	                        new ColumnDefinition(Types.INTEGER,  "SQL_DATA_TYPE"),
	                        new ColumnDefinition(Types.INTEGER,  "SQL_DATETIME_SUB"),
	                        new ColumnDefinition(Types.INTEGER,  "CHAR_OCTET_LENGTH"),
	                        new ColumnDefinition(Types.INTEGER,  "ORDINAL_POSITION"),
	                        new ColumnDefinition(Types.VARCHAR,  "IS_NULLABLE"),
	                        new ColumnDefinition(Types.VARCHAR,  "SCOPE_CATALOG"),
	                        new ColumnDefinition(Types.VARCHAR,  "SCOPE_SCHEMA"),
	                        new ColumnDefinition(Types.VARCHAR,  "SCOPE_TABLE"),
	                        new ColumnDefinition(Types.SMALLINT, "SOURCE_DATA_TYPE")
                         };
	            }
        	    return cachedAttributeColumns;

            // Column definition for the Client Info Properties.
	        case 22:
  		        // Four columns for getClientInfoProperties: name, length, default value and
  		        // description.
  		        if(cachedClientInfoColumns == null) {
  		    	    cachedClientInfoColumns =
	        	        new ColumnDefinition[] {
		                    new ColumnDefinition(Types.VARCHAR,  "NAME"),
		                    new ColumnDefinition(Types.INTEGER,  "MAX_LEN"),
		                    new ColumnDefinition(Types.VARCHAR,  "DEFAULT_VALUE"),
	                        new ColumnDefinition(Types.VARCHAR,  "DESCRIPTION")
	                    };
	            }
	    	    return cachedClientInfoColumns;
	    	    
	        // Column definition for the Functions table.
	        case 23:
	            // Six columns for getFunctions.
	            if(cachedFunctionColumns == null) {
	        	    cachedFunctionColumns =
	                    new ColumnDefinition[] {
	        	            new ColumnDefinition(Types.VARCHAR,  "FUNCTION_CAT"),
	        	            new ColumnDefinition(Types.VARCHAR,  "FUNCTION_SCHEM"),
	                        new ColumnDefinition(Types.VARCHAR,  "FUNCTION_NAME"),
		                    new ColumnDefinition(Types.VARCHAR,  "REMARKS"),
		                    new ColumnDefinition(Types.SMALLINT, "FUNCTION_TYPE"),
		                    new ColumnDefinition(Types.VARCHAR,  "SPECIFIC_NAME")
                    };
	            }
	            return cachedFunctionColumns;

	        // Column definition for the FunctionColumns table.
	        case 24:
	            // Seventeen columns for getFunctionColumns, ending with SPECIFIC_NAME.
	            if(cachedFunctionColumnColumns == null) {
		  	    	cachedFunctionColumnColumns =
		        	    new ColumnDefinition[] {
		                new ColumnDefinition(Types.VARCHAR,  "FUNCTION_CAT"),   //col 1
		                new ColumnDefinition(Types.VARCHAR,  "FUNCTION_SCHEM"), //col 2
		                new ColumnDefinition(Types.VARCHAR,  "FUNCTION_NAME"),  //col 3
		                new ColumnDefinition(Types.VARCHAR,  "COLUMN_NAME"),    //col 4
		                new ColumnDefinition(Types.SMALLINT, "COLUMN_TYPE"),
		                new ColumnDefinition(Types.INTEGER,  "DATA_TYPE"),
		                new ColumnDefinition(Types.VARCHAR,  "TYPE_NAME"),
		                new ColumnDefinition(Types.INTEGER,  "PRECISION"),
		                new ColumnDefinition(Types.INTEGER,  "LENGTH"),
		                new ColumnDefinition(Types.SMALLINT, "SCALE"),
		                new ColumnDefinition(Types.SMALLINT, "RADIX"),
		                new ColumnDefinition(Types.SMALLINT, "NULLABLE"),    //col 12
		                new ColumnDefinition(Types.VARCHAR,  "REMARKS"),
		                new ColumnDefinition(Types.INTEGER,  "CHAR_OCTET_LENGTH"),
		                new ColumnDefinition(Types.INTEGER,  "ORDINAL_POSITION"),
		                new ColumnDefinition(Types.VARCHAR,  "IS_NULLABLE"),
		                new ColumnDefinition(Types.VARCHAR,  "SPECIFIC_NAME")
	                    };
	            }
	            return cachedFunctionColumnColumns;
	    }
	    // Reached for any id without a case, such as 0 or 25; the array is new on each call and
	    // nothing is cached.
	    return new ColumnDefinition[] {};
	}
}
