/*
 * Describes one SASL mechanism: its name, its setup, its outgoing payloads, its handling of server
 * replies, its teardown and its last error text.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.util.BufferException;

public interface SaslClient
{
    String getName();
    void initialize() throws BufferException;
    byte[] nextPayload() throws BufferException;
    boolean processPayload(byte[] pay) throws BufferException;
    void cleanup();
    String getErrorMessage();
}
