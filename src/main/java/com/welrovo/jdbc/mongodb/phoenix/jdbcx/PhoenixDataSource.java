package com.welrovo.jdbc.mongodb.phoenix.jdbcx;

import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.jdbc.DriverConnection;
import com.welrovo.jdbcx.mongodb.base.BaseDataSource;

import java.net.URI;
import java.sql.SQLException;

import javax.naming.Reference;

/**
 * <p><code>PhoenixDataSource</code> is the abstract base class for
 * Phoenix data sources.
 * 
 */
public abstract class PhoenixDataSource extends BaseDataSource {
	private static final long serialVersionUID = -5744394006115800050L;

	// Configurable property values.
    //
    String logConfigFile = "ddlogging.properties";

    // Logging attributes are resolved from the database and user.
    //
    @Override
	protected void initializeLogging() {
        // The attributes resolved from the log configuration file apply only when no spy
        // attributes were set explicitly.
        String userName = this.getActualDatabaseName();
        String generatedAttrs = DriverConnection.buildLoggerSettings(logConfigFile, userName);
        if (generatedAttrs != null)
            if (getSpyAttributes() == null)
                setSpyAttributes(generatedAttrs);
        super.initializeLogging();
    }

    // Utility.
    //
    // Determine the actual database name
    //
    protected String getActualDatabaseName() {
        String actualDatabaseName = null;

        String database = getDatabaseName();

        String user = getUser();
        // An absent or empty user is combined as the literal "none" so the combined name is never
        // built from a null user.
        if (StringUtils.isNullOrEmpty(user))
            user = "none";
        else
            user = DriverConnection.formatUser(user);

        actualDatabaseName = DriverConnection.combineDatabaseAndUser(database, user);

        return actualDatabaseName;
    }

    /**
     * Set the log configuration file name.
     * @param s the log configuration file name.
     * @see #getLogConfigFile
     */
    public void setLogConfigFile(String s) {
        if (s == null)
            logConfigFile = "ddlogging.properties";
        else
            logConfigFile = s;
    }

    /**
     * Get the log configuration file name.
     * @return the log configuration file name.
     * @see #setLogConfigFile
     */
    public String getLogConfigFile() {
        return logConfigFile;
    }

    /**
     * Deprecated alias.
     * @see #setProxyHost
     */
    @Deprecated
    public void setProxyhost(String s) {
        // The lower case alias names are kept so configurations that use the old property spelling
        // still reach the base proxy settings.
        super.setProxyHost(s);
    }

    /**
     * Deprecated alias.
     * @see #getProxyHost
     */
    @Deprecated
    public String getProxyhost() {
        return super.getProxyHost();
    }
    
    /**
     * Deprecated alias.
     * @see #setProxyPort
     */
    @Deprecated
    public void setProxyport(int n) {
        super.setProxyPort(n);
    }

    /**
     * Deprecated alias.
     * @see #getProxyPort
     */
    @Deprecated
    public Integer getProxyport() {
        // The result may be null when no port is set, since the base getter returns an Integer.
        return super.getProxyPort();
    }
    
    /**
     * Deprecated alias.
     * @see #setProxyUser
     */
    @Deprecated
    public void setProxyuser(String s) {
        super.setProxyUser(s);
    }

    /**
     * Deprecated alias.
     * @see #getProxyUser
     */
    @Deprecated
    public String getProxyuser() {
        return super.getProxyUser();
    }
    
    /**
     * Deprecated alias.
     * @see #setProxyPassword
     */
    @Deprecated
    public void setProxypassword(String s) {
        super.setProxyPassword(s);
    }

    /**
     * Deprecated alias.
     * @see #getProxyPassword
     */
    @Deprecated
    public String getProxypassword() {
        return super.getProxyPassword();
    }
    
    // Adds name value pairs to the Reference object properties list.
    //
    @Override
    protected void implAddProperties(Reference ref) {
        // Only LogConfigFile is stored; PhoenixDataSourceLoader reads back the same key.
        upsertReference(ref, "LogConfigFile", logConfigFile);
    }

    // Constructs a name value pairs list of the DataSource object property
    // list.
    //
    @Override
    protected String implGetPropertyNameValuePairs() throws SQLException {
        StringBuilder sb = new StringBuilder();
        append(sb, "LogConfigFile", logConfigFile);
        return sb.toString();
    }

    // Utility to append property name value pairs to the connection properties
    // string list.
    //
    //
    protected static void append(StringBuilder sb, String n, String v) {
        // A null value adds nothing, so no "name=null" entry appears.
        if (v != null) {
	        if (sb.length() > 0) sb.append(';');
	        sb.append(n).append('=').append(v);
        }
    }

    // Utility to append property name value pairs to the connection properties
    // string list.
    //
    protected static void append(StringBuilder sb, String n, Integer v) {
        // The boxed overloads map null to null, so an unset value is skipped instead of throwing.
        append(sb, n, (v == null) ? null : Integer.toString(v));
    }

    // Utility to append property name value pairs to the connection properties
    // string list.
    //
    protected static void append(StringBuilder sb, String n, Long v) {
        append(sb, n, (v == null) ? null : Long.toString(v));
    }
    
    // Utility to append property name value pairs to the connection properties
    // string list.
    //
    protected static void append(StringBuilder sb, String n, Double v) {
        append(sb, n, (v == null) ? null : Double.toString(v));
    }
    
    // Utility to append property name value pairs to the connection properties
    // string list.
    //
    protected static void append(StringBuilder sb, String n, Boolean v) {
        append(sb, n, (v == null) ? null : Boolean.toString(v));
    }

    // Utility to append property name value pairs to the connection properties
    // string list.
    //
    protected static void append(StringBuilder sb, String n, URI v) {
        append(sb, n, (v == null) ? null : v.toString());
    }
}
