/*
 * Encrypts and decrypts char arrays with an AES-256 key that exists only in this instance's
 * memory, so a value can be decrypted only by the instance that encrypted it. Both encrypt and
 * decrypt call initKey first. On the first call, initKey builds the SecureRandom from
 * randomGenerator and secureRandomAlgorithm, creates the shared Cipher and generates the key, so
 * the setters take effect only before that call. The output holds the 12-byte IV followed by the
 * ciphertext and tag, one byte per char, and decrypt reverses that layout. Both operations are
 * synchronized because they share one Cipher.
 */
package com.welrovo.jdbc.mongodb.portal.impl.props;

import com.welrovo.jdbc.mongodb.util.RandomFactory;
import com.welrovo.jdbc.mongodb.util.StreamUtils;
import com.ellefen.portal.api.FactoryAPI;
import com.ellefen.portal.errors.PortalException;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

// ===================================================================
// AES Encryption - AES-256 in GCM mode (Galois/Counter Mode).
// ===================================================================
// GCM is an authenticated encryption mode that provides:
//   - Confidentiality: data is encrypted
//   - Integrity: tampering is detected via the authentication tag
// ===================================================================
class AesGcmEncryptor {
	static final String RANDOM_GENERATOR_KEY = "RANDOMGENERATOR";
	static final String SECURE_RANDOM_ALGORITHM_KEY = "SECURERANDOMALGORITHM";
	private static final int GCM_IV_LENGTH = 12;

	/**
	 * Tag length in bits, as GCMParameterSpec expects; doFinal appends this 16-byte tag to the
	 * ciphertext.
	 */
	private static final int GCM_TAG_LENGTH = 128;
	private final FactoryAPI factory;
	private SecretKey secretKey;
	private SecureRandom secureRandom;
	private Cipher cipher;
	private String randomGenerator = null;

	private String secureRandomAlgorithm = null;

	AesGcmEncryptor(FactoryAPI factory) {
		this.factory = factory;
	}

	synchronized char[] encrypt(char[] password) {
		if ((password == null) || (password.length == 0)) {
			return new char[0];
		}
		initKey();

		byte[] passwordBytes = StreamUtils.charsToBytes(password, 0, password.length);
		try {
			try {
				// Generate a random IV (12 bytes recommended for GCM)
				byte[] iv = new byte[GCM_IV_LENGTH];
				// A fresh random IV is drawn on each call because GCM must not reuse an IV under
				// the same key; the IV is stored in the output so decrypt can recover it.
				this.secureRandom.nextBytes(iv);

				GCMParameterSpec gcmParams = new GCMParameterSpec(
						GCM_TAG_LENGTH, iv);
				// Mode 1 is Cipher.ENCRYPT_MODE.
				this.cipher.init(1, this.secretKey, gcmParams);

				byte[] encrypted = this.cipher.doFinal(passwordBytes);

				// Worked size: if charsToBytes yields 8 bytes, doFinal returns 8 + 16 = 24 bytes,
				// and the result holds 12 + 24 = 36 chars, each in the range 0 to 255.
				char[] result = new char[GCM_IV_LENGTH + encrypted.length];
				for (int i = 0; i < GCM_IV_LENGTH; i++) {
					result[i] = (char) (iv[i] & 0xFF);
				}
				for (int i = 0; i < encrypted.length; i++) {
					result[(GCM_IV_LENGTH + i)] = (char) (encrypted[i] & 0xFF);
				}

				return result;
			} catch (Exception e) {
				throw this.factory.newException(e, 9568,
						"encryption", "AES-GCM encryption error");
			}
		} finally {
			Arrays.fill(passwordBytes, (byte) 0);
		}
	}

	synchronized char[] decrypt(char[] encryptedValue) {
		if ((encryptedValue == null) || (encryptedValue.length == 0)) {
			return new char[0];
		}
		initKey();

		// Minimum length: IV (12 bytes) + tag (16 bytes) + one encoded char (2 bytes) = 30.
		if (encryptedValue.length < 30) {
			throw this.factory.newException(new GeneralSecurityException(
					"Encrypted data is too short (" + encryptedValue.length
							+ " chars; minimum 30 expected)"),
					9568, "decryption", "AES-GCM decryption error");
		}

		byte[] all = null;
		byte[] iv = null;
		byte[] ciphertext = null;
		try {
			all = new byte[encryptedValue.length];
			for (int i = 0; i < encryptedValue.length; i++) {
				// Each char is narrowed back to the byte that encrypt stored; any char above 255
				// would lose its high bits here.
				all[i] = ((byte) (encryptedValue[i] & 0xFF));
			}

			iv = new byte[GCM_IV_LENGTH];
			System.arraycopy(all, 0, iv, 0, GCM_IV_LENGTH);

			ciphertext = new byte[all.length - GCM_IV_LENGTH];
			System.arraycopy(all, GCM_IV_LENGTH, ciphertext, 0,
					ciphertext.length);

			GCMParameterSpec gcmParams = new GCMParameterSpec(
					GCM_TAG_LENGTH, iv);
			// Mode 2 is Cipher.DECRYPT_MODE, and the IV is taken from the first 12 bytes rather
			// than generated.
			this.cipher.init(2, this.secretKey, gcmParams);

			// doFinal verifies the tag and throws if the key, IV or data do not match, for example
			// when the value came from another instance whose key differs.
			byte[] decrypted = this.cipher.doFinal(ciphertext);
			try {
				// The result array assumes two bytes per char, so an odd plaintext length is
				// rejected.
				if (decrypted.length % 2 != 0) {
					throw this.factory.newException(new GeneralSecurityException(
							"Decrypted data length (" + decrypted.length
									+ " bytes) is not a multiple of 2; data may be corrupted"),
							9568, "decryption", "AES-GCM decryption error");
				}

				char[] result = new char[decrypted.length / 2];
				StreamUtils.bytesToChars(decrypted, 0, result, 0, decrypted.length);

				return result;
			} finally {
				Arrays.fill(decrypted, (byte) 0);
			}
		} catch (PortalException e) {
			// A PortalException is rethrown unchanged so that the odd-length error is not wrapped
			// a second time by the generic catch below.
			throw e;
		} catch (Exception e) {
			throw this.factory.newException(e, 9568,
					"decryption", "AES-GCM decryption error");
		} finally {
			Arrays.fill(all, (byte) 0);
			if (iv != null) {
				Arrays.fill(iv, (byte) 0);
			}
			if (ciphertext != null) {
				Arrays.fill(ciphertext, (byte) 0);
			}
		}
	}

	void setRandomGenerator(String value) {
		this.randomGenerator = value;
	}

	void setSecureRandomAlgorithm(String value) {
		this.secureRandomAlgorithm = value;
	}

	String getRandomGenerator() {
		return this.randomGenerator;
	}

	String getSecureRandomAlgorithm() {
		return this.secureRandomAlgorithm;
	}

	FactoryAPI getFactory() {
		return this.factory;
	}

	/**
	 * This runs once per instance because secretKey doubles as the initialized flag; the random
	 * source created here also supplies the IVs in encrypt.
	 */
	private void initKey() {
		if (this.secretKey == null) {
			this.secureRandom = createSecureRandom(this.randomGenerator,
					this.secureRandomAlgorithm);

			try {
				this.cipher = Cipher.getInstance("AES/GCM/NoPadding");

				KeyGenerator keyGen = KeyGenerator.getInstance("AES");
				keyGen.init(256, this.secureRandom);
				this.secretKey = keyGen.generateKey();
			} catch (Exception e) {
				throw this.factory.newException(e, 9567,
						"AES-256-GCM key initialization failed");
			}
		}
	}

	/**
	 * Because of the cast, RandomFactory must return a SecureRandom for these arguments, or a
	 * ClassCastException results.
	 */
	public static SecureRandom createSecureRandom(String random, String algorithm) {
		// A generator name of "RANDOM" is passed on as null.
		return (SecureRandom) RandomFactory.createRandom("RANDOM".equalsIgnoreCase(random) ? null : random, algorithm);
	}
}
