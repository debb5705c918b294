/*
 * Loads a PKCS#12 keystore from an auto-login wallet stream, taking the keystore password from the
 * wallet's own header and ignoring the caller's. engineLoad first lets readSSOPassword read and
 * check the header and decrypt the stored password block. It then hands the same stream, now
 * positioned after that block, to the parent loader. Unless ELLEFEN_WALLET_ALLOW_LEGACY_ALGORITHMS
 * is "true", only the AES block is accepted. For a wallet marked local, the decrypted password is
 * then replaced by an HMAC-SHA1 value keyed with the host and user name.
 */
package com.welrovo.jdbc.mongodb.util;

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

import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;

public class DDOraSSOWalletKeystoreProvider extends DDPKCS12KeyStoreProvider {
	/**
	 * Expected first three bytes; each is compared with the unsigned int that InputStream.read
	 * returns.
	 */
	private static final char[] HEADER = { 161, 248, 78 };
	private static final byte[] BYTES_IV_AES = { -64, 52, -40, 49, 28, 2, -50,
			-8, 81, -16, 20, 75, -127, -19, 75, -14 };
	/**
	 * Both IVs are set once by the static initializer below and shared by every instance.
	 */
	private static IvParameterSpec desIV;
	private static IvParameterSpec aesIV;

	@Override
	public synchronized void engineLoad(InputStream stream,
			char[] password) throws IOException,
			NoSuchAlgorithmException, CertificateException {
		// The header must be read first so that super.engineLoad starts at the keystore bytes that
		// follow it.
		password = readSSOPassword(stream);
		super.engineLoad(stream, password);
	}

	@Override
	public synchronized void engineStore(OutputStream stream,
			char[] password) throws IOException,
			NoSuchAlgorithmException, CertificateException {
	}

	@ChangeLog(author = "jdoe", date = "2021-09-23", issue = "327:cryptographic-algorithm")
	protected char[] readSSOPassword(InputStream stream)
			throws IOException, CertificateException {
		boolean useAES256 = false;
		String allowLegacyAlgo = System.getProperty("ELLEFEN_WALLET_ALLOW_LEGACY_ALGORITHMS");
		// A missing property, or any value other than "true" in any case, keeps the AES-only rule.
		if (allowLegacyAlgo==null||!allowLegacyAlgo.equalsIgnoreCase("true")) {
			useAES256 = true;
		}
		
		boolean useLocalAutoLoginWallet = false;
		int i;
		for (i = 0; i < HEADER.length; i++) {
			if (stream.read() != HEADER[i]) {
				throw new CertificateException("Inavlid wallet format");
			}
		}
		int j = stream.read();
		// 56 marks a local wallet whose password is then bound to host and user; 54 and 55 are
		// accepted without that step.
		if (j == 56) {
			useLocalAutoLoginWallet = true;
		} else if ((j != 54) && (j != 55)) {
			throw new CertificateException("Invalid wallet format");
		}
		// The next four bytes must be 0, 0, 0 and then 5 or 6.
		for (i = 0; i < 4; i++) {
			j = stream.read();
			if (i == 3) {
				if ((j != 5) && (j != 6)) {
					throw new CertificateException("Invalid wallet format");
				}
			} else if (j != 0) {
				throw new CertificateException("Invalid wallet format");
			}
		}
		stream.read();
		stream.read();
		stream.read();
		// length of the encoded password block: 33 means AES, 65 means DES
		j = stream.read();
		// Under the AES-only rule, a 65-byte DES block or any other length is refused before its
		// bytes are read.
		if (j != 33 && useAES256) {
			throw new CertificateException(
					"The wallet uses a legacy or unsupported encryption scheme that is disabled by default. For improved security, use an Oracle 12+ wallet which uses strong AES encryption.");
		}
		char[] encodedChars = new char[j];
		for (i = 0; i < encodedChars.length; i++) {
			encodedChars[i] = (char) stream.read();
		}
		byte[] bytes;
		// The 65 chars are parsed as one hexadecimal number, and BigInteger.toByteArray gives its
		// minimal two's-complement bytes, so the length depends on the value.
		if (j == 65) {
			String hex = new String(encodedChars);
			BigInteger bigInteger = new BigInteger(hex, 16);
			bytes = bigInteger.toByteArray();
		} else {
			bytes = new byte[j];
			for (i = 0; i < encodedChars.length; i++) {
				bytes[i] = (byte) encodedChars[i];
			}
		}
		Cipher cipher = null;
		int k = -1;
		try {
			// Byte 0 is skipped, the key follows it and the ciphertext starts at k: for AES that
			// is key bytes 1..16 and ciphertext 17..32, one 16-byte block as NoPadding requires.
			// Mode 2 is Cipher.DECRYPT_MODE.
			if (j == 65) {
				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				byte[] desKey = new byte[8];
				System.arraycopy(bytes, 1, desKey, 0, 8);
				cipher.init(2, new SecretKeySpec(desKey, "DES"),
						desIV);
				k = 9;
			} else if (j == 33) {
				cipher = Cipher.getInstance("AES/CBC/NoPadding");
				byte[] aesKey = new byte[16];
				System.arraycopy(bytes, 1, aesKey, 0, 16);
				cipher.init(2, new SecretKeySpec(aesKey, "AES"),
						aesIV);
				k = 17;
			}
			byte[] bytes2 = null;
			// With legacy algorithms allowed, any other length leaves cipher null and the raw
			// block itself is the password.
			if (cipher == null) {
				bytes2 = bytes;
			} else {
				bytes2 = cipher.doFinal(bytes, k, bytes.length - k);
			}
			char[] passwordChars = new char[bytes2.length];
			for (i = 0; i < passwordChars.length; i++) {
				passwordChars[i] = (char) bytes2[i];
			}
			if (useLocalAutoLoginWallet) {
				passwordChars = getLocalWalletPassword(passwordChars);
			}
			return passwordChars;
		} catch (GeneralSecurityException e) {
			// Cipher lookup, key and padding failures all surface as CertificateException.
			throw new CertificateException(e);
		}
	}

	/**
	 * Keys HMAC-SHA1 with host plus user name over the password, so the result depends on both.
	 * Example mappings: hash byte 5 gives 133 % 128 % 127 + 1 = 6, and hash byte -1 gives 127 %
	 * 127 + 1 = 1.
	 */
	protected char[] getLocalWalletPassword(char[] password)
			throws IOException {
		byte[] passwordBytes = new byte[password.length];
		for (int i = 0; i < passwordBytes.length; i++) {
			passwordBytes[i] = (byte) password[i];
		}
		try {
			byte[] hash = getSha1Hash(getHostAndUserName(), passwordBytes);
			// Only the first 16 of the 20 HMAC bytes are used.
			char[] result = new char[16];
			for (int i = 0; i < result.length; i++) {
				// map each hash byte into the range 1..127
				result[i] = (char) ((hash[i] + 128) % 128 % 127 + 1);
			}
			return result;
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Host name cut at its first dot, followed directly by user.name with no separator (host
	 * "db1", user "svc" gives "db1svc"), encoded in the platform default charset.
	 */
	protected byte[] getHostAndUserName() throws GeneralSecurityException {
		String hostName = null;
		String userName = null;
		try {
			hostName = InetAddress.getLocalHost().getHostName();
			if (hostName.indexOf(".") != -1) {
				hostName = hostName.substring(0, hostName.indexOf("."));
			}
			userName = System.getProperty("user.name");
		} catch (UnknownHostException e) {
			// An unresolvable local host fails the same way as a missing name;
			// getLocalWalletPassword turns either into an IOException.
			throw new GeneralSecurityException("Not enough information for wallet creation.");
		}
		if ((hostName == null) || (userName == null)) {
			throw new GeneralSecurityException("Not enough information for wallet creation.");
		}
		String hostAndUser = hostName + userName;
		return hostAndUser.getBytes();
	}

	/**
	 * Returns the 20-byte HMAC-SHA1 of data under key.
	 */
	protected byte[] getSha1Hash(byte[] key,
			byte[] data) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		SecretKeySpec secretKeySpec = new SecretKeySpec(key,
				"HmacSHA1");
		mac.init(secretKeySpec);
		return mac.doFinal(data);
	}

	static {
		// DES uses an IV of eight zero bytes.
		byte[] zeroIv = new byte[8];
		for (int i = 0; i < zeroIv.length; i++)
			zeroIv[i] = 0;
		desIV = new IvParameterSpec(zeroIv);

		aesIV = new IvParameterSpec(BYTES_IV_AES);
	}
}
