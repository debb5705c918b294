/*
 * Keeps connection settings in a Properties map under upper-case keys. User, password, new
 * password, proxy user and proxy password are different: the map holds only an empty-string
 * placeholder for them, and their values live in fields as AES-GCM ciphertext under a per-instance
 * key that is created on first use. storeValue routes each incoming value by name, either to the
 * encrypting setters or into the map after trimming and brace stripping. The first getSafeProperty
 * call loads DDTDBG trace settings from an attribute file and from system properties.
 * applyDefaults fills gaps from driver property infos, and validate checks required and
 * choice-limited properties.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.File;
import java.io.FileInputStream;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.SecureRandom;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.ietf.jgss.GSSCredential;

import com.welrovo.jdbc.mongodb.snoop.SnoopDetector;
import com.welrovo.jdbc.mongodb.util.ProxyCredentials;
import com.welrovo.jdbc.mongodb.util.RandomFactory;
import com.welrovo.jdbc.mongodb.util.StreamUtils;

public class BaseConnectionProperties extends Properties implements ProxyCredentials, Cloneable
{
    private static String footprint = "$Revision$";
    static private final long FORMAT_VERSION = 1;
    /**
     * Read only by getSafeProperty; once true, trace settings are not loaded again for this
     * instance.
     */
    private boolean loaded;
    /**
     * Each credential field holds a 12-char IV followed by ciphertext and tag, with one byte (0 to
     * 255) per char; null means the credential was never set or was cleared.
     */
    private char[] password;
    private char[] newPassword;
    private char[] user;
    private char[] proxyUser;
    private char[] proxyPassword;
    /**
     * Stays null until the first encrypt or decrypt call; initCipher uses its null state to decide
     * whether setup still has to run.
     */
    private SecretKey secretKey;
    private SecureRandom secureRandom;
    private Cipher cipher;
    private BaseMessages messages;
    /**
     * A 12-byte IV and a 128-bit (16-byte) tag mean n plaintext bytes encrypt to 12 + n + 16
     * stored chars.
     */
    static private final int GCM_IV_LENGTH = 12;
    static private final int GCM_TAG_LENGTH = 128;
    /**
     * These two names are passed to RandomFactory only while no key exists yet; changing them
     * after the first credential is stored does not affect the key already made.
     */
    private String randomGenerator;
    private String secureRandomAlgorithm;
    /**
     * readTraceSettings looks up each name here and, when it is absent, the alias at the same
     * index in TRACE_OPTION_ALIASES, so the two arrays must stay the same length and in the same
     * order.
     */
    private static final String[] TRACE_OPTION_NAMES = {
        "DDTDBG.PROTOCOLTRACEENABLE",
        "DDTDBG.PROTOCOLTRACELOCATION",
        "DDTDBG.PROTOCOLTRACEPREFIX",
        "DDTDBG.PROTOCOLTRACESHOWTIME",
        "DDTDBG.PROTOCOLTRACEMAXBYTES",
        "DDTDBG.PROTOCOLTRACEMAXLINE",
        "DDTDBG.PROTOCOLTRACEEBCDIC",
        "DDTDBG.PROTOCOLTRACESCOPE",
        "DDTDBG.PROTOCOLTRACESCOPEEXIT",
        "DDTDBG.PROTOCOLTRACEFILE",
        "DDTDBG.JITENABLE",
        "DDTDBG.JITTRACEFILE",
        "DDTDBG.JITMAXELEMENTS",
        "DDTDBG.JITMAXBYTES",
        "DDTDBG.JITBYTESPERLINE",
        "DDTDBG.JITLOGLEVEL",
        "DDTDBG.JITALERTEXCEPTMSGS",
        "DDTDBG.JITALERTERRORCODES",
        "DDTDBG.JITALERTSQLSTATES",
        "DDTDBG.JITEBCDIC"
    };

    private static final String[] TRACE_OPTION_ALIASES = {
        "ddtdbg.ProtocolTraceEnable",
        "ddtdbg.ProtocolTraceLocation",
        "ddtdbg.ProtocolTracePrefix",
        "ddtdbg.ProtocolTraceShowTime",
        "ddtdbg.ProtocolTraceMaxBytes",
        "ddtdbg.ProtocolTraceMaxLine",
        "ddtdbg.ProtocolTraceEBCDIC",
        "ddtdbg.ProtocolTraceScope",
        "ddtdbg.ProtocolTraceScopeExit",
        "ddtdbg.ProtocolTraceFile",
        "ddtdbg.JitEnable",
        "ddtdbg.JitTraceFile",
        "ddtdbg.JitElements",
        "ddtdbg.JitMaxbytes",
        "ddtdbg.JitMaxLine",
        "ddtdbg.JitLogLevel",
        "ddtdbg.JitAlertExceptMsgs",
        "ddtdbg.JitAlertErrorCodes",
        "ddtdbg.JitAlertSqlStates",
        "ddtdbg.JitEbcdic"
    };

    public Properties getProperties()
    {
        // Returns this object itself, so changes the caller makes through the result change these
        // settings.
        return this;
    }

    public boolean isSnooped()
    {
        return SnoopDetector.isActive(this);
    }

    public BaseConnectionProperties duplicate() throws SQLException
    {
        // The clone copies the map entries and every field, so it shares the secret key and the
        // encrypted arrays and can decrypt the same credentials.
        BaseConnectionProperties properties = (BaseConnectionProperties)this.clone();

        // A non-null cipher means initCipher has run, so messages is set for the error path below.
        if (cipher != null)
        {
            try
            {
                // The clone gets its own Cipher so that encrypting or decrypting in one object
                // does not disturb the cipher state of the other.
                properties.cipher = Cipher.getInstance("AES/GCM/NoPadding");
            }
            catch( Exception e )
            {
                throw new SQLException(messages.getMessage(6206, new String[]{ e.getMessage() }, false), "08000", e);
            }
        }

        return properties;
    }

    public void setValue(String property_name, String value)  throws SQLException
    {
        // Always strips one pair of outer braces from the value before storing it.
        storeValue(property_name, value, true);
    }

    public void storeValue(String property_name, String value, boolean remove_braces) throws SQLException
    {
        // A null name or value is ignored without error.
        if( value == null || property_name == null ) return;
        value = value.trim();
        // Names are upper-cased here, which is why getProperty and getObject upper-case the names
        // they are given.
        property_name = property_name.toUpperCase().trim();

        switch(property_name)
        {
            // Credentials go to the encrypting setters; the map only ever receives an empty
            // placeholder for them.
            case "PASSWORD":
                setPassword(value.toCharArray());
                break;
            case "NEWPASSWORD":
                setNewPassword(value.toCharArray());
                break;
            case "USER":
                setUser(value.toCharArray());
                break;
            case "PROXYUSER":
                setProxyUser(value.toCharArray());
                break;
            case "PROXYPASSWORD":
                setProxyPassword( value.toCharArray());
                break;
            case "DATABASE":
                value = (remove_braces ? stripBraces(value, remove_braces) : value);
                super.put("DATABASE", value);
                // DATABASENAME is filled only when it is absent, non-String or empty. Example:
                // DATABASE={sales} stores "sales" under both keys, unless DATABASENAME is already
                // "hr".
                Object name = this.get("DATABASENAME");

                if( name == null || !(name instanceof String) || ((String)name).isEmpty() )
                    this.put("DATABASENAME", value);
                break;
            case "RANDOMGENERATOR":
                value = (remove_braces ? stripBraces(value, remove_braces) : value);
                // Kept both in the map and in the field that initCipher reads; it affects
                // encryption only if it is set before the first credential.
                super.put(property_name, value);
                this.setRandomGenerator(value);
                break;
            case "SECURERANDOMALGORITHM":
                value = (remove_braces ? stripBraces(value, remove_braces) : value);
                super.put(property_name, value);
                this.setSecureRandomAlgorithm(value);
                break;
            case "HYBRIDDATAPIPELINEDATASOURCE":
            case "DDCLOUDDATASOURCE":
                // These names are never stored under their own key; their value replaces
                // DATABASENAME, even one set earlier from DATABASE.
                this.put("DATABASENAME", (remove_braces ? stripBraces(value, remove_braces) : value));
                break;
            default:
                this.put(property_name, (remove_braces ? stripBraces(value, remove_braces) : value));
                break;
        }
    }

    private static String stripBraces(String value, boolean remove_braces)
    {
        // Removes only one outer pair. Example: "{abc}" becomes "abc", "{}" becomes "", and a lone
        // "{" is left unchanged because the length must exceed 1.
        if ( remove_braces && value.length() > 1 && value.charAt(0) == '{' && value.charAt(value.length()-1) == '}' )
            value = value.substring(1, value.length()-1);
        return value;
    }


    public String getSafeProperty(String property_name)
    {
        // Loads trace settings lazily on the first call; the values it loads overwrite any map
        // entries with the same key.
        if( !loaded ) loadConfiguration();
        property_name = property_name.toUpperCase();
        // Credential names return a refusal text instead of the value, so this method never
        // exposes credentials; callers have to use the decrypting getters.
        if (property_name.equals("PASSWORD")) return "Clear text passwords not allowed. Use getPassword()";
        if (property_name.equals("NEWPASSWORD")) return "Clear text passwords not allowed. Use getNewPassword()";
        if (property_name.equals("USER")) return "Clear text user names not allowed. Use getUser()";
        if (property_name.equals("PROXYUSER")) return "Clear text user names not allowed. Use getProxyUser()";
        if (property_name.equals("PROXYPASSWORD")) return "Clear text passwords not allowed. Use getProxyPassword()";
        // Uses get rather than getProperty, so a non-String value is still returned through its
        // toString.
        Object property = this.get(property_name);

        return ( property == null ? null : property.toString() );
    }

    public String getProperty(String property_name)
    {
        // The name is upper-cased to match how storeValue stores keys; Properties.getProperty
        // returns null for a value that is not a String.
        return super.getProperty(property_name.toUpperCase());
    }

    public String getProperty(String property_name, String default_value)
    {
        return super.getProperty(property_name.toUpperCase(), default_value);
    }

    public void setPassword(char[] property_value) throws SQLException
    {
        if (property_value == null)
        {
            this.remove("PASSWORD");
            this.password = null;
        }
        else
        {
            // The empty placeholder keeps the key visible in the map and in its names without
            // revealing the password.
            this.put("PASSWORD", "");
            this.password = this.encrypt(trimWhitespace(property_value), this.getRandomGenerator(), this.getSecureRandomAlgorithm());
        }
    }

    public boolean hasPassword()
    {
        // True even for an empty password, because encrypt returns an empty array rather than
        // null.
        return this.password != null;
    }

    public char[] getPassword2() throws SQLException
    {
        // Each call decrypts into a new array that the caller then holds in plain text.
        return this.password == null ? null: this.decrypt(this.password, this.getRandomGenerator(), this.getSecureRandomAlgorithm());
    }


    public void setNewPassword(char[] property_value) throws SQLException
    {
        if (property_value == null)
        {
            this.remove("NEWPASSWORD");
            this.newPassword = null;
        }
        else
        {
            this.put("NEWPASSWORD", "");
            this.newPassword = this.encrypt(trimWhitespace(property_value), this.getRandomGenerator(), this.getSecureRandomAlgorithm());
        }
    }

    public boolean hasNewPassword()
    {
        // Unlike hasPassword, an empty new password counts as absent, so applyDefaults may replace
        // it and validate rejects it when it is required.
        return this.newPassword != null && this.newPassword.length != 0;
    }

    public char[] getNewPassword2() throws SQLException
    {
        return this.newPassword == null ? null: this.decrypt(this.newPassword, this.getRandomGenerator(), this.getSecureRandomAlgorithm());
    }


    public char[] getUser2() throws SQLException
    {
        return this.user == null ? null : this.decrypt(this.user, this.getRandomGenerator(), this.getSecureRandomAlgorithm());
    }

    public void setUser(char[] property_value) throws SQLException
    {
        if (property_value == null)
        {
            this.remove("USER");
            this.user = null;
        }
        else
        {
            this.put("USER", "");
            this.user = this.encrypt(trimWhitespace(property_value), this.getRandomGenerator(), this.getSecureRandomAlgorithm());
        }
    }

    @Override
    public char[] getProxyUser2() throws SQLException
    {
        // Reads the two fields directly, which gives the same values the getters return.
        return this.proxyUser == null ? null : this.decrypt(this.proxyUser, this.randomGenerator, this.secureRandomAlgorithm);
    }

    public void setProxyUser(char[] property_value) throws SQLException
    {
        if (property_value == null)
        {
            this.remove("PROXYUSER");
            this.proxyUser = null;
        }
        else
        {
            this.put("PROXYUSER", "");
            this.proxyUser = this.encrypt(trimWhitespace(property_value), this.randomGenerator, this.secureRandomAlgorithm);
        }
    }

    @Override
    public char[] getProxyPassword2() throws SQLException
    {
        return this.proxyPassword == null ? null : this.decrypt(this.proxyPassword, this.randomGenerator, this.secureRandomAlgorithm);
    }

    public void setProxyPassword(char[] property_value) throws SQLException
    {
        if (property_value == null)
        {
            this.remove("PROXYPASSWORD");
            this.proxyPassword = null;
        }
        else
        {
            this.put("PROXYPASSWORD", "");
            this.proxyPassword = this.encrypt(trimWhitespace(property_value), this.randomGenerator, this.secureRandomAlgorithm);
        }
    }



    public void setRandomGenerator(String generator)
    {
        this.randomGenerator = generator;
    }

    public String getRandomGenerator()
    {
        return this.randomGenerator;
    }

    public void setSecureRandomAlgorithm(String algorithm)
    {
        this.secureRandomAlgorithm = algorithm;
    }

    public String getSecureRandomAlgorithm()
    {
        return this.secureRandomAlgorithm;
    }



    public boolean hasUser()
    {
        return (this.user != null);
    }


    public int getInt(String property_name)
    {
        // Integer.parseInt throws NumberFormatException when the property is absent, is not a
        // number, or is a credential name that returns the refusal text.
        return Integer.parseInt(this.getSafeProperty(property_name));
    }


    public boolean getBoolean(String property_name)
    {
        // Boolean.valueOf returns true only for "true" in any letter case, and false for null or
        // any other text.
        return Boolean.valueOf(this.getSafeProperty(property_name));
    }

    public org.ietf.jgss.GSSCredential getGSSCredential(String property_name)
    {
        org.ietf.jgss.GSSCredential gss_cred = null;
        // The name is used as given and is not upper-cased; copyFrom stores the credential under
        // "GSSCREDENTIAL", so callers need that exact key. A stored value of another type raises
        // ClassCastException.
        return (org.ietf.jgss.GSSCredential) this.get(property_name);
    }

    public Object getObject(String property_name)
    {
        // Returns the raw stored object, so objects such as TRACEID that copyFrom stores directly
        // can be reached here.
        return this.get(property_name.toUpperCase());
    }

    /**
     * Fills in only what is missing: credentials are checked with the has methods, and every other
     * name counts as present if the map holds any value for it, even an empty one.
     */
    public void applyDefaults(BaseDriverPropertyInfos infos) throws SQLException
    {
        int numinfos = infos.size();
        for( int i = 0; i < numinfos; i++)
        {
            DriverPropertyInfo info = infos.getPropertyInfoAt(i);
            String upper = info.name.toUpperCase();
            if( upper.compareTo("PASSWORD") == 0 )
            {
                if (!this.hasPassword()) this.setPassword(info.value.toCharArray());
            }
            else if( upper.compareTo("NEWPASSWORD") == 0 )
            {
                if (!this.hasNewPassword()) this.setNewPassword(info.value.toCharArray());
            }
            else if( upper.compareTo("USER") == 0 )
            {
                if (!this.hasUser()) this.setUser(info.value.toCharArray());
            }
            else
            {
                // setValue strips braces from the default and skips a null default value.
                if (this.get(upper) == null) this.setValue(upper, info.value);
            }
        }
    }

    public void validate(BaseDriverPropertyInfos propinfos, BaseExceptions exceptions) throws SQLException
    {
        int numinfos = propinfos.size();
        for( int i = 0; i < numinfos; i++)
        {
            DriverPropertyInfo info = propinfos.getPropertyInfoAt(i);
            String propname = info.name;

            if( info.required )
            {
                if( propname.compareToIgnoreCase("USER") == 0 )
                {
                    if( !this.hasUser() )
                        throw exceptions.createException(6097, new String[]{info.name}, "08001");
                }
                else if( propname.compareToIgnoreCase("PASSWORD") == 0 )
                {
                    if (!this.hasPassword())
                        throw exceptions.createException(6097, new String[]{info.name}, "08001");
                }
                else if( propname.compareToIgnoreCase("NEWPASSWORD") == 0 )
                {
                    if (!this.hasNewPassword())
                        throw exceptions.createException(6097, new String[]{info.name}, "08001");
                }
                else
                {
                    // getSafeProperty may trigger the one-time loading of trace settings before
                    // this check runs.
                    String propval = this.getSafeProperty(info.name);
                    if( propval == null || propval.length() == 0 )
                        throw exceptions.createException(6097, new String[]{info.name}, "08001");
                }
            }

            if( info.choices != null )
            {
                String propval = this.getSafeProperty(info.name);
                if( propval != null )
                {
                    propval = propval.trim();
                    // A value wrapped in parentheses is read as a comma-separated list, and every
                    // element must match a choice ignoring case. Example: "(a, b)" checks "a" and
                    // then "b"; "()" checks the empty string.
                    if( propval.length() >= 2 && propval.charAt(0) == '(' && propval.charAt(propval.length()-1) == ')' )
                    {
                        String search = propval.substring(1, propval.length()-1);
                        String val;
                        int start = -1;
                        int comma;
                        do
                        {
                            // start begins at -1 so the first element starts at index 0; after
                            // each element start moves to the comma, and the loop ends once the
                            // last element, the one with no comma after it, has been checked.
                            comma = search.indexOf(',', start+1);
                            if( comma == -1 )
                                val = search.substring(start+1).trim();
                            else
                                val = search.substring(start+1, comma).trim();

                            boolean found = false;
                            for( int j = 0; j < info.choices.length; j++ )
                            {
                                if( info.choices[j].compareToIgnoreCase(val) == 0 )
                                {
                                    found = true;
                                    break;
                                }
                            }

                            if( !found )
                                throw exceptions.createException(6193, new String[]{val, info.name},"08001");

                            start = comma;
                        }
                        while (comma != -1);
                    }
                    else if( !isPhoenixDriver(exceptions) )
                    {
                        boolean found = false;
                        for( int j = 0; j < info.choices.length; j++ )
                        {
                            if( info.choices[j].compareToIgnoreCase(propval) == 0 )
                            {
                                found = true;
                                break;
                            }
                        }

                        if( !found )
                            throw exceptions.createException(6103, new String[] {info.name + "=" + propval},"08001");
                    }
                }
            }
        }
    }

    private synchronized boolean isPhoenixDriver(BaseExceptions exceptions)
    {
        // Computed once and cached in phoenix; synchronized keeps concurrent first calls from
        // racing on the cache.
        if( phoenix == null )
        {
            String drivername = exceptions.messages.getDriverName();
            // Set to false before the lookup, so a class that cannot be found, or any other
            // exception, leaves false cached.
            phoenix = false;
            try
            {
                Class sqe;
                // Builds the driver class name from the driver name and walks its superclass
                // chain. Example: name "Foo" gives "com.welrovo.jdbc.foo.FooDriver".
                for( sqe = Class.forName(String.format("com.welrovo.jdbc.%s.%sDriver",
                        drivername.toLowerCase(), drivername)); sqe != null;
                     sqe = sqe.getSuperclass() )
                {
                    if( sqe.getName().endsWith(".PhoenixDriver")  )
                    {
                        phoenix = true;
                        break;
                    }
                }
            }
            catch( Exception ex )
            {
            }
        }
        return phoenix;
    }

    /**
     * Null means not yet computed; clones copy whatever value is cached.
     */
    private Boolean phoenix = null;

    public void copyFrom(Properties properties) throws SQLException
    {
        // propertyNames also lists the source's defaults, but get ignores defaults, so keys that
        // exist only as defaults read as null and are skipped.
        Enumeration enumeration = properties.propertyNames();
        while( enumeration.hasMoreElements() )
        {
            String key = (String)enumeration.nextElement();
            Object value = properties.get(key);
            if( value == null ) continue;

            // these objects need to be stored as objects:
            if( key.equalsIgnoreCase("GSSCREDENTIAL") )
            {
                // Stored untouched under an upper-case key, with no trimming or toString, so the
                // object itself can be read back later.
                this.put("GSSCREDENTIAL", value);
                continue;
            }

            if( key.equalsIgnoreCase("GSSPLUGINOBJECT") )
            {
                this.put("GSSPLUGINOBJECT", value);
                continue;
            }

            if( key.equalsIgnoreCase("TRACEID") )
            {
                this.put("TRACEID", value);
                continue;
            }

            String userValue = value.toString();
            // SPYATTRIBUTES is dropped and never copied.
            if( key.equalsIgnoreCase("SPYATTRIBUTES") ) continue;

            // All remaining values pass through setValue, which trims them, upper-cases the key,
            // strips braces and encrypts credentials.
            this.setValue(key, userValue);
        }
    }


    private void loadConfiguration()
    {
        // Set before loading, so loading is attempted once per instance even when nothing is
        // found. System properties are applied after the file, so they win for the same key.
        loaded = true;
        loadAttributeFile();
        loadSystemProperties();
    }


    private void loadAttributeFile()
    {

        String classlocation = getClassLocation();
        Properties traceSettings = new Properties();
        try
        {
            // When getClassLocation returns null, File(null, name) resolves the name against the
            // working directory.
            File traceFile = new File(classlocation,"ddtdbg_attr.properties");
            // A missing file leaves traceSettings empty, so nothing is applied.
            if( traceFile.exists() )
            {
                FileInputStream fis = new FileInputStream(traceFile);
                traceSettings.load(fis);
                fis.close();
            }
        }
        catch( Exception e )
        {
            // Any read failure returns early, and none of the file's settings are applied.
            return;
        }

        applyTraceSettings(traceSettings);
    }


    private void loadSystemProperties()
    {
        Properties systemProperties = null;
        PrivilegedAction action = new PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    return System.getProperties();
                }
                catch( AccessControlException ace )
                {
                    // When reading all system properties is denied, only the known trace names are
                    // read one by one.
                    return readTraceSettings();
                }
            }
        };

        try
        {
            // Any failure leaves systemProperties null, and then nothing is applied.
            systemProperties = (Properties)AccessController.doPrivileged(action);
        }
        catch( Exception ex )
        {
        }

        if( systemProperties != null )
        {
            applyTraceSettings(systemProperties);
        }

    }

    public Properties readTraceSettings()
    {
        Properties properties = new Properties();
        String propval = null;

        for( int i = 0; i < TRACE_OPTION_NAMES.length; i++ )
        {
            try
            {
                propval = System.getProperty(TRACE_OPTION_NAMES[i]);
            }
            catch( AccessControlException ex )
            {
            }

            if (propval == null)
            {
                try
                {
                    propval = System.getProperty(TRACE_OPTION_ALIASES[i]);
                }
                catch( AccessControlException ex )
                {
                }
            }

            if( propval != null )
            {
                properties.put(TRACE_OPTION_NAMES[i], propval);
                // Reset here because a lookup that throws leaves propval unchanged; without the
                // reset, a value could carry over to the next name.
                propval = null;
            }
        }

        return ( properties.isEmpty() ? null : properties );
    }

    private void applyTraceSettings(Properties properties)
    {
        if( properties != null )
        {
            Enumeration enumeration = properties.propertyNames();

            while( enumeration.hasMoreElements() )
            {
                String key = (String)enumeration.nextElement();
                // Only keys that begin with DDTDBG., in any letter case, are taken; setValue then
                // upper-cases the key and strips braces.
                if( key.toUpperCase().startsWith("DDTDBG.") )
                {
                    String value = properties.getProperty(key);
                    try
                    {
                        // A setting that fails to store is skipped so the remaining settings are
                        // still applied.
                        this.setValue(key, value);
                    }
                    catch( Exception e )
                    {
                    }
                }
            }
        }

    }


    static String getClassLocation()
    {
        String location = null;
        PrivilegedAction getLocationAction = new PrivilegedAction()
        {
            public Object run()
            {
                boolean isJar = false;
                String tclassName = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
                int tclassNameLen = tclassName.length();
                if( tclassNameLen > 4 )
                {
                    isJar = tclassName.substring(tclassNameLen-4,tclassNameLen).equalsIgnoreCase(".jar");
                }

                int start = 0;
                // On Windows the path begins with a slash before the drive letter, and that slash
                // is dropped. Example: "/C:/lib/driver.jar" becomes "C:/lib/".
                if( System.getProperty("os.name").indexOf("Windows") != -1 )
                    start = 1;

                int end = tclassNameLen;
                if( isJar )
                    end = tclassName.lastIndexOf(47) + 1;
                String classLocation = tclassName.substring(start, end);
                if( !isJar )
                {
                    String packageName = getClass().getPackage().getName();
                    // The package name becomes a path by replacing dots with slashes, for example
                    // "com/welrovo/jdbc/mongodb/base".
                    classLocation = classLocation + packageName.replace('.','/');
                }

                return classLocation;
            }
        };
        try
        {
            location = (String)AccessController.doPrivileged(getLocationAction);
        }
        catch( Throwable throwable )
        {
        }

        return location;
    }


    private void initCipher(String randomGeneratorName, String algorithm) throws SQLException
    {
        // Runs only while no key exists, so the key, the random source and the cipher are created
        // once per instance and clones share them.
        if (this.secretKey == null)
        {
            // initialize resource bundle that has messages
            this.messages = new BaseMessages();

            // set up random generator; a non-secure generator is replaced by a default SecureRandom
            Random random = RandomFactory.createRandom(randomGeneratorName, algorithm);
            this.secureRandom = (random instanceof SecureRandom) ? (SecureRandom) random : new SecureRandom();

            // initialize AES key
            try
            {
                this.cipher = Cipher.getInstance("AES/GCM/NoPadding");
                KeyGenerator keyGen = KeyGenerator.getInstance("AES");
                // Every new key is 256-bit AES, drawn from the chosen SecureRandom.
                keyGen.init(256, this.secureRandom);
                this.secretKey = keyGen.generateKey();
            }
            catch( Exception e )
            {
                throw new SQLException(messages.getMessage(6206, new String[]{ e.getMessage() }, false), "08000", e);
            }
        }
    }

    public synchronized char[] encrypt(char[] password, String randomGeneratorName, String algorithm) throws SQLException
    {
        // The key is set up first, even for empty input, so that later decrypt calls use the same
        // key.
        this.initCipher(randomGeneratorName, algorithm);
        if (password == null || password.length == 0)
        {
            // Null or empty input gives an empty array, which decrypt maps back to an empty array.
            return new char[0];
        }

        // Convert chars to bytes
        byte[] byteArrayUTF8 = StreamUtils.charsToBytes(password, 0, password.length);
        try
        {
            try
            {
                // Generate random IV which is prepended to the ciphertext and retrieved for decryption.
                byte[] iv = new byte[GCM_IV_LENGTH];
                // A fresh random IV is used for each call, so the same password encrypts
                // differently every time.
                this.secureRandom.nextBytes(iv);
                GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH, iv);
                this.cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, gcmParameterSpec);
                byte[] encryptedBytes = this.cipher.doFinal(byteArrayUTF8);
                // Layout is IV, then ciphertext with its tag. Example: with two bytes per char, as
                // decrypt assumes, a 3-char value gives 6 bytes, 22 bytes of ciphertext and tag,
                // and 34 chars.
                char[] encoded = new char[GCM_IV_LENGTH + encryptedBytes.length];
                for (int i = 0; i < GCM_IV_LENGTH; i++)
                {
                    // Masking with 0xff keeps negative bytes from sign-extending, so each char
                    // holds a value from 0 to 255.
                    encoded[i] = (char) (iv[i] & 0xff);
                }
                for (int i = 0; i < encryptedBytes.length; i++)
                {
                    encoded[GCM_IV_LENGTH + i] = (char) (encryptedBytes[i] & 0xff);
                }
                return encoded;
            }
            catch( Exception e )
            {
                throw new SQLException(messages.getMessage(6207, new String[]{ "encryption", "AES-GCM encryption error" }, false), "08000", e);
            }
        }
        finally
        {
            // The plaintext bytes are zeroed in finally, whether encryption succeeds or fails.
            java.util.Arrays.fill(byteArrayUTF8, (byte) 0);
        }
    }

    public synchronized char[] decrypt(char[] encstr, String randomGeneratorName, String algorithm) throws SQLException
    {
        this.initCipher(randomGeneratorName, algorithm);
        if (encstr == null || encstr.length == 0)
        {
            return new char[0];
        }

        // Anything of 28 chars or fewer cannot hold the IV, the 16-byte tag and at least one data
        // byte. encrypt never produces such output, because empty input returns an empty array.
        if (encstr.length <= GCM_IV_LENGTH + (GCM_TAG_LENGTH / 8))
        {
            throw new SQLException(messages.getMessage(6207, new String[]{ "decryption", "encrypted data is too short (" + encstr.length + " chars; minimum " + (GCM_IV_LENGTH + (GCM_TAG_LENGTH / 8) + 1) + " expected)" }, false), "08000");
        }
        byte[] completeEncryptedData = null;
        byte[] iv = null;
        byte[] encryptedBytes = null;
        // Decrypt
        try
        {
            completeEncryptedData = new byte[encstr.length];
            for (int i = 0; i < encstr.length; i++)
            {
                // Masking reverses the encoding in encrypt, turning each char back into its
                // original byte.
                completeEncryptedData[i] = (byte) (encstr[i] & 0xff);
            }

            iv = new byte[GCM_IV_LENGTH];
            System.arraycopy(completeEncryptedData, 0, iv, 0, GCM_IV_LENGTH);

            encryptedBytes = new byte[completeEncryptedData.length - GCM_IV_LENGTH];
            System.arraycopy(completeEncryptedData, GCM_IV_LENGTH, encryptedBytes, 0, encryptedBytes.length);

            final GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_LENGTH, iv);
            // GCM checks the tag during doFinal, so altered data or a different key fails there
            // and is reported as a decryption error.
            this.cipher.init(Cipher.DECRYPT_MODE, this.secretKey, spec);
            final byte[] decrypted = this.cipher.doFinal(encryptedBytes);
            try
            {
                // Plaintext must hold two bytes per char; an odd count is treated as corrupted
                // data.
                if (decrypted.length % 2 != 0)
                {
                    throw new SQLException(messages.getMessage(6207, new String[]{ "decryption", "decrypted data length (" + decrypted.length + " bytes) is not a multiple of 2; data may be corrupted" }, false), "08000");
                }
                char[] decryptedChars = new char[decrypted.length / 2];
                StreamUtils.bytesToChars(decrypted, 0, decryptedChars, 0, decrypted.length);
                return decryptedChars;
            }
            finally
            {
                // The byte copy is zeroed once the chars are built; the returned char array
                // belongs to the caller.
                java.util.Arrays.fill(decrypted, (byte) 0);
            }
        }
        catch( SQLException se )
        {
            // Rethrown as is, so the specific messages above are not replaced by the generic
            // decryption error.
            throw se;
        }
        catch( Exception e )
        {
            throw new SQLException(messages.getMessage(6207, new String[]{ "decryption", "AES-GCM decryption error" }, false), "08000", e);
        }
        finally
        {
            // All temporary byte copies are zeroed on every exit path.
            java.util.Arrays.fill(completeEncryptedData, (byte) 0);
            if (iv != null) java.util.Arrays.fill(iv, (byte) 0);
            if (encryptedBytes != null) java.util.Arrays.fill(encryptedBytes, (byte) 0);
        }
    }

    private char[] trimWhitespace(char[] pwnd)
    {

        char[] new_pwd = null;
        int idx = 0;

        // remove white space at the beginning
        int sp_begin = 0;
        int sp_end = 0;
        int len = pwnd.length;
        while( idx < len && Character.isWhitespace(pwnd[idx++]) ) sp_begin++;

        // remove white space at the end
        idx = len - 1;
        while( idx >= 0 && Character.isWhitespace(pwnd[idx--]) ) sp_end++;

        // With no whitespace to remove, the input array itself is passed on, and it may be
        // returned without being copied.
        if( sp_begin + sp_end == 0 ) return stripBraceChars(pwnd);

        len = len - sp_begin - sp_end;
        new_pwd = new char[len];

        for(idx = 0; idx < len; idx++ ) new_pwd[idx] = pwnd[idx + sp_begin];

        return stripBraceChars(new_pwd);
    }

    private char[] stripBraceChars(char[] new_pwd)
    {
        int length = new_pwd.length;
        // Removes one pair only: "{{x}}" becomes "{x}", "{}" becomes an empty array, and a single
        // "{" stays as it is.
        if (length > 0 && new_pwd[0] == '{' && new_pwd[length - 1] == '}')
        {
            char[] result = new char[length - 2];
            for (int i = 1; i < length - 1; i++)
            {
                result[i - 1] = new_pwd[i];
            }
            return result;
        }
        return new_pwd;
    }

    // ---- the names other parts of the driver read and set properties under ----

    /** Same as getProperty(String). */
    public String getValue(String property_name)
    {
        return getProperty(property_name);
    }

    /** Same as storeValue. */
    public void setUrlProperty(String property_name, String value, boolean remove_braces) throws SQLException
    {
        storeValue(property_name, value, remove_braces);
    }

    public char[] getUserChars() throws SQLException
    {
        // Like the other char accessors below, this returns a newly decrypted copy on every call.
        return getUser2();
    }

    public void setUserChars(char[] value) throws SQLException
    {
        setUser(value);
    }

    public char[] getPasswordChars() throws SQLException
    {
        return getPassword2();
    }

    public void setPasswordChars(char[] value) throws SQLException
    {
        setPassword(value);
    }

    public char[] getNewPasswordChars() throws SQLException
    {
        return getNewPassword2();
    }

    public void setNewPasswordChars(char[] value) throws SQLException
    {
        setNewPassword(value);
    }

    /** Same as getProperty(String): a connection option by name. */
    public String getOption(String property_name)
    {
        return getProperty(property_name);
    }
}
