/*
 * Decodes a data: URI into an in-memory byte array served as an HTTP entity. The constructor
 * splits the path at the first comma and takes the media type from before it. It decodes the rest
 * as base64 or percent escapes and sets the Content-Type header, guessing from the first byte when
 * neither the URI nor the format gives one. openRawStream, getContentLength and writeTo serve the
 * array in place of StreamSource's file and resource logic.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHeader;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.mongodb.phoenix.api.type.Base64Codec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
* Handle the "data:" URI scheme.
* These are of the format "data:<MediaType>;base64,<Base64Bytes>" or
* "data:<MediaType>,<PercentEscaped>"
*/
public class DataUrlSource extends StreamSource {

    private final byte[] data;

    /*package-local*/DataUrlSource(AbstractPhoenixSession session, String path, ResponseFormat format) {
        int ip = path.indexOf(',');
        if (ip == -1)
            throw new IllegalArgumentException("\"data:\" URI Decoder: Missing comma to begin content");
        int scan = 5; // after the "data:"
        while (scan < ip && (path.charAt(scan) == '/'))
            ++scan;
        String contentTypeString = path.substring(scan, ip);

        // The seven-character ;base64 suffix is cut off so only the media type is left.
        boolean isBase64 = contentTypeString.endsWith(";base64");
        if (isBase64)
            contentTypeString = contentTypeString.substring(0, contentTypeString.length() - 7);

        if (isBase64)
            this.data = Base64Codec.decode(path, ip + 1, path.length() - ip - 1);
        else
            this.data = DataUrlSource.decodePercent(path, ip + 1);

        // With no media type the format's content type wins; failing that the first byte picks
        // one, e.g. data:,[1] starts with [ and gives JSON, and empty data is guessed from a zero
        // byte and so gives text.
        if (contentTypeString.isEmpty()) {
            if (format.getContentType() == null) {
                contentTypeString = contentTypeFor((data.length == 0) ? (byte)0 : data[0]).toString();
            }
            else {
                contentTypeString = format.getContentType();
            }
        }

        super.contentType = new BasicHeader("Content-Type", contentTypeString);
    }
    private ContentType contentTypeFor(byte leadingByte) {
        switch (leadingByte) {
        // Bytes that can open a JSON value: a minus sign, a digit, a brace, bracket or quote, or
        // the first letter of false, true or null.
        case '-' : case '{' : case '"' : case '[' : case 'f' : case 't' : case 'n' :
        case '0' : case '1' : case '2' : case '3' : case '4' :
        case '5' : case '6' : case '7' : case '8' : case '9' :
            return ContentType.APPLICATION_JSON;
        case '<' :
            return StringUtils.XML_CONTENT_TYPE;
        default :
            return StringUtils.TEXT_CONTENT_TYPE;
        }
    }
    @Override
    public long getContentLength() {
        return this.data.length;
    }
    @Override
    protected InputStream openRawStream() throws IOException {
        return new ByteArrayInputStream(this.data);
    }

    @Override
    public void writeTo(OutputStream dest) throws IOException {
        // Skips bytes already read through getContent: with the byte-array stream available() is
        // the unread count, so 10 bytes with 4 read writes the last 6.
        int start = this.data.length - this.getContent().available();
        dest.write(this.data, start, data.length - start);
    }

    /*package-local*/static byte[] decodePercent(String sinput, int scan) {
        int slen = sinput.length();

        final ByteStringBuilder sbout = new ByteStringBuilder(slen);
        for (; scan < slen; ) {
            final char c = sinput.charAt(scan);
            switch (c) {
            case '+' :
                sbout.appendByte((byte)32); ++scan;
                break;
            case '%' :
                if (scan + 3 > slen)
                    throw new IllegalArgumentException("\"data:\" URI Decoder: Incomplete ending percent-escape value");
                int octet = NumberUtils.parseIntRange(16, sinput, scan + 1, 2);
                if (octet < 0)
                    throw new IllegalArgumentException("\"data:\" URI Decoder: Illegal hex characters in percent-escape");
                sbout.appendByte((byte)octet);
                scan += 3;
                break;
            default :
                sbout.appendChar(c); ++scan;
            }
        }

        return sbout.toByteArray();
    }
}
