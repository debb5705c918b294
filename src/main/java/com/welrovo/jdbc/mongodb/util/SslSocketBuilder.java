package com.welrovo.jdbc.mongodb.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.welrovo.jdbc.mongodb.snoop.TraceChecker;

/**
 * Static helpers that open TLS sockets and build their SSL contexts; never instantiated.
 */
public class SslSocketBuilder {

	// default timeout
	public static final int defaultLoginTimeout = 10;

	/**
	 * Shared by all connections; each successful handshake overwrites it, so it reports the most
	 * recent one.
	 */
	private static String negotiatedProtocol = null;

	private SslSocketBuilder() {
	}

	// return the negotiated crypto protocol version of the connection
	public static String getCryptoProtocolVersionName() {
		return negotiatedProtocol;
	}

	// trust manager that accepts everything
	static TrustManager[] trustAllManagers = new TrustManager[] { new X509TrustManager() {
		public java.security.cert.X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) {
		}

		public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) {
		}
	} };

	static {
		// register the driver's security provider if available
		if (PkiProvider.isBouncyCastleAvailable()) {
			// Registration failure is swallowed so that loading this class never fails because of
			// the provider.
			try {
				AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
					public Object run() throws Exception {
						Security.addProvider(new com.welrovo.jdbc.mongodb.util.PkiProvider());
						return null;
					}
				});
			} // ignore any failure
			catch (Exception e) {
			}
		}
	}

	private static final String sslContextAlgorithm = "SSLContext";

	// fallback SSLContext algorithm
	private static final String tlsAlgorithm = "TLS";
	private static final String sslv2HelloProtocol = "SSLv2Hello";
	private static final String tls11Protocol = "TLSv1.1";
	private static final String tls12Protocol = "TLSv1.2";
	private static final String tls13Protocol = "TLSv1.3";

	final static String pkcs12KeyStoreType = "PKCS12";
	final static String ssoKeyStoreType = "SSO";
	final static String jksKeyStoreType = "JKS";
	final static String bcfksKeyStoreType = "BCFKS";

	final static String fipsProviderInfo = "(FIPS mode, crypto provider BCFIPS)";

	// key and trust store property names
	final static String keyStoreProperty = "KEYSTORE";
	final static String keyStorePasswordProperty = "KEYSTOREPASSWORD";
	final static String keyPasswordProperty = "KEYPASSWORD";
	final static String trustStoreProperty = "TRUSTSTORE";
	final static String trustStorePasswordProperty = "TRUSTSTOREPASSWORD";

	// array of above property names
	final static String[] sslPropertyNames = { keyStoreProperty, keyStorePasswordProperty, keyPasswordProperty,
			trustStoreProperty, trustStorePasswordProperty };

	// Subject Alternative Name types
	private static final int sanDnsNameType = 2;
	/**
	 * X.509 GeneralName tags: 2 is dNSName, 7 is iPAddress; other SAN entries are not checked.
	 */
	private static final int sanIpAddressType = 7;

	// create a TLS socket and perform the handshake
	public final static Socket createSecureSocket(String host, int port, Socket socket, boolean secure,
			String[] enabledProtocols, final Properties props, final SocketCustomizer customizer) throws BufferException {
		BufferException conExc = null;
		final ProxyTunnel tunnel;
		// A proxy tunnel is considered only when the caller passes no socket.
		if (socket == null) {
			tunnel = ProxyTunnel.createTunnel(host, port, props);
		} else {
			tunnel = null;
		}

		Socket nestedSocket = null;
		if (null != tunnel) {
			// The tunnel's socket becomes the base that the TLS layer is built on.
			nestedSocket = tunnel.connectThrough(null);
			socket = nestedSocket;
		}

		try {
			// unless explicitly overridden, validate the certificate
			final String capturedHost = host;
			final int capturedPort = port;
			final Socket capturedSocket = socket;
			final boolean capturedSecure = secure;
			final Properties capturedProperties = props;

			boolean validateCertificate = true;
			String propValue = getNonBlankProperty(props, "VALIDATESERVERCERTIFICATE");
			// Only an explicit false value turns validation off; an absent or blank property keeps
			// it on.
			if (null != propValue && DigitWriter.isFalse(propValue)) {
				validateCertificate = false;
			}
			final boolean capturedValidate = validateCertificate;

			// requested crypto protocol versions; replaced by the enabled ones on retry
			String capturedProtocolVersion = getNonBlankProperty(props, "CRYPTOPROTOCOLVERSION");

			Socket socketNew = null;
			// Stays null until protocols are restricted. The loop makes at most two passes: the
			// requested protocols first, then after an IO failure only the enabled ones.
			String[] supportedProtocols = null;

			// attempt to connect to the database
			do {
				// open a tcp socket
				socketNew = (Socket) AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
					public Object run() throws BufferException {
						return createTcpSocket(capturedHost, capturedPort, capturedSocket, capturedSecure, capturedValidate,
								capturedProperties);
					}
				});

				// overlay the SSL capability
				boolean fixedCryptoProtocolVersion = false;
				try {
					SSLSocket sslSock = (SSLSocket) socketNew;
					
					// Apply customize socket function if present.
					if(customizer != null) {
						// Runs before client mode, protocol and cipher settings, so those later
						// settings replace any the customizer made.
						customizer.customize(sslSock);
					}
					
					sslSock.setUseClientMode(true);

					// on a protocol retry, limit to the enabled protocols
					if (null != conExc) {
						// The retry list drops every SSLv2 entry, e.g. {SSLv2Hello, TLSv1.2}
						// becomes "TLSv1.2". If nothing is left, the value is null and no property
						// list is applied.
						supportedProtocols = (null != enabledProtocols) ? enabledProtocols : sslSock.getEnabledProtocols();
						StringBuilder enabled = new StringBuilder(128);
						for (int i = 0; i < supportedProtocols.length; ++i) {
							String protocol = supportedProtocols[i];
							if (!protocol.toUpperCase().startsWith("SSLV2")) {
								if (enabled.length() > 0)
									enabled.append(',');
								enabled.append(protocol);
							}
						}
						capturedProtocolVersion = (enabled.length() == 0) ? null : enabled.toString();
					}

					// if CryptoProtocolVersion is specified, use it
					if (null != capturedProtocolVersion) {
						// Each requested name is trimmed and matched case-insensitively. The
						// platform spelling is used, request order is kept, and unknown names are
						// dropped. If none match, error 1071 is thrown.
						String[] requestedProtocols = capturedProtocolVersion.split(",");
						if (requestedProtocols.length > 0) {
							// Once this is non-null, a later IO failure ends the loop without a
							// retry.
							supportedProtocols = sslSock.getSupportedProtocols();
							ArrayList<String> requestedAndSupported = new ArrayList<String>();
							for (int i = 0; i < requestedProtocols.length; ++i) {
								String requested = requestedProtocols[i].trim();
								for (int j = 0; j < supportedProtocols.length; ++j) {
									String supported = supportedProtocols[j];
									if (requested.equalsIgnoreCase(supported)) {
										requestedAndSupported.add(supported);
										break;
									}
								}
							}
							if (!requestedAndSupported.isEmpty()) {
								String[] protocolArray = requestedAndSupported.toArray(new String[requestedAndSupported.size()]);
								sslSock.setEnabledProtocols(protocolArray);
								fixedCryptoProtocolVersion = true;
							} else {
								throw new BufferException(1071, capturedProtocolVersion);
							}
						}
					}
					
					// if no crypto protocol version specified, use driver-level enabledProtocols
					if (!fixedCryptoProtocolVersion && enabledProtocols != null) {
						// Driver-level protocols apply only when no property list was set on the
						// socket.
						sslSock.setEnabledProtocols(enabledProtocols);
					}

					// enable the requested cipher suites, or all supported ones
					String[] suiteArray = null;
					String suiteString = getNonBlankProperty(props, "ENABLECIPHERSUITES");
					if (null != suiteString) {
						// "all" enables every supported suite. Otherwise the comma list is used
						// untrimmed, and if it is rejected the socket keeps its default suites.
						if (suiteString.equalsIgnoreCase("all")) {
							suiteArray = sslSock.getSupportedCipherSuites();
						} else {
							suiteArray = suiteString.split(",");
						}
					}

					if (null != suiteArray && suiteArray.length > 0) {
						try {
							sslSock.setEnabledCipherSuites(suiteArray);
						} catch (Exception e) {
							// ignore cipher suites that cannot be enabled
						}
					}

					// get timeout value
					String timeoutString = getNonBlankProperty(props, "LOGINTIMEOUT");
					// A non-numeric value keeps the 10-second default. Negative values become 0,
					// and 0 means Integer.MAX_VALUE ms. Example: "30" gives 30000 ms.
					int timeoutSeconds = defaultLoginTimeout;
					try {
						if (timeoutString != null) {
							timeoutSeconds = Integer.parseInt(timeoutString);
						}
					} catch (NumberFormatException nfe) {
						// eat the exception and let the timeout remain 10 secs
					}
					if (timeoutSeconds < 0)
						timeoutSeconds = 0;
					int socketTimeout = timeoutSeconds * 1000;
					// use MAX_VALUE for zero timeout value
					sslSock.setSoTimeout((socketTimeout > 0) ? socketTimeout : Integer.MAX_VALUE);

					// perform the TLS handshake
					sslSock.startHandshake();

					// host name verification may be disabled
					boolean hnicVerification = true;
					String hnic = getNonBlankProperty(props, "HNICVERIFICATION");
					if (DigitWriter.isFalse(hnic)) {
						hnicVerification = false;
					}

					// first verification is to check the host name as present in the certificate.
					if (validateCertificate && hnicVerification) {
						// The host name is checked only when certificate validation and
						// HNICVERIFICATION are both left on, and only after the handshake.
						verifyPeerHostname(sslSock.getSession(), host, props);
					}
					// save negotiated protocol version
					negotiatedProtocol = sslSock.getSession().getProtocol();
					// clear the time-out
					sslSock.setSoTimeout(0);
				} catch (IOException ioe) {
					// Each pass opens a new socket, so the failed one is closed first.
					try {
						socketNew.close();
					} catch (IOException closeExc) {
						// ignore failure to close
					}
					// The first failure is the one reported, even if the retry fails differently.
					if (null == conExc) {
						// use the caught exception as the basis for the reported
						// exception
						String[] args = { capturedHost, Integer.toString(capturedPort), ioe.getMessage() };
						conExc = new BufferException(ioe, 1039, args);
					}
					// retry once with the enabled protocols, unless protocols were already chosen
					if (null != supportedProtocols || (null != capturedProtocolVersion && capturedProtocolVersion.length() > 0)) {
						// A retry happens only when no protocol list was in force: not fixed by
						// the property and not already restricted by a previous pass.
						throw conExc;
					}
					// cannot retry over a closed tunnel socket
					if (null != capturedSocket && capturedSocket.isClosed()) {
						// Closing the failed TLS layer can close the passed-in or tunnel socket,
						// and a new layer cannot be built on a closed socket.
						throw conExc;
					}
					continue;
				}

				// wrap the socket for tracing, if enabled
				if (TraceChecker.isSnoopEnabled(props)) {
					// The socket is wrapped only after a successful handshake, so the wrapper
					// starts on an established session.
					socketNew = SnoopSocketFactory.createSnoopSocket(socketNew, props);

				}

				// crypto negotiation succeeded
				break;
			} while (true);

			try {
				// Disables Nagle batching for request/response traffic. Failures are ignored on
				// sockets that do not support it.
				socketNew.setTcpNoDelay(true);
			} catch (Exception ignored) {
				// ignore no support
			}
			return socketNew;
		} catch (PrivilegedActionException pe) {
			// rethrow the privileged exception as the actual type
			throw (BufferException) pe.getException();
		}
	}

	public final static Socket createSecureSocket(String host, int port, Socket socket, boolean secure,
			String[] enabledProtocols, final Properties props) throws BufferException {
		return createSecureSocket(host, port, socket, secure, enabledProtocols, props, null);
	}

	// verify the certificate common name against host name
	public static void verifyPeerHostname(SSLSession sslSession, String host, Properties props)
			throws SSLPeerUnverifiedException, BufferException {
		// If the property is absent or "#SERVERNAME#", the certificate is checked against the
		// connect host.
		String hostNameInCertificate = getNonBlankProperty(props, "HOSTNAMEINCERTIFICATE");
		if (hostNameInCertificate == null || hostNameInCertificate.equalsIgnoreCase("#SERVERNAME#")) {
			hostNameInCertificate = host;
		}

		if (hostNameInCertificate != null) {
			// JSSE orders the chain with the peer's own certificate first.
			Certificate[] certs = sslSession.getPeerCertificates();
			X509Certificate x509cert = (X509Certificate) certs[0];
			verifyCertificateName(hostNameInCertificate, x509cert);
		}
	}

	// verify the passed name against the certificate common name and subject
	// alternatives
	// return TRUE if succeeded
	// else throw an exception
	private static boolean verifyCertificateName(String name, X509Certificate x509cert) throws BufferException {
		// If any SAN is present, the CN is never consulted. DNS entries are matched by wildcard
		// rules and IP entries by case-insensitive string equality. The method returns only true;
		// every mismatch throws 1045.
		boolean match = false;
		Collection<List<?>> subjectAlternativeNames = null;

		try {
			subjectAlternativeNames = x509cert.getSubjectAlternativeNames();
		} catch (CertificateParsingException e) {
			// ignore exception; noop
		}
		// if present, inspect SAN names
		if (null != subjectAlternativeNames) {
			for (List<?> subjectAlternative : subjectAlternativeNames) {
				int type = (Integer) subjectAlternative.get(0);
				String certName = (String) subjectAlternative.get(1);
				switch (type) {
				case sanDnsNameType:
					match = matchesDomainName(name, certName);
					break;
				case sanIpAddressType:
					match = name.equalsIgnoreCase(certName);
					break;
				}
				// found the first match
				if (match)
					break;
			}

			if (!match) {
				String[] msgArgs = { subjectAlternativeNames.toString(), name };
				throw new BufferException(1045, msgArgs);
			}
		}
		// else no SAN present, check subject common name
		else {
			// get the certificate common name
			String commonName = extractCommonName(x509cert);
			if (null != commonName) {
				match = matchesDomainName(name, commonName);
				// throw exception if incorrect match not specificed as wildcard domain
				if (!match) {
					String[] msgArgs = { commonName, name };
					throw new BufferException(1045, msgArgs);
				}
			}
		}
		return match;
	}

	// check if name is the same as certName or a wildcard that matches
	static boolean matchesDomainName(String name, String certName) {
		// false unless domains and hosts both match
		boolean matched = false;

		// compare the domains of the certificate and name
		int idxCertDomain = certName.indexOf(".");
		// A name without a dot has an empty domain and is compared whole as a host.
		if (idxCertDomain == -1)
			idxCertDomain = certName.length();
		// isolate the domain portion (e.g. example.com)
		String certDomain = certName.substring(idxCertDomain);

		// extract the domain of the name
		int idxNameDomain = name.indexOf(".");
		if (idxNameDomain == -1)
			idxNameDomain = name.length();
		// isolate the domain portion (e.g. example.com)
		String nameDomain = name.substring(idxNameDomain);

		// Domains are compared from the first dot on, including the dot. A wildcard can therefore
		// only match within the first label. Example: "db01.example.com" against "*.example.com"
		// gives ".example.com" on both sides, then "db01" against "*".
		if (certDomain.equalsIgnoreCase(nameDomain)) {
			// isolate the host portion (e.g. host01)
			String nameHost = name.substring(0, idxNameDomain);
			String certHost = certName.substring(0, idxCertDomain);
			matched = matchesWildcardHost(nameHost, certHost);
		}
		return matched;
	}

	/**
	 * Literal parts of the certificate pattern must appear in order. The part before the first '*'
	 * must be a prefix and the part after the last '*' must be a suffix. A lone "*" matches any
	 * host, including an empty one.
	 */
	static boolean matchesWildcardHost(String name, String certName) {
		boolean matched = true;

		// compare case-insensitively
		String nameHost = name.toLowerCase();
		String certHost = certName.toLowerCase();

		// check for wildcard
		int idxWildcard = certHost.indexOf("*");

		if (idxWildcard == -1) {
			// no wildcard, so use a simple compare
			matched = nameHost.equals(certHost);
		} else {
			// save the portion of the cert host before the wildcard
			String begin = "";
			boolean atBeginning = true;
			// match through all wildcards
			do {
				// cut the wildCard section of the pattern
				begin = certHost.substring(0, idxWildcard);
				// use the rest of the host for the next iteration
				certHost = certHost.substring(idxWildcard + 1);
				// find the following wildcard
				idxWildcard = certHost.indexOf("*");
				// The first occurrence is taken, and the name is consumed up to the end of that
				// occurrence.
				int idxStart = nameHost.indexOf(begin);
				if (idxStart == -1) {
					matched = false;
					break;
				} else if (atBeginning) {
					if (idxStart != 0) {
						matched = false;
						break;
					}
					atBeginning = false;
				}
				// chop off the matching portion of name, and try again (if more wildcards)
				nameHost = nameHost.substring(idxStart + begin.length());
			} while (idxWildcard != -1);

			// Example: pattern "db*-east" with name "db01-east". "db" is found at 0, leaving
			// "01-east", which ends with "-east".
			if (matched) {
				// check the ending
				matched = nameHost.endsWith(certHost);
			}
		}
		return matched;
	}

	// extract the common name from the certificate
	private static String extractCommonName(X509Certificate x509cert) throws BufferException {
		String commonName = null;
		String dn = x509cert.getSubjectX500Principal().getName();
		// Uses the first CN= or cn= in the RFC 2253 name. If neither is present, error 1044 is
		// thrown.
		int cnidx = dn.indexOf("CN=");
		if (cnidx == -1)
			cnidx = dn.indexOf("cn=");
		if (cnidx == -1)
			throw new BufferException(1044);
		int endidx = dn.indexOf(',', cnidx);
		if (endidx == -1)
			endidx = dn.length();
		// Skips the three characters of "CN=". Example: "CN=db.example.com,O=X" gives
		// "db.example.com".
		commonName = dn.substring(cnidx + 3, endidx);
		return commonName;
	}

	// create the TLS socket, directly or over an existing socket
	protected final static Socket createTcpSocket(
			String host, 
			int port, 
			Socket socket, 
			boolean secure, 
			boolean certValid, 
			Properties props) 
					throws BufferException {
		Socket socketNew = null;
		try {
			SSLSocketFactory sslFactory = createSocketFactory(certValid, props);

			// The value is in milliseconds and passed to Socket.connect. 0, or a non-numeric
			// value, means no connect timeout.
			String CreateSocketTimeoutStr = (String) props.get("CREATESOCKETTIMEOUT");
			int theTimeout = 0; // zero means no connect timeout
			if (CreateSocketTimeoutStr != null) {
				try {
					theTimeout = Integer.parseInt(CreateSocketTimeoutStr);
				} catch (NumberFormatException e) {
				}
			}

			if (socket == null) { // open a new socket
				String multiSubnetFailover = (String) props.get("MULTISUBNETFAILOVER");
				// The failover connector returns a connected plain socket, and the TLS layer
				// closes it only when secure is true.
				if ("true".equalsIgnoreCase(multiSubnetFailover)) {
					socket = MultiSubnetConnector.connect(host, port, props);
					socketNew = sslFactory.createSocket(socket, host, port, secure);
				} else {
					// The socket is created unconnected so that buffer sizes are applied before
					// connect, where the receive buffer size still takes effect.
					socket = sslFactory.createSocket();
					SocketCreator.applyBufferSizes(socket, props, SocketCreator.getDefaultReceiveBufferSize(props),
							SocketCreator.getDefaultSendBufferSize(props));
					socket.connect(new InetSocketAddress(host, port), theTimeout);
					socketNew = socket;
				}
			} else { // tunnel the connection through an already established socket
				socketNew = sslFactory.createSocket(socket, host, port, secure);
			}
		} // translate the known exceptions to DataExceptions
		catch (UnknownHostException e) {
			throw new BufferException(e, 1021, new String[] { host });
		} catch (SocketTimeoutException ste) {
			// Only the connect call here can time out, so the message names CreateSocketTimeout.
			String[] msgArgs = { host, String.valueOf(port), "the time designated by the CreateSocketTimeout connect option has elapsed" };
			throw new BufferException(ste, 1020, msgArgs);
		}
		// all others are reported simply as socket failures
		catch (Exception e) {
			String[] msgArgs = { host, String.valueOf(port), e.getMessage() };
			throw new BufferException(e, 1020, msgArgs);
		}
		return socketNew;
	}

	// create a key store of the derived type with optional provider
	protected static KeyStore loadKeyStore(String keyStoreName, String keyStoreProvider, boolean trustStore)
			throws KeyStoreException, NoSuchProviderException {
		// If the named provider cannot supply the type, the default provider is used without an
		// error.
		String keyStoreType = trustStore ? getTrustStoreType(keyStoreName) : getKeyStoreType(keyStoreName);

		if (keyStoreProvider != null) {
			try {
				return KeyStore.getInstance(keyStoreType, keyStoreProvider);
			}
			// ignore if provider is not installed and let it try with default below
			catch (Exception ex) {
			}
		}
		return KeyStore.getInstance(keyStoreType);
	}
	
	private static String getNonDefaultKeyStoreProvider(Properties props) {
		String keyStoreProvider = null;
		// get providerName from driver property
		keyStoreProvider = getNonBlankProperty(props, "NONDEFAULTKEYSTOREPROVIDER");
		return keyStoreProvider;
	}

	// create an SSL context
	@com.welrovo.jdbc.mongodb.util.annotation.ChangeLog(
			author = "jdoe", 
			date = "2021-11-10", 
			ticket = "757:algorithm-downgrade")
	public static SSLContext createSslContext(boolean validate, Properties props)
			throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException,
			NoSuchProviderException, KeyManagementException {
		// initialize the key manager factory with the key store (if specified)
		String keyStoreName = getKeyStoreLocation(props);
		// The key store location falls back to TRUSTSTORE. Its password falls back to
		// TRUSTSTOREPASSWORD, then to the system property.
		KeyManager[] keyManagers = null;
		KeyStore keyStore = null;
		char[] keyStorePasswordChars = null;
		String keyStoreProvider = null;
		boolean defaultKeyStoreProvider = false;

		// get the in-memory key store, if specified
		MemoryKeyStoreProvider memoryKeyStore = (MemoryKeyStoreProvider) props.get("__MEMORYSTORE");

		// see if passing keystore information
		if (keyStoreName == null || keyStoreName.equalsIgnoreCase("NONE")) {
			keyStore = null;
		} else {
			// get keystore password; use sys property as default
			// if not provided
			String keyStorePassword = getNonBlankProperty(props, "KEYSTOREPASSWORD");
			// if not defined, use trust store password property
			if (keyStorePassword == null) {
				// fall back to the trust store password
				keyStorePassword = getNonBlankProperty(props, "TRUSTSTOREPASSWORD");
				if (keyStorePassword == null) {
					keyStorePassword = getSystemProperty("javax.net.ssl.keyStorePassword");
				}
			}

			// create char array of password
			keyStorePasswordChars = ((keyStorePassword == null) ? null : keyStorePassword.toCharArray());

			keyStoreProvider = getNonDefaultKeyStoreProvider(props);
			String defaultKeyStoreProvider2 = PkiProvider.getProviderName();
			// A second attempt without the provider is made only when the configured provider is
			// the driver's own PkiProvider. An unset property never matches.
			defaultKeyStoreProvider = defaultKeyStoreProvider2.equals(keyStoreProvider);

			// first try the configured provider, then the default one
			int retryCount = 0;

			do {
				// Pass 0 uses the configured provider; pass 1 uses the default provider.
				keyStore = loadKeyStore(keyStoreName, (retryCount == 0) ? keyStoreProvider : null, false);

				// load file into keystore
				InputStream keyStream = null;
				try {
					// When an in-memory store is set, both key and trust store names are resolved
					// through it instead of the file system.
					if (memoryKeyStore != null) {
						keyStream = memoryKeyStore.openStream(keyStoreName);
					} else {
						File keyStoreFile = FileUtils.newFile(keyStoreName);
						keyStream = new FileInputStream(keyStoreFile);
					}
					keyStore.load(keyStream, keyStorePasswordChars);
					break;
				}
				// retry once without the configured provider
				catch (Exception e) {
					if (defaultKeyStoreProvider && retryCount++ == 0) {
						continue;
					}
					// no key store configured explicitly and no validation: continue without one
					else if (null == getNonBlankProperty(props, keyStoreProperty) && null == getSystemProperty("javax.net.ssl.keyStore")
							&& !validate) {
						// A failed key store is tolerated only when its location was not given
						// through KEYSTORE or javax.net.ssl.keyStore (e.g. it came from
						// TRUSTSTORE) and validation is off.
						keyStore = null;
						break;
					}
					throw e;
				} finally {
					if (keyStream != null)
						keyStream.close();
				}
			} while (true);
		}

		// set up the key manager using the store
		if (keyStore != null) {
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

			// get the key store key password, if specified
			String keyStoreKeyPassword = getNonBlankProperty(props, "KEYPASSWORD");

			// KEYPASSWORD unlocks the private keys; without it, the store password is used for
			// them as well.
			if (null == keyStoreKeyPassword) {
				keyManagerFactory.init(keyStore, keyStorePasswordChars);
			} else {
				keyManagerFactory.init(keyStore, keyStoreKeyPassword.toCharArray());
			}
			keyManagers = keyManagerFactory.getKeyManagers();
		}

		// set up the trust manager with the specified store
		String trustStoreName = getTrustStoreLocation(props);
		// Stays null when validating with no trust store or "NONE"; SSLContext.init then uses the
		// platform's default trust managers.
		TrustManager[] trustManagers = null;
		if (!validate) {
			trustManagers = trustAllManagers;
		} else if (trustStoreName != null && !trustStoreName.equalsIgnoreCase("NONE")) {
			String trustStorePassword = getNonBlankProperty(props, "TRUSTSTOREPASSWORD");
			if (trustStorePassword == null) {
				trustStorePassword = getSystemProperty("javax.net.ssl.trustStorePassword");
			}

			// create char array of trust store password
			char[] trustStorePasswordChars = ((trustStorePassword == null) ? null : trustStorePassword.toCharArray());

			keyStoreProvider = getNonDefaultKeyStoreProvider(props);
			defaultKeyStoreProvider = PkiProvider.getProviderName().equals(keyStoreProvider);

			// first try the configured provider, then the default one
			int retryCount = 0;

			do {
				keyStore = loadKeyStore(trustStoreName, (retryCount == 0) ? keyStoreProvider : null, true);

				// load file into keystore
				InputStream trustStream = null;
				try {
					if (memoryKeyStore != null) {
						trustStream = memoryKeyStore.openStream(trustStoreName);
					} else {
						File trustStoreFile = FileUtils.newFile(trustStoreName);
						trustStream = new FileInputStream(trustStoreFile);
					}
					keyStore.load(trustStream, trustStorePasswordChars);
					break;
				}
				// retry once without the configured provider
				catch (Exception e) {
					if (defaultKeyStoreProvider && retryCount++ == 0) {
						continue;
					}
					throw e;
				} finally {
					if (trustStream != null)
						trustStream.close();
				}
			} while (true);

			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

			// The trust managers are built only from the store just loaded.
			factory.init(keyStore);
			trustManagers = factory.getTrustManagers();
		}

		// create the SSL context
		SSLContext sslContext = SSLContext.getInstance(selectTlsVersion(props));

		// Without this property, SSLContext.init receives null and uses its default SecureRandom.
		String secureRandomAlgo = (String) props.get("SECURERANDOMALGORITHM");
		if (secureRandomAlgo != null) {
			sslContext.init(keyManagers, trustManagers, (SecureRandom) RandomFactory.createRandom("SECURERANDOM", secureRandomAlgo));
		} else {
			sslContext.init(keyManagers, trustManagers, null);
		}

		return sslContext;
	}

	/**
	 * An empty request means any version. TLSv1.3 is returned as soon as any provider offers it,
	 * then TLSv1.2, then TLSv1.1, else "TLS". Example: "TLSv1.2,TLSv1.1" excludes 1.3 and gives
	 * TLSv1.2 if some provider has it.
	 */
	private static String selectTlsVersion(Properties props) {
		Set<String> requested = parseProtocolSet(getNonBlankProperty(props, "CRYPTOPROTOCOLVERSION"));

		boolean v11 = requested.isEmpty() || requested.contains(tls11Protocol);
		boolean v12 = requested.isEmpty() || requested.contains(tls12Protocol);
		boolean v13 = requested.isEmpty() || requested.contains(tls13Protocol);

		boolean available11 = false;
		boolean available12 = false;
		for (Provider provider : Security.getProviders()) {
			// return the most preferred supported SSLContext instance
			// if TLSv1.3 is supported
			if (v13 && provider.getService(sslContextAlgorithm, tls13Protocol) != null) {
				return tls13Protocol;
			}
			// else, when TLSv1.2 is supported
			available12 = available12 || v12 && provider.getService(sslContextAlgorithm, tls12Protocol) != null;
			// or when TLSv1.1 is supported
			available11 = available11 || v11 && provider.getService(sslContextAlgorithm, tls11Protocol) != null;
		}

		// return the most preferred supported SSLContext instance
		// if TLSv1.2 is supported
		if (available12) {
			return tls12Protocol;
		}
		// or when TLSv1.1 is supported
		if (available11) {
			return tls11Protocol;
		}
		// else, use the fall back algorithm
		return tlsAlgorithm;
	}

	private static Set<String> parseProtocolSet(String protocolList) {
		// split a comma-separated list into a case-insensitive set,
		// dropping blanks and control characters
		Set<String> protocolSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		if (protocolList != null) {
			int nBytes = protocolList.length();
			StringBuilder tokenBuilder = new StringBuilder(nBytes);
			// The extra pass at i == nBytes acts as a trailing comma and flushes the last token.
			// Example: " TLS v1.2,,tlsv1.3" gives {TLSv1.2, tlsv1.3}, since characters up to space
			// are dropped anywhere and empty tokens are skipped.
			for (int i = 0; i <= nBytes; i++) {
				char ch = (i == nBytes) ? ',' : protocolList.charAt(i);
				if (ch == ',') {
					if (tokenBuilder.length() > 0) {
						protocolSet.add(tokenBuilder.toString());
						tokenBuilder.setLength(0);
					}
				} else if (ch > ' ') {
					tokenBuilder.append(ch);
				}
			}
		}
		return protocolSet;
	}

	// create a secure socket factory
	// build an SSL context and return the corresponding secure socket factory
	protected final static SSLSocketFactory createSocketFactory(boolean validate, Properties props) throws UnrecoverableKeyException,
			KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, BufferException,
			NoSuchProviderException {
		// FIPS mode is detected from the default provider's info or from a BCFKS key or trust
		// store. In that mode, any explicit store property throws 1073, and the JVM default
		// factory is used without the validate flag or the in-memory store.
		SSLSocketFactory sslSocketFactory = null;

		// check for BCFIPS as the default certificate provider
		boolean defaultProviderIsBCFips = false;
		Provider provider = getDefaultSslProvider();
		if (null != provider) {
			try {
				String info = provider.getInfo();
				if (null != info && info.contains(fipsProviderInfo))
					defaultProviderIsBCFips = true;
			} catch (Exception e) {
				// ignore; the check is best-effort only
			}
		}

		// check for the use of a BCFKS key (certificate) store or a trust (CA) store
		if (!defaultProviderIsBCFips) {
			// see if the key store is BCFKS type
			String keyStorePath = getKeyStoreLocation(props);
			// This location may come from TRUSTSTORE, so a BCFKS trust store alone can select this
			// path.
			if (null != keyStorePath && getKeyStoreType(keyStorePath).equals(bcfksKeyStoreType))
				defaultProviderIsBCFips = true;

			if (!defaultProviderIsBCFips) {
				// see if the trust store is BCFKS type
				String trustStorePath = getTrustStoreLocation(props);
				if (null != trustStorePath && getTrustStoreType(trustStorePath).equals(bcfksKeyStoreType))
					defaultProviderIsBCFips = true;
			}
		}
		// use default if BCFIPS is selected
		if (defaultProviderIsBCFips) {
			// but reject explicit key and trust store properties
			for (String propName : sslPropertyNames) {
				if (null != getNonBlankProperty(props, propName)) {
					throw new BufferException(1073);
				}
			}
			// use the default factory when using FIPS
			sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		}
		// or build a context from the key store information
		else {
			sslSocketFactory = createSslContext(validate, props).getSocketFactory();
		}
		return sslSocketFactory;
	}

	// get default provider
	private static Provider getDefaultSslProvider() {
		try {
			// Null when no "Default" context exists; detection then relies on store types only.
			return SSLContext.getInstance("Default").getProvider();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	// return keystore location from properties or system
	protected final static String getKeyStoreLocation(Properties props) {
		// Order: KEYSTORE, then TRUSTSTORE, then javax.net.ssl.keyStore, so a trust-store-only
		// setup also loads that store as the key store.
		String keyStoreName = getNonBlankProperty(props, "KEYSTORE");
		if (keyStoreName == null) {
			// if the keyStore name is not specified, check the trustStore name
			keyStoreName = getNonBlankProperty(props, "TRUSTSTORE");
			if (keyStoreName == null) {
				keyStoreName = getSystemProperty("javax.net.ssl.keyStore");
			}
		}
		return keyStoreName;
	}

	protected final static String getTrustStoreLocation(Properties props) {
		String keyStoreName = getNonBlankProperty(props, "TRUSTSTORE");
		if (keyStoreName == null) {
			keyStoreName = getSystemProperty("javax.net.ssl.trustStore");
		}
		return keyStoreName;
	}

	// get the keystore type from system property or from
	// key store name extension or the jre default
	protected final static String getKeyStoreType(String keyStoreName) {
		// allow the generic system property to override the platform preference
		String keyStoreType = getSystemProperty("javax.net.ssl.keyStoreType");
		// The system property wins. A BCFKS platform default is kept. Otherwise the extension
		// decides, e.g. "client.P12" gives PKCS12, and an unknown extension keeps the platform
		// default. keyStoreName must be non-null here.
		if (keyStoreType == null) {
			// get the platform preference for a default type
			keyStoreType = KeyStore.getDefaultType();

			// keep the BCFKS default type
			if (!bcfksKeyStoreType.equalsIgnoreCase(keyStoreType)) {
				// default the key store type to a file extension assigned type
				String keyStoreNameLC = keyStoreName.toLowerCase();
				if (keyStoreNameLC.endsWith(".jks")) {
					keyStoreType = jksKeyStoreType;
				} else if (keyStoreNameLC.endsWith(".pfx") || keyStoreNameLC.endsWith(".p12")) {
					keyStoreType = pkcs12KeyStoreType;
				} else if (keyStoreNameLC.endsWith(".sso")) {
					keyStoreType = ssoKeyStoreType;
				}
			}
		}
		return keyStoreType;
	}

	// get the trust store type from system property or from
	// file name extension or the jre default
	protected final static String getTrustStoreType(String trustStoreName) {
		// allow the generic system property to override the platform preference
		String trustStoreType = getSystemProperty("javax.net.ssl.trustStoreType");

		// The same rules as the key store type, but reading the extension from the last dot.
		// trustStoreName must be non-null here.
		if (trustStoreType == null) {
			// get the platform preference for a default type
            trustStoreType = KeyStore.getDefaultType();

			// keep the BCFKS default type
			if (!bcfksKeyStoreType.equalsIgnoreCase(trustStoreType)) {
				// default the key store type to a file extension assigned type
				int idx = trustStoreName.lastIndexOf('.');
				// A name without a dot keeps the platform default type.
				if (idx != -1) {
					String certExt = trustStoreName.substring(idx).toLowerCase();
					if (certExt.equals(".jks")) {
						trustStoreType = jksKeyStoreType;
					} else if (certExt.equals(".pfx") || certExt.equals(".p12")) {
						trustStoreType = pkcs12KeyStoreType;
					} else if (certExt.equals(".sso")) {
						trustStoreType = ssoKeyStoreType;
					}
				}
			}
		}
		return trustStoreType;
	}

	/**
	 * A blank system property counts as unset, so the next fallback applies.
	 */
	private static String getSystemProperty(String propName) {
		String propertyValue = System.getProperty(propName);
		if (propertyValue == null || propertyValue.isEmpty() || propertyValue.trim().isEmpty()) {
			return null;
		}
		return propertyValue;
	}

	// return the property value, or null if it is blank
	private static String getNonBlankProperty(Properties props, String key) {
		// Blank values count as unset, so "  " never overrides a fallback.
		String value = props.getProperty(key);
		if (value == null || value.isEmpty() || value.trim().isEmpty()) {
			return null;
		}
		return value;
	}

}
