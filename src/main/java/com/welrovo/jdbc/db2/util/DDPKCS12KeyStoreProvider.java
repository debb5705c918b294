package com.welrovo.jdbc.db2.util;

/**
 * Key store provider for PKCS#12 files; the PostgreSQL part's provider does the work.
 */
public class DDPKCS12KeyStoreProvider extends com.welrovo.jdbc.postgresql.util.DDPKCS12KeyStoreProvider
{
}
