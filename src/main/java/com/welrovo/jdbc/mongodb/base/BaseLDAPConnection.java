package com.welrovo.jdbc.mongodb.base;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.InitialLdapContext;
import javax.net.SocketFactory;

import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.FileLocator;
import com.welrovo.jdbc.mongodb.util.SslSocketBuilder;

public class BaseLDAPConnection
{
	private static final int DEFAULT_LDAP_PORT = 389;
	private static final int DEFAULT_LDAPS_PORT = 636;

	private static final String SERVERNAME_PLACEHOLDER = "#SERVERNAME#";

	private static final String SSL_ENCRYPTION = "SSL";
	private static final String NO_ENCRYPTION = "noEncryption";

    private static final int MIN_PORT = 1;
    private static final int MAX_PORT = 65535;

	private String trustStore;
	private String trustStorePassword;
	private String keyStore;
	private String keyStorePassword;
	private String keyPassword;
	private String hostNameInCertificate;
	private boolean validateServerCertificate;
	private String cryptoProtocolVersion;

	private String encryptionMethod = NO_ENCRYPTION;
	private String ldapUser;
	private String ldapPassword;
	private int ldapLoginTimeout; // in milliseconds
	private int ldapQueryTimeout; // in milliseconds
	private boolean useLdaps;
	private String ldapHost;
	private int ldapPort = DEFAULT_LDAP_PORT;
	private String ldapDistinguishedName;

	/**
	 * Constructs a new BaseLDAPConnection with the given connection properties.
	 *
	 * This constructor initializes the LDAP connection settings from the provided
	 * BaseConnectionProperties object. If the properties object is null, all
	 * fields will retain their default values.
	 *
	 * @param connProps the connection properties containing LDAP configuration,
	 *                  or null to use default values
	 */
	public BaseLDAPConnection(BaseConnectionProperties connProps)
	{
		readConnectionProperties(connProps);
	}

	/**
	 * Reads LDAP connection properties from the provided properties object and initializes
	 * the corresponding private fields. Handles parsing of timeout values, port validation,
	 * SSL settings, and various authentication credentials.
	 *
	 * @param connProps the connection properties containing LDAP configuration, may be null
	 */
	private void readConnectionProperties(BaseConnectionProperties connProps)
	{
		if (connProps == null)
		{
			return;
		}

		ldapHost = connProps.getSafeProperty("serverName");
		String sPort = connProps.getSafeProperty("portNumber");
		String eMethod = connProps.getSafeProperty("LDAPEncryptionMethod");
		// Trimmed so that " SSL " still selects LDAPS and the default port 636.
		encryptionMethod = (eMethod != null) ? eMethod.trim() : NO_ENCRYPTION;

		try
		{
			int port = Integer.parseInt(sPort);
			// An out-of-range port (e.g. 0 or 70000) is not rejected; it falls back to 636 when
			// the method is SSL, otherwise 389.
			this.ldapPort = (port < MIN_PORT || port > MAX_PORT) ? (SSL_ENCRYPTION.equalsIgnoreCase(encryptionMethod) ? DEFAULT_LDAPS_PORT : DEFAULT_LDAP_PORT) : port;
		}
		catch (Exception anyException)
		{
			// A missing or non-numeric port (parseInt on null also throws) takes the same default
			// as an out-of-range one.
			this.ldapPort = SSL_ENCRYPTION.equalsIgnoreCase(encryptionMethod) ? DEFAULT_LDAPS_PORT : 	DEFAULT_LDAP_PORT;
		}

		ldapUser = connProps.getSafeProperty("LDAPUser");
		ldapPassword = connProps.getSafeProperty("LDAPPassword");
		// The property is given in seconds and stored in milliseconds; negative or unparsable
		// values become 0, which later means no timeout is set.
		int loginSec = parseIntOrDefault(connProps.getSafeProperty("LDAPLoginTimeout"), 0);
		if (loginSec < 0)
		{
			loginSec = 0;
		}

		// Example: a value of 30 gives 30000 ms.
		ldapLoginTimeout = loginSec * 1000;
		int querySec = parseIntOrDefault(connProps.getSafeProperty("LDAPQueryTimeout"), 0);
		if (querySec < 0)
		{
			querySec = 0;
		}
		ldapQueryTimeout = querySec * 1000;
		ldapDistinguishedName = connProps.getSafeProperty("LDAPDistinguishedName");

		// All SSL settings are read only in this branch, so with no encryption the store fields
		// stay null and useLdaps stays false.
		if (encryptionMethod != null && SSL_ENCRYPTION.equalsIgnoreCase(encryptionMethod.trim()))
		{
			this.useLdaps = true;

			// Each store setting looks first for the LDAP-specific key, then the general key, then
			// the JVM-wide javax.net.ssl property.
			this.trustStore = getPropertyWithFallback(connProps, "LDAPTrustStore",
					"TrustStore", "javax.net.ssl.trustStore");

			this.trustStorePassword = getPropertyWithFallback(connProps,
													"LDAPTrustStorePassword",
													"TrustStorePassword",
													"javax.net.ssl.trustStorePassword");

			this.keyStore = getPropertyWithFallback(connProps, "LDAPKeyStore",
													"KeyStore",
													"javax.net.ssl.keyStore");

			this.keyStorePassword = getPropertyWithFallback(connProps, "LDAPKeyStorePassword",
					"KeyStorePassword",
					"javax.net.ssl.keyStorePassword");

			// No JVM-wide fallback exists for the key password.
			this.keyPassword = getPropertyWithFallback(connProps, "LDAPKeyPassword", "KeyPassword", null);

			this.hostNameInCertificate = connProps.getSafeProperty("LDAPHostNameInCertificate");
			// The placeholder, compared case-insensitively, or an absent value both mean "use the
			// configured server name".
			if (hostNameInCertificate == null || hostNameInCertificate.equalsIgnoreCase(SERVERNAME_PLACEHOLDER))
			{
				this.hostNameInCertificate = ldapHost;
			}

			String logStr = getPropertyWithFallback(connProps, "LDAPValidateServerCertificate", "ValidateServerCertificate", null);

			// Certificate validation defaults to on; only a value that Boolean.parseBoolean reads
			// as true keeps it on, so any other text turns it off.
			if (logStr == null)
			{
				logStr = "true";
			}

			this.validateServerCertificate = Boolean.parseBoolean(logStr);

			this.cryptoProtocolVersion = getPropertyWithFallback(connProps, "LDAPCryptoProtocolVersion", "CryptoProtocolVersion", null);
		}
	}

	/**
	 * Retrieves a property value with fallback support.
	 *
	 * This method attempts to retrieve a property from the connection properties
	 * using a primary key. If that fails, it falls back to a secondary key (if provided),
	 * and finally to a system property (if provided). The method returns the first
	 * non-null value found in the order: connProps[primaryKey], connProps[secondaryKey],
	 * System.getProperty(systemKey). If all lookups return null, null is returned.
	 *
	 * @param connProps the connection properties container
	 * @param primaryKey the primary property key to look up in connProps
	 * @param secondaryKey the fallback property key to look up in connProps (may be null)
	 * @param systemKey the system property key to check as last resort (may be null)
	 * @return the property value if found, null otherwise
	 */
	private String getPropertyWithFallback(BaseConnectionProperties connProps, String primaryKey,
											String secondaryKey, String systemKey)
	{
		String value = connProps.getSafeProperty(primaryKey);
		if (value != null)
		{
			return value;
		}
		if (secondaryKey != null)
		{
			value = connProps.getSafeProperty(secondaryKey);
			if (value != null)
			{
				return value;
			}
		}
		if (systemKey != null)
		{
			value = System.getProperty(systemKey);
			if (value != null)
			{
				return value;
			}
		}
		return null;
	}

	/**
	 * Parses a decimal int, returning the default for null or unparsable text.
	 */
	private int parseIntOrDefault(String s, int defaultValue)
	{
		try
		{
			return (s != null) ? Integer.parseInt(s) : defaultValue;
		}
		catch (NumberFormatException anyException)
		{
			return defaultValue;
		}
	}

	/**
	 * Returns the path to the trust store file used for SSL connections.
	 *
	 * @return the trust store file path, or null if not configured
	 */
	public String getTrustStore()
	{
		return trustStore;
	}

	/**
	 * Returns the password for the trust store used for SSL connections.
	 *
	 * @return the trust store password, or null if not configured
	 */
	public String getTrustStorePassword()
	{
		return trustStorePassword;
	}

	/**
	 * Returns the keystore file path used for SSL connections.
	 *
	 * @return the keystore file path, or null if not configured
	 */
	public String getKeyStore()
	{
		return keyStore;
	}

	/**
	 * Returns the password for the keystore used for SSL connections.
	 *
	 * @return the keystore password, or null if not configured
	 */
	public String getKeyStorePassword()
	{
		return keyStorePassword;
	}

	/**
	 * Returns the password for the key in the keystore used for SSL connections.
	 *
	 * @return the key password, or null if not configured
	 */
	public String getKeyPassword()
	{
		return keyPassword;
	}

	/**
	 * Returns the host name expected in the server's SSL certificate.
	 * Defaults to the LDAP host when not set or set to the server name placeholder.
	 *
	 * @return the host name expected in the certificate, or null if not configured
	 */
	public String getHostNameInCertificate()
	{
		return hostNameInCertificate;
	}

	/**
	 * Returns whether server certificate validation is enabled for SSL connections.
	 *
	 * @return true if server certificate validation is enabled, false otherwise
	 */
	public boolean isValidateServerCertificate()
	{
		return validateServerCertificate;
	}

	/**
	 * Returns the cryptographic protocol version used for LDAP SSL connections.
	 *
	 * @return the cryptographic protocol version string, or null if not configured
	 */
	public String getCryptoProtocolVersion()
	{
		return cryptoProtocolVersion;
	}

	/**
	 * Returns the encryption method used for the LDAP connection.
	 * "SSL" (case-insensitive) enables LDAPS.
	 *
	 * @return the encryption method string (defaults to "noEncryption")
	 */
	public String getEncryptionMethod()
	{
		return encryptionMethod;
	}

	/**
	 * Returns the LDAP user name used for authentication when connecting to the LDAP server.
	 *
	 * @return the LDAP user name, or null if not set
	 */
	public String getLdapUser()
	{
		return ldapUser;
	}

	/**
	 * Returns the LDAP password used for authenticating to the LDAP server.
	 *
	 * @return the LDAP password for authentication
	 */
	public String getLdapPassword()
	{
		return ldapPassword;
	}

	/**
	 * Returns the connection login timeout in milliseconds.
	 *
	 * @return the login timeout in milliseconds
	 */
	public int getLdapLoginTimeout()
	{
		return ldapLoginTimeout;
	}

	/**
	 * Returns the LDAP server query timeout in milliseconds.
	 *
	 * @return the query timeout value in milliseconds
	 */
	public int getLdapQueryTimeout()
	{
		return ldapQueryTimeout;
	}

	/**
	 * Returns the LDAP host name.
	 *
	 * @return the LDAP host name
	 */
	public String getLdapHost()
	{
		return ldapHost;
	}

	/**
	 * Returns the LDAP port number.
	 * The default port for LDAP is 389, or 636 for LDAPS.
	 *
	 * @return the LDAP port number
	 */
	public int getLdapPort()
	{
		return ldapPort;
	}

	/**
	 * Returns the Distinguished Name of the LDAP entry whose attributes are fetched.
	 *
	 * @return the LDAP Distinguished Name
	 */
	public String getLdapDistinguishedName()
	{
		return ldapDistinguishedName;
	}

	/**
	 * Fetches the value of the first requested attribute of the entry named by
	 * LDAPDistinguishedName, without any attribute-id prefix and enclosing parentheses.
	 *
	 * @param ldapAttrIdArray
	 *            ids of the attributes to read
	 * @return the value of the first attribute
	 * @throws NamingException
	 */
	public String fetchLDAPAttributeEntry(String[] ldapAttrIdArray) throws NamingException
	{
		if ((ldapAttrIdArray == null) || (ldapAttrIdArray.length == 0))
		{
			throw new IllegalArgumentException("Attribute ID array cannot be null or empty");
		}
		if ((ldapDistinguishedName == null) || (ldapDistinguishedName.trim().isEmpty()))
		{
			throw new IllegalArgumentException("LDAP Distinguished Name cannot be null or empty");
		}
		if ((ldapHost == null) || (ldapHost.trim().isEmpty()))
		{
			throw new IllegalArgumentException("LDAP Host cannot be null or empty");
		}
		InitialLdapContext ctx = null;
		// The scheme follows useLdaps, and the port was already chosen to match it when properties
		// were read.
		String schema = useLdaps ? "ldaps" : "ldap";
		String ldapURL = schema + "://" + ldapHost + ":" + ldapPort;
		String initialCtxFactory = null;
		String fetchedAttributeValue = null;

		
		// The JNDI context factory can be replaced through a JVM system property; the JDK LDAP
		// provider is used otherwise.
		initialCtxFactory = System.getProperty("ellefen.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");

		Properties ldapEnv = new Properties();
		ldapEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
		ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, initialCtxFactory);
		ldapEnv.put(Context.PROVIDER_URL, ldapURL);


		// Zero means no timeout, so the JNDI timeout keys are left out rather than set to 0.
		if (ldapLoginTimeout > 0)
		{
			ldapEnv.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(ldapLoginTimeout));
		}
		if (ldapQueryTimeout > 0)
		{
			ldapEnv.put("com.sun.jndi.ldap.read.timeout", String.valueOf(ldapQueryTimeout));
		}

		// Principal and credentials are added only when present; simple authentication is
		// requested either way.
		if (ldapUser != null)
		{
			ldapEnv.put(Context.SECURITY_PRINCIPAL, ldapUser);
		}
		if (ldapPassword != null)
		{
			ldapEnv.put(Context.SECURITY_CREDENTIALS, ldapPassword);
		}

		Properties ldapSSLProps = new Properties();
		if (useLdaps)
		{
			ldapSSLProps.setProperty("VALIDATESERVERCERTIFICATE", Boolean.toString(validateServerCertificate));
			
			if (cryptoProtocolVersion != null)
			{
				ldapSSLProps.setProperty("CRYPTOPROTOCOLVERSION", cryptoProtocolVersion);
			}
			
			if (keyStore != null)
			{
				// The store files are checked before the connection attempt so a bad path fails
				// early, with the URL for context.
				FileLocator.resolveSafeFile(keyStore, ldapURL);
				ldapSSLProps.setProperty("KEYSTORE", keyStore);
			}
			if (keyStorePassword != null)
			{
				ldapSSLProps.setProperty("KEYSTOREPASSWORD", keyStorePassword);
			}
			if (keyPassword != null)
			{
				ldapSSLProps.setProperty("KEYPASSWORD", keyPassword);
			}
			if (trustStore != null)
			{
				FileLocator.resolveSafeFile(trustStore, ldapURL);
				ldapSSLProps.setProperty("TRUSTSTORE", trustStore);
			}
			if (trustStorePassword != null)
			{
				ldapSSLProps.setProperty("TRUSTSTOREPASSWORD", trustStorePassword);
			}
			if (hostNameInCertificate != null)
			{
				ldapSSLProps.setProperty("HOSTNAMEINCERTIFICATE", hostNameInCertificate);
			}
			if (ldapLoginTimeout > 0)
			{
				ldapSSLProps.setProperty("LOGIN_TIMEOUT", String.valueOf(ldapLoginTimeout));
			}
			
			// JNDI creates this factory by class name and cannot hand it arguments, so the SSL
			// settings reach it through the thread-local set just below.
			ldapEnv.put("java.naming.ldap.factory.socket", LdapSocketFactory.class.getName());
		}

		try
		{
			// Must be set on this thread before the context is built, because the socket factory
			// reads it during connection; the finally block always clears it.
			LdapSocketFactoryProperties.acquire(ldapSSLProps);
			ctx = new InitialLdapContext(ldapEnv, null);
			Attributes matchAttrs = ctx.getAttributes(ldapDistinguishedName, ldapAttrIdArray);
			// Only the first requested id is checked and returned; any further ids are fetched but
			// ignored.
			if (matchAttrs == null || matchAttrs.get(ldapAttrIdArray[0]) == null)
			{
				throw new NamingException("Attribute not found for LDAPDistinguishedName: " + ldapDistinguishedName);
			}
			
			String valueStr = matchAttrs.get(ldapAttrIdArray[0]).toString();
			// Attribute.toString() has the form "id: value"; everything after the first colon is
			// kept. Example: "cn: (abc)" gives "(abc)", then "abc" below.
			int valueIdx = valueStr.indexOf(':');
			if (valueIdx >= 0)
			{
				fetchedAttributeValue = valueStr.substring(valueIdx + 1).trim();
			}
			else
			{
				fetchedAttributeValue = valueStr.trim();
			}
			if (fetchedAttributeValue != null && fetchedAttributeValue.length() > 0)
			{
				// One leading '(' and one trailing ')' are stripped independently, so "(abc" gives
				// "abc".
				fetchedAttributeValue = fetchedAttributeValue.substring(fetchedAttributeValue.charAt(0) == '(' ? 1 : 0,
						fetchedAttributeValue.charAt(fetchedAttributeValue.length() - 1) == ')' ? fetchedAttributeValue.length() - 1 : fetchedAttributeValue.length());
			}

		}
		catch (NamingException namingException)
		{
			throw namingException;
		}
		catch (Exception anyException)
		{
			NamingException nameEx = new NamingException("Error connecting to LDAP server: " + anyException.getMessage());
			nameEx.initCause(anyException);
			throw nameEx;
		}
		finally
		{
			// Cleared before closing the context so the thread-local never outlives this call,
			// even on failure.
			LdapSocketFactoryProperties.release();
			if (ctx != null)
			{
				try
				{
					ctx.close();
				}
				catch (NamingException namingException)
				{
				}
			}
		}
		return fetchedAttributeValue;
	}

	/**
	 * SocketFactory for LDAPS connections that handles SSL socket creation
	 * using the properties stored for the current thread.
	 */
	public static class LdapSocketFactory extends SocketFactory
	{
		public static SocketFactory getDefault()
		{
			return new LdapSocketFactory();
		}

		private Properties getProps()
		{
			// Null means the factory was used outside fetchLDAPAttributeEntry on this thread.
			Properties props = LdapSocketFactoryProperties.getCurrent();
			if (props == null)
			{
				throw new IllegalStateException("No properties set in LdapSocketFactoryProperties");
			}
			return props;
		}

		private Socket createLDAPSSLSocket(String host, int port) throws IOException
		{
			try
			{
				return SslSocketBuilder.createSecureSocket(host, port, 
					null,
					false,
					null,
					getProps(), 
					null);
			}
			catch (BufferException bufferException)
			{
				// Wrapped in IOException because the SocketFactory methods may only throw that.
				String errorMsg = String.format("Failed to create LDAP SSL socket for %s:%d - %s: %s", 
					host, port, bufferException.getClass().getSimpleName(), bufferException.getMessage());
				throw new IOException(errorMsg, bufferException);
			}
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException
		{
			return createLDAPSSLSocket(host, port);
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException
		{
			// The address is turned back into a host name, which SslSocketBuilder.buildSocket
			// takes in place of an InetAddress.
			return createLDAPSSLSocket(host.getHostName(), port);
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
		{
			return createLDAPSSLSocket(host, port);
		}

		@Override
		public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException
		{
			return createLDAPSSLSocket(host.getHostName(), port);
		}
	}

	/**
	 * Thread-local storage for LDAP SSL properties.
	 * Ensures thread-safe access to connection-specific SSL settings during JNDI operations.
	 */
	private static class LdapSocketFactoryProperties
	{
		private static final ThreadLocal<Properties> currentProps = new ThreadLocal<Properties>();

		public static void acquire(Properties props)
		{
			currentProps.set(props);
		}

		public static void release()
		{
			currentProps.remove();
		}

		public static Properties getCurrent()
		{
			return currentProps.get();
		}
	}
}
