package com.welrovo.jdbc.mongodb.util;

import javax.net.ssl.SSLSocket;

/**
 * Called on every handshake attempt, so it may run twice per connection.
 */
public interface SocketCustomizer {
	/**
	 * Apply socket customization or configuration function.
	 * 
	 * @param sslSock the socket to configure before the handshake
	 */
	public void customize(SSLSocket sslSock);
}
