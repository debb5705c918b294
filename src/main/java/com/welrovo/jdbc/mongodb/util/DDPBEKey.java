/*
 * Secret key built from a PBE password spec, stored as raw bytes in which each char keeps only its
 * low seven bits, so 'é' (0xE9) becomes 0x69. The key array is cloned when handed out and after
 * deserialization, and is zeroed in finalize. Serialization writes a KeyRep in place of this
 * class.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.security.KeyRep;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;

final class DDPBEKey implements SecretKey {
	static final long serialVersionUID = -2234768909660948176L;

	private byte[] key;
	private String type;

	DDPBEKey(PBEKeySpec spec, String type)
			throws InvalidKeySpecException {
		// The password array is overwritten with spaces once copied; a null password gives an
		// empty key.
		char[] password = spec.getPassword();
		if (password == null) {
			password = new char[0];
		}
		this.key = new byte[password.length];
		for (int i = 0; i < password.length; i++) {
			this.key[i] = ((byte) (password[i] & 0x7F));
		}

		Arrays.fill(password, ' ');
		this.type = type;
	}

	public byte[] getEncoded() {
		return this.key.clone();
	}

	public String getAlgorithm() {
		return this.type;
	}

	public String getFormat() {
		return "RAW";
	}

	/**
	 * Byte 0 carries no weight: key {9, 2, 3} sums 2*1 + 3*2 = 8 before the XOR with the
	 * lower-cased algorithm's hash.
	 */
	public int hashCode() {
		int i = 0;

		for (int j = 1; j < this.key.length; j++) {
			i += this.key[j] * j;
		}

		return (i ^ getAlgorithm().toLowerCase().hashCode());
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof SecretKey)) {
			return false;
		}

		SecretKey otherKey = (SecretKey) obj;

		if (!(otherKey.getAlgorithm().equalsIgnoreCase(this.type))) {
			return false;
		}

		// The array from getEncoded is zeroed after the comparison.
		byte[] encoded = otherKey.getEncoded();

		boolean result = Arrays.equals(this.key, encoded);

		Arrays.fill(encoded, (byte) 0);

		return result;
	}

	private void readObject(ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		// Cloning after defaultReadObject gives this key its own array rather than one that other
		// objects in the stream may share.
		this.key = this.key.clone();
	}

	private Object writeReplace() throws ObjectStreamException {
		return new KeyRep(KeyRep.Type.SECRET, getAlgorithm(), getFormat(),
				getEncoded());
	}

	protected void finalize() throws Throwable {
		try {
			if (this.key != null) {
				Arrays.fill(this.key, (byte) 0);
				this.key = null;
			}
		} finally {
			super.finalize();
		}
	}
}
