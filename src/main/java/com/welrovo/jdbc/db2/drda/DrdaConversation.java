package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.base.BaseExceptions;
import com.welrovo.jdbc.db2.base.BaseImplConnection;
import com.welrovo.jdbc.db2.base.BaseWarnings;
import com.welrovo.jdbc.db2.util.LobAccessException;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;

/**
 * One exchange of requests and replies over a DRDA conversation: requests are built in the
 * command buffer and sent through the channel, replies read with the conversation's reader. The
 * parts of the driver that talk to the server (the secure session that makes the connection, the
 * request builder, a secondary conversation for cancel) are built the same way and share this.
 */
public class DrdaConversation
{
    /** SVRCOD, the severity code of a reply message. */
    public static final int SVRCOD = 0x1149;
    /** SVRCOD values from ERROR on fail the request. */
    public static final int SVRCOD_WARNING = 4;
    public static final int SVRCOD_ERROR = 8;
    /** CODPNT and SYNERRCD: where and why the server found a request wrong. */
    public static final int CODPNT = 0x000C, SYNERRCD = 0x114A, PRCCNVCD = 0x113F;
    /** SQLCARD, the SQL communications area a reply ends with. */
    public static final int SQLCARD = 0x2408;

    public final BaseImplConnection implConnection;
    public DrdaConnection session;
    public final DrdaCommandBuffer commandBuffer;
    public DrdaWriter writer;
    public DrdaReader reader;
    protected final BaseExceptions exceptions;

    public DrdaConversation(BaseImplConnection implConnection, DrdaConnection session,
            DrdaCommandBuffer commandBuffer, DrdaChannel channel)
    {
        this.implConnection = implConnection;
        this.session = session;
        this.commandBuffer = commandBuffer;
        this.writer = channel;
        // Replies are read with the session's reader, and sent through the channel given.
        this.reader = session.getReader();
        this.exceptions = session.exceptions;
    }

    /** On the session's command buffer, with the reader and writer given. */
    public DrdaConversation(BaseImplConnection implConnection, DrdaConnection session,
            DrdaReader reader, DrdaWriter writer)
    {
        this.implConnection = implConnection;
        this.session = session;
        this.commandBuffer = session.getCommandBuffer();
        this.writer = writer;
        this.reader = reader;
        this.exceptions = session.exceptions;
    }

    /** Sends the request built in the command buffer. */
    protected void flush() throws SQLException
    {
        try
        {
            writer.send(commandBuffer);
        }
        catch (IOException e)
        {
            // A send failure closes the whole session, not only this exchange.
            session.close();
            throw exceptions.wrap(e);
        }
    }

    /** Reads one whole reply: the objects of its DSS and of those chained to it. */
    protected List<DrdaReader.Ddm> readReply() throws SQLException
    {
        List<DrdaReader.Ddm> objects = new ArrayList<>();
        try
        {
            // Every object up to the end of the chain is collected, error replies included. The
            // caller checks their severity.
            reader.readDss();
            while (!reader.isReplyComplete())
                objects.add(reader.nextObject());
        }
        catch (IOException | LobAccessException e)
        {
            session.close();
            throw exceptions.wrap(e);
        }
        return objects;
    }

    /** The severity code of a reply message; 0 when it has none. */
    protected static int severity(DrdaReader.Ddm reply)
    {
        DrdaReader.Ddm svrcod = reply.find(SVRCOD);
        return svrcod == null ? 0 : svrcod.asShort();
    }

    /** The error a reply message of severity ERROR or worse stands for. */
    protected SQLException replyError(DrdaReader.Ddm reply, String sqlState)
    {
        String text = String.format("DRDA reply message %04X, severity %d", reply.codePoint, severity(reply));
        DrdaReader.Ddm codpnt = reply.find(CODPNT);
        DrdaReader.Ddm synerrcd = reply.find(SYNERRCD);
        if (codpnt != null)
            text += String.format(", at code point %04X", codpnt.asShort());
        if (synerrcd != null)
            text += String.format(", syntax error code %02X", synerrcd.byteAt(0));
        DrdaReader.Ddm prccnvcd = reply.find(PRCCNVCD);
        if (prccnvcd != null)
            text += String.format(", protocol error code %02X", prccnvcd.byteAt(0));
        return new SQLException(text, sqlState, reply.codePoint);
    }

    /**
     * Checks an SQLCARD: a negative SQLCODE is the error returned, a positive one (or a warning
     * flag) is added to the warnings; a null SQLCA means success.
     */
    protected SQLException checkSqlcard(DrdaReader.Ddm sqlcard, BaseWarnings warnings)
    {
        byte[] b = sqlcard.bytes();
        // A first byte of 0xFF is the null indicator of the SQLCA, meaning success. Fewer than 5
        // bytes cannot hold an SQLCODE and count as success too.
        if (b.length < 5 || (b[0] & 0xFF) == 0xFF)
            return null;
        boolean littleEndian = "QTDSQLX86".equals(session.typeDefinitionName);
        // The byte order follows the type definition. Big-endian FF FF FF 98 and little-endian 98
        // FF FF FF both give -104.
        int sqlcode = littleEndian
                ? (b[1] & 0xFF) | (b[2] & 0xFF) << 8 | (b[3] & 0xFF) << 16 | b[4] << 24
                : b[1] << 24 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 8 | (b[4] & 0xFF);
        String charset = DrdaConnection.encodingOf(session.ccsidSbc);
        // SQLSTATE is bytes 5 to 9, decoded in the single-byte ccsid.
        String sqlState = b.length >= 10 ? new String(b, 5, 5, java.nio.charset.Charset.forName(charset)) : null;
        String tokens = null;
        // 18 is 1 null byte, 4 for SQLCODE, 5 for SQLSTATE and 8 for SQLERRPROC. A 0 here means
        // the extended group is present.
        int x = 18;                                    // SQLCAXGRP after SQLERRPROC
        if (b.length > x && b[x] == 0)
        {
            // The 1 null byte, 6 SQLERRD values of 4 bytes (24) and 11 SQLWARN flags put p at 54.
            int p = x + 1 + 24 + 11;                   // SQLERRD1..6, SQLWARN0..A
            if (p + 2 <= b.length)
                p += 2 + ((b[p] & 0xFF) << 8 | (b[p + 1] & 0xFF));   // SQLRDBNAME
            if (p + 2 <= b.length)
            {
                // Message tokens are separated by 0x14, which is shown as a blank.
                int length = (b[p] & 0xFF) << 8 | (b[p + 1] & 0xFF);   // SQLERRMSG_m
                if (length > 0 && p + 2 + length <= b.length)
                    tokens = new String(b, p + 2, length, java.nio.charset.Charset.forName(
                            DrdaConnection.encodingOf(session.ccsidMbc))).replace((char) 0x14, ' ');
            }
        }
        String text = "SQLCODE " + sqlcode + ", SQLSTATE " + sqlState + (tokens == null ? "" : ": " + tokens);
        // The error is returned, not thrown. SQLCODE 100 (no data) is not a warning, and with null
        // warnings a warning is dropped.
        if (sqlcode < 0)
            return new SQLException(text, sqlState, sqlcode);
        if (sqlcode > 0 && sqlcode != 100 && warnings != null)
            warnings.add(new SQLWarning(text, sqlState, sqlcode));
        return null;
    }
}
