package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.SocketFactory;

import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;

/**
 * Implements tunneling through an HTTP proxy using the CONNECT method.
 */
public class ProxyTunnel
{
	/**
	 * Property key of proxy host.
	 */
	public static final String PROXY_HOST_KEY = "proxyHost";

	/**
	 * Property key of proxy port.
	 */
	public static final String PROXY_PORT_KEY = "proxyPort";

	/**
	 * Property key of password to authenticate to proxy server.
	 */
	public static final String PROXY_PASSWORD_KEY = "proxyPassword";

	/**
	 * Property key of user to authenticate to proxy server.
	 */
	public static final String PROXY_USER_KEY = "proxyUser";

	// -----------------------------------------------------------------------------

	/** UTF-8 character set instance to encode the HTTP request. */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** A zero-length char array used when no proxy password is given. */
	private static final char[] EMPTY_CHARS = new char[0];

	/**
	 * The encoded CONNECT request sent to the proxy.
	 */
	private final byte[] request;

	/**
	 * Get proxy-host.
	 *
	 * @return proxyHost
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * proxyHost to tunnel through.
	 */
	private final String host;

	/**
	 * Get proxy port.
	 *
	 * @return port
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * proxyPort to tunnel through.
	 */
	private final int port;

	// .............................................................................

	/**
	 * Hidden constructor: tunnels should only be created with <code>createTunnel()</code> method.
	 *
	 * @param port      proxy port number
	 * @param host      proxy host name
	 * @param statement generated statement to request secure tunnel
	 */
	private ProxyTunnel(String host, int port, CharSequence statement)
	{
		this.host = host;
		this.port = port;
		request = statement.toString().getBytes(UTF8);
	}

	/**
	 * Create proxy tunnel.
	 *
	 * @param destHost the destination host name requiring tunneling
	 * @param destPort the destination port requiring tunneling
	 * @param props    The properties to get information, e.g. proxy url, credential.
	 * @return tunnel info for connecting to proxy, or null if tunnel not necessary
	 * @throws BufferException if problems occur reading the proxy credentials
	 */
	static ProxyTunnel createTunnel(String destHost, int destPort, Properties props) throws BufferException
	{
		// A null result means no proxy applies to this destination.
		Properties sys = getSystemProxyProperties();

		// Determine the proxy host to be used
		String proxyHost = getProxyHost(destHost, props, sys);
		if (null == proxyHost)
		{
			return null;
		}

		// Attempt to get proxy credentials.
		char[] proxyCredentials = getProxyCredentials(props);

		// Generate tunneling statement
		StringBuilder bld = new StringBuilder();
		bld.append("CONNECT ").append(destHost);
		// Port 0 leaves the port out; port 27017 gives "CONNECT <destHost>:27017".
		if (0 != destPort)
		{
			bld.append(':').append(destPort);
		}

		bld.append(" HTTP/1.1\r\n" + "Host: ").append(destHost);

		if (null != proxyCredentials)
		{
			bld.append("\r\nProxy-authorization: Basic ").append(proxyCredentials);
		}

		// The blank line ends the request headers.
		bld.append("\r\n\r\n");

		// Try to parse port numbers if they are specified, and fall-back to defaults
		int port = getProxyPort(80, props, sys);
		return new ProxyTunnel(proxyHost.toString(), port, bld);
	}

	/**
	 * Get system proxy properties.
	 * @return System proxy host/non-proxy-host/port properties;
	 */
	public static Properties getSystemProxyProperties()
	{
		Properties sys = new Properties();
		for (String propName : new String[] { "http.proxyHost", "http.nonProxyHosts", "http.proxyPort", })
		{
			String val = System.getProperty(propName);

			if (null != val)
			{
				sys.setProperty(propName, val);
			}
		}
		return sys;
	}

	/**
	 * Establish proxy-tunnel with including given socket.
	 *
	 * @param sock the socket to tunnel through
	 * @return sock itself if and only if a tunnel has been established
	 * @throws BufferException if problems occur during connect
	 */
	@ChangeLog(author = "developer", date = "2021-07-21", note = "80:not-web-page")
	public Socket connectThrough(Socket sock) throws BufferException
	{
		// A null socket is opened to the proxy here; a given socket must already be connected to
		// it.
		StringBuilder reply = new StringBuilder();
		Socket opened = null;
		try
		{
			// If socket not yet supplied then get it, else assume it's already connected to proxy server
			if (null == sock)
			{
				SocketFactory sf = SocketFactory.getDefault();
				sock = opened = sf.createSocket(this.host, this.port);
			}

			sock.getOutputStream().write(this.request);
			InputStream in = sock.getInputStream();

			// Read the response up to the blank line that ends it, or until the stream ends.
			int ch, last = 0, next = -1;

			while (true)
			{
				// 1. Read next byte from server
				// 1a: ...from previous look-ahead

				if (-1 != next)
				{
					ch = next;
					next = -1;
				}
				else
				{
					// 1b: ...from input stream

					ch = in.read();
					if (13 == ch)
					{
						ch = in.read();
						// 1b2: potentially interpret look-ahead as base-eol

						if (10 != ch)
						{
							next = ch;
							ch = 10;
						}
					}
				}

				// 2. See if we are finished reading the proxy response
				if ((-1 == ch) || ((10 == last) && (10 == ch)))
				{
					break;
				}

				// 3. Add char to the response builder
				reply.append((char) ch);
				last = ch;
			}
		}
		catch (IOException ioe)
		{
			closeQuietly(opened);
			throw new BufferException(ioe, 1076, ioe.getMessage());
		}

		// find status token and parse it.
		int idx = 0;
		while (idx < reply.length())
		{
			if (reply.charAt(idx) == ' ')
			{
				break;
			}
			idx++;
		}

		if (idx + 4 >= reply.length())
		{
			closeQuietly(opened);
			throw new BufferException(1076, "NO STATUS");
		}

		String statusCode = reply.substring(idx + 1, idx + 4);

		if (!statusCode.equals("200"))
		{
			// find the end of the status line
			idx = 0;
			while (idx < reply.length())
			{
				if (reply.charAt(idx) < ' ')
				{
					break;
				}
				idx++;
			}

			// Only the status line goes into the exception.
			closeQuietly(opened);
			throw new BufferException(1076, reply.substring(0, idx));
		}
		return sock;
	}

	/**
	 * get proxyCredentials to send to proxy.
	 *
	 * @param props Connection properties.
	 * @return Base64 encoded "user:password", or null if no user is supplied
	 * @throws BufferException indicates a problem reading credential-data
	 */
	static char[] getProxyCredentials(Properties props) throws BufferException
	{
		// Credentials come only from a Properties object that implements ProxyCredentials. A null
		// or empty user sends none, and a null password gives "user:".
		if (!(props instanceof ProxyCredentials))
		{
			return null;
		}

		ProxyCredentials jdp = (ProxyCredentials) props;
		try
		{
			char[] proxyUser = nullIfEmpty(jdp.getProxyUser2());

			if (proxyUser == null)
			{
				return null;
			}
			else
			{
				char[] pp = emptyIfNull(jdp.getProxyPassword2());
				char[] cc = new char[proxyUser.length + pp.length + 1];

				System.arraycopy(proxyUser, 0, cc, 0, proxyUser.length);

				cc[proxyUser.length] = ':';

				System.arraycopy(pp, 0, cc, proxyUser.length + 1, pp.length);

				return Base64Codec.encode(new String(cc).getBytes(UTF8));
			}
		}
		catch (SQLException sqle)
		{
			throw new BufferException(sqle, 1076, sqle.getMessage());
		}
	}

	/**
	 * Determine the proxy-port to be used for proxy-tunneling.
	 *
	 * @param port The default port if no other port is found in the properties.
	 * @param props The properties object to search for proxy ports in.
	 * @param sys The system properties.
	 *
	 * @return proxy port: the port in the properties if present, otherwise the system proxy port, otherwise the default
	 */
	static int getProxyPort(int port, Properties props, Properties sys)
	{
		// The connection properties take precedence over the system properties.
		int value = parsePort(props.getProperty(PROXY_PORT_KEY));
		// 0 means missing or invalid, so the next source is tried.
		if (value == 0)
		{
			value = parsePort(sys.getProperty("http.proxyPort"));
		}
		return value == 0 ? port : value;
	}

	/**
	 * Determine the proxy-host to be used for proxy-tunneling.
	 *
	 * @param destHost The destination host that must be accessed, e.g. the app server.
	 * @param props The properties, e.g. general settings or system-properties.
	 * @param sys The system properties.
	 *
	 * @return proxy host, or null if no proxy should be used.
	 */
	public static String getProxyHost(String destHost, Properties props, Properties sys)
	{
		// Order: the proxyHost property, then http.proxyHost unless useSystemProxyOptions starts
		// with 0, F or N (any case) or destHost matches http.nonProxyHosts.
		String h = blankToNull(props.getProperty(PROXY_HOST_KEY));
		if (h != null) return h;

		final String useSystemProxyOptions = blankToNull(props.getProperty("useSystemProxyOptions"));
		if (null != useSystemProxyOptions)
		{
			switch (Character.toUpperCase(useSystemProxyOptions.charAt(0)))
			{
				case '0':
				case 'F':
				case 'N':
				{
					return null;
				}
				default:
				{
					// do nothing
				}
			}
		}

		h = blankToNull(sys.getProperty("http.proxyHost")); // http.proxyHost

		// see if default-host is not blocked for this destination
		if (h != null)
		{
			String sTmp = blankToNull(sys.getProperty("http.nonProxyHosts")); // http.nonProxyHosts
			// null returned if string is empty
			if (sTmp == null)
			{
				return h;
			}

			for (String pattern : split(sTmp, '|'))
			{
				// Patterns match case-sensitively. "*.internal" matches by suffix, "db*" by
				// prefix, "*corp*" anywhere, and a pattern without * only exactly.
				switch ((pattern.startsWith("*") ? 1 : 0) + (pattern.endsWith("*") ? 2 : 0))
				{
					case 0: // just a plain-ordinary pattern
					{
						if (destHost.equals(pattern))
						{
							return null;
						}
						break;
					}
					case 1: // starts with "*"
					{
						if (destHost.endsWith(pattern.substring(1)))
						{
							return null;
						}
						break;
					}
					case 2: // ends with "*"
					{
						if (destHost.startsWith(pattern.substring(0, pattern.length() - 1)))
						{
							return null;
						}
						break;
					}
					default:// starts & ends with "*"
					{
						if (destHost.contains(pattern.substring(1, pattern.length() - 1)))
						{
							return null;
						}
						break;
					}
				}
			}
		}
		return h;
	}

	// -----------------------------------------------------------------------------

	/**
	 * Split a string at the given separator, dropping empty parts.
	 *
	 * @param input the string to split
	 * @param sep the separator
	 * @return the non-empty parts
	 */
	static String[] split(String input, char sep)
	{
		// Each non-empty part needs a char plus a separator, so (length + 1) / 2 slots always
		// suffice; "a|b|c" needs 3. Empty parts such as in "a||b" are dropped.
		String tmp[] = new String[(input.length() + 1) >> 1];

		int cnt = 0, b = 0;
		while (b < input.length())
		{
			int e = input.indexOf(sep, b);
			if (e < 0)
			{
				e = input.length();
			}
			if (b < e)
			{
				tmp[cnt++] = input.substring(b, e);
			}
			b = e + 1;
		}
		if (tmp.length == cnt)
		{
			return tmp; // perfect fit
		}

		String tmp2[] = new String[cnt];
		System.arraycopy(tmp, 0, tmp2, 0, tmp2.length);
		return tmp2;
	}

	private static void closeQuietly(Socket s)
	{
		if (null != s)
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
				// ignore
			}
		}
	}

	static char[] nullIfEmpty(char[] sequence)
	{
		return (null == sequence || sequence.length == 0) ? null : sequence;
	}

	static char[] emptyIfNull(char[] sequence)
	{
		return (null == sequence) ? EMPTY_CHARS : sequence;
	}

	static String blankToNull(String sequence)
	{
		return (null == sequence || sequence.length() == 0) ? null : sequence;
	}

	/**
	 * Parse a port number out of a string.
	 *
	 * @param s The string to parse.
	 * @return The port number, or 0 if the string is missing, blank, not numeric or out of range
	 */
	static int parsePort(String s)
	{
		// Only spaces are trimmed. Any non-digit, a value above 65535, or "0" yields 0. The range
		// check at every digit keeps v from overflowing.
		if (s == null)
		{
			return 0;
		}

		int b = 0, e = s.length();

		// trim leading spaces
		for (; b < e && s.charAt(b) == ' '; ++b)
		{
		}

		// trim trailing spaces
		for (; b < e && s.charAt(e - 1) == ' '; --e)
		{
		}

		if (b == e)
		{
			return 0;
		}

		int v = 0;
		for (; b < e; b++)
		{
			char ch = s.charAt(b);

			if (ch < '0' || ch > '9')
			{
				return 0; // numeric test fails
			}

			if ((v = v * 10 + ch - '0') > 0xFFFF)
			{
				return 0; // port range test fails
			}
		}
		return v;
	}

}
