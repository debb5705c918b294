package com.ellefen.jdbc.extensions;

/**
 * Marks a pooled connection that can be handed to an embedding program.
 */
public interface ExtEmbeddedConnection {
}
