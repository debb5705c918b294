/*
 * Defines the contract for converting between Java chars or strings and encoded bytes, and picks
 * an implementation for a charset name from a bundled properties table. Each instance keeps
 * byteBuffer and charBuffer scratch arrays that subclasses grow and reuse across calls, plus
 * one-slot caches holding a Decoder and an Encoder that callers take and hand back.
 * createConverter maps a name through alias, "CP" and numeric rules to a converter type and then
 * instantiates it.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

/**
 * Methods that perform character conversions - converting to and from Java strings and character arrays and to and
 * from byte arrays. Provides access to double-size and double-length byte streams, and transliterating reader
 * implementations.
 */
public abstract class CharsetConverter {

	abstract public boolean isSingleByte();

	abstract public int getMaxBytesPerChar();

	abstract public int getMaxCharsPerByte();

	// Conversion Methods
	abstract public byte[] encode(char[] chars, int charOffset, int charLength) throws DataException;

	abstract public int encodeInto(char[] chars, int charOffset, int charLength, byte[] bytes, int byteOffset)
			throws DataException;

	abstract public byte[] encodeString(String string) throws DataException;

	abstract public int encodeStringInto(String string, byte[] bytes, int byteOffset) throws DataException;

	abstract public byte[] encodeWithLength(String string, int[] byteLength) throws DataException;

	abstract public void transferBytes(InputStream input, int length, OutputStream output) throws DataException;

	abstract public void encodeChars(Reader input, int length, OutputStream output) throws DataException;

	abstract public String decode(byte[] bytes, int byteOffset, int byteLen) throws DataException;

	abstract public int decodeInto(byte[] bytes, int byteOffset, int byteLen, char[] chars, int charOffset)
			throws DataException;

	abstract public String decodePadded(byte[] bytes, int byteOffset, int byteLen, int stringLen) throws DataException;

	protected CharsetConverter() {
		try {
			// throwOnInvalidData is static, so every new converter resets it for the whole
			// process: true, unless the system property allowExceptionForInvalidEncodedData equals
			// "false" in any case. If the privileged lookup fails, the Throwable is swallowed and
			// the flag stays true.
			throwOnInvalidData = true;
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					String allowExceptionForInvalidEncodedData = System
							.getProperty("allowExceptionForInvalidEncodedData");
					if (allowExceptionForInvalidEncodedData != null
							&& allowExceptionForInvalidEncodedData.equalsIgnoreCase("false")) {
						throwOnInvalidData = false;
					}
					return null;
				}
			});
		} catch (Throwable e) {
		}
	}

	/**
	 * Zero-length initial buffers, so the first capacity check for any positive size allocates.
	 */
	static final char[] EMPTY_CHARS = {};
	static final byte[] EMPTY_BYTES = {};
	static boolean throwOnInvalidData;

	public static String EMPTY_STRING = "";
	/**
	 * chunkSize is the piece size used by stream-copying loops in subclasses. defaultChunkSize is
	 * the size resetBuffers asks for.
	 */
	protected int chunkSize = 256;
	private static int defaultChunkSize = 256;
	protected byte[] byteBuffer = EMPTY_BYTES; // Allocate new byte array when needed
	protected char[] charBuffer = EMPTY_CHARS;

	/**
	 * Each char from the decoding reader becomes its low 8 bits as one byte. The reader passes
	 * through the shared reader field, which the anonymous stream copies at once, and that handoff
	 * is why the method is synchronized.
	 */
	public synchronized InputStream getExpandingInputStream(InputStream input) throws DataException {
		reader = getDecodingReader(input);
		InputStream result = new InputStream() {
			private Reader source = reader;
			private char[] chars;

			public int read() throws IOException {
				int value = source.read();
				if (value == -1)
					return -1;
				return value & 0xff;
			}

			public int read(byte[] bytes, int index, int length) throws IOException {
				if (chars == null || chars.length < length) {
					chars = new char[length];
				}
				int count = source.read(chars, 0, length);
				if (count == -1 || count == 0) {
					return count;
				}
				for (int i = 0; i < count; i++) {
					bytes[i + index] = (byte) chars[i];
				}
				return count;
			}

			public void close() throws IOException {
				source.close();
			}
		};
		return result;
	};

	abstract public Reader getDecodingReader(InputStream inStream) throws DataException;

	abstract public InputStream getDoublingInputStream(InputStream dataSource, int bytesRemaining)
			throws DataException;

	/**
	 * Only grows the buffers and never shrinks ones already larger.
	 */
	public void resetBuffers() {
		ensureCapacity(defaultChunkSize);
	}

	/**
	 * Needs bytesPerChar times charCount bytes, so 100 chars at 3 bytes each need 300. A maximum
	 * of 0 counts as 1, and a new array drops the old contents.
	 */
	public void ensureByteCapacity(int charCount) {
		int bytesPerChar = getMaxBytesPerChar();
		if (bytesPerChar == 0)
			bytesPerChar = 1;
		if (bytesPerChar * charCount > byteBuffer.length)
			byteBuffer = new byte[bytesPerChar * charCount];
	}

	/**
	 * The length check uses byteCount itself, but the new array is charsPerByte times larger, so
	 * 100 at 2 chars per byte allocates 200.
	 */
	public void ensureCharCapacity(int byteCount) {
		if (byteCount > charBuffer.length) {
			int charsPerByte = getMaxCharsPerByte();
			if (charsPerByte == 0)
				charsPerByte = 1;
			charBuffer = new char[charsPerByte * byteCount];
		}
	}

	/**
	 * size serves as both a char count and a byte count, so one call sizes both buffers for a
	 * one-to-one converter.
	 */
	public void ensureCapacity(int size) {
		ensureCharCapacity(size);
		ensureByteCapacity(size);
	}

	/**
	 * Returns the live array. A later growth replaces it, so a reference kept by the caller can go
	 * stale.
	 */
	public byte[] getByteBuffer() {
		return byteBuffer;
	}

	/**
	 * Rounds up to a multiple of 256, so 300 gives 512 and 256 stays 256. Old contents are not
	 * kept.
	 */
	public byte[] growByteBuffer(int newSize) {
		if (byteBuffer.length < newSize)
			byteBuffer = new byte[(newSize + 255) & 0xffffff00];
		return byteBuffer;
	}

	public char[] getCharBuffer() {
		return charBuffer;
	}

	/**
	 * Cuts at the first space, then tab, then '#', so "Cp1252 # x" becomes "Cp1252".
	 */
	private static String stripComment(String data) {
		int index = data.indexOf(' ');
		if (index != -1) {
			data = data.substring(0, index);
		}
		index = data.indexOf('\t');
		if (index != -1) {
			data = data.substring(0, index);
		}
		index = data.indexOf('#');
		if (index != -1) {
			data = data.substring(0, index);
		}
		return data;
	}

	/**
	 * True only when every char is '0' to '9', and also true for an empty string.
	 */
	private static boolean isNumeric(String value) {
		int length = value.length();
		for (int i = 0; i < length; i++) {
			char ch = value.charAt(i);
			if (ch < '0')
				return false;
			if (ch > '9')
				return false;
		}
		return true;
	}

	/**
	 * Loaded on the first createConverter call and kept for the life of the class.
	 */
	private static Properties transliterationProps;

	@Deprecated
	public static CharsetConverter getConverter(String charsetName, Properties connectionProps) throws DataException {
		return createConverter(charsetName, connectionProps);
	}

	public static CharsetConverter createConverter(String charsetName, Properties connectionProps)
			throws DataException {
		// For Charset name X, Use propertyName "translit.name.X" to find converter
		// class name
		// For Charset name X, Use propertyName "translit.type.X" to find connector
		// type (class or table)
		// For Charset name X, Use propertyName "translit.alias.X" to find a charset
		// alias for that Charset
		// For CHarset name X, if the fetch for the name.X or type.X fails, use the
		// charsetName as is.

		if (transliterationProps == null) {
			PropertiesLoader pl = new PropertiesLoader(ResourceAnchor.class, "transliteration.properties");
			transliterationProps = pl.loadProperties();
		}

		// If the VM converter for MS932 cannot be built, the name falls back to "932", which the
		// numeric rule below turns into "Cp932" unless an alias exists.
		if (charsetName.equalsIgnoreCase("VMMS932")) {
			try {
				return new VmConverter("MS932");
			} catch (DataException e) {

				charsetName = "932";
			}

		}

		// Only the alias key is upper-cased. The later name and type lookups use the mapped value
		// exactly as spelled.
		String charSetAlias = transliterationProps.getProperty("translit.alias." + charsetName.toUpperCase());
		String charsetNameMappedValue;
		if (charSetAlias != null) {
			charsetNameMappedValue = stripComment(charSetAlias);
		} else {
			// The "CP" test is case-sensitive: "CP037" becomes "Cp037", "1252" becomes "Cp1252",
			// and other names pass unchanged.
			if (charsetName.startsWith("CP"))
				charsetNameMappedValue = "Cp" + charsetName.substring(2);
			else {
				if (isNumeric(charsetName)) {
					charsetNameMappedValue = "Cp" + charsetName;
				} else {
					charsetNameMappedValue = charsetName;
				}
			}
		}

		// Used only when the table has no translit.type entry. Exact names ASCII, UCS2 and UTF8
		// get built-in converters, and anything else falls to VM.
		String defaultConverterType = "VM";
		if (charsetNameMappedValue.equals("ASCII"))
			defaultConverterType = "ASCII";
		if (charsetNameMappedValue.equals("UCS2"))
			defaultConverterType = "UCS2";
		if (charsetNameMappedValue.equals("UTF8"))
			defaultConverterType = "UTF8";

		String translitName = transliterationProps.getProperty("translit.name." + charsetNameMappedValue);
		String translitType = transliterationProps.getProperty("translit.type." + charsetNameMappedValue);

		// connectionProps is read only when the mapped name is Cp300, and this setting overrides
		// the table with a VM converter of that name.
		if ("Cp300".equalsIgnoreCase(charsetNameMappedValue) && "true".equalsIgnoreCase(
				connectionProps.getProperty("USEVMFOR300CHARSET"))) {
			translitName = charsetNameMappedValue;
			translitType = "VM";

		}

		if (translitName == null)
			translitName = charsetNameMappedValue;
		if (translitType == null)
			translitType = defaultConverterType;

		// Both table types load a table named translitName plus ".t".
		if ("TABLE".equalsIgnoreCase(translitType)) {
			String tableName = translitName + ".t";
			return new TableConverter(tableName);
		}
		if ("ICU_TABLE".equalsIgnoreCase(translitType)) {
			String tableName = translitName + ".t";
			return new IcuTableConverter(tableName);
		}
		// Instantiated through its no-argument constructor. A missing class gives 1006, and any
		// other failure, including a failed cast, gives 1010.
		if ("CLASS".equalsIgnoreCase(translitType)) {
			try {
				Class cls = Class.forName(translitName);
				return (CharsetConverter) cls.newInstance();
			} catch (ClassNotFoundException e) {
				throw new DataException(1006, translitName);
			} catch (Exception e) {
				throw new DataException(1010, translitName);
			}
		}
		if ("FORCEVM".equalsIgnoreCase(translitType)) {
			return new VmConverter(translitName);
		}
		if ("VM".equalsIgnoreCase(translitType)) {
			return new VmConverter(translitName);
		}
		if ("ASCII".equalsIgnoreCase(translitType)) {
			return new AsciiConverter();
		}
		if ("UCS2".equalsIgnoreCase(translitType)) {
			return new Ucs2Converter();
		}
		if ("UTF8".equalsIgnoreCase(translitType)) {
			return new Utf8Codec();
		}

		// Reached only when the type matches none of the names above.
		throw new DataException(1004);
	}

	private Reader reader;

	protected abstract Decoder createDecoder() throws DataException;

	protected abstract Encoder createEncoder() throws DataException;

	protected Decoder decoder = null;

	/**
	 * Hands out the cached instance and empties the slot, so two callers never get the same one,
	 * and creates a fresh one when the slot is empty. setDecoder returns one to the slot and
	 * replaces whatever was there.
	 */
	public Decoder takeDecoder() throws DataException {
		synchronized (this) {
			if (decoder == null)
				return createDecoder();
			Decoder temp = decoder;
			decoder = null;
			return temp;
		}
	}

	public void setDecoder(Decoder newDecoder) {
		synchronized (this) {
			decoder = newDecoder;
		}
	}

	protected Encoder encoder = null;

	/**
	 * Same one-slot take and return scheme as the decoder.
	 */
	public Encoder takeEncoder() throws DataException {
		synchronized (this) {
			if (encoder == null)
				return createEncoder();
			Encoder temp = encoder;
			encoder = null;
			return temp;
		}
	}

	public void setEncoder(Encoder newEncoder) {
		synchronized (this) {
			encoder = newEncoder;
		}
	}

	/** Same as decode: byteLen bytes from byteOffset as text. */
	public String toText(byte[] bytes, int byteOffset, int byteLen) throws BufferException {
		// A BufferException passes through unchanged, and any other DataException is wrapped with
		// its error number and parameters.
		try {
			return decode(bytes, byteOffset, byteLen);
		} catch (BufferException e) {
			throw e;
		} catch (DataException e) {
			throw new BufferException(e, e.getErrorNumber(), e.getParameters());
		}
	}
}
