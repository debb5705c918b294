/*
 * Keeps its own copy of an Xid's format id, global transaction id and branch qualifier. Arrays are
 * copied in and copied out, and equals and hashCode work on the contents, so an id built from
 * another Xid matches that Xid.
 */
package com.welrovo.jdbcx.db2;

import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * A copy of a transaction branch id (format id, global transaction id, branch qualifier) that the
 * driver writes to the server and compares by value.
 */
public class DB2Xid implements Xid
{
    private final int formatId;
    private final byte[] globalTransactionId;
    private final byte[] branchQualifier;

    public DB2Xid(Xid xid)
    {
        this(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
    }

    public DB2Xid(int formatId, byte[] globalTransactionId, byte[] branchQualifier)
    {
        this.formatId = formatId;
        // A null array becomes an empty one, so the getters and hashCode never meet null. Other
        // arrays are cloned, so the caller's later writes do not change this id.
        this.globalTransactionId = globalTransactionId == null ? new byte[0] : globalTransactionId.clone();
        this.branchQualifier = branchQualifier == null ? new byte[0] : branchQualifier.clone();
    }

    @Override
    public int getFormatId()
    {
        return formatId;
    }

    @Override
    public byte[] getGlobalTransactionId()
    {
        return globalTransactionId.clone();
    }

    @Override
    public byte[] getBranchQualifier()
    {
        return branchQualifier.clone();
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof Xid))
            return false;
        Xid xid = (Xid) other;
        return formatId == xid.getFormatId() && Arrays.equals(globalTransactionId, xid.getGlobalTransactionId())
                && Arrays.equals(branchQualifier, xid.getBranchQualifier());
    }

    @Override
    public int hashCode()
    {
        // Example: format id 0 with two empty arrays gives 31 * (31 * 0 + 1) + 1 = 32, since
        // Arrays.hashCode of an empty array is 1.
        return 31 * (31 * formatId + Arrays.hashCode(globalTransactionId)) + Arrays.hashCode(branchQualifier);
    }
}
