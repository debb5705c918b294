/*
 * Builds and describes the client's NTLM authenticate message. The caller creates it with
 * credentials and the server's challenge, calls generate to compute the LM and NT responses into
 * fields, then getBytes to lay out header and payload; getBytes fails with code 1051 until
 * generate has run. describe parses received bytes back into labelled text. Hashing uses a local
 * MD4 plus HMAC-MD5 and DES from the Java crypto providers.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The NTLM Authenticate (type 3) message, answering a {@link ChallengeMessage}.
 * <p>
 * With useNtlm2 the responses are NTLMv2 (HMAC-MD5 over the server challenge, a client blob with
 * timestamp, client challenge and the server's target info); otherwise NTLMv1 (DES over the
 * server challenge with the MD4 password hash, sent as both LM and NT response).
 * <p>
 * Layout written by getBytes (all integers little-endian): signature (8), type 3 (4), then the
 * length/max length/offset of the LM response, NT response, domain, user, workstation and
 * session key (8 each), the negotiate flags (4), and the payload in that order.
 */
public class NtlmResponse extends NtlmBase {
	/**
	 * Signature 8, type 4, six 8-byte fields 48 and flags 4 sum to 64, the offset where the
	 * payload begins.
	 */
	private static final int HEADER_LENGTH = 64;

	private char[] username;
	private char[] password;
	private String domain;
	private ChallengeMessage challenge;
	private boolean useNtlm2;

	private byte[] lmResponse;
	private byte[] ntResponse;
	/**
	 * Flags offered by the challenge, cut down to the set this client accepts; written into the
	 * message and deciding its text encoding.
	 */
	private int negotiateFlags;

	/** Used to describe a received message. */
	public NtlmResponse() {
	}

	public NtlmResponse(char[] username, char[] password, String domain, ChallengeMessage challenge,
			boolean useNtlm2) {
		this.username = username;
		this.password = password;
		this.domain = domain;
		this.challenge = challenge;
		this.useNtlm2 = useNtlm2;
	}

	/** Computes the LM and NT responses from the credentials and the challenge. */
	public void generate() throws BufferException {
		int flags = challenge.getNegotiateFlags();
		// Masking keeps only listed flags the server offered, so the reply never sets a flag the
		// challenge lacked.
		negotiateFlags = flags & (NtlmConstants.FLAG_NEGOTIATE_UNICODE | NtlmConstants.FLAG_NEGOTIATE_OEM
				| NtlmConstants.FLAG_REQUEST_TARGET | NtlmConstants.FLAG_NEGOTIATE_NTLM
				| NtlmConstants.FLAG_NEGOTIATE_ALWAYS_SIGN | NtlmConstants.FLAG_NEGOTIATE_EXTENDED_SESSIONSECURITY
				| NtlmConstants.FLAG_NEGOTIATE_TARGET_INFO | NtlmConstants.FLAG_NEGOTIATE_128
				| NtlmConstants.FLAG_NEGOTIATE_56);
		byte[] serverChallenge = challenge.getServerChallenge();
		// NT hash: MD4 of the password's UTF-16 bytes, the key of both the v1 and v2 responses.
		byte[] ntHash = md4(utf16(new String(password)));
		if (useNtlm2) {
			// A domain given by the caller wins over the challenge's target name; with neither,
			// only the upper-cased user name is hashed.
			String target = domain != null ? domain : challenge.getTargetName();
			byte[] ntowf2 = hmacMd5(ntHash, utf16(new String(username).toUpperCase() + (target == null ? "" : target)));
			byte[] clientChallenge = new byte[8];
			new SecureRandom().nextBytes(clientChallenge);
			byte[] targetInfo = challenge.getTargetInfo() == null ? new byte[0] : challenge.getTargetInfo();
			// Blob: two version bytes of 1, six zero bytes, timestamp at 8, client challenge at
			// 16, four zero bytes, target info at 28, four trailing zero bytes; 40 bytes of target
			// info make it 72 long.
			byte[] blob = new byte[28 + targetInfo.length + 4];
			blob[0] = 1;
			blob[1] = 1;
			long filetime = timestamp();
			// The timestamp is stored low byte first.
			for (int i = 0; i < 8; i++) {
				blob[8 + i] = (byte) (filetime >>> (8 * i));
			}
			System.arraycopy(clientChallenge, 0, blob, 16, 8);
			System.arraycopy(targetInfo, 0, blob, 28, targetInfo.length);
			// The 16-byte proof covers server challenge and blob; the NT response is the proof
			// followed by the blob.
			byte[] proof = hmacMd5(ntowf2, concat(serverChallenge, blob));
			ntResponse = concat(proof, blob);
			// LMv2 response: HMAC over both challenges followed by the client challenge, 24 bytes
			// in all.
			lmResponse = concat(hmacMd5(ntowf2, concat(serverChallenge, clientChallenge)), clientChallenge);
		} else {
			// NTLMv1 sends the same 24-byte DES result as both responses.
			ntResponse = desl(ntHash, serverChallenge);
			lmResponse = ntResponse.clone();
		}
	}

	/** The server's timestamp from the target info, else now, as a Windows FILETIME. */
	private long timestamp() {
		// The low word is masked so its sign bit does not spill into the high word; both words
		// zero means the challenge carried no timestamp.
		long server = ((long) challenge.getTimestampHigh() << 32) | (challenge.getTimestampLow() & 0xFFFFFFFFL);
		if (server != 0) {
			return server;
		}
		// Adds the milliseconds from 1601 to 1970, then scales to the 100-nanosecond units
		// FILETIME counts.
		return (System.currentTimeMillis() + 11644473600000L) * 10000L;
	}

	@Override
	public byte[] getBytes() throws BufferException {
		// Reached when generate has not run.
		if (ntResponse == null) {
			throw new BufferException(1051);
		}
		// Domain, user and workstation are UTF-16 when the unicode flag was kept, otherwise ASCII.
		boolean unicode = (negotiateFlags & NtlmConstants.FLAG_NEGOTIATE_UNICODE) != 0;
		byte[] domainBytes = text(domain == null ? "" : domain, unicode);
		byte[] userBytes = text(new String(username), unicode);
		byte[] workstationBytes = text(getWorkstation(), unicode);
		int length = HEADER_LENGTH + lmResponse.length + ntResponse.length + domainBytes.length + userBytes.length
				+ workstationBytes.length;
		MessageBuffer mb = new MessageBuffer(length);
		try {
			mb.writeBytes(NtlmConstants.SIGNATURE.getBytes(asciiCharset));
		} catch (UnsupportedEncodingException uee) {
			throw new BufferException(1000, uee.getMessage());
		}
		// Zero byte ending the signature text.
		mb.add((byte) 0);
		mb.add(NtlmConstants.MSG_TYPE_AUTHENTICATE);
		// Each field call writes length, max length and offset and returns where the next payload
		// item starts: a 24-byte LM response at 64 puts the NT response at 88.
		int offset = HEADER_LENGTH;
		offset = field(mb, lmResponse.length, offset);
		offset = field(mb, ntResponse.length, offset);
		offset = field(mb, domainBytes.length, offset);
		offset = field(mb, userBytes.length, offset);
		offset = field(mb, workstationBytes.length, offset);
		// The session key is empty: length 0 at the offset after the workstation.
		field(mb, 0, offset);
		mb.add(negotiateFlags);
		mb.writeBytes(lmResponse);
		mb.writeBytes(ntResponse);
		mb.writeBytes(domainBytes);
		mb.writeBytes(userBytes);
		mb.writeBytes(workstationBytes);
		// If the header written differs from HEADER_LENGTH, the position misses the capacity and
		// this reports code 1051.
		if (mb.getPosition() != mb.getCapacity()) {
			throw new BufferException(1051);
		}
		return mb.getBytes();
	}

	private static int field(MessageBuffer mb, int length, int offset) throws BufferException {
		mb.add((short) length);
		mb.add((short) length);
		mb.add(offset);
		return offset + length;
	}

	@Override
	protected String describe(byte[] rawBytes) throws BufferException {
		MessageBuffer mb = new MessageBuffer(rawBytes);
		StringBuilder sb = new StringBuilder();
		String signature;
		try {
			// Seven signature characters are read, then the terminating zero byte is skipped.
			signature = new String(mb.readFixedBytes(7), asciiCharset);
		} catch (UnsupportedEncodingException uee) {
			throw new BufferException(1000, uee.getMessage());
		}
		mb.readByte();
		sb.append("Signature:          ").append(signature).append(getLineSeparator());
		sb.append("Message Type:       ").append("Authenticate(").append(mb.readInt()).append(")")
				.append(getLineSeparator());
		String[] names = { "LM Response", "NT Response", "Domain", "User", "Workstation", "Session Key" };
		int[][] fields = new int[names.length][];
		for (int i = 0; i < names.length; i++) {
			// Only the first length is kept; the max length is read and dropped.
			int len = mb.readShort() & 0xFFFF;
			mb.readShort();
			int off = mb.readInt();
			fields[i] = new int[] { off, len };
		}
		int flags = mb.readInt();
		sb.append("Negotiate Flags:    ").append(describeFlags(flags)).append(getLineSeparator());
		boolean unicode = (flags & NtlmConstants.FLAG_NEGOTIATE_UNICODE) != 0;
		for (int i = 0; i < names.length; i++) {
			int off = fields[i][0];
			int len = fields[i][1];
			sb.append(names[i]).append(" Offset: ").append(Integer.toHexString(off)).append(" Length: ").append(len);
			// A field's value is printed only when non-empty and inside the bytes, so a corrupt
			// offset yields just its header line.
			if (len > 0 && off + len <= rawBytes.length) {
				mb.seek(off);
				byte[] value = mb.readFixedBytes(len);
				sb.append(getLineSeparator()).append("   ");
				// Indices 2 to 4 are domain, user and workstation, shown as text; the responses
				// and session key are shown in hex.
				if (i >= 2 && i <= 4) {
					try {
						sb.append(new String(value, unicode ? utf16Charset : asciiCharset));
					} catch (UnsupportedEncodingException uee) {
						throw new BufferException(1000, uee.getMessage());
					}
				} else {
					sb.append(toHex(value));
				}
			}
			sb.append(getLineSeparator());
		}
		return sb.toString();
	}

	private static byte[] text(String s, boolean unicode) throws BufferException {
		try {
			return s.getBytes(unicode ? utf16Charset : asciiCharset);
		} catch (UnsupportedEncodingException uee) {
			throw new BufferException(1000, uee.getMessage());
		}
	}

	private static byte[] utf16(String s) throws BufferException {
		return text(s, true);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static byte[] hmacMd5(byte[] key, byte[] data) throws BufferException {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key, "HmacMD5"));
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new BufferException(1085, "HmacMD5");
		}
	}

	/** DESL: the 16-byte key padded to 21 bytes, as three DES keys, each encrypting the data. */
	private static byte[] desl(byte[] key16, byte[] data) throws BufferException {
		// The 16-byte hash plus five zero bytes gives 21 bytes, three 7-byte DES keys at offsets
		// 0, 7 and 14.
		byte[] key = new byte[21];
		System.arraycopy(key16, 0, key, 0, 16);
		byte[] out = new byte[24];
		try {
			for (int i = 0; i < 3; i++) {
				Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
				des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey(key, i * 7), "DES"));
				// Each key encrypts the first 8 bytes of data into its own 8-byte slot of the
				// 24-byte result.
				System.arraycopy(des.doFinal(data, 0, 8), 0, out, i * 8, 8);
			}
		} catch (GeneralSecurityException e) {
			throw new BufferException(1087, "DES");
		}
		return out;
	}

	/** Spreads 7 key bytes over 8, leaving the low (parity) bit of each. */
	private static byte[] desKey(byte[] k, int off) {
		// Each output byte takes the next 7 key bits in its high bits; DES uses only those seven
		// bits of each key byte.
		byte[] r = new byte[8];
		r[0] = k[off];
		r[1] = (byte) ((k[off] << 7) | ((k[off + 1] & 0xFF) >>> 1));
		r[2] = (byte) ((k[off + 1] << 6) | ((k[off + 2] & 0xFF) >>> 2));
		r[3] = (byte) ((k[off + 2] << 5) | ((k[off + 3] & 0xFF) >>> 3));
		r[4] = (byte) ((k[off + 3] << 4) | ((k[off + 4] & 0xFF) >>> 4));
		r[5] = (byte) ((k[off + 4] << 3) | ((k[off + 5] & 0xFF) >>> 5));
		r[6] = (byte) ((k[off + 5] << 2) | ((k[off + 6] & 0xFF) >>> 6));
		r[7] = (byte) (k[off + 6] << 1);
		return r;
	}

	/** MD4 (RFC 1320), which the NT password hash is made with. */
	static byte[] md4(byte[] msg) {
		// Pads to a multiple of 64 bytes with room for the 0x80 marker and the 8-byte bit length:
		// 55 bytes fit one block (n 64), 56 need two (n 128).
		int n = ((msg.length + 8) / 64 + 1) * 64;
		byte[] m = new byte[n];
		System.arraycopy(msg, 0, m, 0, msg.length);
		m[msg.length] = (byte) 0x80;
		// Message length in bits, stored low byte first in the last 8 bytes.
		long bits = (long) msg.length * 8;
		for (int i = 0; i < 8; i++) {
			m[n - 8 + i] = (byte) (bits >>> (8 * i));
		}
		int a = 0x67452301, b = 0xefcdab89, c = 0x98badcfe, d = 0x10325476;
		int[] x = new int[16];
		for (int blk = 0; blk < n; blk += 64) {
			for (int i = 0; i < 16; i++) {
				int p = blk + i * 4;
				// Words are read little-endian.
				x[i] = (m[p] & 0xFF) | ((m[p + 1] & 0xFF) << 8) | ((m[p + 2] & 0xFF) << 16) | ((m[p + 3] & 0xFF) << 24);
			}
			int aa = a, bb = b, cc = c, dd = d;
			int[] s1 = { 3, 7, 11, 19 };
			for (int i = 0; i < 16; i++) {
				// Round 1 applies the selection function to the words in order.
				int f = (b & c) | (~b & d);
				int t = Integer.rotateLeft(a + f + x[i], s1[i % 4]);
				a = d; d = c; c = b; b = t;
			}
			int[] s2 = { 3, 5, 9, 13 };
			for (int i = 0; i < 16; i++) {
				// Round 2 visits the words column-wise: i 0, 1, 2, 3, 4 pick words 0, 4, 8, 12, 1.
				int k = (i % 4) * 4 + i / 4;
				int g = (b & c) | (b & d) | (c & d);
				int t = Integer.rotateLeft(a + g + x[k] + 0x5a827999, s2[i % 4]);
				a = d; d = c; c = b; b = t;
			}
			int[] s3 = { 3, 9, 11, 15 };
			int[] order = { 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15 };
			for (int i = 0; i < 16; i++) {
				// Round 3 uses parity over the bit-reversed word order.
				int h = b ^ c ^ d;
				int t = Integer.rotateLeft(a + h + x[order[i]] + 0x6ed9eba1, s3[i % 4]);
				a = d; d = c; c = b; b = t;
			}
			// Adds the block's result to the state from before it.
			a += aa; b += bb; c += cc; d += dd;
		}
		byte[] out = new byte[16];
		int[] st = { a, b, c, d };
		// State words are output little-endian, a first.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				out[i * 4 + j] = (byte) (st[i] >>> (8 * j));
			}
		}
		return out;
	}
}
