package com.welrovo.jdbc.postgresql.util;

import com.welrovo.jdbc.postgresql.util.annotation.SecurityReview;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DDOraSSOWalletKeystoreProvider extends DDPKCS12KeyStoreProvider {
/**
 * Header of the stream (first 3 chars)
 */
private static final char[] HEADER = {0xa1, 0xf8, 0x4e};

	/**
	 * Bytes for initialization vector of the AES Cipher
	 */
	private static final byte[] BYTES_IV_AES = {(byte) 0xC0, 0x34, (byte) 0xd8, 0x31, 0x1C, 0x02, (byte) 0xce, (byte) 0xf8, 0x51, (byte) 0xf0, 0x14, 0x4b, (byte) 0x81, (byte) 0xed, 0x4b, (byte) 0xf2};

	/**
	 * Instantiated IV parameters
	 */
	private static IvParameterSpec desIV = new IvParameterSpec(new byte[8]),
	aesIV = new IvParameterSpec(BYTES_IV_AES);
	
    @Override
    public synchronized void engineLoad(InputStream stream, char[] password)
    throws IOException, NoSuchAlgorithmException, CertificateException {
	// The stream is consumed in order. The header and encrypted password are read first, then
	// super.engineLoad reads the rest. The password argument is not used.
	char[] ssoPassword = readSSOPassword(stream);
	super.engineLoad(stream, ssoPassword);
    }

    @SecurityReview(reviewer = "jdoe", date = "2021-09-23", reason = "327:cryptographic-algorithm")
    protected char[] readSSOPassword(InputStream stream)
	    throws IOException, CertificateException
	{
	    boolean localWallet = false;
	    byte[] bytes;
	    int walletFormatVersion;
	    
	    // Check the header of the stream -- first three chars must match HEADER
	    for (int k = 0;k < 3;k++) {            
		// read() returns -1 at end of stream, which never equals a header char, so a short stream
		// fails here.
		if (stream.read( ) != HEADER[k])
		    throw new CertificateException("Inavlid wallet format");
	    }
	    
	    // 4th byte - '8' for a local wallet, otherwise '6' or '7'
	    walletFormatVersion = stream.read( );
	    // '8' marks a local wallet, whose password is later bound to the host and user.
	    if (walletFormatVersion == '8') {
		    localWallet = true;
	    }
	    else if (walletFormatVersion != '6' && walletFormatVersion != '7') {
		throw new CertificateException("Invalid wallet format");
	    }
	    
	    // The 5th - 7th bytes must be 00 and the 8th byte must be 05 or 06
	    for (int k=0;k<4;k++) {
		    int ch = stream.read();
		    if (k == 3) {
			if ((ch != 0x05) && (ch != 0x06))
				throw new CertificateException("Invalid wallet format");
		    } else if( ch != 0 )
			    throw new CertificateException("Invalid wallet format");
	    }
	    
	    // These three bytes are skipped, and their values are not checked.
	    stream.read();
	    stream.read();
	    stream.read();

	    // now the 11th byte is the size
	    int size = stream.read();

	    // size comes from a single byte read, so at most 255 chars follow.
	    char buff[] = new char[size];
	    
	    for (int k=0;k < buff.length;k++)
		    buff[k] = (char) stream.read();
	    
		/* with size 65 the encrypted password is hex coded,
		   so it is decoded before it is passed to the decryptor;
		   with size 33 the AES algorithm is used.
		*/
		if (size == 65)
		{
			String hexValue = new String(buff);
			// The chars are parsed as unsigned hex. toByteArray yields two's complement bytes, and
			// the key below starts at index 1.
			BigInteger bigInt = new BigInteger(hexValue,16);
			bytes = bigInt.toByteArray();
		}
		else
		{
			bytes = new byte[size];
			for (int k=0; k < buff.length; k++)
			{
				// The cast keeps the low 8 bits of each value read.
				bytes[k] = (byte)buff[k];
			}
		}

	    Cipher cipher = null;
	    int offset = -1;

	    try
	    {
		if (size == 65) {// use DES algorithm
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// the key is bytes 1 to 8
			byte [] iv = new byte[8];
			// Although it is named iv, this array is the DES key; the IV is desIV.
			System.arraycopy(bytes, 1, iv, 0, 8);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(iv,"DES"), desIV);
			offset = 9;
		}
		if ( size == 33 ) { // use AES algorithm
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			byte [] iv = new byte[16];
			// With size 33, index 0 is skipped, bytes 1 to 16 are the AES key, and bytes 17 to 32
			// are 16 bytes of ciphertext. That is exactly one block, as NoPadding requires.
			System.arraycopy(bytes, 1, iv, 0, 16);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(iv,"AES"), aesIV);
			offset = 17;
		}
		
		// For any size other than 65 or 33 no cipher is set, and the raw bytes become the
		// password.
		byte cleartext[] = (cipher == null) ? bytes : cipher.doFinal(bytes, offset, bytes.length - offset);

			buff = new char[cleartext.length];
			for (int k=0;k<buff.length;k++)
				buff[k] = (char)cleartext[k];

			// Local wallets need some customization of the SSO password
			if (localWallet) {
				// This runs after decryption, so the decrypted text is the message that is hashed
				// with the host and user.
				buff = getLocalWalletPassword(buff);
			}
			return buff;
	    } catch (GeneralSecurityException ex) {
		    // Cipher failures surface as CertificateException, which matches what engineLoad
		    // declares.
		    throw new CertificateException(ex);
	    }
	}
    
    /**
     * Method to retrieve the local wallet password from the built-in SSO password
     * @param encodedPassword
     * @return the local wallet password
     * @throws IOException
     */
    protected char[] getLocalWalletPassword(char[] encodedPassword) throws IOException
    {
	byte[] bencodedPassword = new byte[encodedPassword.length];
	for (int i=0; i < bencodedPassword.length; i++)
	{
		bencodedPassword[i] = (byte)encodedPassword[i];
	}
	try
	{
		// Here the hostName, userName and password is hashed to create the final password
		byte[] hashedPW = getSha1Hash(getHostAndUserName(), bencodedPassword);
		// trim the hashed SHA1 to 16 chars
		char[] finalPasswordinChar = new char[16];
		// HmacSHA1 output is 20 bytes, so the last 4 are dropped.
		for (int i=0; i < finalPasswordinChar.length; i++)
		{
			// Each signed hash byte maps to a char in 1..127. For example, 5 gives 133 % 128 = 5,
			// then 5 % 127 + 1 = 6. -1 gives 127, then 127 % 127 + 1 = 1. -128 gives 0, then 1.
			int tmp = (hashedPW[i] + 128) % 128;
			finalPasswordinChar[i] = (char)((tmp % 127) + 1);
		}
		return finalPasswordinChar; 
	} catch (GeneralSecurityException e)
	{
		// Callers see only an IOException carrying the security exception's message.
		throw new IOException(e.getMessage());
	}
    }

    /**
     * Method to build the host name and user name
     * @return bytes of the short host name followed by the user name
     * @throws GeneralSecurityException
     */
	protected byte[] getHostAndUserName() throws GeneralSecurityException {
		String defStringNotFound = null;
		String userNotFound = null;
		try {
			// Get the local hostname
			String hostname = InetAddress.getLocalHost().getHostName();
			// get only the short form of the hostname
			if (hostname.indexOf(".") != -1) {
				// This keeps the text before the first dot, so host1.corp becomes host1.
				hostname = hostname.substring(0, hostname.indexOf("."));
      }
			// Get the current username
			String user = System.getProperty("user.name");
			if (hostname == null || user == null) {
        throw new GeneralSecurityException("Not enough information for wallet creation.");
      }
			// Host and user are joined with no separator and encoded in the platform default
			// charset. A change to either changes the HMAC key and so the derived password.
			return (hostname + user).getBytes();
		} catch (UnknownHostException e) {
			throw new GeneralSecurityException("Not enough information for wallet creation.");
		}
	}
    
    /**
     * Method to apply the HmacSHA1 algorithm 
     * @param hostand_username
     * @param toDigest
     */
    protected byte[] getSha1Hash(byte[] hostand_username, byte toDigest[]) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		// The host and user bytes are the HMAC key, and the decrypted wallet password is the
		// message.
		mac.init(new SecretKeySpec(hostand_username, "HmacSHA1"));
		return mac.doFinal(toDigest);
    }

    /**
	 * Unsupported
	 *
	 * @param stream an <code>OutputStream</code> for the wallet
	 * @param password a <code>char</code> array containing the password
	 * that permits access to the wallet
	 */
	@Override
	public synchronized void engineStore(OutputStream stream,
			char[] password)
	throws IOException, NoSuchAlgorithmException, CertificateException {
		// Nothing is written and no exception is thrown, so a store call leaves the stream
		// untouched.
		return;
	}
    
}
