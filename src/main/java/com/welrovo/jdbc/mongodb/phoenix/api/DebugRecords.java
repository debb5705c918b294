package com.welrovo.jdbc.mongodb.phoenix.api;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MigrationContext;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.type.HexEncoder;
import com.welrovo.jdbc.mongodb.portal.impl.show.QueryTimingFormat;
import com.welrovo.jdbc.mongodb.util.FileLocator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DebugRecord专用
 */
public class DebugRecords {

    public static final int RECORD_MAGIC=0x72656331; // ASCII "rec1"
    public static final String RECORD_EXTENSION=".rec";

    private static final String CIPHER_TRANSFORMATION="AES/CBC/PKCS5Padding";
    private static final String CIPHER_ALGORITHM="AES";
    private static final int AES_KEY_LENGTH=128/8;
    private static final String KEY_DERIVATION_ALGORITHM="PBKDF2WithHmacSHA256";

    private DebugRecords() { }

    /**
     * Creates a snapshot (uncompressed text file).
     *
     * @param dir root directory for all DebugRecords
     * @param sequence shared sequence for both snapshot and request log files
     * @param buf bytes to be written
     */
    static void writeSnapshot(File dir,int sequence,ByteStringBuilder buf) throws IOException {
        // Sequence 0 starts a new series, so snapshot text files left by an earlier series are
        // removed first and cannot mix with the new numbering. A file that cannot be deleted
        // aborts the write with an IOException.
        if(sequence==0) {
            File[] old=dir.listFiles((dir1,name) -> name.startsWith("snapshot.") && name.endsWith(".txt"));
            if(old!=null&&old.length>0) {
                for(int i=0;i<old.length;++i)
                    Files.delete(old[i].toPath());
            }
        }

        File snapshotFile=new File(dir,snapshotFileName(sequence));
        try(FileOutputStream out=new FileOutputStream(snapshotFile)) {
            out.write(buf.toByteArray());
        }
    }

    /**
     * Appends a record (compressed log entry) to a record file.
     *
     * @param file compressed log data
     * @throws IOException on write error
     */
    static void writeRecord(File file,String password,int sequence,ByteStringBuilder buf) throws IOException {
        try(FileOutputStream out=new FileOutputStream(file,true)) {
            byte[] content;
            // Append mode does not truncate, so length()==0 means nothing was written before. The
            // readme block goes only into new unencrypted files. Its -1 sequence makes
            // readSnapshot skip it, and with a password the reader would expect a nonce that this
            // block lacks.
            if(file.length()==0&&password==null) { // initial record in an unencrypted file?
                String message=String.format(
                        "This file is a performance-optimized log of driver activity created with DebugRecord=%s. To convert into a .zip file for inspection, use the --rec2zip option.",
                        file.getAbsoluteFile());
                writeRecordHeader(out,-1,message.getBytes(StandardCharsets.UTF_8),null); // write uncompressed message
            }
            content=buf.toByteArray();
            // The explicit close() writes the GZIP trailer before toByteArray(). Without it the
            // stored data would be truncated. The second close from try-with-resources does
            // nothing.
            try(ByteArrayOutputStream memory=new ByteArrayOutputStream();GZIPOutputStream compressed=new GZIPOutputStream(memory)) {
                compressed.write(content);
                compressed.close();
                memory.close();
                content=memory.toByteArray();
            }
            byte[] nonce=null;
            if(password!=null) {
                try {
                    // A null nonce selects encrypt mode with a fresh random IV. getIV() hands that
                    // IV back so it can be stored in front of the ciphertext.
                    Cipher encrypter=createCipher(password,null);
                    content=encrypter.doFinal(content);
                    nonce=encrypter.getIV();
                } catch(GeneralSecurityException cause) {
                    throw new IOException("Encryption failed",cause);
                }
            }
            // The length in the header is the length after compression and, if used, encryption.
            // It does not include the nonce.
            writeRecordHeader(out,sequence,content,nonce);
        }
    }

    /** Creates DebugRecord encryption/decryption cipher. */
    private static Cipher createCipher(String password,byte[] nonce) {
        try {
            // The salt is a fixed array, so the same password always derives the same key. Only
            // the per-record IV varies, which is why nothing but the IV is stored.
            byte[] salt=new byte[AES_KEY_LENGTH];
            // PBKDF2 with 65536 iterations and 128-bit output gives 16 key bytes, the AES-128 key
            // size in AES_KEY_LENGTH.
            SecretKey baseKey=SecretKeyFactory.getInstance(KEY_DERIVATION_ALGORITHM).generateSecret(new PBEKeySpec(password.toCharArray(),salt,65536,128));
            SecretKey aesKey=new SecretKeySpec(Arrays.copyOf(baseKey.getEncoded(),AES_KEY_LENGTH),CIPHER_ALGORITHM);

            int mode;
            // A missing or empty nonce means encrypt. Any other nonce means decrypt, and it must
            // be 16 bytes, the AES block size, or init fails.
            if(nonce==null||nonce.length==0) {
                mode=Cipher.ENCRYPT_MODE;
                nonce=new byte[AES_KEY_LENGTH];
                SecureRandom rnd=new SecureRandom();
                rnd.nextBytes(nonce);
            } else {
                mode=Cipher.DECRYPT_MODE;
            }
            IvParameterSpec params=new IvParameterSpec(nonce);
            Cipher cipher=Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(mode,aesKey,params);
            return cipher;
        } catch(Exception cause) {
            // The method declares no checked exceptions, so failures in setup or init come out as
            // whatever ErrorFactory2 builds. They are not GeneralSecurityException, so callers'
            // catch blocks do not wrap them.
            throw ErrorFactory2.newException(null,cause,9937);
        }
    }

    /** Writes a DebugRecord header with a size, nonce and content in a DebugRecord file. */
    private static void writeRecordHeader(OutputStream out,int sequence,byte[] content,byte[] nonce) throws IOException {
        // The header is 12 bytes: the magic, then the sequence, then the content length, each as a
        // big-endian int. For example, a length of 300 is written as 00 00 01 2C, and sequence -1
        // as FF FF FF FF.
        out.write(new byte[] { // DebugRecord header
                'r','e','c','1',                   // magic
                (byte)(sequence>>24),(byte)(sequence>>16),(byte)(sequence>>8),(byte)sequence, // sequence or -1 if uncompressed
                (byte)(content.length>>24),(byte)(content.length>>16),(byte)(content.length>>8),(byte)content.length // content length
        });
        // The nonce is written only when it is exactly 16 bytes. readSnapshot reads 16 nonce bytes
        // after every header whenever a password is given.
        if(nonce!=null&&nonce.length==AES_KEY_LENGTH) {
            out.write(nonce);
        }
        out.write(content);
    }
    /**
     * There is one counter per key for the life of the class, and entries are never removed.
     * computeIfAbsent plus AtomicInteger keeps allocation thread-safe.
     */
    private static final Map<String,AtomicInteger> sequenceCounters=new ConcurrentHashMap<>();

    /** Allocates the next log file sequence number for a given log, starting from 0. */
    static int nextSequence(String key) {
        // The first call for a key returns 0, which makes writeSnapshot clear out old snapshot
        // files.
        return sequenceCounters.computeIfAbsent(key,k->new AtomicInteger(0)).getAndIncrement();
    }

    /** Filename for a log file for request/response debugging log files. */
    static String snapshotFileName(int sequence) { return String.format("snapshot.%05d.txt",sequence); }

    /** Returns the snapshot file for a sequence, falling back to the name without extension if only that one exists. */
    static File findSnapshotFile(File dir,int sequence) {
        // If neither name exists, the .txt File is returned anyway, so callers must check exists()
        // themselves.
        File snapshotFile=new File(dir,snapshotFileName(sequence));
        if(snapshotFile.exists())
            return snapshotFile;
        File bareFile=new File(dir,String.format("snapshot.%05d",sequence));
        return bareFile.exists()?bareFile:snapshotFile;
    }

    /**
     * Constructs a snapshot file with a flat text representation of the entire request/response.
     *
     * @param sessionId          sessionId of the request
     * @param operation          operation type
     * @param startTime          request start time
     * @param sql                SQL text if available
     * @param request            request descriptor
     * @param response           response being read
     * @param sanitize           sanitize logging output to protect authentication credentials?
     * @param responseBuffer     response data
     * @param driver             driver data
     * @return byte buffer to write
     * @throws IOException       on I/O error
     */
    static ByteStringBuilder buildRecord(String sessionId,MessageType operation,long startTime,String sql,HttpRequestBase request,CloseableHttpResponse response,boolean sanitize,MigrationContext responseBuffer,
                                         AbstractPhoenixDriver driver) throws IOException
    {
        ByteStringBuilder buf=new ByteStringBuilder();

        long now=System.currentTimeMillis();
        // extractSessionId and extractTimestampName parse this first line by position. The session
        // id must be 36 characters, so the timestamp starts at byte 37.
        buf
                // Phoenix session id and timestamp
                .appendChars(sessionId).appendChar(' ')
                .appendChars(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(now)).appendChars(" 3\n");

        String url=request.getURI().toString();
        if(sanitize)
            url=AbstractPhoenixSession.sanitizeURL(url);

        // Request line
        buf
                .appendChars(request.getMethod()).appendChar(' ').appendChars(url).appendChar('\n');

        byte[] data=responseBuffer.getBytes(-1);

        // Operation
        buf.appendChars("# Operation=").appendChars(operation.toString()).appendChar('\n');

        // Duration
        buf.appendChars("# Duration=").appendChars(QueryTimingFormat.duration(now-startTime)).appendChar('\n');

        // The Response line appears only when the response has bytes.
        if(data.length>0)
            buf.appendChars(String.format("# Response=%d\n",data.length));

        // Driver
        buf.appendChars("# Driver=").appendChars(driver.getDriver()).appendChar(':').appendChars(driver.getDriverVersion()).appendChar('\n');

        if(!StringUtils.isEmpty(sql)) {
            buf.appendChars("# SQL=");
            appendEscaped(buf,sql);
            buf.appendChar('\n');
        }

        // Request headers
        for(Header header: request.getAllHeaders()) {
            if(sanitize&&AbstractPhoenixSession.isAuthorizationHeader(header.getName()))
                continue;
            buf.appendChars(header.getName()).appendChar('=');
            if(header.getValue()!=null)
                buf.appendChars(header.getValue());
            buf.appendChar('\n');
        }

        // Request content
        if(request instanceof HttpEntityEnclosingRequestBase) {
            HttpEntityEnclosingRequestBase postRequest=(HttpEntityEnclosingRequestBase)request;
            // Chunked entities are not logged. Other bodies are written after a line giving their
            // byte count, so the body may itself contain newlines.
            if(postRequest.getEntity()!=null&&!postRequest.getEntity().isChunked()) {
                try(InputStream content=postRequest.getEntity().getContent()) {
                    byte[] content_data=StringUtils.readBytes(content,null);
                    if(content_data.length>0) {
                        buf.appendChars(Integer.toString(content_data.length)).appendChar('\n').appendBytes(content_data)
                                .appendChar('\n');
                    }
                }
            }
        }

        // Response headers
        buf.appendChars(String.format("\n%03d %s %s\n",response.getStatusLine().getStatusCode(),response.getStatusLine().getProtocolVersion(),response.getStatusLine().getReasonPhrase()));
        for(Header header: response.getAllHeaders()) {
            if(sanitize&&AbstractPhoenixSession.isAuthorizationHeader(header.getName()))
                continue;
            buf.appendChars(header.getName()).appendChar('=');
            if(header.getValue()!=null)
                buf.appendChars(header.getValue());
            buf.appendChar('\n');
        }

        // End of snapshot
        buf.appendChar('\n');

        // The response body goes last, after the blank line that ends the headers, so everything
        // after that blank line is raw response data.
        buf.ensureCapacity(data.length);
        buf.appendBytes(data);

        return buf;
    }

    /** Appends text with control and non-ASCII characters escaped. */
    static void appendEscaped(Appendable out,String text) {
        try {
            for(int i=0;i<text.length();++i) {
                char c=text.charAt(i);
                switch(c) {
                    // The backslash is escaped too, so every backslash in the output begins an
                    // escape and the text stays unambiguous.
                    case '\\':
                        out.append("\\\\");
                        break;
                    case '\n':
                        out.append("\\n");
                        break;
                    case '\r':
                        out.append("\\r");
                        break;
                    case '\t':
                        out.append("\\t");
                        break;
                    case 0:
                        out.append("\\0");
                        break;
                    default:
                        if(c<0x20||c>=0x7f) {
                            out.append("\\u").append(HexEncoder.toHex4(c));
                        } else {
                            out.append(c);
                        }
                }
            }
        } catch(IOException ex) {
            // Swallow -- never happens
        }
    }

    /**
     * Converts a record file to a zip containing directories with snapshot files.
     *
     * @param record input DebugRecord file
     * @param password DebugRecord password or <code>null</code>
     * @param zip output zip file (name derived from input if omitted)
     * @return success information
     * @throws IOException on failure to read/write files
     */
    public static ConversionResult convertToZip(String record,String password,String zip) throws IOException {
        File recordFile=FileLocator.resolveLocalFile(record,"DebugRecord");
        if(!recordFile.isFile())
            throw new IOException("Cannot open DebugRecord file " + recordFile.getAbsolutePath());

        if(!recordFile.getName().endsWith(RECORD_EXTENSION))
            throw new IOException("DebugRecord filename must end in " + RECORD_EXTENSION);

        if(zip==null) {
            // The default name is built from the string as given, not the resolved path. For
            // example, logs/a.rec gives logs/a.zip.
            zip=record.substring(0,record.length()-RECORD_EXTENSION.length()) + ".zip";
        }
        File zipFile=FileLocator.resolveLocalFile(zip,"DebugRecord");
        if(!zipFile.getName().endsWith(".zip"))
            throw new IOException("Zip output filename must end in .zip");

        Map<String,String> sessions=new HashMap<>();
        int snapshotCount=0;
        try(FileOutputStream out=new FileOutputStream(zipFile)) {
            try(ZipOutputStream zipOut=new ZipOutputStream(out)) {
                try(FileInputStream recordIn=new FileInputStream(recordFile)) {
                    Snapshot snapshot;
                    while((snapshot=readSnapshot(recordIn,recordFile,password))!=null) {
                        String sessionId=extractSessionId(snapshot);
                        String dir=sessions.get(sessionId);
                        // Each session gets one directory, named after the timestamp of its first
                        // snapshot. Later snapshots of the same session go into that directory
                        // under their own sequence number.
                        if(dir==null) {
                            dir=extractTimestampName(snapshot);
                            sessions.put(sessionId,dir);
                            zipOut.putNextEntry(new ZipEntry(dir + '/'));
                            zipOut.closeEntry();
                        }
                        String entry=String.format("%s/snapshot.%05d.txt",dir,snapshot.snapshotIndex);
                        zipOut.putNextEntry(new ZipEntry(entry));
                        zipOut.write(snapshot.data);
                        zipOut.closeEntry();
                        ++snapshotCount;
                    }
                }
            }
        }
        return new ConversionResult(zipFile,sessions,snapshotCount);
    }

    /** Extracts the full Phoenix session id from the given snapshot data. */
    static String extractSessionId(Snapshot snapshot) {
        // This expects exactly 32 non-hyphen characters before the first space, as in a hyphenated
        // UUID. A longer id overflows the array, and a shorter one leaves NUL characters at the
        // end.
        char[] uuid=new char[32];
        int i=0;
        int j=0;
        char c=(char)snapshot.data[j++];
        while(c!=' ') {
            if(c!='-') {
                uuid[i++]=c;
            }
            c=(char)snapshot.data[j++];
        }
        return String.valueOf(uuid);
    }

    /** Extracts a URL-compatible timestamp from the given snapshot data. */
    static String extractTimestampName(Snapshot snapshot) {
        char[] dir=new char[18];
        int j=0;
        // Bytes 37 to 59 hold the 23-character yyyy-MM-ddTHH:mm:ss.SSS timestamp. Removing two
        // '-', two ':' and one '.' leaves 18 characters, with T turned into '-':
        // yyyyMMdd-HHmmssSSS. The zone offset is not included.
        for(int i=37;i<=59;++i) {
            char c=(char)snapshot.data[i];
            if(c!='-'&&c!=':'&&c!='.') {
                dir[j++]=c=='T'?'-':c;
            }
        }
        return String.valueOf(dir);
    }

    /** A decompressed snapshot together with its sequence number. */
    private static class Snapshot {
        final int snapshotIndex;
        final byte[] data;
        Snapshot(int snapshotIndex,InputStream in) throws IOException {
            this.snapshotIndex=snapshotIndex;
            byte[] buf=new byte[1024];
            int n,total=0;
            // The buffer doubles whenever it fills, for example 1024, then 2048, then 4096. The
            // loop ends when read returns 0 or -1, and the array is then trimmed to the bytes
            // read.
            while((n=in.read(buf,total,buf.length-total))>0) {
                if((total+=n)==buf.length) {
                    buf=Arrays.copyOf(buf,buf.length<<1);
                }
            }
            data=Arrays.copyOf(buf,total);
        }
    }

    /** Reads the next snapshot or <code>null</code> if no more. */
    static Snapshot readSnapshot(FileInputStream in,File file,String password) throws IOException {
        Snapshot snapshot=null;
        do {
            // Read magic + sequence + content length
            byte[] header=StringUtils.readBytes(in,new byte[12]);
            if(header.length==0)
                return null;    // no content at all, probable EOF
            // readBytes returns only what it could read, so a short header means the file ends
            // partway through a record.
            if(header.length<12) {
                throw new IOException(file.getAbsolutePath() + " file is too short");
            }
            int recordMagic=readInt(header,0);
            int sequence=readInt(header,4);
            int contentLength=readInt(header,8);
            if(recordMagic!=RECORD_MAGIC) {
                throw new IOException(file.getAbsolutePath() + " is not a DebugRecord file");
            }

            byte[] nonce=null;
            if(password!=null) { // read nonce
                // With a password, every record is expected to carry a nonce, including any
                // sequence -1 block.
                nonce=StringUtils.readBytes(in,new byte[AES_KEY_LENGTH]);
            }
            byte[] data=StringUtils.readBytes(in,new byte[contentLength]);
            if(sequence!=-1) {
                if(password!=null) {
                    try {
                        Cipher decrypter=createCipher(password,nonce);
                        data=decrypter.doFinal(data);
                    } catch(GeneralSecurityException cause) {
                        throw new IOException("Decryption failed",cause);
                    }
                }
                try(GZIPInputStream zipIn=new GZIPInputStream(new ByteArrayInputStream(data))) {
                    snapshot=new Snapshot(sequence,zipIn);
                }
            }
        } while(snapshot==null); // skip over uncompressed blocks, e.g., the initial readme
        return snapshot;
    }

    /** Reads a big-endian integer from the given position. */
    static int readInt(byte[] data,int i) {
        // Masking with 0xff stops sign extension. For example, FF FF FF FF gives -1 and 00 00 01
        // 2C gives 300.
        return (data[i]&0xff)<<24
                | (data[i+1]&0xff)<<16
                | (data[i+2]&0xff)<<8
                | (data[i+3]&0xff);
    }

    /** Results of a record to zip conversion. */
    public static class ConversionResult {

        /** Path to the Zip file that was created. */
        public final String filePath;

        /** Number of sessions logged in the input DebugRecord file. */
        public final int sessionCount;

        /** Number of snapshots written to the Zip file. */
        public final int snapshotCount;

        public ConversionResult(File file,Map<String,String> sessions,int snapshotCount) {
            this.filePath=file.getAbsolutePath();
            // This counts distinct session ids, one per directory in the zip.
            this.sessionCount=sessions.size();
            this.snapshotCount=snapshotCount;
        }
    }
}
