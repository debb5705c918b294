package com.welrovo.jdbc.mongodb.util;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Windows Data Protection API (DPAPI) Crypto utility class for Java.
 *
 * <p>This class provides methods to encrypt and decrypt data using the Windows
 * DPAPI cryptographic services.
 *
 * <pre>{@code
 * DpapiCrypto crypto = new DpapiCrypto();
 *
 * // Encrypt and decrypt raw bytes
 * byte[] encrypted_data = crypto.protectBytes (data, null);
 * byte[] decrypted_data = crypto.unprotectBytes (encrypted_data, null);
 *
 * // Encrypt and decrypt text values
 * String encrypted_string = crypto.protect ("Hello, world!",
 *    StandardCharsets.UTF_8, null);
 * String decrypted_string = crypto.unprotect (encrypted_string,
 *    StandardCharsets.UTF_8, null);
 * }</pre>
 */
public class DpapiCrypto
{
    /**
     * Scope values for data protection.
     */
    public enum Scope
    {
        /** Data is protected for the current user account. */
        CURRENT_USER(0),
        /** Data is protected for the local machine. */
        LOCAL_MACHINE(1);

        private final int value;

        Scope(int value)
        {
            this.value = value;
        }

        /**
         * Gets the integer value corresponding to this scope.
         *
         * @return The integer value of this scope
         */
        public int getValue()
        {
            return value;
        }
    }

    /**
     * Flag for CryptProtectData/CryptUnprotectData when data protection is for
     * local machine. Without this flag, data uses current user scope.
     */
    private static final int LOCAL_MACHINE_FLAG = 0x4;

    /**
     * Flag for CryptProtectData/CryptUnprotectData to prevent UI prompts.
     */
    private static final int UI_FORBIDDEN_FLAG = 0x1;

    /**
     * Maximum length of the byte array passed to {@link #protectBytes}.
     *
     * <p>Value: 131,072</p>
     */
    public static final int MAX_VALUE_LENGTH = 128 * 1024;

    /**
     * Maximum length of the raw encrypted bytes passed to {@link #unprotectBytes}.
     *
     * <p>Value: 262,144</p>
     */
    public static final int MAX_ENCRYPTED_LENGTH = 2 * MAX_VALUE_LENGTH;

    /**
     * Maximum length in bytes for optional entropy used during encryption.
     *
     * <p>The same entropy must be passed to {@link #unprotect} and
     * {@link #unprotectBytes} to decrypt the data.</p>
     *
     * <p>Value: 256 bytes</p>
     */
    public static final int MAX_ENTROPY_LENGTH = 256;

    // Configurable scope - defaults to CURRENT_USER
    private Scope scope;

    // JNA interface for Windows Crypt32 library
    interface Crypt32Library extends Library
    {
        /**
         * Loaded when the interface is first initialized; on failure the RuntimeException surfaces
         * as ExceptionInInitializerError on first use.
         */
        Crypt32Library INSTANCE = load();

        static Crypt32Library load()
        {
            try
            {
                return Native.load("Crypt32", Crypt32Library.class);
            }
            catch (UnsatisfiedLinkError e)
            {
                throw new RuntimeException("Failed to load Crypt32.dll. DPAPI is only available on Windows. " + e.getMessage());
            }
        }

        /**
         * JNA maps arguments by position, so the order must match the native signature.
         */
        boolean CryptProtectData(DataBlob pDataIn, String szDataDescr, DataBlob pOptionalEntropy, Pointer pvReserved, Pointer pPromptStruct,
                                 WinDef.DWORD dwFlags, DataBlob pDataOut);

        boolean CryptUnprotectData(DataBlob pDataIn, PointerByReference ppszDataDescr, DataBlob pOptionalEntropy, Pointer pvReserved, Pointer pPromptStruct,
                                   WinDef.DWORD dwFlags, DataBlob pDataOut);
    }

    // JNA interface for Windows Kernel32 library
    interface Kernel32Library extends Library
    {
        Kernel32Library INSTANCE = load();

        static Kernel32Library load()
        {
            try
            {
                return Native.load("kernel32", Kernel32Library.class);
            }
            catch (UnsatisfiedLinkError e)
            {
                throw new RuntimeException("Failed to load kernel32.dll. DPAPI is only available on Windows. " + e.getMessage());
            }
        }

        Pointer LocalFree(Pointer hMem);
    }

    // DATA_BLOB structure for DPAPI
    public static class DataBlob extends Structure implements AutoCloseable
    {
        public WinDef.DWORD cbData;
        public Pointer pbData;
        /**
         * systemAllocated means pbData was filled by the API and must be released with LocalFree;
         * memory means JNA-owned memory. A blob has one or the other, never both.
         */
        private boolean systemAllocated = false;
        private Memory memory = null;

        public DataBlob()
        {
            super();
        }

        public DataBlob(byte[] data)
        {
            super();
            // Null or empty input gives a zero length and a null pointer.
            if (data != null && data.length > 0)
            {
                this.cbData = new WinDef.DWORD(data.length);
                this.memory = new Memory(data.length);
                this.pbData = memory;
                this.pbData.write(0, data, 0, data.length);
            }
            else
            {
                this.cbData = new WinDef.DWORD(0L);
                this.pbData = Pointer.NULL;
            }
        }

        public void markSystemAllocated()
        {
            // Validate that JNA Memory hasn't been allocated
            // DATA_BLOB should have either JNA or system-allocated memory, not both
            if (this.memory != null) {
                throw new IllegalStateException(
                    "Cannot mark as system-allocated: JNA memory is already allocated. " +
                    "DATA_BLOB should have either JNA or system-allocated memory, not both.");
            }
            this.systemAllocated = true;
        }

        @Override
        protected List<String> getFieldOrder()
        {
            // JNA lays out fields in this order, which must match DATA_BLOB: length first, then
            // pointer.
            return Arrays.asList("cbData", "pbData");
        }

        public byte[] getData()
        {
            if (pbData == null || cbData.intValue() == 0)
            {
                return new byte[0];
            }
            // The bytes are copied into a Java array; callers return this result before close
            // frees the native memory.
            return pbData.getByteArray(0, cbData.intValue());
        }

        @Override
        public void close()
        {
            // Clean up memory based on allocation type
            if (systemAllocated && pbData != null && pbData != Pointer.NULL)
            {
                // System-allocated memory - must call LocalFree
                Pointer ret = Kernel32Library.INSTANCE.LocalFree(pbData);
                // Cleared before the result is checked, so a second close does not free the memory
                // again.
                systemAllocated = false;
                // LocalFree returns NULL on success.
                if (ret != null)
                {
                    // If LocalFree failed, memory would be leaked
                    throw new RuntimeException("LocalFree did not return NULL, possible memory leak.");
                }
            }
            else if (memory != null)
            {
                // JNA Memory - freed when closed
                memory.close();
            }
            // If neither system-allocated nor JNA memory, nothing to free

            // Clear all references
            pbData = Pointer.NULL;
            // Dropping the reference makes a repeated close a no-op.
            memory = null;
        }
    }

    /**
     * Checks if the current operating system is Windows.
     *
     * @return true if running on Windows, false otherwise
     */
    private static boolean isWindows()
    {
        String osName = System.getProperty("os.name");
        return osName != null && osName.toLowerCase().startsWith("windows");
    }

    /**
     * Validates that the current operating system is Windows.
     * Throws an exception if not running on Windows.
     *
     * @throws RuntimeException if not running on Windows
     */
    private static void requireWindows()
    {
        if (!isWindows())
        {
            String osName = System.getProperty("os.name");
            throw new RuntimeException(
                "DPAPI is only supported on Windows. Current OS: " + osName);
        }
    }

    /**
     * Contructs a new cryto object with default scope as CURRENT_USER
     */
    public DpapiCrypto()
    {
        // Fails on construction on other systems, before any native library is loaded.
        requireWindows();
        this.scope = Scope.CURRENT_USER;
    }

    /**
     * Contructs a new crypto object with specified scope
     *
     * @param scope The scope of the data protection
     */
    public DpapiCrypto(Scope scope)
    {
        requireWindows();
        // A null scope is treated as CURRENT_USER, because only LOCAL_MACHINE adds a flag.
        this.scope = scope;
    }

    /**
     * Gets the current scope setting.
     *
     * @return The current scope (CURRENT_USER or LOCAL_MACHINE)
     */
    public Scope getScope()
    {
        return scope;
    }

    /**
     * Sets the scope for this DpapiCrypto instance.
     *
     * <p>Changing the scope affects future encryption and decryption operations.</p>
     *
     * @param scope The new scope (CURRENT_USER or LOCAL_MACHINE)
     */
    public void setScope(Scope scope)
    {
        this.scope = scope;
    }

    /**
       * Encrypts the specified byte array with Windows DPAPI encryption.
       *
       * <p>An optional entropy value may be given; the same value
       * must be passed to decrypt the data in the unprotect methods.
       *
       * @param dataToEncrypt The byte array to encrypt (must not be null or empty)
       * @param optionalEntropy The optional byte array used to increase the security
       * of the encryption (maximum length of 256 bytes)
       * @return The encrypted data as byte array
       * @throws DataException if dataToEncrypt is null/empty or too long, entropy exceeds
       * MAX_ENTROPY_LENGTH, or encryption fails
       */
    public byte[] protectBytes(byte[] dataToEncrypt, byte[] optionalEntropy)
        throws DataException
    {
        // Validate value to encrypt
        if (dataToEncrypt == null || dataToEncrypt.length == 0)
        {
            throw new DataException(1000, "Value to encrypt cannot be null or empty");
        }
        // The limit applies to the byte length after any charset conversion.
        if (dataToEncrypt.length > MAX_VALUE_LENGTH)
        {
            throw new DataException(1000, "Value to encrypt exceeds maximum length of " + MAX_VALUE_LENGTH + " characters");
        }

        // Validate optional entropy
        if (optionalEntropy != null && optionalEntropy.length == 0)
        {
            // Empty entropy is treated as none, so null and empty entropy decrypt the same data.
            optionalEntropy = null;
        }
        if (optionalEntropy != null && optionalEntropy.length > MAX_ENTROPY_LENGTH)
        {
            throw new DataException(1000, "Entropy exceeds maximum length of " + MAX_ENTROPY_LENGTH + " bytes");
        }

        // Create input data blob
        try (DataBlob dataIn = new DataBlob(dataToEncrypt))
        {
            // Create output data blob
            try (DataBlob dataOut = new DataBlob())
            {
                // Create entropy blob if needed
                try (DataBlob entropyBlob = (optionalEntropy != null) ? new DataBlob(optionalEntropy) : null)
                {
                    // Perform encryption
                    int flags = UI_FORBIDDEN_FLAG;
                    // UI prompts are always forbidden; local machine scope only adds a flag.
                    if (scope == Scope.LOCAL_MACHINE)
                    {
                        flags |= LOCAL_MACHINE_FLAG;
                    }

                    // The output buffer is allocated by the API, so dataOut must be freed with
                    // LocalFree.
                    boolean success = Crypt32Library.INSTANCE.CryptProtectData(dataIn, "Java DPAPI Encryption", entropyBlob, null, // pvReserved
                                                                               null, // pPromptStruct
                                                                               new WinDef.DWORD(flags), dataOut);

                    if (!success)
                    {
                        throw new DataException(1000, "CryptProtectData failed. Error code: " + Native.getLastError());
                    }

                    // Mark as system-allocated so LocalFree() will be called during cleanup
                    dataOut.markSystemAllocated();

                    // Return encrypted data
                    return dataOut.getData();
                }
            }
        }
    }

    /**
       * Encrypts the specified string value with Windows DPAPI encryption.
       *
       * <p>This method uses the passed-in {@link Charset} to convert the input string into a
       * byte array, then encrypts it with an optional entropy value.
       * <p>The same entropy value and {@link Charset} must be used to decrypt the data
       * in the unprotect methods.
       *
       * @param valueToEncrypt The string value to encrypt
       * @param charset The {@link Charset} used to convert the string into a byte array.
       * The same {@link Charset} must be used for decryption
       * @param optionalEntropy The optional byte array used to increase the security
       * of the encryption (maximum length of 256 bytes)
       * @return The encrypted data as Base64 string
       * @throws DataException if valueToEncrypt is null/empty, entropy exceeds
       * MAX_ENTROPY_LENGTH, or encryption fails
       */
    public String protect(String valueToEncrypt, Charset charset, byte[] optionalEntropy)
        throws DataException
    {
        // Validate value to encrypt
        if (valueToEncrypt == null || valueToEncrypt.isEmpty())
        {
            throw new DataException(1000, "Value to encrypt cannot be null or empty");
        }

        // Convert input string to byte array
        byte[] dataToEncrypt = valueToEncrypt.getBytes(charset);

        // Encrypt the bytes
        byte[] encryptedData = protectBytes (dataToEncrypt, optionalEntropy);

        // Encode to Base64
        return Base64.getEncoder().encodeToString(encryptedData);
    }

    /**
       * Decrypts the specified byte array with Windows DPAPI encryption.
       *
       * @param dataToDecrypt The byte array to decrypt (must not be null or empty)
       * @param optionalEntropy The optional byte array used to increase the security
       * of the encryption (must be the same entropy used during the encryption phase)
       * @return The decrypted data as a byte array
       * @throws DataException if dataToDecrypt is null/empty or too long, entropy exceeds
       * MAX_ENTROPY_LENGTH, or decryption fails
       */
    public byte[] unprotectBytes(byte[] dataToDecrypt, byte[] optionalEntropy)
        throws DataException
    {
        // Validate encrypted data
        if (dataToDecrypt == null || dataToDecrypt.length == 0)
        {
            throw new DataException(1000, "Encrypted value cannot be null or empty");
        }
        if (dataToDecrypt.length > MAX_ENCRYPTED_LENGTH)
        {
            throw new DataException(1000, "Encrypted value exceeds maximum length of " + MAX_ENCRYPTED_LENGTH + " characters");
        }

        // Validate optional entropy
        if (optionalEntropy != null && optionalEntropy.length == 0)
        {
            optionalEntropy = null;
        }
        if (optionalEntropy != null && optionalEntropy.length > MAX_ENTROPY_LENGTH)
        {
            throw new DataException(1000, "Entropy exceeds maximum length of " + MAX_ENTROPY_LENGTH + " bytes");
        }

        // Every failure below, including the DataExceptions raised inside, is rethrown as a
        // generic "Decryption failed" with the original as its cause.
        try
        {
            // Create input data blob
            try (DataBlob dataIn = new DataBlob(dataToDecrypt))
            {
                // Create output data blob
                try (DataBlob dataOut = new DataBlob())
                {
                    // Create entropy blob if needed
                    try (DataBlob entropyBlob = (optionalEntropy != null) ? new DataBlob(optionalEntropy) : null)
                    {
                        // Perform decryption
                        int flags = UI_FORBIDDEN_FLAG;
                        if (scope == Scope.LOCAL_MACHINE)
                        {
                            flags |= LOCAL_MACHINE_FLAG;
                        }

                        boolean success = Crypt32Library.INSTANCE.CryptUnprotectData(dataIn, null, // ppszDataDescr
                                                                                     entropyBlob, null, // pvReserved
                                                                                     null, // pPromptStruct
                                                                                     new WinDef.DWORD(flags), dataOut);

                        if (!success)
                        {
                            throw new DataException(1000, "CryptUnprotectData failed. Error code: " + Native.getLastError());
                        }

                        // Mark as system-allocated so LocalFree() will be called during cleanup
                        dataOut.markSystemAllocated();

                        // Return decrypted data as bytes
                        return dataOut.getData();
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new DataException (e, 1000, "Decryption failed");
        }
    }

    /**
       * Decrypts the specified Base64 encoded value with Windows DPAPI encryption.
       *
       * @param base64EncryptedValue The Base64 encoded value to decrypt
       * @param charset The {@link Charset} used to convert the decrypted bytes into a string.
       * The same {@link Charset} as for encryption must be used
       * @param optionalEntropy The optional byte array used to increase the security
       * of the encryption (must be the same entropy used during the encryption phase)
       * @return The decrypted string value
       * @throws DataException if base64EncryptedValue is null/empty, entropy exceeds
       * MAX_ENTROPY_LENGTH, Base64 decoding fails, or decryption fails
       */
    public String unprotect(String base64EncryptedValue, Charset charset, byte[] optionalEntropy)
       throws DataException
    {
        // Validate encrypted data
        if (base64EncryptedValue == null || base64EncryptedValue.isEmpty())
        {
            throw new DataException(1000, "Encrypted value cannot be null or empty");
        }

        // Decode from Base64
        byte[] encryptedData = null;
        try
        {
            // The basic Base64 decoder rejects line breaks and URL-safe characters.
            encryptedData = Base64.getDecoder().decode(base64EncryptedValue);
        }
        catch (IllegalArgumentException iae)
        {
            throw new DataException (iae, 1000, "Invalid Base64 value for encrypted data");
        }

       // Decrypt the bytes
       byte[] decryptedData = unprotectBytes(encryptedData, optionalEntropy);

       // Extract result string
       return (new String (decryptedData, charset));
    }
}
