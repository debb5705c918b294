/*
 * Answers JDBC DatabaseMetaData calls for one driver connection, either from lazily filled fields
 * of a shared ConnectionInfo object or by building catalog result sets. Most calls lock the
 * connection object and then run checkOpen. A field of info is read only after info.loadProperty
 * has filled it on first use, so later calls reuse the stored value. Catalog calls share one
 * pipeline: pack the arguments into SearchArgs and the result's ordering columns into
 * ResultColumnIndexes, and copy a column layout from the static tables in getColumnSpecs. They
 * then take a cached result from info or else a generated query, and hand both to a
 * MetaDataStatement. An instance must be bound through the two-argument constructor or initialize
 * before any other call.
 */
package com.welrovo.jdbc.hive.base;

import com.welrovo.jdbc.extensions.ExtDatabaseMetaData;
import com.welrovo.jdbc.hive.util.PropertiesLoader;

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
import java.util.Set;
import java.util.TreeSet;

/**
 * Subclasses reach the bound connection, property cache and exception factory through the
 * protected fields set in initialize; the static column tables at the end of the class are shared
 * by every instance.
 */
public class BaseDatabaseMetaData implements ExtDatabaseMetaData, DatabaseMetaData
{
    private static String footprint = "$Revision$";
    /**
     * Both the data source and the monitor: locked methods synchronize on this object, so metadata
     * calls on the same connection, and any other code locking it, run one at a time.
     */
    protected BaseConnection connection;
    /**
     * Shared property cache; a null field in it means not yet loaded, and each getter below fills
     * its field through loadProperty while holding the connection lock, so two threads never load
     * the same field at once.
     */
    protected ConnectionInfo info;
    /**
     * Creates the SQLExceptions thrown here from numeric codes; it is taken from the connection in
     * initialize, so no exception can be built before binding.
     */
    protected BaseExceptions exceptions;

    /**
     * Leaves every field null, so initialize must run first; any locked method called before that
     * throws NullPointerException, because Java cannot synchronize on a null reference.
     */
    public BaseDatabaseMetaData()
    {
    }

    /**
     * Binds at once by delegating to initialize, so both construction paths end in the same state.
     */
    public BaseDatabaseMetaData(BaseConnection connection, ConnectionInfo info)
            throws SQLException
    {
        initialize(connection, info);
    }

    /**
     * Reads connection.exceptions before assigning anything, so a null connection throws
     * NullPointerException and leaves the fields untouched. Calling it again simply rebinds the
     * object to another connection and info pair.
     */
    public void initialize(BaseConnection connection, ConnectionInfo info)
            throws SQLException
    {
        exceptions = connection.exceptions;
        this.connection = connection;
        this.info = info;
    }

    /**
     * Guard run inside every locked method before the session or info is touched. Once the
     * connection has no session, or its session status is 1, every call on this object fails with
     * exception 6009. The connection field stays set, as the locked methods synchronize on it.
     */
    private void checkOpen()
            throws SQLException
    {
        if ((this.connection == null) || (this.connection.session == null) || (this.connection.session.status == 1))
        {
            throw this.exceptions.createException(6009);
        }
    }

    /**
     * Pattern shared by the plain boolean, String and int getters below: lock the connection, run
     * checkOpen, call loadProperty with the getter's own id when the field is still null, then
     * read the field. The value is unboxed straight away, so loadProperty(1) is expected to set
     * allProceduresAreCallable; every later call skips the load and reads the cached value.
     */
    public boolean allProceduresAreCallable()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.allProceduresAreCallable == null)
            {
                this.info.loadProperty(1);
            }

            return this.info.allProceduresAreCallable.booleanValue();
        }
    }

    public boolean allTablesAreSelectable()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.allTablesAreSelectable == null)
            {
                this.info.loadProperty(2);
            }

            return this.info.allTablesAreSelectable.booleanValue();
        }
    }

    public String getURL()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();
            // driverName is lowercased, so Hive and HIVE both produce the prefix
            // jdbc:welrovo:hive:, and that bare prefix is what the driver lookup below sees.
            StringBuilder url = new StringBuilder().append("jdbc:welrovo:").append(this.connection.driverName.toLowerCase()).append(':');

            // DriverManager.getDriver throws SQLException when no registered driver accepts the
            // prefix, so getURL then fails without returning anything. The driver found only
            // decides which exclusion list is used further down.
            Driver driver = DriverManager.getDriver(url.toString());

            String serverName = this.connection.properties.get("serverName");

            // Host and port are written only when serverName is non-empty, and the port only after
            // a host. A non-empty portNumber without a serverName is not written here, and the
            // exclusion set keeps it out of the pair list as well, so it vanishes from the URL.
            if ((serverName != null) && (!serverName.isEmpty()))
            {
                url.append("//").append(serverName);

                String portNumber = this.connection.properties.get("portNumber");

                if ((portNumber != null) && (!portNumber.isEmpty()))
                {
                    url.append(':').append(portNumber);
                }

            }

            // The pairs are appended in the order propertyNames yields them, so that enumeration
            // fixes the order of the ;name=value part.
            Enumeration names = this.connection.properties.propertyNames();

            // CASE_INSENSITIVE_ORDER makes membership tests ignore case, so a property stored as
            // user, User or USER matches the entry USER.
            Set excludeSet = new TreeSet(String.CASE_INSENSITIVE_ORDER);

            // Names kept out of the pair list whenever they carry a value: host and port already
            // appear as //host:port, and the user names, the new password and the application key
            // are not written into the returned string.
            excludeSet.add("SERVERNAME");
            excludeSet.add("PORTNUMBER");
            excludeSet.add("USER");
            excludeSet.add("PROXYUSER");
            excludeSet.add("NEWPASSWORD");
            excludeSet.add("APPLICATIONKEY");
            excludeSet.add("IMPERSONATEUSER");

            String[] exclude;

            // A BaseDriver supplies its own exclusion list; any other driver that accepted the
            // prefix gets BaseDriver's default list. Either list is added on top of the fixed
            // names above, never replacing them.
            if ((driver instanceof BaseDriver))
            {
                exclude = ((BaseDriver) driver).getExcludedUrlProperties();
            } else
            {
                exclude = BaseDriver.getDefaultExcludedUrlProperties();
            }

            excludeSet.addAll(Arrays.asList(exclude));

            while (names.hasMoreElements())
            {
                String name = (String) names.nextElement();

                String property = this.connection.properties.get(name);

                // A missing value counts as empty, which also lets the pair through the filter
                // below.
                if (property == null)
                {
                    property = "";
                }

                // A pair is written when its value is empty or its name is not excluded, and it is
                // not a SPYATTRIBUTES value starting with (log=(logger). So an excluded name with
                // an empty value still appears: user with value "" adds ;user=, while user=u1 adds
                // nothing. The SPYATTRIBUTES test uses equals, so unlike the exclusion set it is
                // case-sensitive.
                if (((property.isEmpty()) || (!excludeSet.contains(name))) && ((!name.equals("SPYATTRIBUTES")) || (!property.startsWith("(log=(logger)"))))
                {
                    url.append(';').append(name).append('=').append(property);
                }

            }

            return url.toString();
        }
    }

    /**
     * The user name comes from info.getUserName rather than from the connection properties, and
     * only after the open check.
     */
    public String getUserName()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();
            return this.info.getUserName();
        }
    }

    /**
     * Read-only status is a loaded server property here; supportsBatchUpdates answers the opposite
     * of this value.
     */
    public boolean isReadOnly()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.readOnly == null)
            {
                this.info.loadProperty(3);
            }

            return this.info.readOnly.booleanValue();
        }
    }

    /**
     * Each of the four null-sorting getters loads its own field with its own id, so asking one of
     * them does not fill the other three.
     */
    public boolean nullsAreSortedHigh()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.nullsAreSortedHigh == null)
            {
                this.info.loadProperty(4);
            }

            return this.info.nullsAreSortedHigh.booleanValue();
        }
    }

    public boolean nullsAreSortedLow()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.nullsAreSortedLow == null)
            {
                this.info.loadProperty(5);
            }

            return this.info.nullsAreSortedLow.booleanValue();
        }
    }

    public boolean nullsAreSortedAtStart()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.nullsAreSortedAtStart == null)
            {
                this.info.loadProperty(6);
            }

            return this.info.nullsAreSortedAtStart.booleanValue();
        }
    }

    public boolean nullsAreSortedAtEnd()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.nullsAreSortedAtEnd == null)
            {
                this.info.loadProperty(7);
            }

            return this.info.nullsAreSortedAtEnd.booleanValue();
        }
    }

    /**
     * String getters return the field without unboxing, so a field that loadProperty leaves null
     * is handed back to the caller as null instead of failing.
     */
    public String getDatabaseProductName()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.databaseProductName == null)
            {
                this.info.loadProperty(8);
            }

            return this.info.databaseProductName;
        }
    }

    public String getDatabaseProductVersion()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.databaseProductVersion == null)
            {
                this.info.loadProperty(9);
            }

            return this.info.databaseProductVersion;
        }
    }

    /**
     * Locked and checked, unlike getDriverVersion; it returns driverName as stored, without the
     * lowercasing getURL applies.
     */
    public String getDriverName()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            return this.connection.driverName;
        }
    }

    /**
     * Runs without the lock and without checkOpen, so whether it answers on a closed connection
     * depends only on connection.getDriverVersion.
     */
    public String getDriverVersion()
            throws SQLException
    {
        return this.connection.getDriverVersion();
    }

    /**
     * Unlocked and unchecked; the number comes from the driver's properties resource rather than
     * from info, and is -1 whenever that lookup fails in any way.
     */
    public int getDriverMajorVersion()
    {
        return readVersionProperty("driverMajorVersion", this.connection);
    }

    public int getDriverMinorVersion()
    {
        return readVersionProperty("driverMinorVersion", this.connection);
    }

    /**
     * Package-private; same resource lookup as the two public version getters, using the key
     * servicePackNumber.
     */
    int getServicePackNumber()
    {
        return readVersionProperty("servicePackNumber", this.connection);
    }

    /**
     * Looks the key up in the resource named after the driver in lower case plus .properties,
     * anchored at the driver's class or, for a connection, at its session's class. When that
     * yields an empty or missing value it retries base.properties anchored at this class. Every
     * exception on the way is swallowed into -1, including a wrong argument type, a null session
     * or a non-numeric value. Example: driverMajorVersion=2 in the driver file gives 2; missing
     * from both files gives Integer.parseInt("") and so -1.
     */
    static int readVersionProperty(String propertyName, Object object)
    {
        try
        {
            PropertiesLoader versionProperties = null;

            if ((object instanceof BaseDriver))
            {
                // DriverUtil supplies the driver's name; for a name Hive the resource looked up is
                // hive.properties.
                String sS = DriverUtil.getDriverName((BaseDriver) object).toLowerCase();
                versionProperties = new PropertiesLoader(object.getClass(), sS + ".properties");
            } else
            {
                String sS = ((BaseConnection) object).driverName.toLowerCase();
                // For a connection the session's class, not the connection's class, is the anchor
                // passed to PropertiesLoader, and a null session throws here and ends as -1.
                versionProperties = new PropertiesLoader(((BaseConnection) object).session.getClass(), sS + ".properties");
            }

            String versionString = versionProperties.getProperties().getProperty(propertyName, "");

            // Only an empty or absent value triggers the fallback; a present but non-numeric value
            // is not retried and ends as -1 at parseInt.
            if (versionString.length() == 0)
            {
                // Class.forName on this class's own name resolves to BaseDatabaseMetaData, so the
                // fallback file is anchored at this class.
                versionProperties = new PropertiesLoader(Class.forName("com.welrovo.jdbc.hive.base.BaseDatabaseMetaData"), "base.properties");

                versionString = versionProperties.getProperties().getProperty(propertyName, "");
            }

            return Integer.parseInt(versionString);
        } catch (Exception e)
        {
        }
        return -1;
    }

    public boolean usesLocalFiles()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.usesLocalFiles == null)
            {
                this.info.loadProperty(10);
            }

            return this.info.usesLocalFiles.booleanValue();
        }
    }

    public boolean usesLocalFilePerTable()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.usesLocalFilePerTable == null)
            {
                this.info.loadProperty(11);
            }

            return this.info.usesLocalFilePerTable.booleanValue();
        }
    }

    public boolean supportsMixedCaseIdentifiers()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsMixedCaseIdentifiers == null)
            {
                this.info.loadProperty(12);
            }

            return this.info.supportsMixedCaseIdentifiers.booleanValue();
        }
    }

    public boolean storesUpperCaseIdentifiers()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.storesUpperCaseIdentifiers == null)
            {
                this.info.loadProperty(13);
            }

            return this.info.storesUpperCaseIdentifiers.booleanValue();
        }
    }

    public boolean storesLowerCaseIdentifiers()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.storesLowerCaseIdentifiers == null)
            {
                this.info.loadProperty(14);
            }

            return this.info.storesLowerCaseIdentifiers.booleanValue();
        }
    }

    public boolean storesMixedCaseIdentifiers()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.storesMixedCaseIdentifiers == null)
            {
                this.info.loadProperty(15);
            }

            return this.info.storesMixedCaseIdentifiers.booleanValue();
        }
    }

    public boolean supportsMixedCaseQuotedIdentifiers()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsMixedCaseQuotedIdentifiers == null)
            {
                this.info.loadProperty(16);
            }

            return this.info.supportsMixedCaseQuotedIdentifiers.booleanValue();
        }
    }

    public boolean storesUpperCaseQuotedIdentifiers()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.storesUpperCaseQuotedIdentifiers == null)
            {
                this.info.loadProperty(17);
            }

            return this.info.storesUpperCaseQuotedIdentifiers.booleanValue();
        }
    }

    public boolean storesLowerCaseQuotedIdentifiers()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.storesLowerCaseQuotedIdentifiers == null)
            {
                this.info.loadProperty(18);
            }

            return this.info.storesLowerCaseQuotedIdentifiers.booleanValue();
        }
    }

    public boolean storesMixedCaseQuotedIdentifiers()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.storesMixedCaseQuotedIdentifiers == null)
            {
                this.info.loadProperty(19);
            }

            return this.info.storesMixedCaseQuotedIdentifiers.booleanValue();
        }
    }

    /**
     * The quote string reported here is a loaded property; catalog searches decide on quote
     * handling through isQuoteEnabled, which reads info.convertsDoubleQuotes instead.
     */
    public String getIdentifierQuoteString()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.identifierQuoteString == null)
            {
                this.info.loadProperty(20);
            }

            return this.info.identifierQuoteString;
        }
    }

    public String getSQLKeywords()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.sqlKeywords == null)
            {
                this.info.loadProperty(21);
            }

            return this.info.sqlKeywords;
        }
    }

    public String getNumericFunctions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.numericFunctions == null)
            {
                this.info.loadProperty(22);
            }

            return this.info.numericFunctions;
        }
    }

    public String getStringFunctions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.stringFunctions == null)
            {
                this.info.loadProperty(23);
            }

            return this.info.stringFunctions;
        }
    }

    public String getSystemFunctions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.systemFunctions == null)
            {
                this.info.loadProperty(24);
            }

            return this.info.systemFunctions;
        }
    }

    public String getTimeDateFunctions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.timeDateFunctions == null)
            {
                this.info.loadProperty(25);
            }

            return this.info.timeDateFunctions;
        }
    }

    public String getSearchStringEscape()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.searchStringEscape == null)
            {
                this.info.loadProperty(26);
            }

            return this.info.searchStringEscape;
        }
    }

    public String getExtraNameCharacters()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.extraNameCharacters == null)
            {
                this.info.loadProperty(27);
            }

            return this.info.extraNameCharacters;
        }
    }

    public boolean supportsAlterTableWithAddColumn()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsAlterTableWithAddColumn == null)
            {
                this.info.loadProperty(28);
            }

            return this.info.supportsAlterTableWithAddColumn.booleanValue();
        }
    }

    public boolean supportsAlterTableWithDropColumn()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsAlterTableWithDropColumn == null)
            {
                this.info.loadProperty(29);
            }

            return this.info.supportsAlterTableWithDropColumn.booleanValue();
        }
    }

    public boolean supportsColumnAliasing()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsColumnAliasing == null)
            {
                this.info.loadProperty(30);
            }

            return this.info.supportsColumnAliasing.booleanValue();
        }
    }

    public boolean nullPlusNonNullIsNull()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.nullPlusNonNullIsNull == null)
            {
                this.info.loadProperty(31);
            }

            return this.info.nullPlusNonNullIsNull.booleanValue();
        }
    }

    /**
     * The no-argument form reads its own cached field, supportsConvertFunction; the two-argument
     * form below asks info for each type pair on every call and stores nothing here.
     */
    public boolean supportsConvert()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsConvertFunction == null)
            {
                this.info.loadProperty(32);
            }

            return this.info.supportsConvertFunction.booleanValue();
        }
    }

    /**
     * The java.sql.Types codes are passed to info.supportsConvert unchecked, so any validation of
     * them happens there.
     */
    public boolean supportsConvert(int fromType, int toType)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            return this.info.supportsConvert(fromType, toType);
        }
    }

    public boolean supportsTableCorrelationNames()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsTableCorrelationNames == null)
            {
                this.info.loadProperty(33);
            }

            return this.info.supportsTableCorrelationNames.booleanValue();
        }
    }

    public boolean supportsDifferentTableCorrelationNames()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsDifferentTableCorrelationNames == null)
            {
                this.info.loadProperty(34);
            }

            return this.info.supportsDifferentTableCorrelationNames.booleanValue();
        }
    }

    public boolean supportsExpressionsInOrderBy()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsExpressionsInOrderBy == null)
            {
                this.info.loadProperty(35);
            }

            return this.info.supportsExpressionsInOrderBy.booleanValue();
        }
    }

    public boolean supportsOrderByUnrelated()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsOrderByUnrelated == null)
            {
                this.info.loadProperty(36);
            }

            return this.info.supportsOrderByUnrelated.booleanValue();
        }
    }

    public boolean supportsGroupBy()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsGroupBy == null)
            {
                this.info.loadProperty(37);
            }

            return this.info.supportsGroupBy.booleanValue();
        }
    }

    public boolean supportsGroupByUnrelated()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsGroupByUnrelated == null)
            {
                this.info.loadProperty(38);
            }

            return this.info.supportsGroupByUnrelated.booleanValue();
        }
    }

    public boolean supportsGroupByBeyondSelect()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsGroupByBeyondSelect == null)
            {
                this.info.loadProperty(39);
            }

            return this.info.supportsGroupByBeyondSelect.booleanValue();
        }
    }

    public boolean supportsLikeEscapeClause()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsLikeEscapeClause == null)
            {
                this.info.loadProperty(40);
            }

            return this.info.supportsLikeEscapeClause.booleanValue();
        }
    }

    public boolean supportsMultipleResultSets()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsMultipleResultSets == null)
            {
                this.info.loadProperty(41);
            }

            return this.info.supportsMultipleResultSets.booleanValue();
        }
    }

    public boolean supportsMultipleTransactions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsMultipleTransactions == null)
            {
                this.info.loadProperty(42);
            }

            return this.info.supportsMultipleTransactions.booleanValue();
        }
    }

    public boolean supportsNonNullableColumns()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsNonNullableColumns == null)
            {
                this.info.loadProperty(43);
            }

            return this.info.supportsNonNullableColumns.booleanValue();
        }
    }

    public boolean supportsMinimumSQLGrammar()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsMinimumSQLGrammar == null)
            {
                this.info.loadProperty(44);
            }

            return this.info.supportsMinimumSQLGrammar.booleanValue();
        }
    }

    public boolean supportsCoreSQLGrammar()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsCoreSQLGrammar == null)
            {
                this.info.loadProperty(45);
            }

            return this.info.supportsCoreSQLGrammar.booleanValue();
        }
    }

    public boolean supportsExtendedSQLGrammar()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsExtendedSQLGrammar == null)
            {
                this.info.loadProperty(46);
            }

            return this.info.supportsExtendedSQLGrammar.booleanValue();
        }
    }

    public boolean supportsANSI92EntryLevelSQL()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsANSI92EntryLevelSQL == null)
            {
                this.info.loadProperty(47);
            }

            return this.info.supportsANSI92EntryLevelSQL.booleanValue();
        }
    }

    public boolean supportsANSI92IntermediateSQL()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsANSI92IntermediateSQL == null)
            {
                this.info.loadProperty(48);
            }

            return this.info.supportsANSI92IntermediateSQL.booleanValue();
        }
    }

    public boolean supportsANSI92FullSQL()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsANSI92FullSQL == null)
            {
                this.info.loadProperty(49);
            }

            return this.info.supportsANSI92FullSQL.booleanValue();
        }
    }

    public boolean supportsIntegrityEnhancementFacility()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsIntegrityEnhancementFacility == null)
            {
                this.info.loadProperty(50);
            }

            return this.info.supportsIntegrityEnhancementFacility.booleanValue();
        }
    }

    public boolean supportsOuterJoins()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsOuterJoins == null)
            {
                this.info.loadProperty(51);
            }

            return this.info.supportsOuterJoins.booleanValue();
        }
    }

    public boolean supportsFullOuterJoins()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsFullOuterJoins == null)
            {
                this.info.loadProperty(52);
            }

            return this.info.supportsFullOuterJoins.booleanValue();
        }
    }

    public boolean supportsLimitedOuterJoins()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsLimitedOuterJoins == null)
            {
                this.info.loadProperty(53);
            }

            return this.info.supportsLimitedOuterJoins.booleanValue();
        }
    }

    public String getSchemaTerm()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.schemaTerm == null)
            {
                this.info.loadProperty(54);
            }

            return this.info.schemaTerm;
        }
    }

    public String getProcedureTerm()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.procedureTerm == null)
            {
                this.info.loadProperty(55);
            }

            return this.info.procedureTerm;
        }
    }

    public String getCatalogTerm()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.catalogTerm == null)
            {
                this.info.loadProperty(56);
            }

            return this.info.catalogTerm;
        }
    }

    public boolean isCatalogAtStart()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.catalogAtStart == null)
            {
                this.info.loadProperty(57);
            }

            return this.info.catalogAtStart.booleanValue();
        }
    }

    public String getCatalogSeparator()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.catalogSeparator == null)
            {
                this.info.loadProperty(58);
            }

            return this.info.catalogSeparator;
        }
    }

    public boolean supportsSchemasInDataManipulation()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsSchemasInDataManipulation == null)
            {
                this.info.loadProperty(59);
            }

            return this.info.supportsSchemasInDataManipulation.booleanValue();
        }
    }

    public boolean supportsSchemasInProcedureCalls()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsSchemasInProcedureCalls == null)
            {
                this.info.loadProperty(60);
            }

            return this.info.supportsSchemasInProcedureCalls.booleanValue();
        }
    }

    public boolean supportsSchemasInTableDefinitions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsSchemasInTableDefinitions == null)
            {
                this.info.loadProperty(61);
            }

            return this.info.supportsSchemasInTableDefinitions.booleanValue();
        }
    }

    public boolean supportsSchemasInIndexDefinitions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsSchemasInIndexDefinitions == null)
            {
                this.info.loadProperty(62);
            }

            return this.info.supportsSchemasInIndexDefinitions.booleanValue();
        }
    }

    public boolean supportsSchemasInPrivilegeDefinitions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsSchemasInPrivilegeDefinitions == null)
            {
                this.info.loadProperty(63);
            }

            return this.info.supportsSchemasInPrivilegeDefinitions.booleanValue();
        }
    }

    public boolean supportsCatalogsInDataManipulation()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsCatalogsInDataManipulation == null)
            {
                this.info.loadProperty(64);
            }

            return this.info.supportsCatalogsInDataManipulation.booleanValue();
        }
    }

    public boolean supportsCatalogsInProcedureCalls()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsCatalogsInProcedureCalls == null)
            {
                this.info.loadProperty(65);
            }

            return this.info.supportsCatalogsInProcedureCalls.booleanValue();
        }
    }

    public boolean supportsCatalogsInTableDefinitions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsCatalogsInTableDefinitions == null)
            {
                this.info.loadProperty(66);
            }

            return this.info.supportsCatalogsInTableDefinitions.booleanValue();
        }
    }

    public boolean supportsCatalogsInIndexDefinitions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsCatalogsInIndexDefinitions == null)
            {
                this.info.loadProperty(67);
            }

            return this.info.supportsCatalogsInIndexDefinitions.booleanValue();
        }
    }

    public boolean supportsCatalogsInPrivilegeDefinitions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsCatalogsInPrivilegeDefinitions == null)
            {
                this.info.loadProperty(68);
            }

            return this.info.supportsCatalogsInPrivilegeDefinitions.booleanValue();
        }
    }

    public boolean supportsPositionedDelete()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsPositionedDelete == null)
            {
                this.info.loadProperty(69);
            }

            return this.info.supportsPositionedDelete.booleanValue();
        }
    }

    public boolean supportsPositionedUpdate()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsPositionedUpdate == null)
            {
                this.info.loadProperty(70);
            }

            return this.info.supportsPositionedUpdate.booleanValue();
        }
    }

    public boolean supportsSelectForUpdate()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsSelectForUpdate == null)
            {
                this.info.loadProperty(71);
            }

            return this.info.supportsSelectForUpdate.booleanValue();
        }
    }

    public boolean supportsStoredProcedures()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsStoredProcedures == null)
            {
                this.info.loadProperty(72);
            }

            return this.info.supportsStoredProcedures.booleanValue();
        }
    }

    public boolean supportsSubqueriesInComparisons()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsSubqueriesInComparisons == null)
            {
                this.info.loadProperty(73);
            }

            return this.info.supportsSubqueriesInComparisons.booleanValue();
        }
    }

    public boolean supportsSubqueriesInExists()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsSubqueriesInExists == null)
            {
                this.info.loadProperty(74);
            }

            return this.info.supportsSubqueriesInExists.booleanValue();
        }
    }

    public boolean supportsSubqueriesInIns()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsSubqueriesInIns == null)
            {
                this.info.loadProperty(75);
            }

            return this.info.supportsSubqueriesInIns.booleanValue();
        }
    }

    public boolean supportsSubqueriesInQuantifieds()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsSubqueriesInQuantifieds == null)
            {
                this.info.loadProperty(76);
            }

            return this.info.supportsSubqueriesInQuantifieds.booleanValue();
        }
    }

    public boolean supportsCorrelatedSubqueries()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsCorrelatedSubqueries == null)
            {
                this.info.loadProperty(77);
            }

            return this.info.supportsCorrelatedSubqueries.booleanValue();
        }
    }

    public boolean supportsUnion()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsUnion == null)
            {
                this.info.loadProperty(78);
            }

            return this.info.supportsUnion.booleanValue();
        }
    }

    public boolean supportsUnionAll()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsUnionAll == null)
            {
                this.info.loadProperty(79);
            }

            return this.info.supportsUnionAll.booleanValue();
        }
    }

    /**
     * Derived from the session's holdability instead of a loaded property: 1 is
     * ResultSet.HOLD_CURSORS_OVER_COMMIT, so true comes only when the session reports that
     * holdability. The lock and the open check come from getResultSetHoldability, since this
     * method takes neither itself.
     */
    public boolean supportsOpenCursorsAcrossCommit()
            throws SQLException
    {
        if (getResultSetHoldability() == 1)
        {
            return true;
        }
        return false;
    }

    /**
     * Unlike its commit counterpart, the rollback variant reads a loaded property and does not
     * consult the session's holdability.
     */
    public boolean supportsOpenCursorsAcrossRollback()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsOpenCursorsAcrossRollback == null)
            {
                this.info.loadProperty(81);
            }

            return this.info.supportsOpenCursorsAcrossRollback.booleanValue();
        }
    }

    public boolean supportsOpenStatementsAcrossCommit()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsOpenStatementsAcrossCommit == null)
            {
                this.info.loadProperty(82);
            }

            return this.info.supportsOpenStatementsAcrossCommit.booleanValue();
        }
    }

    public boolean supportsOpenStatementsAcrossRollback()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsOpenStatementsAcrossRollback == null)
            {
                this.info.loadProperty(83);
            }

            return this.info.supportsOpenStatementsAcrossRollback.booleanValue();
        }
    }

    /**
     * The int limit getters return the loaded number unchanged; getMaxStatements is the only one
     * that rewrites a value before returning it.
     */
    public int getMaxBinaryLiteralLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxBinaryLiteralLength == null)
            {
                this.info.loadProperty(84);
            }

            return this.info.maxBinaryLiteralLength.intValue();
        }
    }

    public int getMaxCharLiteralLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxCharLiteralLength == null)
            {
                this.info.loadProperty(85);
            }

            return this.info.maxCharLiteralLength.intValue();
        }
    }

    public int getMaxColumnNameLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxColumnNameLength == null)
            {
                this.info.loadProperty(86);
            }

            return this.info.maxColumnNameLength.intValue();
        }
    }

    public int getMaxColumnsInGroupBy()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxColumnsInGroupBy == null)
            {
                this.info.loadProperty(87);
            }

            return this.info.maxColumnsInGroupBy.intValue();
        }
    }

    public int getMaxColumnsInIndex()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxColumnsInIndex == null)
            {
                this.info.loadProperty(88);
            }

            return this.info.maxColumnsInIndex.intValue();
        }
    }

    public int getMaxColumnsInOrderBy()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxColumnsInOrderBy == null)
            {
                this.info.loadProperty(89);
            }

            return this.info.maxColumnsInOrderBy.intValue();
        }
    }

    public int getMaxColumnsInSelect()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxColumnsInSelect == null)
            {
                this.info.loadProperty(90);
            }

            return this.info.maxColumnsInSelect.intValue();
        }
    }

    public int getMaxColumnsInTable()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxColumnsInTable == null)
            {
                this.info.loadProperty(91);
            }

            return this.info.maxColumnsInTable.intValue();
        }
    }

    public int getMaxConnections()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxConnections == null)
            {
                this.info.loadProperty(92);
            }

            return this.info.maxConnections.intValue();
        }
    }

    public int getMaxCursorNameLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxCursorNameLength == null)
            {
                this.info.loadProperty(93);
            }

            return this.info.maxCursorNameLength.intValue();
        }
    }

    public int getMaxIndexLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxIndexLength == null)
            {
                this.info.loadProperty(94);
            }

            return this.info.maxIndexLength.intValue();
        }
    }

    public int getMaxSchemaNameLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxSchemaNameLength == null)
            {
                this.info.loadProperty(95);
            }

            return this.info.maxSchemaNameLength.intValue();
        }
    }

    public int getMaxProcedureNameLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxProcedureNameLength == null)
            {
                this.info.loadProperty(96);
            }

            return this.info.maxProcedureNameLength.intValue();
        }
    }

    public int getMaxCatalogNameLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxCatalogNameLength == null)
            {
                this.info.loadProperty(97);
            }

            return this.info.maxCatalogNameLength.intValue();
        }
    }

    public int getMaxRowSize()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxRowSize == null)
            {
                this.info.loadProperty(98);
            }

            return this.info.maxRowSize.intValue();
        }
    }

    public boolean doesMaxRowSizeIncludeBlobs()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxRowSizeIncludesBlobs == null)
            {
                this.info.loadProperty(99);
            }

            return this.info.maxRowSizeIncludesBlobs.booleanValue();
        }
    }

    public int getMaxStatementLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxStatementLength == null)
            {
                this.info.loadProperty(100);
            }

            return this.info.maxStatementLength.intValue();
        }
    }

    /**
     * A stored value of 1 is reported as 0, which JDBC callers read as no limit or unknown; every
     * other value, including 0 itself, is returned unchanged. Example: a loaded 1 gives 0, a
     * loaded 50 gives 50.
     */
    public int getMaxStatements()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxStatements == null)
            {
                this.info.loadProperty(101);
            }

            int statementLength = this.info.maxStatements.intValue();

            if (statementLength == 1)
            {
                statementLength = 0;
            }

            return statementLength;
        }
    }

    public int getMaxTableNameLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxTableNameLength == null)
            {
                this.info.loadProperty(102);
            }

            return this.info.maxTableNameLength.intValue();
        }
    }

    public int getMaxTablesInSelect()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxTablesInSelect == null)
            {
                this.info.loadProperty(103);
            }

            return this.info.maxTablesInSelect.intValue();
        }
    }

    public int getMaxUserNameLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.maxUserNameLength == null)
            {
                this.info.loadProperty(104);
            }

            return this.info.maxUserNameLength.intValue();
        }
    }

    public int getDefaultTransactionIsolation()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.defaultTransactionIsolation == null)
            {
                this.info.loadProperty(105);
            }

            return this.info.defaultTransactionIsolation.intValue();
        }
    }

    public boolean supportsTransactions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsTransactions == null)
            {
                this.info.loadProperty(106);
            }

            return this.info.supportsTransactions.booleanValue();
        }
    }

    /**
     * Levels are the java.sql.Connection constants: 0 NONE, 1 READ_UNCOMMITTED, 2 READ_COMMITTED,
     * 4 REPEATABLE_READ and 8 SERIALIZABLE. Any other value, including sums such as 3 or 6,
     * returns false rather than throwing, and loads nothing.
     */
    public boolean supportsTransactionIsolationLevel(int level)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            switch (level)
            {
                case 0:
                    if (this.info.supportsTransactionNone == null)
                    {
                        this.info.loadProperty(154);
                    }
                    // Only TRANSACTION_NONE has a default: if the load leaves the field null,
                    // false is stored in info, so later calls skip the load and keep answering
                    // false.
                    if (this.info.supportsTransactionNone == null)
                    {
                        this.info.supportsTransactionNone = Boolean.valueOf(false);
                    }
                    return this.info.supportsTransactionNone.booleanValue();
                case 1:
                    if (this.info.supportsReadUncommitted == null)
                    {
                        this.info.loadProperty(108);
                    }
                    return this.info.supportsReadUncommitted.booleanValue();
                case 2:
                    if (this.info.supportsReadCommitted == null)
                    {
                        this.info.loadProperty(107);
                    }
                    return this.info.supportsReadCommitted.booleanValue();
                case 4:
                    if (this.info.supportsRepeatableRead == null)
                    {
                        this.info.loadProperty(109);
                    }
                    return this.info.supportsRepeatableRead.booleanValue();
                case 8:
                    if (this.info.supportsSerializable == null)
                    {
                        this.info.loadProperty(110);
                    }
                    return this.info.supportsSerializable.booleanValue();
                case 3:
                case 5:
                case 6:
                case 7:
                default:
                    return false;
            }
        }
    }

    /**
     * The four DDL and DML transaction getters each load a separate field, so their answers are
     * taken independently from the server properties and are not derived from one another here.
     */
    public boolean supportsDataDefinitionAndDataManipulationTransactions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsDdlAndDmlTransactions == null)
            {
                this.info.loadProperty(111);
            }

            return this.info.supportsDdlAndDmlTransactions.booleanValue();
        }
    }

    public boolean supportsDataManipulationTransactionsOnly()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsDmlTransactionsOnly == null)
            {
                this.info.loadProperty(112);
            }

            return this.info.supportsDmlTransactionsOnly.booleanValue();
        }
    }

    public boolean dataDefinitionCausesTransactionCommit()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.ddlCausesTransactionCommit == null)
            {
                this.info.loadProperty(113);
            }

            return this.info.ddlCausesTransactionCommit.booleanValue();
        }
    }

    public boolean dataDefinitionIgnoredInTransactions()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.ddlIgnoredInTransactions == null)
            {
                this.info.loadProperty(114);
            }

            return this.info.ddlIgnoredInTransactions.booleanValue();
        }
    }

    /**
     * Catalog pipeline, repeated by the search methods below: SearchArgs carries the arguments,
     * and resultRef lists 1-based result columns, here PROCEDURE_CAT, PROCEDURE_SCHEM,
     * PROCEDURE_NAME and SPECIFIC_NAME, the columns JDBC orders this result by. The id 5 selects
     * both the 9-column layout in getColumnSpecs and the cached result or query in info, so all
     * three must agree.
     */
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            // argIndexes gives each value below a slot id for SearchArgs; the three arrays run in
            // parallel, so an added argument needs an entry at the same position in each.
            int[] argIndexes =
                    {1, 2, 3};

            Object[] argValues =
                    {catalog, schemaPattern, procedureNamePattern};

            // true marks the arguments JDBC defines as search patterns; the catalog is not a
            // pattern in JDBC and is flagged false.
            boolean[] argFlags =
                    {false, true, true};

            // isQuoteEnabled is read on every call, so a change to preserveDoubleQuotes in the
            // connection properties affects the next catalog search.
            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {1, 2, 3, 9};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(5);

            // A cached result for these arguments wins and suppresses query generation altogether.
            CachedResult cache = this.info.getCachedResult(5, args, resultIndexes, list);

            // The query is built only on a cache miss; when info can supply neither, both values
            // are null here, which the next check handles.
            String select = cache == null ? this.info.getMetaDataQuery(5, args, resultIndexes) : null;

            // The cast requires this connection's createStatement to return a MetaDataStatement;
            // any other statement type fails here with ClassCastException.
            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            // With neither a cache nor a query the caller still receives a result set with the
            // full column layout and no rows, instead of an error.
            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            // From here exactly one of select and cache is non-null: a cache hit leaves select
            // null, a miss with a query leaves cache null, and a miss without one substitutes
            // EmptyResult.
            return stm.executeMetaDataQuery(select, list, 5, args, resultIndexes, cache);
        }
    }

    /**
     * Same pipeline with id 6; 20 in resultRef is SPECIFIC_NAME, the last of the 20
     * procedure-column columns, so rows order by catalog, schema, procedure name and specific
     * name.
     */
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            int[] argIndexes =
                    {1, 2, 3, 4};

            Object[] argValues =
                    {catalog, schemaPattern, procedureNamePattern, columnNamePattern};

            boolean[] argFlags =
                    {false, true, true, true};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {1, 2, 3, 20};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(6);

            CachedResult cache = this.info.getCachedResult(6, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(6, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 6, args, resultIndexes, cache);
        }
    }

    /**
     * Id 1 with the 10-column layout; the types array travels unflagged because it is a list of
     * type names, not a pattern. resultRef begins with 4, TABLE_TYPE, which JDBC orders by before
     * catalog, schema and name.
     */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            int[] argIndexes =
                    {1, 2, 3, 4};

            Object[] argValues =
                    {catalog, schemaPattern, tableNamePattern, types};

            boolean[] argFlags =
                    {false, true, true, false};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {4, 1, 2, 3};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(1);

            CachedResult cache = this.info.getCachedResult(1, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(1, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            // getTables and getColumns are the only catalog methods here that hand info to the
            // statement before executing.
            stm.setConnectionInfo(this.info);
            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 1, args, resultIndexes, cache);
        }
    }

    /**
     * Passes null SearchArgs to the cache, the query builder and the statement, so no filter
     * applies. resultRef {2,1} orders by TABLE_CATALOG and then TABLE_SCHEM, the reverse of the
     * two columns' positions.
     */
    public ResultSet getSchemas()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            int[] resultRef =
                    {2, 1};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(15);

            CachedResult cache = this.info.getCachedResult(15, null, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(15, null, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 15, null, resultIndexes, cache);
        }
    }

    /**
     * Single-column layout id 8 with no arguments; rows order by TABLE_CAT, the only column.
     */
    public ResultSet getCatalogs()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            int[] resultRef =
                    {1};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(8);

            CachedResult cache = this.info.getCachedResult(8, null, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(8, null, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 8, null, resultIndexes, cache);
        }
    }

    /**
     * Uses info's dedicated TableTypeCache and passes no arguments or ordering. Unlike the other
     * searches no EmptyResult is substituted, so a null cache and a null query both reach the
     * statement as they are.
     */
    public ResultSet getTableTypes()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            ColumnList list = createColumnList(4);

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            TableTypeCache cache = this.info.getTableTypeCache();

            String select = cache == null ? this.info.getMetaDataQuery(4, null, null) : null;

            return stm.executeMetaDataQuery(select, list, 4, null, null, cache);
        }
    }

    /**
     * Id 2 with the 23-column layout; 17 in resultRef is ORDINAL_POSITION, so each table's columns
     * come out in their declared order after catalog, schema and table.
     */
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            int[] argIndexes =
                    {1, 2, 3, 4};

            Object[] argValues =
                    {catalog, schemaPattern, tableNamePattern, columnNamePattern};

            boolean[] argFlags =
                    {false, true, true, true};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {1, 2, 3, 17};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(2);

            // With legacy metadata the list's column 22 becomes VARCHAR before the cache lookup,
            // so cached and queried results share that altered type; the position is read by the
            // list's own indexing.
            if (this.connection.legacyMetaData)
            {
                list.getColumn(22).setType(Types.VARCHAR);
            }

            CachedResult cache = this.info.getCachedResult(2, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(2, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            stm.setConnectionInfo(this.info);

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 2, args, resultIndexes, cache);
        }
    }

    /**
     * Throws 6002 only when all four arguments are null; one non-null argument, even the column
     * pattern alone, is enough to proceed.
     */
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String column)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (((catalog == null) && (table == null) && (schema == null) && (column == null)))
            {
                throw this.exceptions.createException(6002, new String[]
                        {
                                "getColumnPrivileges"});
            }

            int[] argIndexes =
                    {1, 2, 3, 4};

            Object[] argValues =
                    {catalog, schema, table, column};

            // Only the column name is a pattern for this call, as JDBC defines it; catalog, schema
            // and table are flagged as exact names.
            boolean[] argFlags =
                    {false, false, false, true};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            // 4 and 7 are COLUMN_NAME and PRIVILEGE in the 8-column privilege layout, the JDBC
            // ordering for this result.
            int[] resultRef =
                    {4, 7};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(9);

            CachedResult cache = this.info.getCachedResult(9, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(9, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 9, args, resultIndexes, cache);
        }
    }

    /**
     * Same flags as getProcedures; 6 in resultRef is PRIVILEGE, so rows order by catalog, schema,
     * table name and privilege.
     */
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            int[] argIndexes =
                    {1, 2, 3};

            Object[] argValues =
                    {catalog, schemaPattern, tableNamePattern};

            boolean[] argFlags =
                    {false, true, true};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {1, 2, 3, 6};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(16);

            CachedResult cache = this.info.getCachedResult(16, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(16, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 16, args, resultIndexes, cache);
        }
    }

    /**
     * scope must be 0, 1 or 2, the DatabaseMetaData bestRowTemporary, bestRowTransaction and
     * bestRowSession values, and table must be non-null; any other input throws 6002 before any
     * lookup is made.
     */
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (((scope != 0) && (scope != 1) && (scope != 2)) || (table == null))
            {
                throw this.exceptions.createException(6002, new String[]
                        {
                                "getBestRowIdentifier"});
            }

            // Catalog, schema and table take slots 9 to 11 here rather than the 1 to 3 of
            // getPrimaryKeys; scope and nullable travel boxed in slots 1 and 12.
            int[] argIndexes =
                    {9, 10, 11, 1, 12};

            Object[] argValues =
                    {catalog, schema, table, new Integer(scope), new Boolean(nullable)};

            boolean[] argFlags =
                    {false, false, false, false, false};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {1};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            // The cache lookup gets a null column list, unlike most searches, and the list is
            // built afterwards because its final width depends on args.
            CachedResult cache = this.info.getCachedResult(7, args, resultIndexes, null);

            String select = cache == null ? this.info.getMetaDataQuery(7, args, resultIndexes) : null;

            ColumnList list = createColumnList(7);

            // When the arguments do not include table columns, TABLE_CAT, TABLE_SCHEM, TABLE_NAME
            // and a BIT NULLABLE are appended to the 8 row-id columns, giving 12. They get the
            // same defaults as spec columns, so the three VARCHARs carry precision 128 and
            // NULLABLE is unsigned.
            if (!args.includesTableColumns())
            {
                ColumnDef def = new ColumnDef(Types.VARCHAR);

                def.label = "TABLE_CAT";
                def.name = "TABLE_CAT";
                applyColumnDefaults(def);
                list.addColumn(def);

                ColumnDef def2 = new ColumnDef(Types.VARCHAR);

                def2.label = "TABLE_SCHEM";
                def2.name = "TABLE_SCHEM";
                applyColumnDefaults(def2);
                list.addColumn(def2);

                ColumnDef def3 = new ColumnDef(Types.VARCHAR);

                def3.label = "TABLE_NAME";
                def3.name = "TABLE_NAME";
                applyColumnDefaults(def3);
                list.addColumn(def3);

                ColumnDef def4 = new ColumnDef(Types.BIT);

                def4.label = "NULLABLE";
                def4.name = "NULLABLE";
                applyColumnDefaults(def4);
                list.addColumn(def4);
            }

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 7, args, resultIndexes, cache);
        }
    }

    /**
     * Layout id 18 is the same 8-column table as best-row id 7. No argument is validated, so a
     * null table is passed on to SearchArgs. The empty resultRef supplies no ordering columns, and
     * JDBC leaves this result unordered.
     */
    public ResultSet getVersionColumns(String catalog, String schema, String table)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            int[] argIndexes =
                    {9, 10, 11};

            Object[] argValues =
                    {catalog, schema, table};

            boolean[] argFlags =
                    {false, false, false};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef = new int[0];

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            CachedResult cache = this.info.getCachedResult(18, args, resultIndexes, null);

            String select = cache == null ? this.info.getMetaDataQuery(18, args, resultIndexes) : null;

            ColumnList list = createColumnList(18);

            // Same widening as getBestRowIdentifier but without NULLABLE: 8 plus 3 gives 11
            // columns.
            if (!args.includesTableColumns())
            {
                ColumnDef def = new ColumnDef(Types.VARCHAR);

                def.label = "TABLE_CAT";
                def.name = "TABLE_CAT";
                applyColumnDefaults(def);
                list.addColumn(def);

                ColumnDef def2 = new ColumnDef(Types.VARCHAR);

                def2.label = "TABLE_SCHEM";
                def2.name = "TABLE_SCHEM";
                applyColumnDefaults(def2);
                list.addColumn(def2);

                ColumnDef def3 = new ColumnDef(Types.VARCHAR);

                def3.label = "TABLE_NAME";
                def3.name = "TABLE_NAME";
                applyColumnDefaults(def3);
                list.addColumn(def3);
            }

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 18, args, resultIndexes, cache);
        }
    }

    /**
     * Throws 6002 only when catalog, schema and table are all null; none is a pattern, and
     * resultRef {4} orders by COLUMN_NAME.
     */
    public ResultSet getPrimaryKeys(String catalog, String schema, String table)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (((catalog == null) && (table == null) && (schema == null)))
            {
                throw this.exceptions.createException(6002, new String[]
                        {
                                "getPrimaryKeys"});
            }

            int[] argIndexes =
                    {1, 2, 3};

            Object[] argValues =
                    {catalog, schema, table};

            boolean[] argFlags =
                    {false, false, false};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {4};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(14);

            CachedResult cache = this.info.getCachedResult(14, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(14, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 14, args, resultIndexes, cache);
        }
    }

    /**
     * A null table throws 6002 whatever the catalog and schema. The same three parameters occupy
     * slots 5 to 7 here but 1 to 3 in getExportedKeys. Ordering 1, 2, 3, 9 is PKTABLE_CAT,
     * PKTABLE_SCHEM, PKTABLE_NAME and KEY_SEQ of the 14-column key layout.
     */
    public ResultSet getImportedKeys(String catalog, String schema, String table)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (table == null)
            {
                throw this.exceptions.createException(6002, new String[]
                        {
                                "getImportedKeys"});
            }

            int[] argIndexes =
                    {5, 6, 7};

            Object[] argValues =
                    {catalog, schema, table};

            boolean[] argFlags =
                    {false, false, false};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {1, 2, 3, 9};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(12);

            CachedResult cache = this.info.getCachedResult(12, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(12, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 12, args, resultIndexes, cache);
        }
    }

    /**
     * Only the all-null combination is rejected. Ordering 5, 6, 7, 9 is FKTABLE_CAT,
     * FKTABLE_SCHEM, FKTABLE_NAME and KEY_SEQ, so rows group by the referencing table.
     */
    public ResultSet getExportedKeys(String catalog, String schema, String table)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (((catalog == null) && (table == null) && (schema == null)))
            {
                throw this.exceptions.createException(6002, new String[]
                        {
                                "getExportedKeys"});
            }

            int[] argIndexes =
                    {1, 2, 3};

            Object[] argValues =
                    {catalog, schema, table};

            boolean[] argFlags =
                    {false, false, false};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {5, 6, 7, 9};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(11);

            CachedResult cache = this.info.getCachedResult(11, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(11, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 11, args, resultIndexes, cache);
        }
    }

    /**
     * Both table names are required; either one null throws 6002. The parent table uses slots 1 to
     * 3 as in getExportedKeys and the foreign table slots 5 to 7 as in getImportedKeys, and rows
     * order as in getExportedKeys.
     */
    public ResultSet getCrossReference(String pCatalog, String pSchema, String pTable, String fCatalog, String fSchema, String fTable)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (((pTable == null) || (fTable == null)))
            {
                throw this.exceptions.createException(6002, new String[]
                        {
                                "getCrossReference"});
            }

            int[] argIndexes =
                    {1, 2, 3, 5, 6, 7};

            Object[] argValues =
                    {pCatalog, pSchema, pTable, fCatalog, fSchema, fTable};

            boolean[] argFlags =
                    {false, false, false, false, false, false};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {5, 6, 7, 9};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(10);

            CachedResult cache = this.info.getCachedResult(10, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(10, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 10, args, resultIndexes, cache);
        }
    }

    /**
     * Layout id 3 with 18 columns, ordered by DATA_TYPE. info.getTypeInfoCache receives the
     * ordering directly, and there is no EmptyResult fallback, so a null cache and a null query
     * both reach the statement.
     */
    public ResultSet getTypeInfo()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            ColumnList list = createColumnList(3);

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            int[] resultRef =
                    {2};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            TypeInfoCache cache = this.info.getTypeInfoCache(resultIndexes);

            String select = cache == null ? this.info.getMetaDataQuery(3, null, resultIndexes) : null;

            return stm.executeMetaDataQuery(select, list, 3, null, resultIndexes, cache);
        }
    }

    /**
     * A null table throws 6045, not the 6002 the other searches use. unique and approximate are
     * boxed into slots 4 and 14. Ordering 4, 7, 6, 8 is NON_UNIQUE, TYPE, INDEX_NAME and
     * ORDINAL_POSITION of the 13-column layout, as JDBC specifies.
     */
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (table == null)
            {
                throw this.exceptions.createException(6045);
            }

            int[] argIndexes =
                    {1, 2, 3, 4, 14};

            Object[] argValues =
                    {catalog, schema, table, new Boolean(unique), new Boolean(approximate)};

            boolean[] argFlags =
                    {false, false, false, false, false};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {4, 7, 6, 8};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            CachedResult cache = this.info.getCachedResult(13, args, resultIndexes, null);

            String select = cache == null ? this.info.getMetaDataQuery(13, args, resultIndexes) : null;

            ColumnList list = createColumnList(13);

            // When the arguments do not include table columns a BIT column APPROXIMATE is
            // appended, making 14 columns.
            if (!args.includesTableColumns())
            {
                ColumnDef def = new ColumnDef(Types.BIT);

                def.label = "APPROXIMATE";
                def.name = "APPROXIMATE";
                applyColumnDefaults(def);
                list.addColumn(def);
            }

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 13, args, resultIndexes, cache);
        }
    }

    /**
     * Forward-only and scroll-insensitive are reported true without loading anything.
     * Scroll-sensitive is true when loaded property 116 says so, and otherwise when the session
     * emulates scroll-sensitive cursors. Any other type code throws 6002 rather than returning
     * false.
     */
    public boolean supportsResultSetType(int type)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            boolean result;
            switch (type)
            {
                case ResultSet.TYPE_FORWARD_ONLY:
                    result = true;
                    break;
                case ResultSet.TYPE_SCROLL_INSENSITIVE:
                    result = true;
                    break;
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    if (this.info.supportsScrollSensitive == null)
                    {
                        this.info.loadProperty(116);
                    }
                    result = this.info.supportsScrollSensitive.booleanValue();
                    // The break keeps the loaded answer when it is already true or the session has
                    // no emulation; only a false server answer with emulation present becomes
                    // true.
                    if ((result) || (!this.connection.session.emulatesScrollSensitive()))
                    {
                        break;
                    }
                    result = true;
                    break;
                default:
                    throw this.exceptions.createException(6002, new String[]
                            {
                                    "supportsResultSetType"});
            }
            return result;
        }
    }

    /**
     * The type is checked before the concurrency, so an unknown type throws even with a valid
     * concurrency. Read-only support equals type support, and updatable support also needs the
     * session's supportsUpdatableResultSets flag. The nested supportsResultSetType call takes the
     * same monitor again, which Java allows for the thread that already holds it.
     */
    public boolean supportsResultSetConcurrency(int type, int concurrency)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            boolean result = false;
            switch (type)
            {
                case ResultSet.TYPE_FORWARD_ONLY:
                case ResultSet.TYPE_SCROLL_INSENSITIVE:
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    switch (concurrency)
                    {
                        case ResultSet.CONCUR_READ_ONLY:
                            result = supportsResultSetType(type);
                            break;
                        case ResultSet.CONCUR_UPDATABLE:
                            // && short-circuits, so a session without updatable support never
                            // calls supportsResultSetType and never triggers its property load.
                            result = (this.connection.session.supportsUpdatableResultSets) && (supportsResultSetType(type));
                            break;
                        default:
                            throw this.exceptions.createException(6002, new String[]
                                    {
                                            "supportsResultSetConcurrency"});
                    }

                    break;
                default:
                    throw this.exceptions.createException(6002, new String[]
                            {
                                    "supportsResultSetConcurrency"});

            }

            return result;
        }
    }

    /**
     * Only scroll-sensitive result sets can answer true. With server support the loaded property
     * decides; without it, session emulation alone makes the answer true.
     */
    public boolean ownUpdatesAreVisible(int type)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            boolean result = false;
            switch (type)
            {
                case ResultSet.TYPE_FORWARD_ONLY:
                    break;
                case ResultSet.TYPE_SCROLL_INSENSITIVE:
                    break;
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    if (this.info.supportsScrollSensitive == null)
                    {
                        this.info.loadProperty(116);
                    }
                    if (this.info.supportsScrollSensitive.booleanValue())
                    {
                        if (this.info.ownUpdatesAreVisible == null)
                        {
                            this.info.loadProperty(119);
                        }
                        // The break follows the assignment, so a server-supported type never
                        // reaches the emulation test below.
                        result = this.info.ownUpdatesAreVisible.booleanValue(); break;
                    }
                    if (!this.connection.session.emulatesScrollSensitive()) break;
                    result = true;

                    break;
                default:
                    throw this.exceptions.createException(6002, new String[]
                            {
                                    "ownUpdatesAreVisible"});
            }

            return result;
        }
    }

    /**
     * Same decision as ownUpdatesAreVisible, reading the own-deletes property instead of the
     * own-updates one.
     */
    public boolean ownDeletesAreVisible(int type)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            boolean result = false;
            switch (type)
            {
                case ResultSet.TYPE_FORWARD_ONLY:
                    break;
                case ResultSet.TYPE_SCROLL_INSENSITIVE:
                    break;
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    if (this.info.supportsScrollSensitive == null)
                    {
                        this.info.loadProperty(116);
                    }
                    if (this.info.supportsScrollSensitive.booleanValue())
                    {
                        if (this.info.ownDeletesAreVisible == null)
                        {
                            this.info.loadProperty(122);
                        }
                        result = this.info.ownDeletesAreVisible.booleanValue(); break;
                    }
                    if (!this.connection.session.emulatesScrollSensitive()) break;
                    result = true;

                    break;
                default:
                    throw this.exceptions.createException(6002, new String[]
                            {
                                    "ownDeletesAreVisible"});
            }

            return result;
        }
    }

    /**
     * Unlike updates and deletes, emulation does not count here: without server scroll-sensitive
     * support the answer stays false.
     */
    public boolean ownInsertsAreVisible(int type)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            boolean result = false;
            switch (type)
            {
                case ResultSet.TYPE_FORWARD_ONLY:
                    break;
                case ResultSet.TYPE_SCROLL_INSENSITIVE:
                    break;
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    if (this.info.supportsScrollSensitive == null)
                    {
                        this.info.loadProperty(116);
                    }
                    if (this.info.supportsScrollSensitive.booleanValue())
                    {
                        if (this.info.ownInsertsAreVisible == null)
                        {
                            this.info.loadProperty(125);
                        }
                        result = this.info.ownInsertsAreVisible.booleanValue();
                    }
                    break;
                default:
                    throw this.exceptions.createException(6002, new String[]
                            {
                                    "ownInsertsAreVisible"});
            }

            return result;
        }
    }

    /**
     * Forward-only has its own loaded value. Scroll-insensitive uses its own value when the server
     * supports that type, and otherwise answers as forward-only through a recursive call that
     * re-enters the held monitor. Scroll-sensitive follows the server value, or session emulation
     * when there is no server support.
     */
    public boolean othersUpdatesAreVisible(int type)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            boolean result = false;
            switch (type)
            {
                case ResultSet.TYPE_FORWARD_ONLY:
                    if (this.info.othersUpdatesVisibleForwardOnly == null)
                    {
                        this.info.loadProperty(126);
                    }
                    result = this.info.othersUpdatesVisibleForwardOnly.booleanValue();
                    break;
                case ResultSet.TYPE_SCROLL_INSENSITIVE:
                    if (this.info.supportsScrollInsensitive == null)
                    {
                        this.info.loadProperty(115);
                    }
                    if (this.info.supportsScrollInsensitive.booleanValue())
                    {
                        if (this.info.othersUpdatesVisibleScrollInsensitive == null)
                        {
                            this.info.loadProperty(127);
                        }
                        result = this.info.othersUpdatesVisibleScrollInsensitive.booleanValue(); break;
                    }
                    // Example: supportsScrollInsensitive false and othersUpdatesVisibleForwardOnly
                    // true make TYPE_SCROLL_INSENSITIVE answer true, through the forward-only
                    // branch.
                    result = othersUpdatesAreVisible(ResultSet.TYPE_FORWARD_ONLY); break;
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    if (this.info.supportsScrollSensitive == null)
                    {
                        this.info.loadProperty(116);
                    }
                    if (this.info.supportsScrollSensitive.booleanValue())
                    {
                        if (this.info.othersUpdatesVisibleScrollSensitive == null)
                        {
                            this.info.loadProperty(128);
                        }
                        result = this.info.othersUpdatesVisibleScrollSensitive.booleanValue(); break;
                    }
                    if (!this.connection.session.emulatesScrollSensitive()) break;
                    result = true;

                    break;
                default:
                    throw this.exceptions.createException(6002, new String[]
                            {
                                    "othersUpdatesAreVisible"});
            }

            return result;
        }
    }

    /**
     * Mirrors othersUpdatesAreVisible with the delete properties, including the fallback from
     * scroll-insensitive to forward-only and emulation for scroll-sensitive.
     */
    public boolean othersDeletesAreVisible(int type)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            boolean result = false;
            switch (type)
            {
                case ResultSet.TYPE_FORWARD_ONLY:
                    if (this.info.othersDeletesVisibleForwardOnly == null)
                    {
                        this.info.loadProperty(129);
                    }
                    result = this.info.othersDeletesVisibleForwardOnly.booleanValue();
                    break;
                case ResultSet.TYPE_SCROLL_INSENSITIVE:
                    if (this.info.supportsScrollInsensitive == null)
                    {
                        this.info.loadProperty(115);
                    }
                    if (this.info.supportsScrollInsensitive.booleanValue())
                    {
                        if (this.info.othersDeletesVisibleScrollInsensitive == null)
                        {
                            this.info.loadProperty(130);
                        }
                        result = this.info.othersDeletesVisibleScrollInsensitive.booleanValue(); break;
                    }
                    result = othersDeletesAreVisible(ResultSet.TYPE_FORWARD_ONLY); break;
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    if (this.info.supportsScrollSensitive == null)
                    {
                        this.info.loadProperty(116);
                    }
                    if (this.info.supportsScrollSensitive.booleanValue())
                    {
                        if (this.info.othersDeletesVisibleScrollSensitive == null)
                        {
                            this.info.loadProperty(131);
                        }
                        result = this.info.othersDeletesVisibleScrollSensitive.booleanValue(); break;
                    }
                    if (!this.connection.session.emulatesScrollSensitive()) break;
                    result = true;

                    break;
                default:
                    throw this.exceptions.createException(6002, new String[]
                            {
                                    "othersDeletesAreVisible"});
            }

            return result;
        }
    }

    /**
     * Like the other two visibility getters, except that a scroll-sensitive type without server
     * support returns false even when the session emulates scroll sensitivity.
     */
    public boolean othersInsertsAreVisible(int type)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            boolean value = false;
            switch (type)
            {
                case ResultSet.TYPE_FORWARD_ONLY:
                    if (this.info.othersInsertsVisibleForwardOnly == null)
                    {
                        this.info.loadProperty(132);
                    }
                    value = this.info.othersInsertsVisibleForwardOnly.booleanValue();
                    break;
                case ResultSet.TYPE_SCROLL_INSENSITIVE:
                    if (this.info.supportsScrollInsensitive == null)
                    {
                        this.info.loadProperty(115);
                    }
                    if (this.info.supportsScrollInsensitive.booleanValue())
                    {
                        if (this.info.othersInsertsVisibleScrollInsensitive == null)
                        {
                            this.info.loadProperty(133);
                        }
                        value = this.info.othersInsertsVisibleScrollInsensitive.booleanValue(); break;
                    }
                    value = othersInsertsAreVisible(ResultSet.TYPE_FORWARD_ONLY); break;
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    if (this.info.supportsScrollSensitive == null)
                    {
                        this.info.loadProperty(116);
                    }
                    if (this.info.supportsScrollSensitive.booleanValue())
                    {
                        if (this.info.othersInsertsVisibleScrollSensitive == null)
                        {
                            this.info.loadProperty(134);
                        }
                        value = this.info.othersInsertsVisibleScrollSensitive.booleanValue(); break;
                    }
                    value = false;

                    break;
                default:
                    throw this.exceptions.createException(6002, new String[]
                            {
                                    "othersInsertsAreVisible"
                            });

            }

            return value;
        }
    }

    /**
     * Every valid type code gives false and nothing is loaded; the switch serves only to throw
     * 6002 for unknown codes.
     */
    public boolean updatesAreDetected(int type)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            boolean result = false;
            switch (type)
            {
                case ResultSet.TYPE_FORWARD_ONLY:
                    break;
                case ResultSet.TYPE_SCROLL_INSENSITIVE:
                    break;
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    break;
                default:
                    throw this.exceptions.createException(6002, new String[]
                            {
                                    "updatesAreDetected"
                            });

            }

            return result;
        }
    }

    /**
     * The only one of the three detection getters that can answer true, and only for
     * scroll-sensitive sets: by loaded property when the server supports them, else by session
     * emulation.
     */
    public boolean deletesAreDetected(int type)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            boolean result = false;
            switch (type)
            {
                case ResultSet.TYPE_FORWARD_ONLY:
                    break;
                case ResultSet.TYPE_SCROLL_INSENSITIVE:
                    break;
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    if (this.info.supportsScrollSensitive == null)
                    {
                        this.info.loadProperty(116);
                    }
                    if (this.info.supportsScrollSensitive.booleanValue())
                    {
                        if (this.info.deletesAreDetected == null)
                        {
                            this.info.loadProperty(140);
                        }
                        result = this.info.deletesAreDetected.booleanValue(); break;
                    }
                    if (!this.connection.session.emulatesScrollSensitive()) break;
                    result = true;

                    break;
                default:
                    throw this.exceptions.createException(6002, new String[]
                            {
                                    "deletesAreDetected"
                            });

            }

            return result;
        }
    }

    /**
     * Like updatesAreDetected: false for each valid type, 6002 for any other code, no property
     * load.
     */
    public boolean insertsAreDetected(int type)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            boolean result = false;
            switch (type)
            {
                case ResultSet.TYPE_FORWARD_ONLY:
                    break;
                case ResultSet.TYPE_SCROLL_INSENSITIVE:
                    break;
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    break;
                default:
                    throw this.exceptions.createException(6002, new String[]
                            {
                                "insertsAreDetected"
                            });
            }

            return result;
        }
    }

    /**
     * Batch support is the negation of read-only mode; isReadOnly takes the monitor again and
     * repeats the open check from the thread that already holds it.
     */
    public boolean supportsBatchUpdates()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            return !isReadOnly();
        }
    }

    /**
     * Id 17 with 6 base columns, plus a SMALLINT BASE_TYPE column unless legacy metadata is on.
     * BASE_TYPE is added before the cache lookup, so cached and queried results share the 7-column
     * shape. The types array is not a pattern. Ordering 5, 1, 2, 3 is DATA_TYPE, then type
     * catalog, schema and name.
     */
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            int[] argIndexes =
                    {1, 2, 3, 4};

            Object[] argValues =
                    {catalog, schemaPattern, typeNamePattern, types};

            boolean[] argFlags =
                    {false, true, true, false};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {5, 1, 2, 3};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(17);

            if (!this.connection.legacyMetaData)
            {
                ColumnDef def = new ColumnDef(Types.SMALLINT);

                def.label = "BASE_TYPE";
                def.name = "BASE_TYPE";
                applyColumnDefaults(def);
                list.addColumn(def);
            }

            CachedResult cache = this.info.getCachedResult(17, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(17, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 17, args, resultIndexes, cache);
        }
    }

    /**
     * Hands back the bound connection itself and fails through checkOpen once the session is gone
     * or closed.
     */
    public Connection getConnection()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            return this.connection;
        }
    }

    /**
     * Fills the ColumnDef fields the specs do not carry. VARCHAR gets precision 128 and is
     * unsigned; INTEGER and SMALLINT are signed; every other type, such as BIT, is unsigned. Every
     * column becomes case-insensitive, not auto-increment and read-only, with nullable 1, the JDBC
     * columnNullable value.
     */
    private void applyColumnDefaults(ColumnDef def)
    {
        if (def.type == Types.VARCHAR)
        {
            def.precision = 128;
            def.signed = false;
        } else if ((def.type == Types.INTEGER) || (def.type == Types.SMALLINT))
        {
            def.signed = true;
        } else
        {
            def.signed = false;
        }

        def.caseSensitive = false;
        def.autoIncrement = false;
        def.readOnly = true;

        def.nullable = 1;
    }

    /**
     * Unlike the plain getters, a value still missing after loadProperty(145) returns a default,
     * true here, and nothing is stored, so each later call tries the load again.
     */
    public boolean locatorsUpdateCopy()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.locatorsUpdateCopy == null)
            {
                this.info.loadProperty(145);
                if (this.info.locatorsUpdateCopy == null)
                {
                    return true;
                }

            }

            return this.info.locatorsUpdateCopy.booleanValue();
        }
    }

    /**
     * Same missing-value handling as locatorsUpdateCopy with false as the default; the next three
     * getters repeat it for their own fields, also defaulting to false without storing it.
     */
    public boolean supportsSavepoints()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsSavepoints == null)
            {
                this.info.loadProperty(146);
                if (this.info.supportsSavepoints == null)
                {
                    return false;
                }

            }

            return this.info.supportsSavepoints.booleanValue();
        }
    }

    public boolean supportsNamedParameters()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsNamedParameters == null)
            {
                this.info.loadProperty(147);
                if (this.info.supportsNamedParameters == null)
                {
                    return false;
                }

            }

            return this.info.supportsNamedParameters.booleanValue();
        }
    }

    public boolean supportsMultipleOpenResults()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsMultipleOpenResults == null)
            {
                this.info.loadProperty(148);
                if (this.info.supportsMultipleOpenResults == null)
                {
                    return false;
                }

            }

            return this.info.supportsMultipleOpenResults.booleanValue();
        }
    }

    public boolean supportsGetGeneratedKeys()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsGetGeneratedKeys == null)
            {
                this.info.loadProperty(149);
                if (this.info.supportsGetGeneratedKeys == null)
                {
                    return false;
                }

            }

            return this.info.supportsGetGeneratedKeys.booleanValue();
        }
    }

    /**
     * Never consults info: the result is always empty with the 6 supertype columns, whatever the
     * arguments. checkOpen runs without the connection lock here.
     */
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
            throws SQLException
    {
        checkOpen();

        ColumnList list = createColumnList(19);

        MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

        return stm.executeMetaDataQuery(null, list, 19, null, null, new EmptyResult());
    }

    /**
     * As getSuperTypes: an always-empty result with the 4 supertable columns, checked but not
     * locked.
     */
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException
    {
        checkOpen();

        ColumnList list = createColumnList(20);

        MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

        return stm.executeMetaDataQuery(null, list, 20, null, null, new EmptyResult());
    }

    /**
     * Id 21 with 21 columns; every argument but the catalog is a pattern, and 16 in resultRef is
     * ORDINAL_POSITION, so attributes keep their declared order within each type.
     */
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            int[] argIndexes =
                    {1, 2, 3, 4};

            Object[] argValues =
                    {catalog, schemaPattern, typeNamePattern, attributeNamePattern};

            boolean[] argFlags =
                    {false, true, true, true};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {1, 2, 3, 16};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(21);

            CachedResult cache = this.info.getCachedResult(21, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(21, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 21, args, resultIndexes, cache);
        }
    }

    /**
     * Holdability questions go to the session, not to info, so nothing is cached here.
     */
    public boolean supportsResultSetHoldability(int holdability)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            return this.connection.session.supportsResultSetHoldability(holdability);
        }
    }

    public int getResultSetHoldability()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            return this.connection.session.getResultSetHoldability();
        }
    }

    /**
     * The database version comes from loaded server properties, while getDriverMajorVersion reads
     * a resource file and needs no open session.
     */
    public int getDatabaseMajorVersion()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.databaseMajorVersion == null)
            {
                this.info.loadProperty(152);
            }

            return this.info.databaseMajorVersion.intValue();
        }
    }

    public int getDatabaseMinorVersion()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.databaseMinorVersion == null)
            {
                this.info.loadProperty(153);
            }

            return this.info.databaseMinorVersion.intValue();
        }
    }

    /**
     * Fixed at JDBC 4.0, with no lock and no open check, so both version getters answer even on a
     * closed connection.
     */
    public int getJDBCMajorVersion()
            throws SQLException
    {
        return 4;
    }

    public int getJDBCMinorVersion()
            throws SQLException
    {
        return 0;
    }

    /**
     * Returns 1, DatabaseMetaData.sqlStateXOpen, whatever value the load leaves in
     * info.sqlStateType; the load only fills that field when it is still null.
     */
    public int getSQLStateType()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.sqlStateType == null)
            {
                this.info.loadProperty(154);
            }

            return 1;
        }
    }

    /**
     * Constant answer; nothing is loaded or checked.
     */
    public boolean supportsStatementPooling()
            throws SQLException
    {
        return true;
    }

    /**
     * Returns -1 when the server gives no value, which makes getClientInfoProperties leave the
     * Action entry out. Action, ClientID and Module default to -1 this way, while the other five
     * client lengths default to 0 and so are still listed.
     */
    public int getClientActionLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.clientActionLength == null)
            {
                this.info.loadProperty(161);
            }

            if (this.info.clientActionLength == null)
            {
                return -1;
            }
            return this.info.clientActionLength.intValue();
        }
    }

    public int getClientIDLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.clientIdLength == null)
            {
                this.info.loadProperty(162);
            }

            if (this.info.clientIdLength == null)
            {
                return -1;
            }
            return this.info.clientIdLength.intValue();
        }
    }

    public int getClientModuleLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.clientModuleLength == null)
            {
                this.info.loadProperty(163);
            }

            if (this.info.clientModuleLength == null)
            {
                return -1;
            }
            return this.info.clientModuleLength.intValue();
        }
    }

    public int getClientProgramIDLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.clientProgramIdLength == null)
            {
                this.info.loadProperty(164);
            }

            // Defaulting to 0 rather than -1 keeps ProgramID in getClientInfoProperties with
            // MAX_LEN 0 even when the server gives no length.
            if (this.info.clientProgramIdLength == null)
            {
                return 0;
            }
            return this.info.clientProgramIdLength.intValue();
        }
    }

    public int getClientApplicationNameLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.clientApplicationNameLength == null)
            {
                this.info.loadProperty(155);
            }

            if (this.info.clientApplicationNameLength == null)
            {
                return 0;
            }
            return this.info.clientApplicationNameLength.intValue();
        }
    }

    public int getClientHostNameLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.clientHostNameLength == null)
            {
                this.info.loadProperty(156);
            }

            if (this.info.clientHostNameLength == null)
            {
                return 0;
            }
            return this.info.clientHostNameLength.intValue();
        }
    }

    public int getClientUserLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.clientUserLength == null)
            {
                this.info.loadProperty(157);
            }

            if (this.info.clientUserLength == null)
            {
                return 0;
            }
            return this.info.clientUserLength.intValue();
        }
    }

    public int getClientAccountingInfoLength()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.clientAccountingInfoLength == null)
            {
                this.info.loadProperty(158);
            }

            if (this.info.clientAccountingInfoLength == null)
            {
                return 0;
            }
            return this.info.clientAccountingInfoLength.intValue();
        }
    }

    /**
     * Builds the 4-column client info result from eight length getters, adding one entry for each
     * property whose length is not -1, in alphabetical name order as JDBC orders this result. Each
     * getter takes the lock and runs checkOpen itself; this method takes no lock, and
     * createColumnList and createStatement run before the first check.
     */
    public ResultSet getClientInfoProperties()
            throws SQLException
    {
        ColumnList list = createColumnList(22);

        MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

        int length = -1;

        ClientInfoList clientInfo = new ClientInfoList();

        // Example: AccountingInfo missing on the server gives length 0 and an entry with MAX_LEN
        // 0, whereas Action missing gives -1 and no entry.
        length = getClientAccountingInfoLength();
        if (length != -1)
        {
            ClientInfoEntry entry = new ClientInfoEntry();

            entry.name = "AccountingInfo";
            entry.maxLength = new Integer(length);
            entry.defaultValue = "";
            // The description text comes from info for each name; the default value is always the
            // empty string.
            entry.description = this.info.getClientInfoDescription(entry.name);

            clientInfo.addEntry(entry);
        }

        length = getClientActionLength();
        if (length != -1)
        {
            ClientInfoEntry entry = new ClientInfoEntry();

            entry.name = "Action";
            entry.maxLength = new Integer(length);
            entry.defaultValue = "";
            entry.description = this.info.getClientInfoDescription(entry.name);

            clientInfo.addEntry(entry);
        }

        length = getClientApplicationNameLength();
        if (length != -1)
        {
            ClientInfoEntry entry = new ClientInfoEntry();

            entry.name = "ApplicationName";
            entry.maxLength = new Integer(length);
            entry.defaultValue = "";
            entry.description = this.info.getClientInfoDescription(entry.name);

            clientInfo.addEntry(entry);
        }

        length = getClientHostNameLength();
        if (length != -1)
        {
            ClientInfoEntry entry = new ClientInfoEntry();

            entry.name = "ClientHostName";
            entry.maxLength = new Integer(length);
            entry.defaultValue = "";
            entry.description = this.info.getClientInfoDescription(entry.name);

            clientInfo.addEntry(entry);
        }

        length = getClientIDLength();
        if (length != -1)
        {
            ClientInfoEntry entry = new ClientInfoEntry();

            entry.name = "ClientID";
            entry.maxLength = new Integer(length);
            entry.defaultValue = "";
            entry.description = this.info.getClientInfoDescription(entry.name);

            clientInfo.addEntry(entry);
        }

        length = getClientUserLength();
        if (length != -1)
        {
            ClientInfoEntry entry = new ClientInfoEntry();

            entry.name = "ClientUser";
            entry.maxLength = new Integer(length);
            entry.defaultValue = "";
            entry.description = this.info.getClientInfoDescription(entry.name);

            clientInfo.addEntry(entry);
        }

        length = getClientModuleLength();
        if (length != -1)
        {
            ClientInfoEntry entry = new ClientInfoEntry();

            entry.name = "Module";
            entry.maxLength = new Integer(length);
            entry.defaultValue = "";
            entry.description = this.info.getClientInfoDescription(entry.name);

            clientInfo.addEntry(entry);
        }

        length = getClientProgramIDLength();
        if (length != -1)
        {
            ClientInfoEntry entry = new ClientInfoEntry();

            entry.name = "ProgramID";
            entry.maxLength = new Integer(length);
            entry.defaultValue = "";
            entry.description = this.info.getClientInfoDescription(entry.name);

            clientInfo.addEntry(entry);
        }

        return stm.executeMetaDataQuery(null, list, 22, null, null, clientInfo);
    }

    /**
     * A value still missing after the load answers false without being stored, so the load is
     * retried on the next call.
     */
    public boolean autoCommitFailureClosesAllResultSets()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.autoCommitFailureClosesAllResultSets == null)
            {
                this.info.loadProperty(160);
            }

            if (this.info.autoCommitFailureClosesAllResultSets == null)
            {
                return false;
            }
            return this.info.autoCommitFailureClosesAllResultSets.booleanValue();
        }
    }

    /**
     * Id 23 with 6 columns; 6 in resultRef is SPECIFIC_NAME, so overloaded functions sharing a
     * name order by their specific names.
     */
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            int[] argIndexes =
                    {1, 2, 3};

            Object[] argValues =
                    {catalog, schemaPattern, functionNamePattern};

            boolean[] argFlags =
                    {false, true, true};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {1, 2, 3, 6};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(23);

            CachedResult cache = this.info.getCachedResult(23, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(23, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 23, args, resultIndexes, cache);
        }
    }

    /**
     * Id 24 with 17 columns; 17 in resultRef is SPECIFIC_NAME, the last column, after catalog,
     * schema and function name.
     */
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            int[] argIndexes =
                    {1, 2, 3, 4};

            Object[] argValues =
                    {catalog, schemaPattern, functionNamePattern, columnNamePattern};

            boolean[] argFlags =
                    {false, true, true, true};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {1, 2, 3, 17};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(24);

            CachedResult cache = this.info.getCachedResult(24, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(24, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 24, args, resultIndexes, cache);
        }
    }

    /**
     * Shares id 15 and its 2-column layout with getSchemas() but filters. The schema pattern comes
     * first in argValues, in slot 1, and the catalog second, in slot 2, the reverse of the
     * parameter order; only the pattern is flagged.
     */
    public ResultSet getSchemas(String catalog, String schemaPattern)
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            int[] argIndexes =
                    {1, 2};

            Object[] argValues =
                    {schemaPattern, catalog};

            boolean[] argFlags =
                    {true, false};

            SearchArgs args = new SearchArgs(argIndexes, argValues, argFlags, isQuoteEnabled());

            int[] resultRef =
                    {2, 1};

            ResultColumnIndexes resultIndexes = new ResultColumnIndexes(resultRef);

            ColumnList list = createColumnList(15);

            CachedResult cache = this.info.getCachedResult(15, args, resultIndexes, list);

            String select = cache == null ? this.info.getMetaDataQuery(15, args, resultIndexes) : null;

            MetaDataStatement stm = (MetaDataStatement) this.connection.createStatement();

            if ((cache == null) && (select == null))
            {
                cache = new EmptyResult();
            }
            return stm.executeMetaDataQuery(select, list, 15, args, resultIndexes, cache);
        }
    }

    /**
     * A value still missing after the load answers true without being stored, the opposite default
     * to the savepoint-style getters.
     */
    public boolean supportsStoredFunctionsUsingCallSyntax()
            throws SQLException
    {
        synchronized (this.connection)
        {
            checkOpen();

            if (this.info.supportsStoredFunctionsUsingCallSyntax == null)
            {
                this.info.loadProperty(159);
            }

            if (this.info.supportsStoredFunctionsUsingCallSyntax == null)
            {
                return true;
            }
            return this.info.supportsStoredFunctionsUsingCallSyntax.booleanValue();
        }
    }

    /**
     * Quote handling is on when info reports that the server converts double quotes and the
     * connection property preserveDoubleQuotes is not true, ignoring case. A missing property
     * counts as not true: convertsDoubleQuotes true with no property gives true, while
     * preserveDoubleQuotes=TRUE gives false.
     */
    private boolean isQuoteEnabled()
    {
        return (this.info.convertsDoubleQuotes()) && (!"true".equalsIgnoreCase(this.connection.properties.get("preserveDoubleQuotes")));
    }

    /**
     * Unsupported: always throws 6137 naming the method, with no lock and no open check.
     */
    public RowIdLifetime getRowIdLifetime()
            throws SQLException
    {
        throw this.exceptions.createException(6137, new String[]
                {
                        "DatabaseMetaData.getRowIdLifetime()"
                });
    }

    public boolean isWrapperFor(Class<?> iface)
    {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    /**
     * WrapperSupport returns null when this object cannot be seen as iface; that case becomes a
     * SQLException with SQLState HY000 naming the class. The cast to T is unchecked.
     */
    public <T> T unwrap(Class<T> iface)
            throws SQLException
    {
        T target = (T) WrapperSupport.unwrap(iface, this);
        if (target == null)
        {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
        }

        return target;
    }

    /**
     * One column of a catalog result: a java.sql.Types code and a name, set only by the
     * constructor; the tables below list them in result column order.
     */
    public static class ColumnSpec
    {
        int type;
        String name;

        ColumnSpec(int type, String name)
        {
            this.type = type;
            this.name = name;
        }

        public String getName()
        {
            return this.name;
        }

        public int getType()
        {
            return this.type;
        }
    }

    /**
     * Column tables built on first request and shared by every instance; getColumnSpecs returns
     * these arrays themselves, so callers must leave their contents unchanged.
     */
    private static ColumnSpec[] tablesColumns = null;
    private static ColumnSpec[] columnsColumns = null;
    private static ColumnSpec[] typeInfoColumns = null;
    private static ColumnSpec[] tableTypesColumns = null;
    private static ColumnSpec[] proceduresColumns = null;
    private static ColumnSpec[] procedureColumnsColumns = null;
    private static ColumnSpec[] rowIdColumns = null;
    private static ColumnSpec[] catalogsColumns = null;
    private static ColumnSpec[] columnPrivilegeColumns = null;
    private static ColumnSpec[] keyColumns = null;
    private static ColumnSpec[] indexInfoColumns = null;
    private static ColumnSpec[] primaryKeyColumns = null;
    private static ColumnSpec[] schemasColumns = null;
    private static ColumnSpec[] tablePrivilegeColumns = null;
    private static ColumnSpec[] udtColumns = null;
    private static ColumnSpec[] superTypeColumns = null;
    private static ColumnSpec[] superTableColumns = null;
    private static ColumnSpec[] attributeColumns = null;
    private static ColumnSpec[] clientInfoColumns = null;
    private static ColumnSpec[] functionsColumns = null;
    private static ColumnSpec[] functionColumnsColumns = null;

    /**
     * Maps a result id, the same id the catalog methods pass to info and to the statement, to its
     * column table, building that table on first request. Several ids share a table: 10, 11 and 12
     * use the 14 key columns, and 7 and 18 the 8 row-id columns. An unknown id gets a new empty
     * array and so a result with no columns.
     */
    public static ColumnSpec[] getColumnSpecs(int columns)
    {
        switch (columns)
        {
            case 17:
                if (udtColumns == null)
                {
                    udtColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TYPE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "TYPE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "TYPE_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "CLASS_NAME"),
                                    new ColumnSpec(Types.INTEGER, "DATA_TYPE"),
                                    new ColumnSpec(Types.VARCHAR, "REMARKS")};
                }
                return udtColumns;
            case 16:
                if (tablePrivilegeColumns == null)
                {
                    tablePrivilegeColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TABLE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "GRANTOR"),
                                    new ColumnSpec(Types.VARCHAR, "GRANTEE"),
                                    new ColumnSpec(Types.VARCHAR, "PRIVILEGE"),
                                    new ColumnSpec(Types.VARCHAR, "IS_GRANTABLE")};
                }
                return tablePrivilegeColumns;
            case 8:
                if (catalogsColumns == null)
                {
                    catalogsColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TABLE_CAT")};
                }
                return catalogsColumns;
            case 14:
                if (primaryKeyColumns == null)
                {
                    primaryKeyColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TABLE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "COLUMN_NAME"),
                                    new ColumnSpec(Types.SMALLINT, "KEY_SEQ"),
                                    new ColumnSpec(Types.VARCHAR, "PK_NAME")};
                }
                return primaryKeyColumns;
            // Cross reference (10), exported keys (11) and imported keys (12) all read this one
            // 14-column table.
            case 10:
            case 11:
            case 12:
                if (keyColumns == null)
                {
                    keyColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "PKTABLE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "PKTABLE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "PKTABLE_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "PKCOLUMN_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "FKTABLE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "FKTABLE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "FKTABLE_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "FKCOLUMN_NAME"),
                                    new ColumnSpec(Types.SMALLINT, "KEY_SEQ"),
                                    new ColumnSpec(Types.SMALLINT, "UPDATE_RULE"),
                                    new ColumnSpec(Types.SMALLINT, "DELETE_RULE"),
                                    new ColumnSpec(Types.VARCHAR, "FK_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "PK_NAME"),
                                    new ColumnSpec(Types.SMALLINT, "DEFERRABILITY")};
                }
                return keyColumns;
            case 9:
                if (columnPrivilegeColumns == null)
                {
                    columnPrivilegeColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TABLE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "COLUMN_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "GRANTOR"),
                                    new ColumnSpec(Types.VARCHAR, "GRANTEE"),
                                    new ColumnSpec(Types.VARCHAR, "PRIVILEGE"),
                                    new ColumnSpec(Types.VARCHAR, "IS_GRANTABLE")};
                }
                return columnPrivilegeColumns;
            // Best-row identifier (7) and version columns (18) share these 8 columns; both methods
            // append their extra table columns to the copied list from createColumnList, never to
            // this array.
            case 7:
            case 18:
                if (rowIdColumns == null)
                {
                    rowIdColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.SMALLINT, "SCOPE"),
                                    new ColumnSpec(Types.VARCHAR, "COLUMN_NAME"),
                                    new ColumnSpec(Types.INTEGER, "DATA_TYPE"),
                                    new ColumnSpec(Types.VARCHAR, "TYPE_NAME"),
                                    new ColumnSpec(Types.INTEGER, "COLUMN_SIZE"),
                                    new ColumnSpec(Types.INTEGER, "BUFFER_LENGTH"),
                                    new ColumnSpec(Types.SMALLINT, "DECIMAL_DIGITS"),
                                    new ColumnSpec(Types.SMALLINT, "PSEUDO_COLUMN")};
                }
                return rowIdColumns;
            case 6:
                if (procedureColumnsColumns == null)
                {
                    procedureColumnsColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "PROCEDURE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "PROCEDURE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "PROCEDURE_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "COLUMN_NAME"),
                                    new ColumnSpec(Types.SMALLINT, "COLUMN_TYPE"),
                                    new ColumnSpec(Types.INTEGER, "DATA_TYPE"),
                                    new ColumnSpec(Types.VARCHAR, "TYPE_NAME"),
                                    new ColumnSpec(Types.INTEGER, "PRECISION"),
                                    new ColumnSpec(Types.INTEGER, "LENGTH"),
                                    new ColumnSpec(Types.SMALLINT, "SCALE"),
                                    new ColumnSpec(Types.SMALLINT, "RADIX"),
                                    new ColumnSpec(Types.SMALLINT, "NULLABLE"),
                                    new ColumnSpec(Types.VARCHAR, "REMARKS"),
                                    new ColumnSpec(Types.VARCHAR, "COLUMN_DEF"),
                                    new ColumnSpec(Types.INTEGER, "SQL_DATA_TYPE"),
                                    new ColumnSpec(Types.INTEGER, "SQL_DATETIME_SUB"),
                                    new ColumnSpec(Types.INTEGER, "CHAR_OCTET_LENGTH"),
                                    new ColumnSpec(Types.INTEGER, "ORDINAL_POSITION"),
                                    new ColumnSpec(Types.VARCHAR, "IS_NULLABLE"),
                                    new ColumnSpec(Types.VARCHAR, "SPECIFIC_NAME")};
                }
                return procedureColumnsColumns;
            case 5:
                if (proceduresColumns == null)
                {
                    proceduresColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "PROCEDURE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "PROCEDURE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "PROCEDURE_NAME"),
                                    new ColumnSpec(Types.INTEGER, "RESERVED_1"),
                                    new ColumnSpec(Types.INTEGER, "RESERVED_2"),
                                    new ColumnSpec(Types.INTEGER, "RESERVED_3"),
                                    new ColumnSpec(Types.VARCHAR, "REMARKS"),
                                    new ColumnSpec(Types.SMALLINT, "PROCEDURE_TYPE"),
                                    new ColumnSpec(Types.VARCHAR, "SPECIFIC_NAME")};
                }
                return proceduresColumns;
            case 4:
                if (tableTypesColumns == null)
                {
                    tableTypesColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TABLE_TYPE")};
                }
                return tableTypesColumns;
            case 3:
                if (typeInfoColumns == null)
                {
                    typeInfoColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TYPE_NAME"),
                                    new ColumnSpec(Types.INTEGER, "DATA_TYPE"),
                                    new ColumnSpec(Types.INTEGER, "PRECISION"),
                                    new ColumnSpec(Types.VARCHAR, "LITERAL_PREFIX"),
                                    new ColumnSpec(Types.VARCHAR, "LITERAL_SUFFIX"),
                                    new ColumnSpec(Types.VARCHAR, "CREATE_PARAMS"),
                                    new ColumnSpec(Types.SMALLINT, "NULLABLE"),
                                    new ColumnSpec(Types.BIT, "CASE_SENSITIVE"),
                                    new ColumnSpec(Types.SMALLINT, "SEARCHABLE"),
                                    new ColumnSpec(Types.BIT, "UNSIGNED_ATTRIBUTE"),
                                    new ColumnSpec(Types.BIT, "FIXED_PREC_SCALE"),
                                    new ColumnSpec(Types.BIT, "AUTO_INCREMENT"),
                                    new ColumnSpec(Types.VARCHAR, "LOCAL_TYPE_NAME"),
                                    new ColumnSpec(Types.SMALLINT, "MINIMUM_SCALE"),
                                    new ColumnSpec(Types.SMALLINT, "MAXIMUM_SCALE"),
                                    new ColumnSpec(Types.INTEGER, "SQL_DATA_TYPE"),
                                    new ColumnSpec(Types.INTEGER, "SQL_DATETIME_SUB"),
                                    new ColumnSpec(Types.INTEGER, "NUM_PREC_RADIX")};
                }
                return typeInfoColumns;
            case 2:
                if (columnsColumns == null)
                {
                    columnsColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TABLE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "COLUMN_NAME"),
                                    new ColumnSpec(Types.INTEGER, "DATA_TYPE"),
                                    new ColumnSpec(Types.VARCHAR, "TYPE_NAME"),
                                    new ColumnSpec(Types.INTEGER, "COLUMN_SIZE"),
                                    new ColumnSpec(Types.INTEGER, "BUFFER_LENGTH"),
                                    new ColumnSpec(Types.INTEGER, "DECIMAL_DIGITS"),
                                    new ColumnSpec(Types.INTEGER, "NUM_PREC_RADIX"),
                                    new ColumnSpec(Types.INTEGER, "NULLABLE"),
                                    new ColumnSpec(Types.VARCHAR, "REMARKS"),
                                    new ColumnSpec(Types.VARCHAR, "COLUMN_DEF"),
                                    new ColumnSpec(Types.INTEGER, "SQL_DATA_TYPE"),
                                    new ColumnSpec(Types.INTEGER, "SQL_DATETIME_SUB"),
                                    new ColumnSpec(Types.INTEGER, "CHAR_OCTET_LENGTH"),
                                    new ColumnSpec(Types.INTEGER, "ORDINAL_POSITION"),
                                    new ColumnSpec(Types.VARCHAR, "IS_NULLABLE"),
                                    new ColumnSpec(Types.VARCHAR, "SCOPE_CATLOG"),
                                    new ColumnSpec(Types.VARCHAR, "SCOPE_SCHEMA"),
                                    new ColumnSpec(Types.VARCHAR, "SCOPE_TABLE"),
                                    new ColumnSpec(Types.SMALLINT, "SOURCE_DATA_TYPE"),
                                    new ColumnSpec(Types.VARCHAR, "IS_AUTOINCREMENT")};
                }
                return columnsColumns;
            case 1:
                if (tablesColumns == null)
                {
                    tablesColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TABLE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_TYPE"),
                                    new ColumnSpec(Types.VARCHAR, "REMARKS"),
                                    new ColumnSpec(Types.VARCHAR, "TYPE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "TYPE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "TYPE_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "SELF_REFERENCING_COL_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "REF_GENERATION")};
                }
                return tablesColumns;
            case 13:
                if (indexInfoColumns == null)
                {
                    indexInfoColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TABLE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_NAME"),
                                    new ColumnSpec(Types.BIT, "NON_UNIQUE"),
                                    new ColumnSpec(Types.VARCHAR, "INDEX_QUALIFIER"),
                                    new ColumnSpec(Types.VARCHAR, "INDEX_NAME"),
                                    new ColumnSpec(Types.SMALLINT, "TYPE"),
                                    new ColumnSpec(Types.SMALLINT, "ORDINAL_POSITION"),
                                    new ColumnSpec(Types.VARCHAR, "COLUMN_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "ASC_OR_DESC"),
                                    new ColumnSpec(Types.INTEGER, "CARDINALITY"),
                                    new ColumnSpec(Types.INTEGER, "PAGES"),
                                    new ColumnSpec(Types.VARCHAR, "FILTER_CONDITION")};
                }
                return indexInfoColumns;
            case 15:
                if (schemasColumns == null)
                {
                    schemasColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TABLE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_CATALOG")};
                }
                return schemasColumns;
            case 19:
                if (superTypeColumns == null)
                {
                    superTypeColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TYPE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "TYPE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "TYPE_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "SUPERTYPE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "SUPERTYPE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "SUPERTYPE_NAME")};
                }
                return superTypeColumns;
            case 20:
                if (superTableColumns == null)
                {
                    superTableColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TABLE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "TABLE_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "SUPERTABLE_NAME")};
                }
                return superTableColumns;
            case 21:
                if (attributeColumns == null)
                {
                    attributeColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "TYPE_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "TYPE_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "TYPE_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "ATTR_NAME"),
                                    new ColumnSpec(Types.INTEGER, "DATA_TYPE"),
                                    new ColumnSpec(Types.VARCHAR, "ATTR_TYPE_NAME"),
                                    new ColumnSpec(Types.INTEGER, "ATTR_SIZE"),
                                    new ColumnSpec(Types.INTEGER, "DECIMAL_DIGITS"),
                                    new ColumnSpec(Types.INTEGER, "NUM_PREC_RADIX"),
                                    new ColumnSpec(Types.INTEGER, "NULLABLE"),
                                    new ColumnSpec(Types.VARCHAR, "REMARKS"),
                                    new ColumnSpec(Types.VARCHAR, "ATTR_DEF"),
                                    new ColumnSpec(Types.INTEGER, "SQL_DATA_TYPE"),
                                    new ColumnSpec(Types.INTEGER, "SQL_DATETIME_SUB"),
                                    new ColumnSpec(Types.INTEGER, "CHAR_OCTET_LENGTH"),
                                    new ColumnSpec(Types.INTEGER, "ORDINAL_POSITION"),
                                    new ColumnSpec(Types.VARCHAR, "IS_NULLABLE"),
                                    new ColumnSpec(Types.VARCHAR, "SCOPE_CATALOG"),
                                    new ColumnSpec(Types.VARCHAR, "SCOPE_SCHEMA"),
                                    new ColumnSpec(Types.VARCHAR, "SCOPE_TABLE"),
                                    new ColumnSpec(Types.SMALLINT, "SOURCE_DATA_TYPE")};
                }
                return attributeColumns;
            case 22:
                if (clientInfoColumns == null)
                {
                    clientInfoColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "NAME"),
                                    new ColumnSpec(Types.INTEGER, "MAX_LEN"),
                                    new ColumnSpec(Types.VARCHAR, "DEFAULT_VALUE"),
                                    new ColumnSpec(Types.VARCHAR, "DESCRIPTION")};
                }
                return clientInfoColumns;
            case 23:
                if (functionsColumns == null)
                {
                    functionsColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "FUNCTION_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "FUNCTION_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "FUNCTION_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "REMARKS"),
                                    new ColumnSpec(Types.SMALLINT, "FUNCTION_TYPE"),
                                    new ColumnSpec(Types.VARCHAR, "SPECIFIC_NAME")};
                }
                return functionsColumns;
            case 24:
                if (functionColumnsColumns == null)
                {
                    functionColumnsColumns = new ColumnSpec[]
                            {
                                    new ColumnSpec(Types.VARCHAR, "FUNCTION_CAT"),
                                    new ColumnSpec(Types.VARCHAR, "FUNCTION_SCHEM"),
                                    new ColumnSpec(Types.VARCHAR, "FUNCTION_NAME"),
                                    new ColumnSpec(Types.VARCHAR, "COLUMN_NAME"),
                                    new ColumnSpec(Types.SMALLINT, "COLUMN_TYPE"),
                                    new ColumnSpec(Types.INTEGER, "DATA_TYPE"),
                                    new ColumnSpec(Types.VARCHAR, "TYPE_NAME"),
                                    new ColumnSpec(Types.INTEGER, "PRECISION"),
                                    new ColumnSpec(Types.INTEGER, "LENGTH"),
                                    new ColumnSpec(Types.SMALLINT, "SCALE"),
                                    new ColumnSpec(Types.SMALLINT, "RADIX"),
                                    new ColumnSpec(Types.SMALLINT, "NULLABLE"),
                                    new ColumnSpec(Types.VARCHAR, "REMARKS"),
                                    new ColumnSpec(Types.INTEGER, "CHAR_OCTET_LENGTH"),
                                    new ColumnSpec(Types.INTEGER, "ORDINAL_POSITION"),
                                    new ColumnSpec(Types.VARCHAR, "IS_NULLABLE"),
                                    new ColumnSpec(Types.VARCHAR, "SPECIFIC_NAME")};
                }
                return functionColumnsColumns;
        }

        // Reached for any id without a case, including 0 and negative values.
        return new ColumnSpec[0];
    }

    /**
     * Copies a spec table into fresh ColumnDef objects, so columns that a caller appends or
     * retypes, as getColumns, getUDTs and the best-row search do, stay private to that call. Name
     * and label are both the spec name, and applyColumnDefaults sets precision, sign, nullability
     * and the read-only flag.
     */
    private ColumnList createColumnList(int columns)
    {
        ColumnList list = new ColumnList();

        ColumnSpec[] columnSpec = getColumnSpecs(columns);

        for (ColumnSpec spec : columnSpec)
        {
            ColumnDef def = new ColumnDef(spec.getType());
            def.name = def.label = spec.getName();
            applyColumnDefaults(def);
            list.addColumn(def);
        }

        return list;
    }

    /**
     * Unsupported: always throws 6137 with the full signature as its argument, with no lock and no
     * open check.
     */
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
            throws SQLException
    {
        throw this.exceptions.createException(6137, new String[]
                {
                        "DatabaseMetaData.getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)"
                });
    }

    /**
     * Unsupported in the same way as getPseudoColumns, throwing 6137 on every call.
     */
    public boolean generatedKeyAlwaysReturned()
            throws SQLException
    {
        throw this.exceptions.createException(6137, new String[]
                {
                        "DatabaseMetaData.generatedKeyAlwaysReturned()"
                });
    }
}
