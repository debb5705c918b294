package com.welrovo.jdbc.db2.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Key store provider for PKCS#12 files; the work is done by the JDK's PKCS12 key store.
 */
public class DDPKCS12KeyStoreProvider extends KeyStoreSpi
{
  private KeyStore store;

  private KeyStore store()
  {
    if (store == null)
    {
      try
      {
        store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
    }
    return store;
  }

  @Override
  public synchronized void engineLoad(InputStream stream, char[] password)
      throws IOException, NoSuchAlgorithmException, CertificateException
  {
    try
    {
      store = KeyStore.getInstance("PKCS12");
    }
    catch (KeyStoreException e)
    {
      throw new NoSuchAlgorithmException(e);
    }
    store.load(stream, password);
  }

  @Override
  public synchronized void engineStore(OutputStream stream, char[] password)
      throws IOException, NoSuchAlgorithmException, CertificateException
  {
    try
    {
      store().store(stream, password);
    }
    catch (KeyStoreException e)
    {
      throw new IOException(e);
    }
  }

  @Override
  public Key engineGetKey(String alias, char[] password)
      throws NoSuchAlgorithmException, UnrecoverableKeyException
  {
    try
    {
      return store().getKey(alias, password);
    }
    catch (KeyStoreException e)
    {
      return null;
    }
  }

  @Override
  public Certificate[] engineGetCertificateChain(String alias)
  {
    try
    {
      return store().getCertificateChain(alias);
    }
    catch (KeyStoreException e)
    {
      return null;
    }
  }

  @Override
  public Certificate engineGetCertificate(String alias)
  {
    try
    {
      return store().getCertificate(alias);
    }
    catch (KeyStoreException e)
    {
      return null;
    }
  }

  @Override
  public Date engineGetCreationDate(String alias)
  {
    try
    {
      return store().getCreationDate(alias);
    }
    catch (KeyStoreException e)
    {
      return null;
    }
  }

  @Override
  public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
      throws KeyStoreException
  {
    store().setKeyEntry(alias, key, password, chain);
  }

  @Override
  public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
      throws KeyStoreException
  {
    store().setKeyEntry(alias, key, chain);
  }

  @Override
  public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException
  {
    store().setCertificateEntry(alias, cert);
  }

  @Override
  public void engineDeleteEntry(String alias) throws KeyStoreException
  {
    store().deleteEntry(alias);
  }

  @Override
  public Enumeration<String> engineAliases()
  {
    try
    {
      return store().aliases();
    }
    catch (KeyStoreException e)
    {
      return java.util.Collections.emptyEnumeration();
    }
  }

  @Override
  public boolean engineContainsAlias(String alias)
  {
    try
    {
      return store().containsAlias(alias);
    }
    catch (KeyStoreException e)
    {
      return false;
    }
  }

  @Override
  public int engineSize()
  {
    try
    {
      return store().size();
    }
    catch (KeyStoreException e)
    {
      return 0;
    }
  }

  @Override
  public boolean engineIsKeyEntry(String alias)
  {
    try
    {
      return store().isKeyEntry(alias);
    }
    catch (KeyStoreException e)
    {
      return false;
    }
  }

  @Override
  public boolean engineIsCertificateEntry(String alias)
  {
    try
    {
      return store().isCertificateEntry(alias);
    }
    catch (KeyStoreException e)
    {
      return false;
    }
  }

  @Override
  public String engineGetCertificateAlias(Certificate cert)
  {
    try
    {
      return store().getCertificateAlias(cert);
    }
    catch (KeyStoreException e)
    {
      return null;
    }
  }
}
