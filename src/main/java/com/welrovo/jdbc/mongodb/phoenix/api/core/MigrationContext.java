/*
 * Holds one response body, from an HTTP entity or from writes through getOutputStream, and replays
 * it as an InputStream. Content stays in a byte array below BUFFER_THRESHOLD. When file storage is
 * enabled, larger content spills to a temp file, which can be AES-encrypted with a per-instance
 * key and IV made on first use. Data enters once: readResponse, a read, skip or available, or
 * closing the writer clears writable, so later writes fail. The stored bytes keep their content
 * encoding and are decoded on the way out, whether by the current stream, rewind, read-only copies
 * that share the same storage, or getBytes.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.CloseableHttpResponse;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.util.ByteArrayPool;
import com.welrovo.jdbc.mongodb.util.TempFileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MigrationContext extends InputStream implements
ResponseHandler<CloseableHttpResponse> {
	
	/**
     * InputStream for entities sent back from the server.
     */
    private InputStream stream;

    /**
     * Content encoding of the stream.
     */
    private ContentEncoding encoding;

    /**
     * Indicates whether the response stream is stored in a file or a byte array.
     */
    private boolean storedInFile = false;

    /**
     * Stores the temporary file that holds the stream, if storedInFile is true.
     */
    private TempFile tempFile = null;
    
    /**
     * Stores the raw content of the response. (The encoding is stored separately.)  A
     * null value here means that nothing is buffered, and stored in a separate file.
     */
    private byte[] bufferedBytes = null;

    /**
     * Length of the response.
     */
    private long length;

    /**
     * Indicates whether the stream is still writable.
     */
    private boolean writable;

    /**
     * Set when the response entity is a file-backed StreamSource.
     */
    private StreamSource fileEntity = null;
    
    /**
     * Key followed by IV for encrypting the temp file; empty until first used,
     * null when encryption is off.
     */
    private byte[] cipherKey;

    /**
     * 1024 * 1024 * 2 = 2,097,152 bytes. readResponse keeps a body in memory only when its first
     * read comes back shorter than this, and SpillOutputStream spills once a write would push the
     * buffered total past it.
     */
    static final int BUFFER_THRESHOLD = 1024 * 1024 * 2; // 2mb

    /**
     * Creates a new response.
     * @param storeInFile Set to true if this response should be backed by a temp file when the
     * 		data goes beyond a certain size.
     */
    public MigrationContext(boolean storeInFile, boolean encrypt) {
        writable = true;
        // The flag only permits spilling at this point; readResponse and SpillOutputStream set it
        // back to false when the content ends up in memory.
        if (storeInFile) {
            storedInFile = true;
        }

        if (encrypt) {
            // An empty array means encryption is on but no key exists yet. createCipher fills it
            // on its first call, so the cipher that writes the temp file and every later one that
            // reads it use the same key.
            cipherKey = new byte[0]; // this is not null, we'll initialize it as soon as we write
        } else {
            cipherKey = null;
        }
    }
    /**
     * Creates a new response containing the given bytes.
     * @param bufferedBytes Response bytes.  The caller may not modify or resize this array.
     */
    public MigrationContext(byte[] bufferedBytes) {
        // The array is kept by reference and read directly with IDENTITY encoding; writable is
        // false, so getOutputStream fails on this instance.
        stream = new ByteArrayInputStream(bufferedBytes);
        encoding = ContentEncoding.IDENTITY;
        storedInFile = false;
        tempFile = null;
        this.bufferedBytes = bufferedBytes;
        length = this.bufferedBytes.length;
        cipherKey = null;
        writable = false;
    }

    /**
     * Creates a read-only duplicate that shares the stored data and is rewound to the start.
     */
    public MigrationContext copy() {
        return new MigrationContext(this);
    }

    /**
     * Storage, encoding and cipherKey are shared by reference, so the copy reads the same array or
     * decrypts the same temp file with the same key; rewind then gives it a stream of its own
     * starting at byte 0.
     */
    private MigrationContext(MigrationContext original) {
        encoding = original.encoding;
        storedInFile = original.storedInFile;
        tempFile = original.tempFile;
        bufferedBytes = original.bufferedBytes;
        length = original.length;
        fileEntity = original.fileEntity;
        cipherKey = original.cipherKey;
        writable = false;
        rewind();
    }
    
    /**
     * Picks one of four storage paths: no entity gives an empty buffer, a file-backed StreamSource
     * is used in place, and otherwise a first chunk of up to BUFFER_THRESHOLD bytes decides
     * between memory and a temp file.
     */
    public CloseableHttpResponse readResponse(HttpResponse res) throws IOException {
        writable = false;
        encoding = ContentEncoding.fromResponse(res);
        byte[] buffered;
        InputStream toClose = null;
        if (res.getEntity() == null) {
            buffered = ByteArrayPool.EMPTY;
        } else if ((res.getEntity() instanceof StreamSource) && (((StreamSource) res.getEntity()).getFile() != null)) {
            fileEntity = (StreamSource) res.getEntity();
            buffered = null;
        } else {
            toClose = res.getEntity().getContent();
            // The branches below treat a result shorter than BUFFER_THRESHOLD as the whole body
            // and only go back to the entity for more when this chunk is full.
            buffered = StringUtils.readBytes(toClose, new byte[BUFFER_THRESHOLD]);
        }

        if (fileEntity != null) {
            stream = encoding.decode(fileEntity.getContent());
            tempFile = new TempFile(fileEntity.getFile());
            storedInFile = true;
            length = tempFile.length();
        } else if (buffered.length < BUFFER_THRESHOLD) {
            // We've got enough room to store just the bytes.
            storedInFile = false;
            bufferedBytes = buffered;
            if (toClose != null) {
                toClose.close();
            }
        } else if (!storedInFile) {
            // This is too big for just a byte buffer.  Let's try reading the whole thing.
            byte[] remainder = StringUtils.readBytes(toClose, null);
            // Example: a full first chunk of 2,097,152 bytes plus a 500,000-byte remainder gives a
            // 2,597,152-byte array, all held in memory because spilling was not enabled.
            StringUtils.closeQuietly(toClose);
            bufferedBytes = new byte[buffered.length + remainder.length];
            System.arraycopy(buffered, 0, bufferedBytes, 0, buffered.length);
            System.arraycopy(remainder, 0, bufferedBytes, buffered.length, remainder.length);
        } else {
            // Too big, need to put it in a temp file.
            tempFile = new TempFile(TempFileUtil.createTempFile("page"));
            // The chunk already read is written first, then the rest of the entity is copied in
            // BUFFER_THRESHOLD pieces. Closing the cipher stream writes its final padded block
            // before the file length is taken below.
            try (OutputStream out = tempFile.getOutputStream()) {
                try (OutputStream stream = cipherKey == null ? out : new CipherOutputStream(out, createCipher(true))) {
                    stream.write(buffered);
                    byte[] buf = new byte[BUFFER_THRESHOLD];
                    int r = toClose.read(buf);
                    while (r > 0) {
                        stream.write(buf, 0, r);
                        r = toClose.read(buf);
                    }
                    StringUtils.closeQuietly(toClose);
                }
            }
            // This is the stored file size, so with encryption it includes the CBC padding up to a
            // 16-byte multiple, and it counts encoded rather than decoded bytes.
            length = tempFile.length();

            InputStream s = tempFile.openInputStream(true);
            if (cipherKey != null) {
                s = new CipherInputStream(s, createCipher(false));
            }
            this.stream = encoding.decode(s);
        }

        // Both in-memory paths end here. An empty body skips decode, so an empty response with a
        // content encoding still reads as zero bytes.
        if (bufferedBytes != null) {
            if (bufferedBytes.length > 0) {
                stream = encoding.decode(new ByteArrayInputStream(bufferedBytes));
            } else {
                stream = new ByteArrayInputStream(bufferedBytes);
            }
            length = bufferedBytes.length;
        }
        // The caller must pass a CloseableHttpResponse; any other HttpResponse fails this cast.
        return (CloseableHttpResponse) res;
    }

    /**
     * Gets an OutputStream which can be used to write the data of this response.
     */
    public OutputStream getOutputStream() throws IOException {
        // Each call returns a new writer whose constructor discards any earlier buffered content.
        if (writable) {
            return new SpillOutputStream();
        } else {
            throw alreadyReadException();
        }
    }

    private class SpillOutputStream extends OutputStream {
        private OutputStream delegate = null;

        /**
         * Written data is stored as given, so IDENTITY keeps rewind and getBytes from decoding it
         * later.
         */
        private SpillOutputStream() {
            bufferedBytes = new byte[0];
            encoding = ContentEncoding.IDENTITY;
        }

        @Override
		public void write(byte[] b, int off, int len) throws IOException {
            if (!writable) {
                throw alreadyReadException();
            }
            if (delegate != null) {
                delegate.write(b, off, len);
                return;
            }
            int length = bufferedBytes.length;
            // Example: with 2,000,000 bytes buffered and a 200,000-byte write, 2,200,000 >
            // 2,097,152, so when spilling is allowed the buffer and the new bytes go to a temp
            // file. Setting bufferedBytes to null is what tells close() that the data lives in the
            // file.
            if ((length + len) > BUFFER_THRESHOLD && storedInFile) {
                tempFile = new TempFile(TempFileUtil.createTempFile("page"));
                OutputStream out = tempFile.getOutputStream();
                delegate = cipherKey == null ? out : new CipherOutputStream(out, createCipher(true));
                delegate.write(bufferedBytes);
                bufferedBytes = null;
                delegate.write(b, off, len);
            } else {
                // Each write copies the whole buffer, so cost grows with the amount already held.
                bufferedBytes = Arrays.copyOf(bufferedBytes, length + len);
                System.arraycopy(b, off, bufferedBytes, length, len);
            }
        }

        @Override
		public void write(int b) throws IOException {
            if (!writable) {
                throw alreadyReadException();
            }
            if (delegate != null) {
                delegate.write(b);
                return;
            }
            // Single-byte writes never start a spill; they only append to the buffer until a block
            // write has created a delegate.
            bufferedBytes = Arrays.copyOf(bufferedBytes, bufferedBytes.length + 1);
            bufferedBytes[bufferedBytes.length - 1] = (byte) b;
        }

        @Override
		public void close() throws IOException {
            // Once writable is false, from an earlier close or a read, this returns without
            // touching the stored data.
            if (!writable) {
                return;
            }
            writable = false;
            // The delegate must be closed before the file is reopened so that the last cipher
            // block is on disk.
            if (delegate != null) {
                delegate.close();
                delegate = null;
            }
            if (bufferedBytes == null) {
                length = tempFile.length();

                InputStream s = tempFile.openInputStream(true);
                if (cipherKey != null) {
                    s = new CipherInputStream(s, createCipher(false));
                }
                stream = encoding.decode(s);
            } else {
                // Clearing the flag makes rewind and getBytes use the array even though spilling
                // was allowed.
                storedInFile = false;
                stream = new ByteArrayInputStream(bufferedBytes);
                if (bufferedBytes.length > 0) {
                    stream = encoding.decode(stream);
                }
                length = bufferedBytes.length;
            }
        }
    }

    private IOException alreadyReadException() {
        return new IOException("Cannot use getOutputStream once read() is called");
    }
    
    @Override
    public int read() throws IOException {
        if (stream == null) {
            throw new IOException("Stream closed on read()");
        }
        // The first read ends the write phase, so getOutputStream and pending writers start
        // failing.
        writable = false;
        return stream.read();
    }
    @Override
    public int read(byte[] data) throws IOException {
        return read(data, 0, data.length);
    }
    @Override
    public int read(byte[] data, int offset, int length) throws IOException {
        if (stream == null) {
            throw new IOException("Stream closed on read(byte[],int,int)");
        }
        if ((offset < 0) || (length < 0) || ((offset + length) > data.length)) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return 0;
        }
        writable = false;
        int c = 0;
        // Loops until the requested length is filled or the stream ends, so a short count comes
        // back only at the end, and -1 only when nothing was read.
        while (length > 0) {
            int r = stream.read(data, offset, length);
            if (r < 0) {
                break;
            }
            offset += r;
            length -= r;
            c += r;
        }
        if (c == 0) {
            return -1;
        }
        return c;
    }
    @Override
    public long skip(long count) throws IOException {
        if (stream == null) {
            throw new IOException("Stream closed");
        }
        writable = false;
        return stream.skip(count);
    }
    @Override
    public int available() throws IOException {
        if (stream == null) {
            throw new IOException("Stream closed");
        }
        writable = false;
        return stream.available();
    }
    public boolean isOpen() {
        return (stream != null);
    }
    @Override
    public void close() throws IOException {
        // Only the current stream and cached bytes are dropped; the buffer or temp file stays, so
        // rewind can reopen the content and isOpen becomes true again.
        if (stream != null) {
            stream.close();
            stream = null;
        }
        cachedBytes = null;
        writable = false;
    }
    @Override
    public boolean markSupported() {
        // Rereading goes through rewind instead of mark and reset.
        return false;
    }
    
    /**
     * Reports the stored size, which is the raw encoded or encrypted size and can differ from the
     * byte count read returns.
     */
    public long getLength() {
        return length;
    }

    /**
     * Cached by maxLen alone, so a repeat call with the same maxLen returns the same array without
     * rereading.
     */
    private byte[] cachedBytes = null;
    /**
     * Opens a fresh stream over the stored data, so the current read position is untouched. maxLen
     * of zero or less passes null to readBytes, the same call readResponse uses to read a
     * remainder. An IOException gives an empty array instead of an error.
     */
    public byte[] getBytes(int maxLen) {
        if ((cachedBytes != null) && (cachedBytes.length == maxLen)) {
            return cachedBytes;
        }

        InputStream stream = null;
        try {
            cachedBytes = null;
            if (storedInFile) {
                if (tempFile == null) {
                    return ByteArrayPool.EMPTY;
                }
                if (fileEntity == null) {
                    stream = tempFile.openInputStream(false);
                    if (cipherKey != null) {
                        stream = new CipherInputStream(stream, createCipher(false));
                    }
                } else {
                    stream = fileEntity.openRawStream();
                }
                stream = encoding.decode(stream);
            } else {
                if (bufferedBytes == null) {
                    return ByteArrayPool.EMPTY;
                }
                stream = encoding.decode(new ByteArrayInputStream(bufferedBytes));
            }
            cachedBytes = StringUtils.readBytes(stream, maxLen <= 0 ? null : new byte[maxLen]);
        } catch (IOException ex) {
            return ByteArrayPool.EMPTY;
        } finally {
            StringUtils.closeQuietly(stream);
        }

        return cachedBytes;
    }
    
    @Override
    public String toString() {
        // Builds the text from getBytes(1024), which also fills the cache for that length.
        return StringUtils.bytesToString(getBytes(1024));
    }
    
    /**
     * Opens a new stream at the start of whichever storage holds the data, and closes the previous
     * stream in finally even when opening fails. With nothing stored it yields an empty stream.
     * IOExceptions are rethrown as what ErrorFactory2.ioException builds, because this method
     * declares no checked exception.
     */
    public void rewind() {
        InputStream old = stream;
        try {
            InputStream s = null;
            if (storedInFile) {
                if (fileEntity != null) {
                    // The file-backed entity's consumeContent is called before getContent on every
                    // rewind.
                    fileEntity.consumeContent();
                    s = fileEntity.getContent();
                } else if (tempFile != null) {
                    s = tempFile.openInputStream(true);
                    if (cipherKey != null) {
                        s = new CipherInputStream(s, createCipher(false));
                    }
                }
            } else if (bufferedBytes != null) {
                s = new ByteArrayInputStream(bufferedBytes);
            }

            if (s == null) {
                stream = new ByteArrayInputStream(ByteArrayPool.EMPTY);
            } else if (encoding == ContentEncoding.IDENTITY) {
                stream = s;
            } else {
                stream = encoding.decode(s);
            }
            
        } catch (IOException ex) {
            throw ErrorFactory2.ioException(ex);
        } finally {
            StringUtils.closeQuietly(old);
        }
    }
    
    static final private String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    static final private String KEY_ALGORITHM = "AES";
    static final private int KEY_LENGTH = 16;
    static final private String RANDOM_ALGORITHM = "SHA1PRNG";

    private Cipher createCipher(boolean encrypt) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            if (cipherKey.length == 0) {
                // One array holds a 16-byte AES key followed by a block-size IV, 16 more bytes for
                // AES, so 32 in all. It is generated once and reused by every cipher this instance
                // or its copies create.
                cipherKey = new byte[KEY_LENGTH + cipher.getBlockSize()];
                SecureRandom.getInstance(RANDOM_ALGORITHM).nextBytes(cipherKey);
            }
            // Bytes 0 to 15 form the key and the bytes from index 16 to the end form the IV.
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(cipherKey, 0, KEY_LENGTH, KEY_ALGORITHM),
                    new IvParameterSpec(cipherKey, KEY_LENGTH, cipherKey.length - KEY_LENGTH));
            return cipher;
        } catch (Exception ex) {
            // Every failure, whether a missing algorithm or a bad key, surfaces as the unchecked
            // exception built by ErrorFactory2.
            throw ErrorFactory2.newException(null, ex, 9937);
        }
    }
    
    /**
     * Acts only when the data is in a temp file, and that file object is shared with any copies.
     */
    void retain() {
        if (storedInFile && (tempFile != null)) {
            tempFile.markCached();
        }
    }
    
    void release() {
        if (storedInFile && (tempFile != null)) {
            tempFile.release();
        }
    }
	@Override
	public CloseableHttpResponse handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		// Lets the instance serve as the response handler for an HttpClient execute call, with
		// readResponse doing the work.
		return readResponse(response);
	}
}
