/*
 * Serves as a PKCS12 keystore implementation whose entries all live in another provider's PKCS12
 * keystore. The constructor picks that keystore once, and each engine method forwards to it. The
 * delegate starts uninitialized, so engineLoad must run first. Until then, the query methods fail
 * with IllegalStateException, and the set and delete methods fail with KeyStoreException.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * PKCS12 keystore registered by {@link PkiProvider}: the entries are kept by the platform's own
 * PKCS12 keystore, which this class loads, stores and queries.
 */
public class DDPKCS12KeyStoreProvider extends KeyStoreSpi {
	/**
	 * Holds every entry this keystore shows. It is picked once in the constructor and never
	 * replaced.
	 */
	private final KeyStore delegate;

	public DDPKCS12KeyStoreProvider() {
		delegate = platformPkcs12();
	}

	/** The first PKCS12 keystore of an installed provider other than PkiProvider. */
	private static KeyStore platformPkcs12() {
		// Providers come in the platform's preference order, so the most preferred provider that
		// qualifies wins.
		for (Provider p : Security.getProviders()) {
			// Skipping PkiProvider keeps the search off its own PKCS12 service, which could
			// resolve back to this class and build delegates without end.
			if (p instanceof PkiProvider || p.getService("KeyStore", "PKCS12") == null) {
				continue;
			}
			try {
				// A provider that lists the service but fails to create it lets the loop try the
				// next one.
				return KeyStore.getInstance("PKCS12", p);
			} catch (KeyStoreException e) {
				// try the next provider
			}
		}
		// With no usable provider the constructor fails, and no keystore object is created.
		throw new IllegalStateException("no PKCS12 keystore available");
	}

	@Override
	public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
		try {
			// KeyStoreSpi query methods cannot declare KeyStoreException, which the delegate
			// throws mainly when it is not yet loaded, so it is rethrown unchecked, here and in
			// the getters below.
			return delegate.getKey(alias, password);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		try {
			return delegate.getCertificateChain(alias);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		try {
			return delegate.getCertificate(alias);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		try {
			return delegate.getCreationDate(alias);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		// These signatures declare KeyStoreException, so the delegate's exception reaches the
		// caller unchanged.
		delegate.setKeyEntry(alias, key, password, chain);
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		delegate.setKeyEntry(alias, key, chain);
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		delegate.setCertificateEntry(alias, cert);
	}

	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		delegate.deleteEntry(alias);
	}

	@Override
	public Enumeration<String> engineAliases() {
		try {
			return delegate.aliases();
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		try {
			return delegate.containsAlias(alias);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int engineSize() {
		try {
			return delegate.size();
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		try {
			return delegate.isKeyEntry(alias);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		try {
			return delegate.isCertificateEntry(alias);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		try {
			return delegate.getCertificateAlias(cert);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void engineStore(OutputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		try {
			// engineStore cannot declare KeyStoreException, so it is rethrown as an IOException
			// that keeps the cause.
			delegate.store(stream, password);
		} catch (KeyStoreException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void engineLoad(InputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		// A null stream makes the delegate start as an empty keystore.
		delegate.load(stream, password);
	}
}
