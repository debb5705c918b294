/*
 * Builds and reads the XA commands of one DRDA connection. Each public write method picks a sync
 * type and XA flags and hands them to the private write, which fills the inherited command buffer
 * with one SYNCCTL request. flush then sends it, and processReply reads the reply into xaStatus
 * and, for a recovery scan, into recoveredXids. Callers need the order write, flush, processReply,
 * because each write releases the buffer first. The two public fields keep the last reply's
 * results until the next reply replaces them.
 */
package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.base.BaseImplConnection;
import com.welrovo.jdbc.db2.base.BaseWarnings;
import com.welrovo.jdbcx.db2.DB2Xid;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XA requests of a connection: a SYNCCTL command of the given sync type (new unit of work,
 * end, prepare, commit, rollback, in-doubt list) carrying the XID and XA flags; the SYNCCRD reply
 * gives the XA return value and, for the in-doubt list, the prepared XIDs.
 */
public class DRDAXARequest extends DrdaConversation
{
    static final int SYNCCTL = 0x1055, SYNCTYPE = 0x1187, XID = 0x1801, XAFLAGS = 0x1903,
            SYNCCRD = 0x1248, XARETVAL = 0x1904, PRPHRCLST = 0x1905;
    static final int SYNCTYPE_PREPARE = 1, SYNCTYPE_COMMITTED = 3, SYNCTYPE_ROLLBACK = 4,
            SYNCTYPE_NEW_UOW = 9, SYNCTYPE_END_UOW = 11, SYNCTYPE_INDOUBT = 12;

    /** The XA return value of the last reply (XA_OK, XA_RDONLY or an XAER/XA_RB code). */
    public int xaStatus;
    /** The prepared XIDs of the last in-doubt list. */
    public Xid[] recoveredXids = new Xid[0];

    public DRDAXARequest(BaseImplConnection implConnection, DrdaConnection session, DrdaReader reader,
            DrdaWriter writer)
    {
        super(implConnection, session, reader, writer);
    }

    /**
     * The caller's XA start flags are sent exactly as given.
     */
    public void writeStart(DB2Xid xid, int flags)
    {
        write(SYNCTYPE_NEW_UOW, xid, flags);
    }

    public void writeEnd(DB2Xid xid, int flags)
    {
        write(SYNCTYPE_END_UOW, xid, flags);
    }

    /**
     * Prepare and rollback always send TMNOFLAGS; they differ only in sync type.
     */
    public void writePrepare(DB2Xid xid)
    {
        write(SYNCTYPE_PREPARE, xid, XAResource.TMNOFLAGS);
    }

    public void writeCommit(DB2Xid xid, boolean onePhase)
    {
        // One-phase commit sends TMONEPHASE; a two-phase commit sends TMNOFLAGS.
        write(SYNCTYPE_COMMITTED, xid, onePhase ? XAResource.TMONEPHASE : XAResource.TMNOFLAGS);
    }

    public void writeRollback(DB2Xid xid)
    {
        write(SYNCTYPE_ROLLBACK, xid, XAResource.TMNOFLAGS);
    }

    public void writeRecover()
    {
        // There is no XID here. The flags ask for the start and the end of the scan in one
        // request, so one reply carries the whole in-doubt list.
        write(SYNCTYPE_INDOUBT, null, XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
    }

    private void write(int syncType, DB2Xid xid, int flags)
    {
        // Drops anything already built, so the buffer holds only this request.
        commandBuffer.release();
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(SYNCCTL);
        commandBuffer.writeByte(SYNCTYPE, syncType);
        // Only the recovery scan omits the XID. Its body is three four-byte integers (format id,
        // gtrid length, bqual length) followed by the two byte arrays. A 3-byte gtrid and a 2-byte
        // bqual therefore make 12 + 5 = 17 bytes, the same layout readXids reads back.
        if (xid != null)
        {
            byte[] gtrid = xid.getGlobalTransactionId();
            byte[] bqual = xid.getBranchQualifier();
            commandBuffer.startObject(XID);
            writeRawInt(xid.getFormatId());
            writeRawInt(gtrid.length);
            writeRawInt(bqual.length);
            commandBuffer.writeRaw(gtrid, 0, gtrid.length);
            commandBuffer.writeRaw(bqual, 0, bqual.length);
            commandBuffer.endObject();
        }
        commandBuffer.writeInt(XAFLAGS, flags);
        commandBuffer.endObject();
    }

    private void writeRawInt(int value)
    {
        // Writes the int big-endian as two shorts. The unsigned shift keeps sign bits out of the
        // high half, so -1 goes out as 0xFFFF, 0xFFFF.
        commandBuffer.writeRawShort(value >>> 16);
        commandBuffer.writeRawShort(value & 0xFFFF);
    }

    /** Sends the request written. */
    public void flush() throws SQLException
    {
        super.flush();
    }

    /** Reads the SYNCCRD (and any SQLCARD): the XA return value, and the in-doubt XIDs. */
    public void processReply(BaseWarnings warnings) throws SQLException
    {
        // Reset so that a reply without XARETVAL reads as 0, the value of XA_OK. recoveredXids is
        // not reset; it keeps the previous list unless this reply carries PRPHRCLST.
        xaStatus = 0;
        for (DrdaReader.Ddm reply : readReply())
        {
            if (reply.codePoint == SYNCCRD)
            {
                DrdaReader.Ddm retval = reply.find(XARETVAL);
                if (retval != null)
                    xaStatus = retval.asInt();
                DrdaReader.Ddm list = reply.find(PRPHRCLST);
                if (list != null)
                    recoveredXids = readXids(list);
            }
            else if (reply.codePoint == SQLCARD)
            {
                // An SQLCARD that reports an error ends the loop by throwing. Any other reply at
                // error severity or above throws with SQLSTATE HY000.
                SQLException error = checkSqlcard(reply, warnings);
                if (error != null)
                    throw error;
            }
            else if (severity(reply) >= SVRCOD_ERROR)
                throw replyError(reply, "HY000");
        }
    }

    private static Xid[] readXids(DrdaReader.Ddm list)
    {
        List<Xid> xids = new ArrayList<>();
        for (DrdaReader.Ddm child : list.children())
        {
            // Only XID children are read. Their bytes follow the layout write sends: format id at
            // 0, lengths at 4 and 8, gtrid from 12 and bqual right after it.
            if (child.codePoint != XID)
                continue;
            byte[] b = child.bytes();
            int formatId = readInt(b, 0), gtridLength = readInt(b, 4), bqualLength = readInt(b, 8);
            byte[] gtrid = java.util.Arrays.copyOfRange(b, 12, 12 + gtridLength);
            byte[] bqual = java.util.Arrays.copyOfRange(b, 12 + gtridLength, 12 + gtridLength + bqualLength);
            xids.add(new DB2Xid(formatId, gtrid, bqual));
        }
        return xids.toArray(new Xid[0]);
    }

    private static int readInt(byte[] b, int at)
    {
        // Big-endian: bytes 00 00 01 02 give 258.
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
    }
}
